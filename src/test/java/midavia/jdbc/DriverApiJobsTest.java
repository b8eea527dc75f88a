/*
 * Drives the midavia driver only through java.sql interfaces, against a database created in a
 * fresh temporary directory for each test. Each test opens a new database with create(), runs
 * statements through a Statement or PreparedStatement, and checks values, metadata or error
 * messages. The helper one() reads a single value, and countRows() logs in again to the existing
 * database as a given user. Tests build on rows they insert themselves, so step order inside a
 * test matters: an update changes the key that a later select uses.
 */
package midavia.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8-12 of the driver, run on a local database as a caller runs them. */
class DriverApiJobsTest {

    /**
     * JUnit injects a new temporary directory for each test, so the database path is unused before
     * create() runs.
     */
    @TempDir
    Path dir;

    private String db() {
        return dir.resolve("jobs").toString();
    }

    /**
     * Loads the driver class so it registers with DriverManager, then opens the path with the
     * fileNewDatabase form and the admin/secret login. countRows opens the same path again with
     * the plain file form.
     */
    private Connection create() throws Exception {
        Class.forName("midavia.jdbc.DbDriver");
        return DriverManager.getConnection("jdbc:midavia:fileNewDatabase:" + db(), "admin", "secret");
    }

    /**
     * Returns the first column of the first row, failing the test when the query yields no rows.
     * Later rows are ignored, and the result set is closed on return.
     */
    private static Object one(Statement st, String sql) throws SQLException {
        try (ResultSet rs = st.executeQuery(sql)) {
            assertTrue(rs.next());
            return rs.getObject(1);
        }
    }

    @Test
    void preparedParametersOfEachTypeReusedWithNewValues() throws Exception {
        try (Connection con = create(); Statement st = con.createStatement()) {
            st.executeUpdate("create table t (s varchar(10), i integer, sm smallint, l bigint, b byte,"
                    + " n decimal(10,2), d date, ts timestamp)");
            PreparedStatement ins = con.prepareStatement("insert into t values(?, ?, ?, ?, ?, ?, ?, ?)");
            // Inserts two full rows. For k = 2 this stores s2, 2, 12, 10_000_000_002, 2 and 2.50,
            // the values the select below reads back.
            for (int k = 1; k <= 2; k++) {
                ins.setString(1, "s" + k);
                ins.setInt(2, k);
                ins.setShort(3, (short) (10 + k));
                ins.setLong(4, 10_000_000_000L + k);
                ins.setByte(5, (byte) k);
                ins.setBigDecimal(6, new BigDecimal(k + ".50"));
                ins.setDate(7, Date.valueOf("2024-01-0" + k));
                ins.setTimestamp(8, Timestamp.valueOf("2024-01-0" + k + " 10:11:12.5"));
                assertEquals(1, ins.executeUpdate());
            }
            // Parameters keep their values between executions, so each one is cleared to null and
            // only i is set again. This gives a row with i = 3 and all other columns null.
            for (int p = 1; p <= 8; p++) {
                ins.setNull(p, Types.NULL);
            }
            ins.setInt(2, 3);
            assertEquals(1, ins.executeUpdate());

            PreparedStatement q = con.prepareStatement("select s, sm, l, b, n, d, ts from t where i = ?");
            q.setInt(1, 2);
            try (ResultSet rs = q.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("s2", rs.getString(1));
                assertEquals(12, rs.getShort(2));
                assertEquals(10_000_000_002L, rs.getLong(3));
                assertEquals(2, rs.getByte(4));
                assertEquals(new BigDecimal("2.50"), rs.getBigDecimal(5));
                assertEquals(Date.valueOf("2024-01-02"), rs.getDate(6));
                assertEquals(Timestamp.valueOf("2024-01-02 10:11:12.5"), rs.getTimestamp(7));
                assertFalse(rs.next());
            }
            q.setInt(1, 3);
            try (ResultSet rs = q.executeQuery()) {
                assertTrue(rs.next());
                assertNull(rs.getString(1));
                assertNull(rs.getBigDecimal(5));
                assertNull(rs.getTimestamp(7));
            }
            // Equality on a timestamp with a fractional second, a date and a decimal must match
            // row 1.
            PreparedStatement byTs = con.prepareStatement("select i from t where ts = ? and d = ? and n = ?");
            byTs.setTimestamp(1, Timestamp.valueOf("2024-01-01 10:11:12.5"));
            byTs.setDate(2, Date.valueOf("2024-01-01"));
            byTs.setBigDecimal(3, new BigDecimal("1.50"));
            try (ResultSet rs = byTs.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            }
            // The where clause matches row 1, which becomes s = 'u' and i = 1 + 10 = 11. The
            // delete then removes row 2 by its byte column, leaving the rows with i 11 and 3,
            // hence a count of 2.
            PreparedStatement up = con.prepareStatement("update t set s = ?, i = i + ? where l = ?");
            up.setString(1, "u");
            up.setInt(2, 10);
            up.setLong(3, 10_000_000_001L);
            assertEquals(1, up.executeUpdate());
            PreparedStatement del = con.prepareStatement("delete from t where b = ?");
            del.setByte(1, (byte) 2);
            assertEquals(1, del.executeUpdate());
            assertEquals("u", one(st, "select s from t where i = 11"));
            assertEquals(2, one(st, "select count(*) from t"));
            // a decimal with a negative scale, as 1E+3, is stored and read back
            ins.setInt(2, 4);
            // ins still holds the nulls set for row 3, so this row gets only i = 4 and n.
            // compareTo ignores scale, so the check holds whether n comes back as 1000, 1000.00 or
            // 1E+3.
            ins.setBigDecimal(6, new BigDecimal("1E+3"));
            assertEquals(1, ins.executeUpdate());
            assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) one(st, "select n from t where i = 4")));
        }
    }

    @Test
    void resultSetAndDatabaseMetaData() throws Exception {
        try (Connection con = create(); Statement st = con.createStatement()) {
            // id is declared NOT NULL, which the metadata checks read back as columnNoNulls.
            // getIndexInfo later reports the unique index created here.
            st.executeUpdate("create table emp (id integer not null, name varchar(30), pay decimal(10,2))");
            st.executeUpdate("create unique index emp_id on emp(id)");
            PreparedStatement ins = con.prepareStatement("insert into emp values(?, ?, ?)");
            ins.setInt(1, 1);
            ins.setNull(2, Types.VARCHAR);
            ins.setBigDecimal(3, new BigDecimal("12.50"));
            ins.executeUpdate();
            // The alias nm becomes the column label, and the lookup by "ID" below shows that
            // column-name lookup ignores case.
            try (ResultSet rs = st.executeQuery("select id, name as nm, pay from emp")) {
                ResultSetMetaData md = rs.getMetaData();
                assertEquals(3, md.getColumnCount());
                assertEquals("nm", md.getColumnLabel(2));
                assertEquals(Types.INTEGER, md.getColumnType(1));
                assertEquals(Types.VARCHAR, md.getColumnType(2));
                assertEquals(30, md.getColumnDisplaySize(2));
                assertEquals(2, md.getScale(3));
                assertEquals(BigDecimal.class.getName(), md.getColumnClassName(3));
                assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
                assertTrue(rs.next());
                assertEquals(1, rs.getInt("ID"));
                // name was inserted through setNull, so getString gives null and wasNull reports
                // it. wasNull turns false again after pay is read.
                assertNull(rs.getString("nm"));
                assertTrue(rs.wasNull());
                assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(3));
                assertFalse(rs.wasNull());
            }
            // the usual loop over execute's results ends after the one result set
            assertTrue(st.execute("select id from emp"));
            // Under JDBC, false from getMoreResults together with an update count of -1 means
            // there are no more results.
            assertFalse(st.getMoreResults());
            assertEquals(-1, st.getUpdateCount());
            DatabaseMetaData dm = con.getMetaData();
            // emp is the only table, so the "%" pattern returns exactly one TABLE row.
            try (ResultSet rs = dm.getTables(null, null, "%", new String[] {"TABLE"})) {
                assertTrue(rs.next());
                assertEquals("emp", rs.getString("TABLE_NAME"));
                assertFalse(rs.next());
            }
            // Columns come in declaration order: id first, then name with type VARCHAR and its
            // declared length 30.
            try (ResultSet rs = dm.getColumns(null, null, "emp", "%")) {
                assertTrue(rs.next());
                assertEquals("id", rs.getString("COLUMN_NAME"));
                assertTrue(rs.next());
                assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
                assertEquals(30, rs.getInt("COLUMN_SIZE"));
            }
            // unique = true limits the rows to unique indexes, so emp_id is reported on id with
            // NON_UNIQUE false.
            try (ResultSet rs = dm.getIndexInfo(null, null, "emp", true, false)) {
                assertTrue(rs.next());
                assertEquals("emp_id", rs.getString("INDEX_NAME"));
                assertEquals("id", rs.getString("COLUMN_NAME"));
                assertFalse(rs.getBoolean("NON_UNIQUE"));
            }
        }
    }

    /**
     * Opens the existing database as the given user and counts the rows in t. A refused login or a
     * refused read surfaces as the SQLException the tests expect.
     */
    private int countRows(String user, String pass) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:midavia:file:" + db(), user, pass)) {
            return ((Number) one(c.createStatement(), "select count(*) from t")).intValue();
        }
    }

    @Test
    void usersAndGrants() throws Exception {
        try (Connection con = create(); Statement st = con.createStatement()) {
            st.executeUpdate("create table t (id integer)");
            // The new user can at first log in and read t, while the wrong password is refused.
            st.executeUpdate("create user bob by password pw1");
            assertEquals(0, countRows("bob", "pw1"));
            assertThrows(SQLException.class, () -> countRows("bob", "wrong"));
            // The test expects that once BUILDTABLE is granted, reading t fails until SELECT ON t
            // is granted as well.
            st.executeUpdate("GRANT BUILDTABLE TO bob");
            assertThrows(SQLException.class, () -> countRows("bob", "pw1"));
            st.executeUpdate("GRANT SELECT ON t TO bob");
            assertEquals(0, countRows("bob", "pw1"));
            // Granting the user a new password replaces the old one: pw1 no longer logs in and pw2
            // does. After the drop, pw2 is refused as well.
            st.executeUpdate("grant user bob by password pw2");
            assertThrows(SQLException.class, () -> countRows("bob", "pw1"));
            assertEquals(0, countRows("bob", "pw2"));
            st.executeUpdate("drop user bob");
            assertThrows(SQLException.class, () -> countRows("bob", "pw2"));
        }
    }

    @Test
    void sequences() throws Exception {
        try (Connection con = create(); Statement st = con.createStatement()) {
            st.executeUpdate("create table t (id integer, name varchar(5))");
            // The sequence starts at 100 and steps by 10. The insert takes 100, the next call on
            // the one-row table gives 110, and the current value stays at 110.
            st.executeUpdate("create sequence 's1' startvalue 100 increment 10");
            PreparedStatement ins = con.prepareStatement("insert into t values(SequenceNextValue('s1'), ?)");
            ins.setString(1, "a");
            ins.executeUpdate();
            // assertEquals with an int literal boxes it to Integer, so this also requires
            // getObject to return an Integer for an integer column. The later checks go through
            // Number instead.
            assertEquals(100, one(st, "select id from t"));
            assertEquals(110, ((Number) one(st, "select SequenceNextValue('s1') from t")).intValue());
            assertEquals(110, ((Number) one(st, "select SequenceCurrentValue('s1') from t")).intValue());
            st.executeUpdate("drop sequence 's1'");
            // After the drop the sequence name no longer resolves, so the same select fails.
            assertThrows(SQLException.class, () -> one(st, "select SequenceNextValue('s1') from t"));
        }
    }

    /**
     * Runs the SQL expecting an SQLException and returns its message. It also asserts that the
     * message does not contain the literal text res.key?.
     */
    private static String error(Statement st, String sql) {
        SQLException ex = assertThrows(SQLException.class, () -> st.execute(sql));
        assertFalse(ex.getMessage().contains("res.key?"), ex.getMessage());
        return ex.getMessage();
    }

    @Test
    void errorsComeBackAsReadableSqlExceptions() throws Exception {
        try (Connection con = create(); Statement st = con.createStatement()) {
            st.executeUpdate("create table t (id integer not null, name varchar(5))");
            // Each message must name what is wrong: the expected FROM keyword, the unclosed
            // parenthesis, the unknown table and the unknown column.
            assertTrue(error(st, "select id fro t").contains("FROM"));
            assertTrue(error(st, "insert into t values(1,").contains("parenthes"));
            assertTrue(error(st, "select id from nosuch").contains("nosuch"));
            assertTrue(error(st, "select nocol from t").contains("nocol"));
            PreparedStatement ins = con.prepareStatement("insert into t values(?, ?)");
            // A null into the NOT NULL id column must be refused with a message that mentions
            // NULL.
            ins.setNull(1, Types.INTEGER);
            ins.setString(2, "a");
            assertTrue(assertThrows(SQLException.class, ins::executeUpdate).getMessage().contains("NULL"));
            ins.setInt(1, 1);
            // Eight characters into varchar(5) must be refused with a message that cites the
            // maximum of 5.
            ins.setString(2, "abcdefgh");
            assertTrue(assertThrows(SQLException.class, ins::executeUpdate).getMessage().contains("maximum:5"));
        }
    }
}
