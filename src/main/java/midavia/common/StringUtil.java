package midavia.common;

/**
 * Stored-text form of the data files in encoded (alternate) mode: char column values, the header
 * texts (charset name, table name, column definitions) and long text data.
 * <p>
 * Each visible ASCII character ('!'..'~') is replaced by the one half the range further on
 * (47 places, wrapping round); every other character is kept. So the stored text has the same
 * length in characters and in bytes in every charset, spaces and line breaks stay where they
 * are (the readers trim the fixed-width fields), and a round trip gives back the text.
 */
public class StringUtil {

	private static final char FIRST_CHAR = '!';
	private static final char LAST_CHAR = '~';
	private static final int CHAR_RANGE = LAST_CHAR - FIRST_CHAR + 1;
	private static final int SHIFT = CHAR_RANGE / 2;

	/**Text as written to the file in encoded mode; null stays null.*/
	public static String encodeStored(String text) {
		return shift(text, SHIFT);
	}

	/**Text as read from the file in encoded mode back to its plain form; null stays null.*/
	public static String decodeStored(String text) {
		return shift(text, CHAR_RANGE - SHIFT);
	}

	private static String shift(String text, int places) {
		if (text == null) {
			return null;
		}
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			if (ch >= FIRST_CHAR && ch <= LAST_CHAR) {
				chars[i] = (char) (FIRST_CHAR + (ch - FIRST_CHAR + places) % CHAR_RANGE);
			}
		}
		return new String(chars);
	}
}
