package midavia.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Writes the settings-file line form that Base64InputStream.decodeIfWrapped reads back: the text's
 * UTF-8 bytes in Base64 with the project's own alphabet, wrapped in braces.
 */
public class TextEncoder {

    private static final String STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return "{" + toOwnAlphabet(text) + "}";
    }

    /**
     * The encoded form of a database file's name: the same code without the padding, and with '_' for
     * the '/' that a file name cannot hold.
     */
    public static String encodeFileName(String fileName) {
        return toOwnAlphabet(fileName).replace("=", "").replace('/', '_');
    }

    private static String toOwnAlphabet(String text) {
        char[] chars = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int pos = STANDARD_ALPHABET.indexOf(chars[i]);
            if (pos >= 0) {
                chars[i] = Base64InputStream.ALPHABET[pos];
            }
        }
        return new String(chars);
    }
}
