/*
 * Drives the Swing server application through the DbServerTest helper. Each test opens the window,
 * connects and runs setup statements on its connection. It then clicks a Database or Server menu
 * item, answers the dialog that follows, and checks the output or the resulting tables. rows reads
 * tables and their index metadata back through the same connection, so the data before and after
 * an export, import or repackage compares as lists of strings.
 */
package midavia.server.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Database menu: Export Data, Import SQL File, Export SQL File, Repackage Database; Server menu: Show IP Addresses. */
class DbServerDataMenuTest {
    /**
     * Column list shared by t2 and t3, covering a not null int, text, a numeric with scale 3, a
     * date and a timestamp.
     */
    static final String T2 = "(id int not null, name varchar(10), amount numeric(8,3), d date, ts timestamp)";
    final DbServerTest ui = new DbServerTest(); // its database holds t1(id int, name varchar(10)) with 2 rows
    @TempDir
    Path dir;

    @BeforeEach
    void open() throws Exception {
        ui.open();
    }

    @AfterEach
    void close() throws Exception {
        ui.close();
    }

    /** Connects, runs the statements, refreshes the table list and selects the table. */
    void prepare(boolean autoCommit, String table, String... sqls) throws Exception {
        ui.connect();
        // Auto commit is switched by clicking its menu item, and the test waits until the label
        // ends with [+] before running any statement.
        if (autoCommit) {
            JMenuItem item = ui.click("menuitem.Auto.Commit");
            ui.waitFor(() -> item.getText().endsWith("[+]"));
        }
        Connection con = (Connection) ui.get("connection");
        try (Statement st = con.createStatement()) {
            for (String sql : sqls) {
                st.executeUpdate(sql);
            }
        }
        // Without auto commit, the statements are committed here, so they are stored before the
        // lists are refreshed and the menu action runs.
        if (!con.getAutoCommit()) {
            con.commit();
        }
        DbServerTest.send((JList) ui.get("databaseList"), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 5);
        // The selection is set on the event dispatch thread; a null table leaves nothing selected.
        SwingUtilities.invokeAndWait(() -> ((JList) ui.get("tableList")).setSelectedValue(table, false));
    }

    /** The rows (or with "index": the index columns) of the table, each as one string. */
    List<String> rows(String table) throws Exception {
        Connection con = (Connection) ui.get("connection");
        List<String> rows = new ArrayList<>();
        // A name starting with index is read through getIndexInfo for the table named after the
        // six-character prefix, with unique false so every index is listed; any other name selects
        // all rows.
        try (Statement st = con.createStatement();
             ResultSet rs = table.startsWith("index ") ? con.getMetaData().getIndexInfo(null, null,
                     table.substring(6), false, false) : st.executeQuery("select * from " + table)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Every value, the last included, is followed by |, and a null column appears
                    // as null.
                    row.append(rs.getString(i)).append('|');
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Sums the sizes of the files directly inside the folder, leaving out the admin file.
     */
    static long size(File dir) {
        long size = 0;
        for (File f : dir.listFiles()) {
            size += f.getName().endsWith("Adm.sdb") ? 0 : f.length(); // the admin file keeps each definition
        }
        return size;
    }

    @Test
    void exportDataThenImportDataGivesTheSameRows() throws Exception {
        prepare(true, null, "create table t2" + T2, "create table t3" + T2,
                "insert into t2 values(1, 'a b', 1.235, DateFromStr('01.02.2003', 'dd.MM.yyyy'),"
                        + " DateFromStr('01.02.2003 10:20:30.123', 'dd.MM.yyyy HH:mm:ss.SSS'))",
                "insert into t2 values(2, null, -4, null, null)");
        ui.click("menuitem.Export.Data");
        // Exporting before any table is selected only shows a prompt to select one.
        assertTrue(DbServerTest.answer(null, "OK").contains("Select the table."));
        SwingUtilities.invokeAndWait(() -> ((JList) ui.get("tableList")).setSelectedValue("t2", false));
        Path csv = dir.resolve("t2.csv");
        ui.click("menuitem.Export.Data");
        DbServerTest.answer(csv.toString(), "OK");
        ui.waitFor(() -> ui.output().contains("2 records have been exported successfully."));
        SwingUtilities.invokeAndWait(() -> ((JList) ui.get("tableList")).setSelectedValue("t3", false));
        ui.click("menuitem.Import.Data");
        DbServerTest.answer(csv.toString(), "OK");
        assertTrue(DbServerTest.answer(null, "OK").contains("2 records have been imported successfully."));
        // Both rows, including nulls, the 1.235 amount and the millisecond timestamp, must match
        // after the round trip.
        assertEquals(rows("t2"), rows("t3"));
    }

    @Test
    void exportSqlThenImportSqlMakesTheTableAgain() throws Exception {
        ui.click("menuitem.Export.Sql");
        assertTrue(DbServerTest.answer(null, "OK").contains("First select the database and connect."));
        // The a;b value holds a semicolon, the same character that ends each statement in the
        // exported file.
        prepare(true, "t2", "create table t2" + T2, "create unique index t2id on t2(id)",
                "create index t2nd on t2(name, d)", "insert into t2 values(1, 'a;b', 1.235, null, null)",
                "insert into t2 values(2, null, null, DateFromStr('01.02.2003', 'dd.MM.yyyy'), null)");
        List<String> rows = rows("t2");
        List<String> indexes = rows("index t2");
        Path sql = dir.resolve("t2.sql");
        ui.click("menuitem.Export.Sql");
        DbServerTest.answer(sql.toString(), "OK");
        ui.waitFor(() -> ui.output().contains("2 records have been exported successfully."));
        // The file starts with the table definition, with types in upper case, int written as
        // INTEGER and numeric as DECIMAL.
        assertTrue(Files.readString(sql).startsWith("create table t2 (id INTEGER NOT NULL, name VARCHAR(10),"
                + " amount DECIMAL(8,3), d DATE, ts TIMESTAMP);"), Files.readString(sql));
        ui.execute("drop table t2", "Processed");
        ui.click("menuitem.Import.Sql");
        DbServerTest.answer(sql.toString(), "OK");
        // Five statements ran: the create table, two create index and two inserts.
        ui.waitFor(() -> ui.output().contains("Executed SQL: 5, Processed row number:2"));
        assertEquals(rows, rows("t2"));
        assertEquals(indexes, rows("index t2"));
        ui.click("menuitem.Import.Sql");
        DbServerTest.answer(dir.resolve("none.sql").toString(), "OK");
        assertTrue(DbServerTest.answer(null, "OK").contains("none.sql does not exist."));
        // The second statement in this file names a missing table, and the output must report that
        // statement.
        Files.writeString(sql, "insert into t2 values(3, 'x', 1, null, null);\ninsert into nosuch values(1);");
        ui.click("menuitem.Import.Sql");
        DbServerTest.answer(sql.toString(), "OK");
        ui.waitFor(() -> ui.output().contains("Executed SQL: insert into nosuch values(1)"));
    }

    @Test
    void repackageKeepsTheLiveRowsAndIndexes() throws Exception {
        ui.click("menuitem.Repackage.Database");
        assertTrue(DbServerTest.answer(null, "OK").contains("First select the database and connect."));
        // With auto commit off, prepare commits these statements; one t2 row and both t1 rows are
        // deleted before repackaging.
        prepare(false, null, "create table t2" + T2, "create index t2nd on t2(name, d)",
                "insert into t2 values(1, 'a', 1.235, null, null)", "insert into t2 values(2, 'b', 2, null, null)",
                "insert into t2 values(3, 'c', 3, null, null)", "delete from t2 where id = 2", "delete from t1");
        List<String> rows = rows("t2");
        List<String> indexes = rows("index t2");
        File folder = new File(DbServerTest.APP, ui.db);
        long size = size(folder);
        ui.click("menuitem.Repackage.Database");
        DbServerTest.answer(null, "Yes");
        // t2 keeps its 2 live rows, and t1 has none.
        ui.waitFor(() -> ui.output().contains("t2: 2 Row, Operation successful."));
        assertTrue(ui.output().contains("t1: 0 Row, Operation successful."), ui.output());
        assertEquals(rows, rows("t2"));
        assertEquals(indexes, rows("index t2"));
        // Repackaging must leave the data files smaller than before.
        assertTrue(size(folder) < size, size + " " + size(folder));
    }

    @Test
    void showIpAddresses() throws Exception {
        ui.click("menuitem.Show.Ip.Addresses");
        // The output must list the loopback address and port 9933.
        ui.waitFor(() -> ui.output().contains("Host address: 127.0.0.1 (") && ui.output().contains("Host port: 9933"));
    }
}
