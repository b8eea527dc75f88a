/*
 * Decodes text in a Base64-style form that uses its own 64-character alphabet. The stream wrapper
 * turns every four non-whitespace characters into three bytes, and the static helpers run whole
 * strings through it. decodeIfWrapped decodes only lines enclosed in braces and returns others
 * unchanged.
 */
package midavia.server.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Base64InputStream decodes text written in a Base64-like form with its own alphabet.
 * Whitespace is skipped and '=' ends the data.
 */

public class Base64InputStream extends FilterInputStream {
  /**
   * This is a single-byte charset, so each input character becomes one byte and each decoded byte
   * becomes one character.
   */
  private final static String CHARSET_NAME = "8859_9";
  /**
   * This is only an initial buffer size, since four characters yield three bytes; 400 input bytes
   * reserve 268, and the buffer grows if needed.
   */
  private final static double SIZE_RATIO = 0.67; 

    /** The alphabet; the position of a character is its 6-bit value. */
    final static char[] ALPHABET = {
        'K','L','M','N','O','P','Q','R', 'S','T','y','z','0','1','2','3',
        '4','5','6','7','A','B','C','D', 'E','F','G','H','I','J','8','9',
        '+','/','o','p','q','r','s','t', 'e','f','g','h','i','j','k','l',
        'm','n','U','V','W','X','Y','Z', 'a','b','c','d','u','v','w','x' };
    /** Maps a character to its 6-bit value; characters not in the alphabet map to 0. */
    private final static int[] DECODE_TABLE = new int[128];
    static {
        for (int i=0; i<ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }
    }


    public Base64InputStream(InputStream in) {
        super(in);
    }

    // decoder state: characters read so far and the bits left from the previous character
    private int charCount;
    /**
     * Holds the low bits of the previous character that belong to the next output byte: 6 bits,
     * then 4, then 2.
     */
    private int pendingBits;

    /**
     * The position in the four-character group picks the step, and the first character yields no
     * byte, so the method reads again. Codes 16, 32, 8, 1 give (16<<2)+(32>>4)=66, then
     * ((32&15)<<4)+(8>>2)=2, then ((8&3)<<6)+1=1.
     */
    public int read() throws IOException {

        int c;
        do {
            c = in.read();
            // End of input in the middle of a group drops any pending bits.
            if (c == -1) return -1;
        } while (Character.isWhitespace((char)c));

        charCount++;
        if ('=' == (char)c) return -1; // End of this data set, only one set per Stream.

        int code = DECODE_TABLE[c];
        switch ((charCount-1) % 4) {  // 4 chars give 24 bits
            case 0:
                pendingBits = code & 0x3F;
                return read();
            case 1:
                int result = ((pendingBits << 2) + (code >> 4)) & 0xFF;
                pendingBits = code & 0xF;
                return result;
            case 2:
                result = ((pendingBits << 4) + (code >> 2)) & 0xFF;
                pendingBits = code & 0x3;
                return result;
            case 3:
                return ((pendingBits << 6) + code) & 0xFF;
        }
        return -1; // Should never reach (keep compiler happy).
    }

    /**
     * Stops at the first end marker and returns the bytes gathered so far, or -1 when none were
     * gathered.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        for (int i=0; i < len; i++) {
            int c = read();
            if ((c == -1) && (i == 0)) {
                return -1;
            } else if (c == -1) {
                return i;
            } else {
                b[off + i] = (byte)c;
            }
        }
        return len;
    }
    
  public static String decode(String str) {
      byte[] bytes = null;

      try {
          bytes = str.getBytes(CHARSET_NAME);
      } catch (UnsupportedEncodingException ignored) {       
      }

      InputStream inNoWrapped = new ByteArrayInputStream(bytes); 

      Base64InputStream decoderStream = new Base64InputStream(inNoWrapped);
      ByteArrayOutputStream baos = null;

      try {
          final int resultSize = (int)(bytes.length * SIZE_RATIO);
          baos = new ByteArrayOutputStream(resultSize); 
          int numRead;
          final byte[] buff = new byte[4096];
          while ((numRead = decoderStream.read(buff)) != -1) {
              baos.write(buff, 0, numRead);
          }
          return baos.toString(CHARSET_NAME);
      } catch (IOException e) {
          // A read error returns null rather than partial text.
          return(null);
      } finally {
          try {
              if (baos != null) { baos.close(); }
          } catch (IOException ignored) {
          }
      }
  }

    
    /* a line wrapped in {} is encoded and gets decoded; other lines are returned as they are */

   public static String decodeIfWrapped(String line) {
       // A line of two characters or fewer, "{}" included, is returned as it is; "{X}" has its
       // braces removed and X decoded.
       final int len = (line == null ? 0 : line.length());
       if (len <= 2) {
           return(line);
       }
       if (line.startsWith("{") && line.endsWith("}")) {
           return(decode(line.substring(1, len - 1)));
       }
       return(line);
   }
}
