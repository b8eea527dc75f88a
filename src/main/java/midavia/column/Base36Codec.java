/*
 * Converts whole numbers, their boxed forms, float and double bit patterns, dates, timestamps and
 * BigDecimals to lowercase base-36 text and back. Every numeric encoder ends in encode(long) or
 * encode(int), which fill a char buffer from the right. The decoders reverse them: floats and
 * doubles travel as raw IEEE bits, dates and timestamps as epoch milliseconds. Boxed encoders
 * return null for null. decodeLong and decodeInt, and every decoder built on them, throw
 * NumberFormatException on null, empty or malformed text. The OrNull variants return null for any
 * text CommonUtil.isEmpty accepts.
 */
package midavia.column;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;

import midavia.common.CommonUtil;

/**
 * Encode to 0-9,a-z.
 */
public class Base36Codec {
	public static final byte RADIX = Character.MAX_RADIX; // 0 - 9, a - z

	/**
	 * DIGITS[d] is the character for digit value d, from 0 to 35; decoding goes back through
	 * Character.digit with the same radix.
	 */
	private static final char[] DIGITS = {
		'0' , '1' , '2' , '3' , '4' , '5' ,
		'6' , '7' , '8' , '9' , 'a' , 'b' ,
		'c' , 'd' , 'e' , 'f' , 'g' , 'h' ,
		'i' , 'j' , 'k' , 'l' , 'm' , 'n' ,
		'o' , 'p' , 'q' , 'r' , 's' , 't' ,
		'u' , 'v' , 'w' , 'x' , 'y' , 'z'
	};

	// 9223372036854775807 => "1y2p0ij32e8e7"
	public static String encode(long v) {
		// 14 slots hold the 13 base-36 digits of the largest long magnitude plus a leading '-'.
		int size = 14; // 63/5
		char[] buf = new char[size];

		// Digits are written from the end of the buffer backwards, so charPos finishes on the
		// first used slot and the result is the tail from there.
		byte charPos = (byte) size; // >= 1
		boolean negative = false;

		if (v < 0) {
			negative = true;
			// Negating Long.MIN_VALUE overflows back to itself. So the lowest digit is taken first
			// from the negative remainder, negated into 0..35, and one division by 36 brings v
			// into a range that can be negated.
			if (v == Long.MIN_VALUE) { // can not negate
				charPos--;
				buf[charPos] = DIGITS[(int) -(v % RADIX)];
				v /= RADIX;
			}
			v = -v;
		}
		// Example: 71 writes 71 % 36 = 35 ('z') and leaves 1, which is written below as '1'; for
		// -71 a '-' is added, giving "-1z".
		while (v >= RADIX) {
			charPos--;
			buf[charPos] = DIGITS[(int) (v % RADIX)];
			v /= RADIX;
		}
		// The leading digit is written outside the loop so that zero still yields "0".
		charPos--;
		buf[charPos] = DIGITS[(int) v];
		if (negative) {
			charPos--;
			buf[charPos] = '-';
		}
		return new String(buf, charPos, (size - charPos));
	}

	public static String encode(Long v) {
		if (v == null) {
			return null;
		}
		return (encode(v.longValue()));
	}

	// 2147483647 => "zik0zj"
	public static String encode(int v) {
		// 7 slots hold the 6 digits of Integer.MAX_VALUE plus a sign.
		int size = 7; // 32/5
		char[] buf = new char[size];

		byte charPos = (byte) size; // >= 1
		boolean negative = false;

		if (v < 0) {
			negative = true;
			// As in the long case, negating Integer.MIN_VALUE overflows, so one digit is peeled
			// off before negating.
			if (v == Integer.MIN_VALUE) { // -2147483648
				charPos--;
				buf[charPos] = DIGITS[-(v % RADIX)];
				v /= RADIX;
			}
			v = -v;
		}
		while (v >= RADIX) {
			charPos--;
			buf[charPos] = DIGITS[(v % RADIX)];
			v /= RADIX;
		}
		charPos--;
		buf[charPos] = DIGITS[v];
		if (negative) {
			charPos--;
			buf[charPos] = '-';
		}
		return new String(buf, charPos, (size - charPos));
	}

	public static String encode(Integer v) {
		if (v == null) {
			return null;
		}
		return (encode(v.intValue()));
	}

	/**
	 * Widening keeps the sign, so negative shorts and bytes encode with a '-' rather than as
	 * unsigned bits.
	 */
	public static String encode(short v) {
		return encode((int) v);
	}

	public static String encode(Short v) {
		if (v == null) {
			return null;
		}
		return encode(v.shortValue());
	}

	public static String encode(byte v) {
		// The text is read back by decodeByte, which accepts only -128..127.
		return encode((int) v);
	}

	public static String encode(Byte v) {
		if (v == null) {
			return null;
		}
		return encode(v.byteValue());
	}

	/**
	 * byte as char
	 */
	public static String encodeChar(Byte v) {
		if (v == null) {
			return null;
		}
		return Character.toString((char) v.byteValue());
	}

	public static String encodeFloat(float v) {
		// The raw IEEE 754 bits are encoded, so decodeFloat restores the exact value;
		// floatToIntBits maps every NaN to one canonical pattern.
		return (encode(Float.floatToIntBits(v)));
	}

	public static String encodeFloat(Float v) {
		if (v == null) {
			return null;
		}
		return (encodeFloat(v.floatValue()));
	}

	public static String encodeDouble(double v) {
		// As for floats, the exact 64-bit pattern is kept, with all NaNs collapsed to one.
		return (encode(Double.doubleToLongBits(v)));
	}

	public static String encodeDouble(Double v) {
		if (v == null) {
			return null;
		}
		return (encodeDouble(v.doubleValue()));
	}

	public static String encodeDate(java.util.Date v) {
		if (v == null) {
			return null;
		}
		// Only epoch milliseconds are stored; decodeDate rebuilds a java.sql.Date, whatever Date
		// subclass was encoded.
		return (encode(v.getTime()));
	}

	public static String encodeTimestamp(Timestamp v) {
		if (v == null) {
			return null;
		}
		// getTime carries whole milliseconds, so any sub-millisecond nanos are not part of the
		// text.
		return (encode(v.getTime()));
	}

	public static String encodeBigDecimal(BigDecimal v) {
		if (v == null) {
			return null;
		}
		// the decoder reads the scale from the last character alone, so a negative scale is written as 0
		if (v.scale() < 0) {
			// Raising a negative scale to 0 never needs rounding, so setScale cannot throw here.
			// For example, 1E+3 becomes 1000 with scale 0 and encodes as "rs0", since 27*36+28 =
			// 1000.
			v = v.setScale(0);
		}
		// Example: 1.5 has unscaled value 15 and scale 1, giving "f" + "1" = "f1", and -1.5 gives
		// "-f1". A round trip needs the scale to fit one digit, 0 to 35.
		return (v.unscaledValue().toString(RADIX) + encode(v.scale()));
	}

	/////////////////////////

	/**
	 * -2^63 <= x <= 2^63-1
	 */
	public static long decodeLong(String s) {
		if (s == null) {
			throw new NumberFormatException("null");
		}
		int radix = RADIX;

		int len = s.length();
		if (len == 0) {
			throw new NumberFormatException("For input string: \"" + s + "\"");
		}
		long result = 0;
		boolean negative = false;
		int i = 0;
		// limit is the most negative value the accumulator may reach: -Long.MAX_VALUE for unsigned
		// input, Long.MIN_VALUE after a '-'.
		long limit = -9223372036854775807L;
		long multmin;

		if (s.charAt(i) == '-') {
			negative = true;
			limit = Long.MIN_VALUE;
			i++;
		}
		// multmin is the smallest accumulator that can still be multiplied by 36 without passing
		// limit.
		multmin = limit / radix;
		if (i < len) {
			// Character.digit also accepts uppercase letters; a leading '+' gives -1 and is
			// rejected.
			int digit = Character.digit(s.charAt(i++), radix);
			if (digit < 0) {
				throw new NumberFormatException(
						"For input string: \"" + s + "\"");
			}
			result = -digit;
		}
		while (i < len) {
			// Accumulating negatively avoids surprises near MAX_VALUE
			int digit = Character.digit(s.charAt(i++), radix);
			if (digit < 0) {
				throw new NumberFormatException(
						"For input string: \"" + s + "\"");
			}
			// Overflow is caught before it happens: this check before the multiply, the next one
			// before subtracting the digit.
			if (result < multmin) {
				throw new NumberFormatException(
						"For input string: \"" + s + "\"");
			}
			long r = result * radix;
			if (r < (limit + digit)) {
				throw new NumberFormatException(
						"For input string: \"" + s + "\"");
			}
			result = r - digit;
		}
		// A lone "-" leaves i at 1 with no digit read and is rejected. For unsigned input the
		// negative total is flipped at the end: "1z" builds -1, then -1*36-35 = -71, and returns
		// 71.
		if (negative) {
			if (i > 1) {
				return result;
			}
			throw new NumberFormatException("For input string: \"" + s + "\"");
		}
		return -result;
	}

	/**
	 * => Long
	 */
	public static Long decodeLongBoxed(String strEnc) {
		long vl = decodeLong(strEnc);
		return (Long) vl;
	}

	public static Long decodeLongOrNull(String strEnc) {
		if (CommonUtil.isEmpty(strEnc)) {
			return null;
		}
		return decodeLongBoxed(strEnc);
	}

	public static int decodeInt(String s) {
		if (s == null) {
			throw new NumberFormatException("null");
		}
		int radix = RADIX;

		int len = s.length();
		if (len == 0) {
			throw new NumberFormatException("For input string: \"" + s + "\"");
		}
		int result = 0;
		boolean negative = false;
		int i = 0;
		// Same negative accumulation as decodeLong, with int limits.
		int limit = -2147483647;
		int multmin;

		if (s.charAt(i) == '-') {
			negative = true;
			limit = Integer.MIN_VALUE;
			i++;
		}
		multmin = limit / radix;
		if (i < len) {
			int digit = Character.digit(s.charAt(i++), radix);
			if (digit < 0) {
				throw new NumberFormatException(
						"For input string: \"" + s + "\"");
			}
			result = -digit;
		}
		while (i < len) {
			// Accumulating negatively avoids surprises near MAX_VALUE
			int digit = Character.digit(s.charAt(i++), radix);
			if (digit < 0) {
				throw new NumberFormatException(
						"For input string: \"" + s + "\"");
			}
			if (result < multmin) {
				throw new NumberFormatException(
						"For input string: \"" + s + "\"");
			}
			int r = result * radix;
			if (r < (limit + digit)) {
				throw new NumberFormatException(
						"For input string: \"" + s + "\"");
			}
			result = r - digit;
		}
		if (negative) {
			if (i > 1) {
				return result;
			}
			throw new NumberFormatException("For input string: \"" + s + "\"");
		}
		return -result;
	}

	public static Integer decodeIntBoxed(String strEnc) {
		int vi = decodeInt(strEnc);
		return (Integer) vi;
	}

	public static Integer decodeIntOrNull(String strEnc) {
		if (CommonUtil.isEmpty(strEnc)) {
			return null;
		}
		return decodeIntBoxed(strEnc);
	}

	public static short decodeShort(String s) {
		// Short.parseShort does the range check and throws NumberFormatException for null or for
		// values outside -32768..32767.
		int i = Short.parseShort(s, RADIX);
		return ((short) i);
	}

	public static Short decodeShortBoxed(String strEnc) {
		short vsh = decodeShort(strEnc);
		return (Short) vsh;
	}

	public static Short decodeShortOrNull(String strEnc) {
		if (CommonUtil.isEmpty(strEnc)) {
			return null;
		}
		return decodeShortBoxed(strEnc);
	}

	public static byte decodeByte(String s) {
		// Byte.parseByte rejects null and values outside -128..127 the same way.
		int b = Byte.parseByte(s, RADIX);
		return ((byte) b);
	}

	public static Byte decodeByteBoxed(String strEnc) {
		byte vb = decodeByte(strEnc);
		return (Byte) vb;
	}

	public static Byte decodeByteOrNull(String strEnc) {
		if (CommonUtil.isEmpty(strEnc)) {
			return null;
		}
		return decodeByteBoxed(strEnc);
	}

	/**
	 * char as byte
	 */
	public static Byte decodeSingleChar(String strEnc) {
		// Any length other than exactly one yields null; the char is narrowed to its low 8 bits.
		if (CommonUtil.lengthOf(strEnc) != 1) {
			return null;
		}
		return (byte) strEnc.charAt(0);
	}

	public static float decodeFloat(String strEnc) {
		int iv1 = decodeInt(strEnc);
		return (Float.intBitsToFloat(iv1));
	}

	public static Float decodeFloatBoxed(String strEnc) {
		float vfl = decodeFloat(strEnc);
		return (Float) vfl;
	}

	public static double decodeDouble(String strEnc) {
		long lv1 = decodeLong(strEnc);
		return (Double.longBitsToDouble(lv1));
	}

	public static Double decodeDoubleBoxed(String strEnc) {
		double vdb = decodeDouble(strEnc);
		return (Double) vdb;
	}

	public static java.sql.Date decodeDate(String strEnc) {
		long dv1 = decodeLong(strEnc);
		java.sql.Date d1 = new java.sql.Date(dv1);
		return d1;
	}

	public static Timestamp decodeTimestamp(String strEnc) {
		long tv1 = decodeLong(strEnc);
		Timestamp tm1 = new Timestamp(tv1);
		return tm1;
	}

	/**
	 * The last character holds the scale, the rest the unscaled value.
	 */
	public static BigDecimal decodeBigDecimal(String strEnc) {
		// Empty input gives null rather than an exception.
		int scaleAt = CommonUtil.lengthOf(strEnc);
		if (scaleAt <= 0) {
			return null;
		}

		// The encoder always writes at least one unscaled digit before the scale. A one-character
		// string leaves an empty unscaled part, which BigInteger rejects with
		// NumberFormatException.
		BigInteger s1 = new BigInteger(strEnc.substring(0, (scaleAt - 1)),
				RADIX);
		// Only the last character is the scale, so "f1" gives 15 with scale 1, that is 1.5.
		int scale = decodeInt(strEnc.substring(scaleAt - 1));
		BigDecimal b1 = new BigDecimal(s1, scale);
		return b1;
	}

}
