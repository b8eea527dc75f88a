/*
 * Decodes base64-style text whose 64 characters follow the ALPHABET table, either as a filtering
 * stream or all at once through decode. decodeTable turns each character into a 6-bit value.
 * read() builds bytes from consecutive values, using count to know the position inside each
 * four-character group and pendingBits to carry leftover bits. decodeIfWrapped decodes only values
 * enclosed in braces.
 */
package midavia.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Base64InputStream extends FilterInputStream {

    private final static String charset = "UTF-8";
    private final static double expansionFactor = 0.67;

    static final char[] ALPHABET = "KLMNOPQRSTyz01234567ABCDEFGHIJ89+/opqrstefghijklmnUVWXYZabcduvwx".toCharArray();

    /**
     * Indexed by character code; characters not in ALPHABET keep the default value 0.
     */
    private static final int[] decodeTable = new int[128];

    static {
        for (int i = 0; i < ALPHABET.length; i++) {
            decodeTable[ALPHABET[i]] = i;
        }
    }

    /**
     * Non-whitespace characters consumed so far, including a pad; (count - 1) % 4 gives the
     * position in the group.
     */
    private int count;
    /**
     * Low bits of the previous character not yet output: 6, then 4, then 2.
     */
    private int pendingBits;

    public Base64InputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int result = -1;
        // Find the next non-whitespace character
        int current;
        do {
            current = in.read();
            if (current == -1)
                return -1;
        } while (Character.isWhitespace((char) current));

        count++;
        // Return EOF if we find a pad character, this assumes that there is only
        // padding at the end of the stream.
        if (current == '=')
            return -1;
        int value = decodeTable[current];

        // Four 6-bit values make three bytes, and the first value gives no byte, so read recurses
        // for the second. For example, values 19 and 48 give (19 << 2) + (48 >> 4) = 79.
        switch ((count - 1) % 4) {
            case 0:
                pendingBits = value & 0x3F;
                result = read();
                break;

            case 1:
                result = (pendingBits << 2) + (value >> 4) & 0xFF;
                pendingBits = value & 0xF;
                break;

            case 2:
                result = (pendingBits << 4) + (value >> 2) & 0xFF;
                pendingBits = value & 0x3;
                break;

            case 3:
                result = (pendingBits << 6) + value & 0xFF;
                break;
        }
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Returns -1 only when no byte was decoded; otherwise it returns the count so far,
        // stopping at the first end of input.
        int i = 0;
        while (i < len) {
            int v = read();
            if (v == -1 && i == 0)
                return -1;
            if (v == -1)
                break;

            b[off + i] = (byte) v;
            i++;
        }
        return i;
    }

    public static String decode(String txt) {
        byte[] bytes = null;
        try {
            bytes = txt.getBytes(Base64InputStream.charset);
        } catch (UnsupportedEncodingException ex) {
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        Base64InputStream strm = new Base64InputStream(bais);

        ByteArrayOutputStream baos = null;
        try {
            // This is only a starting capacity; the buffer grows as needed, and four characters
            // decode to three bytes.
            int baosSize = (int) (bytes.length * expansionFactor);
            baos = new ByteArrayOutputStream(baosSize);

            byte[] chData = new byte[32 * 128];
            int numRead = 0;
            // FilterInputStream.read(byte[]) calls the three-argument override, so every byte
            // passes through the decoding read; the result is read as UTF-8, and an IOException
            // yields null.
            while ((numRead = strm.read(chData)) != -1) {
                baos.write(chData, 0, numRead);
            }
            txt = baos.toString(Base64InputStream.charset);
        } catch (IOException ex) {
            txt = null;
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException ex) {
            }
        }
        return txt;
    }


    public static String decodeIfWrapped(String sval) {
        int len = (sval == null) ? 0 : sval.length();
        // Null and strings of up to two characters come back unchanged, so {} is not decoded,
        // while {abc} decodes abc.
        if (len <= 2) {
            return sval;
        }
        if (sval.startsWith("{") && sval.endsWith("}")) {
            sval = sval.substring(1, len - 1);
            sval = decode(sval);
        }
        return sval;
    }
}
