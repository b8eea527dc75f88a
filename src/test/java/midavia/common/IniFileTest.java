/*
 * Writes the same one-section map to an ini file twice, once encoded and once plain, and checks
 * that readIniFile gives back an equal map from both files.
 */
package midavia.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {

    /**
     * The section key keeps its brackets. The path value holds a space, non-ASCII letters and an
     * equals sign, so writing and reading must carry these through unchanged.
     */
    static HashMap sample() {
        HashMap section = new LinkedHashMap();
        section.put("user", "admin");
        section.put("path", "/tmp/db dir/çğş=x");
        HashMap ini = new LinkedHashMap();
        ini.put("[main]", section);
        return ini;
    }

    @Test
    void encodedAndPlainIniFilesReadBackTheSame(@TempDir Path dir) throws Exception {
        String encoded = dir.resolve("enc.ini").toString();
        String plain = dir.resolve("plain.ini").toString();
        CommonUtil.writeIniFile(encoded, sample(), true);
        CommonUtil.writeIniFile(plain, sample(), false);

        // The encoded file must begin with a brace and must not show the user value in clear text.
        String text = Files.readString(Path.of(encoded));
        assertTrue(text.startsWith("{") && !text.contains("admin"), text);
        assertEquals(sample(), CommonUtil.readIniFile(encoded));
        assertEquals(sample(), CommonUtil.readIniFile(plain));
    }
}
