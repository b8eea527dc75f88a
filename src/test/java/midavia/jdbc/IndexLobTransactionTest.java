/*
 * Exercises indexes, long text and binary data, and transactions through the JDBC driver, on a
 * database created in a per-test temporary folder. Each test calls open(true) to create the
 * database or open(false) to reopen it. Results are read through rows, which flattens each row
 * into a pipe-joined string so whole results compare as lists. Reopening after close checks that
 * data reached the files, and a second connection opened beside the first checks what uncommitted
 * work it can see.
 */
package midavia.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Indexes, long data and transactions through the driver, on a local database. */
class IndexLobTransactionTest {

    @TempDir
    Path dir;

    /**
     * The create flag picks the URL protocol: fileNewDatabase makes a new database named shop in
     * the temp folder, and file opens the existing one; both log in as admin.
     */
    private Connection open(boolean create) throws Exception {
        Class.forName("midavia.jdbc.DbDriver");
        return DriverManager.getConnection("jdbc:midavia:" + (create ? "fileNewDatabase:" : "file:") + dir.resolve("shop"), "admin", "secret");
    }

    /**
     * Runs one update statement on a fresh Statement, which is closed before returning, and gives
     * back its update count.
     */
    private static int run(Connection con, String sql) throws SQLException {
        try (Statement st = con.createStatement()) {
            return st.executeUpdate(sql);
        }
    }

    /** Rows as "col1|col2|…", in the order the query gives them, or sorted. */
    private static List<String> rows(Connection con, String sql, boolean sort) throws SQLException {
        List<String> out = new ArrayList<>();
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                // String.valueOf turns a null first column into the text null, matching what
                // append writes for later null columns.
                StringBuilder b = new StringBuilder(String.valueOf(rs.getString(1)));
                for (int i = 2; i <= n; i++) b.append('|').append(rs.getString(i));
                out.add(b.toString());
            }
        }
        // Sorting serves queries whose row order the test does not assert; callers pass false
        // where the order itself is checked.
        if (sort) Collections.sort(out);
        return out;
    }

    @Test
    void indexLookupsMatchScanAndUniqueIndexRefusesDuplicates() throws Exception {
        try (Connection con = open(true)) {
            run(con, "create table p (a varchar(10) not null, b integer not null)");
            String[] names = {"pear", "fig", "kiwi", "fig"};
            for (int i = 0; i < names.length; i++) run(con, "insert into p values('" + names[i] + "', " + i + ")");
            // Refused because fig is stored twice in column a.
            assertThrows(SQLException.class, () -> run(con, "create unique index p_a on p(a)"));
            // The pair (a, b) is unique for all four rows, so this index is built.
            run(con, "create unique index p_ab on p(a, b)");
            run(con, "create index p_b on p(b)");
            // The condition is on an expression of a rather than on the bare column, and all four
            // names sort after b; the order is not asserted, so the rows are sorted.
            assertEquals(List.of("fig|1", "fig|3", "kiwi|2", "pear|0"), rows(con, "select a, b from p where a + '' >= 'b'", true));
            // The unique index on (a, b) rejects a second kiwi|2 row, while kiwi|5 is accepted on
            // the next line.
            assertThrows(SQLException.class, () -> run(con, "insert into p values('kiwi', 2)"));
            run(con, "insert into p values('kiwi', 5)");
            // Read unsorted: the rows were inserted as pear, fig, kiwi, fig, kiwi, yet they must
            // come back in (a, b) key order.
            assertEquals(List.of("fig|1", "fig|3", "kiwi|2", "kiwi|5", "pear|0"), rows(con, "select a, b from p where a >= 'b'", false));
            // Unsorted: the three rows with b above 1 are expected in ascending b.
            assertEquals(List.of("kiwi|2", "fig|3", "kiwi|5"), rows(con, "select a, b from p where b > 1", false));
            // checkIndexFile and checkTableFile are query-form commands whose first row is a
            // report; the test only looks for the markers NO ERROR and Table:p.
            assertTrue(rows(con, "select checkIndexFile p_ab", false).get(0).contains("NO ERROR"));
            assertTrue(rows(con, "select checkTableFile p", false).get(0).contains("Table:p"));
            run(con, "drop index p_b");
            // With p_b dropped, the same query must still find the three rows; they are sorted
            // because no order is asserted.
            assertEquals(List.of("fig|3", "kiwi|2", "kiwi|5"), rows(con, "select a, b from p where b > 1", true));
        }
    }

    @Test
    void longTextAndBlobAreReadBackWhole() throws Exception {
        // 200,000 bytes from a fixed seed, so the data is the same on every run.
        byte[] big = new byte[200_000];
        new Random(7).nextBytes(big);
        // Each repeat is 11 characters, with leading spaces, non-ASCII letters and a newline. 9000
        // repeats plus the 5-character tail give 99,005 characters, which checks that nothing is
        // trimmed or recoded.
        String text = "  çğü line\n".repeat(9000) + "end \n";
        try (Connection con = open(true)) {
            run(con, "create table d (id integer not null, txt longchar, bin blob)");
            PreparedStatement ps = con.prepareStatement("insert into d values(?, ?, ?)");
            ps.setInt(1, 1);
            ps.setString(2, text);
            ps.setBinaryStream(3, new ByteArrayInputStream(big));
            ps.executeUpdate();
            // The prepared statement is reused with new parameters to insert a second row of short
            // values: text with a trailing space, and four bytes.
            ps.setInt(1, 2);
            ps.setString(2, "short ");
            ps.setBytes(3, "tiny".getBytes());
            ps.executeUpdate();
        }
        // Reopening with file: reads what the closed connection stored.
        try (Connection con = open(false); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select txt, bin from d where id = 1")) {
            rs.next();
            assertEquals(text, rs.getString(1));
            // The column is read whole twice, first as a stream and then through a Blob, and each
            // copy is compared.
            assertArrayEquals(big, rs.getBinaryStream(2).readAllBytes());
            Blob blob = rs.getBlob(2);
            // Blob positions start at 1, so getBytes(1, length) covers every byte.
            assertArrayEquals(big, blob.getBytes(1, (int) blob.length()));
            // getString on the blob column gives its bytes as text, and the trailing space of
            // short survives.
            assertEquals(List.of("short |tiny"), rows(con, "select txt, bin from d where id = 2", false));
            // The Blob read from row 1 becomes the parameter of a new row 3, which has a null
            // longchar.
            PreparedStatement copy = con.prepareStatement("insert into d values(3, null, ?)");
            copy.setBlob(1, blob);
            copy.executeUpdate();
        }
        try (Connection con = open(false); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("select bin from d where id = 3")) {
            rs.next();
            // After another reopen, the copied row must hold the same 200,000 bytes.
            assertArrayEquals(big, rs.getBytes(1));
        }
    }

    @Test
    void commitKeepsAndRollbackUndoesTableIndexAndLongDataChanges() throws Exception {
        // all reads every row, and byIndex adds a range on the uniquely indexed id that every row
        // meets, so both reads must agree.
        String all = "select id, name, txt from t", byIndex = "select id, name, txt from t where id >= 0";
        List<String> start = List.of("1|n1|t1", "2|n2|t2", "3|n3|t3");
        // Expected after the five changes below: 4 added, row 2 changed, id 3 moved to 30, row 1
        // deleted and inserted again. The list is sorted as text, so 30 precedes 4.
        List<String> changed = List.of("1|n1|t1", "2|x|new2", "30|n3|t3", "4|n4|t4");
        try (Connection con = open(true)) {
            run(con, "create table t (id integer not null, name varchar(10), txt longchar)");
            run(con, "create unique index t_id on t(id)");
            for (int i = 1; i <= 3; i++) run(con, "insert into t values(" + i + ", 'n" + i + "', 't" + i + "')");
        }
        // Rollback runs first, so the commit round starts again from the unchanged start rows.
        for (boolean commit : new boolean[] {false, true}) {
            try (Connection con = open(false)) {
                con.setAutoCommit(false);
                run(con, "insert into t values(4, 'n4', 't4')");
                run(con, "update t set name = 'x', txt = 'new2' where id = 2");
                run(con, "update t set id = 30 where id = 3");
                run(con, "delete from t where id = 1");
                // Re-inserting id 1 after deleting it in the same transaction must not clash with
                // the unique index.
                run(con, "insert into t values(1, 'n1', 't1')");
                assertEquals(changed, rows(con, all, true));
                assertEquals(changed, rows(con, byIndex, true));
                // A second connection, opened while the transaction is pending, must still see
                // only the start rows in both reads.
                try (Connection other = open(false)) {
                    assertEquals(start, rows(other, all, true));
                    assertEquals(start, rows(other, byIndex, true));
                }
                if (commit) con.commit(); else con.rollback();
            }
            try (Connection con = open(false)) {
                assertEquals(commit ? changed : start, rows(con, all, true));
                assertEquals(commit ? changed : start, rows(con, byIndex, true));
                // After either outcome, the index file check reports no error.
                assertTrue(rows(con, "select checkIndexFile t_id", false).get(0).contains("NO ERROR"));
            }
        }
    }

    /** Many inserts, updates and deletes; then a range read through the index gives the rows in key order. */
    @Test
    void indexTreeKeepsKeyOrderAfterManyDeletes() throws Exception {
        Random random = new Random(11);
        // Model of the table: each key k is mapped to how many rows hold it.
        TreeMap<Integer, Integer> model = new TreeMap<>();
        try (Connection con = open(true)) {
            run(con, "create table t (id integer not null, k integer)");
            run(con, "create index t_k on t(k)");
            PreparedStatement ins = con.prepareStatement("insert into t values(?, ?)");
            for (int i = 0; i < 150; i++) {
                int k = random.nextInt(40);
                ins.setInt(1, i);
                ins.setInt(2, k);
                ins.executeUpdate();
                model.merge(k, 1, Integer::sum);
                // After every tenth insert, one random key is deleted and the rows of key k2+1 are
                // moved to k2, with the model kept in step.
                if (i % 10 == 9) {
                    int d = random.nextInt(40), k2 = random.nextInt(40);
                    Integer n = model.remove(d);
                    // The delete count must equal the model's count for that key, or 0 when the
                    // key has no rows.
                    assertEquals(n == null ? 0 : n, run(con, "delete from t where k = " + d));
                    n = model.remove(k2 + 1);
                    run(con, "update t set k = " + k2 + " where k = " + (k2 + 1));
                    // The moved rows add to k2's count; when k2+1 had no rows, nothing changes.
                    if (n != null) model.merge(k2, n, Integer::sum);
                }
            }
            List<String> expected = new ArrayList<>();
            // subMap(5, 35) covers keys 5 to 34, matching the query's bounds; each key is repeated
            // once per row, in ascending order.
            model.subMap(5, 35).forEach((k, n) -> expected.addAll(Collections.nCopies(n, String.valueOf(k))));
            // Read unsorted, so the query itself must return the rows in key order.
            assertEquals(expected, rows(con, "select k from t where k >= 5 and k < 35", false));
        }
    }

    /** A rolled back delete and update leave the long data of the restored rows alive: later inserts don't take their place. */
    @Test
    void rollbackKeepsLongDataOfRestoredRows() throws Exception {
        try (Connection con = open(true)) {
            run(con, "create table t (id integer not null, txt longchar)");
            run(con, "insert into t values(1, 'one')");
            run(con, "insert into t values(2, 'two')");
            con.setAutoCommit(false);
            run(con, "delete from t where id = 1");
            run(con, "update t set txt = 'new' where id = 2");
            con.rollback();
            con.setAutoCommit(true);
            // Inserts after the rollback must not reuse long data still owned by rows 1 and 2; the
            // expected list shows each row keeps its own text.
            run(con, "insert into t values(3, 'TRE')");
            run(con, "insert into t values(4, 'FOR')");
            assertEquals(List.of("1|one", "2|two", "3|TRE", "4|FOR"), rows(con, "select id, txt from t", true));
        }
    }

    /** A key changed away and back in one transaction keeps one index entry, before and after commit. */
    @Test
    void keyChangedBackInOneTransactionKeepsItsIndexEntry() throws Exception {
        try (Connection con = open(true)) {
            run(con, "create table t (id integer not null)");
            run(con, "create index t_id on t(id)");
            run(con, "insert into t values(3)");
            con.setAutoCommit(false);
            run(con, "update t set id = 4 where id = 3");
            run(con, "update t set id = 3 where id = 4");
            // Exactly one row with id 3 is seen, both before and after the commit.
            assertEquals(List.of("3"), rows(con, "select id from t where id >= 0", false));
            con.commit();
            assertEquals(List.of("3"), rows(con, "select id from t where id >= 0", false));
        }
    }

    /** Connections opened one right after another take their own slots: closing one doesn't undo another's work. */
    @Test
    void eachConnectionTakesItsOwnSlot() throws Exception {
        open(true).close();
        for (int i = 0; i < 30; i++) {
            try (Connection con = open(false)) {
                // The table is created in the first pass, before auto commit is turned off.
                if (i == 0) run(con, "create table t (id integer not null)");
                con.setAutoCommit(false);
                con.createStatement().executeUpdate("insert into t values(" + i + ")");
                // Another connection, opened and closed between the insert and the commit, must
                // not discard the pending insert.
                open(false).close();
                con.commit();
            }
        }
        try (Connection con = open(false)) {
            // All 30 inserts, one per pass, must be present.
            assertEquals(30, rows(con, "select id from t", true).size());
        }
    }
}
