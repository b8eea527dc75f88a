/*
 * Runs a Swing console for midavia file databases and, when started, a socket server on port 9933
 * for remote clients. Console work uses one local Connection: SQL from the editor runs on worker
 * threads chosen by pendingAction, and the Execute menu label shows whether a job is running. The
 * console also describes, imports, exports and repackages tables. Each accepted socket goes to its
 * own ClientRequestHandler thread, and the package-visible Host methods keep client connections
 * and result sets in maps keyed by ids from nextId. Per-connection locks in lockedConnections keep
 * client work apart and let stopServer wait for it before closing everything.
 */
package midavia.server.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import midavia.column.ColumnList;
import midavia.column.DbFileInputStream;
import midavia.column.DbMetaInfo;
import midavia.dto.DbfInStrmDTO;
import midavia.dto.TimeMsnDTO;
import midavia.jdbc.SelimConnection;
import midavia.jdbc.SelimResultSet;
import midavia.server.common.AppLogger;
import midavia.server.common.FileUtils;
import midavia.server.common.ServerConstants;
import midavia.server.common.Util;
import midavia.server.sqltypes.SqlTypeChecks;

/**
 * Ssql Database Server Application.
 */
public class DbServer
extends JApplet implements Runnable {

    private static final long serialVersionUID = 4830126099178645825L;

    private static final AppLogger logger = AppLogger.getLogger("SSqlDbSrv");

    /**
     * Section of the settings file that holds the allowed client IP list under clientIpsKey;
     * getClientIpSetting reads it and saveClientIps writes it.
     */
    private final String generalSection = "[GENEL]";
    /**
     * Fixed TCP port that startSocketServer binds and that the start message and the IP address
     * listing report.
     */
    private final int port = 9933;
    private final String clientIpsKey = "SSqlDbServerDefinedClientIps";
    /**
     * Key under which toResultMap stores the row list of a result set; the query Host methods read
     * it back under the same key to log the row count.
     */
    private final String listKey = "listRowObjectArray";
    /**
     * Driver class shown in the read-only JDBC class field; connectIfNeeded reads it back from
     * that field and passes it to DbUtil.connect.
     */
    private final String driverClassName = "midavia.jdbc.DbDriver";
    /**
     * Prefix of every JDBC URL built here. setJdbcUrl gives jdbc:midavia:file:<name>, and the two
     * modes below replace the word file with their own word.
     */
    private final String urlPrefix = "jdbc:midavia:";
    private final String fileProtocol = "file";
    /**
     * URL modes for creating and dropping a database on connect, e.g.
     * jdbc:midavia:fileNewDatabase:sales. onNewDatabaseAction and onDropDatabaseAction put them
     * into the URL field for a single connectIfNeeded call and then restore the plain file URL.
     */
    private final String newDatabaseMode = fileProtocol + "NewDatabase";
    private final String dropDatabaseMode = fileProtocol + "DropDatabase";
    /**
     * Editor contents file given as a relative name, so it resolves against the process working
     * directory. It is loaded at init and by Ctrl-O, and saved by Ctrl-S and the File menu.
     */
    private final String editorFileName = "ssqlEdit.txt";
    /**
     * Set to true only by main when the program runs as a desktop frame; getSetting then reads
     * system properties instead of applet parameters.
     */
    private boolean useSystemProperties;
    private final short widthLimit = 170;
    /**
     * Display limits of executeQueryHost: at most the first 100 columns are shown, and no column
     * is printed wider than 150 characters, which is also the fixed text width given to binary
     * columns.
     */
    private final short maxColumns = 100;
    private final short maxCellWidth = 150;

    /**
     * Localized Execute and Stop texts. The Execute menu item's current text is compared with
     * these strings to tell whether a SQL job is running, so the two resources must differ.
     */
    private String executeLabel;
    private String stopLabel;
    /**
     * Last word entered in the find dialog; F3 searches for it again without asking.
     */
    private String searchWord;
    /**
     * Mouse Y inside the divider bar where the current drag began; 0 means no drag is being
     * tracked.
     */
    private int dragStartY;
    /**
     * Previous output text. Each action that replaces the output stores the old text here so that
     * Ctrl-Z in the output area can swap it back.
     */
    private String undoText;
    /**
     * SQL text handed from the event thread to the worker thread that run() executes.
     */
    private String pendingSql;
    /**
     * Pending thread action: "SorguIslet", "SorguUpdate", "SorguKes", ...
     */
    private String pendingAction;
    /**
     * Affected row count.
     */
    private int affectedRows;
    /**
     * Non-null while the server accepts clients. The accept loop in startSocketServer runs only
     * while it stays set, and stopServer closes and clears it.
     */
    private ServerSocket serverSocket = null;
    int sessionCounter = 0;
    private JMenuItem startServerItem;
    private JMenuItem stopServerItem;
    private JMenuItem connectItem;
    private JMenuItem executeItem;
    private JMenuItem maxRowsItem;
    private JMenuItem importDataItem;
    private JList databaseList;
    private JList tableList;
    private JPanel mainPanel;
    /**
     * The console's own connection, separate from the client connections in connectionsById. It is
     * null while not connected, and then the SQL-related menu items are disabled.
     */
    private Connection connection;
    private JTextField serverIpField;
    private JLabel statusLabel;
    private JTextField driverClassField;
    private JTextField jdbcUrlField;
    private JPanel topPanel;
    private JPanel bottomPanel;
    private JTextArea sqlEditor;
    private JTextArea outputArea;
    private JLabel resultStatusLabel;
    /**
     * Besides connection ids being worked on, this map holds the stopping mark under
     * Util.LONG_ZERO while stopServer runs.
     */
    private Map lockedConnections; // ServerConnectionId->lock mark
    private Map connectionsById;   // ServerConnectionId->LocalConnection
    Map connectionInfo;            // ServerConnectionId->connection info
    private Map resultSetsById; // resultSetServerId->LocalResultSet
    /**
     * Row limit for editor queries and updates, 10000 by default and changed through the Max Row
     * Number dialog.
     */
    private int maxRows;
    /**
     * Cache of the configured client IPs: null means not yet loaded, and an empty array means
     * every client is allowed.
     */
    private String[] allowedClientIps;
    /**
     * Server access code, or null when none is set; updateStatusLabel shows it in the status line
     * while the server runs.
     */
    String accessCode;
    private boolean serverRunning;
    /**
     * Folder last used for import and export file names; it falls back to the application
     * directory when empty.
     */
    private String importDirectory;

    /**
     * Source of ids for client connections and result sets. nextId raises it by one, and because
     * it starts at the construction time in milliseconds, every id issued is above that time.
     */
    private long idCounter;
    /**
     * Time of the last result-set cleanup in registerResultSet, and the newest id existing at that
     * cleanup. The next cleanup closes the result sets whose ids are at or below lastCleanupId.
     */
    private long lastCleanupTime;
    private long lastCleanupId;

    private JMenuItem autoCommitItem;
    private JMenuItem commitItem;
    private JMenuItem rollbackItem;
    private JMenuItem accessCodeItem;

    /**
     * Constructor.
     */
    public DbServer() {
        pendingAction = null;
        pendingSql = null;
        // Both labels are looked up once here. startQueryThread, startUpdateThread and run()
        // compare the menu text against these same String values.
        executeLabel = Util.getResourceSafe("menuitem.Sql.Execute");
        stopLabel = Util.getResourceSafe("menuitem.Sql.Stop");
        databaseList = null;
        tableList = null;
        mainPanel = null;
        connection = null;
        // Counter, cleanup time and cleanup mark start at the same instant. The first cleanup
        // therefore cannot happen before 600 seconds have passed, and it closes nothing, since
        // every registered id is above the start value.
        idCounter = System.currentTimeMillis();
        lastCleanupTime = idCounter;
        lastCleanupId = idCounter;
        topPanel = null;
        bottomPanel = null;
        sqlEditor = null;
        outputArea = null;
        resultStatusLabel = null;
        lockedConnections = new HashMap(); // ServerConnectionId->lock mark
        connectionsById = new HashMap();   // ServerConnectionId->LocalConnection
        connectionInfo = new HashMap();    // ServerConnectionId->connection info
        resultSetsById = new HashMap(); // resultSetServerId->LocalResultSet
        maxRows = 10000;
        allowedClientIps = null;
        importDirectory = null;
        searchWord = null;
        dragStartY = 0;
        undoText = null;
        accessCode = null;
        serverRunning = false;
    }

    /**
     * Gets next id.
     * @return Next id.
     */
    private synchronized long nextId() {
        // Synchronized so that concurrent callers never get the same id. It shares the object
        // monitor with tryLock, unlock and the prependOutput methods.
        ++idCounter;
        return idCounter;
    }

    /**
     * Registers result set.
     * @param rs ResultSet.
     * @return Result set serverId as resultSetId.
     */
    private Long registerResultSet(final ResultSet rs) {
        // The size is taken before the new entry is added. With two or fewer older result sets
        // registered, the method returns without any cleanup.
        final int range = resultSetsById.size();
        final long id = nextId();
        final Long resultSetId = new Long(id);
        resultSetsById.put(resultSetId, rs);
        final int RANGE = 2;

        if (range <= RANGE) {
            return resultSetId;
        }

        final int INTERVAL = 600;
        // Cleanup runs at most once per 600 seconds, measured from lastCleanupTime by
        // Util.secondsSince.
        if (Util.secondsSince(lastCleanupTime) < INTERVAL) {
            return resultSetId;
        }
        lastCleanupTime = System.currentTimeMillis();
        // Closes and drops every result set whose id is not above lastCleanupId, that is, every
        // one registered before the previous cleanup. Example: with mark 1000 and entries 990,
        // 1005 and the new 1011, only 990 is removed. The mark then becomes 1011, so 1005 and 1011
        // live until the following cleanup.
        Iterator iterator = resultSetsById.keySet().iterator();
        List delList = new ArrayList();

        while (iterator.hasNext()) {
            Long key = (Long) iterator.next();
            if (key > lastCleanupId) {
                continue;
            }
            delList.add(key);
        }
        // Keys are collected first and removed afterwards, because removing entries while the
        // key-set iterator is still open would make the iterator fail.
        for (int i = 0; i < delList.size(); i++) {
            DbUtil.closeResultSet((ResultSet) resultSetsById.remove(delList.get(i)));
        }

        lastCleanupId = id;
        return resultSetId;
    }

    /**
     * Gets setting value from system properties or applet parameters.
     * @param key Key
     * @param defaultValue Default value
     * @return Setting value
     */
    public String getSetting(final String key, final String defaultValue) {
        // In applet mode a parameter that is absent (null) falls back to the default; an empty but
        // present parameter is returned as it is.
        return (useSystemProperties)
        ? System.getProperty(key, defaultValue)
        : (getParameter(key) != null) ? getParameter(key) : defaultValue;
    }

    /**
     * Initializing.
     */
    @Override
    public void init() {
        final String METHOD = "App.init";
        try {

            if (logger.isDebugEnabled()) {
                logger.debug(METHOD);
            }

            // The order matters. buildLayout creates every component that the next calls touch.
            // updateAutoCommitItems and updateAccessCodeItem fill in the menu texts left blank
            // there. The editor file then fills the editor, and only after that are the database
            // list loaded and the start question asked.
            buildLayout();
            updateAutoCommitItems(true);
            updateAccessCodeItem();
            loadEditorFile();
            refreshDatabaseList();
            confirmStart();
        } catch (Exception e) {
            // Any failure is only logged; the applet stays up with whatever part of the layout was
            // built.
            final String message = Util.describeExceptionDefault(e);
            logger.error(message);
        }
    }

    /**
     * Builds layout.
     */
    private void buildLayout() {

        JPanel guiPanel = (JPanel) getContentPane();
        guiPanel.setBackground(Color.lightGray);
        guiPanel.setPreferredSize(new Dimension(800, 600));
        guiPanel.setLayout(new BorderLayout());

        JPanel middlePanel = new JPanel();
        middlePanel.setLayout(new BorderLayout());

        JPanel connectionPanel = new JPanel();
        connectionPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        connectionPanel.setPreferredSize(new Dimension(100, 65));
        connectionPanel.setToolTipText("");
        // A double click on the connection header panel shows the about dialog through
        // showAboutInfo.
        connectionPanel.addMouseListener(new DbServerAboutMouseHandler(this));
        // Null layout: the labels and fields below are placed with absolute rectangles, each
        // derived from a neighbour's rectangle.
        connectionPanel.setLayout(null);

        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        sqlEditor = new JTextArea();
        sqlEditor.setFont(new Font("Monospaced", Font.BOLD, 11));
        sqlEditor.setWrapStyleWord(true);
        sqlEditor.setBorder(BorderFactory.createLineBorder(Color.black));
        sqlEditor.setCaretPosition(0);
        // The key handler routes F8, F3 and the Ctrl shortcuts to onEditorKey.
        sqlEditor.addKeyListener(new DbServerEditorKeyHandler(this));

        JPanel leftPanel = new JPanel();
        // The left column also uses absolute bounds, with the database list on top and the table
        // list under it.
        leftPanel.setLayout(null);
        leftPanel.setPreferredSize(new Dimension(170, 500));
        mainPanel.setPreferredSize(new Dimension(400, 300));

        databaseList = new JList();
        databaseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        databaseList.addKeyListener(new DbServerDatabaseListKeyHandler(this));
        databaseList.addMouseListener(new DbServerDatabaseListMouseHandler(this));

        tableList = new JList();
        tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableList.addKeyListener(new DbServerTableListKeyHandler(this));
        tableList.addMouseListener(new DbServerTableListMouseHandler(this));

        JScrollPane scrollPaneLeft = new JScrollPane();
        Rectangle rectManager = new Rectangle(7, 5, 157, 120);
        scrollPaneLeft.setBounds(rectManager);

        JScrollPane scrollTables = new JScrollPane();
        // The table list starts 10 pixels under the database list: y = 5 + 120 + 10 = 135, with
        // the same x and width and a height of 280.
        scrollTables.setBounds(new Rectangle(
                        rectManager.x,
                        rectManager.y + rectManager.height + 10,
                        rectManager.width, 280));
        JLabel ipLabel = new JLabel();
        ipLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        ipLabel.setText(Util.getResourceSafe("label.Server.Ip"));
        Rectangle rectIpLabel = new Rectangle(2, 6, 65, 22);
        ipLabel.setBounds(rectIpLabel);
        ipLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        ipLabel.setForeground(Color.RED);

        serverIpField = new JTextField();
        // The IP field starts 3 pixels right of its label: x = 2 + 65 + 3 = 70, and it is 170
        // wide. The status label then starts at 70 + 170 + 10 = 250.
        Rectangle rectIpField = new Rectangle(rectIpLabel.x + rectIpLabel.width + 3,
                        rectIpLabel.y, 170,
                        rectIpLabel.height);
        serverIpField.setBounds(rectIpField);
        serverIpField.setEditable(false);
        serverIpField.setFont(ipLabel.getFont());
        serverIpField.setForeground(ipLabel.getForeground());
        statusLabel = new JLabel();
        Rectangle rectStatusLabel = new Rectangle(rectIpField.x + rectIpField.width + 10,
                        rectIpLabel.y, 450,
                        rectIpLabel.height);
        statusLabel.setBounds(rectStatusLabel);
        statusLabel.setFont(ipLabel.getFont());
        statusLabel.setForeground(ipLabel.getForeground());

        JLabel jdbcLabel = new JLabel();
        jdbcLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        jdbcLabel.setText(Util.getResourceSafe("label.JDBC.Class"));
        // The second row sits 5 pixels under the first: y = 6 + 22 + 5 = 33, with the label's x
        // and size copied from the IP label.
        Rectangle rectJdbcLabel = new Rectangle(rectIpLabel.x,
                        rectIpLabel.y + rectIpLabel.height + 5,
                        rectIpLabel.width, rectIpLabel.height);
        jdbcLabel.setBounds(rectJdbcLabel);

        driverClassField = new JTextField();
        driverClassField.setText(driverClassName);
        Rectangle rectDriverClass = new Rectangle(rectJdbcLabel.x + rectJdbcLabel.width + 3,
                        rectJdbcLabel.y, rectIpField.width, rectIpField.height);
        driverClassField.setBounds(rectDriverClass);
        driverClassField.setEditable(false);

        JLabel urlLabel = new JLabel();
        urlLabel.setText(Util.getResourceSafe("label.JDBC.Url"));
        urlLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // The URL label is aligned under the status label, on the second row.
        Rectangle rectUrlLabel = new Rectangle(rectStatusLabel.x, rectJdbcLabel.y,
                        rectJdbcLabel.width, rectJdbcLabel.height);
        urlLabel.setBounds(rectUrlLabel);

        jdbcUrlField = new JTextField();

        // The URL field is one and a half times the driver field: 170 * 3 / 2 = 255 pixels wide.
        Rectangle rectUrlField = new Rectangle(rectUrlLabel.x + rectUrlLabel.width + 3,
                        rectJdbcLabel.y,
                        rectDriverClass.width * 3 / 2,
                        rectDriverClass.height);
        jdbcUrlField.setBounds(rectUrlField);
        jdbcUrlField.setEditable(false);

        // This 5-pixel bar between editor and output works as a manual divider. Its motion and
        // mouse handlers drive onDividerDragged and onDividerReleased, which change topPanel's
        // preferred height.
        JPanel editorBottomPanel = new JPanel();
        editorBottomPanel.addMouseMotionListener(new DbServerDividerDragHandler(this));
        editorBottomPanel.addMouseListener(new DbServerDividerMouseHandler(this));
        topPanel = new JPanel();
        topPanel.setMinimumSize(new Dimension(50, 50));
        bottomPanel = new JPanel();
        bottomPanel.setMinimumSize(new Dimension(50, 50));
        bottomPanel.setPreferredSize(new Dimension(300, 100));
        outputArea = new JTextArea();
        // Ctrl-Z in the output area swaps its text with undoText through onOutputKey.
        outputArea.addKeyListener(new DbServerOutputKeyHandler(this));

        JMenu fileMenu = new JMenu();
        fileMenu.setText(Util.getResourceSafe("menu.File"));
        JMenuItem saveEditorItem = new JMenuItem();
        saveEditorItem.setText(Util.getResourceSafe("menuitem.Save.Editor"));

        saveEditorItem.addActionListener(new DbServerSaveEditorActionListener(this));
        JMenuItem exitItem = new JMenuItem();
        exitItem.setText(Util.getResourceSafe("menuitem.Exit"));

        exitItem.addActionListener(new DbServerExitActionListener(this));
        JMenu dbMenu = new JMenu();
        dbMenu.setContentAreaFilled(true);
        dbMenu.setText(Util.getResourceSafe("menu.Database"));
        connectItem = new JMenuItem();
        connectItem.setText(Util.getResourceSafe("menuitem.Connect.To.Database"));
        connectItem.addActionListener(new DbServerConnectActionListener(this));
        executeItem = new JMenuItem();
        executeItem.setText(executeLabel);
        executeItem.addActionListener(new DbServerExecuteActionListener(this));
        // The auto-commit item, and the access-code item below, get their text later from
        // updateAutoCommitItems and updateAccessCodeItem, which init calls right after this
        // method.
        autoCommitItem = new JMenuItem();

        autoCommitItem.addActionListener(new DbServerAutoCommitActionListener(this));
        commitItem = new JMenuItem();
        commitItem.setText(Util.getResourceSafe("menuitem.Commit"));
        commitItem.addActionListener(new DbServerCommitActionListener(this));
        rollbackItem = new JMenuItem();
        rollbackItem.setText(Util.getResourceSafe("menuitem.Rollback"));
        rollbackItem.addActionListener(new DbServerRollbackActionListener(this));
        maxRowsItem = new JMenuItem();
        maxRowsItem.setText(Util.getResourceSafe("screen.Sql.Max.Row.Number"));
        maxRowsItem.addActionListener(new DbServerMaxRowsActionListener(this));
        importDataItem = new JMenuItem();
        importDataItem.setText(Util.getResourceSafe("menuitem.Import.Data"));
        importDataItem.addActionListener(new DbServerImportCsvActionListener(this));
        JMenuItem exportDataItem = new JMenuItem();
        exportDataItem.setText(Util.getResourceSafe("menuitem.Export.Data"));
        exportDataItem.addActionListener(new DbServerExportCsvActionListener(this));
        JMenuItem importSqlItem = new JMenuItem();
        importSqlItem.setText(Util.getResourceSafe("menuitem.Import.Sql"));
        importSqlItem.addActionListener(new DbServerImportSqlActionListener(this));
        JMenuItem exportSqlItem = new JMenuItem();
        exportSqlItem.setText(Util.getResourceSafe("menuitem.Export.Sql"));
        exportSqlItem.addActionListener(new DbServerExportSqlActionListener(this));
        JMenuItem repackageItem = new JMenuItem();
        repackageItem.setText(Util.getResourceSafe("menuitem.Repackage.Database"));
        repackageItem.addActionListener(new DbServerRepackageActionListener(this));
        JMenuItem newDatabaseItem = new JMenuItem();
        newDatabaseItem.setText(Util.getResourceSafe("menuitem.New.Database"));
        newDatabaseItem.addActionListener(new DbServerNewDatabaseActionListener(this));
        JMenuItem dropDatabaseItem = new JMenuItem();
        dropDatabaseItem.setText(Util.getResourceSafe("menuitem.Drop.Database"));
        dropDatabaseItem.addActionListener(new DbServerDropDatabaseActionListener(this));
        JMenu serverMenu = new JMenu();
        serverMenu.setContentAreaFilled(true);
        serverMenu.setText(Util.getResourceSafe("menu.Server"));
        startServerItem = new JMenuItem();
        startServerItem.setText(Util.getResourceSafe("menuitem.Server.Start"));
        startServerItem.addActionListener(new DbServerStartServerActionListener(this));
        stopServerItem = new JMenuItem();
        stopServerItem.setText(Util.getResourceSafe("menuitem.Server.Stop"));
        stopServerItem.addActionListener(new DbServerStopServerActionListener(this));
        JMenuItem clientAddrItem = new JMenuItem();
        clientAddrItem.setText(Util.getResourceSafe("menuitem.Define.Client.Ips"));
        clientAddrItem.addActionListener(new DbServerEditClientIpsActionListener(this));
        JMenuItem ipAddressesItem = new JMenuItem();
        ipAddressesItem.setText(Util.getResourceSafe("menuitem.Show.Ip.Addresses"));
        ipAddressesItem.addActionListener(new DbServerShowIpAddressesActionListener(this));
        accessCodeItem = new JMenuItem();

        accessCodeItem.addActionListener(new DbServerAccessCodeActionListener(this));

        resultStatusLabel = new JLabel();
        resultStatusLabel.setHorizontalAlignment(SwingConstants.LEADING);
        resultStatusLabel.setPreferredSize(new Dimension(300, 18));
        resultStatusLabel.setFont(new Font("Monospaced", Font.BOLD, 10));
        resultStatusLabel.setForeground(Color.RED);
        resultStatusLabel.setText("...");
        scrollTables.getViewport().add(tableList, null);
        leftPanel.add(scrollTables, null);

        connectionPanel.add(ipLabel, null);
        connectionPanel.add(serverIpField, null);
        connectionPanel.add(statusLabel, null);
        connectionPanel.add(jdbcLabel, null);
        connectionPanel.add(driverClassField, null);
        connectionPanel.add(urlLabel, null);
        connectionPanel.add(jdbcUrlField, null);
        topPanel.setLayout(new BorderLayout());
        topPanel.setPreferredSize(new Dimension(300, 350));

        JScrollPane scrollPaneEditor = new JScrollPane();
        scrollPaneEditor.setFont(new Font("Dialog", Font.PLAIN, 11));
        scrollPaneEditor.setToolTipText("");
        scrollPaneEditor.setBorder(BorderFactory.createRaisedBevelBorder());
        scrollPaneEditor.setPreferredSize(new Dimension(300, 300));
        scrollPaneEditor.add(sqlEditor, null);
        scrollPaneEditor.getViewport().add(sqlEditor, null);
        editorBottomPanel.setLayout(null);
        editorBottomPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        editorBottomPanel.setMinimumSize(new Dimension(10, 5));
        editorBottomPanel.setPreferredSize(new Dimension(300, 5));
        bottomPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        bottomPanel.setLayout(new BorderLayout());
        outputArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
        outputArea.setBorder(BorderFactory.createLineBorder(Color.black));
        outputArea.setWrapStyleWord(true);
        // A double click on the output area clears it through onOutputClear, keeping the old text
        // for Ctrl-Z.
        outputArea.addMouseListener(new DbServerOutputMouseHandler(this));

        JScrollPane scrollPaneResponse = new JScrollPane();
        scrollPaneResponse.setToolTipText("");
        scrollPaneResponse.setBorder(BorderFactory.createRaisedBevelBorder());
        scrollPaneResponse.setPreferredSize(new Dimension(600, 220));
        scrollPaneResponse.add(outputArea, null);
        scrollPaneResponse.getViewport().add(outputArea, null);
        topPanel.add(connectionPanel, BorderLayout.NORTH);
        topPanel.add(scrollPaneEditor, BorderLayout.CENTER);
        topPanel.add(editorBottomPanel, BorderLayout.SOUTH);
        bottomPanel.add(scrollPaneResponse, BorderLayout.CENTER);
        bottomPanel.add(resultStatusLabel, BorderLayout.SOUTH);
        // The editor block goes NORTH at its preferred height and the output goes CENTER, so the
        // output takes the remaining space. The divider moves the split by changing topPanel's
        // preferred height.
        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(bottomPanel, BorderLayout.CENTER);
        scrollPaneLeft.getViewport().add(databaseList, null);
        leftPanel.add(scrollPaneLeft, null);
        JMenuBar mainMenuBar = new JMenuBar();
        mainMenuBar.add(fileMenu);
        mainMenuBar.add(dbMenu);
        mainMenuBar.add(serverMenu);
        fileMenu.add(saveEditorItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);
        dbMenu.add(connectItem);
        dbMenu.addSeparator();
        dbMenu.add(executeItem);
        dbMenu.addSeparator();
        dbMenu.add(autoCommitItem);
        dbMenu.add(commitItem);
        dbMenu.add(rollbackItem);
        dbMenu.addSeparator();
        dbMenu.add(maxRowsItem);
        dbMenu.addSeparator();
        dbMenu.add(importDataItem);
        dbMenu.add(exportDataItem);
        dbMenu.add(importSqlItem);
        dbMenu.add(exportSqlItem);
        dbMenu.addSeparator();
        dbMenu.add(repackageItem);
        dbMenu.addSeparator();
        dbMenu.add(newDatabaseItem);
        dbMenu.addSeparator();
        dbMenu.add(dropDatabaseItem);
        serverMenu.add(startServerItem);
        serverMenu.addSeparator();
        serverMenu.add(stopServerItem);
        serverMenu.addSeparator();
        serverMenu.add(clientAddrItem);
        serverMenu.add(ipAddressesItem);
        serverMenu.addSeparator();
        serverMenu.add(accessCodeItem);
        middlePanel.add(leftPanel, BorderLayout.WEST);
        middlePanel.add(mainPanel, BorderLayout.CENTER);
        guiPanel.add(mainMenuBar, BorderLayout.NORTH);

        guiPanel.add(middlePanel, BorderLayout.CENTER);

        setSize(new Dimension(790, 590));

    }

    /**
     * Starts applet.
     */
    @Override
    public void start() {

    }

    /**
     * Stops applet.
     */
    @Override
    public void stop() {

    }

    /**
     * Destroys applet.
     */
    @Override
    public void destroy() {

    }

    /**
     * Get applet information.
     * @return Applet information.
     */
    @Override
    public String getAppletInfo() {
        return "Applet Information";
    }

    /**
     * Gets parameter info for applet.
     * @return Parameter Info.
     */
    @Override
    public String[][] getParameterInfo() {
        return null;
    }

    /**
     * Connect to database if needed.
     * @return Is connected.
     */
    private boolean connectIfNeeded() {

        // An open connection is reused as it is, even when another database is now selected.
        // checkExecuteReady and the new and drop actions close it first, so that this method opens
        // a new one.
        if (connection != null) {
            return true;
        }
        // The login dialog offers admin as the user name and no default password. Cancelling
        // either dialog returns false without touching the current state.
        final String USER = "admin";
        final String PASSWORD = null;
        final String driverClass = Util.trimString(driverClassField.getText());
        final Frame parentFrame = findParentFrame();
        final String user = (String) JOptionPane.showInputDialog(
                        parentFrame,
                        Util.getResourceSafe("screen.Username"),
                        Util.getResourceSafe("screen.Connection"),
                        JOptionPane.QUESTION_MESSAGE, null, null, USER);
        if (user == null) {
            return false;
        }
        final String password = PasswordDialog.showDialog(parentFrame, null,
                        Util.getResourceSafe("screen.Password") + "?",
                        PASSWORD);
        if (password == null) {
            return false;
        }
        // The URL comes from the read-only field that setJdbcUrl or the new and drop database
        // actions filled.
        final String driverUrl = Util.trimString(jdbcUrlField.getText());
        boolean isOkay = false;
        try {
            connection = DbUtil.connect(driverClass, driverUrl, user, password);
            isOkay = connection != null;
            // The whole auto-commit block runs only once the menu exists; until then the
            // connection keeps the driver's setting.
            if (autoCommitItem != null) {

                // Auto-commit stays on only when the driver reports it on and the database minor
                // version is below 2; otherwise the connection is switched to manual commit.
                // Example: minor version 3 gives 3 < 2 false, so setAutoCommit(false) runs, and
                // updateAutoCommitItems enables Commit and Rollback.
                boolean autoCommit = (connection == null) || connection.getAutoCommit();

                if (autoCommit) {
                    final DatabaseMetaData metaData = (connection == null) ? null : connection.getMetaData();
                    autoCommit = (metaData == null ? 0 : metaData.getDatabaseMinorVersion()) < 2;
                    if (!autoCommit) {
                        connection.setAutoCommit(autoCommit);
                    }
                }
                updateAutoCommitItems(autoCommit);
                autoCommitItem.setEnabled(isOkay);
                // The log line names the driver's conId client info, or ! when there is none; see
                // connectionId.
                final String conId = connectionId(connection);
                final String message = "DbLocalCon[" + conId + "] established:" + isOkay
                + ", driverUrl:"
                + driverUrl
                + ", autoCommit:" + autoCommit;

                if (logger.isInfoEnabled()) {
                    logger.info(message);
                }
                resultStatusLabel.setText(message);
            }

            if (executeItem != null) {
                executeItem.setEnabled(isOkay);
            }
            if (maxRowsItem != null) {
                maxRowsItem.setEnabled(isOkay);
            }
            if (importDataItem != null) {
                importDataItem.setEnabled(isOkay);
            }
        } catch (ClassNotFoundException ce) {
            // A missing driver class also resets Util's class loader before the error goes to a
            // dialog and to the top of the output.
            Util.resetClassLoader();
            final String message = "ClassNotFoundException: " + ce.getMessage();
            logger.error(message);
            JOptionPane.showMessageDialog(this, message);
            prependOutput(message);
        } catch (Exception ec) {
            final String message = Util.describeExceptionDefault(ec);
            logger.error(message);
            JOptionPane.showMessageDialog(this, message);
            prependOutput(message);
        }
        // False on cancel, on error, or when DbUtil.connect returns null.
        return isOkay;
    }

    /**
     * Closes connection.
     * @param isConfirm Is confirm.
     * @return Is process okay.
     */
    private boolean closeConnection(final boolean isConfirm) {
        boolean isOkay = true;
        try {
            // There is nothing to close when there is no connection or it is already closed; the
            // menu items below are disabled anyway.
            if (connection != null && !connection.isClosed()) {

                final String catalog = connection.getCatalog();
                connection.close();
                final String message = "DbLocal:" + catalog + " connection has been CLOSED.";
                if (logger.isInfoEnabled()) {
                    logger.info(message);
                }
                // With isConfirm the message appears in a modal dialog, as used on exit. Otherwise
                // it only goes to the status line, so that reconnect flows stay quiet.
                if (isConfirm) {
                    JOptionPane.showMessageDialog(this, message);
                } else {
                    resultStatusLabel.setText(message);
                }
            }
        } catch (Exception e) {
            final String message = "Connection could not be closed!"
                        + Util.LINE_SEPARATOR
                        + "Error: "
                        + Util.describeExceptionDefault(e);
            logger.error(message);
            isOkay = false;
            JOptionPane.showMessageDialog(this,
                            "Connection could not be closed!"
                            + Util.LINE_SEPARATOR
                            + "Error:"
                            + Util.describeExceptionDefault(e));
        }
        // The field is cleared even when close failed, so the next connectIfNeeded opens a fresh
        // connection. Callers check the returned flag to decide whether to go on.
        connection = null;

        // Every connection-dependent item is disabled here; connectIfNeeded and
        // updateAutoCommitItems turn them back on after a successful connect.
        if (executeItem != null) {
            executeItem.setEnabled(false);
        }
        if (autoCommitItem != null) {
            autoCommitItem.setEnabled(false);
        }
        if (commitItem != null) {
            commitItem.setEnabled(false);
        }
        if (rollbackItem != null) {
            rollbackItem.setEnabled(false);
        }
        if (maxRowsItem != null) {
            maxRowsItem.setEnabled(false);
        }
        if (importDataItem != null) {
            importDataItem.setEnabled(false);
        }
        return isOkay;
    }

    /**
     * Refreshes database list.
     * @return Database count.
     */
    private int refreshDatabaseList() {

        // The table list is emptied first, because it showed the tables of the previously selected
        // database.
        Vector list = new Vector();
        tableList.setListData(list);
        list = new Vector();

        // Database names come from Util.listDatabases(null) and are copied into a Vector, one of
        // the two forms that JList.setListData accepts.
        final ArrayList al = Util.listDatabases(null);
        final int size = DbUtil.getSize(al);
        for (int i = 0; i < size; i++) {
            list.add(al.get(i));
        }
        databaseList.setListData(list);
        // Connect needs at least one database. Executing, auto-commit, max rows and import also
        // need an open connection. Commit and Rollback are left as they are here.
        final boolean isOkay = size > 0;
        if (connectItem != null) {
            connectItem.setEnabled(isOkay);
        }
        final boolean isExecuteOkay = isOkay && (connection != null);
        if (executeItem != null) {
            executeItem.setEnabled(isExecuteOkay);
        }
        if (autoCommitItem != null) {
            autoCommitItem.setEnabled(isExecuteOkay);
        }
        if (maxRowsItem != null) {
            maxRowsItem.setEnabled(isExecuteOkay);
        }
        if (importDataItem != null) {
            importDataItem.setEnabled(isExecuteOkay);
        }
        return size;
    }

    /**
     * Refreshes table list.
     * @return Table count.
     */
    private int refreshTableList() {

        Vector list = new Vector();

        ResultSet resultSet = null;
        try {
            // This may open the login dialog when not connected. On cancel it returns 0, and the
            // finally block leaves the table list empty.
            if (!connectIfNeeded()) {
                return 0;
            }
            final Object dbObj = (databaseList == null) ? null : databaseList.getSelectedValue();
            if (dbObj == null) {
                return 0;
            }
            // The selected database name is passed as the catalog, with any table name and both
            // tables and views.
            final String CATALOG_PATTERN = dbObj.toString();
            final String SCHEMA_PATTERN = null;
            final String TABLE_NAME_PATTERN = "%";
            final String[] TABLE_TYPES = new String[] {"TABLE", "VIEW"};
            resultSet =
                connection.getMetaData().getTables(CATALOG_PATTERN, SCHEMA_PATTERN,
                                TABLE_NAME_PATTERN, TABLE_TYPES);
            // Column 3 of the JDBC getTables result is TABLE_NAME.
            final int tableNameIndex = 3;
            while (resultSet.next()) {
                list.add(resultSet.getString(tableNameIndex));
            }
        } catch (Exception e) {
            prependOutput(Util.describeExceptionDefault(e));
        } finally {

            // This runs on every exit path, including the early returns and errors, so the list
            // shows exactly the names read, possibly none.
            tableList.setListData(list);
            DbUtil.closeResultSet(resultSet);
        }
        return list.size();
    }

    /**
     * Handles database list click.
     * @param e MouseEvent
     */
    void onDatabaseListClick(final MouseEvent e) {
        if (databaseList.isSelectionEmpty()) {
            return;
        }

        // Any click points the URL field at the selected database. A double click reconnects to it
        // through checkExecuteReady. A single click reloads tables only when a connection is
        // already open, so it never asks for a login.
        setJdbcUrl((databaseList == null) ? null : Util.toDisplayString(databaseList.getSelectedValue()));
        final int dblClickCount = 2;
        if (e.getClickCount() >= dblClickCount) {
            checkExecuteReady(null);
        } else {
            if (connection != null) {
                refreshTableList();
            }
        }
    }

    /**
     * Gets column info.
     * @param catalog Catalog name.
     * @param tableName Table name.
     * @return Column info maps with name, type name, display size and not null flag.
     * @throws SQLException
     */
    private ArrayList getColumnInfo(final String catalog, final String tableName)
                    throws SQLException {
        // Returns null rather than an empty list when there is no connection; callers size the
        // result with DbUtil.getSize.
        if (connection == null) {
            return null;
        }
        final String schemaName = null;
        final String columnNamePattern = "%";
        ResultSet resultSet = null;
        ArrayList al = new ArrayList();
        try {
            // Positions in the JDBC getColumns result: 4 COLUMN_NAME, 6 TYPE_NAME, 7 COLUMN_SIZE
            // (stored as columnDisplaySize), 9 DECIMAL_DIGITS (stored as columnScale) and 11
            // NULLABLE.
            resultSet = connection.getMetaData().getColumns(catalog, schemaName, tableName, "%");

            while (resultSet != null) {
                if (!resultSet.next()) {
                    break;
                }
                HashMap map = new HashMap();
                map.put("columnName", resultSet.getString(4));
                map.put("columnTypeName", resultSet.getString(6));
                map.put("columnDisplaySize", new Integer(resultSet.getInt(7)));
                map.put("columnScale", new Integer(resultSet.getInt(9)));
                // A column counts as NOT NULL only when NULLABLE equals columnNoNulls; the unknown
                // state counts as nullable.
                map.put("columnNotNull", resultSet.getInt(11) == DatabaseMetaData.columnNoNulls);
                al.add(map);

            }
        } finally {
            DbUtil.closeResultSet(resultSet);
        }
        return al;
    }

    /**
     * Gets index info.
     * @param catalog Catalog.
     * @param tableName Table name.
     * @return Index info ArrayList.
     * @throws SQLException
     */
    private ArrayList getIndexInfo(final String catalog, final String tableName) throws SQLException {
        if (connection == null) {
            return null;
        }
        final String schemaName = null;
        // With unique false, all indexes are listed, not only unique ones; approximate false asks
        // for exact values.
        final boolean unique = false;
        final boolean approximate = false;
        ResultSet resultSet = null;
        ArrayList al = new ArrayList();
        try {
            resultSet =
                connection.getMetaData().getIndexInfo(catalog, schemaName, tableName, unique, approximate);

            while (resultSet != null) {
                if (!resultSet.next()) {
                    break;
                }
                // Positions in the JDBC getIndexInfo result: 4 NON_UNIQUE, 6 INDEX_NAME, 7 TYPE
                // and 9 COLUMN_NAME. Rows without an index name, such as table statistics rows,
                // are skipped.
                final String indexName = resultSet.getString(6);
                if (Util.isEmpty(indexName)) {
                    continue;
                }
                final HashMap map = new HashMap();
                map.put("indexName", indexName);
                map.put("indexColumnName", resultSet.getString(9));
                // NON_UNIQUE is read as text, so both a boolean false and a numeric 0 mean the
                // index is unique.
                final String nonUnique = resultSet.getString(4);
                map.put("indexUnique", Util.isEqual(nonUnique, "false")
                                || Util.isEqual(nonUnique, "0"));
                // TYPE 1 is DatabaseMetaData.tableIndexClustered.
                map.put("indexClustered", Util.isEqual(resultSet.getString(7), "1"));
                al.add(map);
            }
        } finally {
            DbUtil.closeResultSet(resultSet);
        }
        return al;
    }

    /**
     * Gets table description.
     * @param catalog Catalog name.
     * @param tableName Table name.
     * @return Description.
     * @throws SQLException
     */
    private String describeTable(final String catalog, final String tableName) throws SQLException {

        final StringBuilder sb = new StringBuilder();

        {
            // Column section: the table name, an underline of = as long as the title, then one
            // comma-separated line per column. Only character types get a size, so a character
            // column of size 30 prints as NAME <type>(30).
            String title = tableName + " Table Columns:";
            sb.append(title + Util.LINE_SEPARATOR);
            sb.append(Util.repeatChar(title.length(), '=') + Util.LINE_SEPARATOR);
            final ArrayList al = getColumnInfo(catalog, tableName);
            final int size = DbUtil.getSize(al);
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    sb.append("," + Util.LINE_SEPARATOR);
                }
                final HashMap map = (HashMap) al.get(i);
                final String columnName = DbUtil.getColumnName(map);
                final String columnTypeName = DbUtil.getColumnTypeName(map);
                sb.append(columnName + " " + columnTypeName);
                if (SqlTypeChecks.isCharacter(columnTypeName)) {
                    sb.append("(" + DbUtil.getColumnDisplaySize(map) + ")");
                }
                if (DbUtil.isColumnNotNull(map)) {
                    sb.append(" NOT NULL");
                }
            }
            sb.append(Util.LINE_SEPARATOR);
        }

        {
            final ArrayList al = getIndexInfo(catalog, tableName);
            final int size = DbUtil.getSize(al);
            // indexName2 holds the index currently being written. Rows of one index must come next
            // to each other to be joined into one line.
            String indexName2 = "";

            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    sb.append(Util.LINE_SEPARATOR);
                    String title = tableName + " Table Indexes:";
                    sb.append(title + Util.LINE_SEPARATOR);
                    sb.append(Util.repeatChar(title.length(), '=') + Util.LINE_SEPARATOR);
                }
                final HashMap map = (HashMap) al.get(i);
                final String indexName = DbUtil.getIndexName(map);
                final String indexColumnName = DbUtil.getIndexColumnName(map);

                // Example: rows (IX_A, C1), (IX_A, C2) and (PK, ID), with PK unique, give "index
                // IX_A on T(C1, C2)" and "unique index PK on T(ID)". The clustered mark comes
                // after unique.
                if (indexName.equals(indexName2)) {
                    sb.append(", " + indexColumnName);
                } else {
                    if (Util.isNotEmpty(indexName2)) {
                        sb.append(")" + Util.LINE_SEPARATOR);
                    }
                    indexName2 = indexName;
                    String uq = "";
                    if (DbUtil.isIndexUnique(map)) {
                        uq = "unique ";
                    }
                    if (Util.isEqual((Boolean) map.get("indexClustered"), Boolean.TRUE)) {
                        uq += "clustered ";
                    }
                    sb.append(uq + "index " + indexName + " on " + tableName + "(" + indexColumnName);
                }
            }
            // Closes the parenthesis of the last open index. With no index rows, not even the
            // index heading is written.
            if (Util.isNotEmpty(indexName2)) {
                sb.append(")" + Util.LINE_SEPARATOR);
            }

        }
        return sb.toString();
    }

    /**
     * Shows table description.
     * @param tableName Table name.
     */
    private void showTableDescription(final String tableName) {
        try {
            // Errors replace the output with the message instead of propagating; the trailing
            // separator is appended in both cases.
            final String header =
                describeTable((databaseList == null) ? null : Util.toDisplayString(databaseList.getSelectedValue()),
                                tableName);
            outputArea.setText(header);
        } catch (Exception e) {
            outputArea.setText("Error:" + Util.describeExceptionDefault(e));
        }
        outputArea.append(Util.LINE_SEPARATOR);
    }

    /**
     * Starts server from menu.
     * @param e ActionEvent
     */
    void onStartDbServerClick(final ActionEvent e) {
        // The server runs on a new thread because startSocketServer blocks in its accept loop for
        // as long as the server runs.
        startServerThread();
    }

    /**
     * Stop server.
     * @param e ActionEvent.
     */
    void onStopServerAction(final ActionEvent e) {
        stopServer();
    }

    /**
     * Connect to db.
     * @param e ActionEvent
     */
    void onConnectionCheck(final ActionEvent e) {
        checkExecuteReady(e);
    }

    /**
     * Reconnects to the selected database.
     * @param e ActionEvent
     * @return Is execute ready.
     */
    private boolean checkExecuteReady(final ActionEvent e) {
        // A database must be selected. The current connection is closed quietly, and
        // refreshTableList then reconnects with a login prompt, so this opens a connection to the
        // selected database. It returns true only when at least one table is listed.
        if (Util.isEmpty((databaseList == null) ? null : Util.toDisplayString(databaseList.getSelectedValue()))) {
            JOptionPane.showMessageDialog(this,
                            Util.getResourceSafe("First.select.the.database.and.connect"));
            return false;
        }
        // A failed close stops the flow here; the connection field is already null by then.
        if (!closeConnection(false)) {
            return false;
        }
        final int tableCount = refreshTableList();
        return tableCount > 0;
    }

    /**
     * Asks and sets server access code.
     * @param e ActionEvent
     */
    void onAccessCodeChange(final ActionEvent e) {

        final String confirmTitle = Util.getResourceSafe("menuitem.Use.Access.Code");
        final String confirmMessage = Util.getResourceSafe("Valid.access.code.must.be.between.3.10.digit.Or.leave.blank");
        final String defaultCode;
        if (accessCode == null) {
            // The suggested code is a random 64-bit value shifted right unsigned by 24, which
            // leaves 40 bits. In base 36 that is at most 8 characters, since 36^8 exceeds 2^40.
            defaultCode = Long.toString(new SecureRandom().nextLong() >>> 24, Character.MAX_RADIX);
        } else {
            defaultCode = accessCode;
        }
        final String answer = (String) JOptionPane.showInputDialog(
                        topPanel, confirmMessage,
                        confirmTitle, JOptionPane.QUESTION_MESSAGE, null, null, defaultCode);
        // Cancel keeps the old code.
        if (answer == null) {
            return;
        }
        final int PASSCODE_MINLENGTH = 3;
        final int PASSCODE_MAXLENGTH = 10;

        // Empty input removes the code. A length outside 3..10 shows the rule and keeps the old
        // code. Example: "ab" is rejected and "abc" is accepted.
        final int answerSize = Util.getLength(answer);
        if (answerSize == 0) {
            accessCode = null;
        } else {
            if (answerSize < PASSCODE_MINLENGTH || answerSize > PASSCODE_MAXLENGTH) {
                JOptionPane.showMessageDialog(this, Util.getResourceSafe("Access.code.you.entered.is.invalid")
                        + Util.LINE_SEPARATOR + confirmMessage);
                return;
            } else {
                accessCode = answer;
            }
        }
        // Refreshes the menu mark and, through updateStatusLabel, the code shown in the status
        // line.
        updateAccessCodeItem();

    }

    /**
     * Checks if connected.
     * @return Information if it is not connected.
     */
    private String checkConnected() {
        // Returns null when connected. Otherwise it shows the message and returns it, so callers
        // can throw it or simply stop.
        if (connection != null) {
            return null;
        }
        final String text = Util.getResourceSafe("screen.First.connect.to.database");
        JOptionPane.showMessageDialog(this, text);
        return text;
    }

    /**
     * Executes update method
     * @param sql Sql
     * @return Affected row number
     * @throws SQLException
     */
    private int executeUpdateSql(final String sql)
                    throws SQLException {
        Statement statement = null;
        int affectedRow = 0;
        try {
            // When not connected, this becomes an SQLException that carries the message already
            // shown in the dialog.
            final String text = checkConnected();
            if (text != null) {
                throw new SQLException(text);
            }
            statement = connection.createStatement();
            statement.setMaxRows(maxRows);
            affectedRow = statement.executeUpdate(sql);
            // The field copy lets run() report the count; executeUpdateSafe's result later
            // overwrites it in run().
            affectedRows = affectedRow;
            if (affectedRow > 0) {

                // This happens only in manual-commit mode and only when rows changed, and the user
                // decides at once. Yes commits. No rolls back and turns the result into -1. Cancel
                // leaves the transaction open for the Commit or Rollback menu items.
                if (!connection.getAutoCommit()) {
                    // Changing the action word makes the elapsed-time loop in run() stop at its
                    // next check, so it no longer updates the status line while this modal dialog
                    // waits.
                    pendingAction = "-";
                    final int r =
                        JOptionPane.showConfirmDialog(this, "Affected Row Number: " + affectedRow
                                        + Util.LINE_SEPARATOR
                                        + "Yes:Commit, No:Rollback, Cancel:Later?");
                    if (r == JOptionPane.YES_OPTION) { // commit
                        connection.commit();
                    } else if (r == JOptionPane.NO_OPTION) { // rollback
                        connection.rollback();
                        affectedRow = -1;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            DbUtil.closeStatement(statement);
        }
        return affectedRow;
    }

    /**
     * Executes safe update
     * @param sql Sql
     * @return Affected row number
     */
    private int executeUpdateSafe(final String sql) {
        int affectedRow;
        try {
            // Wraps executeUpdateSql for the worker thread: any failure is written to the output
            // and the log and reported as -1, the same value a rollback gives.
            affectedRow = executeUpdateSql(sql);
        } catch (Exception e) {
            final String text = "Error:" + Util.describeExceptionDefault(e);
            outputArea.append(text + Util.LINE_SEPARATOR);
            logger.error("stmExecuteUpdate," + text);
            affectedRow = -1;
        }
        return affectedRow;
    }

    /**
     * Starts query thread
     * @param sql Sql
     */
    private void startQueryThread(final String sql) {
        // The menu item's text is the job state. Execute means idle, so the SQL is stored and a
        // worker is started with SorguIslet. Stop means a job is running, so a SorguKes worker
        // resets the state. Any other text does nothing.
        final String actionName = executeItem.getText();

        if (actionName.equals(executeLabel)) {
            // The label is switched here, on the event thread, so a second quick F8 is already
            // taken as a stop request.
            executeItem.setText(stopLabel);

            pendingSql = sql;
            pendingAction = "SorguIslet";
            new Thread(this).start();
        } else if (actionName.equals(stopLabel)) {
            pendingAction = "SorguKes";
            new Thread(this).start();
        }
    }

    /**
     * Starts update thread.
     * @param sql Sql
     */
    private void startUpdateThread(final String sql) {
        // Same state check as startQueryThread, but the worker runs SorguUpdate, which goes
        // through executeUpdateSafe.
        final String actionName = executeItem.getText();

        if (actionName.equals(executeLabel)) {
            executeItem.setText(stopLabel);

            pendingSql = sql;
            pendingAction = "SorguUpdate";
            new Thread(this).start();
        } else if (actionName.equals(stopLabel)) {
            pendingAction = "SorguKes";
            new Thread(this).start();
        }
    }

    /**
     * Executes selected sql.
     * @param e ActionEvent
     */
    void onExecuteAction(final ActionEvent e) {
        executeSqlFromEditor(e);
    }

    /**
     * Toggles auto commit.
     * @param e ActionEvent
     */
    void onAutoCommitToggle(final ActionEvent e) {
        if (checkConnected() != null) {
            return;
        }
        try {
            // Flips the connection's current mode, then syncs the menu mark and the Commit and
            // Rollback items.
            final boolean autoCommit = !connection.getAutoCommit();
            connection.setAutoCommit(autoCommit);
            updateAutoCommitItems(autoCommit);
        } catch (Exception ec) {
            JOptionPane.showMessageDialog(this, Util.describeExceptionDefault(ec));
        }
    }

    /**
     * Commits local connection.
     * @param e ActionEvent
     */
    void onCommitAction(final ActionEvent e) {
        if (checkConnected() != null) {
            return;
        }
        try {
            // Commits only the console connection; client connections are committed separately
            // through commitHost.
            connection.commit();
            JOptionPane.showMessageDialog(this, "Commit:" + Util.LINE_SEPARATOR
                            + Util.getResourceSafe("Operation.Successful"));
        } catch (Exception ec) {
            JOptionPane.showMessageDialog(this, Util.describeExceptionDefault(ec));
        }
    }

    /**
     * Rolls back local connection.
     * @param e ActionEvent.
     */
    void onRollbackAction(final ActionEvent e) {
        if (checkConnected() != null) {
            return;
        }
        try {
            // Rolls back only the console connection; client connections use rollbackHost.
            connection.rollback();
            JOptionPane.showMessageDialog(this, "Rollback:" + Util.LINE_SEPARATOR
                            + Util.getResourceSafe("Operation.Successful"));
        } catch (Exception ec) {
            JOptionPane.showMessageDialog(this, Util.describeExceptionDefault(ec));
        }
    }

    /**
     * Updates auto commit, commit and rollback menu items.
     * @param isAutoCommit Is autocommit
     */
    private void updateAutoCommitItems(final boolean isAutoCommit) {

        // Shows [+] when auto-commit is on. Commit and Rollback are enabled only in manual mode.
        final String autoCommitLabel =
            Util.getResourceSafe("menuitem.Auto.Commit") + " [" + (isAutoCommit ? "+" : "-") + "]";
        autoCommitItem.setText(autoCommitLabel);
        commitItem.setEnabled(!isAutoCommit);
        rollbackItem.setEnabled(!isAutoCommit);
    }

    /**
     * Updates access code menu item and status label.
     */
    private void updateAccessCodeItem() {
        // [+] means an access code is set and [-] means none.
        final String accessLabel =
            Util.getResourceSafe("menuitem.Use.Access.Code") + " [" + ((accessCode == null) ? "-" : "+") + "]";
        accessCodeItem.setText(accessLabel);
        updateStatusLabel();
    }

    /**
     * Sets server running
     * @param isServerRunning Is server working
     */
    private void setServerRunning(boolean isServerRunning) {
        serverRunning = isServerRunning;
        updateStatusLabel();
    }

    /**
     * Updates server status label.
     */
    private void updateStatusLabel() {
        String statusText;
        if (serverRunning) {
            statusText = Util.getResourceSafe("screen.Db.Server.is.WORKING");
            // While the server runs, the access code is added to the status line in clear text
            // when one is set.
            if (accessCode != null) {
                statusText +=
                    ", " + Util.getResourceSafe("ACCESS.CODE") + ": "
                                    + accessCode;
            }
        } else {
            statusText = Util.getResourceSafe("screen.Db.Server.has.been.STOPPED");
        }
        statusLabel.setText(statusText);
    }

    /**
     * Asks and sets max row number.
     * @param e ActionEvent
     */
    void onMaxRowsAction(final ActionEvent e) {
        final String title =
            Util.getResourceSafe("screen.Sql.Max.Row.Number");
        final String confirmMessage = title;
        final String initialText = Integer.toString(maxRows);
        final String answer = (String) JOptionPane.showInputDialog(
                        topPanel, title,
                        confirmMessage, JOptionPane.QUESTION_MESSAGE, null, null, initialText);
        // Empty or cancelled input keeps the current limit.
        if (Util.isEmpty(answer)) {
            return;
        }

        // The current limit is the fallback handed to Util.toIntValue for text it cannot turn into
        // a number.
        maxRows = Util.toIntValue(answer, maxRows);

    }

    /**
     * Sets jdbc url of a file database.
     * @param databaseName Database name.
     */
    private void setJdbcUrl(final String databaseName) {
        // Example: database sales gives jdbc:midavia:file:sales.
        jdbcUrlField.setText(urlPrefix + fileProtocol + ":" + databaseName);
    }

    /**
     * Creates new database.
     * @param e ActionEvent.
     */
    void onNewDatabaseAction(final ActionEvent e) {
        // The proposed name is the text after the last colon of the current URL, e.g. sales from
        // jdbc:midavia:file:sales.
        String databaseName = jdbcUrlField.getText();
        if (Util.isNotEmpty(databaseName)) {
            final String DELIMITER = ":";
            databaseName = Util.substringAfterLast(databaseName, DELIMITER);
        }
        final String confirmTitle =
            Util.getResourceSafe("menuitem.New.Database");
        final String confirmMessage = Util.getResourceSafe("screen.Database.Name");
        final String initialText = databaseName;

        final String answer = (String) JOptionPane.showInputDialog(
                        topPanel,
                        confirmMessage,
                        confirmTitle, JOptionPane.QUESTION_MESSAGE, null, null, initialText);
        if (Util.isEmpty(answer)) {
            return;
        }
        // The current connection must close first, because connectIfNeeded reuses any open
        // connection and would never use the new-database URL.
        if (!closeConnection(false)) {
            return;
        }
        try {
            // The database is created by connecting with the fileNewDatabase mode URL. On success
            // the new connection stays open as the current one and the database list is reloaded.
            jdbcUrlField.setText(urlPrefix + newDatabaseMode + ":" + answer);

            if (connectIfNeeded()) {
                final String text =
                    Util.formatTemplateOne("screen.NewDatabase.has.been.generated", answer);
                JOptionPane.showMessageDialog(this, text);
                outputArea.append(text + Util.LINE_SEPARATOR);
                refreshDatabaseList();
            }

        } finally {
            // Whatever happens, the field is set back to the plain file URL so that a later
            // connect opens the database normally.
            setJdbcUrl(answer);
        }
    }

    /**
     * Drops database.
     * @param e ActionEvent
     */
    void onDropDatabaseAction(final ActionEvent e) {
        String databaseName = jdbcUrlField.getText();
        if (Util.isNotEmpty(databaseName)) {
            final String DELIMITER = ":";
            databaseName = Util.substringAfterLast(databaseName, DELIMITER);
        }
        final String MESSAGE = Util.getResourceSafe("screen.Database.Name");
        final String confirmTitle = Util.getResourceSafe("menuitem.Drop.Database");
        final String initialText = databaseName;

        final String answer = (String) JOptionPane.showInputDialog(
                        topPanel,
                        MESSAGE, confirmTitle,
                        JOptionPane.QUESTION_MESSAGE, null, null, initialText);
        if (Util.isEmpty(answer)) {
            return;
        }
        if (!closeConnection(false)) {
            return;
        }
        boolean databaseDropped = false;
        try {
            // Same flow with the fileDropDatabase mode. On success the database list is reloaded
            // without the dropped name.
            jdbcUrlField.setText(urlPrefix + dropDatabaseMode + ":" + answer);

            if (connectIfNeeded()) {
                final String text =
                    Util.formatTemplateOne("screen.Database.has.been.dropped", answer);
                JOptionPane.showMessageDialog(this, text);
                outputArea.append(text + Util.LINE_SEPARATOR);
                databaseDropped = true;
                refreshDatabaseList();
            }

        } finally {
            // The connection made for dropping is always closed again. The URL field is emptied
            // after a drop, or set back to the plain file URL when the drop did not happen.
            closeConnection(false);
            if (databaseDropped) {
                jdbcUrlField.setText(null);
            } else {
                setJdbcUrl(answer);
            }
        }
    }

    /**
     * Finds parent frame.
     * @return Parent frame.
     */
    protected Frame findParentFrame() {
        // Walks up the component tree. In the desktop frame built by main this finds the JFrame;
        // null means no enclosing Frame, and JOptionPane then shows its dialog without an owner.
        Container parent = getParent();
        while (parent != null) {
            if (parent instanceof Frame) {
                return (Frame) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Extract first word from sql
     * @param sql Sql
     * @param firstIndex First index
     * @return Word
     */
    private String extractSqlToken(final String sql, final int firstIndex) {
        // firstIndex is 1-based, as charAt(i - 1) shows. It reads at most 50 characters of the
        // comment-free body and stops at a space, CR, LF or comma; a tab does not end the word.
        // Example: "select a,b from t" from 1 gives select. The result is null only when the body
        // is empty.
        final String SQL = getSqlBody(sql);
        final int SIZE = Util.getLength(SQL);
        if (SIZE == 0) {
            return null;
        }
        String word = "";
        final int MAX_SIZE = 50;

        int count = 0;
        for (int i = firstIndex; count < MAX_SIZE && i <= SIZE; i++, count++) {
            final char c = SQL.charAt(i - 1);
            if (c == ' ' || c == '\r' || c == '\n' || c == ',') {
                break;
            }
            word += c;
        }
        return word;
    }

    /**
     * Gets sql body
     * @param sql Sql
     * @return Base sql
     */
    private String getSqlBody(final String sql) {
        final String noBlockComments = stripBlockComments(sql, 0);
        final String noComments = stripLineComments(noBlockComments, 0);
        if (Util.getLength(noComments) == 0) {
            return noComments;
        }
        String body;
        // A ; is dropped only when it is the very last character before trimming; then surrounding
        // whitespace is trimmed. Example: "select 1;" gives "select 1".
        if (noComments.endsWith(";")) {
            body = Util.dropLastChar(noComments);
        } else {
            body = noComments;
        }
        return Util.trimString(body);
    }

    /**
     * Removes block comments.
     * @param sql Sql
     * @param firstIndex First processing
     * @return Muted sql
     */
    private String stripBlockComments(final String sql, final int firstIndex) {
        if (Util.getLength(sql) == 0) {
            return sql;
        }
        final String BLOCK_START = "/*";
        final int startIndex = sql.indexOf(BLOCK_START, firstIndex);

        if (startIndex < 0) {
            return sql;
        }

        final String BLOCK_END = "*/";
        final int lastIndex = sql.indexOf(BLOCK_END, startIndex + 2);
        if (lastIndex < startIndex) {
            return sql;
        }
        final int quoteEnd = findQuoteEnd(sql, firstIndex, startIndex, lastIndex);
        if (quoteEnd > 0) {
            return stripBlockComments(sql, quoteEnd + 1);
        }
        String sql2 = sql.substring(lastIndex + 2);
        if (startIndex > 0) {
            sql2 = sql.substring(0, startIndex) + sql2;
        }
        return stripBlockComments(sql2, firstIndex);
    }

    /**
     * Gets quote end
     * @param sql Sql
     * @param firstIndex First index
     * @param startIndex Starting index
     * @param lastIndex Last index
     * @return If exists quote position else -1
     */
    private int findQuoteEnd(final String sql, final int firstIndex, final int startIndex, final int lastIndex) {
        final int SIZE = Util.getLength(sql);
        int quoteStart = -1;
        char c;
        for (int i = firstIndex; i < SIZE; i++) {
            c = sql.charAt(i);
            if (c == '\'') {
                if (quoteStart < 0) {
                    quoteStart = i;

                } else if (i > lastIndex && quoteStart < startIndex) {
                    // A quote that closes after the end marker, for a literal that opened before
                    // the start marker, proves the marker lies inside that literal.
                    return i;
                } else {
                    // Otherwise the literal closes at or before the end marker, and the check
                    // below then treats the marker as real.
                    quoteStart = -1;
                }
            }
            if (i >= startIndex && quoteStart < 0) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Removes lines comments.
     * @param sql Sql
     * @param firstIndex First processing
     * @return Muted sql
     */
    private String stripLineComments(final String sql, final int firstIndex) {
        if (Util.getLength(sql) == 0) {
            return sql;
        }
        final String COMMENT_START = "--";
        final int startIndex = sql.indexOf(COMMENT_START, firstIndex);
        if (startIndex < 0) {
            return sql;
        }
        // Passing startIndex + 1 as the end lets findQuoteEnd detect a -- inside a literal;
        // scanning then resumes after the literal's closing quote.
        final int quoteEnd = findQuoteEnd(sql, firstIndex, startIndex, startIndex + 1);
        if (quoteEnd > 0) {
            return stripLineComments(sql, quoteEnd + 1);
        }
        // The comment ends at the later of the first LF and the first CR after --, and that line
        // break is removed as well. Example: "a -- c\r\nb" has CR at 6 and LF at 7, giving "a b".
        // With no line break, everything from -- onward is dropped.
        final int i1 = sql.indexOf('\n', startIndex + COMMENT_START.length());
        final int i2 = sql.indexOf('\r', startIndex + COMMENT_START.length());
        final int commentEnd = Math.max(i1, i2);
        String sql2 = sql.substring(0, startIndex);
        if (commentEnd > startIndex) {
            sql2 = sql2 + sql.substring(commentEnd + 1);
        }
        return stripLineComments(sql2, firstIndex);
    }

    /**
     * Executes sql from sql editor.
     * @param e ActionEvent
     */
    private void executeSqlFromEditor(final ActionEvent e) {

        // Only the selected editor text runs; with no selection, the user is asked to select the
        // SQL first.
        final String sql = Util.trimString(sqlEditor.getSelectedText());
        if (Util.isEmpty(sql)) {
            JOptionPane.showMessageDialog(this,
                            Util.getResourceSafe("screen.First.select.the.sql.to.be.executed"));
            return;
        }

        final String action = Util.toUpperCaseEnglish(extractSqlToken(sql, 1));
        if (Util.isEmpty(action)) {
            return;
        }
        if (action.equals("SELECT")) {
            startQueryThread(sql);
        } else {
            startUpdateThread(sql);
        }
    }

    /**
     * Loads sql editor.
     */
    private void loadEditorFile() {
        final String fileName = editorFileName;

        // lineOrder counts read attempts. The first line replaces the editor text and each later
        // line is appended after a separator, so an empty file leaves the editor unchanged.
        int lineOrder = 0;

        try {
            final File file = new File(fileName);
            // A missing file only leaves a note in the output.
            if (!file.exists()) {
                outputArea.append(fileName + " file could not be found!" + Util.LINE_SEPARATOR);
                return;
            }
            final BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while (true) {
                lineOrder++;
                line = br.readLine();
                if (line == null) {
                    break;
                }

                if (lineOrder == 1) {
                    sqlEditor.setText(line);
                } else {
                    sqlEditor.append(Util.LINE_SEPARATOR + line);
                }
            } // while

            br.close();
            // The old output is kept in undoText before the load message replaces it.
            undoText = outputArea.getText();
            outputArea.setText("Editor file: " + fileName + " loaded." + Util.LINE_SEPARATOR);

        } catch (IOException e) {
            outputArea.append("Exception while reading editor file:" + e + Util.LINE_SEPARATOR);
        }

    }

    /**
     * Saves to editor file.
     */
    private void saveEditorFile() {
        final String fileName = editorFileName;

        try {
            FileUtils.getInstance().writeFile(fileName, sqlEditor.getText());
            undoText = outputArea.getText();
            outputArea.setText("Editor file: " + fileName + " saved." + Util.LINE_SEPARATOR);

        } catch (Exception e) {
            outputArea.append("Exception while writing editor file:" + e + Util.LINE_SEPARATOR);
        }
    }

    /**
     * Find text in editor.
     * @param isFirst Is first
     * @return Found position or -1.
     */
    private int findText(final boolean isFirst) {
        if (isFirst) {
            // The first search proposes update as the word. Cancel returns -1 and keeps the
            // previous word.
            if (searchWord == null) {
                searchWord = "update";
            }
            final String answer = (String) JOptionPane.showInputDialog(
                            topPanel, "Search", "SEARCH WORD", JOptionPane.QUESTION_MESSAGE, null, null, searchWord);
            if (answer == null) {
                return -1;
            }
            searchWord = answer;
        }
        if (Util.isEmpty(searchWord)) {
            return -1;
        }

        // Both texts are lower-cased with English rules, so matching ignores case without
        // depending on the default locale.
        final String text = Util.toLowerCaseEnglish(sqlEditor.getText());
        final int from = sqlEditor.getCaretPosition();
        final String searchWordLowerCase = Util.toLowerCaseEnglish(searchWord);
        int foundPosition;
        if (isFirst) {
            foundPosition = text.indexOf(searchWordLowerCase, from);
        } else {

            // Find-next starts one word length after the caret to step over the match the caret
            // already sits on. Example: a caret at 10 on a 6-letter match makes the search start
            // at 16.
            foundPosition = text.indexOf(searchWordLowerCase, from + Util.getLength(searchWordLowerCase));
        }

        if (foundPosition >= 0) {
            // Only the caret moves to the match; no text is selected.
            sqlEditor.setCaretPosition(foundPosition);
            return foundPosition;
        } else {
            JOptionPane.showMessageDialog(this, "<" + searchWord + ">" + " could not found!");
            return -1;
        }

    }

    /**
     * Handles editor keys (F8 execute, F3 find next, Ctrl-S, Ctrl-O, Ctrl-F).
     * @param e KeyEvent
     */
    void onEditorKey(final KeyEvent e) {
        final int keyCode = e.getKeyCode();
        // F8 and F3 are checked whether or not Ctrl is held; Ctrl-S, Ctrl-O and Ctrl-F are checked
        // separately below.
        if (keyCode == KeyEvent.VK_F8) {
            executeSqlFromEditor(null);
        } else if (keyCode == KeyEvent.VK_F3) {
            findText(false);
        }
        if (e.isControlDown()) {
            if (keyCode == KeyEvent.VK_S) {
                saveEditorFile();
            } else if (keyCode == KeyEvent.VK_O) {
                loadEditorFile();
            } else if (keyCode == KeyEvent.VK_F) {
                findText(true);
            }
        }
    }

    /**
     * Ctrl-Z swaps output area text with the previous text.
     * @param e KeyEvent.
     */
    void onOutputKey(final KeyEvent e) {
        final int keyCode = e.getKeyCode();
        if (e.isControlDown() && keyCode == KeyEvent.VK_Z) {
            // This swaps rather than restores, so pressing Ctrl-Z twice brings the current text
            // back.
            final String text = outputArea.getText();
            outputArea.setText(undoText);
            undoText = text;
            outputArea.setCaretPosition(0);
        }
    }

    /**
     * Double click to clean output area.
     * @param e MouseEvent
     */
    void onOutputClear(final MouseEvent e) {
        final int dblClickCount = 2;
        if (e.getClickCount() >= dblClickCount) {
            undoText = outputArea.getText();
            outputArea.setText("");
        }
    }

    /**
     * Shows resize cursor.
     * @param e MouseEvent
     */
    void showResizeCursor(final MouseEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
    }

    /**
     * Shows default cursor.
     * @param e MouseEvent
     */
    void showDefaultCursor(final MouseEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Remembers divider drag start.
     * @param e MouseEvent
     */
    void onDividerDragged(final MouseEvent e) {
        // Only the first drag event of a gesture is recorded; later events keep the start point.
        if (dragStartY == 0) {
            dragStartY = e.getY();
        }
    }

    /**
     * Resizes editor panel after divider drag.
     * @param e MouseEvent
     */
    void onDividerReleased(final MouseEvent e) {
        if (dragStartY == 0) {

            return;
        }
        // The new editor height is the old height plus the distance moved. Example: a height of
        // 350 with a drag from y 2 to y 52 gives 400.
        final int newHeight = topPanel.getHeight() + e.getY() - dragStartY;
        topPanel.setPreferredSize(new Dimension(topPanel.getWidth(), newHeight));
        topPanel.invalidate(); // a new preferred size alone leaves the panels valid: validate would not lay them out
        mainPanel.validate();
        // Resetting to 0 lets the next drag record a fresh start point.
        dragStartY = 0;

    }

    /**
     * Handles table list click.
     * @param e MouseEvent
     */
    void onTableListClick(final MouseEvent e) {
        if (tableList.isSelectionEmpty()) {
            return;
        }
        final int dblClickCount = 2;
        // A double click inserts and runs a select. A single click shows the table's columns and
        // indexes, keeping the old output for Ctrl-Z.
        if (e.getClickCount() >= dblClickCount) {
            insertSelectTemplate();
        } else {

            undoText = outputArea.getText();
            showTableDescription(tableList.getSelectedValue().toString());
            outputArea.setCaretPosition(0);
        }

    }

    /**
     * Inserts and runs a select of the selected table.
     */
    private void insertSelectTemplate() {

        // Example: table CUSTOMER inserts "Select * from CUSTOMER" at the caret and runs it as a
        // query. When a job is already running, startQueryThread treats this as a stop request
        // instead.
        final String text = "Select * from " + tableList.getSelectedValue().toString();
        final int carPos = sqlEditor.getCaretPosition();
        sqlEditor.insert(text + Util.LINE_SEPARATOR, carPos);
        undoText = outputArea.getText();
        outputArea.setText("");

        startQueryThread(text);
        outputArea.setCaretPosition(0);
    }

    /**
     * Handles database list keys.
     * @param e KeyEvent
     */
    void onDatabaseListKey(final KeyEvent e) {
        final int keyCode = e.getKeyCode();
        // The arrow keys point the URL field at the selected database; Enter reconnects like a
        // double click.
        if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN) {
            setJdbcUrl((databaseList == null) ? null : Util.toDisplayString(databaseList.getSelectedValue()));
        }
        if (keyCode == KeyEvent.VK_ENTER) {
            checkExecuteReady(null);
        }
    }

    /**
     * Handles table list keys.
     * @param e KeyEvent
     */
    void onTableListKey(final KeyEvent e) {
        final int keyCode = e.getKeyCode();
        if (keyCode == KeyEvent.VK_ENTER) {
            insertSelectTemplate();
        }
    }

    /**
     * Window event handler; does nothing.
     * @param e WindowEvent
     */
    void onWindowEvent(final WindowEvent e) {
    }

    /**
     * Gets product title.
     * @return Title.
     */
    private String productTitle() {
        return Util.getResourceSafe("screen.MidaVia.Database.Server")
        + ", "
        + "1.3.1, 2009-2020 (c)";
    }

    /**
     * Save to editor.
     * @param e ActionEvent
     */
    final void onSaveEditor(final ActionEvent e) {
        saveEditorFile();
    }

    /**
     * Exits program
     * @param e ActionEvent
     */
    final void onExit(final ActionEvent e) {
        // Closes the local connection with a confirmation dialog, then stops the server, which may
        // wait for running client jobs, and then ends the JVM.
        closeConnection(true);
        stopServer();
        System.exit(0);
    }

    /**
     * Shows application informations
     * @param e Mouse event
     */
    void showAboutInfo(final MouseEvent e) {
        final int dblClickCount = 2;

        if (e.getClickCount() < dblClickCount) {
            return;
        }

        JOptionPane.showMessageDialog(this,
                        productTitle() + ", " + Util.BUILD_DATE
                        + Util.LINE_SEPARATOR + "JavaVersion: " + javaVersion()
                        + Util.LINE_SEPARATOR + "LogDirectoryFile: " + Util.getLogFilePath());
    }

    /**
     * Executes query host.
     * @param sql Sql.
     * @return Row number.
     */
    private int executeQueryHost(final String sql) {
        int rowNumber = 0;
        Statement sorgutut = null;
        ResultSet resultSet = null;
        try {
            // When not connected, this becomes an SQLException that the catch below writes to the
            // output.
            final String text = checkConnected();
            if (text != null) {
                throw new SQLException(text);
            }
            if (logger.isInfoEnabled()) {
                logger.info("sorguIslet-sql:" + sql);
            }

            outputArea.setText("");
            sorgutut = connection.createStatement();
            // One row more than maxRows is allowed so that the check after the loop can tell
            // whether rows were cut off. Example: with maxRows 10000 and a 20000-row table, 10000
            // rows are read, next() then finds row 10001, and ...CONTINUES... is printed.
            sorgutut.setMaxRows(maxRows + 1); // +1 only for control
            resultSet = sorgutut.executeQuery(sql);

            final ResultSetMetaData rsmd = resultSet.getMetaData();
            int columnCount = rsmd.getColumnCount();
            // Only the first 100 columns are read and shown.
            if (columnCount > maxColumns) {
                columnCount = maxColumns;
            }

            int[] columnWidthArray = new int[columnCount];
            String[] columnTypeNameArray = new String[columnCount];

            int columnWidth;
            String coltypeName;
            for (int i = 0; i < columnCount; i++) {
                coltypeName = Util.toUpperCaseEnglish(rsmd.getColumnTypeName(i + 1));
                columnTypeNameArray[i] = coltypeName;
                columnWidth = 0;
                // Start widths: string and numeric columns begin at their name length and grow
                // with the data. Every other type keeps 0 and gets a fixed width when the header
                // is built.
                if (SqlTypeChecks.isString(coltypeName)
                        || SqlTypeChecks.isNumeric(coltypeName)) {
                    columnWidth = rsmd.getColumnName(i + 1).length();
                }
                columnWidthArray[i] = columnWidth;
            }

            List listRows = new ArrayList(); // Row cells
            String[] rowCells;
            int columnIndex;
            // Rows are read into memory first, because the final column widths are known only
            // after all rows have been seen.
            for (rowNumber = 0; rowNumber < maxRows && resultSet.next(); rowNumber++) {
                rowCells = new String[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    columnIndex = i + 1;
                    final String colTypeName = columnTypeNameArray[i];
                    String value;
                    // Each type has its own conversion to text. Dates and timestamps use the
                    // stripped formats. Decimals with a positive scale are printed through a
                    // double with that many places, and big decimals with 6 places. Binary cells
                    // go through Util.blobToString with width 150, and the rest use getString.
                    if (SqlTypeChecks.isString(colTypeName)) {
                        value = resultSet.getString(columnIndex);
                    } else if (SqlTypeChecks.isDate(colTypeName)) {
                        value =
                            Util.formatDateStripped(resultSet.getDate(columnIndex));
                    } else if (SqlTypeChecks.isTimestamp(colTypeName)) {
                        value =
                            Util.formatTimestampStripped(resultSet
                                            .getTimestamp(columnIndex));
                    } else if (SqlTypeChecks.isDecimal(colTypeName)) {
                        final int scale = rsmd.getScale(columnIndex);
                        if (scale <= 0) {
                            value = resultSet.getString(columnIndex);
                        } else {
                            value = Util.formatDouble(resultSet.getDouble(columnIndex), scale);
                        }
                    } else if (SqlTypeChecks.isBigDecimal(colTypeName)) {
                        value =
                            Util.formatNumber((Number) resultSet.getObject(columnIndex), 6);
                    } else if (SqlTypeChecks.isWholeNumber(colTypeName)) {
                        value = resultSet.getString(columnIndex);
                    } else if (SqlTypeChecks.isBinary(colTypeName)) {
                        final InputStream inputStream = resultSet.getBinaryStream(columnIndex);
                        value =
                            Util.blobToString(FileUtils.getInstance().readStreamBytes(inputStream,
                                            ServerConstants.maxStorageSize),
                                            maxCellWidth);
                    } else {
                        value = resultSet.getString(columnIndex);
                    }
                    columnWidth = columnWidthArray[i];
                    // A column grows to the longest cell plus one while its width is still at most
                    // 150. Example: column NAME starts at 4, and a cell Alice raises it to 6. Once
                    // the width passes 150 it stops growing.
                    if (columnWidth > 0) {
                        final int cellLength = Util.getLength(value) + 1;
                        if (cellLength > columnWidth && columnWidth <= maxCellWidth) {
                            columnWidthArray[i] = cellLength;
                        }
                    }
                    rowCells[i] = value;
                }// for columns
                listRows.add(rowCells);
            }// for rows

            final StringBuilder message = new StringBuilder();

            int maxColumnWidth;
            String columnTypeName;
            String columnName;
            String applicationDisplay;
            String value;
            int[] outputWidthArray = new int[columnCount];

            // Prepare column headers

            for (int i = 0; i < columnCount; i++) {
                columnIndex = i + 1;

                columnName = rsmd.getColumnName(columnIndex);
                columnTypeName = columnTypeNameArray[i];

                columnWidth = columnWidthArray[i];
                // Output width: the grown width; or, for zero-width types, 23 for timestamps, 150
                // for binary and the display size plus one for the rest. After that it is raised
                // to at least the name length and capped at 150.
                if (columnWidth > 0) {
                    maxColumnWidth = columnWidth;
                } else {
                    if (SqlTypeChecks.isTimestamp(columnTypeName)) {
                        maxColumnWidth = 23;
                    } else if (SqlTypeChecks.isBinary(columnTypeName)) {
                        maxColumnWidth = maxCellWidth;
                    } else {
                        maxColumnWidth = rsmd.getColumnDisplaySize(columnIndex) + 1;
                    }
                }
                final int columnNameSize = columnName.length();
                if (columnNameSize > maxColumnWidth) {
                    maxColumnWidth = columnNameSize;
                }
                if (maxColumnWidth > maxCellWidth) {
                    maxColumnWidth = maxCellWidth;
                }
                outputWidthArray[i] = maxColumnWidth;
                // Numeric headers and cells are right-aligned and everything else is left-aligned,
                // each followed by one space.
                if (SqlTypeChecks.isNumeric(columnTypeName)) {
                    applicationDisplay = Util.padLeftSpace(columnName, maxColumnWidth);
                } else { // columnTypeName - not number
                    applicationDisplay = Util.padRightSpace(columnName, maxColumnWidth);
                }
                message.append(applicationDisplay + " ");
            }

            message.append(Util.LINE_SEPARATOR);

            // Header underline

            for (int k = 0; k < columnCount; k++) {
                applicationDisplay = Util.repeatChar(outputWidthArray[k], '=');
                message.append(applicationDisplay + " ");
            }
            message.append(Util.LINE_SEPARATOR);

            // Get and process Cells

            for (int k = 0; k < rowNumber; k++) {
                final String[] cellArray = (String[]) listRows.get(k);
                for (int i = 0; i < columnCount; i++) {
                    columnTypeName = columnTypeNameArray[i];
                    maxColumnWidth = outputWidthArray[i];
                    columnWidth = columnWidthArray[i];
                    value = cellArray[i];

                    if (SqlTypeChecks.isNumeric(columnTypeName)) {

                        applicationDisplay = Util.padLeftSpace(value, maxColumnWidth);
                    } else { // columnTypeName - not number
                        // A text longer than its column's grown width is cut to that width minus 2
                        // characters plus two dots. Example: a width of 152 and a 200-character
                        // value give 150 characters and "..".
                        if (columnWidth > 0 && Util.getLength(value) > columnWidth) {
                            value = value.substring(0, columnWidth - 2) + "..";
                        }
                        applicationDisplay = Util.padRightSpace(value, maxColumnWidth);
                    }
                    message.append(applicationDisplay + " ");
                }// for columns
                message.append(Util.LINE_SEPARATOR);
            }// loop rows

            outputArea.append(message.toString());
            // When any row was read, a dashed line as wide as the first column ends the rows.
            if (rowNumber > 0) {
                applicationDisplay = Util.repeatChar(outputWidthArray[0], '-');
                outputArea.append(applicationDisplay + Util.LINE_SEPARATOR);
            }
            // -- row number
            applicationDisplay = ("RowNumber: " + Integer.toString(rowNumber));
            outputArea.append(applicationDisplay + Util.LINE_SEPARATOR);
            // This extra next() can succeed only when the statement returned more than maxRows
            // rows, which the maxRows + 1 limit above allows.
            if (resultSet.next()) {

                outputArea.append("...CONTINUES..." + Util.LINE_SEPARATOR);
            }
            outputArea.setCaretPosition(0);
        } catch (OutOfMemoryError oe) {
            // Running out of memory while rows are buffered is caught and explained in the output
            // instead of ending the worker thread.
            final String text =
                Util.getResourceSafe("OutOfMemoryError")
                + ": "
                + oe.getMessage()
                + Util.LINE_SEPARATOR
                + "Change VM arguments."
                + Util.LINE_SEPARATOR
                + "Run Example: javaw -Xmx1024m -classpath \"SSqlTextOperation.jar\" midavia.application.TextOp";
            logger.error("sorguIslet-Error:" + text);
            outputArea.setText(text + Util.LINE_SEPARATOR);
        } catch (Exception e) {
            // Failures other than SQLException also print a stack trace to the console.
            if (!(e instanceof SQLException)) {
                e.printStackTrace();
            }
            final String text =
                "Error: "
                + Util.describeExceptionDefault(e);
            logger.error("sorguIslet-Error:" + text);

            outputArea.setText(text + Util.LINE_SEPARATOR);
        } finally {
            DbUtil.closeResultSet(resultSet);
            DbUtil.closeStatement(sorgutut);
        }
        // Returns the number of rows shown; run() stores it in affectedRows for the elapsed-time
        // line.
        return rowNumber;
    }

    /**
     * Runs the pending action.
     */
    @Override
    public void run() {

        try {

            // One Runnable serves every job, and pendingAction, set just before new
            // Thread(this).start(), picks what this thread does. A server start, with or without
            // the question, keeps its thread in the accept loop for as long as the server runs.
            if (pendingAction.equals("confirmStartDbServer")) {

                pendingAction = null;
                final String confirmMessage = "Start Db Server?";
                final int r =
                    JOptionPane.showConfirmDialog(this, confirmMessage,
                                    Util.getResourceSafe("screen.Confirm"),
                                    JOptionPane.YES_NO_OPTION);
                if (r == JOptionPane.YES_OPTION) {

                    startSocketServer();
                }
            } else if (pendingAction.equals("startDbServer")) {
                pendingAction = null;
                startSocketServer();
            } else if (pendingAction.equals("SorguIslet")) {
                resultStatusLabel.setText("Sql started!..");
                executeItem.setText(stopLabel);
                // Before the query runs, a second thread is started with SorguDevamSure to show
                // the elapsed time; it stops when the label below goes back to Execute.
                pendingAction = "SorguDevamSure";
                new Thread(this).start();
                affectedRows = executeQueryHost(pendingSql);
                // Restoring the label ends the ticker loop, and it marks the job as finished for
                // the next F8.
                executeItem.setText(executeLabel);
            } else if (pendingAction.equals("SorguUpdate")) {
                resultStatusLabel.setText("UpdateSql started!..");
                executeItem.setText(stopLabel);
                pendingAction = "SorguDevamSure";
                new Thread(this).start();
                affectedRows = executeUpdateSafe(pendingSql);
                executeItem.setText(executeLabel);
                // A negative result means an error or a rollback; the output then keeps the error
                // text instead of a row count.
                if (affectedRows >= 0) {
                    outputArea.setText("Processed row number:" + affectedRows + Util.LINE_SEPARATOR);
                }
            } else if (pendingAction.equals("SorguDevamSure")) {

                final long startTime = System.currentTimeMillis();

                double elapsedMillis;
                String message;
                int sleepWait = 100;
                // Ticker: updates the status line every 100 ms, then every 200 ms after two
                // seconds. It stops when the job restores the label or pendingAction changes, e.g.
                // to - when executeUpdateSql asks about committing, or to SorguKes on a stop
                // request. Example: after 2500 ms it shows Sql Elapsed Time:2.5 sec.
                while (executeItem.getText().equals(stopLabel)) {

                    Thread.sleep(sleepWait);
                    if (!pendingAction.equals("SorguDevamSure")) {
                        break;
                    }
                    elapsedMillis = System.currentTimeMillis() - startTime;
                    if (elapsedMillis > 2000) {
                        sleepWait = 200;
                    }
                    message =
                        "Sql Elapsed Time:" + Util.formatDouble(elapsedMillis / 1000, 1)
                                        + " sec.";
                    resultStatusLabel.setText(message);
                }
                // Adds the row count to the last status text once the loop has ended; the value is
                // the one the query or update stored.
                message = resultStatusLabel.getText();
                resultStatusLabel.setText(message + ", Row Number:" + affectedRows);

            } else if (pendingAction.equals("SorguKes")) {
                // A stop request only resets the status text and the label; the ticker sees the
                // changed label and ends.
                resultStatusLabel.setText("Sql stopped!..");
                executeItem.setText(executeLabel);
            }
        } catch (Exception e) {

            outputArea.setText("Thread-Run-Error:" + Util.describeExceptionDefault(e) + Util.LINE_SEPARATOR);
        }
    }

    /**
     * Gets java version.
     * @return Java version.
     */
    private static String javaVersion() {
        return System.getProperty("java.version");
    }

    /**
     * Main entry.
     * @param args Arguments
     */
    public static void main(final String[] args) {

        try {
            final String MIN_JAVA_VM = "1.6.0";

            // Version strings are compared as text, character by character. Example: 1.8.0_201
            // comes after 1.6.0 because 8 > 6, and 11.0.2 also comes after it because its second
            // character 1 sorts after the dot.
            if (javaVersion().compareTo(MIN_JAVA_VM) < 0) {
                final String text =
                    Util.formatTemplateOne("screen.UYARI.Bu.uygulama.icin.minimum.java.VM.surumu.olmali", MIN_JAVA_VM);

                System.out.println(text);
                JOptionPane.showMessageDialog(null, text);
                System.exit(0);
            }

            // Windows uses the Windows look and feel by class name; other systems use the
            // platform's own look and feel.
            if (Util.isWindows()) {
                javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } else {
                javax.swing.UIManager
                .setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
            }
        } catch (Exception e) {
            // Failures of the version check or the look-and-feel setup are printed, but the start
            // goes on.
            System.out.println("StartError:" + Util.describeExceptionDefault(e));
            e.printStackTrace();
        }
        boolean isStartOk = true;
        String downloadFile = null;

        for (int i = 0; args != null && i < args.length; i++) {
            final String key = args[i];
            if (Util.isEqual(key, "[OKAY]")) {
                isStartOk = true;

            } else if (key.startsWith("down=")) {
                final int p = "down=".length();
                downloadFile = key.substring(p);

            } else if (key.startsWith("-X")) {
                System.setProperty(key, key);

            } else if (key.startsWith("testModeLevel=")) {

                final String value = Util.substringAfterEquals(key);

                if (Util.isNotEmpty(value)) {
                    Util.setTestMode(Util.toByteFromObject(value));
                }
            } else if (key.startsWith("iniFileEncoded=")) {

                final String value = Util.substringAfterEquals(key);
                if (Util.isNotEmpty(value)) {
                    final byte intValue = Util.toByteFromObject(value);
                    Util.DEFAULT_MODE = intValue;
                }
            } else if (key.startsWith("-D")) {
                final String dm = Util.substringFrom(key, 2);
                final String dmKey = Util.substringBeforeEquals(dm);
                final String dmValue = Util.substringAfterEquals(dm);
                if (Util.isNotEmpty(dmKey) && Util.isNotEmpty(dmValue) && (Util.isNotEqual(dmValue, "?"))) {
                    System.setProperty(dmKey, Util.expandEnvVars(dmValue));
                }
            } else if (key.startsWith("webInstallAddress=")) {
                final String value = Util.substringAfterEquals(key);
                if (Util.isNotEmpty(value)) {
                    Util.setSetupUrl(value);
                }

            }
        }
        final boolean programTestMode = Util.isTestMode();
        final Component pnl = null;
        // The download goes from the setup URL plus the file name into the application directory.
        // Test mode shows source and target before it and a confirmation after it. A failure only
        // shows a message, and the start continues.
        if (Util.isNotEmpty(downloadFile)) {
            try {
                final String url = Util.getSetupUrl() + "/" + downloadFile;
                final String directory = Util.getAppDirectory();
                final String sep = Util.getPathSeparator(directory);
                final String filePath = directory + sep + downloadFile;
                if (programTestMode) {
                    JOptionPane.showMessageDialog(pnl,
                                    Util.getResourceSafe("screen.indirKurulumDosya") + ": " + url + ", "
                                                    + Util.LINE_SEPARATOR
                                                    + Util.formatTemplateOne("screen.yerel.dosyaTamAd.indirilecek",
                                                                    filePath));
                }
                FileUtils.getInstance().copyUrlFile(url, filePath);
                if (programTestMode) {
                    JOptionPane.showMessageDialog(pnl,
                                    Util.formatTemplateOne("screen.dosyasi.yeni.surumu.indirildi", downloadFile));
                }

            } catch (Exception df) {
                JOptionPane.showMessageDialog(pnl,
                                Util.formatTemplateOne("screen.dosyasi.indirilemedi", downloadFile)
                                                + " "
                                                + Util.getResourceSafe("screen.Error") + ":" + df.getMessage());
            }
        }
        if (!isStartOk) {
            JOptionPane.showMessageDialog(pnl,
                            Util.getResourceSafe("screen.SSqlDbServerStart.jar.ile.baslayin"));
            if (!programTestMode) {
                System.exit(0);
            }
        }

        final DbServer applet = new DbServer();
        // Desktop mode: settings come from system properties, and the applet life-cycle methods
        // are called by hand before the applet is put into a frame.
        applet.useSystemProperties = true;

        applet.init();
        applet.start();

        final JFrame frame = new JFrame();

        // EXIT_ON_CLOSE == 3
        frame.setTitle(applet.productTitle());

        frame.setSize(new Dimension(800, 600));
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        final String iconPath = "/midavia/server/res/SSqlDb.png";
        final URL iconUrl = applet.getClass().getResource(iconPath);

        frame.setIconImage(Toolkit.getDefaultToolkit().getImage(iconUrl));

        frame.getContentPane().add(applet, BorderLayout.CENTER);

        frame.addWindowListener(new DbServerWindowCloseHandler(applet));

        frame.addWindowListener(new DbServerWindowOpenHandler(applet));

        /** screen size */
        if (Toolkit.getDefaultToolkit().isFrameStateSupported(JFrame.MAXIMIZED_BOTH)) {
            // The frame is maximized when the platform supports that; otherwise it covers the
            // screen size from the top-left corner.
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        } else {
            final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
            frame.setLocation(0, 0);
            frame.setSize(SCREEN_SIZE);
        }

        final boolean packFrame = false;
        if (packFrame) {
            frame.pack();
        } else {
            frame.validate();
        }
        frame.setVisible(true);
    }

    /**
     * Appends a line.
     * @param sb StringBuilder
     * @param str String
     */
    void appendLine(final StringBuilder sb, final String str) {
        sb.append(str + Util.LINE_SEPARATOR);
    }

    /**
     * Prepends output.
     * @param newStr String.
     */
    private synchronized void prependOutput(final String newStr) { // the socket threads write here too

        // New text goes on top, so the latest message is visible at the start of the output.
        final String lastStr = outputArea.getText();

        outputArea.setText(newStr + Util.LINE_SEPARATOR + lastStr);
    }

    /**
     * Prepends output, keeping the old output limited in size.
     * @param newStr String
     */
    synchronized void prependOutputLimited(final String newStr) {

        final String lastStr = outputArea.getText();
        // The old output passes through Util.truncateTo with 100000 before the new line is put on
        // top. Imports and repackaging use this because they write a line per row or per table.
        final String limitedLastStr = Util.truncateTo(lastStr, 100000);

        outputArea.setText(newStr + Util.LINE_SEPARATOR
                        + limitedLastStr);
    }

    /**
     * Starts socket server.
     */
    private void startSocketServer() {

        // A second start while the server runs does nothing.
        if (serverSocket != null) {
            return;
        }
        try {

            // Reports the address and name of the local host. An address that does not start with
            // 192. adds the resource hint about joining a Wi-Fi network.
            InetAddress hostAddress = Inet4Address.getLocalHost();
            final String SERVER_IP = hostAddress.getHostAddress();
            final StringBuilder message = new StringBuilder();
            String text = Util.getResourceSafe("screen.Host.Address") + ": " + SERVER_IP;

            if (SERVER_IP != null && !SERVER_IP.startsWith("192.")) {
                text +=
                    " (" + Util.getResourceSafe("Please.connect.your.device.to.WIFI.INTERNET") + "!!!)";
            }
            appendLine(message, text);

            text = Util.getResourceSafe("screen.Host.Name") + ": " + hostAddress.getHostName();

            appendLine(message, text);

            text = Util.getResourceSafe("screen.Host.Port") + ": " + port;
            appendLine(message, text);

            text = Util.getResourceSafe("screen.DbServer.has.been.started");
            final String separator = Util.repeatChar(text.length(), '-');
            appendLine(message, separator);

            text = Util.getResourceSafe("screen.Host.Version") + ": " + Util.VERSION_NUMBER;

            appendLine(message, text);

            text =
                Util.getResourceSafe("screen.Supported.Min.Client.Version") + ": "
                                + 1.2;

            appendLine(message, text);

            // Binding happens after the message text is built. A port already in use therefore
            // goes to the catch before any running state or menu item has changed.
            serverSocket = new ServerSocket(port);

            appendLine(message, separator);
            appendLine(message, Util.getResourceSafe("screen.DbServer.has.been.started"));

            resultStatusLabel.setText(Util.getResourceSafe("screen.DbServer.has.been.started"));

            serverIpField.setText(SERVER_IP);
            setServerRunning(true);
            appendLine(message, separator);
            prependOutput(message.toString());
            startServerItem.setEnabled(false);
            stopServerItem.setEnabled(true);
            // The server starts with no locks held.
            lockedConnections.clear();
            // Blocking accept loop on this worker thread, with each client socket handed to its
            // own ClientRequestHandler thread. The loop ends when stopServer closes the socket and
            // accept throws.
            while (serverSocket != null) {

                Socket socket = serverSocket.accept();
                new ClientRequestHandler(this, socket).start();
            } // while (server != null);

        } catch (Exception e) {
            String message = Util.describeExceptionDefault(e);
            // A socket-closed error is the normal end of the loop; it is logged as SE:sclosed
            // without a dialog. Any other error is shown in a dialog, and stopServer is then
            // called for the remaining cleanup.
            if (e instanceof SocketException) {
                if (message != null && Util.toLowerCaseEnglish(message).indexOf("socket closed") >= 0) {
                    message = "SE:sclosed";
                } else {
                    JOptionPane.showMessageDialog(this, message);
                }
            } else {
                JOptionPane.showMessageDialog(this, message);
            }
            prependOutput(message);
            stopServer();
        }

    }

    /**
     * Shows network addresses of this machine and the server port.
     * @param e ActionEvent
     */
    void showIpAddresses(final ActionEvent e) {
        final StringBuilder message = new StringBuilder();
        final String title = Util.getResourceSafe("menuitem.Show.Ip.Addresses");
        appendLine(message, title);
        appendLine(message, Util.repeatChar(title.length(), '-'));
        try {
            appendLine(message, Util.getResourceSafe("screen.Host.Name") + ": "
                            + InetAddress.getLocalHost().getHostName());
            // Lists every address of every network interface with the interface's display name.
            // The port line is added even after an error.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    appendLine(message, Util.getResourceSafe("screen.Host.Address") + ": "
                                    + address.getHostAddress() + " (" + networkInterface.getDisplayName() + ")");
                }
            }
        } catch (Exception ex) {
            appendLine(message, "Error:" + Util.describeExceptionDefault(ex));
        }
        appendLine(message, Util.getResourceSafe("screen.Host.Port") + ": " + port);
        prependOutput(message.toString());
    }

    /**
     * Confirms if the DB server starts up.
     *
     */
    private void confirmStart() {
        // The start question runs on a worker thread because, when the answer is yes, that same
        // thread stays in the accept loop.
        pendingAction = "confirmStartDbServer";
        new Thread(this).start();

    }

    /**
     * Starts DB server thread
     */
    private void startServerThread() {
        // The database list is refreshed first; the server then starts without a question.
        refreshDatabaseList();
        pendingAction = "startDbServer";
        new Thread(this).start();

    }

    /**
     * Stops DB server.
     * @return Is okay.
     */
    final boolean stopServer() {
        // Returns false when the server is not running.
        if (serverSocket == null) {
            return false;
        }
        boolean isStopOK;
        final long MAX_WAIT_MILIS = 180000;
        String conCatalogs = null;
        // The entry under LONG_ZERO marks the server as stopping. waitForConnectionLock refuses
        // new locks while it exists, and the loop below waits until it is the only entry left.
        lockedConnections.put(Util.LONG_ZERO, "+"); // marks the server as stopping
        try {

            long waitingToStop = 0;
            // Waits in 500 ms steps up to 180000 ms, at most 360 checks. The first check shows a
            // modal notice, and only the sleeps count toward the limit, not the time the notice
            // stays open.
            while (lockedConnections.size() > 1 && waitingToStop < MAX_WAIT_MILIS) {

                if (waitingToStop == 0) {
                    final String waitMessage =
                        Util.getResourceSafe("Con.jobs.are.processing.Wait.a.bit");
                    prependOutput(waitMessage);
                    JOptionPane.showMessageDialog(this, waitMessage);
                }
                final long RANGE = 500;
                Thread.sleep(RANGE);
                waitingToStop += RANGE;
            }
            // After the wait, or after the timeout with jobs still holding locks, every client
            // connection and result set is closed and its map emptied before the socket closes.
            conCatalogs = closeConnections(connectionsById);
            connectionInfo.clear();
            closeResultSets(resultSetsById);
            // Closing the socket makes the blocked accept() in startSocketServer throw, which ends
            // the accept loop.
            serverSocket.close();
            serverSocket = null;
            startServerItem.setEnabled(true);

            stopServerItem.setEnabled(false);

            String message = Util.getResourceSafe("screen.DbServer.has.been.stopped");

            prependOutput(Util.repeatChar(message.length(), '-'));
            prependOutput(message);

            resultStatusLabel.setText(message);

            serverIpField.setText(null);
            setServerRunning(false);
            isStopOK = true;
        } catch (Exception e) {
            final String message = Util.describeExceptionDefault(e);

            JOptionPane.showMessageDialog(this, message);
            prependOutput(message);
            isStopOK = false;
        } finally {
            // Removes the stopping mark and any remaining locks, whatever the outcome.
            lockedConnections.clear();
        }

        // The names of the closed client databases are shown after all the state has been reset.
        if (conCatalogs != null) {

            JOptionPane.showMessageDialog(this, "Following database connections: "
                            + conCatalogs
                            + " have been closed.");
        }
        return isStopOK;
    }

    /**
     * Closes connections.
     * @param connectionsByKey ServerConnectionId->Connection.
     * @return Connection catalogs, that is database names
     */
    private String closeConnections(final Map connectionsByKey) {
        String conCatalogs = null;
        if (connectionsByKey == null) {
            return conCatalogs;
        }

        Connection localConnection;
        String catalog;
        Iterator iterator = connectionsByKey.values().iterator();
        while (iterator.hasNext()) {
            try {
                // A connection that fails to close is reported in the output and skipped; the map
                // is emptied anyway, so failed entries are dropped too. Example: sales and stock
                // give "sales, stock", and the result is null when nothing was closed.
                localConnection = (Connection) iterator.next();
                catalog = localConnection.getCatalog();
                localConnection.close();
                prependOutput("conCatalog:" + catalog + " closed!");
                if (conCatalogs == null) {
                    conCatalogs = catalog;
                } else {
                    conCatalogs += ", " + catalog;
                }
            } catch (SQLException se) {
                final String message = Util.describeExceptionDefault(se);
                prependOutput(message);
            }
        }
        connectionsByKey.clear();
        return conCatalogs;
    }

    /**
     * Closes resultSets.
     * @param resultSetsByKey ResultSet map.
     * @return Closed count.
     */
    private int closeResultSets(final Map resultSetsByKey) {

        ResultSet resultSet;
        int count = 0;
        if (resultSetsByKey == null) {
            return count;
        }
        final Iterator iterator = resultSetsByKey.values().iterator();
        while (iterator.hasNext()) {
            try {
                resultSet = (ResultSet) iterator.next();
                // Only successful closes are counted; failures are reported in the output, and the
                // map is still emptied.
                resultSet.close();
                ++count;
            } catch (SQLException se) {
                final String message = Util.describeExceptionDefault(se);
                prependOutput(message);
            }
        }

        resultSetsByKey.clear();
        if (count > 0) {
            prependOutput("resultSetHost(Count:" + count + ") closed!");
        }
        return count;
    }

    /**
     * Connects to host.
     * @param param HashMap.
     * @param event StringBuilder.
     * @return Result map containing conServerId.
     */
    Object connectHost(final HashMap param, final StringBuilder event)
                    throws ClassNotFoundException, IllegalAccessException,
                    InstantiationException, MalformedURLException, SQLException {
        final String dbName = Util.toDisplayString(param.get("dbName"));
        // The user name is read under user or, when that is absent, under username.
        String user = Util.toDisplayString(param.get("user"));
        if (user == null) {
            user = Util.toDisplayString(param.get("username"));
        }
        final String password = Util.toDisplayString(param.get("password"));
        final String driverClassName = "midavia.jdbc.DbDriver";
        final String prefix = urlPrefix;
        final String jdbcUrl;
        // a client names a database of the application directory: no mode and no path out of it
        final java.nio.file.Path appDir = java.nio.file.Paths.get(Util.getAppDirectory()).normalize();
        // Example: sales resolves inside the application directory and is accepted, giving
        // jdbc:midavia:file:sales. ../other resolves outside it, and a:b contains a colon, so both
        // are rejected. Backslashes become slashes first, so both separator styles are checked the
        // same way.
        if (dbName.indexOf(':') >= 0 || !appDir.resolve(dbName.replace('\\', '/')).normalize().startsWith(appDir)) {
            throw new SQLException("Database name is invalid!");
        } else {
            jdbcUrl = prefix + fileProtocol + ":" + dbName;
        }

        // event collects this request's log text, one line per step.
        appendLine(event, "connection, Url:" + jdbcUrl + " testing..");
        final Connection localConnection = DbUtil.connect(driverClassName, jdbcUrl, user, password);
        // Only the midavia driver's connections are kept, because the answer below needs
        // SelimConnection's connection info.
        if (!(localConnection instanceof SelimConnection)) {
            throw new SQLException("Connection is invalid!");
        }
        // The client gets back only this id, and each later Host call names its connection by
        // sending it as conServerId.
        final Long conServerId = new Long(nextId());
        connectionsById.put(conServerId, localConnection);

        final Map map = createResultMap();
        map.put("conServerId", conServerId);
        final DbMetaInfo dbMetaInfo = ((SelimConnection) localConnection).getConnectionInfo();
        map.put("dbModel", dbMetaInfo.getDbType());
        map.put("dbVersion", dbMetaInfo.getDbVersion());
        final Short conIdActive = dbMetaInfo.requireActiveConId();
        map.put("conIdActive", conIdActive);
        final String conInfo = "conId:" + conIdActive + ", dbName:" + dbMetaInfo.getDatabaseName();
        // The description is used in the lock-timeout message of waitForConnectionLock;
        // closeConnectionHost and stopServer remove it again.
        connectionInfo.put(conServerId, conInfo);
        appendLine(event, Util.repeatChar(20, '!'));
        appendLine(event, "ConnectionHOST OKAY, conServerId:" + conServerId + ", " + conInfo);
        return map;
    }

    /**
     * Gets connection id from connection.
     * @param connection Connection.
     * @return Connection id if it exists, if does not
     * returns '!' character.
     */
    private String connectionId(final Connection connection) throws SQLException {
        // Reads the conId client info; null or empty gives !.
        return Util.emptyToDefault((connection == null) ? null
                        : connection.getClientInfo("conId"), "!");
    }

    /**
     * Finds connection.
     * @param param HashMap contains serverId.
     * @return Connection if it is found in map.
     */
    private Connection findConnection(final HashMap param) throws SQLException {
        // An id that is missing or no longer registered raises an SQLException with a localized
        // message telling the client to try again later.
        final Long serverId = (Long) param.get("conServerId");
        final Connection localConnection = (connectionsById == null) ? null : (Connection) connectionsById
                        .get(serverId);
        if (localConnection == null) {
            throw new SQLException(Util.getResourceSafe("Database.server.connection.is.invalid.Later.try.again"));
        }

        return localConnection;
    }

    /**
     * Finds result set.
     * @param param HashMap contains serverId.
     * @return ResultSet if it is found in map.
     */
    private ResultSet findResultSet(final HashMap param) throws SQLException {

        // Result sets are found by their own id. An id that registerResultSet's cleanup or
        // stopServer has already closed and removed is reported as invalid.
        final Long resultSetServerId = (Long) param.get("resultSetServerId");
        final ResultSet resultSet = (resultSetsById == null) ? null : (ResultSet) resultSetsById
                        .get(resultSetServerId);
        if (resultSet == null) {
            throw new SQLException("Host ResultSet is invalid!");
        }

        return resultSet;
    }

    /**
     * Sets auto commit.
     * @param param Parameter.
     * @return True if it is successful.
     */
    Object setAutoCommitHost(final HashMap param) throws SQLException {
        // A missing flag is an error rather than a default.
        final Boolean autoCommit = (Boolean) param.get("autoCommit");
        if (autoCommit == null) {
            throw new SQLException("autoCommit parameter is unknown!");
        }

        final Connection connection = findConnection(param);
        connection.setAutoCommit(autoCommit.booleanValue());

        return Boolean.TRUE;
    }

    /**
     * Commits.
     * @param param Parameter.
     * @return True if it is successful.
     */
    Object commitHost(final HashMap param) throws SQLException {
        final Connection connection = findConnection(param);
        connection.commit();
        return Boolean.TRUE;
    }

    /**
     * Rollbacks.
     * @param param Parameter.
     * @return True if it is successful.
     */
    Object rollbackHost(final HashMap param) throws SQLException {
        final Connection connection = findConnection(param);
        connection.rollback();
        return Boolean.TRUE;
    }

    /**
     * Closes connection.
     * @param param Parameter.
     * @return True if it is successful.
     */
    Object closeConnectionHost(final HashMap param) throws SQLException {
        final Connection connection = findConnection(param);
        final Long serverIdKey = (Long) param.get("conServerId");
        // The id is removed from both maps before close, so it is gone even when close throws.
        connectionsById.remove(serverIdKey);
        connectionInfo.remove(serverIdKey);
        connection.close();
        return Boolean.TRUE;
    }

    /**
     * Creates result map.
     * @return Map instance.
     */
    private Map createResultMap() {
        // Every answer map carries the server version for the client.
        final Map map = new HashMap();
        map.put("serverVersion", Util.VERSION_NUMBER);
        return map;
    }

    /**
     * Converts a metadata result set, which is read once, to a map and closes it.
     * @param resultSet ResultSet.
     * @return Map.
     */
    private Map toClosedResultMap(final ResultSet resultSet) throws SQLException {
        try {
            // Metadata results are read completely into the map and closed at once. They are never
            // registered, so there is no id to fetch from them later.
            return toResultMap(resultSet);
        } finally {
            DbUtil.closeResultSet(resultSet);
        }
    }

    /**
     * Converts ResultSet to Map
     * @param resultSet ResultSet.
     * @return Map.
     */
    private Map toResultMap(final ResultSet resultSet) throws SQLException {
        // Only the driver's own result sets can be sent, because their rows and column
        // descriptions are taken as lists through SelimResultSet.
        if (!(resultSet instanceof SelimResultSet)) {
            throw new SQLException("ResultSet is invalid!");
        }
        final SelimResultSet ssqlResultSet = (SelimResultSet) resultSet;
        final Map map = createResultMap();
        final ColumnList columnList = ssqlResultSet.getColumnList();
        map.put("rowMetaListColumnDTO", (columnList == null) ? null : columnList.getColumnDTOList());
        map.put(listKey, ssqlResultSet.getRowList());
        return map;
    }

    /**
     * Executes a statement query for a client.
     * @param param Parameter.
     * @param event StringBuilder.
     * @return Result map.
     */
    Object statementQueryHost(final HashMap param, final StringBuilder event) throws SQLException {
        final Connection connection = findConnection(param);
        final Statement statement = connection.createStatement();
        ResultSet resultSet;
        Integer key;
        try {

            // The client's maxRows limits the statement only when it was sent.
            key = (Integer) param.get("maxRows");
            if (key != null) {
                statement.setMaxRows(key);
            }

            String sqlParam = Util.toDisplayString(param.get("sql"));
            appendLine(event, "-> StatementExecuteQuery, Sql:"
                            + Util.LINE_SEPARATOR + sqlParam);
            resultSet = statement.executeQuery(sqlParam);
        } finally {
            // The statement is closed even when the query fails, and the exception then reaches
            // the caller.
            statement.close();

        }

        // Registering may close older result sets; see registerResultSet. The new id goes back to
        // the client for later byte and stream requests.
        final Long resultSetId = registerResultSet(resultSet);
        final Map map = toResultMap(resultSet);
        map.put("resultSetServerId", resultSetId);
        final ArrayList list = (ArrayList) map.get(listKey);
        appendLine(event, "-> ResultSet okay, resultSetServerId:"
                        + resultSetId
                        + ", listRowObjectArray.size:" + Util.sizeOf(list));

        return map;
    }

    /**
     * Sets prepared statement parameters.
     * @param param HashMap.
     * @param preparedStatement PreparedStatement.
     * @param event StringBuilder.
     * @return Set parameter count.
     */
    private int setPreparedParams(final HashMap param, final PreparedStatement preparedStatement,
            final StringBuilder event)
                    throws SQLException {
        Integer key;
        Object valueObject;
        Timestamp tms;
        final HashMap map = (HashMap) param.get("mapPreparedParam");
        appendLine(event, "-> PreparedParams:");
        final int preparedParamCount;
        // Parameters arrive as a map from 1-based position to value. The loop walks the positions
        // upward, binding each present one and skipping gaps, and stops at the first missing
        // position once every entry is bound. Example: {1:a, 3:c} binds 1 and 3, stops at 4 and
        // returns 2. An empty or null map returns 0 at position 1.
        preparedParamCount = (map == null) ? 0 : map.size();
        int preparedParamOrder = 0;
        String str;
        for (int fieldOrder = 1; fieldOrder <= Short.MAX_VALUE; fieldOrder++) {
            key = new Integer(fieldOrder);
            if (map != null && map.containsKey(key)) {
                valueObject = map.get(key);
                if (preparedParamOrder > 0) {
                    event.append(", ");
                }
                // The log shows each value as text cut to 30 characters.
                str = Util.toStringValue(valueObject);
                event.append(key + "="
                                + Util.truncateWithDots(str, 30));
                // A TimeMsnDTO holds a millisecond time and is bound as a Timestamp built from it;
                // the log adds the formatted time.
                if (valueObject != null && valueObject instanceof TimeMsnDTO) {
                    tms = Util.timestampFromMillis(((TimeMsnDTO) valueObject).getMsn());
                    event.append("(TMS:" + Util.formatTimestampStripped(tms) + ")");
                    valueObject = tms;
                }
                preparedStatement.setObject(key, valueObject);
                ++preparedParamOrder;
            } else {
                if (preparedParamOrder >= preparedParamCount) {
                    event.append(Util.LINE_SEPARATOR);
                    return preparedParamOrder;
                }
            }
        }
        return preparedParamOrder;
    }

    /**
     * Executes a prepared query for a client.
     * @param param HashMap.
     * @param event StringBuilder.
     * @return Result map.
     */
    Object preparedQueryHost(final HashMap param, final StringBuilder event) throws SQLException {
        final Connection connection = findConnection(param);
        final String sqlParam = Util.toDisplayString(param.get("sql"));
        appendLine(event, "-> PreparedStatementQuery, Sql:"
                        + Util.LINE_SEPARATOR + sqlParam);
        final PreparedStatement preparedStatement = connection.prepareStatement(sqlParam);
        ResultSet resultSet;
        Integer key;
        try {

            key = (Integer) param.get("maxRows");
            if (key != null) {
                preparedStatement.setMaxRows(key);
            }
            // Parameters are bound before execution, and their values line is added to the log.
            setPreparedParams(param, preparedStatement, event);
            resultSet = preparedStatement.executeQuery();

        } finally {
            // The prepared statement is closed whether the query succeeded or threw.
            preparedStatement.close();

        }

        final Long resultSetId = registerResultSet(resultSet);
        final Map map = toResultMap(resultSet);
        map.put("resultSetServerId", resultSetId);
        final ArrayList list = (ArrayList) map.get(listKey);
        appendLine(event, "-> ResultSet okay, resultSetServerId:"
                        + resultSetId
                        + ", listRowObjectArray.size:" + Util.sizeOf(list));

        return map;
    }

    /**
     * Executes a statement update for a client.
     * @param param Parameter map.
     * @param event StringBuilder
     * @return Affected row number
     */
    Object statementUpdateHost(final HashMap param, final StringBuilder event) throws SQLException {
        final Connection connection = findConnection(param);
        final Statement statement = connection.createStatement();
        try {
            final Integer limit = (Integer) param.get("maxRows");
            if (limit != null) {
                statement.setMaxRows(limit);
            }
            final String sqlParam = Util.toDisplayString(param.get("sql"));
            appendLine(event, "-> StatementExecuteUpdate, Sql:"
                            + Util.LINE_SEPARATOR + sqlParam);

            // The affected row count goes back boxed as an Integer.
            final int updateResult = statement.executeUpdate(sqlParam);
            appendLine(event, "-> Execution okay; AffectedRow:" + updateResult);
            return new Integer(updateResult);
        } finally {
            statement.close();
        }
    }

    /**
     * Executes a prepared update for a client.
     * @param param HashMap.
     * @param event StringBuilder.
     * @return Affected row number
     */
    final Object preparedUpdateHost(final HashMap param, final StringBuilder event) throws SQLException {
        final Connection connection = findConnection(param);
        final String sqlParam = Util.toDisplayString(param.get("sql"));
        appendLine(event, "-> PreparedStatementExecuteUpdate, Sql:"
                        + Util.LINE_SEPARATOR + sqlParam);
        final PreparedStatement preparedStatement = connection.prepareStatement(sqlParam);
        try {
            final Integer key = (Integer) param.get("maxRows");
            if (key != null) {
                preparedStatement.setMaxRows(key);
            }
            setPreparedParams(param, preparedStatement, event);
            final int updateResult = preparedStatement.executeUpdate();
            appendLine(event, "-> Execution okay; AffectedRow:" + updateResult);
            return new Integer(updateResult);
        } finally {
            preparedStatement.close();
        }
    }

    /**
     * Gets tables.
     * @param param HashMap.
     * @return Result map.
     */
    Object getTablesHost(final HashMap param) throws SQLException {
        final Connection connection = findConnection(param);
        final String catalog = Util.toDisplayString(param.get("catalog"));
        final String schemaPattern = Util.toDisplayString(param.get("schema"));
        final String tableNamePattern = Util.toDisplayString(param.get("tableNamePattern"));
        // The filters are passed to the driver unchanged. types is a String array sent by the
        // client, and a null array means no type filter in JDBC.
        final String[] types = (String[]) param.get("types");

        final ResultSet resultSet =
            connection.getMetaData().getTables(catalog,
                            schemaPattern,
                            tableNamePattern,
                            types);
        return toClosedResultMap(resultSet);
    }

    /**
     * Gets columns.
     * @param param HashMap.
     * @return Result map.
     */
    Object getColumnsHost(final HashMap param) throws SQLException {
        final Connection connection = findConnection(param);
        final String catalog = Util.toDisplayString(param.get("catalog"));
        final String schemaPattern = Util.toDisplayString(param.get("schema"));
        final String tableNamePattern = Util.toDisplayString(param.get("tableNamePattern"));
        final String columnNamePattern = Util.toDisplayString(param.get("columnNamePattern"));

        final ResultSet resultSet =
            connection.getMetaData().getColumns(catalog,
                            schemaPattern,
                            tableNamePattern,
                            columnNamePattern);
        return toClosedResultMap(resultSet);
    }

    /**
     * Gets indexes.
     * @param param HashMap.
     * @return Result map.
     */
    Object getIndexesHost(final HashMap param) throws SQLException {
        final Connection connection = findConnection(param);
        final String catalog = Util.toDisplayString(param.get("catalog"));
        final String schemaPattern = Util.toDisplayString(param.get("schema"));
        // The table filter arrives under the key table here, not tableNamePattern as in the tables
        // and columns requests. Both flags are true only for an explicit Boolean.TRUE.
        final String tableNamePattern = Util.toDisplayString(param.get("table"));
        final boolean returnUniqueOnly = Util.isEqual(param.get("uniqueOnly"), Boolean.TRUE);
        final boolean approximate = Util.isEqual(param.get("approximate"), Boolean.TRUE);
        final ResultSet resultSet;
        resultSet = connection.getMetaData().getIndexInfo(
                        catalog,
                        schemaPattern,
                        tableNamePattern,
                        returnUniqueOnly,
                        approximate);
        return toClosedResultMap(resultSet);
    }

    /**
     * Gets bytes of a result set cell.
     * @param param Parameter.
     * @param event StringBuilder.
     * @return Bytes.
     */
    final Object resultSetGetBytes(final HashMap param, final StringBuilder event) throws SQLException {
        // The connection id is checked even though the result set is found by its own id.
        findConnection(param); // check connection
        final ResultSet resultSet = findResultSet(param);
        final int rowOrder = Util.toIntFromObject(param.get("rowOrder"));
        final int columnOrder = Util.toIntFromObject(param.get("columnOrder"));
        appendLine(event, "-> ResultSetGetBytes, rowOrder:"
                        + rowOrder + ", columnOrder:" + columnOrder);

        // rowOrder is 1-based, as ResultSet.absolute expects, and 0 or less is refused. A row that
        // does not exist gives null, logged as NoData.
        if (rowOrder <= 0) {
            throw new SQLException("Host resultset row order invalid!");
        }
        byte[] bytes = null;
        if (resultSet.absolute(rowOrder)) {
            bytes = resultSet.getBytes(columnOrder);

        }
        appendLine(event, "ResultSetGetBytes: "
                        + ((bytes == null) ? "NoData" : "BytesSize:" + bytes.length));
        return bytes;
    }

    /**
     * Reads the next part of a result set cell stream.
     * @param param Parameter map.
     * @param event StringBuilder.
     * @return Parameter map with read bytes.
     */
    final Object resultSetGetStream(final HashMap param, final StringBuilder event)
                    throws IOException, SQLException {
        final SelimConnection connection = (SelimConnection) findConnection(param);
        final ResultSet resultSet = findResultSet(param);
        final int rowOrder = Util.toIntFromObject(param.get("rowOrder"));
        final int columnOrder = Util.toIntFromObject(param.get("columnOrder"));
        appendLine(event, "-> ResultSetGetInputStreamBytes, rowOrder:"
                        + rowOrder + ", columnOrder:" + columnOrder);

        if (rowOrder <= 0) {
            throw new SQLException("Host resultset row order invalid!");
        }
        byte[] bytes = null;
        int bytesRead = 0;
        Object obj;

        if (resultSet.absolute(rowOrder)) {
            obj = resultSet.getObject(columnOrder);
            // The first request for a cell replaces the driver's stream descriptor with a
            // DbFileInputStream and writes it back with updateObject, so later requests for the
            // same cell continue on the same stream.
            if (obj instanceof DbfInStrmDTO) {
                final DbfInStrmDTO inputStream = (DbfInStrmDTO) obj;
                DbFileInputStream dbfInputStream;
                dbfInputStream = new DbFileInputStream(inputStream);
                dbfInputStream.setDbInfo(connection.getConnectionInfo());
                dbfInputStream.setRowOrder(new Integer(rowOrder));
                dbfInputStream.setColumnOrder(new Integer(columnOrder));
                obj = dbfInputStream;

                resultSet.updateObject(columnOrder, obj);
            }
            if (!(obj instanceof DbFileInputStream)) {
                throw new SQLException("Host resultset column object must be InputStream!");
            }

            // clientAvailable is how many bytes the client still expects. The server stream may
            // not have fewer bytes left than that; when it has more, the surplus is skipped so
            // both sides point at the same byte.
            final int clientAvailable = Util.toIntFromObject(param.get("clientAvailable"));
            final DbFileInputStream dbfInputStream = (DbFileInputStream) obj;
            final int available = dbfInputStream.available();
            if (available < clientAvailable) {
                throw new SQLException("Host inputStream location is not convenient!");
            }
            if (available > clientAvailable) {
                dbfInputStream.skip(available - clientAvailable);
            }

            // Chunk size: clientTempSize, lowered to clientAvailable when that is smaller and not
            // negative, then to what is left, and never below 0. Example: 1000 left, the client
            // expects 600 and reads 256 at a time, so 400 bytes are skipped and 256 are read.
            int byteOrder = Util.toIntFromObject(param.get("clientTempSize"));
            if (clientAvailable < byteOrder && clientAvailable >= 0) {
                byteOrder = clientAvailable;
            }
            final int remaining = dbfInputStream.available();
            if (byteOrder > remaining) {
                byteOrder = remaining;
            }
            if (byteOrder < 0) {
                byteOrder = 0;
            }

            bytes = new byte[byteOrder];
            bytesRead = dbfInputStream.read(bytes);
            dbfInputStream.resetIfAtEnd(bytesRead);

        }
        // The request map itself is returned with resultBytes and resultBytesRead added; when the
        // row does not exist, these are null and 0.
        param.put("resultBytes", bytes);
        param.put("resultBytesRead", new Integer(bytesRead));

        appendLine(event, "ResultSetGetInputStreamBytes: bytesRead:"
                        + bytesRead);
        return param;
    }

    /**
     * Gets client ip setting
     * @return IPs
     */
    private String getClientIpSetting() {

        return Util.getConfigValueLoaded(generalSection, clientIpsKey);
    }

    /**
     * Edits allowed client ips.
     * @param e ActionEvent
     * @return Is edited
     */
    final boolean editClientIps(final ActionEvent e) {

        final String confirmTitle = Util.getResourceSafe("menuitem.Define.Client.Ips");

        String confirmMessage = confirmTitle;
        final String initialText = getClientIpSetting();
        final int minIpSize = 15;
        // The prompt gets an example line when the current list is shorter than 15 characters, as
        // it is when no IPs are set.
        if (Util.getLength(initialText) < minIpSize) {
            confirmMessage += Util.LINE_SEPARATOR + "(" + Util.getResourceSafe("Example")
            + ": 192.168.1.101, 192.168.1.102)";
        }
        final String answer = (String) JOptionPane.showInputDialog(
                        topPanel, confirmMessage,
                        confirmTitle,
                        JOptionPane.QUESTION_MESSAGE, null, null, initialText);
        // Cancel saves nothing and returns false.
        if (answer == null) {
            return false;
        }
        return saveClientIps(answer);
    }

    /**
     * Saves client Ips.
     * @param ips Ips.
     * @return Is okay.
     */
    private boolean saveClientIps(final String ips) {
        if (Util.configMap == null) { // no settings file yet: the first save creates it
            Util.configMap = new java.util.LinkedHashMap();
            FileUtils.getInstance().makeDirectories(Util.getParentDirectory(Util.getIniPath()));
        }
        Util.putConfigValue(generalSection, clientIpsKey, ips);
        // Dropping the cache makes the next isClientAllowed read the new list.
        allowedClientIps = null;
        return Util.saveConfig();
    }

    /**
     * Is client allowed
     * @param clientAddress Address.
     * @return Is allowed
     */
    boolean isClientAllowed(final String clientAddress) {

        // The list is loaded once and kept until saveClientIps clears it.
        if (allowedClientIps == null) {
            final String clientIpSetting = getClientIpSetting();
            if (Util.isEmpty(clientIpSetting)) {
                allowedClientIps = new String[0];
            } else {
                allowedClientIps = Util.splitTrim(clientIpSetting, ",");
            }
        }
        final int size = (allowedClientIps == null) ? 0 : allowedClientIps.length;

        // No configured IPs means every client is allowed; an empty address is allowed as well.
        if (size == 0) {
            return true;
        }

        String clientAddress2 = clientAddress;
        if (Util.isEmpty(clientAddress2)) {
            return true;
        }
        if (clientAddress2.startsWith("/")) {
            clientAddress2 = clientAddress2.substring(1);
        }
        final int p = clientAddress2.indexOf(':');
        if (p >= 0) {
            clientAddress2 = clientAddress2.substring(0, p);
        }
        for (int i = 0; i < size; i++) {
            if (Util.isEqual(allowedClientIps[i], clientAddress2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Imports csv file
     * @param e ActionEvent
     * @return Is okay
     */
    final boolean importCsvFile(final ActionEvent e) {
        final String catalog = getConnectedCatalog();
        if (catalog == null) {
            return false;
        }

        final String tableName = (tableList == null) ? null : Util.toDisplayString(tableList.getSelectedValue());

        if (Util.isEmpty(tableName)) {
            JOptionPane.showMessageDialog(this, Util.getResourceSafe("Select.the.table"));
            return false;
        }

        final String confirmTitle =
            Util.getResourceSafe("menuitem.Import.Data");
        final String confirmMessage = Util.getResourceSafe("Enter.csv.extended.file.name");
        // The proposed name is <import folder>/<table>.csv.
        if (Util.isEmpty(importDirectory)) {
            importDirectory = Util.getAppDirectory();
        }
        final String sep = Util.getPathSeparator(importDirectory);
        final String initialText = importDirectory + sep + tableName + ".csv";
        final String fileName = (String) JOptionPane.showInputDialog(
                        topPanel,
                        confirmMessage,
                        confirmTitle, JOptionPane.QUESTION_MESSAGE, null, null, initialText);
        if (fileName == null) {
            return false;
        }
        final FileUtils fileUtils = FileUtils.getInstance();
        final File file = fileUtils.findFile(fileName);
        if (file == null) {
            JOptionPane.showMessageDialog(this, Util.formatTemplateOne("X.named.file.absent", fileName));
            return false;
        }

        // The chosen file's folder becomes the default for the next import or export.
        importDirectory = Util.getParentDirectory(fileName);

        final long xMB = 1000000;
        final long maxSize = xMB;
        // Files above 1,024,000,000 bytes, that is 1000000 times 1024, are refused.
        if (file.length() > maxSize * 1024) {
            JOptionPane.showMessageDialog(this,
                            Util.formatTemplateOne("File.size.is.too.big.Max.size.can.be.X",
                                            Long.toString(xMB)));
            return false;
        }

        try {
            final ArrayList list = fileUtils.readFileLines(fileName);

            final ArrayList columnInfo = getColumnInfo(catalog, tableName);
            if (columnInfo == null) {
                return false;
            }
            // At least a header line and one data line are needed; otherwise the message includes
            // a sample layout of the table.
            final int grandSize = DbUtil.getSize(list);
            if (grandSize <= 1) {
                JOptionPane.showMessageDialog(this,
                                Util.getResourceSafe("File.content.is.invalid") + Util.repeatNewline(2)
                                                + formatSample(columnInfo));
                return false;
            }
            prependOutput("----------------------------------------");
            // The record count leaves out the header line.
            prependOutput(Util.formatTemplateOne("Import.operation.is.starting.for.Xrecord.Please.wait",
                            Integer.toString(grandSize - 1)));
            // True only when at least one row was inserted.
            return importRows(tableName, list, columnInfo) > 0;
        } catch (Exception ec) {
            JOptionPane.showMessageDialog(this, Util.describeExceptionDefault(ec));
        }
        return false;
    }

    /**
     * Imports rows from file
     * @param tableName Table name
     * @param fileLines String array List from file
     * @param columnInfo ArrayList
     * @return Inserted row count
     */
    private int importRows(final String tableName, final ArrayList fileLines, final ArrayList columnInfo) {

        final String FIRST_LINE = Util.toDisplayString(fileLines.get(0));
        String sep = "\t";
        // A tab separates cells when the header contains one; otherwise ; does. Example: the
        // header ID;NAME uses ;.
        if (Util.isEmpty(FIRST_LINE) || FIRST_LINE.indexOf(sep) < 0) {
            sep = ";";
        }

        final int columnCount = DbUtil.getSize(columnInfo);
        final String[] headerCells = Util.splitTrim(FIRST_LINE, sep);
        final int headerColumnCount = (headerCells == null) ? 0 : headerCells.length;
        // The header must list exactly the table's columns in table order. Names are compared
        // after both are reduced to ASCII letters and digits, ignoring case.
        if (headerColumnCount == 0 || headerColumnCount != columnCount) {
            JOptionPane.showMessageDialog(this,
                            Util.getResourceSafe("File.content.is.unsuitable.with.table.columns")
                            + Util.repeatNewline(2)
                            + formatSample(columnInfo));
            return 0;
        }
        final String[] dbfColumnTypes = new String[columnCount];
        HashMap map;
        for (int i = 0; i < columnCount; i++) {
            map = (HashMap) columnInfo.get(i);
            final String colName = DbUtil.toAsciiAlphanumeric(DbUtil.getColumnName(map));
            final String hdrColName = DbUtil.toAsciiAlphanumeric(headerCells[i]);
            if (!Util.isEqualIgnoreCase(colName, hdrColName)) {
                JOptionPane.showMessageDialog(
                                this,
                                Util.formatTemplateTwo("File.column.name.is.different",
                                                colName,
                                                hdrColName)
                                                + Util.repeatNewline(2)
                                                + formatSample(columnInfo));
                return 0;
            }
            dbfColumnTypes[i] = DbUtil.getColumnTypeName(map);
        }

        final int lineCount = DbUtil.getSize(fileLines);

        int insertedCount = 0;
        String sql = null;
        String message0;
        ArrayList lineArray;
        int cellCount;
        StringBuilder cellListString;
        String dbfCellValue;
        String dbfColumnType;
        int affectedRow;

        try {
            for (int i = 1; i < lineCount; i++) {
                sql = null;

                lineArray = Util.splitToList(Util.toDisplayString(fileLines
                                .get(i)), sep);

                cellCount = DbUtil.getSize(lineArray);
                if (cellCount != columnCount) {
                    message0 =
                        Util.formatTemplateTwo("File.rowX.col.numberY.invalid",
                                        Integer.toString(i),
                                        Integer.toString(cellCount))
                                        + Util.repeatNewline(2)
                                        + formatSample(columnInfo);
                    throw new Exception(message0);
                }
                cellListString = new StringBuilder();

                for (int colNo = 0; colNo < columnCount; colNo++) {
                    if (colNo > 0) {
                        cellListString.append(", ");
                    }

                    dbfCellValue = (String) lineArray.get(colNo);
                    dbfColumnType = dbfColumnTypes[colNo];
                    dbfCellValue = Util.trimString(dbfCellValue);
                    // Each trimmed cell becomes a literal for its column type through
                    // SqlTypeChecks.toSqlLiteral, giving insert into T values(v1, v2, ...) in
                    // column order.
                    cellListString.append(SqlTypeChecks.toSqlLiteral(dbfCellValue, dbfColumnType));
                }
                sql = "insert into " + tableName + " values(" + cellListString.toString() + ")";
                prependOutputLimited(Util.getResourceSafe("Row") + ": " + i + ", " + sql);
                // Runs through executeUpdateSql, so in manual-commit mode each inserted row asks
                // whether to commit or roll back. A rolled-back row returns -1 and is not counted.
                affectedRow = executeUpdateSql(sql);
                if (affectedRow > 0) {
                    ++insertedCount;
                }

            }
        } catch (Exception ec) {
            // The first failure stops the loop, and its message is shown with the statement that
            // failed.
            message0 = Util.describeExceptionDefault(ec);
            if (sql != null) {
                message0 +=
                    Util.repeatNewline(2)
                    + Util.getResourceSafe("ExecutedSql") + ": "
                    + sql;
            }

            JOptionPane.showMessageDialog(this, message0);

        }
        if (insertedCount > 0) {
            message0 =
                Util.formatTemplateOne("X.record.has.been.imported.successfully", Integer.toString(insertedCount));
            JOptionPane.showMessageDialog(this, message0);
        }
        return insertedCount;
    }

    /**
     * Formats sample.
     * @param columnInfo Column info.
     * @return Sample.
     */
    private String formatSample(final ArrayList columnInfo) {
        final int columnCount = DbUtil.getSize(columnInfo);
        // null when the table has no columns.
        if (columnCount <= 0) {
            return null;
        }
        // At most five columns are shown. Example with seven columns: the first five names joined
        // by ; and then ;..., a line Data1;...;Data5;... using the localized Data word, and a last
        // line of ...
        final int OUTPUT_COUNT = 5;
        final String DELIMITER = ";";
        final String DATA = Util.getResourceSafe("Data");
        final String ELIPSIS = "...";
        final StringBuilder sb = new StringBuilder();
        sb.append(Util.getResourceSafe("File.Content.Sample") + ":"
                        + Util.LINE_SEPARATOR);
        String sampleLine = "";
        for (int i = 0; i < columnCount; i++) {
            if (i > 0) {
                sb.append(DELIMITER);
                sampleLine += DELIMITER;
            }

            if (i < OUTPUT_COUNT) {
                sb.append(DbUtil.toAsciiAlphanumeric(DbUtil.getColumnName((HashMap) columnInfo.get(i))));
                sampleLine += DATA + Integer.toString(i + 1);
            } else {
                sb.append(ELIPSIS);
                sampleLine += ELIPSIS;
                break;
            }
        }
        sb.append(Util.LINE_SEPARATOR + sampleLine + Util.LINE_SEPARATOR + ELIPSIS);
        return sb.toString();
    }

    /**
     * Gets the selected database after connecting to it.
     * @return Database name or null if it is not connected.
     */
    private String getConnectedCatalog() {
        final String catalog = (databaseList == null) ? null : Util.toDisplayString(databaseList.getSelectedValue());

        // This may ask for a login. An empty selection or a cancelled or failed login shows the
        // same select-and-connect message.
        if (Util.isEmpty(catalog) || !connectIfNeeded()) {
            JOptionPane.showMessageDialog(this,
                            Util.getResourceSafe("First.select.the.database.and.connect"));
            return null;
        }
        return catalog;
    }

    /**
     * Asks a file name in the import directory.
     * @param titleKey Title resource key.
     * @param messageKey Message resource key.
     * @param name Proposed file name.
     * @return File name or null if cancelled.
     */
    private String askFileName(final String titleKey, final String messageKey, final String name) {
        if (Util.isEmpty(importDirectory)) {
            importDirectory = Util.getAppDirectory();
        }
        final String sep = Util.getPathSeparator(importDirectory);
        final String fileName = (String) JOptionPane.showInputDialog(
                        topPanel,
                        Util.getResourceSafe(messageKey),
                        Util.getResourceSafe(titleKey), JOptionPane.QUESTION_MESSAGE, null, null,
                        importDirectory + sep + name);
        // The chosen file's folder is kept for the next dialog; cancel returns null and keeps the
        // old folder.
        if (fileName != null) {
            importDirectory = Util.getParentDirectory(fileName);
        }
        return fileName;
    }

    /**
     * Builds create table and create index statements of a table.
     * @param catalog Catalog name.
     * @param tableName Table name.
     * @param newTableName Table name of the create table statement.
     * @return Create table statement followed by create index statements.
     * @throws SQLException
     */
    private ArrayList buildCreateSqls(final String catalog, final String tableName, final String newTableName)
                    throws SQLException {
        final ArrayList sqls = new ArrayList();
        // The create statement uses newTableName, while the index statements name tableName.
        // repackageDatabases relies on this by running the index statements after the new table
        // has been renamed back to tableName.
        final StringBuilder sb = new StringBuilder("create table " + newTableName + " (");
        final ArrayList al = getColumnInfo(catalog, tableName);
        final int size = DbUtil.getSize(al);
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            final HashMap map = (HashMap) al.get(i);
            final String columnTypeName = DbUtil.getColumnTypeName(map);
            sb.append(DbUtil.getColumnName(map) + " " + columnTypeName);
            // Character types get (size), and decimal types get (size,scale) from COLUMN_SIZE and
            // DECIMAL_DIGITS. Example: a decimal of size 10 and scale 2 prints (10,2).
            if (SqlTypeChecks.isCharacter(columnTypeName)) {
                sb.append("(" + DbUtil.getColumnDisplaySize(map) + ")");
            } else if (SqlTypeChecks.isDecimal(columnTypeName) || SqlTypeChecks.isBigDecimal(columnTypeName)) {
                sb.append("(" + DbUtil.getColumnDisplaySize(map) + "," + map.get("columnScale") + ")");
            }
            if (DbUtil.isColumnNotNull(map)) {
                sb.append(" NOT NULL");
            }
        }
        sqls.add(sb.append(")").toString());

        final ArrayList indexes = getIndexInfo(catalog, tableName);
        final int indexSize = DbUtil.getSize(indexes);
        String indexName2 = "";
        for (int i = 0; i < indexSize; i++) {
            final HashMap map = (HashMap) indexes.get(i);
            final String indexName = DbUtil.getIndexName(map);
            final String indexColumnName = DbUtil.getIndexColumnName(map);
            // A row of the same index extends the previous statement: its closing parenthesis is
            // dropped and the column added. Example: IX_A on C1, then on C2, gives create index
            // IX_A on T(C1, C2). Clustered marks are not written.
            if (indexName.equals(indexName2)) {
                final String sql = (String) sqls.remove(sqls.size() - 1);
                sqls.add(Util.dropLastChar(sql) + ", " + indexColumnName + ")");
            } else {
                indexName2 = indexName;
                final String uq = DbUtil.isIndexUnique(map) ? "unique " : "";
                sqls.add("create " + uq + "index " + indexName + " on " + tableName + "(" + indexColumnName + ")");
            }
        }
        return sqls;
    }

    /**
     * Exports the selected table to a file.
     * @param titleKey Title resource key.
     * @param messageKey Message resource key.
     * @param extension File extension.
     * @param isSql Sql statements (for importSqlFile) or csv lines (for importCsvFile).
     * @return Is okay
     */
    private boolean exportTable(final String titleKey, final String messageKey, final String extension,
                    final boolean isSql) {
        final String catalog = getConnectedCatalog();
        if (catalog == null) {
            return false;
        }
        final String tableName = (tableList == null) ? null : Util.toDisplayString(tableList.getSelectedValue());

        if (Util.isEmpty(tableName)) {
            JOptionPane.showMessageDialog(this, Util.getResourceSafe("Select.the.table"));
            return false;
        }
        final String fileName = askFileName(titleKey, messageKey, tableName + extension);
        if (fileName == null) {
            return false;
        }
        // Cells are separated by a comma and a space in SQL output, and by ; in CSV, the separator
        // importCsvFile falls back to when the header has no tab.
        final String sep = isSql ? ", " : ";";
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            final ArrayList columnInfo = getColumnInfo(catalog, tableName);
            final int columnCount = DbUtil.getSize(columnInfo);
            final StringBuilder sb = new StringBuilder();
            // SQL output starts with the create table and create index statements, each ended by
            // ;. CSV output starts with a header of column names, which importRows checks against
            // the table.
            if (isSql) {
                final ArrayList sqls = buildCreateSqls(catalog, tableName, tableName);
                for (int i = 0; i < sqls.size(); i++) {
                    sb.append(sqls.get(i) + ";" + Util.LINE_SEPARATOR);
                }
            } else {
                for (int i = 0; i < columnCount; i++) {
                    sb.append((i > 0 ? sep : "") + DbUtil.getColumnName((HashMap) columnInfo.get(i)));
                }
                sb.append(Util.LINE_SEPARATOR);
            }
            statement = connection.createStatement();
            // All rows are read, and the whole file text is built in memory before a single write.
            resultSet = statement.executeQuery("select * from " + tableName);
            int rowCount = 0;
            for (; resultSet.next(); rowCount++) {
                if (isSql) {
                    sb.append("insert into " + tableName + " values(");
                }
                for (int i = 0; i < columnCount; i++) {
                    final int columnIndex = i + 1;
                    final String columnTypeName = DbUtil.getColumnTypeName((HashMap) columnInfo.get(i));
                    final String value;
                    // Dates and timestamps use the stripped formats; binary columns are written as
                    // null, so their data is not exported; other types use getString. In CSV a
                    // null becomes an empty cell, and in SQL it goes through toSqlLiteral with the
                    // column type.
                    if (SqlTypeChecks.isDate(columnTypeName)) {
                        value = Util.formatDateStripped(resultSet.getDate(columnIndex));
                    } else if (SqlTypeChecks.isTimestamp(columnTypeName)) {
                        value = Util.formatTimestampStripped(resultSet.getTimestamp(columnIndex));
                    } else if (SqlTypeChecks.isBinary(columnTypeName)) {
                        value = null;
                    } else {
                        value = resultSet.getString(columnIndex);
                    }
                    sb.append((i > 0 ? sep : "")
                                    + (isSql ? SqlTypeChecks.toSqlLiteral(value, columnTypeName) : Util.nullToEmpty(value)));
                }
                // SQL rows end with ); so that importSqlFile can split them at the semicolon.
                sb.append((isSql ? ");" : "") + Util.LINE_SEPARATOR);
            }
            FileUtils.getInstance().writeFile(fileName, sb.toString());
            prependOutput(fileName + ": "
                            + Util.formatTemplateOne("X.record.has.been.exported.successfully", Integer.toString(rowCount)));
            return true;
        } catch (Exception ec) {
            JOptionPane.showMessageDialog(this, Util.describeExceptionDefault(ec));
        } finally {
            DbUtil.closeResultSet(resultSet);
            DbUtil.closeStatement(statement);
        }
        return false;
    }

    /**
     * Exports the selected table to a csv file which importCsvFile reads.
     * @param e ActionEvent
     * @return Is okay
     */
    final boolean exportCsvFile(final ActionEvent e) {
        return exportTable("menuitem.Export.Data", "Enter.csv.extended.file.name", ".csv", false);
    }

    /**
     * Exports the selected table to a sql file which importSqlFile runs.
     * @param e ActionEvent
     * @return Is okay
     */
    final boolean exportSqlFile(final ActionEvent e) {
        return exportTable("menuitem.Export.Sql", "Enter.sql.extended.file.name", ".sql", true);
    }

    /**
     * Imports sql file: runs its statements separated by ';' as updates.
     * @param e ActionEvent
     * @return Executed sql count
     */
    final int importSqlFile(final ActionEvent e) {
        final String catalog = getConnectedCatalog();
        if (catalog == null) {
            return 0;
        }
        final String tableName = (tableList == null) ? null : Util.toDisplayString(tableList.getSelectedValue());
        // The proposed name is <selected table>.sql, or <database>.sql when no table is selected.
        final String fileName = askFileName("menuitem.Import.Sql", "Enter.sql.extended.file.name",
                        (Util.isEmpty(tableName) ? catalog : tableName) + ".sql");
        if (fileName == null) {
            return 0;
        }
        final FileUtils fileUtils = FileUtils.getInstance();
        if (fileUtils.findFile(fileName) == null) {
            JOptionPane.showMessageDialog(this, Util.formatTemplateOne("X.named.file.absent", fileName));
            return 0;
        }
        int sqlCount = 0;
        int rowCount = 0;
        String sql = null;
        try {
            // Comments and a final ; are removed first through getSqlBody, so only the separators
            // between statements remain.
            final String text = getSqlBody(fileUtils.readFile(fileName).toString());
            final int size = Util.getLength(text);
            boolean isQuoted = false;
            int start = 0;
            // Splits at ; outside single quotes. Each quote flips the quoted state, so a doubled
            // '' inside a literal flips twice and leaves it unchanged. The pass runs one step past
            // the end so that a last statement without ; still runs. Example: insert into t
            // values('a;b'); delete from t gives two statements.
            for (int i = 0; i <= size; i++) {
                if (i < size && text.charAt(i) == '\'') {
                    isQuoted = !isQuoted;
                } else if (i == size || (!isQuoted && text.charAt(i) == ';')) {
                    sql = Util.trimString(text.substring(start, i));
                    start = i + 1;
                    if (Util.isNotEmpty(sql)) {
                        // Every non-empty statement runs as an update, DDL included, and rows are
                        // added only from positive results. The first error stops the rest and
                        // reports the failing statement.
                        final int affectedRow = executeUpdateSql(sql);
                        ++sqlCount;
                        if (affectedRow > 0) {
                            rowCount += affectedRow;
                        }
                    }
                }
            }
            prependOutputLimited(fileName + ": " + Util.getResourceSafe("ExecutedSql") + ": " + sqlCount
                            + ", Processed row number:" + rowCount);
        } catch (Exception ec) {
            String message0 = "Error:" + Util.describeExceptionDefault(ec);
            if (sql != null) {
                message0 += Util.LINE_SEPARATOR + Util.getResourceSafe("ExecutedSql") + ": " + sql;
            }
            prependOutputLimited(message0);
        }
        return sqlCount;
    }

    /**
     * Repackages the tables of the connected database without their deleted rows:
     * copies the rows to a new table, drops the old table, renames the new one and re-creates its indexes.
     * @param e ActionEvent
     * @return Repackaged table count
     */
    final int repackageDatabases(final ActionEvent e) {
        final String catalog = getConnectedCatalog();
        if (catalog == null) {
            return 0;
        }
        final String confirmTitle = Util.getResourceSafe("menuitem.Repackage.Database");
        final int r = JOptionPane.showConfirmDialog(this, confirmTitle + " " + catalog + "?",
                        Util.getResourceSafe("screen.Confirm"), JOptionPane.YES_NO_OPTION);
        if (r != JOptionPane.YES_OPTION) {
            return 0;
        }
        // Reloads the table list, then repackages each listed table in turn with one Statement.
        final int tableCount = refreshTableList();
        int packedCount = 0;
        Statement statement = null;
        String sql = null;
        try {
            statement = connection.createStatement();
            for (int i = 0; i < tableCount; i++) {
                final String tableName = Util.toDisplayString(tableList.getModel().getElementAt(i));
                // Example: table ORDERS is copied into ORDERS_rpk, ORDERS is dropped, ORDERS_rpk
                // is renamed to ORDERS, and its indexes are created again.
                final String newTableName = tableName + "_rpk";
                final ArrayList sqls = buildCreateSqls(catalog, tableName, newTableName);
                sql = (String) sqls.get(0);
                statement.executeUpdate(sql);
                sql = "insert into " + newTableName + " select * from " + tableName;
                final int rowCount = statement.executeUpdate(sql);
                // In manual-commit mode the copied rows are committed before the original table is
                // dropped.
                if (!connection.getAutoCommit()) {
                    connection.commit();
                }
                sql = "drop table " + tableName;
                statement.executeUpdate(sql);
                sql = "rename table " + newTableName + " to " + tableName;
                statement.executeUpdate(sql);
                for (int k = 1; k < sqls.size(); k++) {
                    sql = (String) sqls.get(k);
                    statement.executeUpdate(sql);
                }
                // sql is cleared after each finished table, so an error message names only a
                // statement that failed. The first error stops the remaining tables, and tables
                // finished before it stay repackaged.
                sql = null;
                ++packedCount;
                prependOutputLimited(tableName + ": " + rowCount + " " + Util.getResourceSafe("Row") + ", "
                                + Util.getResourceSafe("Operation.Successful"));
            }
        } catch (Exception ec) {
            String message0 = "Error:" + Util.describeExceptionDefault(ec);
            if (sql != null) {
                message0 += Util.LINE_SEPARATOR + Util.getResourceSafe("ExecutedSql") + ": " + sql;
            }
            prependOutputLimited(message0);
        } finally {
            DbUtil.closeStatement(statement);
        }
        return packedCount;
    }

    /**
     * Waits for lock.
     * @param connectionServerId Connection serverId.
     * @return Waiting milisecond.
     */
    long waitForConnectionLock(final Long connectionServerId) throws InterruptedException, SQLException {

        // Refuses at once while stopServer's mark under LONG_ZERO is present.
        Object obj = lockedConnections.get(Util.LONG_ZERO);
        if (obj != null) {
            throw new SQLException(Util.getResourceSafe("Database.server.is.being.stopped"));

        }
        final long MAX_WAIT_MILISECOND = 60000;
        final long RANGE = 1000;
        long waitingMilisecond = 0;
        // Polls once a second. A free id is taken through tryLock, whose synchronized
        // check-and-put lets only one waiter win, and the others keep polling. A lock held for
        // 60000 ms or more raises an SQLException naming the connection. Example: a lock released
        // after three polls returns 3000.
        while (true) {

            obj = lockedConnections.get(connectionServerId);

            boolean acceptLock = (obj == null);
            if (!acceptLock) {
                if (waitingMilisecond >= MAX_WAIT_MILISECOND) {
                    // Minutes are counted whole, so the first timeout, at 60000 ms, reports 1
                    // minute.
                    long waitingMinute = waitingMilisecond / MAX_WAIT_MILISECOND;
                    String conInfo = "ConServerId:" + connectionServerId;
                    String conInfo2 =
                        (connectionInfo == null) ? null : (String) connectionInfo.get(connectionServerId);
                    if (conInfo2 != null) {
                        conInfo += ", " + conInfo2;
                    }
                    conInfo += " is locked more than " + waitingMinute + " minutes";
                    throw new SQLException(conInfo);
                }
            }

            if (acceptLock) {
                acceptLock = tryLock(connectionServerId);
                if (acceptLock) {
                    break;
                }
            }
            Thread.sleep(RANGE);
            waitingMilisecond += RANGE;

        }
        // The caller now holds the lock on this id and releases it with unlock.
        return waitingMilisecond;
    }

    /**
     * Tries to lock connection.
     * @param key key
     * @return Is okay.
     */
    private synchronized boolean tryLock(final Long key) {
        // The check and the put happen under the object monitor that unlock also uses, so two
        // threads cannot both lock the same id.
        Object obj2 = lockedConnections.get(key);
        if (obj2 != null) {
            return false;
        }
        lockedConnections.put(key, "+");
        return true;
    }

    /**
     * Unlocks connection.
     * @param key key
     */
    synchronized void unlock(final Long key) {
        // Removing an id that is not locked changes nothing.
        lockedConnections.remove(key);

    }

};
