/*
 * Writes the same one-section map as an encoded and as a plain ini file and checks that Util reads
 * each back equal to it; the encoded text must begin with { and must not show the key names.
 */
package midavia.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniMapTest {

    static HashMap sample() {
        HashMap section = new LinkedHashMap();
        section.put("clientIps", "127.0.0.1,localhost");
        // Non-ASCII letters and an equals sign inside a value check that both formats keep them.
        section.put("note", "çğş = x");
        HashMap ini = new LinkedHashMap();
        ini.put("[server]", section);
        return ini;
    }

    @Test
    void encodedAndPlainIniFilesReadBackTheSame(@TempDir Path dir) throws Exception {
        String encoded = dir.resolve("enc.ini").toString();
        String plain = dir.resolve("plain.ini").toString();
        Util.writeIniFile(encoded, sample(), true);
        Util.writeIniFile(plain, sample(), false);

        // ISO-8859-1 maps every byte to a character, so reading cannot fail, whatever bytes were
        // written.
        String text = Files.readString(Path.of(encoded), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("{") && !text.contains("clientIps"), text);
        assertEquals(sample(), Util.readIniMap(encoded));
        assertEquals(sample(), Util.readIniMap(plain));
    }
}
