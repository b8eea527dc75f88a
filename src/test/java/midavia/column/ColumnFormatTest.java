/*
 * Checks two parts of column handling: that each encode method of Base36Codec is undone by its
 * matching decode method across signs, range ends and fractional values, and that ColumnMeta turns
 * a column definition text into a stored type name, store size, precision, scale and nullability.
 * It also checks that ColumnMeta rejects malformed or oversized definitions with SQLException.
 */
package midavia.column;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class ColumnFormatTest {

    @Test
    void base36FormsRoundTrip() {
        // The values cover zero, both signs, 35 and 36 on either side of a step of 36, and the
        // range ends, with the lower end taken as MIN_VALUE + 1.
        for (long v : new long[] {0, 1, -1, 35, 36, Long.MAX_VALUE, Long.MIN_VALUE + 1, -987654321012L}) {
            assertEquals(v, Base36Codec.decodeLong(Base36Codec.encode(v)));
        }
        for (int v : new int[] {0, -1, 123456, Integer.MAX_VALUE, Integer.MIN_VALUE + 1}) {
            assertEquals(v, Base36Codec.decodeInt(Base36Codec.encode(v)));
        }
        assertEquals((short) -1234, Base36Codec.decodeShort(Base36Codec.encode((short) -1234)));
        assertEquals((byte) 127, Base36Codec.decodeByte(Base36Codec.encode((byte) 127)));
        assertEquals(-2.5e-7, Base36Codec.decodeDouble(Base36Codec.encodeDouble(-2.5e-7)));
        java.sql.Date date = java.sql.Date.valueOf("1999-12-31");
        assertEquals(date, Base36Codec.decodeDate(Base36Codec.encodeDate(date)));
        Timestamp ts = Timestamp.valueOf("2024-02-29 23:59:58.123");
        assertEquals(ts, Base36Codec.decodeTimestamp(Base36Codec.encodeTimestamp(ts)));
        // These are decimals with trailing zeros, a negative value and more digits than a long
        // holds. BigDecimal.equals also compares scale, so "0.00" must come back with scale 2, not
        // as plain 0.
        for (String d : new String[] {"0.00", "-12345.678", "99999999999999999999.1234567890"}) {
            assertEquals(new BigDecimal(d), Base36Codec.decodeBigDecimal(Base36Codec.encodeBigDecimal(new BigDecimal(d))));
        }
    }

    /**
     * Builds a ColumnMeta from the definition and asserts its four derived values. The definition
     * is the failure message, so a failing case is named. Returns the object so callers can check
     * it further.
     */
    static ColumnMeta parse(String definition, String typeName, int storeSize, int precision, int scale) throws SQLException {
        ColumnMeta cm = new ColumnMeta(definition);
        assertEquals(typeName, cm.getTypeName(), definition);
        assertEquals(storeSize, cm.getStoreSize(), definition);
        assertEquals(precision, cm.getPrecision(), definition);
        assertEquals(scale, cm.getScale(), definition);
        return cm;
    }

    @Test
    void declaredTypesParseIntoStoredTypeAndSize() throws SQLException {
        // As the expected values show, CHAR is stored as VARCHAR, and character types take two
        // store units per declared character: 20 gives 40 and 3 gives 6. A space before the
        // parenthesis is accepted.
        parse("name VARCHAR(20)", "VARCHAR", 40, 20, 0);
        parse("code CHAR (3)", "VARCHAR", 6, 3, 0);
        parse("n INTEGER", "INTEGER", 7, 9, 0);
        parse("s SMALLINT", "SMALLINT", 4, 4, 0);
        parse("b BIGINT", "BIGINT", 14, 18, 0);
        parse("t BYTE", "BYTE", 3, 2, 0);
        parse("d DATE", "DATE", 14, 18, 0);
        parse("ts TIMESTAMP", "TIMESTAMP", 14, 18, 0);
        // DECIMAL keeps its own type at precision 10 but becomes BIGDECIMAL at precision 30. With
        // no scale, as in DECIMAL(7), it maps to INTEGER with INTEGER's own size and precision.
        parse("amount DECIMAL(10,2)", "DECIMAL", 9, 10, 2);
        parse("big DECIMAL(30,4)", "BIGDECIMAL", 22, 30, 4);
        parse("whole DECIMAL(7)", "INTEGER", 7, 9, 0);
        parse("memo LONGCHAR", "LONGCHAR", 14, 18, 0);
        parse("img BLOB", "BLOB", 14, 18, 0);
        assertFalse(parse("id INTEGER NOT NULL", "INTEGER", 7, 9, 0).isNullable());

        // Rejected cases: a size on a type that takes none, an unknown type name, a VARCHAR length
        // of 5000, and NULL NOT in reverse order.
        assertThrows(SQLException.class, () -> new ColumnMeta("n INTEGER(5)"));
        assertThrows(SQLException.class, () -> new ColumnMeta("x WHATEVER"));
        assertThrows(SQLException.class, () -> new ColumnMeta("v VARCHAR(5000)"));
        assertThrows(SQLException.class, () -> new ColumnMeta("id INTEGER NULL NOT"));
    }
}
