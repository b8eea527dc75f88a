package midavia.server.common;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Writes the settings-file line form that Base64InputStream.decodeIfWrapped reads back: the text's
 * single-byte (8859_9) bytes in Base64 with the project's own alphabet, wrapped in braces.
 */
public class Encoder {

    private final static String STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(String line) {
        if (line == null) {
            return null;
        }
        char[] chars = Base64.getEncoder().encodeToString(line.getBytes(Charset.forName("8859_9"))).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int pos = STANDARD_ALPHABET.indexOf(chars[i]);
            if (pos >= 0) {
                chars[i] = Base64InputStream.ALPHABET[pos];
            }
        }
        return "{" + new String(chars) + "}";
    }
}
