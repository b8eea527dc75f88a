/*
 * Tests the JDBC driver over a socket against a DbServer started once in this JVM and shared by
 * both tests. startServer creates a local database, answers the server's start question with No,
 * starts the server through its menu handler and probes port 9933 until the server has counted a
 * session. stopServer stops the server and deletes the database directory.
 */
package midavia.server.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import midavia.server.common.Util;

/** The driver against the server program's socket server (port 9933) on loopback. */
class NetworkDriverTest {
    static final String DB = "nettestdb";
    static final String URL = "jdbc:midavia://localhost:9933/" + DB;
    static DbServer server;

    @BeforeAll
    static void startServer() throws Exception {
        Class.forName("midavia.jdbc.DbDriver");
        // a database in the application directory, where the server lists its databases
        DriverManager.getConnection("jdbc:midavia:fileNewDatabase:" + DB, "admin", "pw").close();
        // The server lists databases from the application directory, so the new one must show up
        // there before the server starts.
        assertTrue(Util.listDatabases(null).contains(DB));
        server = new DbServer();
        server.init();
        answerStartQuestionNo();
        server.onStartDbServerClick(null); // Server > Start
        // Up to 100 probes, 100 ms apart. A probe raises sessionCounter only when this server owns
        // the port; another process on 9933 would accept them and leave the counter at 0.
        for (int i = 0; i < 100 && server.sessionCounter == 0; i++) { // until this server takes a request
            try (Socket s = new Socket("127.0.0.1", 9933)) {
            } catch (Exception e) {
            }
            Thread.sleep(100);
        }
        assertTrue(server.sessionCounter > 0, "port 9933 is taken by another process");
    }

    /** init() asks "Start Db Server?"; the test starts it through the menu action instead. */
    static void answerStartQuestionNo() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.NO_OPTION);
                    return;
                }
            }
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopServer() throws Exception {
        if (server != null) {
            server.stopServer();
        }
        File dir = new File(Util.getAppDirectory(), DB);
        // Reverse walk order deletes files before their directories; a missing directory gives an
        // empty stream.
        try (Stream<Path> files = dir.exists() ? Files.walk(dir.toPath()) : Stream.empty()) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    @Test
    void sessionOverTheNetwork() throws Exception {
        // The bytes follow i*7 cut to a byte, so shifted or lost chunks fail the comparison.
        byte[] blob = new byte[400000]; // 64 KiB come with the row, the rest in two stream requests
        for (int i = 0; i < blob.length; i++) {
            blob[i] = (byte) (i * 7);
        }
        try (Connection con = DriverManager.getConnection(URL, "admin", "pw");
             Statement st = con.createStatement()) {
            st.executeUpdate("create table doc (id integer not null, name varchar(20), body blob)");
            try (PreparedStatement ps = con.prepareStatement("insert into doc values(?, ?, ?)")) {
                ps.setInt(1, 1);
                ps.setString(2, "first");
                ps.setBytes(3, blob);
                // Auto-commit is still on here, so the row with the blob is stored at once.
                assertEquals(1, ps.executeUpdate());
            }
            con.setAutoCommit(false);
            st.executeUpdate("insert into doc values(2, 'kept', null)");
            con.commit();
            st.executeUpdate("insert into doc values(3, 'undone', null)");
            // The rollback undoes only id 3; id 2 was already committed.
            con.rollback();
            List<String> names = new ArrayList<>();
            try (ResultSet rs = st.executeQuery("select id, name from doc")) {
                while (rs.next()) {
                    // Id and name are joined, so 1 and first give 1first.
                    names.add(rs.getInt(1) + rs.getString(2));
                }
            }
            assertEquals(List.of("1first", "2kept"), names);
            try (ResultSet rs = st.executeQuery("select body from doc where id = 1")) {
                assertTrue(rs.next());
                try (InputStream in = rs.getBinaryStream(1)) {
                    assertArrayEquals(blob, in.readAllBytes());
                }
            }
            // % matches every table name; doc must be the only one, compared in lower case.
            try (ResultSet rs = con.getMetaData().getTables(null, null, "%", null)) {
                assertTrue(rs.next());
                assertEquals("doc", rs.getString("TABLE_NAME").toLowerCase());
                assertFalse(rs.next());
            }
            // The server's error reaches the client as an SQLException that names the table.
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select * from nosuch"));
            assertTrue(e.getMessage().toLowerCase().contains("nosuch"), e.getMessage());
        }
    }

    @Test
    void wrongPasswordGetsNoConnection() {
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "admin", "wrong"));
        assertTrue(e.getMessage().contains("password"), e.getMessage());
    }
}
