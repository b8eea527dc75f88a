/*
 * Drives the server program's Swing panel end to end: each test gets a new database whose table t1
 * holds two rows, a DbServer whose start question is answered No, and a visible frame that holds
 * it. Menu items are pressed through click(), which queues doClick on the event thread so that the
 * test thread stays free to answer any modal dialog with answer(). Mouse and key events go
 * straight to components through send(). Private fields of DbServer are read by reflection through
 * get(), and waitFor() polls a condition before it asserts it. close() stops the server, disposes
 * the frame, closes any open connection and deletes the database directory.
 */
package midavia.server.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import midavia.server.common.Util;

/**
 * Each menu item and control of the server program, called as its listener calls it (menu items through
 * doClick, mouse and key events through the component); the dialogs are answered by answer().
 */
class DbServerTest {
    /**
     * Directory that holds the database directories; close() deletes the test database from here.
     */
    static final String APP = Util.getAppDirectory();
    /**
     * Per-instance name, so each test uses a new database: a nanoTime ending in 7123456 gives
     * srvt123456. Two names collide only when their last six digits match.
     */
    String db = "srvt" + System.nanoTime() % 1000000;
    DbServer server;
    JFrame frame;

    @BeforeEach
    void open() throws Exception {
        // Loads the driver class before DriverManager is asked for any connection.
        Class.forName("midavia.jdbc.DbDriver");
        // Opens a new database named db as user admin with password pw; connect() later answers
        // the login dialogs with these same values.
        try (Connection c = DriverManager.getConnection("jdbc:midavia:fileNewDatabase:" + db, "admin", "pw");
             Statement st = c.createStatement()) {
            // Auto-commit is on, so the table and its two rows are stored before the server opens
            // the database; tests that count rows start from RowNumber: 2.
            c.setAutoCommit(true);
            st.executeUpdate("create table t1(id int, name varchar(10))");
            st.executeUpdate("insert into t1 values(1, 'a')");
            st.executeUpdate("insert into t1 values(2, 'b')");
        }
        server = new DbServer();
        server.init();
        // Answering No leaves the socket server stopped until a test starts it through the Server
        // menu.
        answer(null, "No"); // "Start Db Server?"
        frame = new JFrame();
        frame.add(server);
        frame.setSize(900, 700);
        frame.setVisible(true);
    }

    @AfterEach
    void close() throws Exception {
        try {
            // Runs on the event thread so that stopping and disposing do not overlap listener code
            // still queued there; invokeAndWait returns only after both are done.
            SwingUtilities.invokeAndWait(() -> {
                server.stopServer();
                frame.dispose();
            });
            // The field is null when the test never connected.
            Connection c = (Connection) get("connection");
            if (c != null) {
                c.close();
            }
        } finally {
            // Inside finally, so the database directory is removed even when stopping or closing
            // throws.
            delete(new File(APP, db));
        }
    }

    /**
     * Deletes a directory tree: Files.walk lists each directory before its contents, so reverse
     * order deletes every file before the directory that holds it. A failed delete is ignored and
     * a missing directory does nothing.
     */
    static void delete(File dir) throws Exception {
        if (dir.exists()) {
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /**
     * Collects every descendant depth first, each parent before its children. For a JMenu it
     * descends into getMenuComponents, the items of its popup, which getComponents does not
     * return, so menu items can be found by label.
     */
    static List<Component> all(Container c) {
        List<Component> list = new ArrayList<>();
        for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            list.add(k);
            if (k instanceof Container) {
                list.addAll(all((Container) k));
            }
        }
        return list;
    }

    /**
     * Waits for the next dialog, types text into its field (unless null), presses the button labelled
     * button and returns the dialog's message.
     */
    static String answer(String text, String button) throws Exception {
        // Polls up to 400 times with 50 ms pauses, about 20 seconds, and answers the first showing
        // JDialog in Window.getWindows() order.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    List<Component> parts = all(w);
                    StringBuilder message = new StringBuilder();
                    for (Component c : parts) {
                        // Every label is collected, so the returned message joins all label texts
                        // of the dialog, each followed by a newline.
                        if (c instanceof JLabel) {
                            message.append(((JLabel) c).getText()).append('\n');
                        }
                    }
                    Thread.sleep(200); // as a user would: not before the dialog has been shown
                    // Runs on the event thread and waits for it; the click closes the dialog. If
                    // no button carries exactly that text, orElseThrow fails inside invokeAndWait,
                    // which reports it as an InvocationTargetException.
                    SwingUtilities.invokeAndWait(() -> {
                        for (Component c : parts) {
                            // Every text field of the dialog receives the same text.
                            if (text != null && c instanceof JTextField) {
                                ((JTextField) c).setText(text);
                            }
                        }
                        parts.stream().filter(c -> c instanceof AbstractButton
                                && button.equals(((AbstractButton) c).getText())).findFirst()
                                .map(c -> (AbstractButton) c).orElseThrow().doClick();
                    });
                    return message.toString();
                }
            }
            Thread.sleep(50);
        }
        // fail always throws, so this return only satisfies the compiler.
        return fail("no dialog");
    }

    /**
     * Reads a field declared in DbServer itself, not in a superclass, from the current server; a
     * wrong name becomes an IllegalStateException.
     */
    Object get(String field) {
        try {
            Field f = DbServer.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    String output() {
        return ((JTextArea) get("outputArea")).getText();
    }

    /**
     * Polls done every 50 ms for up to 20 seconds and stops early once it is true. It then runs an
     * empty task on the event thread, so events queued before it have been handled. The final
     * assertion checks done again and shows the output area when it fails.
     */
    void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(done.getAsBoolean(), this::output);
    }

    /** Presses the menu item whose label starts with the resource text of key, on the event thread. */
    static JMenuItem click(Container root, String key) {
        // Labels come from the resources, so tests follow the shown text; startsWith also matches
        // items whose text carries a suffix such as [+] after a toggle.
        String label = Util.getResourceSafe(key);
        JMenuItem item = (JMenuItem) all(root).stream().filter(c -> c instanceof JMenuItem
                && ((JMenuItem) c).getText().startsWith(label)).findFirst().orElseThrow();
        // invokeLater and not invokeAndWait: an item that opens a modal dialog stays inside
        // doClick until the dialog closes, so the test thread must return and answer it with
        // answer().
        SwingUtilities.invokeLater(item::doClick);
        return item;
    }

    JMenuItem click(String key) {
        return click(server, key);
    }

    /** Sends a mouse click (clicks 1 or 2), a mouse drag/release or a key release to the component. */
    static void send(Component c, int id, int mods, int code, int clicks, int y) {
        // Only KEY_RELEASED builds a KeyEvent, with modifiers mods, key code code and no
        // character. Every other id builds a MouseEvent at x 5 and the given y, with clicks as the
        // click count. dispatchEvent hands the event to the component itself rather than through
        // the system event queue.
        SwingUtilities.invokeLater(() -> c.dispatchEvent(id == KeyEvent.KEY_RELEASED
                ? new KeyEvent(c, id, 0, mods, code, KeyEvent.CHAR_UNDEFINED)
                : new MouseEvent(c, id, 0, mods, 5, y, clicks, false)));
    }

    void connect() throws Exception {
        connect(1);
    }

    /** Database > Connect after a click on the database (a double-click connects alone). */
    void connect(int clicks) throws Exception {
        JList list = (JList) get("databaseList");
        // Selected on the event thread before the click, so the list's listener sees db as the
        // selected value.
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue(db, true));
        send(list, MouseEvent.MOUSE_CLICKED, 0, 0, clicks, 5);
        // With clicks 2 the menu item is skipped, so the login dialogs must come from the
        // double-click alone.
        if (clicks == 1) {
            click("menuitem.Connect.To.Database");
        }
        // The first dialog takes the user and the second the password, the values open() created
        // the database with.
        answer("admin", "OK");
        answer("pw", "OK");
        // The connection field is set once the login succeeds; connect() returns only after that.
        waitFor(() -> get("connection") != null);
    }

    /**
     * Runs sql through the Execute item. It waits before the run, and again after it, until
     * executeItem's text equals the Execute label. The output area is cleared so that expected can
     * only match text from this run. With expected null the caller handles what follows, such as
     * the dialog an update opens.
     */
    void execute(String sql, String expected) throws Exception {
        JTextArea editor = (JTextArea) get("sqlEditor");
        JMenuItem item = (JMenuItem) get("executeItem");
        waitFor(() -> item.getText().equals(Util.getResourceSafe("menuitem.Sql.Execute")));
        SwingUtilities.invokeAndWait(() -> {
            editor.setText(sql);
            editor.selectAll();
            ((JTextArea) get("outputArea")).setText("");
        });
        click("menuitem.Sql.Execute");
        if (expected != null) {
            waitFor(() -> output().contains(expected)
                    && item.getText().equals(Util.getResourceSafe("menuitem.Sql.Execute")));
        }
    }

    /** Runs DbServer.main as java -jar does, answers the start question and presses File > Exit. */
    public static void main(String[] args) {
        // Runs in a separate JVM started by startsAndExits. File > Exit must end the process with
        // exit code 0 within the 20-second sleep; otherwise, or after any exception,
        // System.exit(3) ends it and the test fails on the exit value.
        try {
            DbServer.main(args);
            answer(null, "No");
            for (Frame f : Frame.getFrames()) {
                // Only a showing frame whose title starts with the server title is closed, through
                // its own Exit item.
                if (f.isShowing() && f.getTitle().startsWith("MidaVia Database Server")) {
                    click(f, "menuitem.Exit");
                }
            }
            Thread.sleep(20000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.exit(3);
    }

    @Test
    void startsAndExits() throws Exception {
        // Starts a child JVM with this JVM's java binary and class path, running
        // DbServerTest.main, and shares its output through inheritIO.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), DbServerTest.class.getName()).inheritIO().start();
        // waitFor returns false, and the test fails, when the child still runs after 60 seconds.
        assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    @Test
    void saveEditorAndEditorKeys() throws Exception {
        // Relative path, so the file is in the current working directory, where the test reads it
        // after saving.
        File file = new File("ssqlEdit.txt");
        // Refuses to run when the file already exists, because the finally block deletes it.
        assertFalse(file.exists(), "an ssqlEdit.txt of the user is in the current directory");
        try {
            JTextArea editor = (JTextArea) get("sqlEditor");
            SwingUtilities.invokeAndWait(() -> editor.setText("select 1\nupdate a\nupdate b"));
            click("menuitem.Save.Editor");
            waitFor(() -> output().contains("saved"));
            assertEquals("select 1\nupdate a\nupdate b", Files.readString(file.toPath()));
            SwingUtilities.invokeAndWait(() -> editor.setText("x"));
            // Ctrl+O loads the saved text into the editor in place of x.
            send(editor, KeyEvent.KEY_RELEASED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_O, 0, 0);
            waitFor(() -> editor.getText().equals("select 1\nupdate a\nupdate b"));
            SwingUtilities.invokeAndWait(() -> editor.setCaretPosition(0));
            // Search from the start: "select 1\n" is 9 characters, so the first match of UPDATE,
            // in "update a", puts the caret at 9; the search ignores case.
            send(editor, KeyEvent.KEY_RELEASED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F, 0, 0);
            answer("UPDATE", "OK");
            waitFor(() -> editor.getCaretPosition() == 9);
            // F3 finds the next match: "update a\n" adds 9 more characters, so the caret moves to
            // 18.
            send(editor, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_F3, 0, 0);
            waitFor(() -> editor.getCaretPosition() == 18);
            SwingUtilities.invokeAndWait(() -> editor.setText("select 2"));
            // Ctrl+S saves the editor to the same file; the poll reads it until it holds the new
            // text.
            send(editor, KeyEvent.KEY_RELEASED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, 0, 0);
            waitFor(() -> "select 2".equals(Util.toDisplayString(readOrNull(file))));
        } finally {
            file.delete();
        }
    }

    /**
     * Returns null instead of throwing while the file is absent or unreadable, so waitFor can keep
     * polling.
     */
    static String readOrNull(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    void doubleClickConnectsAndListsTheTables() throws Exception {
        connect(2);
        // t1 is the only table open() creates, so it is first in the list.
        assertEquals("t1", ((JList) get("tableList")).getModel().getElementAt(0));
        assertTrue(((JLabel) get("resultStatusLabel")).getText().contains("established:true"));
    }

    @Test
    void tableClickDescribesDoubleClickAndEnterSelect() throws Exception {
        connect();
        JList tables = (JList) get("tableList");
        SwingUtilities.invokeAndWait(() -> tables.setSelectedIndex(0));
        // A single click writes the table's columns to the output.
        send(tables, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 5);
        waitFor(() -> output().contains("t1 Table Columns:") && output().contains("name VARCHAR(10)"));
        // A double-click puts a select of t1 into the editor and runs it; the two rows from open()
        // give RowNumber: 2.
        send(tables, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 5);
        waitFor(() -> output().contains("RowNumber: 2"));
        assertTrue(((JTextArea) get("sqlEditor")).getText().startsWith("Select * from t1"));
        // Cleared so that the Enter check below cannot match the double-click's output.
        SwingUtilities.invokeAndWait(() -> ((JTextArea) get("outputArea")).setText(""));
        send(tables, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_ENTER, 0, 0);
        waitFor(() -> output().contains("RowNumber: 2"));
    }

    @Test
    void executeShowsRowsCountAndError() throws Exception {
        connect();
        // expected is null because the insert opens a dialog first; its message reports one
        // affected row, and Yes is answered.
        execute("insert into t1 values(3, 'c')", null);
        assertTrue(answer(null, "Yes").contains("Affected Row Number: 1"));
        waitFor(() -> output().contains("Processed row number:1"));
        JTextArea editor = (JTextArea) get("sqlEditor");
        SwingUtilities.invokeAndWait(() -> {
            editor.setText("select id, name from t1 where id = 3");
            editor.selectAll();
        });
        // F8 runs the selected editor text, as the Execute item does.
        send(editor, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_F8, 0, 0);
        waitFor(() -> output().contains("RowNumber: 1"));
        // (?s) lets .* span lines; the row for id 3 must appear as "3 c" between whitespace.
        assertTrue(output().matches("(?s).*\\s3 c\\s.*"), output());
        // An unknown table leaves an Error: line in the output.
        execute("update nosuch set id = 1", "Error:");
    }

    @Test
    void autoCommitToggle() throws Exception {
        connect();
        // Turning auto-commit on adds [+] to the item text and disables Commit; the delete then
        // completes with no answer() call.
        JMenuItem item = click("menuitem.Auto.Commit");
        waitFor(() -> item.getText().endsWith("[+]"));
        assertTrue(((Connection) get("connection")).getAutoCommit());
        assertFalse(((JMenuItem) get("commitItem")).isEnabled());
        execute("delete from t1 where id = 1", "Processed row number:1");
    }

    @Test
    void updateAnsweredNoRollsBack() throws Exception {
        connect();
        // The delete opens the commit question; after No both rows remain, as the following select
        // shows.
        execute("delete from t1", null);
        answer(null, "No");
        execute("select * from t1", "RowNumber: 2");
    }

    @Test
    void commitAndRollbackItems() throws Exception {
        connect();
        execute("insert into t1 values(3, 'c')", null);
        // Cancel closes the question and leaves the insert pending, for the Rollback item to undo.
        answer(null, "Cancel");
        click("menuitem.Rollback");
        assertTrue(answer(null, "OK").contains("Operation successful."));
        execute("select * from t1", "RowNumber: 2");
        execute("insert into t1 values(4, 'd')", null);
        answer(null, "Cancel");
        // After Commit, a direct rollback on the connection has nothing to undo, so 3 rows remain:
        // the two from open() and id 4.
        click("menuitem.Commit");
        assertTrue(answer(null, "OK").contains("Operation successful."));
        ((Connection) get("connection")).rollback();
        execute("select * from t1", "RowNumber: 3");
    }

    @Test
    void maxRows() throws Exception {
        connect();
        // Sets the maximum row number to 1; a select over two rows then shows one and the
        // ...CONTINUES... marker.
        click("screen.Sql.Max.Row.Number");
        answer("1", "OK");
        execute("select * from t1", "RowNumber: 1");
        assertTrue(output().contains("...CONTINUES..."));
    }

    @Test
    void importDataChecksTheHeader(@TempDir Path dir) throws Exception {
        // Semicolon-separated files whose first line names the columns; the good header matches
        // t1's columns id and name, the bad one has title in place of name.
        Path good = Files.writeString(dir.resolve("t1.csv"), "id;name\n7;x\n8;y\n");
        Path bad = Files.writeString(dir.resolve("bad.csv"), "id;title\n9;z\n");
        connect();
        JMenuItem autoCommit = click("menuitem.Auto.Commit");
        waitFor(() -> autoCommit.getText().endsWith("[+]"));
        // The import works on the table selected here, t1.
        SwingUtilities.invokeAndWait(() -> ((JList) get("tableList")).setSelectedIndex(0));
        click("menuitem.Import.Data");
        answer(good.toString(), "OK");
        assertTrue(answer(null, "OK").contains("2 records have been imported successfully."));
        click("menuitem.Import.Data");
        answer(bad.toString(), "OK");
        assertTrue(answer(null, "OK").contains("File column name is different. Table column: name, file column: title"));
        // Two rows from open() plus the two imported make 4; the rejected file added none.
        execute("select * from t1", "RowNumber: 4");
    }

    @Test
    void newAndDropDatabase() throws Exception {
        // The suffix n keeps the name unique per test and sorts it after db.
        String name = db + "n";
        try {
            click("menuitem.New.Database");
            // The dialogs ask for the name, the user and the password in that order; dropping asks
            // the same three again.
            answer(name, "OK");
            answer("admin", "OK");
            answer("pw2", "OK");
            assertTrue(answer(null, "OK").contains("New database " + name + " has been created."));
            // Waits until the application directory lists the new database, then listed() checks
            // the panel's list.
            waitFor(() -> Util.listDatabases(null).contains(name));
            assertEquals(List.of(db, name), listed());
            click("menuitem.Drop.Database");
            answer(name, "OK");
            answer("admin", "OK");
            answer("pw2", "OK");
            assertTrue(answer(null, "OK").contains("Database " + name + " has been dropped."));
            waitFor(() -> !Util.listDatabases(null).contains(name));
            assertEquals(List.of(db), listed());
        } finally {
            delete(new File(APP, name));
        }
    }

    /**
     * Names in the panel's database list that start with db, sorted, so other databases in the
     * directory are ignored. sort(null) uses natural order, so srvt123456 comes before
     * srvt123456n.
     */
    List<String> listed() {
        JList list = (JList) get("databaseList");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            String name = list.getModel().getElementAt(i).toString();
            if (name.startsWith(db)) {
                names.add(name);
            }
        }
        names.sort(null);
        return names;
    }

    @Test
    void serverStartAndStop() throws Exception {
        JLabel status = (JLabel) get("statusLabel");
        click("menuitem.Server.Start");
        waitFor(() -> status.getText().equals("Db Server is WORKING"));
        // The socket connects only while something listens on port 9933, here the server just
        // started.
        new Socket("127.0.0.1", 9933).close();
        click("menuitem.Server.Stop");
        waitFor(() -> status.getText().equals("Db Server has been STOPPED"));
        assertTrue(output().contains("Database server has been stopped."), output());
    }

    @Test
    void clientIpsAreSavedEncodedAndReadBack() throws Exception {
        // The configuration file is kept byte for byte and restored in finally, or deleted when
        // there was none before.
        File ini = new File(Util.getIniPath());
        byte[] before = ini.exists() ? Files.readAllBytes(ini.toPath()) : null;
        try {
            click("menuitem.Define.Client.Ips");
            answer("127.0.0.1", "OK");
            waitFor(ini::exists);
            String text = Files.readString(ini.toPath());
            assertTrue(text.startsWith("{") && !text.contains("127.0.0.1"), text);
            assertEquals("127.0.0.1", Util.getSectionValue(Util.readIniMap(ini.getPath()), "[GENEL]",
                    "SSqlDbServerDefinedClientIps"));
            assertTrue(server.isClientAllowed("/127.0.0.1:4000"));
            assertFalse(server.isClientAllowed("/127.0.0.2:4000"));
            Util.configMap = null; // read back from the file
            click("menuitem.Define.Client.Ips");
            answer(null, "OK"); // the dialog shows the saved list
            waitFor(() -> !server.isClientAllowed("/127.0.0.2:4000"));
        } finally {
            if (before == null) {
                ini.delete();
            } else {
                Files.write(ini.toPath(), before);
            }
            Util.configMap = null;
        }
    }

    @Test
    void accessCode() throws Exception {
        click("menuitem.Use.Access.Code");
        // A two-character code is rejected with a message; the six-character code abc123 is
        // accepted and stored in accessCode.
        answer("ab", "OK");
        assertTrue(answer(null, "OK").contains("The access code you entered is invalid!"));
        JMenuItem item = click("menuitem.Use.Access.Code");
        answer("abc123", "OK");
        waitFor(() -> item.getText().endsWith("[+]"));
        assertEquals("abc123", server.accessCode);
    }

    @Test
    void outputDoubleClickClearsAndCtrlZRestores() throws Exception {
        JTextArea out = (JTextArea) get("outputArea");
        SwingUtilities.invokeAndWait(() -> out.setText("hello"));
        // A double-click empties the output area; Ctrl+Z brings back the text it held.
        send(out, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 5);
        waitFor(() -> out.getText().isEmpty());
        send(out, KeyEvent.KEY_RELEASED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, 0, 0);
        waitFor(() -> out.getText().equals("hello"));
    }

    @Test
    void aboutBoxOnDoubleClick() throws Exception {
        // The about panel is found by the type of its mouse listener rather than by a field name.
        Component panel = all(server).stream().filter(c -> List.of(c.getMouseListeners()).stream()
                .anyMatch(l -> l instanceof DbServerAboutMouseHandler)).findFirst().orElseThrow();
        send(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 5);
        String about = answer(null, "OK");
        assertTrue(about.startsWith("MidaVia Database Server, 1.3.1") && about.contains("JavaVersion: "), about);
    }

    @Test
    void dragTheEditorDivider() throws Exception {
        JPanel top = (JPanel) get("topPanel");
        // The divider is the first component whose first motion listener is the drag handler.
        Component divider = all(server).stream().filter(c -> c.getMouseMotionListeners().length > 0
                && c.getMouseMotionListeners()[0] instanceof DbServerDividerDragHandler).findFirst().orElseThrow();
        int[] height = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            frame.validate(); // laid out, as the window is when the user drags
            height[0] = top.getHeight();
        });
        // Drag at y 2 and release at y 52: the 50-pixel move is added to the top panel's height.
        send(divider, MouseEvent.MOUSE_DRAGGED, 0, 0, 0, 2);
        send(divider, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 52);
        waitFor(() -> top.getHeight() == height[0] + 50);
    }
}
