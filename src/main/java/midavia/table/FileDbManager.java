/*
 * Manages a file-based SQL database through one shared instance. It creates and drops databases,
 * tables, indexes, users and sequences, runs INSERT, UPDATE, DELETE and SELECT statements, and
 * hands out connection slots. Two layouts are handled side by side: a single-file layout whose
 * admin and meta data are INI-style maps, and a multi-file layout whose admin data are rows of a
 * key-value header table and whose pending changes are temp rows in a data table. Most public
 * methods first refresh metadata through timestamp-checked caches into the DbMetaInfo, then
 * resolve the table, check grants, take in-memory blocks and act. Staged multi-file changes are
 * later committed or rolled back per connection in a fixed operation order.
 */
package midavia.table;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import midavia.column.ColumnExpression;
import midavia.column.ColumnList;
import midavia.column.ColumnMeta;
import midavia.column.Condition;
import midavia.column.DataRow;
import midavia.column.DbMetaInfo;
import midavia.column.IndexDefinition;
import midavia.column.IndexRow;
import midavia.column.QualifiedName;
import midavia.column.RowBase;
import midavia.column.TableInfo;
import midavia.query.SqlContext;
import midavia.query.StatementExecutor;
import midavia.common.AppLogger;
import midavia.common.CommonUtil;
import midavia.common.Constants;
import midavia.common.FileUtil;
import midavia.parser.ColumnTypeUtil;
import midavia.parser.SqlTokenizer;

/**
 * One manager serves every database; per-database state travels in the DbMetaInfo passed to each
 * call, while the block map and the metadata cache below are shared by all callers and threads.
 */
public class FileDbManager
{
    /**
     * Created lazily by getInstance; createInstance repeats the null check under the class lock,
     * so concurrent first calls end up sharing one manager.
     */
    private static FileDbManager instance;

    private static final short lockWaitLimitMillis = 1000;
    /**
     * Poll step of waitAndMarkBlock: a held block is rechecked every 250 ms, and each sleep adds
     * 250 to the total compared with the timeout.
     */
    private static final short lockWaitStepMillis = 250;
    /**
     * Wait limit for the DML block: 6 * 60 * 1000 = 360000 ms, about 1440 polls of 250 ms, after
     * which waitAndMarkBlock throws.
     */
    private static final int dmlLockTimeoutMillis = 6 * 60 * 1000; //6min
    /**
     * Wait limit for the Insert block, 180000 ms; lockTable takes Insert before DML, so its total
     * wait can reach this limit plus the DML limit.
     */
    private static final int insertLockTimeoutMillis = 3 * 60 * 1000; //3min

    /**
     * Suffix of block keys taken by lockDml and removed by releaseDml; a key is the table path, a
     * plus sign and this text.
     */
    private final String dmlKey = "DML";

    /**
     * These parts are joined by getOperationName into names such as InsertLDF or DeleteIndex,
     * which must equal entries of operationNames exactly for commit groups to be found; insertKey
     * also suffixes the Insert block key.
     */
    private final String insertKey = "Insert";
    private final String updateKey = "Update";
    private final String deleteKey = "Delete";
    private final String tableKey = "Table";
    private final String ldfKey = "LDF";
    private final String indexKey = "Index";


    //Commit/Rollback operation order
    private final String[] operationNames =
    {
        insertKey + ldfKey, insertKey + tableKey, insertKey + indexKey,
        updateKey + ldfKey, updateKey + tableKey, updateKey + indexKey,
        deleteKey + indexKey, deleteKey + tableKey, deleteKey + ldfKey
    };
    /**
     * Nine names; commitWaitingTempRows applies groups from first to last and removes their temp
     * rows from last to first, so this count bounds both loops.
     */
    private final int operationCount = operationNames.length;


    /**
     * Marked blocks: the key is path plus '+' plus operation name and the value a '+' marker; a
     * present key means the block is held. Every read and write synchronizes on the map because
     * all connections' threads share it.
     */
    private final HashMap lockedBlocks = new HashMap();  //Shared memory


    /**
     * Parsed admin and meta maps, admin row lists and the file times they were read at, keyed by
     * path plus '+' plus a suffix; putCached stores a value and its time inside one synchronized
     * block.
     */
    private final HashMap metaCache = new HashMap();  //Shared memory


    /**
     * The unsynchronized null test skips locking after the first creation; only the first calls
     * reach the synchronized createInstance.
     */
    public static FileDbManager getInstance()
    {
        if(instance == null)
            instance = createInstance();
        return instance;
    }


    /**
     * Synchronized on the class, so a second thread that passed the outer null test finds the
     * instance here and does not build another.
     */
    private static synchronized FileDbManager createInstance()
    {
        if(instance == null)
            instance = new FileDbManager();
        return instance;
    }


    /**
     * Clears CommonUtil's caches once, when the single instance is built.
     */
    private FileDbManager()
    {   CommonUtil.resetCaches();
    }
    

    /**
     * Builds a TableInfo whose table name is the file name taken from the path and whose long-data
     * path is null.
     */
    private TableInfo newTableRef(DbMetaInfo dbInfo, String filePath)
    {
        String tableName = CommonUtil.getFileName(filePath);
        return new TableInfo(dbInfo, tableName, filePath, null);
    }
    

    private TableInfo headerTableRef(DbMetaInfo dbInfo)
    {   return newTableRef(dbInfo, dbInfo.getHeaderTablePath());
    }
    

    private TableInfo dataTableRef(DbMetaInfo dbInfo)
    {   return newTableRef(dbInfo, dbInfo.getDataTablePath());
    }
    

    /**
     * Opens the header key-value table with the given task number; callers pass 3 for admin writes
     * and 1 for the plain read in readAdminRows.
     */
    private KeyValueTable newTempTask(DbMetaInfo dbInfo, byte tempTaskNumber)
    {
        TableInfo tableInfo = headerTableRef(dbInfo);
        int btempFlag = 1;
        return new KeyValueTable(tableInfo, tempTaskNumber, true);
    }
    

    /**
     * Task number 3 is used on every admin write path in this class: user, grant, connection,
     * table and index rows.
     */
    private KeyValueTable newTaskAdmin(DbMetaInfo dbInfo)
    {   int tempTaskNumber = 3;
        return newTempTask(dbInfo, (byte)tempTaskNumber);
    }
    

    /**
     * Task number 1, used only by readAdminRows to load all header rows.
     */
    private KeyValueTable newTaskDefault(DbMetaInfo dbInfo)
    {   int tempTaskNumber = 1;
        return newTempTask(dbInfo, (byte)tempTaskNumber);
    }
    

    /**
     * Opens the temp-row data table, which holds the staged changes of every connection, with the
     * given task number and row-cache choice.
     */
    private TempRowTable newTableTask(DbMetaInfo dbInfo, byte tempTaskNumber, boolean useRowCache)
    {
        TableInfo tableInfo = dataTableRef(dbInfo);
        return new TempRowTable(tableInfo, tempTaskNumber, useRowCache);
    }
    

    /**
     * Forwards the given task number with the row cache enabled.
     */
    private TempRowTable newTableTaskDefault(DbMetaInfo dbInfo, byte tempTaskNumber)
    {   int tempTaskNumber2 = 1;
        return newTableTask(dbInfo, tempTaskNumber, true);
    }
    

    /**
     * Data-table task with number 3 and the row cache on; dropTable and dropIndex use it to delete
     * the staged rows of a table or index.
     */
    private TempRowTable newTableTaskAdmin(DbMetaInfo dbInfo)
    {   int tempTaskNumber2 = 3;
        return newTableTaskDefault(dbInfo, (byte)tempTaskNumber2);
    }
    

    /**
     * Data-table task with number 1 and the row cache on; used to ask hasWaitingRows before
     * createIndex and renameTable change a table.
     */
    private TempRowTable newTableTaskDefaultAdmin(DbMetaInfo dbInfo)
    {   int tempTaskNumber2 = 1;
        return newTableTaskDefault(dbInfo, (byte)tempTaskNumber2);
    }


    /**
     * File modification time from FileUtil; the three fixUpdate methods compare it with the time
     * cached at their last read.
     */
    private long lastModifiedTime(String path)
    {   return FileUtil.getInstance().lastModified(path);
    }


    /**
     * Reads under the metaCache lock, the same lock putCached writes under.
     */
    private Object getCached(Object key)
    {   synchronized(metaCache)
        {   return metaCache.get(key);
        }
    }


    /**
     * The value and its time entry are stored in one synchronized block, so a single store never
     * leaves one without the other.
     */
    private void putCached(Object key, Object value, Object timeKey, Object time)
    {   synchronized(metaCache)
        {   metaCache.put(key, value);
            metaCache.put(timeKey, time);
        }
    }


    /**
     * Returns the parsed admin file, rereading it when forced or stale. With closeAfterUse true
     * the current time is taken as 0 and the cached one as 1, so they never match and the file is
     * always read. With false the file's modification time is compared with the cached time:
     * cached 500 and file 500 reuse the map, file 800 triggers a reread.
     */
    private HashMap fixUpdateAdminMap(DbMetaInfo dbInfo, boolean closeAfterUse) throws IOException
    {   
        String mapAdminKey = dbInfo.getAdminFilePath();
        long lastModified = closeAfterUse ? 0 : lastModifiedTime(mapAdminKey);

        String lastModifiedAdminKey = mapAdminKey + "+" + "LastModifiedAdmin";
        // Forced reads use 0 against 1 here so the comparison below always differs.
        long lastModifiedAdminOld = closeAfterUse ? 1 : CommonUtil.toLong(getCached(lastModifiedAdminKey));

        String mapDbAdminKey = mapAdminKey + "+" + "MapDbAdmin";
        HashMap mapDbAdmin = (HashMap)getCached(mapDbAdminKey);

        // A missing cached map also forces a read, which covers the first call for a path.
        boolean cacheNeedsUpdate = 
            (lastModified != lastModifiedAdminOld) || mapDbAdmin == null;

        if(cacheNeedsUpdate)
        {   mapDbAdmin = CommonUtil.readIniFile(mapAdminKey);
            // The time stored with the map is the one used in the comparison; a forced read stores
            // 0, so the next timestamp-checked read sees a different time and rereads the file
            // once more.
            putCached(mapDbAdminKey, mapDbAdmin, lastModifiedAdminKey, lastModified);
        }  

        // The DbMetaInfo is repointed when the map was reread or when it holds another map object;
        // clearing the record length and encoding makes getMaxConnections and later readers derive
        // them again from the new attributes.
        boolean dbInfoUpdate = cacheNeedsUpdate || dbInfo.getAttributes() != mapDbAdmin;
        if(dbInfoUpdate)
        {   
            dbInfo.setAttributes(mapDbAdmin);
            dbInfo.setRecordLength((Short)null);
            dbInfo.setDbEncode((Byte)null);
        }

        return mapDbAdmin;
    }

   
    /**
     * Forced variant: always rereads the admin file.
     */
    public HashMap getAdminMap(DbMetaInfo dbInfo) throws IOException
    {   boolean closeAfterUse = true;
        return fixUpdateAdminMap(dbInfo, closeAfterUse);
    }
    
    
    /**
     * Timestamp-checked variant: reuses the cached map while the file's modification time is
     * unchanged.
     */
    public HashMap getAdminMapDefault(DbMetaInfo dbInfo) throws IOException
    {   boolean closeAfterUse = false;
        return fixUpdateAdminMap(dbInfo, closeAfterUse);
    }
    

    /**
     * Same caching scheme as fixUpdateAdminMap applied to the meta file. When the map changes, it
     * is installed as the table map of the DbMetaInfo and the row and index caches are recreated,
     * so loadTableRef and loadIndexRefs parse tables again. Any failure is rethrown as an
     * SQLException.
     */
    private HashMap fixUpdateMetaMap(DbMetaInfo dbInfo, boolean closeAfterUse) throws SQLException
    {
        try
        {   
            String mapAdminKey = dbInfo.getMetaFilePath();
            long lastModified = closeAfterUse ? 0 : lastModifiedTime(mapAdminKey);

            String lastModifiedMetaKey = mapAdminKey + "+" + "LastModifiedMeta";
            long lastModifiedMetaOld = closeAfterUse ? 1 : CommonUtil.toLong(getCached(lastModifiedMetaKey));

            String mapDbMetaKey = mapAdminKey + "+" + "MapDbMeta";
            HashMap mapDbMeta = (HashMap)getCached(mapDbMetaKey);

            boolean cacheNeedsUpdate = 
                (lastModified != lastModifiedMetaOld) || mapDbMeta == null;

            if(cacheNeedsUpdate)
            {   mapDbMeta = CommonUtil.readIniFile(mapAdminKey);
                putCached(mapDbMetaKey, mapDbMeta, lastModifiedMetaKey, lastModified);
            }  

            // Compared by identity: another DbMetaInfo may have taken the same cached map, and
            // only a different object requires the table caches to be recreated.
            boolean dbInfoUpdate = cacheNeedsUpdate || dbInfo.getTables() != mapDbMeta;
            if(dbInfoUpdate)
            {   dbInfo.setTables(mapDbMeta);
                dbInfo.createRowMap();
                dbInfo.createIndexMap();
            }

            return mapDbMeta;
        }
        catch(Exception ex)
        {   throw CommonUtil.toSqlExceptionDefault("FixUpdateMapDbMetaForDbOld", ex);
        }
    }


    public HashMap getMetaMapCurrent(DbMetaInfo dbInfo) throws SQLException
    {   boolean closeAfterUse = true;
        return fixUpdateMetaMap(dbInfo, closeAfterUse);
    }
    
    
    public HashMap getMetaMapDefault(DbMetaInfo dbInfo) throws SQLException
    {   boolean closeAfterUse = false;
        return fixUpdateMetaMap(dbInfo, closeAfterUse);
    }


    /**
     * Forced refresh by layout: single-file databases reread the meta map, multi-file ones reload
     * the admin rows. The result is a HashMap or an ArrayList, which callers test with instanceof
     * or cast according to the layout.
     */
    private Object getAdminRowsOrMap(DbMetaInfo dbInfo) throws SQLException
    {   
        if(dbInfo.isSingleFileDb())
            return getMetaMapCurrent(dbInfo);
        return getAdminRowsCurrent(dbInfo);
    }
        

    /**
     * Timestamp-checked counterpart of getAdminRowsOrMap, used before statements run.
     */
    public Object getRowsOrMap(DbMetaInfo dbInfo) throws SQLException
    {
        if(dbInfo.isSingleFileDb())
            return getMetaMapDefault(dbInfo);
        return getAdminRowsDefault(dbInfo);
    }


    /**
     * Synchronized on the manager, like writeMetaFile, so admin and meta writes from different
     * threads run one at a time; encoding follows the database's encode flag.
     */
    private synchronized boolean writeAdminFile(DbMetaInfo dbInfo) throws IOException
    {   return CommonUtil.writeIniFile(dbInfo.getAdminFilePath(), dbInfo.getAttributes(), dbInfo.isEncodeOn());
    }
        

    private synchronized boolean writeMetaFile(DbMetaInfo dbInfo) throws IOException
    {   return CommonUtil.writeIniFile(dbInfo.getMetaFilePath(), dbInfo.getTables(), dbInfo.isEncodeOn());
    }


    /**
     * Saves the meta map and only after a successful write recreates the row and index caches, so
     * later lookups parse the changed schema; a failed write returns false and leaves the caches
     * as they were.
     */
    private boolean writeAndCloseFiles(DbMetaInfo dbInfo) throws IOException
    {
        if(!writeMetaFile(dbInfo))
            return false;
        dbInfo.createRowMap();
        dbInfo.createIndexMap();
        return true;
    }


    /**
     * Accepts the database only when the first key the admin map yields is [DbAttributes] and that
     * section's name equals the name from the connection URL; a null or empty map leaves the key
     * null and fails the first test.
     */
    public void checkDatabaseHeader(DbMetaInfo dbInfo) throws SQLException
    {
        HashMap mapDbAdmin = dbInfo.getAttributes();
        Iterator keysSet = mapDbAdmin == null ? null : mapDbAdmin.keySet().iterator();
        String dbAttrKey = null;

        if(keysSet != null && keysSet.hasNext())
            dbAttrKey = (String)keysSet.next();
        if(CommonUtil.notEqualsNullSafe(dbAttrKey, "[DbAttributes]"))
            throw new SQLException("Invalid database!");

        String dbName = dbInfo.getSectionValue(mapDbAdmin, "[DbAttributes]", "name");
        String dbUrlName = dbInfo.getDatabaseName();
        if(CommonUtil.notEqualsNullSafe(dbName, dbUrlName))
            throw new SQLException("Database name:" + dbUrlName + " header file discordant!");
    }


    /**
     * The parsed version is kept in the DbMetaInfo and served from there on later calls.
     * Single-file databases read version from the [DbAttributes] section, multi-file ones from the
     * DbAttributes/Generic/version header row.
     */
    private double getDbVersion(DbMetaInfo dbInfo)
    {
        Double dbVersion = dbInfo.getDbVersion();
        if(dbVersion != null)
            return dbVersion;

        String dbVersionStr = null;
        if(dbInfo.isSingleFileDb())
            dbVersionStr = dbInfo.getSectionValue(dbInfo.getAttributes(), "[DbAttributes]", "version");
        else
            dbVersionStr = findRowValue(
                dbInfo.getFieldList(), "DbAttributes", "Generic", "version", true);

        dbVersion = CommonUtil.toDouble(dbVersionStr);
        dbInfo.setDbVersion(dbVersion);

        return CommonUtil.toDouble(dbVersion);
    }


    /**
     * Compares the first three row values with the filters; a null filter matches anything.
     * Case-sensitive mode uses null-safe equality on the raw values, otherwise display strings are
     * compared ignoring case. Example: filters DbUsers, null, pass match the pass row of every
     * user.
     */
    private boolean matchesRow(Object[] rowData, String tableName, String col1, String col2, boolean columnCaseSensitive)
    {
        if(columnCaseSensitive)
        {
            if(col2 != null && CommonUtil.notEqualsNullSafe(rowData[2], col2))
                return false;
            if(col1 != null && CommonUtil.notEqualsNullSafe(rowData[1], col1))
                return false;
            if(tableName != null && CommonUtil.notEqualsNullSafe(rowData[0], tableName))
                return false;
        }
        else
        {
            if(col2 != null && CommonUtil.notEqualsIgnoreCase(CommonUtil.toDisplayString(rowData[2]), col2))
                return false;
            if(col1 != null && CommonUtil.notEqualsIgnoreCase(CommonUtil.toDisplayString(rowData[1]), col1))
                return false;
            if(tableName != null && CommonUtil.notEqualsIgnoreCase(CommonUtil.toDisplayString(rowData[0]), tableName))
                return false;
        }
        return true;
    }


    /**
     * Scans rows in list order; values are [0] group, [1] sub-group, [2] key and [3] value. Mode
     * ListRow collects all matches and returns null when none match; Row returns the first
     * matching row; any other mode returns the first match's value as a display string. No match
     * gives null in every mode.
     */
    private Object findRows(ArrayList listAdmin, String tableName, String col1, String col2, boolean columnCaseSensitive, String rowOrListRowOrVal)
    {        
        int nsize = CommonUtil.listSize(listAdmin);
        ArrayList listRow = null;
        boolean listRowFlag = CommonUtil.equalsNullSafe(rowOrListRowOrVal, "ListRow");

        for(int i = 0; i < nsize; i++)
        {
            RowBase row = (RowBase)listAdmin.get(i);
            Object[] rowData = row.getValues();

            if(matchesRow(rowData, tableName, col1, col2, columnCaseSensitive))
            {   
                // Row and value modes stop at the first match, so list order decides which of two
                // matching rows wins.
                if(!listRowFlag)
                {
                    if(CommonUtil.equalsNullSafe(rowOrListRowOrVal, "Row"))
                        return row;
                    else
                        return CommonUtil.toDisplayString(rowData[3]);
                }
                if(listRow == null)
                    listRow = new ArrayList();
                listRow.add(row);
            }            
        }

        return listRow;
    }


    private ArrayList findRowList(ArrayList listAdmin, String tableName, String col1, String col2, boolean columnCaseSensitive)
    {   String rowOrListRowOrVal = "ListRow";
        return (ArrayList)findRows(listAdmin, tableName, col1, col2, columnCaseSensitive, rowOrListRowOrVal);
    }


    private RowBase findRow(ArrayList listAdmin, String tableName, String col1, String col2, boolean columnCaseSensitive)
    {   String rowOrListRowOrVal = "Row";
        return (RowBase)findRows(listAdmin, tableName, col1, col2, columnCaseSensitive, rowOrListRowOrVal);
    }


    private String findRowValue(ArrayList listAdmin, String tableName, String col1, String col2, boolean columnCaseSensitive)
    {   String rowOrListRowOrVal = "RowValue";
        return (String)findRows(listAdmin, tableName, col1, col2, columnCaseSensitive, rowOrListRowOrVal);
    }


    /**
     * Passes only when the version is above 0 and below 1.3: 1.2 passes, while 0, negative values
     * and 1.3 or higher throw.
     */
    public void checkDbVersionSuitable(DbMetaInfo dbInfo) throws SQLException
    {
        double dbVersion = getDbVersion(dbInfo);

        //Driver version 1.2 accepts database versions between 0 and 1.3
        if(!(dbVersion <= 0 || dbVersion >= 1.3))
            return;
        throw new SQLException("This DbDriverVersion:1.2" +
            " is not suitable for DbVersion:" + dbVersion + ". So renew your DbDriver!");
    }


    /**
     * Single-file: refreshes the meta map and returns the names held by the DbMetaInfo.
     * Multi-file: takes the sub-group of each TableColumns row; a table has one row per column,
     * and the TreeSet merges them into one sorted entry per table.
     */
    public Set getTableNames(DbMetaInfo dbInfo) throws SQLException
    {
        if(dbInfo.isSingleFileDb())
        {   getMetaMapDefault(dbInfo);
            return dbInfo.getTableNames();
        }

        TreeSet tableSet = new TreeSet();
        // Null key filters return every TableColumns row of every table.
        ArrayList listTableRow = findRowList(getAdminRowsDefault(dbInfo), "TableColumns", null, null, true);
        int tsize = CommonUtil.listSize(listTableRow);

        for(int i = 0; i < tsize; i++)
        {
            RowBase rowAdmin = (RowBase)listTableRow.get(i);
            tableSet.add(CommonUtil.toDisplayString(rowAdmin.getValue(1)));
        }

        return tableSet;
    }
    

    /**
     * Refuses when the admin file, the header table or any file in the database directory already
     * exists, and when the user name is empty or longer than 20 characters. It then creates the
     * directory, writes the header rows and creates the temp-row table schema; failures during
     * creation are rethrown as SQLException.
     */
    public synchronized void createDatabase(DbMetaInfo dbInfo, String dbPassword) throws SQLException
    {
        String dbAdminPath = dbInfo.getAdminFilePath();
        FileUtil fileUtil = FileUtil.getInstance();

        if(fileUtil.exists(dbAdminPath))
            throw new SQLException(
                CommonUtil.getFileName(dbAdminPath) + 
                " " + CommonUtil.getResourceOrKey("screen.named.database.exists"));

        String dbHeader = dbInfo.getHeaderTablePath();
        if(fileUtil.exists(dbHeader))
            throw new SQLException(
                CommonUtil.getFileName(dbHeader) + 
                " " + CommonUtil.getResourceOrKey("screen.named.database.exists"));

        String dbPath = dbInfo.getFileDirPrefix();
        // Even an unrelated file in the directory makes creation fail, so a new database always
        // starts in an empty directory.
        if(CommonUtil.listSize(fileUtil.listFilesMatching(dbPath, null)) >= 1)
            throw new SQLException(
                dbPath + 
                " " + CommonUtil.getResourceOrKey("screen.named.directory.is.not.empty.for.new.database"));

        checkUserName(dbInfo.getUserName());

        try
        {
            fileUtil.makeDirs(dbPath);
            addDatabaseAttributes(dbInfo, dbPassword);
            writeDbFiles(dbInfo);
        }
        catch(Exception ex)
        {   throw CommonUtil.toSqlExceptionDefault("GenerateNewDatabase", ex);
        }
    }


    /**
     * Creates the header table schema and inserts the default attribute rows plus the creating
     * user with ALL grants and the given password; returns the createSchema result.
     */
    private boolean addDatabaseAttributes(DbMetaInfo dbInfo, String dbPassword) throws InterruptedException, SQLException
    {
        KeyValueTable tableTask = newTaskAdmin(dbInfo);
        boolean locked = tableTask.createSchema();

        ArrayList listAdmin = new ArrayList();
        // Each row is group, sub-group, key and value; getDbVersion, getMaxConnections and the
        // login methods read these rows back.
        listAdmin.add(new Object[]{"DbAttributes", "Generic", "name", dbInfo.getDatabaseName()});
        listAdmin.add(new Object[]{"DbAttributes", "Generic", "dbType", "file"});
        listAdmin.add(new Object[]{"DbAttributes", "Generic", "dbEncode", "yes"});
        // A dbMaxCon of 100 equals the lowest value getMaxConnections allows.
        listAdmin.add(new Object[]{"DbAttributes", "Generic", "dbMaxCon", Integer.toString(100)});
        listAdmin.add(new Object[]{"DbAttributes", "Generic", "version", Double.toString(1.2)});
        listAdmin.add(new Object[]{"DbAttributes", "Generic", "fileEncoding", "UTF-8"});

        String user = dbInfo.getUserName();
        // The creator gets ALL, which dropDatabase and grant later require.
        listAdmin.add(new Object[]{"DbUsers", user, "Grants", "ALL"});
        listAdmin.add(new Object[]{"DbUsers", user, "pass", dbPassword});

        tableTask.insertRowsAndClose(listAdmin);

        return locked;
    }


    /**
     * Creates the temp-row data table through the task-3 path; returns the createSchema result.
     */
    private boolean writeDbFiles(DbMetaInfo dbInfo)
    {
        TempRowTable tableTask = newTableTaskAdmin(dbInfo);
        return tableTask.createSchema();
    }


    /**
     * Multi-file databases need the ALL grant first, then login checks the password. A missing
     * directory content means no database, and three or more files still hold tables or indexes;
     * either branch below deletes only two files, the admin and meta files or the header and data
     * tables, before the directory itself.
     */
    public synchronized void dropDatabase(DbMetaInfo dbInfo, String password) throws SQLException 
    {
        try
        {
            // The grant check runs on a forced reload of the header rows.
            if(dbInfo.isMultiFileDb())
                checkGrant(dbInfo, getAdminRowsCurrent(dbInfo), "ALL");

            // A wrong password throws here, before any file is deleted.
            login(dbInfo, dbInfo.getUserName(), password);        

            String dbAdminPath = dbInfo.getAdminFilePath();
            String dbHeader = dbInfo.getHeaderTablePath();
            String dbPath = dbInfo.getFileDirPrefix();
            FileUtil fileUtil = FileUtil.getInstance();
            
            int nsize = CommonUtil.listSize(fileUtil.listFilesMatching(dbPath, null));
            if(nsize == 0)
                throw new SQLException(CommonUtil.getFileName(dbHeader) + " named database absent!");

            String dbName = dbInfo.getDatabaseName();
            if(nsize >= 3)
                throw new SQLException(CommonUtil.formatMessageOne("screen.first,delete.all.the.table.and.indexes.of.database", dbName));

            // An admin file marks the single-file layout; otherwise the header table marks the
            // multi-file layout, and neither means the database is absent.
            if(fileUtil.exists(dbAdminPath))
            {   fileUtil.deleteFileWithFallback(dbAdminPath);
                fileUtil.deleteFileWithFallback(dbInfo.getMetaFilePath());
            }
            else if(fileUtil.exists(dbHeader))
            {   fileUtil.deleteFileWithFallback(dbHeader);
                fileUtil.deleteFileWithFallback(dbInfo.getDataTablePath());
            }
            else
                throw new SQLException(CommonUtil.getFileName(dbHeader) + " named database absent!");
            fileUtil.deleteFile(dbPath);
        }
        catch(Exception ex)
        {   throw CommonUtil.toSqlExceptionDefault("DropDatabase", ex);
        }
    }


    /**
     * Same timestamp scheme as fixUpdateAdminMap applied to the header table's rows. On change,
     * the rows become the field list of the DbMetaInfo, the encoding flag is cleared and the table
     * and index caches recreated. The list comes from metaCache, so DbMetaInfo objects of one
     * database receive the same ArrayList object.
     */
    private ArrayList fixUpdateAdminRows(DbMetaInfo dbInfo, boolean closeAfterUse) throws SQLException
    {
        try
        {
            String mapAdminKey = dbInfo.getHeaderTablePath();
            long lastModified = closeAfterUse ? 0 : lastModifiedTime(mapAdminKey);

            String lastModifiedAdminMetaKey = mapAdminKey + "+" + "LastModifiedAdminMeta";
            long lastModifiedAdminMetaOld = closeAfterUse ? 1 : CommonUtil.toLong(getCached(lastModifiedAdminMetaKey));

            String mapListAdminMetaKey = mapAdminKey + "+" + "ListAdminMetaRow";
            ArrayList listAdminMeta = (ArrayList)getCached(mapListAdminMetaKey);

            boolean cacheNeedsUpdate = 
                (lastModified != lastModifiedAdminMetaOld) || listAdminMeta == null;

            if(cacheNeedsUpdate)
            {   listAdminMeta = readAdminRows(dbInfo);
                putCached(mapListAdminMetaKey, listAdminMeta, lastModifiedAdminMetaKey, lastModified);
            }  

            // Field list currently held by this DbMetaInfo, compared below with the cached list.
            ArrayList listAdminOrig = dbInfo.getFieldList();
            // A null field list or a different list object also triggers the reinstall, even when
            // the cache itself was fresh.
            boolean dbInfoUpdate = cacheNeedsUpdate || listAdminOrig == null || listAdminOrig != listAdminMeta;
            if(dbInfoUpdate)
            {   dbInfo.setFieldList(listAdminMeta);
                dbInfo.setDbEncode((Byte)null);
                dbInfo.createRowMap();
                dbInfo.createIndexMap();
            }

            return listAdminMeta;
        }
        catch(Exception ex)
        {   throw CommonUtil.toSqlExceptionDefault("FixUpdateDbAdminAndMetaRows", ex);
        }
    }


    public ArrayList getAdminRowsCurrent(DbMetaInfo dbInfo) throws SQLException
    {   boolean closeAfterUse = true;
        return fixUpdateAdminRows(dbInfo, closeAfterUse);
    }
    
    
    public ArrayList getAdminRowsDefault(DbMetaInfo dbInfo) throws SQLException
    {   boolean closeAfterUse = false;
        return fixUpdateAdminRows(dbInfo, closeAfterUse);
    }
    
    
    /**
     * Reads every row of the header table with task number 1.
     */
    private ArrayList readAdminRows(DbMetaInfo dbInfo) throws IOException, SQLException
    {
        KeyValueTable tableTask = newTaskDefault(dbInfo);
        return tableTask.selectAllRows();
    }


    /**
     * Dispatches on layout; both variants set the session user on the DbMetaInfo and return it.
     */
    public String login(DbMetaInfo dbInfo, String userName, String password) throws IOException, SQLException
    {
        if(dbInfo.isSingleFileDb())
            return loginOldDb(dbInfo, userName, password);
        return loginNewDb(dbInfo, userName, password);
    }

    
    /**
     * Looks up the user's section in the timestamp-checked admin map. An unknown user is admitted
     * only when CommonUtil.isAdminKeyValid accepts the pair. A stored password that is non-empty
     * and differs from the given one is refused unless that same check accepts it; an empty stored
     * password accepts any input.
     */
    public String loginOldDb(DbMetaInfo dbInfo, String userName, String password) throws IOException, SQLException
    {
        HashMap adminMap = getAdminMapDefault(dbInfo);
        // The section key found here serves both the lookup and extractDbUser below, which yields
        // the stored name.
        String mapDbUserKey = dbInfo.findDbUserKey(userName);
        HashMap mapDbUser = dbInfo.getSection(adminMap, mapDbUserKey);
        
        if(mapDbUser == null)
        {
            if(CommonUtil.isAdminKeyValid(userName, password))
            {   dbInfo.setUserName(userName);
                return userName;
            }
            throw new SQLException(CommonUtil.formatMessageOne("screen.dbuser.invalid", userName));
        }
                          
        String passwordDb = CommonUtil.toDisplayString(mapDbUser.get("pass"));
        if(CommonUtil.isNotEmpty(passwordDb) && CommonUtil.notEqualsNullSafe(passwordDb, password))
        {
            if(!CommonUtil.isAdminKeyValid(userName, password))
                throw new SQLException(CommonUtil.getResourceOrKey("screen.username.password.invalid"));
        }

        String userName2 = dbInfo.extractDbUser(mapDbUserKey);
        dbInfo.setUserName(userName2);
        return userName2;
    }
    

    /**
     * Multi-file login through the DbUsers/user/pass header row. The rules match loginOldDb:
     * unknown users need isAdminKeyValid, and a non-empty stored password must equal the given one
     * unless that check accepts the pair.
     */
    public String loginNewDb(DbMetaInfo dbInfo, String userName, String password) throws SQLException
    {   
        ArrayList listDataAdmin = getAdminRowsDefault(dbInfo);
        String tableName = "DbUsers";
        String colName = "pass";
        int rowValue = 1;
        boolean columnCaseSensitive = false;

        // The user is matched ignoring case, so the row of Admin is found for admin.
        RowBase rowDbUser = findRow(listDataAdmin, tableName, userName, colName, columnCaseSensitive);

        if(rowDbUser == null)
        {   
            if(CommonUtil.isAdminKeyValid(userName, password))
            {   dbInfo.setUserName(userName);
                return userName;
            }
            throw new SQLException(CommonUtil.formatMessageOne("screen.dbuser.invalid", userName));
        }
                          
        // The sub-group of the row, in its stored spelling, becomes the session user.
        String userNameOrig = CommonUtil.toDisplayString(rowDbUser.getValue(rowValue));
        String passwordProper = CommonUtil.toDisplayString(rowDbUser.getValue(3));
        
        if(CommonUtil.isNotEmpty(passwordProper) && CommonUtil.notEqualsNullSafe(passwordProper, password))
        {
            if(!CommonUtil.isAdminKeyValid(userName, password))
                throw new SQLException(CommonUtil.getResourceOrKey("screen.username.password.invalid"));
        }

        dbInfo.setUserName(userNameOrig);
        return userNameOrig;
    }
    
   
    /**
     * Returns one section of the timestamp-checked admin map, for example [DbConnection].
     */
    private HashMap getAdminSection(DbMetaInfo dbInfo, String sectionKey) throws IOException
    {   
        return dbInfo.getSection(getAdminMapDefault(dbInfo), sectionKey);
    }


    /**
     * Any exception while reading the admin section, such as an unreadable file, yields null,
     * which getDeletedRowsMap treats as an empty section.
     */
    private HashMap getMapOrNull(DbMetaInfo dbInfo, String tableBaseName)
    {
        try
        {   return getAdminSection(dbInfo, dbInfo.makeScanDeletedRowsKey(tableBaseName));
        }
        catch(Exception ex)
        {   return null;
        }
    }

     
    /**
     * The map cached in the DbMetaInfo is returned as is. Otherwise the stored section is copied
     * into a new LinkedHashMap, cached and returned, so edits touch the copy until
     * writeScanDeletedParams puts it back. The result is never null.
     */
    private HashMap getDeletedRowsMap(DbMetaInfo dbInfo, String keyName)
    {
        HashMap mapDeletedRows = dbInfo.getScanDeletedRows();
        if(mapDeletedRows != null)
            return mapDeletedRows;

        HashMap mapDeletedRowsAdminRefresh = getMapOrNull(dbInfo, keyName);

        if(CommonUtil.isDebugLevel3())
            CommonUtil.printNumbered(
                CommonUtil.lineSeparator + "*** fixUpdateScanDeletedRowsMap-STARTED ******************" +
                CommonUtil.lineSeparator + ", mapDeletedRows.AdminRefresh:" +
                mapDeletedRowsAdminRefresh
            );

        mapDeletedRows = new LinkedHashMap();

        int nsize = mapDeletedRowsAdminRefresh == null ? 0 : mapDeletedRowsAdminRefresh.size();
        if(nsize > 0)
            mapDeletedRows.putAll(mapDeletedRowsAdminRefresh);
        dbInfo.setScanDeletedRows(mapDeletedRows);
        
        return mapDeletedRows;
    }
        
    
    /**
     * Returns the parameter text stored for a row number, such as RowStart=100;RowEnd=250, taken
     * from the connection's cached map.
     */
    public String getDeletedRowParams(DbMetaInfo dbInfo, String tableName, String rowNumber)
    {    
        HashMap mapDeletedRows = getDeletedRowsMap(dbInfo, tableName);     
        if(mapDeletedRows == null)
            return null;
        return CommonUtil.toDisplayString(mapDeletedRows.get(rowNumber));
    }
    

    /**
     * Null start and end remove the entry; otherwise it is written as
     * RowStart=<start>;RowEnd=<end> with null sides as empty text. A null map or empty row number
     * changes nothing and returns false.
     */
    private boolean updateScanDeletedParams(HashMap mapDeletedRowsParams, String tableName, String rowNumber, String rowStart, String rowEnd)
    {
        if(mapDeletedRowsParams == null || CommonUtil.isEmpty(rowNumber))
            return false;           
        if(rowStart == null && rowEnd == null)
            mapDeletedRowsParams.remove(rowNumber);
        else
            mapDeletedRowsParams.put(rowNumber, 
                new StringBuilder()
                .append("RowStart=").append(CommonUtil.nullToEmpty(rowStart))
                .append(";")
                .append("RowEnd").append("=").append(CommonUtil.nullToEmpty(rowEnd))
                .toString());

        if(CommonUtil.isDebugLevel3())
            CommonUtil.printNumbered(CommonUtil.lineSeparator + "updateScanDeletedParamsMap.mapDeletedRows:" + mapDeletedRowsParams);
        
        return true;
    }


    /**
     * Edits only the connection's cached map; the admin file is written later by
     * writeScanDeletedParams.
     */
    public boolean setScanDeletedParams(DbMetaInfo dbInfo, String tableName, String rowNumber, String rowStart, String rowEnd)
    {    
        HashMap mapDeletedRows = getDeletedRowsMap(dbInfo, tableName);     
        return updateScanDeletedParams(mapDeletedRows, tableName, rowNumber, rowStart, rowEnd);
    }
    

    /**
     * Saves the cached map under the table's section and clears the cache. The admin file is
     * written only when the stored section or the cached map has entries, so an empty map never
     * adds an empty section but does empty a filled one. Any exception returns false and keeps the
     * cache.
     */
    protected boolean writeScanDeletedParams(DbMetaInfo dbInfo, String tableName2)
    {
        HashMap mapDeletedRows = dbInfo.getScanDeletedRows(); 
        if(mapDeletedRows == null)
            return false;

        try
        {
            String tableNameOrig = dbInfo.makeScanDeletedRowsKey(tableName2);
            HashMap mapTable = getAdminSection(dbInfo, tableNameOrig);
            int nsize = mapTable == null ? 0 : mapTable.size();

            boolean rowUpdated = false;
            if(nsize != 0 || !mapDeletedRows.isEmpty())
            {
                dbInfo.getAttributes().put(tableNameOrig, mapDeletedRows);
                rowUpdated = writeAdminFile(dbInfo);
            }
            if(CommonUtil.isDebugLevel3())
                CommonUtil.printNumbered(
                    CommonUtil.lineSeparator + "-writeScanDeletedParamsByFixUpdateRefresh, tableName:" + tableName2 +
                    CommonUtil.lineSeparator + "-mapDeletedRows:" + mapDeletedRows);

            dbInfo.clearScanDeletedRows();
            return rowUpdated;
        }
        catch(Exception ex)
        {   return false;
        }
    }


    /**
     * Widens the stored range of a row number to include msn and returns the map. Empty start and
     * end both become msn; an empty side alone takes msn; otherwise msn below the start or above
     * the end replaces that side. Example: RowStart=100;RowEnd=200 with 50 gives 50..200, with 300
     * gives 100..300, with 150 nothing changes.
     */
    protected HashMap updateScanDeletedRange(DbMetaInfo dbInfo, String keyName, String rowNumber, long msn)
    {
        HashMap mapDeletedRows = getDeletedRowsMap(dbInfo, keyName);

        String mapDeletedParams = mapDeletedRows == null ? 
            null : CommonUtil.toDisplayString(mapDeletedRows.get(rowNumber));
        
        String rowStartStr = CommonUtil.getParamValueDefault(mapDeletedParams, "RowStart");
        String rowEndStr = CommonUtil.getParamValueDefault(mapDeletedParams, "RowEnd");

        String nowStr = Long.toString(msn);
        boolean rowUpdated = false;

        if(CommonUtil.isEmpty(rowStartStr) && CommonUtil.isEmpty(rowEndStr))
        {
            rowStartStr = nowStr;
            rowEndStr = nowStr;
            rowUpdated = true;
        }
        else if(CommonUtil.isEmpty(rowStartStr) && CommonUtil.isNotEmpty(rowEndStr))
        {
            rowStartStr = nowStr;
            rowUpdated = true;
        }
        else if(CommonUtil.isNotEmpty(rowStartStr) && CommonUtil.isEmpty(rowEndStr))
        {
            rowEndStr = nowStr;
            rowUpdated = true;
        }
        else
        {
            if(msn < CommonUtil.toLong(rowStartStr))
            {
                rowStartStr = nowStr;
                rowUpdated = true;
            }
            if(msn > CommonUtil.toLong(rowEndStr))
            {
                rowEndStr = nowStr;
                rowUpdated = true;
            }
        }

        // A start above the end is swapped: start 300 and end 200 become 200 and 300.
        if(CommonUtil.toLong(rowStartStr) > CommonUtil.toLong(rowEndStr))
        {
            String temp = rowStartStr;
            rowStartStr = rowEndStr;
            rowEndStr = temp;
            rowUpdated = true;
        }
        
        if(rowUpdated)
            updateScanDeletedParams(mapDeletedRows, keyName, rowNumber, rowStartStr, rowEndStr);
        return mapDeletedRows;
    }


    /**
     * Reads dbMaxCon once and caches it in the record-length slot of the DbMetaInfo, which
     * fixUpdateAdminMap clears when the admin map changes. The value is clamped: negative becomes
     * 0, 0 to 99 becomes 100, above 32767 becomes 32767. Example: 50 gives 100, 500 stays 500,
     * 40000 gives 32767, and the fallback 1 passed to toIntOr also becomes 100.
     */
    private int getMaxConnections(DbMetaInfo dbInfo)
    {   
        Short maxConnections = dbInfo.getRecordLength();
        if(maxConnections != null)
            return maxConnections.shortValue();

        String colDbMaxCon = "dbMaxCon";
        String maxConnectionsStr;
        boolean columnCaseSensitive = true;

        if(!dbInfo.isSingleFileDb())
            maxConnectionsStr = findRowValue(
                dbInfo.getFieldList(), "DbAttributes", "Generic", colDbMaxCon, columnCaseSensitive);
        else
            maxConnectionsStr = dbInfo.getSectionValue(
                dbInfo.getAttributes(), "[DbAttributes]", colDbMaxCon);
        
        int maxCon = CommonUtil.toIntOr(maxConnectionsStr, 1);

        if(maxCon < 0)
            maxCon = 0;
        else if(maxCon < 100)
            maxCon = 100;
        else if(maxCon > 32767)
            maxCon = 32767;
            
        // The clamp keeps the value within short range, so this cast cannot wrap.
        dbInfo.setRecordLength(Short.valueOf((short)maxCon));
        return maxCon;
    }
    
    
    //Old db version local access
    private synchronized boolean closeUpdateOldDb(DbMetaInfo dbInfo) throws SQLException
    {                   
        // Marks the active slot's [DbConnection] entry as not busy and writes the admin file only
        // when an entry changed; read and write failures become SQLException. The active id is
        // cleared afterwards and the result is always true.
        HashMap mapDbCons;  
        try
        {   mapDbCons = getAdminSection(dbInfo, "[DbConnection]");
        }
        catch(Exception ex)
        {   throw CommonUtil.toSqlExceptionDefault("closeUpdateOldDb", ex);
        }                
        
        // An unset id becomes -1, which closeConnectionEntry refuses, so no file write follows.
        int conIdActive = CommonUtil.toIntOr(dbInfo.getActiveConId(), -1);
        boolean isUpdated = closeConnectionEntry(mapDbCons, conIdActive);

        if(isUpdated) 
        {   
            try
            {   writeAdminFile(dbInfo);
            }
            catch(Exception ex)
            {   throw CommonUtil.toSqlExceptionDefault("closeUpdateOldDbActiveConId", ex);
            }
        }

        if(CommonUtil.isDebugLevel2())
            CommonUtil.printNumbered(
                "closeUpdateActiveConId(conId:" + conIdActive + "), " +
                "closed:" + isUpdated);

        dbInfo.setActiveConId((Short)null);
        return true;
    }


    //Does not lock the related file
    private boolean closeConnectionEntry(HashMap mapConnections, int conId)
    {
        // Sets the busy parameter of the conN entry to no; an entry without it gets ;busy=no
        // appended. Example: lastOpenRefreshTime=T;busy=yes becomes lastOpenRefreshTime=T;busy=no,
        // and a missing entry becomes ;busy=no. Only the map changes; callers write the file. A
        // null map or negative id returns false.
        if(mapConnections == null || conId < 0)
            return false;                    

        // Entries are named con0, con1 and so on inside the [DbConnection] section.
        String conNStr = "con" + conId;
        String conNAttributes = (String)mapConnections.get(conNStr);
        String busyStrValue = CommonUtil.getParamValueDefault(conNAttributes, "busy");
        String busyStrValueOld = "busy=no";
        if(busyStrValue == null)
            conNAttributes = CommonUtil.nullToEmpty(conNAttributes) + ";" + busyStrValueOld;
        else
            conNAttributes = CommonUtil.replaceAll(conNAttributes, "busy=" + busyStrValue, busyStrValueOld);

        AppLogger applogger = AppLogger.getInstance();
        if(applogger.isInfoEnabled())
            applogger.info(
                CommonUtil.lineSeparator + CommonUtil.repeatChar(25, '-') + CommonUtil.lineSeparator + 
                "closeUpdateActiveConId.conId:" + conNStr + ", conNAttributes:" + conNAttributes +
                CommonUtil.lineSeparator
            );
        mapConnections.put(conNStr, conNAttributes);
        return true;
    }


    /**
     * Claims a slot in a single-file database. The [DbConnection] section is added when absent.
     * Slots con0 to conN-1 are scanned; a slot not busy is free, and a busy slot with an empty
     * refresh time or one at least 24 hours old is released and counts as free. The lowest free
     * slot is written as busy with the current time, the admin file saved, and its number becomes
     * the active id.
     */
    public synchronized boolean fixUpdateActiveConId(DbMetaInfo dbInfo) throws IOException, SQLException
    {
        HashMap mapDbCons = getAdminSection(dbInfo, "[DbConnection]");  
        if(mapDbCons == null)
        {
            mapDbCons = new LinkedHashMap();
            dbInfo.getAttributes().put("[DbConnection]", mapDbCons);
        }
                        
        boolean debugActive = CommonUtil.isDebugLevel2();
        int conIdFree = -1;  
        boolean conFound = false;  
        int maxCon = getMaxConnections(dbInfo);
        
        // The scan continues after a free slot is found, so every stale busy slot is released in
        // the same pass.
        for(int k = 0; k < maxCon; k++)
        {   
            String conNAttributes = (String)mapDbCons.get("con" + k);
            String busyStrValue = CommonUtil.getParamValueDefault(conNAttributes, "busy");
            if(CommonUtil.isYes(busyStrValue))
            {
                String lastOpenRefreshTimeStr = CommonUtil.getParamValueDefault(conNAttributes, "lastOpenRefreshTime");
                // Example: a slot refreshed 30 hours ago is released, one refreshed 2 hours ago
                // stays busy.
                if(CommonUtil.isEmpty(lastOpenRefreshTimeStr) || CommonUtil.hoursSinceString(lastOpenRefreshTimeStr) >= 24)
                {
                    boolean isUpdated = closeConnectionEntry(mapDbCons, k);
                    if(debugActive)
                        CommonUtil.printNumbered(
                        "closeUpdateMapCon(con" + k + "), " +
                        "conNAttributes:" + conNAttributes + ", " +
                        "closed:" + isUpdated);
                                        
                    // Only the first free or freed slot is taken; later ones stay free for others.
                    if(isUpdated && conIdFree < 0)
                        conIdFree = k;
                } 
            }
            else
                if(conIdFree < 0)
                    conIdFree = k;
        }   
            
        // No free slot among the maxCon entries means every slot is busy and fresh, so opening
        // fails.
        if(conIdFree < 0)
            if(!conFound)
                throw new SQLException(
                    "DbOLD max connection(" + maxCon + ") has been reached! " + 
                    "Please wait for other users to close their connections!");

        String conIdFreeKey = "con" + conIdFree; 
        // The new entry holds the current time in the default format and busy=yes, the two
        // parameters this scan and closeConnectionEntry read.
        String conIdFreeValue = 
            "lastOpenRefreshTime=" + CommonUtil.formatDateTimeDefault(CommonUtil.now()) +
            ";" + "busy" + "=" + "yes"; 

        String msgLog = null;
        AppLogger applogger = AppLogger.getInstance();
        boolean saveLogActive = applogger.isInfoEnabled();
        if(debugActive || saveLogActive)
            msgLog = CommonUtil.lineSeparator + CommonUtil.repeatChar(25, '-') + CommonUtil.lineSeparator +
                "fixUpdateActiveConId.conIdFreeKey:" + conIdFreeKey +
                ", conIdFreeValue:" + conIdFreeValue + 
                CommonUtil.lineSeparator;
                    
        if(debugActive)
            CommonUtil.printNumbered(msgLog);
        if(saveLogActive)
            applogger.info(msgLog);

        mapDbCons.put(conIdFreeKey, conIdFreeValue);
        boolean isUpdated = writeAdminFile(dbInfo);            
        dbInfo.setActiveConId(Short.valueOf((short)conIdFree));
        return isUpdated;  
    }


    /**
     * Claims a slot in a multi-file database, where each slot's DbConnections row holds its last
     * refresh time in milliseconds. Slots idle 120 minutes or more are closed during the scan,
     * which resolves their temp rows, and the most idle slot is remembered. The lowest slot
     * without a row is taken; if none exists, the most idle slot is reused when idle at least 61
     * minutes, else opening fails.
     */
    public synchronized boolean fixUpdateConnection(DbMetaInfo dbInfo) throws InterruptedException, SQLException
    {
        String colLastOpenRefreshTime = "lastOpenRefreshTime";
        // Keeps only rows whose key column is lastOpenRefreshTime; the slot number is matched on
        // the sub-group in the loop.
        ArrayList listDataAdmin = findRowList(getAdminRowsCurrent(dbInfo), "DbConnections", null, colLastOpenRefreshTime, true);
                        
        final int conUndefined = -1;
        int conIdFree = conUndefined;
        int stalestConId = conUndefined;
        long maxIdleMinutes = 0;
        boolean stalestClosed = false;
        
        boolean debugActive = CommonUtil.isDebugLevel2();
        int maxCon = getMaxConnections(dbInfo);

        for(int i = 0; i < maxCon; i++)
        {   
            // Null group and key filters pick the row whose sub-group is the slot number as text,
            // e.g. "7".
            String conNAttributes = findRowValue(
                listDataAdmin, null, Integer.toString(i), null, true);
            if(!CommonUtil.isEmpty(conNAttributes))
            {                                     
                // The value is a millisecond time, and idle minutes are measured from it.
                long lastOpenMillis = CommonUtil.toLong(conNAttributes);
                long idleMinutes = CommonUtil.minutesSinceMillis(lastOpenMillis);
                boolean conClosed = idleMinutes >= 120;
            
                if(conClosed)
                {
                    // closeUpdateCon acts on the active id, so the id is set to this slot for the
                    // call and cleared right after.
                    dbInfo.setActiveConId(Short.valueOf((short)i));
                    conClosed = closeUpdateCon(dbInfo);
                    dbInfo.setActiveConId((Short)null);
                    
                    if(debugActive)
                        CommonUtil.printNumbered(
                        "closeUpdateCon(con" + i + "), " +
                        "lastOpenMillis:" + CommonUtil.toDisplayString(CommonUtil.toTimestamp(lastOpenMillis)) + ", " +
                        "conClosed:" + conClosed);  
                }
                
                // Example: slots idle 30, 130 and 90 minutes leave the 130-minute slot as stalest;
                // it was closed above, so when that close succeeded it is reused without a second
                // close.
                if(idleMinutes > maxIdleMinutes)
                {                    
                    maxIdleMinutes = idleMinutes;
                    stalestConId = i;  
                    stalestClosed = conClosed;
                }
            }
            else
                if(conIdFree < 0)
                    conIdFree = i;
        }   
            
        if(conIdFree < 0)
        {
            // The reuse threshold of 61 minutes is below the 120-minute close threshold, so a slot
            // idle 61 to 119 minutes is closed only when a slot is needed.
            if(stalestConId >= 0 && maxIdleMinutes >= 60 + 1)
            {   
                conIdFree = stalestConId;                  
                if(!stalestClosed)  
                {                                                
                    dbInfo.setActiveConId(Short.valueOf((short)conIdFree));
                    closeUpdateCon(dbInfo);
                    dbInfo.setActiveConId((Short)null);
                }
            }
            else
                throw new SQLException(
                    new StringBuilder()
                    .append("Db max connection(")
                    .append(maxCon)
                    .append(") has been consumed!")
                    .append(CommonUtil.lineSeparator)
                    .append("Please wait for other application users to close their connections!")
                    .append(CommonUtil.lineSeparator)
                    .append("Or stop/start the db server!")
                    .toString()
                );
        }
            
        // DbConnections keys use the slot number as text.
        String conIdFreeKey = String.valueOf(conIdFree);
        long nowMillis = System.currentTimeMillis();
        
        AppLogger applogger = AppLogger.getInstance();
        boolean saveLogActive = applogger.isInfoEnabled();
        
        if(debugActive || saveLogActive)
        {
            String msgLog = CommonUtil.lineSeparator + CommonUtil.repeatChar(15, '-') + CommonUtil.lineSeparator +
                "fixUpdateActiveConId.conIdFreeKey:" + conIdFreeKey +
                ", lastOpenMillis:" + CommonUtil.toDisplayString(CommonUtil.toTimestamp(nowMillis)) + 
                CommonUtil.lineSeparator;
                    
            if(debugActive)
                CommonUtil.printNumbered(msgLog);
            if(saveLogActive)
                applogger.info(msgLog);
        }
        
        // The slot is adopted only if insertRowLocked reports success; otherwise the DbMetaInfo's
        // active id and time are left unchanged.
        KeyValueTable tableTaskMemoryLock = newTaskAdmin(dbInfo);  
        boolean isUpdated = 
            tableTaskMemoryLock.insertRowLocked(
                new Object[]{"DbConnections", conIdFreeKey, colLastOpenRefreshTime, Long.valueOf(nowMillis)}
            );  
        if(isUpdated) 
        {                                
            dbInfo.setActiveConId(Short.valueOf((short)conIdFree));
            // checkConnection later compares this time with the stored row to see whether the slot
            // was taken over.
            dbInfo.setLastModified(Long.valueOf(nowMillis));
        }
        return isUpdated;  
    }
       

    /**
     * Releases the active slot of a multi-file database: staged temp rows are resolved first, then
     * every DbConnections row of the slot is removed and the log flushed. No active id returns
     * false. Failures become SQLException and leave through sneakyThrow, so callers see it
     * although none is declared.
     */
    private boolean closeUpdateCon(DbMetaInfo dbInfo)
    {    
        try
        {
            int conIdActive = CommonUtil.toIntOr(dbInfo.getActiveConId(), -1);
            if(conIdActive < 0)
                return false;     
            
            AppLogger applogger = AppLogger.getInstance();
            if(applogger.isInfoEnabled())
                applogger.info(
                    CommonUtil.lineSeparator + CommonUtil.repeatChar(15, '-') + CommonUtil.lineSeparator + 
                    "closeUpdateActiveConId.conId:" + conIdActive +
                    CommonUtil.lineSeparator
                );                    
      
            try
            {   
                // resolveWaitingTempRows hands back an exception instead of throwing when both
                // rollback and commit failed; it is thrown here so the slot row is not removed.
                Object oTempRowManip = resolveWaitingTempRows(dbInfo);
                if(oTempRowManip instanceof Exception)
                    throw (Exception)oTempRowManip;    

                KeyValueTable tableTaskMemoryLock = newTaskAdmin(dbInfo);
                // A null key removes every row of the slot; true when at least one was removed.
                boolean isUpdated =    
                    tableTaskMemoryLock.removeEntries("DbConnections", Integer.toString(conIdActive), null, true) > 0;
                AppLogger.flush();
                return isUpdated;
            }
            catch(Exception ex)
            {   throw CommonUtil.toSqlExceptionDefault("CloseUpdateCon", ex);
            }
        }
        catch(Throwable thrown)
        {   throw sneakyThrow(thrown);
        }
    }

    
    //Rolls back the waiting rows; commits them when the rollback fails
    private Object resolveWaitingTempRows(DbMetaInfo dbInfo)
    {
        // Returns the Boolean result of the rollback, or of the commit tried after a failed
        // rollback; a failure of both is logged and returned as the exception object.
        try
        {   return rollbackWaitingTempRows(dbInfo);
        }
        catch(Exception e1)
        {   
            AppLogger.getInstance().error("RollbackWaitingTempRows has exception:" + CommonUtil.describeExceptionShort(e1));  
            try
            {  return commitAllWaitingTempRows(dbInfo);
            }
            catch(Exception e2)
            {   
                AppLogger.getInstance().error("CommitWaitingTempRows has exception:" + CommonUtil.describeExceptionShort(e2));  
                return e2;
            }
        }
    }


    /**
     * Single-file connections release their INI entry, multi-file ones their slot row and staged
     * rows; the active id is cleared afterwards and the result is always true.
     */
    public boolean closeActiveConnection(DbMetaInfo dbInfo) throws SQLException
    {   
        if(dbInfo.isSingleFileDb())
            return closeUpdateOldDb(dbInfo);

        boolean isUpdated = closeUpdateCon(dbInfo);

        if(CommonUtil.isDebugLevel2())
            CommonUtil.printNumbered(
                "closeUpdateActiveConId(conId:" + dbInfo.getActiveConId() + "), " +
                "closed:" + isUpdated);
        
        dbInfo.setActiveConId((Short)null);
        return true;
    }
    

    /**
     * Returns the table definition, cached under the lower-case name in the DbMetaInfo row map; a
     * cache hit can refresh the entry's time. Single-file: the table's section has one key per
     * column definition. Multi-file: each TableColumns row gives a column name and type, joined as
     * name, space, type, e.g. ID and INTEGER give ID INTEGER. Unknown tables give null.
     */
    private TableInfo loadTableRef(DbMetaInfo dbInfo, String tableName, boolean fromCacheIfExists, boolean setTimeCurrent) throws SQLException
    {
        HashMap mapTableRefCache = dbInfo.getRowMap();
        // Lower-casing makes T1 and t1 share one cache entry.
        String mapTableRefKey = CommonUtil.toLowerEnglish(tableName);

        if(fromCacheIfExists)
        {
            TableInfo tableInfo = (TableInfo)mapTableRefCache.get(mapTableRefKey);
            if(tableInfo != null)
            {   if(setTimeCurrent) tableInfo.touch();
                return tableInfo;
            }
        }

        TableInfo tableInfo = null;

        if(dbInfo.isSingleFileDb())
        {
            HashMap metaMap = dbInfo.getTables();
            if(metaMap == null)
                return null;

            String mapTableKey = dbInfo.findTableColumnsKey(tableName);
            HashMap mapTable = dbInfo.getSection(metaMap, mapTableKey);
            if(mapTable == null)
                return null;

            Set mapKeys = mapTable.keySet();
            String tableNameOrig = dbInfo.extractTableName(mapTableKey);
            tableInfo = new TableInfo(dbInfo, tableNameOrig);
            
            // Columns are added in the section's key order, which sets their positions.
            for(Iterator it = mapKeys.iterator(); it != null && it.hasNext();)
            {
                String colDef = (String)it.next();
                tableInfo.addColumn(new ColumnMeta(colDef));
            }
        }
        else
        {
            int rowValue = 1;
            // Rows match the table name ignoring case; the first row's sub-group supplies the
            // stored spelling.
            ArrayList listTableRow = findRowList(dbInfo.getFieldList(), "TableColumns", tableName, null, false);
            int nsize = CommonUtil.listSize(listTableRow);

            String tableNameOrig = null;
            for(int i = 0; i < nsize; i++)
            {
                RowBase rowAdmin = (RowBase)listTableRow.get(i);
                if(tableNameOrig == null)
                {   
                    tableNameOrig = CommonUtil.toDisplayString(rowAdmin.getValue(rowValue));
                    tableInfo = new TableInfo(dbInfo, tableNameOrig);
                }

                String colNameOrig = CommonUtil.toDisplayString(rowAdmin.getValue(2));
                String colDef = CommonUtil.toDisplayString(rowAdmin.getValue(3));
                colDef = colNameOrig + " " + colDef;

                tableInfo.addColumn(new ColumnMeta(colDef));
            }
        }

        // In the multi-file branch an unknown table reaches here with null, which is stored under
        // its key as well.
        mapTableRefCache.put(mapTableRefKey, tableInfo);
        return tableInfo;
    }
    

    private TableInfo getTableRefCached(DbMetaInfo dbInfo, String tableName, boolean fromCacheIfExists) throws SQLException
    {
        // Lookups through this path refresh the cached entry's time.
        boolean setTimeCurrent = true;
        return loadTableRef(dbInfo, tableName, fromCacheIfExists, setTimeCurrent);
    }
    

    public TableInfo getTableRef(DbMetaInfo dbInfo, String tableName) throws SQLException
    {
        boolean fromCacheIfExists = true;
        return getTableRefCached(dbInfo, tableName, fromCacheIfExists);
    }
    

    /**
     * Builds IndexDefinition objects for a table's indexes, cached under the lower-case table
     * name. Definitions are text such as unique=no;fields=ID,ACCOUNT, from the meta map or
     * TableIndexes rows. Each index gets the next id from 0 in map iteration order and a path from
     * buildSinPath. A definition without fields is skipped; columns are added until the first name
     * the table lacks.
     */
    private HashMap loadIndexRefs(DbMetaInfo dbInfo, String tableName, boolean fromCacheIfExists) throws SQLException
    {
        HashMap mapIndexAllRef = dbInfo.getIndexMap();
        String mapTableRefKey = CommonUtil.toLowerEnglish(tableName);

        if(fromCacheIfExists)
        {
            HashMap mapIndexes = (HashMap)mapIndexAllRef.get(mapTableRefKey);
            if(mapIndexes != null)
                return mapIndexes;
        }

        HashMap mapIndex = null;
        if(dbInfo.isSingleFileDb())
        {
            if(dbInfo.getTables() == null)
                return null;
            mapIndex = dbInfo.getTableIndexMap(tableName);
        }
        else
        {
            //Row values: TableIndexes, table name, index name, index definition
            ArrayList listTableRow = findRowList(dbInfo.getFieldList(), "TableIndexes", tableName, null, false);
            int nsize = CommonUtil.listSize(listTableRow);

            for(int i = 0; i < nsize; i++)
            {
                RowBase rowAdmin = (RowBase)listTableRow.get(i);

                if(mapIndex == null)
                    mapIndex = new HashMap();

                // The key column holds the index name and the value column its definition text.
                mapIndex.put(CommonUtil.toDisplayString(rowAdmin.getValue(2)), CommonUtil.toDisplayString(rowAdmin.getValue(3)));
            }
        }

        if(mapIndex == null)
            return null;

        // The table definition follows the same cache choice without refreshing its time.
        TableInfo tableRef = loadTableRef(dbInfo, tableName, fromCacheIfExists, false);
        HashMap mapIndexRef = null;
        short indexId = 0;

        for(Iterator it = mapIndex.keySet().iterator(); it != null && it.hasNext();)
        {
            String indexNameOrig = (String)it.next();   
            //Sample: "unique=no;fields=ID,ACCOUNT"
            String indexDefOrig = (String)mapIndex.get(indexNameOrig);

            // fields=ID, ACCOUNT splits into ID and ACCOUNT with spaces trimmed.
            String[] colNames = CommonUtil.splitTrimmed(CommonUtil.getParamValueDefault(indexDefOrig, "fields"), ",");
            int nsize3 = CommonUtil.lengthOfObjects((Object[])colNames);
            if(nsize3 <= 0)
                continue;
        
            String indexFileName = dbInfo.buildSinPath(indexNameOrig);

            IndexDefinition indexDef = new IndexDefinition(tableRef, indexNameOrig, indexFileName, indexId);
            indexId++;

            indexDef.setUnique(CommonUtil.isYes(CommonUtil.getParamValueDefault(indexDefOrig, "unique")));

            for(int k = 0; k < nsize3; k++)
            {
                ColumnMeta colRef = tableRef.getColumnByName(colNames[k]);
                if(colRef == null)
                    break;          
                indexDef.addColumn(colRef);
            }

            if(mapIndexRef == null)
                mapIndexRef = new HashMap();
            mapIndexRef.put(indexNameOrig, indexDef);
        }

        // The result is stored even when every definition was skipped and it is null; no
        // definitions at all returned earlier without storing.
        mapIndexAllRef.put(mapTableRefKey, mapIndexRef);
        return mapIndexRef;
    }


    public HashMap getIndexRefs(DbMetaInfo dbInfo, String tableName) throws SQLException
    {
        boolean fromCacheIfExists = true;
        return loadIndexRefs(dbInfo, tableName, fromCacheIfExists);
    }


    /**
     * Searches every table's indexes for the name ignoring case and returns the first match;
     * getTableNames also refreshes metadata before the search.
     */
    private IndexDefinition findIndex(DbMetaInfo dbInfo, String indexNameToSearch) throws SQLException
    {
        Set tableSet = getTableNames(dbInfo);

        if(tableSet == null)
            return null;

        for(Iterator it = tableSet.iterator(); it != null && it.hasNext();)
        {
            HashMap mapIndexRef = getIndexRefs(dbInfo, (String)it.next());

            if(mapIndexRef == null)
                continue;

            for(Iterator it2 = mapIndexRef.keySet().iterator(); it2 != null && it2.hasNext();)
            {
                String indexNameOrig = (String)it2.next();
                if(CommonUtil.equalsIgnoreCaseNullSafe(indexNameToSearch, indexNameOrig))
                    return (IndexDefinition)mapIndexRef.get(indexNameOrig);
            }
        }

        return null;
    }


    /**
     * User names must have 1 to 20 characters.
     */
    private void checkUserName(String objNameEntry) throws SQLException
    {
        int nsize2 = CommonUtil.lengthOf(objNameEntry);

        if(nsize2 <= 0)
            throw new SQLException(CommonUtil.getResourceOrKey("screen.dbuser.cannot.be.empty"));

        int dbuserSize = 20;
        if(nsize2 > dbuserSize)
            throw new SQLException(CommonUtil.getResourceOrKey("screen.dbuser.too.long"));
    }


    /**
     * Grants are a comma list in the DbUsers/user/Grants row. ALL allows anything; NONE denies
     * everything else; otherwise the exact grant name must be listed. Example:
     * BUILDTABLE,DROPTABLE allows DROPTABLE but not BUILDUSER.
     */
    private void checkGrant(DbMetaInfo dbInfo, ArrayList listDataAdmin, String column) throws SQLException
    {
        String userName = dbInfo.getUserName();

        // The user's Grants row is found ignoring case.
        String strGrants = findRowValue(listDataAdmin, "DbUsers", userName, "Grants", false);
        String[] grantsDb = CommonUtil.splitTrimmed(strGrants, ",");

        if(CommonUtil.indexOfStringExact(grantsDb, "ALL") >= 0)
            return;

        if(CommonUtil.indexOfStringExact(grantsDb, "NONE") < 0)
            if(CommonUtil.indexOfStringExact(grantsDb, column) >= 0)
                return;

        throw new SQLException("User:" + userName + " does not have grant of " + column + "!");
    }


    /**
     * Single-file: fails when a section exists for the name, adds a [DbUser:name] section with ALL
     * grants and the password, and saves the admin file. Multi-file: needs BUILDUSER, fails when
     * the name already has a Grants row, and inserts Grants and pass rows. New users start with
     * ALL in both layouts.
     */
    public boolean createUser(DbMetaInfo dbInfo, String userName, String password) throws IOException, InterruptedException, SQLException
    {
        checkUserName(userName);
            
        if(dbInfo.isSingleFileDb())
        {
            HashMap adminMap = getAdminMap(dbInfo);
            String mapDbUserKey = dbInfo.findDbUserKey(userName);

            if(mapDbUserKey != null)
                throw new SQLException(CommonUtil.formatMessageOne("screen.dbuser.already.defined", dbInfo.extractDbUser(mapDbUserKey)));

            String mapDbUserKey2 = "[DbUser:" + userName + "]";
            HashMap mapDbUser = new LinkedHashMap();
            // The new section key uses the name as typed.
            adminMap.put(mapDbUserKey2, mapDbUser);

            mapDbUser.put("Grants", "ALL");
            mapDbUser.put("pass", CommonUtil.nullToEmpty(password));

            return writeAdminFile(dbInfo);
        }

        ArrayList listAdmin = getAdminRowsCurrent(dbInfo);
        checkGrant(dbInfo, listAdmin, "BUILDUSER");

        // An existing Grants row, matched ignoring case, means the user is already defined.
        String strGrants = findRowValue(listAdmin, "DbUsers", userName, "Grants", false);
        if(strGrants != null)
            throw new SQLException(CommonUtil.formatMessageOne("screen.dbuser.already.defined", userName));

        KeyValueTable tableTask = newTaskAdmin(dbInfo);

        ArrayList listDataAdminAll = new ArrayList();
        listDataAdminAll.add(new Object[]{"DbUsers", userName, "Grants", "ALL"});
        listDataAdminAll.add(new Object[]{"DbUsers", userName, "pass", password});

        return tableTask.insertRowsAndClose(listDataAdminAll) > 0;
    }

    
    /**
     * The session user cannot be dropped. Single-file: the user's section is removed and the admin
     * file saved, with no grant check. Multi-file: dropping a user who holds ALL needs ALL, any
     * other user needs DROPUSER.
     */
    public boolean dropUser(DbMetaInfo dbInfo, String userName) throws IOException, SQLException 
    {
        if(dbInfo.isSingleFileDb())
        {
            HashMap adminMap = getAdminMap(dbInfo);
            String mapDbUserKey = dbInfo.findDbUserKey(userName);

            if(dbInfo.getSection(adminMap, mapDbUserKey) == null)
                throw new SQLException(CommonUtil.formatMessageOne("screen.dbuser.invalid", userName));

            String userNameOrig = dbInfo.extractDbUser(mapDbUserKey);

            // The single-file comparison uses exact spelling; the multi-file one below ignores
            // case.
            if(CommonUtil.equalsNullSafe(dbInfo.getUserName(), userNameOrig))
                throw new SQLException(CommonUtil.getResourceOrKey("screen.same.user.cannot.be.dropped"));

            adminMap.remove(mapDbUserKey);
            return writeAdminFile(dbInfo);
        }

        ArrayList listAdmin = getAdminRowsCurrent(dbInfo);

        if(CommonUtil.equalsIgnoreCaseNullSafe(dbInfo.getUserName(), userName))
            throw new SQLException(CommonUtil.getResourceOrKey("screen.same.user.cannot.be.dropped"));

        String strGrants = findRowValue(listAdmin, "DbUsers", userName, "Grants", false);
        if(strGrants == null)
            throw new SQLException(CommonUtil.formatMessageOne("screen.dbuser.invalid", userName));

        //A user having ALL can only be dropped by a user having ALL
        String grantsType = 
            (CommonUtil.indexOfSplit(strGrants, ",", "ALL") >= 0) ? "ALL" : "DROPUSER";

        checkGrant(dbInfo, listAdmin, grantsType);

        // A null key removes every DbUsers row of the user, Grants and pass alike.
        return newTaskAdmin(dbInfo).removeEntries("DbUsers", userName, null, true) > 0;
    }
    
 
    /**
     * Single-file: replaces the pass value, a null password stored as empty text, and saves the
     * admin file. Multi-file: needs ALTERUSER and rewrites the user's pass row.
     */
    public boolean alterUserPassword(DbMetaInfo dbInfo, String userName, String password) throws IOException, SQLException 
    {
        if(dbInfo.isSingleFileDb())
        {
            HashMap adminMap = getAdminMap(dbInfo);
            HashMap mapDbUser = dbInfo.getSection(adminMap, dbInfo.findDbUserKey(userName));
            if(mapDbUser == null)
                throw new SQLException(CommonUtil.formatMessageOne("screen.dbuser.invalid", userName));

            mapDbUser.put("pass", CommonUtil.nullToEmpty(password));

            return writeAdminFile(dbInfo);
        }

        ArrayList listAdmin = getAdminRowsCurrent(dbInfo);
        checkGrant(dbInfo, listAdmin, "ALTERUSER");

        // Value column 3 is changed on the cached row object, then written back through updateRow.
        RowBase rowUser = findRow(listAdmin, "DbUsers", userName, "pass", false);
        if(rowUser == null)
            throw new SQLException(CommonUtil.formatMessageOne("screen.dbuser.invalid", userName));

        rowUser.setValue(3, password);

        return newTaskAdmin(dbInfo).updateRow(rowUser);
    }


    /**
     * Database-level ALL passes and database-level NONE fails. Otherwise the DbUserObjGrants row
     * for user and table decides: ALL passes, NONE fails, else authType must be listed. Example:
     * database grants BUILDTABLE with table grants SELECT,INSERT allow INSERT on that table but
     * not DELETE.
     */
    private void checkTableGrant(DbMetaInfo dbInfo, ArrayList listDataAdmin, String tableName, String authType) throws SQLException
    {
        String userName = dbInfo.getUserName();

        String strGrants = findRowValue(listDataAdmin, "DbUsers", userName, "Grants", false);
        String[] grantsDb = CommonUtil.splitComma(strGrants);

        if(CommonUtil.indexOfStringExact(grantsDb, "ALL") >= 0)
            return;

        if(CommonUtil.indexOfStringExact(grantsDb, "NONE") < 0)
        {
            // Table grants are keyed by user as sub-group and table name as key, both matched
            // ignoring case.
            String strGrantsTables = findRowValue(listDataAdmin, "DbUserObjGrants", userName, tableName, false);
            String[] regGrantsDb = CommonUtil.splitTrimmed(strGrantsTables, ",");

            if(CommonUtil.indexOfStringExact(regGrantsDb, "ALL") >= 0)
                return;
            if(CommonUtil.indexOfStringExact(regGrantsDb, "NONE") < 0)
                if(CommonUtil.indexOfStringExact(regGrantsDb, authType) >= 0)
                    return;
        }
        throw new SQLException("User:" + userName + " does not have grant of " + authType + " on table:" + tableName + "!");
    }


    /**
     * Parses INSERT INTO table[(cols)] followed by VALUES(...) or SELECT .... The column list may
     * be glued to the table token, as in T(X,Y), or be its own parenthesized token after it. The
     * token after that chooses insertSelect or insertValues.
     */
    public int executeInsert(DbMetaInfo dbInfo, SqlContext sqlContext, SqlTokenizer tokenizer, int maxRowLock) throws IOException, InterruptedException, SQLException 
    {
        // Refreshes metadata so getTableRef below sees current definitions.
        getRowsOrMap(dbInfo);

        String tableName = tokenizer.getThirdToken();
        String columnClause = null;
        int pos = tableName.indexOf("(");

        if(pos >= 0)
        {   
            // Example: T(X,Y) splits into table T and clause (X,Y).
            columnClause = tableName.substring(pos);
            tableName = tableName.substring(0, pos);
        }

        TableInfo tableInfo = getTableRef(dbInfo, tableName);

        if(tableInfo == null)
            throw new SQLException("Insert table:" + tableName + " invalid!");

        // Token 3 is the first after INSERT INTO table.
        short tokenId = 3;
        String token = tokenizer.getToken(tokenId);
        boolean columnClauseInInsert = false;
        if(columnClause == null && ColumnTypeUtil.isParenthesized(token))   
        {
            columnClause = token;   
            tokenId++;  
            token = tokenizer.getToken(tokenId);
            columnClauseInInsert = true;   
        }

        String[] colNames = null;

        if(columnClause != null)
        {
            // A list glued to the table name must itself be fully parenthesized; a list from its
            // own token already passed that test.
            if(!columnClauseInInsert && !ColumnTypeUtil.isParenthesized(columnClause))
                throw new SQLException(
                    "Insert table columns must be in the parenthesis!" + 
                    CommonUtil.lineSeparator + "Example: Insert into Table(X,Y,Z) values(1,'Test',3.5)"
                );

            String columns = ColumnTypeUtil.stripParentheses(columnClause);
            if(CommonUtil.isEmpty(columns))
                throw new SQLException(
                    "Insert table columns unknown!" + 
                    CommonUtil.lineSeparator + "Example: Insert into Table(X,Y,Z) values(1,'Test',3.5)"
                );
            colNames = CommonUtil.splitComma(columns);
        }

        if(ColumnTypeUtil.isSelect(token))
            return insertSelect(dbInfo, sqlContext, tokenizer, maxRowLock, tokenId, tableInfo, colNames);
        return insertValues(dbInfo, sqlContext, tokenizer, maxRowLock, tokenId, tableInfo, colNames);
    }


    /**
     * Takes VALUES and its list as two tokens or as one, like values(1,'a'). The value count must
     * equal the column list length, or the table's column count when no list was given.
     * Single-file databases hold the table's DML block for the insert; multi-file ones check the
     * INSERT grant instead.
     */
    private int insertValues(DbMetaInfo dbInfo, SqlContext sqlContext, SqlTokenizer tokenizer, int maxRowLock, short tokenId, TableInfo tableInfo, String[] colNames) throws IOException, InterruptedException, SQLException 
    {
        String token = tokenizer.getToken(tokenId);
        boolean valueClause = ColumnTypeUtil.isValues(token);
        String listToInsert = null;

        if(valueClause)
            listToInsert = tokenizer.getToken((short)(tokenId + 1));
        else
        {
            int pos = token == null ? -1 : token.indexOf("(");
            if(pos >= 0)
            {   
                // Example: the token values(1,2) gives the keyword values and the list (1,2).
                valueClause = ColumnTypeUtil.isValues(token.substring(0, pos));
                listToInsert = token.substring(pos);
            }
            if(!valueClause)
                throw new SQLException(
                    "'values' expression missing for insert!" + 
                    CommonUtil.lineSeparator +
                    "Example: Insert into Table(X,Y,Z) values(1,'Test',3.5)"
                );
        }

        if(CommonUtil.isEmpty(listToInsert))
            throw new SQLException(
                "Values data set missing for insert!" + 
                CommonUtil.lineSeparator +
                "Example: Insert into Table(X,Y,Z) values(1,'Test',3.5)"
            );

        if(!ColumnTypeUtil.isParenthesized(listToInsert))
            throw new SQLException(
                "Values data set invalid!" + 
                CommonUtil.lineSeparator +
                "Example: Insert into Table(X,Y,Z) values(1,'Test',3.5)"
            );
                
        ArrayList listValuesColumnClause = sqlContext.parseColumnList("INSERT", ColumnTypeUtil.stripParentheses(listToInsert), 0);

        if(CommonUtil.isDebugLevel3())
            CommonUtil.printNumbered("listValuesColumnClause:" + listValuesColumnClause);

        short numValues_dataSet = (short)(listValuesColumnClause == null ? 0 : listValuesColumnClause.size());
        if(numValues_dataSet <= 0)
            throw new SQLException(
                "'values' data set missing!" + 
                CommonUtil.lineSeparator +
                "Example: Insert into Table(X,Y,Z) values(1,'Test',3.5)"
            );

        // Example: T(X,Y) VALUES(1,2,3) names two columns for three values and fails.
        if(colNames != null && colNames.length != numValues_dataSet)
            throw new SQLException(
                "Insert column set does not match data set number!"   
            );   

        int numTableColumns = tableInfo.getColumnCount();
        if(colNames == null && numTableColumns != numValues_dataSet)
            throw new SQLException(
                "Insert table set does not match data set number!"   
            );   

        StatementExecutor stExe = 
            new StatementExecutor(sqlContext);

        String tableNameOrig = tableInfo.getTableName();
        
        boolean lockActive = dbInfo.isSingleFileDb();
        if(lockActive)
            lockDml(tableInfo.getShortDataFileName());        
        else
            checkTableGrant(dbInfo, dbInfo.getFieldList(), tableNameOrig, "INSERT");
                                
        int affectedRecordCount = 0;
        try
        {  
            HashMap mapIndexRef = getIndexRefs(dbInfo, tableNameOrig);
            affectedRecordCount = stExe.processInsertRow(tableInfo, mapIndexRef, colNames, listValuesColumnClause);
            return affectedRecordCount;
        }
        finally
        {
            // affectedRecordCount stays 0 when processInsertRow throws, so scan-deleted parameters
            // are saved only after rows were written; the block is released in every case.
            if(lockActive)
            {        
                if(affectedRecordCount > 0)
                    writeScanDeletedParams(dbInfo, tableNameOrig);
                releaseDml(tableInfo.getShortDataFileName());        
            }
        }  
    }
    
    
    /**
     * Rebuilds the SELECT from the remaining tokens, runs it and inserts its result rows. Column
     * counts are checked as in insertValues, against the selected column count. Locking, grants
     * and the scan-deleted save follow insertValues.
     */
    private int insertSelect(DbMetaInfo dbInfo, SqlContext sqlContext, SqlTokenizer tokenizer, int maxRowLock, short tokenId, TableInfo tableInfo, String[] colNames) throws IOException, InterruptedException, SQLException 
    {
        int size = tokenizer == null ? 0 : tokenizer.getTokenCount();
        StringBuilder sb = new StringBuilder();

        // Tokens are joined with trailing spaces and replace the context's SQL text.
        for(int i = tokenId; i < size; i++)
            sb.append(tokenizer.getToken(i) + " ");

        sqlContext.setSql(sb.toString());

        // maxRowLock is passed on as the select's row limit.
        StatementExecutor stExeSelect = executeSelect(dbInfo, sqlContext, maxRowLock);

        String tableNameOrig = tableInfo.getTableName();
        TableInfo tableRefOrig = getTableRef(dbInfo, tableNameOrig);

        ColumnList listColumnsSelected = stExeSelect.getResult();
        int numColumns_dataSet = listColumnsSelected == null ? 0 : listColumnsSelected.getColumnCount();
        
        if(colNames != null && colNames.length != numColumns_dataSet)
            throw new SQLException(
                "Insert kolon kumesi ile Select ifadesi veriler kumesi adetleri uyumsuz!");
            
        int numTableColumns = tableRefOrig.getColumnCount();
        if(colNames == null && numTableColumns != numColumns_dataSet)
            throw new SQLException(
                "Insert tablo kumesi ile veriler kumesi adetleri uyumsuz!");

        boolean lockActive = dbInfo.isSingleFileDb();
        if(lockActive)
            lockDml(tableRefOrig.getShortDataFileName());        
        else
            checkTableGrant(dbInfo, dbInfo.getFieldList(), tableNameOrig, "INSERT");
        
        int affectedRecordCount = 0;
        try
        {  
            HashMap mapIndexRef = getIndexRefs(dbInfo, tableNameOrig);
            affectedRecordCount = stExeSelect.insertRows(tableRefOrig, mapIndexRef, colNames);
            return affectedRecordCount;
        }
        finally
        {
            if(lockActive)
            {        
                if(affectedRecordCount > 0)
                    writeScanDeletedParams(dbInfo, tableNameOrig);
                releaseDml(tableRefOrig.getShortDataFileName());        
            }
        }
    }
    
    
    /**
     * Parses the statement, refreshes metadata and opens one TableFile per FROM table with its
     * indexes, task number 1 and no row cache. Multi-file databases check SELECT on each table.
     * Returns the executor after processSelect has run with numberMax.
     */
    public StatementExecutor executeSelect(DbMetaInfo dbInfo, SqlContext sqlContext, int numberMax) throws IOException, InterruptedException, SQLException 
    {
        sqlContext.parseSelect();

        ArrayList listAdmin = null;
        if(dbInfo.isSingleFileDb())
        {
            getAdminMapDefault(dbInfo);
            getMetaMapDefault(dbInfo);
        }
        else
            listAdmin = getAdminRowsDefault(dbInfo);

        ArrayList listTableFileA = new ArrayList();
        
        int tempTaskNumber = 1;
        boolean useRowCache = false;

        short size = sqlContext.getFromCount();

        for(int i = 0; i < size; i++)
        {
            QualifiedName qualifiedName = sqlContext.getFromTable(i);
            String tableName = qualifiedName.getName();

            //A table repeated in the statement is reloaded
            boolean fromCacheIfExists = true;
            // The first table always comes from cache; a table repeated later is loaded anew, so
            // each occurrence is a separate TableInfo carrying its own alias.
            if(i > 0 && sqlContext.hasDuplicateTable(tableName))
                fromCacheIfExists = false;

            TableInfo tableInfo = getTableRefCached(dbInfo, tableName, fromCacheIfExists);

            if(tableInfo == null)
                throw new SQLException(tableName + " " + CommonUtil.getResourceOrKey("screen.named.table.invalid"));
             
            if(listAdmin != null)
                checkTableGrant(dbInfo, listAdmin, tableInfo.getTableName(), "SELECT");
                    
            // Aliases are stored lower-case.
            tableInfo.setProcessTableAlias(CommonUtil.toLowerEnglish(qualifiedName.getAlias()));

            // Index references follow the same cache choice as the table.
            HashMap mapIndexRef = loadIndexRefs(dbInfo, tableName, fromCacheIfExists);

            listTableFileA.add(new TableFile(tableInfo, mapIndexRef, (byte)tempTaskNumber, useRowCache));
        }
                
        StatementExecutor stExe = new StatementExecutor(sqlContext, listTableFileA);
        stExe.processSelect(numberMax);
        return stExe;
    }
    
    
    /**
     * Finds the index in any table, checks BUILDINDEX on that table in multi-file databases and
     * runs checkIndexRows while the table's Insert and DML blocks are held. The blocks are
     * released before return, so the returned executor is used without them.
     */
    public StatementExecutor openIndexResult(DbMetaInfo dbInfo, SqlContext sqlContext, String indexName, int maxRowLock, int executeNumberMax) throws FileNotFoundException, InterruptedException, SQLException 
    {  
        Object listAdmin = getRowsOrMap(dbInfo);
        IndexDefinition indexDef = findIndex(dbInfo, indexName);
     
        if(indexDef == null)
            throw new SQLException(indexName + " named index invalid!");
        TableInfo tableInfo2 = indexDef.getTable();
        String tableNameOrig2 = tableInfo2.getTableName();

        if(dbInfo.isMultiFileDb())
            checkTableGrant(dbInfo, (ArrayList)listAdmin, tableNameOrig2, "BUILDINDEX");

        String tablePath = tableInfo2.getShortDataFileName();
        // lockTable takes Insert then DML; releaseTable in finally frees both even when the check
        // throws.
        lockTable(tablePath);
        
        try
        {  
            ArrayList listTableFileA = new ArrayList();
            boolean useRowCache = false;
            TableFile tableFile = new TableFile(tableInfo2, useRowCache);
            tableFile.setTableDef(indexDef);
            listTableFileA.add(tableFile);  
                
            StatementExecutor stExe = 
                new StatementExecutor(sqlContext, listTableFileA);

            stExe.checkIndexRows(maxRowLock, executeNumberMax);
            return stExe;
        }
        finally
        {
            releaseTable(tablePath);
        }
    }


    /**
     * Same flow as openIndexResult for a whole table, with the database-level BUILDTABLE grant
     * instead of a table grant and checkTableRows instead of checkIndexRows.
     */
    public StatementExecutor openTableResult(DbMetaInfo dbInfo, SqlContext sqlContext, String tableName, int maxRowLock, int executeNumberMax) throws IOException, InterruptedException, SQLException 
    {
        Object listAdmin = getRowsOrMap(dbInfo);
        TableInfo tableInfo = getTableRef(dbInfo, tableName);
     
        if(tableInfo == null)
            throw new SQLException(tableName + " named table absent in database!");

        // The cast holds because multi-file databases return admin rows from getRowsOrMap.
        if(dbInfo.isMultiFileDb())
            checkGrant(dbInfo, (ArrayList)listAdmin, "BUILDTABLE");

        String tablePath = tableInfo.getShortDataFileName();
        lockTable(tablePath);
        
        try
        {  
            ArrayList listTableFileA = new ArrayList();
            boolean useRowCache = false;
            listTableFileA.add(new TableFile(tableInfo, useRowCache));

            StatementExecutor stExe = 
                new StatementExecutor(sqlContext, listTableFileA);

            stExe.checkTableRows(maxRowLock, executeNumberMax);
            return stExe;
        }
        finally
        {
            releaseTable(tablePath);
        }
    }


    /**
     * Parses UPDATE table SET assignments [WHERE condition]. Each assignment must name an existing
     * column, use = and have a right side. Single-file databases hold the table's DML block while
     * updating; multi-file ones check the UPDATE grant. Returns the count from updateRows.
     */
    public int executeUpdate(DbMetaInfo dbInfo, SqlContext sqlContext, SqlTokenizer tokenizer, int maxRowLock) throws IOException, InterruptedException, SQLException 
    {
        Object listAdmin = getRowsOrMap(dbInfo);

        String tableName = tokenizer.getSecondToken();
        TableInfo tableInfo = getTableRef(dbInfo, tableName);

        if(tableInfo == null)
            throw new SQLException("Update table:" + tableName + " invalid!");

        StringBuilder setValuesClause = new StringBuilder();
        StringBuilder whereClauseIfExists = null;
        int size = tokenizer.getTokenCount();

        // Index 3 skips UPDATE, the table name and the SET keyword.
        for(int i = 3; i < size; i++)
        {
            String token = tokenizer.getToken(i);
            // The WHERE token starts the condition buffer; tokens before it form the SET text.
            if(ColumnTypeUtil.isWhere(token))
                whereClauseIfExists = new StringBuilder();
            else if(whereClauseIfExists != null)
                ColumnTypeUtil.appendToken(whereClauseIfExists, token);
            else
                ColumnTypeUtil.appendToken(setValuesClause, token);
        }

        boolean debugActive = CommonUtil.isDebugLevel3();
        // The SET text is parsed as a list of conditions, one per assignment: X = 1, Y = 'a' gives
        // two.
        ArrayList listSetWhereClause = sqlContext.parseConditionList(setValuesClause.toString());
        if(debugActive) CommonUtil.printNumbered("listSetWhereClause:" + listSetWhereClause);

        short numValues_dataSet = (short)(listSetWhereClause == null ? 0 : listSetWhereClause.size());
        if(numValues_dataSet <= 0)
            throw new SQLException(
                "Update 'set' values missing!" + 
                CommonUtil.lineSeparator +
                "Example: Update Table Set X = 1, Y = 'Test' [Where Z <= 100]" 
            );

        for(int i = 0; i < numValues_dataSet; i++)
        {
            Condition cond = (Condition)listSetWhereClause.get(i);
            ColumnExpression colExp = cond.getLeftColumnClause();
            String colName = colExp == null ? null : colExp.getContent();
            if(tableInfo.getColumnByName(colName) == null)
                throw new SQLException(
                    CommonUtil.quoteSingle(colName) + " named column invalid!"); 

            if(!ColumnTypeUtil.isEquals(cond.getCondition()))
                throw new SQLException(
                    "Column:" + CommonUtil.quoteSingle(colName) + " must have assignment(=) expression!" +
                    CommonUtil.lineSeparator +
                    "Example: Update Table Set X = 1, Y = 'Test' [Where Z <= 100]" 
                );
            
            if(cond.getRightColumnClause() == null)
                throw new SQLException(
                    "Column:" + CommonUtil.quoteSingle(colName) + " does not have assignment expression!" +
                    CommonUtil.lineSeparator +
                    "Example: Update Table Set X = 1, Y = 'Test' [Where Z <= 100]" 
                );
        }

        Object objWhereSetSet = null;
        // A WHERE with nothing after it leaves the condition null, the same as no WHERE.
        if(CommonUtil.isNotEmpty(CommonUtil.toDisplayString(whereClauseIfExists)))
        {
            objWhereSetSet = sqlContext.parseWhereClause(whereClauseIfExists.toString());

            if(debugActive) CommonUtil.printNumbered("objWhereSetSet:" + objWhereSetSet);
            if(objWhereSetSet == null)
                throw new SQLException(
                    "Where expression unknown for update sql!"
                ); 
        }

        sqlContext.setWhereClause(objWhereSetSet);

        StatementExecutor stExe = new StatementExecutor(sqlContext);
             
        String tableNameOrig = tableInfo.getTableName();

        boolean lockActive = dbInfo.isSingleFileDb();
        if(lockActive)
            lockDml(tableInfo.getShortDataFileName());        
        else
            checkTableGrant(dbInfo, (ArrayList)listAdmin, tableNameOrig, "UPDATE");
        try
        {   
            HashMap mapIndexRef = getIndexRefs(dbInfo, tableNameOrig);
            return stExe.updateRows(tableInfo, mapIndexRef, listSetWhereClause, maxRowLock);
        }
        finally
        {
            if(lockActive)
                releaseDml(tableInfo.getShortDataFileName());        
        }
    }


    /**
     * Parses DELETE FROM table [WHERE condition]. A fourth token must be WHERE and needs a token
     * after it, and the tokens from there on form the condition; without a fourth token the
     * condition is null. Locking, grants and the scan-deleted save follow insertValues.
     */
    public int executeDelete(DbMetaInfo dbInfo, SqlContext sqlContext, SqlTokenizer tokenizer, int maxRowLock) throws IOException, InterruptedException, SQLException
    {
        Object listAdmin = getRowsOrMap(dbInfo);
        String fileName = tokenizer.getThirdToken();
        
        TableInfo tableInfo = getTableRef(dbInfo, fileName);
        
        if(tableInfo == null)
            throw new SQLException("Delete from table:" + fileName + " invalid!");
           
        boolean debugActive = CommonUtil.isDebugLevel3();
        int pos = 3;

        Object objWhereClauseSet = null;

        String token = tokenizer.getToken(pos);
        if(token != null)
        {
            if(!ColumnTypeUtil.isWhere(token))
                throw new SQLException(
                    "For delete, " + token + " expression invalid!" + 
                    CommonUtil.lineSeparator + "Example: Delete from Table [where ID = 33]" 
                );

            pos++;
            String wherClauseSet = tokenizer.getToken(pos);
            if(wherClauseSet == null)
                throw new SQLException(
                    "For delete, expression missing after 'where'!" + 
                    CommonUtil.lineSeparator + "Example: Delete from Table [where ID = 33]" 
                );

            StringBuilder sb2 = new StringBuilder(wherClauseSet);
            int c = tokenizer.getTokenCount();
            // Index 5 starts after the token already taken, so the condition covers every
            // remaining token.
            for(int i = 5; i < c; i++)
                sb2.append(" " + tokenizer.getToken(i));

            objWhereClauseSet = sqlContext.parseWhereClause(sb2.toString());
            
            if(debugActive) CommonUtil.printNumbered("objWhereClauseSet:" + objWhereClauseSet);
        }

        sqlContext.setWhereClause(objWhereClauseSet);

        StatementExecutor stExe = new StatementExecutor(sqlContext);

        String tableNameOrig = tableInfo.getTableName();

        boolean lockActive = dbInfo.isSingleFileDb();
        if(lockActive)
            lockDml(tableInfo.getShortDataFileName());        
        else
            checkTableGrant(dbInfo, (ArrayList)listAdmin, tableNameOrig, "DELETE");

        int affectedRecordCount = 0;
        try
        {   
            HashMap mapIndexRef = getIndexRefs(dbInfo, tableNameOrig);
            affectedRecordCount = stExe.deleteRows(tableInfo, mapIndexRef, maxRowLock);
            return affectedRecordCount;  
        }
        finally
        {
            if(lockActive)
            {        
                if(affectedRecordCount > 0)
                    writeScanDeletedParams(dbInfo, tableNameOrig);
                releaseDml(tableInfo.getShortDataFileName());        
            }
        }
    }


    /**
     * Creates an empty table. It fails when the data file exists, no columns parse, or the name is
     * already defined. Single-file: long text and blob columns are refused, the column definitions
     * become keys of a new section and the meta file is written. Multi-file: needs BUILDTABLE,
     * makes the long-data file when a LOB column exists, creates the data file and inserts one
     * TableColumns row per column. Returns 1.
     */
    public int createTable(DbMetaInfo dbInfo, SqlContext sqlContext, String tableName, String objectClause) throws IOException, InterruptedException, SQLException
    {
        String filePath = dbInfo.buildStbPath(tableName);
        FileUtil fileUtil = FileUtil.getInstance();

        if(fileUtil.exists(filePath))
            throw new SQLException(tableName + " named table exists!");

        List listColumnMeta = sqlContext.parseColumns(objectClause);
        int numColumns = listColumnMeta == null ? 0 : listColumnMeta.size();

        if(numColumns <= 0)
            throw new SQLException(tableName + " named table columns unknown!");

        LinkedHashMap mapCheckAdmin = null;
        String tableNameOrig = null;

        boolean lockActive = dbInfo.isSingleFileDb();
        if(lockActive)
        {            
            // Forced meta reload so the existence check sees the current file.
            getMetaMapCurrent(dbInfo);           
            String mapTableRefKey = dbInfo.findTableColumnsKey(tableName);

            if(mapTableRefKey != null)
                tableNameOrig = dbInfo.extractTableName(mapTableRefKey);
        }
        else
        {
            ArrayList listAdmin = getAdminRowsCurrent(dbInfo);
            checkGrant(dbInfo, listAdmin, "BUILDTABLE");

            RowBase rowAdmin = findRow(listAdmin, "TableColumns", tableName, null, false);
            if(rowAdmin != null)
                tableNameOrig = CommonUtil.toDisplayString(rowAdmin.getValue(1));
        }

        if(tableNameOrig != null)
            throw new SQLException(tableNameOrig + " named table exists in database!");

        ArrayList listDataAdminInsert = null;
        boolean longCharOrBlobExists = false;

        if(lockActive)
        {
            mapCheckAdmin = new LinkedHashMap();

            for(int i = 0; i < numColumns; i++)
            {
                ColumnMeta columnMeta = (ColumnMeta)listColumnMeta.get(i);
                String colDef = columnMeta.getColumnDefinition();
                // Only the keys carry the column definitions; values stay null.
                mapCheckAdmin.put(colDef, null);

                if(columnMeta.isLob())
                {
                    double dbVersion = getDbVersion(dbInfo);
                    throw new SQLException(
                        colDef + " is not supported for OldDbVersion:" + dbVersion +
                        ". Upgrade your database for using LONGCHAR or BLOB columns!"
                    ); 
                }
            }
        }
        else
        {
            listDataAdminInsert = new ArrayList();
            
            for(int i = 0; i < numColumns; i++)
            {
                ColumnMeta columnMeta = (ColumnMeta)listColumnMeta.get(i);
                // Each row is TableColumns, table name, column name, SQL type text.
                listDataAdminInsert.add(new Object[]{"TableColumns", tableName, columnMeta.getName(), columnMeta.toSqlTypeString()});
                if(columnMeta.isLob())
                    longCharOrBlobExists = true;
            }
        }

        TableInfo tableInfo = null;
        String ldfFilePath = null;

        if(longCharOrBlobExists)
        {   
            // The long-data file is created before the table file.
            ldfFilePath = dbInfo.buildSdtPath(tableName);
            tableInfo = new TableInfo(dbInfo, tableName, filePath, ldfFilePath);
            new LongDataFile(tableInfo).createFile(true);
        }

        if(lockActive)
        {
            // A single-file table starts as an empty file; writeAndCloseFiles then recreates the
            // table caches.
            fileUtil.writeFile(filePath, "");
            getMetaMapDefault(dbInfo).put(dbInfo.makeTableColumnsKey(tableName), mapCheckAdmin);
            writeAndCloseFiles(dbInfo);
        }
        else
        {
            if(tableInfo == null)
                tableInfo = new TableInfo(dbInfo, tableName, filePath, ldfFilePath);
            
            new TableFile(tableInfo).create(false);

            // The inserted rows define the table; the forced reload makes it visible to later
            // lookups.
            newTaskAdmin(dbInfo).insertRowsAndClose(listDataAdminInsert);
            getAdminRowsCurrent(dbInfo);
        }
        
        return 1;
    }


    /**
     * Parses CREATE [UNIQUE] INDEX name ON table(cols): with UNIQUE the name is token 3, ON token
     * 4 and T(A,B) token 5; without it each sits one earlier. A table may have at most 5 indexes
     * and a name at most 30 characters. Under the table's blocks it checks the name is unused,
     * validates columns, builds the index and records its definition. Returns the scan's count.
     */
    public int createIndex(DbMetaInfo dbInfo, SqlContext sqlContext, SqlTokenizer tokenizer) throws IOException, InterruptedException, SQLException
    {
        short pos = 1;
        boolean unique = ColumnTypeUtil.isUnique(tokenizer.getToken(pos));

        if(unique)
        {   pos++;
            tokenizer.getToken(pos);
        }

        short stIndex = (short)(pos + 1);
        String rawIdxName = tokenizer.getToken(stIndex);

        stIndex++;
        if(!ColumnTypeUtil.isOn(tokenizer.getToken(stIndex)))
            throw new SQLException(
                "'on' expression missing in Create Index!");

        String listWithTableName = tokenizer.getToken((short)(stIndex + 1));

        int parenPos = listWithTableName == null ? -1 : listWithTableName.indexOf("(");
        if(parenPos < 0)
            throw new SQLException(
                "Table(index columns) missing in Create Index expression!");

        String rawTableName = listWithTableName.substring(0, parenPos);
        String listColumns = listWithTableName.substring(parenPos);

        if(!ColumnTypeUtil.isParenthesized(listColumns))
            throw new SQLException(
                "Table set of Create Index invalid!");

        listColumns = ColumnTypeUtil.stripParentheses(listColumns);
        String[] listIndexFields = CommonUtil.splitComma(listColumns);

        int colCount = CommonUtil.lengthOfObjects((Object[])listIndexFields);
        if(CommonUtil.isEmpty(listColumns) || colCount <= 0)
            throw new SQLException(
                "Table columns unknown for Create Index!"
            );

        // Forced metadata reload before the limit and name checks.
        getAdminRowsOrMap(dbInfo);

        TableInfo tableRef = getTableRef(dbInfo, rawTableName);
        if(tableRef == null)
            throw new SQLException(rawTableName + " named table absent in database!");
        
        String tableNameOrig = tableRef.getTableName();
            
        HashMap mapIndexRef = getIndexRefs(dbInfo, tableNameOrig);       
        int counter = mapIndexRef == null ? 0 : mapIndexRef.size();

        int numIndexLimit = 5;
        if(counter >= numIndexLimit)
            throw new SQLException(CommonUtil.formatMessageOne("Table.maximum.index.number.is.limited.toX", Integer.toString(numIndexLimit)));

        String indexNameToCreate = rawIdxName;
        if(CommonUtil.lengthOf(indexNameToCreate) > 30)
            throw new SQLException(
                "Index: " + indexNameToCreate + 
                " name size is too big! Maximum size is " + 
                30);

        String tPath = tableRef.getShortDataFileName();
        lockTable(tPath);

        try
        {
            // Names must be unique across all tables, ignoring case.
            IndexDefinition indexDef = findIndex(dbInfo, indexNameToCreate);
            if(indexDef != null)
                throw new SQLException(indexNameToCreate + " named index has been already defined on table:" + indexDef.getTable().getTableName() + "!");
            
            // Definitions loaded by loadIndexRefs number from 0; this new one uses -1.
            short indexId = -1;

            String indexPath = dbInfo.buildSinPath(indexNameToCreate);
            indexDef = new IndexDefinition(tableRef, indexNameToCreate, indexPath, indexId);
            indexDef.setUnique(unique);

            for(int i = 0; i < colCount; i++)
            {
                String col = listIndexFields[i];          
                ColumnMeta columnMeta = tableRef.getColumnByName(col);

                if(columnMeta == null)
                    throw new SQLException(tableNameOrig + " named table doesn't have " + col + " column!");

                // UNIQUE indexes refuse nullable columns, and long text and blob columns are
                // refused for any index.
                if(unique && columnMeta.isNullable())
                    throw new SQLException(col + " is Nullable. So it is not convenient for UNIQUE index!");
                if(columnMeta.isLongChar())
                    throw new SQLException(col + " is LongChar. So it is not supported for index!");
                if(columnMeta.isBlob())
                    throw new SQLException(col + " is Blob. So it is not supported for index!");

                indexDef.addColumn(columnMeta);
            }

            boolean lockActive = dbInfo.isSingleFileDb();
            // Multi-file databases refuse while hasWaitingRows reports staged rows for the table.
            if(!lockActive && newTableTaskDefaultAdmin(dbInfo).hasWaitingRows(tableNameOrig))
                throw new SQLException("There are waiting rows to be committed or rolled back on table:" + tableNameOrig);

            // Scanning the table fills the index file; its count is the method's result.
            int affectedRecordCount = new StatementExecutor(sqlContext).executeIndexScan(indexDef);
            String indexDefStr = indexDef.describe();

            if(lockActive)
            {
                // Single-file: the table's index section is added with its first index, then the
                // meta file is saved.
                HashMap mapIndexesNew = dbInfo.getTableIndexMap(rawTableName);

                if(mapIndexesNew == null)
                {
                    mapIndexesNew = new HashMap();
                    String mapTableRefKey = dbInfo.makeTableIndexesKey(rawTableName);
                    dbInfo.getTables().put(mapTableRefKey, mapIndexesNew);
                }
                
                mapIndexesNew.put(indexNameToCreate, indexDefStr);

                writeAndCloseFiles(dbInfo);
            }
            else
            {
                newTaskAdmin(dbInfo).insertRowLocked(new Object[]{"TableIndexes", tableNameOrig, indexNameToCreate, indexDefStr});
                getAdminRowsCurrent(dbInfo);
            }

            return affectedRecordCount;  
        }
        finally
        {
            releaseTable(tPath);
        }
    }


    /**
     * Needs DROPTABLE in multi-file databases. Under the table's blocks it drops each index with
     * the flag that says the blocks are held, refreshing metadata after each. It then removes the
     * definition, plus the staged and TableColumns rows in multi-file databases, deletes the data
     * file and, if that worked, the long-data file. Returns 1 when definition and data file were
     * removed, else 0.
     */
    public int dropTable(DbMetaInfo dbInfo, String tableName) throws IOException, InterruptedException, SQLException 
    {
        Object obtDbManipMap = getAdminRowsOrMap(dbInfo);

        if(dbInfo.isMultiFileDb())
            checkGrant(dbInfo, (ArrayList)obtDbManipMap, "DROPTABLE");

        TableInfo table = getTableRef(dbInfo, tableName);
        if(table == null)
            throw new SQLException(tableName + " named table absent in database!");

        String tableNameOrig = table.getTableName();
        String tPath = table.getShortDataFileName();
        lockTable(tPath);

        boolean tableDeleted;
        try
        {   
            HashMap mapOldIndexes = getIndexRefs(dbInfo, tableNameOrig);
            // Index names are copied to an array first because dropIndex edits the maps they come
            // from.
            Object[] listIndexesOld = mapOldIndexes == null ? null : mapOldIndexes.keySet().toArray();
            int itdCount = CommonUtil.lengthOfObjects(listIndexesOld);

            for(int itd = 0; itd < itdCount; itd++)
            {
                //Table lock is already taken
                dropIndex(dbInfo, (String)listIndexesOld[itd], true);
                getRowsOrMap(dbInfo);
            }
                
            // A HashMap is the single-file meta map; otherwise the object is the admin row list.
            if(obtDbManipMap instanceof HashMap)
            {
                String mapTableRefKey = dbInfo.findTableColumnsKey(tableNameOrig);
                tableDeleted = dbInfo.getTables().remove(mapTableRefKey) != null;
                if(tableDeleted)
                    writeAndCloseFiles(dbInfo);
            }
            else
            {
                // Staged temp rows of the table are deleted first, then its TableColumns rows.
                newTableTaskAdmin(dbInfo).deleteByTableName(tableNameOrig);
                tableDeleted = newTaskAdmin(dbInfo).removeEntries("TableColumns", tableNameOrig, null, true) > 0;
                getAdminRowsCurrent(dbInfo);
            }

            if(tableDeleted)
            {
                String tableDataFilePath = dbInfo.buildStbPath(tableNameOrig);
                FileUtil fileUtil = FileUtil.getInstance();
                // The long-data file is deleted only when the data file was.
                tableDeleted = fileUtil.deleteFileWithFallback(tableDataFilePath);

                if(tableDeleted)
                    fileUtil.deleteFileWithFallback(dbInfo.buildSdtPath(tableNameOrig));
            }
        }
        finally
        {
            releaseTable(tPath);  
        }    

        return tableDeleted ? 1 : 0;  
    }


    /**
     * A true flag means the caller already holds the table's blocks: the grant check and locking
     * are skipped and the finally block releases nothing. The definition is removed from the meta
     * map or the admin rows, and the index file is deleted.
     */
    public int dropIndex(DbMetaInfo dbInfo, String indexName, boolean removeIndexFiles) throws IOException, InterruptedException, SQLException
    {
        Object obtDbManipMap = getAdminRowsOrMap(dbInfo);

        IndexDefinition indexDef = findIndex(dbInfo, indexName);
        if(indexDef == null)
            throw new SQLException(indexName + " named index is absent in database!");

        TableInfo tableRef = indexDef.getTable();
        String tableName = tableRef.getTableName();

        //When called from dropTable the table is already locked
        if(!removeIndexFiles)
        {   
            if(dbInfo.isMultiFileDb())
                checkTableGrant(dbInfo, (ArrayList)obtDbManipMap, tableName, "DROPINDEX");
            lockTable(tableRef.getShortDataFileName());
        }

        try
        {
            String indexNameOrig = indexDef.getIndexName();
            if(dbInfo.isSingleFileDb())
            {
                HashMap mapIndexes = dbInfo.getTableIndexMap(tableName);
                if(mapIndexes == null)
                    return 0;

                if(mapIndexes.remove(indexDef.getIndexName()) == null)
                    return 0;

                // An index section left empty is removed along with the index.
                if(mapIndexes.isEmpty())
                {
                    String mapTableRefKey = dbInfo.makeTableIndexesKey(tableName);
                    dbInfo.getTables().remove(mapTableRefKey);
                }
                
                writeAndCloseFiles(dbInfo);
            }
            else
            {
                newTableTaskAdmin(dbInfo).deleteByTableAndIndex(tableName, indexNameOrig);
                int affectedRecordCount = newTaskAdmin(dbInfo).removeEntries("TableIndexes", tableName, indexNameOrig, true);

                if(CommonUtil.isDebugLevel2())
                    CommonUtil.printNumbered(
                        CommonUtil.lineSeparator + "TableName:" + tableName + ", IndexName:" + indexNameOrig + " admin rows:" +
                        affectedRecordCount + " deleted!");

                getAdminRowsCurrent(dbInfo);
            }

            String indexFilePath = indexDef.getIndexPath();
            // Returns 1 only when the index file was deleted; the definition is already gone
            // either way.
            return FileUtil.getInstance().deleteFileWithFallback(indexFilePath) ? 1 : 0;
        }
        finally
        {
            if(!removeIndexFiles)
                releaseTable(tableRef.getShortDataFileName());
        }
    }


    /**
     * Needs RENAMETABLE in multi-file databases; the new name must be undefined and have no data
     * file. Under the old table's blocks it moves the data file, then the long-data file if
     * present, moving the data file back when the second move fails. Index names beginning with
     * the old table name get it replaced and their files moved: ORDERS to SALES turns ORDERS_IX
     * into SALES_IX, while IX_ORDERS keeps its name.
     */
    public int renameTable(DbMetaInfo dbInfo, String tableNameOrig, String tableNameNew) throws IOException, InterruptedException, SQLException 
    {
        Object objDbAdminList = getAdminRowsOrMap(dbInfo);
        boolean newDb = dbInfo.isMultiFileDb();

        if(newDb)
            checkGrant(dbInfo, (ArrayList)objDbAdminList, "RENAMETABLE");
        
        TableInfo tableInfoOrig = getTableRef(dbInfo, tableNameOrig);
        if(tableInfoOrig == null)
            throw new SQLException(tableNameOrig + " named table absent in database!");
        String nameOrig = tableInfoOrig.getTableName();
        
        TableInfo tableInfoNew = getTableRef(dbInfo, tableNameNew);
        if(tableInfoNew != null)
            throw new SQLException(tableInfoNew.getTableName() + " named table exists in database!");
        
        String filePathNew = dbInfo.buildStbPath(tableNameNew);
        FileUtil fileUtil = FileUtil.getInstance();

        if(fileUtil.exists(filePathNew))
            throw new SQLException(tableNameNew + " named table file externally exists!");

        String filePathOrig = dbInfo.buildStbPath(nameOrig);
        lockTable(filePathOrig);

        KeyValueTable tableTmp = null;
        try
        {   
            if(newDb && newTableTaskDefaultAdmin(dbInfo).hasWaitingRows(nameOrig))
                throw new SQLException("There are waiting rows to be committed or rolled back on table:" + nameOrig);
    
            if(!fileUtil.moveFileWithFallback(filePathOrig, filePathNew))
                throw new SQLException(tableNameOrig + " could not be renamed!");

            String ldfPathOrig = dbInfo.buildSdtPath(nameOrig);
            // The long-data file counts as present under its path or under its database file name.
            boolean ldfExists = fileUtil.getExistingFile(ldfPathOrig) != null || fileUtil.getExistingFile(CommonUtil.getDbFileName(ldfPathOrig)) != null;
            if(ldfExists && !fileUtil.moveFileWithFallback(ldfPathOrig, dbInfo.buildSdtPath(tableNameNew)))
            {   
                fileUtil.moveFileWithFallback(filePathNew, filePathOrig);
                throw new SQLException(CommonUtil.getFileName(ldfPathOrig) + " could not be renamed!");
            }

            if(!newDb)
            {
                HashMap metaMap = dbInfo.getTables();
                String mapTableKey = dbInfo.findTableColumnsKey(tableNameOrig);
                // The column section moves to the new key with its content unchanged.
                HashMap mapTable = (HashMap)metaMap.get(mapTableKey);
                metaMap.remove(mapTableKey);
                metaMap.put(dbInfo.makeTableColumnsKey(tableNameNew), mapTable);

                HashMap hmIndexesOrig = dbInfo.getTableIndexMap(nameOrig);
                HashMap hmIndexesNew = new HashMap();
                Object[] indexList = hmIndexesOrig == null ? null : hmIndexesOrig.keySet().toArray();
                int nsize = CommonUtil.lengthOfObjects(indexList);
                for(int i = 0; i < nsize; i++)
                {
                    String indexNameOrig = (String)indexList[i];
                    String indexDef = (String)hmIndexesOrig.get(indexNameOrig);
                    String indexNameNew;

                    //Index names starting with the table name follow the new table name
                    if(indexNameOrig.startsWith(nameOrig))
                    {
                        indexNameNew = CommonUtil.replaceAll(indexNameOrig, nameOrig, tableNameNew);
                        if(!fileUtil.moveFileWithFallback(dbInfo.buildSinPath(indexNameOrig), dbInfo.buildSinPath(indexNameNew)))
                            indexNameNew = indexNameOrig;
                    }
                    else
                        indexNameNew = indexNameOrig;
                    
                    hmIndexesNew.put(indexNameNew, indexDef);
                }
                // The index section is replaced only when the table had indexes.
                if(nsize > 0)
                {
                    metaMap.remove(dbInfo.makeTableIndexesKey(nameOrig));
                    metaMap.put(dbInfo.makeTableIndexesKey(tableNameNew), hmIndexesNew);
                }
                    
                writeAndCloseFiles(dbInfo);
            }
            else
            {
                tableTmp = newTaskAdmin(dbInfo);
                RowBase row = null;
            
                // Each visible header row whose sub-group is the old name is rewritten:
                // TableColumns rows get the new sub-group, TableIndexes rows also a possibly
                // renamed key, and rows of other groups are skipped.
                while((row = tableTmp.readNextVisibleRow(row)) != null)
                {
                    if(CommonUtil.notEqualsNullSafe(tableTmp.getKeySubGroup(row), nameOrig))
                        continue;
                        
                    String opType = tableTmp.getKeyMainGroup(row);                    
                    if(!CommonUtil.equalsNullSafe(opType, "TableColumns"))
                    {
                        if(!CommonUtil.equalsNullSafe(opType, "TableIndexes"))
                            continue;

                        String indexNameOrig = tableTmp.getKey(row);
                        String indexNameNew;
                        if(indexNameOrig.startsWith(nameOrig))
                        {
                            indexNameNew = CommonUtil.replaceAll(indexNameOrig, nameOrig, tableNameNew);
                            if(!fileUtil.moveFileWithFallback(dbInfo.buildSinPath(indexNameOrig), dbInfo.buildSinPath(indexNameNew)))
                                indexNameNew = indexNameOrig;
                        }
                        else
                            indexNameNew = indexNameOrig;

                        tableTmp.setKey(row, indexNameNew);
                    }
                    
                    tableTmp.setKeySubGroup(row, tableNameNew);
                    tableTmp.updateRow(row);
                }

                getAdminRowsCurrent(dbInfo);
            }
            return 1;  
        }
        finally
        {   
            if(tableTmp != null)
                tableTmp.closeData();
            releaseTable(filePathOrig);
        }
    }


    /**
     * Looks up a grant in the allowed list with the case flag passed as false; the caller keeps
     * the list's own spelling.
     */
    private int findGrantIndex(String[] grantList, String grantName)
    {
        boolean caseSensitive = true;
        return CommonUtil.indexOfStringWithCase(grantList, grantName, !caseSensitive);
    }


    /**
     * Defines a sequence row in the _DB_Sequence table, creating the table on first use. Defaults
     * are minimum 1, start 1, increment 1 and a maximum of twenty 9s, without cycling. The name
     * must have 1 to 20 characters, the increment must not be 0 and the minimum must not exceed
     * the maximum. Returns 1.
     */
    public int createSequence(DbMetaInfo dbInfo, SqlContext sqlContext, String sequenceName, SqlTokenizer tokenizer) throws IOException, InterruptedException, SQLException
    {
        int size = CommonUtil.lengthOf(sequenceName);
        if(size <= 0)
            throw new SQLException("SequenceName can not be empty!");
        int maxLen = 20;
        if(size > maxLen)
            throw new SQLException("SequenceName is too long! MaxLen:" + maxLen);

        BigDecimal minValue = CommonUtil.oneDecimal;
        BigDecimal maxValue = null;
        BigDecimal startValue = minValue;
        BigDecimal increment = CommonUtil.oneDecimal;

        boolean hasCycle = false;
        int tokenCount = tokenizer == null ? 0 : tokenizer.getTokenCount();

        // Options start at token 3. CYCLE and NOCYCLE are flags; STARTVALUE, MINVALUE, MAXVALUE
        // and INCREMENT read the next token as a number, which the loop then meets again and
        // passes over like any unknown token.
        for(int i = 3; i < tokenCount; i++)
        {   
            String token = tokenizer.getToken(i);
            if(CommonUtil.equalsIgnoreCaseNullSafe(token, "CYCLE"))
                hasCycle = true;
            else if(CommonUtil.equalsIgnoreCaseNullSafe(token, "NOCYCLE"))
                hasCycle = false;
            else
            {
                // A missing or non-numeric value gives null, which fails below once the option is
                // recognized.
                BigDecimal value = CommonUtil.toBigDecimalOrNull(i + 1 < tokenCount ? (Object)tokenizer.getToken(i + 1) : (Object)null);

                if(CommonUtil.equalsIgnoreCaseNullSafe(token, "STARTVALUE"))
                    startValue = value;
                else if(CommonUtil.equalsIgnoreCaseNullSafe(token, "MINVALUE"))
                    minValue = value; 
                else if(CommonUtil.equalsIgnoreCaseNullSafe(token, "MAXVALUE"))
                    maxValue = value;     
                else if(CommonUtil.equalsIgnoreCaseNullSafe(token, "INCREMENT"))
                    increment = value;    
                else
                    continue;    
                if(value == null)
                    throw new SQLException(
                        "Value after " + CommonUtil.quoteSingle(token) + " is invalid!"); 
            }
        }

        if(increment.compareTo(CommonUtil.zeroDecimal) == 0)
            throw new SQLException("Increment value can not be ZERO!"); 

        // The start is clamped into the range afterwards: MINVALUE 5 with the default start 1
        // starts at 5.
        if(maxValue == null)
            maxValue = new BigDecimal(CommonUtil.repeatChar(20, '9'));
        if(minValue.compareTo(maxValue) > 0)
            throw new SQLException("MinValue can not be greater than MaxValue!"); 
        if(minValue.compareTo(startValue) > 0)
            startValue = minValue;
        if(maxValue.compareTo(startValue) < 0)
            startValue = maxValue;

        // The stored value is one step before the start, so the first nextSequenceValue returns
        // the start: START 10 INCREMENT 5 stores 5, and the first call adds 5 to give 10.
        BigDecimal currentValue = startValue.subtract(increment);

        // Sequences need BUILDTABLE and use the header rows to see whether _DB_Sequence exists.
        ArrayList listAdmin = getAdminRowsCurrent(dbInfo);
        checkGrant(dbInfo, listAdmin, "BUILDTABLE");

        ArrayList listValuesColumn = null;
        String sequenceTableName = "_DB_Sequence";
        
        if(findRow(listAdmin, "TableColumns", sequenceTableName, null, false) == null)
        {
            String tableCols = "SequenceName VARCHAR(20) NOT NULL, CurrentValue BIGDECIMAL NOT NULL, Increment BIGDECIMAL NOT NULL, MinValue BIGDECIMAL NOT NULL, MaxValue BIGDECIMAL NOT NULL, Cycle BYTE";
            createTable(dbInfo, sqlContext, sequenceTableName, tableCols);
        }
        else
        {
            sqlContext.setSql(
                "SELECT CurrentValue FROM " + sequenceTableName + " " +
                "WHERE" + " " + "SequenceName" + " = " + CommonUtil.quoteSingle(sequenceName)
            );
            listValuesColumn = executeSelect(dbInfo, sqlContext, 0).getRows();
        }

        int len = (listValuesColumn == null ? 0 : listValuesColumn.size());
        if(len > 0)
            throw new SQLException("SequenceName:" + sequenceName + " has already been defined!");

        // Numbers are written as plain decimal text and the cycle flag as 1 or 0.
        sqlContext.setSql(
            "INSERT INTO " + sequenceTableName + "(" +
            "SequenceName" + "," + 
            "CurrentValue" + "," + 
            "Increment" + "," + 
            "MinValue" + "," + 
            "MaxValue" + "," + 
            "Cycle" + ") " +
            "VALUES" + "(" + 
            CommonUtil.quoteSingle(sequenceName) + "," + 
            currentValue.toString() + "," + 
            increment.toString() + "," + 
            minValue.toString() + "," + 
            maxValue.toString() + "," + 
            (hasCycle ? 1 : 0) + ")"
        );
        // The generated statement places each clause in the token position executeInsert reads.
        SqlTokenizer insertTokenizer = ColumnTypeUtil.tokenizeWhitespace(sqlContext.getSql());

        int maxRowLock = 0;
        // The insert is committed at once only on a connection in manual-commit mode.
        if(executeInsert(dbInfo, sqlContext, insertTokenizer, maxRowLock) >= 1)
            commitIfManual(sqlContext, dbInfo);        

        return 1;
    }

    
    /**
     * Commits all waiting temp rows of the connection when its JDBC connection has auto-commit
     * off; returns false otherwise or when nothing was committed.
     */
    private boolean commitIfManual(SqlContext sqlContext, DbMetaInfo dbInfo) throws SQLException
    { 
        Connection conn = sqlContext == null ? null : sqlContext.getConnection();
        boolean committed = false;
        if(conn != null && !conn.getAutoCommit())
            committed = commitAllWaitingTempRows(dbInfo);
        return committed;
    }
    

    /**
     * Needs DROPTABLE. The sequence must be listed in _DB_Sequence; its row is deleted, the delete
     * committed on a manual-commit connection, and the table dropped when this was its only
     * sequence. Returns 1.
     */
    public int dropSequence(DbMetaInfo dbInfo, SqlContext sqlContext, String sequenceName) throws IOException, InterruptedException, SQLException
    {
        ArrayList listAdmin = getAdminRowsCurrent(dbInfo);
        checkGrant(dbInfo, listAdmin, "DROPTABLE");
        
        String sequenceTableName = "_DB_Sequence";
        if(findRow(listAdmin, "TableColumns", sequenceTableName, null, false) == null)
            throw new SQLException(
                "SequenceName:" + sequenceName + " and Table:" + sequenceTableName + " are absent!");

        sqlContext.setSql("SELECT SequenceName FROM " + sequenceTableName);
        ArrayList listValuesColumn = executeSelect(dbInfo, sqlContext, 0).getRows();
        int len = (listValuesColumn == null ? 0 : listValuesColumn.size());

        boolean found = false;
        for(int i = 0; i < len; i++)
            if(CommonUtil.equalsNullSafe(sequenceName, ((Object[])listValuesColumn.get(i))[0]))
            {   found = true;
                break;
            }
        if(!found)
            throw new SQLException("SequenceName:" + sequenceName + " does not exist!");

        String deleteSql = 
            "DELETE FROM " + sequenceTableName + " " + 
            "WHERE" + " " + "SequenceName" + " = " + CommonUtil.quoteSingle(sequenceName);
        sqlContext.setSql(deleteSql);
        
        if(executeDelete(dbInfo, sqlContext, ColumnTypeUtil.tokenizeWhitespace(deleteSql), 0) >= 1)
        {
            // The commit runs before the drop, so the staged delete is applied first.
            commitIfManual(sqlContext, dbInfo); 
            //The last sequence takes its table away
            if(len <= 1)
                dropTable(dbInfo, sequenceTableName);
        }

        return 1;
    }


    /**
     * Adds the increment through an UPDATE, commits this connection's staged _DB_Sequence rows so
     * the value is written, then reads it back. A value beyond MaxValue or below MinValue ends the
     * sequence unless Cycle is set; then it wraps to the other bound, which is stored and
     * committed. Example: min 1, max 3, increment 1, current 3 updates to 4 and cycles to 1.
     */
    public BigDecimal nextSequenceValue(DbMetaInfo dbInfo, SqlContext sqlContext, String sequenceName) throws IOException, InterruptedException, SQLException
    {
        String sequenceTableName = "_DB_Sequence";
        String whereClause = "WHERE SequenceName = " + CommonUtil.quoteSingle(sequenceName);
    
        sqlContext.setSql("UPDATE _DB_Sequence SET CurrentValue = CurrentValue + Increment " + whereClause);

        SqlTokenizer updateTokenizer = ColumnTypeUtil.tokenizeWhitespace(sqlContext.getSql());
        if(executeUpdate(dbInfo, sqlContext, updateTokenizer, 0) != 1)
            throw new SQLException("SequenceName:" + sequenceName + " is invalid!");

        TableFile tableFile = null;
        // Only staged rows for _DB_Sequence are committed; other staged changes of the connection
        // stay pending.
        commitWaitingTempRows(dbInfo, tableFile, "_DB_Sequence");

        sqlContext.setSql("SELECT CurrentValue, MinValue, MaxValue, Cycle FROM _DB_Sequence " + whereClause);

        ArrayList listValuesColumn = executeSelect(dbInfo, sqlContext, 0).getRows();

        int len = (listValuesColumn == null ? 0 : listValuesColumn.size());

        if(len == 0)
            throw new SQLException("SequenceName:" + sequenceName + " row is absent!");
        if(len > 1)
            throw new SQLException("SequenceName:" + sequenceName + " row is repeated!");

        Object[] listSelectsColumn = (Object[])listValuesColumn.get(0);
        BigDecimal currentValue = CommonUtil.toBigDecimal(listSelectsColumn[0]);
        BigDecimal minValue = CommonUtil.toBigDecimal(listSelectsColumn[1]);
        BigDecimal maxValue = CommonUtil.toBigDecimal(listSelectsColumn[2]);

        boolean isGreatherThanMax = currentValue.compareTo(maxValue) > 0;
        boolean isSmallerThanMin = currentValue.compareTo(minValue) < 0;

        if(isGreatherThanMax || isSmallerThanMin)
        {
            if(CommonUtil.toInt(listSelectsColumn[3]) == 0)
                throw new SQLException("SequenceName:" + sequenceName + " has been finished!");

            //Cycle to the other end of the range
            currentValue = isGreatherThanMax ? minValue : maxValue;

            sqlContext.setSql("UPDATE _DB_Sequence SET CurrentValue = " + currentValue.toString() + " " + whereClause);
            executeUpdate(dbInfo, sqlContext, ColumnTypeUtil.tokenizeWhitespace(sqlContext.getSql()), 0);
            commitWaitingTempRows(dbInfo, tableFile, "_DB_Sequence");
        }
        
        return currentValue;
    }


    /**
     * Reads the stored value without changing it; before the first nextSequenceValue it is the
     * start minus the increment. Fails unless exactly one row matches.
     */
    public BigDecimal currentSequenceValue(DbMetaInfo dbInfo, SqlContext sqlContext, String sequenceName) throws IOException, InterruptedException, SQLException
    {
        String sequenceTableName = "_DB_Sequence";
        sqlContext.setSql("SELECT CurrentValue FROM _DB_Sequence WHERE SequenceName = " + CommonUtil.quoteSingle(sequenceName));

        ArrayList listColumns = executeSelect(dbInfo, sqlContext, 0).getRows();
        int nsize = listColumns == null ? 0 : listColumns.size();
        if(nsize != 1)
            throw new SQLException("SequenceName:" + sequenceName + " is invalid!");

        return CommonUtil.toBigDecimal(((Object[])listColumns.get(0))[0]);
    }


    /**
     * Handles GRANT list [ON table] TO user and needs the ALL grant. Without ON it replaces the
     * user's database-level Grants value; with ON it sets the user's grants for one table. Each
     * listed grant must be one of the allowed names for that level, and a user cannot grant to
     * itself.
     */
    public boolean grant(DbMetaInfo dbInfo, SqlTokenizer tokenizer) throws IOException, InterruptedException, SQLException
    {
        ArrayList listAdmin = getAdminRowsCurrent(dbInfo);
        checkGrant(dbInfo, listAdmin, "ALL");

        boolean hasOnKeyword = false;
        boolean hasToKey = false;

        String originRefs = null;
        String tableNameOrig = null;
        String userGrnt = null;
        
        int numTokens = tokenizer == null ? 0 : tokenizer.getTokenCount();

        //GRANT grants [ON table] TO user
        for(int pos = 1; pos < numTokens; pos++)
        {
            String token = tokenizer.getToken(pos);                                
                             
            if(ColumnTypeUtil.isOn(token))
                hasOnKeyword = true;                                    
            else if(ColumnTypeUtil.isTo(token))
                hasToKey = true;                                    
            else if(hasToKey)
            {
                // A second name after TO or ON is refused, so user and table names are single
                // tokens.
                if(userGrnt != null)
                    throw new SQLException(
                        "Give one UserName after TO expression for GRANT command!");
                userGrnt = token;
            }
            else if(hasOnKeyword)
            {
                if(tableNameOrig != null)
                    throw new SQLException(
                        "Give one TableName after ON expression for GRANT command!");
                tableNameOrig = token;
            }
            else                        
                originRefs = CommonUtil.joinIfNotEmpty(originRefs, " ", token);
        }

        if(userGrnt == null)
            throw new SQLException("UserName is unknown!"); 
            
        if(CommonUtil.equalsIgnoreCaseNullSafe(dbInfo.getUserName(), userGrnt))
            throw new SQLException("User can not grant to itself");     
        
        // The target user is found ignoring case; its stored spelling keys the table grant row.
        RowBase rowDbUserGrant = findRow(listAdmin, "DbUsers", userGrnt, "Grants", false);

        if(rowDbUserGrant == null)
            throw new SQLException("UserName:" + userGrnt + " is invalid!");

        String userNameOrig = CommonUtil.toDisplayString(rowDbUserGrant.getValue(1));

        TableInfo tableInfo = null;
        if(hasOnKeyword)
        {
            if(tableNameOrig == null)
                throw new SQLException("TableName is unknown!"); 
            
            tableInfo = getTableRef(dbInfo, tableNameOrig);

            if(tableInfo == null)
                throw new SQLException("Grant table:" + tableNameOrig + " invalid!");
            tableNameOrig = tableInfo.getTableName();
        }
    
        ArrayList tableListGrnt = new ArrayList();
        // Grant words were joined with spaces, so splitting on commas and trimming turns SELECT ,
        // INSERT into SELECT and INSERT.
        ArrayList listPart = CommonUtil.splitOn(originRefs, ",");
        int nsize4 = CommonUtil.listSize(listPart);
        
        for(int i = 0; i < nsize4; i++)
        {
            String token2 = CommonUtil.trimString(CommonUtil.toDisplayString(listPart.get(i)));
            if(!CommonUtil.isEmpty(token2))
                tableListGrnt.add(token2);
        }

        int nsize3 = CommonUtil.listSize(tableListGrnt);
        boolean dbManipToCreate = tableNameOrig == null;
        
        String dbManipStr = dbManipToCreate ? "Db" : "Db Table";

        if(nsize3 == 0)
            throw new SQLException(dbManipStr + " grants are unknown!");

        // Without ON the database-level names apply, with ON the table-level names.
        String grntList_db = dbManipToCreate ? "ALL,NONE,BUILDTABLE,DROPTABLE,RENAMETABLE,BUILDUSER,DROPUSER,ALTERUSER"
            : "ALL,NONE,ALTERTABLE,BUILDINDEX,DROPINDEX,SELECT,INSERT,UPDATE,DELETE";
        String[] grntAttrs = CommonUtil.splitComma(grntList_db);
        String grantsNew = null;

        for(int i = 0; i < nsize3; i++)
        {
            String token = CommonUtil.toDisplayString(tableListGrnt.get(i));
            int pos2 = findGrantIndex(grntAttrs, token);
            if(pos2 < 0)
                throw new SQLException(
                    "Grant:" + token + " is invalid! Valid grants are " + grntList_db + " for " + dbManipStr);
            // Accepted grants are joined with commas using the spelling from the allowed list.
            grantsNew = CommonUtil.joinIfNotEmpty(grantsNew, ",", grntAttrs[pos2]);
        }
            
        KeyValueTable tempTaskTemplate = newTaskAdmin(dbInfo);   
        if(dbManipToCreate)
        {
            // The database-level value is replaced whole; a table-level row is updated when
            // present and inserted otherwise.
            rowDbUserGrant.setValue(3, grantsNew);
            return tempTaskTemplate.updateRow(rowDbUserGrant);
        }
         
        RowBase rowDbUserObjGrant = findRow(listAdmin, "DbUserObjGrants", userNameOrig, tableNameOrig, false);

        if(rowDbUserObjGrant == null)
            return tempTaskTemplate.insertRowLocked(new Object[]{"DbUserObjGrants", userNameOrig, tableNameOrig, grantsNew});

        rowDbUserObjGrant.setValue(3, grantsNew);
        return tempTaskTemplate.updateRow(rowDbUserObjGrant);
    }


    //Previous status codes: 'u'=117, 'i'=105, 'd'=100
    private Byte resolveTempStatus(TableFile tableFile, Byte op_status, Byte bTempNext)
    {
        // Maps the row's earlier status to the successor the TableFile gives for update, insert or
        // delete; no earlier status returns bTempNext. Any other status throws, leaving through
        // sneakyThrow.
        try
        {
            if(op_status == null)
                return bTempNext;
            byte bTempPrevious = op_status;
            byte bTempResult;
            if(bTempPrevious == Constants.DML_UPDATE)
                bTempResult = tableFile.nextUpdateStatus();
            else if(bTempPrevious == Constants.DML_INSERT)
                bTempResult = tableFile.nextInsertStatus();
            else
            {
                if(bTempPrevious != Constants.DML_DELETE)
                    throw new Exception("BTempStatus:" + bTempPrevious + " is invalid!");
                bTempResult = tableFile.nextDeleteStatus();
            }
            return bTempResult;
        }
        catch(Throwable thrown)
        {   throw sneakyThrow(thrown);
        }
    }


    //Returns -1 when there is no DML, 0 when rows must wait, 1 when temp rows are saved
    public byte checkLockedRowsAndSaveTempRows(TableFile tableFile)
    {
        // Stages a TableFile's pending changes as temp rows under the table's DML block. Table
        // rows, long-data blocks and index rows are checked in turn: a row first read by another
        // connection, or whose recorded signature no longer matches the file, means wait and
        // returns 0. A conflicting temp row of another connection for the same table also returns
        // 0; this connection's own conflicting rows are passed with the new ones to
        // insertDeleteRowsByLock.
        try
        {
            boolean debugActive = CommonUtil.isDebugLevel2();

            HashMap rowsDML = tableFile == null ? null : tableFile.getTempRowMap();
            if(rowsDML != null && !rowsDML.isEmpty())
            {
                TableInfo tableInfo = tableFile.getContext();
                DbMetaInfo dbInfo = tableInfo.getDatabase();
                Short conIdActive = dbInfo.getActiveConId();
                boolean debugRowAction = false;
                if(debugActive)
                {
                    CommonUtil.printNumbered(CommonUtil.lineSeparator + "->checkLockedRowsAndSaveTempRowsBeforeCommit(ConIdActive:" + conIdActive + ") -----------");    
                    debugRowAction = CommonUtil.isDebugLevel3();
                }

                String tablePath = tableInfo.getShortDataFileName();
                lockDml(tablePath);

                TempRowTable tableTaskMainLocked = null;
                try
                {
                    int tempTaskNumber = 3;
                    tableTaskMainLocked = newTableTask(dbInfo, (byte)tempTaskNumber, false);

                    // One lock time is shared by every temp row built in this call.
                    Long lockTime = CommonUtil.now().getTime();
                    String tableName = tableInfo.getTableName();
                    String tPath = CommonUtil.toLowerEnglish(CommonUtil.getFileName(tablePath));

                    ArrayList tableTasks = new ArrayList();
                    HashMap mapUniqueKeyedList = new HashMap();

                    int ssize = 0;
                    for(Iterator it = rowsDML.keySet().iterator(); it.hasNext(); )
                    {
                        // At most 32767 changed table rows per call; the 32768th throws. Long-data
                        // and index rows are not counted.
                        if(ssize >= 32767)
                            throw new SQLException("Table DML record number is too big! Decrease your rows!");
                        ssize++;

                        Long rowId = (Long)it.next();
                        RowBase fileRow = (RowBase)rowsDML.get(rowId);
                        if(debugRowAction)
                            CommonUtil.printNumbered(CommonUtil.lineSeparator + "-> tableRowDML(Row" + Integer.toString(tableTasks.size() + 1) + ")." + tableFile.getTableName() + 
                                CommonUtil.repeatChar(20, '-') + CommonUtil.lineSeparator + fileRow);     
                                                                            
                        if(fileRow.isFromTempMultiple())
                            throw new Exception("TableRowDMLData has been changed after temp!");

                        Short fileRowConId = fileRow.getConIdOrig();
                        if(fileRowConId != null && CommonUtil.notEqualsNullSafe(fileRowConId, conIdActive))
                        {     
                            if(debugRowAction)
                                CommonUtil.printNumbered("-->ConflictTable(" + rowId + ") with conIdOriginal:" + fileRowConId + ", WAIT..");  
                            return 0;
                        }

                        Byte bTempStatus = fileRow.getTempStatus();
                        // The value recorded when the row was read must equal what the file now
                        // holds at that position; a difference means the file changed since, and
                        // the caller waits.
                        if(CommonUtil.notEqualsNullSafe(fileRow.getSignNanoOrig(), tableFile.readLongAt(rowId)))
                            return 0;
                        
                        // Keys are the lower-case file name followed by the row id, which lets a
                        // conflicting temp row be matched to its staged row.
                        mapUniqueKeyedList.put(tPath + rowId, fileRow);
                        tableTasks.add(tableTaskMainLocked.buildRow(conIdActive, lockTime, resolveTempStatus(tableFile, fileRow.getTempStatus(), bTempStatus), tableName, null, null, tPath, rowId));
                    }

                    LongDataFile ldf = tableFile.peekTempBlocks();
                    HashMap rowsLDF = ldf == null ? null : ldf.getTempMap();
                    if(rowsLDF != null)
                    {
                        String ldfPath = tableInfo.getDataFileName();
                        String ldfName = CommonUtil.getFileName(ldfPath);
                        String ldfKeyPath = CommonUtil.toLowerEnglish(ldfName);
                        for(Long rowId : (Set<Long>)rowsLDF.keySet())
                        {
                            DataRow dataRow = (DataRow)rowsLDF.get(rowId);
                            if(debugRowAction)
                                CommonUtil.printNumbered(CommonUtil.lineSeparator + "-> longDataRowDML(Row" + Integer.toString(tableTasks.size() + 1) + ")." + ldf.getFileName() + 
                                CommonUtil.repeatChar(20, '-') + CommonUtil.lineSeparator + dataRow);   

                            if(dataRow.isFromTempMultiple())
                                throw new Exception("LongDataRowDML has been changed after temp!");

                            Short fileRowConId = dataRow.getConIdOrig();
                            if(fileRowConId != null && CommonUtil.notEqualsNullSafe(fileRowConId, conIdActive))
                            {     
                                if(debugRowAction)
                                    CommonUtil.printNumbered("-->ConflictLDF(" + rowId + ") with conIdOriginal:" + fileRowConId + ", WAIT..");     
                                return 0;
                            }

                            Byte bTempStatus = dataRow.getTempStatus();
                            if(CommonUtil.notEqualsNullSafe(dataRow.getSignNanoOrig(), ldf.readRowLength(rowId)))
                                return 0;

                            mapUniqueKeyedList.put(ldfKeyPath + rowId, dataRow);
                            tableTasks.add(tableTaskMainLocked.buildRow(conIdActive, lockTime, resolveTempStatus(tableFile, dataRow.getTempStatus(), bTempStatus), tableName, ldfName, null, ldfKeyPath, rowId));
                        }
                    }

                    HashMap idxs = tableFile.getOpenIndexes();
                    if(idxs != null)
                    {
                        for(Iterator it2 = idxs.keySet().iterator(); it2 != null && it2.hasNext(); )
                        {
                            String indexName = (String)it2.next();
                            IndexFile indexForCurrentDml = (IndexFile)idxs.get(indexName);

                            HashMap rowsIndex = indexForCurrentDml == null ? null : indexForCurrentDml.getDmlRows();
                            if(rowsIndex == null || rowsIndex.isEmpty())
                                continue;
                                
                            String indexKeyPath = CommonUtil.toLowerEnglish(CommonUtil.getFileName(indexForCurrentDml.getIndexDefinition().getIndexPath()));
                                
                            for(Long rowId : (Set<Long>)rowsIndex.keySet())
                            {
                                IndexRow indexRow = (IndexRow)rowsIndex.get(rowId);

                                if(debugRowAction)
                                    CommonUtil.printNumbered(CommonUtil.lineSeparator + "-> indexRowDML(Row" + Integer.toString(tableTasks.size() + 1) + ")." + indexName + 
                                    CommonUtil.repeatChar(20, '-') + CommonUtil.lineSeparator + indexRow);            
                                if(indexRow.isFromTempMultiple())
                                    throw new Exception("IndexRowDMLData has been changed after temp!");                       

                                Short fileRowConId = indexRow.getConIdOrig();
                                if(fileRowConId != null && CommonUtil.notEqualsNullSafe(fileRowConId, conIdActive))
                                {     
                                    if(debugRowAction)
                                        CommonUtil.printNumbered("-->ConflictIndex(" + rowId + ") with conIdOriginal:" + fileRowConId + ", WAIT..");             
                                    return 0;
                                }

                                Byte bTempStatus = indexRow.getTempStatus();
                                if(CommonUtil.notEqualsNullSafe(indexRow.getSignNanoOrig(), indexForCurrentDml.getSerial(rowId)))
                                    return 0;

                                mapUniqueKeyedList.put(indexKeyPath + rowId, indexRow);
                                tableTasks.add(tableTaskMainLocked.buildRow(conIdActive, lockTime, resolveTempStatus(tableFile, indexRow.getTempStatus(), bTempStatus), tableName, null, indexName, indexKeyPath, rowId));
                            }
                        }
                    }

                    // Rewinds the temp table and scans every staged row of this table against the
                    // rows just built.
                    tableTaskMainLocked.seekToDataStart();
                        
                    ArrayList listDupRows = null;
                    RowBase fileRow = null;             
                    while((fileRow = tableTaskMainLocked.readNextVisibleRow(fileRow)) != null)
                    {
                        if(CommonUtil.notEqualsNullSafe(tableName, tableTaskMainLocked.getTableName(fileRow)))
                            continue;  

                        int index = tableTaskMainLocked.indexOfConflict(fileRow, tableTasks);
                        if(debugRowAction)
                            CommonUtil.printNumbered("-->isFileRowLocked.conflict:" + index + ", dbManipTableRow:" + 
                                CommonUtil.lineSeparator + fileRow);
                        if(index < 0)
                            continue;

                        //Rows locked by this connection itself
                        if(CommonUtil.equalsNullSafe(tableTaskMainLocked.getConId(fileRow), CommonUtil.toDisplayString(conIdActive)))
                        {
                            // Own rows are collected rather than treated as conflicts.
                            if(listDupRows == null)
                                listDupRows = new ArrayList();
                            listDupRows.add(fileRow);
                            continue;
                        }

                        if(debugRowAction)
                        {
                            String tableRowPath = tableTaskMainLocked.getFileNameExt(fileRow);
                            Long tableRowId = tableTaskMainLocked.getFileRowStartPos(fileRow);
                            RowBase conflictRow = (RowBase)mapUniqueKeyedList.get(tableRowPath + tableRowId);

                            CommonUtil.printNumbered(
                                CommonUtil.lineSeparator + "!!! DMLRow.Conflict with tableRowMnp. WAIT!!!.." + 
                                CommonUtil.lineSeparator + "tableRowMnp:" + fileRow + 
                                CommonUtil.lineSeparator + "!!!" + 
                                CommonUtil.lineSeparator + "tableRowDML:" + conflictRow);
                        }
                        return 0;
                    }

                    // The pending changes leave the TableFile here and are written as temp rows.
                    tableFile.clearTempRows();
                    tableTaskMainLocked.updateListByBlockingTempRow(tableFile, tableTasks, mapUniqueKeyedList);

                    if(tableTaskMainLocked.insertDeleteRowsByLock(listDupRows, tableTasks) < 0)
                    {
                        if(debugActive)
                            CommonUtil.printNumbered("-->insertDeleteRowsByLock.conflict, WAIT..");    
                        return 0;
                    }

                    if(debugActive)
                        CommonUtil.printNumbered(
                            CommonUtil.lineSeparator + "->SaveTempRowsBeforeCommit, OKAY." + CommonUtil.lineSeparator);
                    return 1;
                }
                catch(Exception ex)
                {
                    if(debugActive)
                        CommonUtil.printNumbered(
                            CommonUtil.lineSeparator + "!!! checkLockedRows_AndSaveTempRowsBeforeCommit, Exception:" + 
                            CommonUtil.describeExceptionShort(ex));  
                    throw ex;
                }
                finally
                {
                    // The temp table is closed and the DML block released on every path, including
                    // waits and exceptions.
                    if(tableTaskMainLocked != null)
                        tableTaskMainLocked.closeData();
                    releaseDml(tablePath);
                }
            }

            if(debugActive)
                CommonUtil.printNumbered(CommonUtil.lineSeparator + "->checkLockedRows.. No DML operation..");
            return -1;
        }
        catch(Throwable thrown)
        {   throw sneakyThrow(thrown);
        }
    }


    /**
     * Applies this connection's staged temp rows to the real files, optionally for one table only.
     * Pass one reads all temp rows, counts removed rows at the end of the file, collects rows
     * already marked commit-ok and groups start rows by operation name. Pass two applies the
     * groups in operationNames order. Temp rows are then deleted from the last group back, and the
     * marker rows last. Returns false with no active id or nothing to commit.
     */
    public boolean commitWaitingTempRows(DbMetaInfo dbInfo, TableFile tableFile, String keyName) 
    {
        try
        {
            Short activeConId = dbInfo == null ? null : dbInfo.getActiveConId();
            short conId = CommonUtil.toShortOrDefault(activeConId, (short)-1);
            if(conId < 0)
                return false;

            boolean debugActive = CommonUtil.isDebugLevel2();
            boolean debugRowAction = false;
            if(debugActive)
            {
                CommonUtil.printNumbered(
                    CommonUtil.lineSeparator + "commitWaitingTempRows(ConId:" + activeConId  + ")" +
                    CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
                debugRowAction = CommonUtil.isDebugLevel3();
            }

            int tempTaskNumber = 3;
            TempRowTable tempTaskTemplate = newTableTask(dbInfo, (byte)tempTaskNumber, false);

            ArrayList listKeyNames = new ArrayList();
            HashMap mapKeyName_tableFile = new HashMap();

            try
            {
                HashMap mapKeyName_tableTasks = new HashMap();
                if(tableFile != null)
                {   
                    // The given TableFile is reused for its own table instead of opening it again,
                    // and it is closed with the others at the end.
                    tableFile.enableAutoRemove();
                    mapKeyName_tableFile.put(tableFile.getTableName(), tableFile);
                }

                int iteration = 0;
                ArrayList listWaitingTempOp = null;
                RowBase rowTempOp = null;

                while((rowTempOp = tempTaskTemplate.readNextRow(rowTempOp)) != null)
                {
                    // Removed rows extend a run and any live row resets it, so the final count is
                    // the number of removed rows at the end of the file.
                    if(tempTaskTemplate.isMinusByte(rowTempOp.getRecStatus()))
                    {
                        iteration++;
                        continue;
                    }
                    iteration = 0;

                    if(CommonUtil.toShort(tempTaskTemplate.getConId(rowTempOp)) != conId)
                        continue;

                    if(debugRowAction)
                        CommonUtil.printNumbered(
                            CommonUtil.lineSeparator + "commitCheck.dbManip.tableRow:" + CommonUtil.lineSeparator + rowTempOp);

                    boolean isWaiting = tempTaskTemplate.isStartOp(rowTempOp);
                    // A row that is not a start row but is marked commit-ok belongs to a commit
                    // already begun; it joins the marker list and is not applied again.
                    if(isWaiting ? false : tempTaskTemplate.isCommitOk(rowTempOp))
                    {
                        if(listWaitingTempOp == null)
                            listWaitingTempOp = new ArrayList();
                        listWaitingTempOp.add(rowTempOp);
                        continue;
                    }

                    // Any other status is neither staged nor committing, so the commit aborts.
                    if(!isWaiting)
                    {
                        String status = tempTaskTemplate.getStatus(rowTempOp);
                        throw new Exception("Temp row status:" + status + " is invalid for Commit!");
                    }
                
                    String tableRowPath = tempTaskTemplate.getTableName(rowTempOp);
                    if(keyName != null && !CommonUtil.equalsIgnoreCaseNullSafe(keyName, tableRowPath))
                        continue;

                    if(!listKeyNames.contains(tableRowPath))
                        listKeyNames.add(tableRowPath);

                    String prefixType = getOperationName(tempTaskTemplate, rowTempOp);
                    ArrayList listSamePrefixOps = (ArrayList)mapKeyName_tableTasks.get(prefixType);
                    if(listSamePrefixOps == null)
                    {   
                        listSamePrefixOps = new ArrayList();
                        mapKeyName_tableTasks.put(prefixType, listSamePrefixOps);
                    }
                    listSamePrefixOps.add(rowTempOp);
                }
            
                // With 100 or more trailing removed rows, truncateEndOfFile receives the run
                // length minus 20: 150 trailing removed rows pass 130.
                if(iteration >= 100)
                    compactTempRows(dbInfo, tempTaskTemplate, iteration - 20);

                if(CommonUtil.listSize(listKeyNames) == 0)
                    return false;

                // Groups run in operationNames order; empty groups are skipped.
                for(int i = 0; i < operationCount; i++)
                {
                    String operationName = operationNames[i];
                    ArrayList listOps = (ArrayList)mapKeyName_tableTasks.get(operationName);
                    int countOps = CommonUtil.listSize(listOps);

                    if(debugRowAction) 
                        CommonUtil.printNumbered(
                            CommonUtil.lineSeparator + "commitFilesGroup(" + operationName + ").countRow:" + countOps +
                            CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));

                    if(countOps == 0)
                        continue;

                    boolean isIndexOperation = operationName.endsWith("Index");
                    boolean isLongDataOperation = operationName.endsWith("LDF");

                    for(int j = 0; j < countOps; j++)
                    {
                        RowBase rowOp = (RowBase)listOps.get(j);
                        String tableRowPath = tempTaskTemplate.getTableName(rowOp);
                        
                        TableFile tableFileH = (TableFile)mapKeyName_tableFile.get(tableRowPath);
                        if(tableFileH == null)
                        {
                            getAdminRowsDefault(dbInfo);
                            TableInfo tableInfo = getTableRef(dbInfo, tableRowPath);
                            HashMap indexesAll = getIndexRefs(dbInfo, tableRowPath);
                            tableFileH = new TableFile(tableInfo, indexesAll, (byte)3, false);
                            mapKeyName_tableFile.put(tableRowPath, tableFileH);
                        }

                        Byte bTempStatus = tempTaskTemplate.getRecStatus(rowOp);
                        Long previousRowId = tempTaskTemplate.getFileRowStartPos(rowOp);
                        Long currentRowId = tempTaskTemplate.getFileTempRowStartPos(rowOp);

                        // When no commit-ok row exists yet, the first row applied is marked and
                        // written before any file changes, so a stop midway leaves a marked row
                        // for the next call to find.
                        if(listWaitingTempOp == null)
                        {
                            tempTaskTemplate.markCommitOk(rowOp);
                            tempTaskTemplate.updateRow(rowOp);
                            listWaitingTempOp = new ArrayList();
                            listWaitingTempOp.add(rowOp);
                        }

                        // Index groups act on the named index file, LDF groups on the long-data
                        // blocks, the rest on the table rows.
                        if(isIndexOperation)
                            tableFileH.getIndex(tempTaskTemplate.getIndexName(rowOp)).commitRow(bTempStatus, previousRowId, currentRowId);
                        else if(isLongDataOperation)
                            tableFileH.getTempBlocks().commitRow(bTempStatus, previousRowId, currentRowId);
                        else
                            tableFileH.commitRow(bTempStatus, previousRowId, currentRowId);
                    }
                }

                int nStatements = CommonUtil.listSize(listWaitingTempOp);
                if(nStatements == 0)
                    return false;

                //The first row marks the commit as started, it is removed last
                RowBase lastDbManipRow = (RowBase)listWaitingTempOp.get(0);

                // Temp rows are removed from the last group back to the first, keeping the marker
                // row.
                for(int i = (short)(operationCount - 1); i >= 0; i--)
                {
                    String operationName = operationNames[i];
                    ArrayList listOps = (ArrayList)mapKeyName_tableTasks.get(operationName);
                    int currentOperationCount = CommonUtil.listSize(listOps);
                    if(currentOperationCount == 0)
                        continue;

                    if(debugActive) 
                        CommonUtil.printNumbered(
                            CommonUtil.lineSeparator + "commitDbManipGroup(" + operationName + ").countRow:" + currentOperationCount + 
                            CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));

                    for(int j = 0; j < currentOperationCount; j++)
                    {
                        RowBase rowOp = (RowBase)listOps.get(j);
                        if(rowOp != lastDbManipRow)
                            tempTaskTemplate.deleteRow(rowOp);
                    }
                }

                if(debugRowAction) 
                    CommonUtil.printNumbered(
                        CommonUtil.lineSeparator + "commitLastDbManipRow:" + CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));

                // The marker rows go last, so a stop before this point still leaves a commit-ok
                // row behind.
                for(int n = 0; n < nStatements; n++)
                    tempTaskTemplate.deleteRow((RowBase)listWaitingTempOp.get(n));

                return true;
            }
            finally
            {   
                // Every TableFile opened here, and the one passed in, is closed even on failure.
                for(TableFile tableFileC : (Collection<TableFile>)mapKeyName_tableFile.values())
                {
                    tableFileC.closeTable(); 
                    tableFileC.closeIndexFiles();
                }
                tempTaskTemplate.closeData(); 
            }
        }
        catch(Throwable thrown)
        {   throw sneakyThrow(thrown);
        }
    }


    /**
     * Cuts removed rows off the end of the temp-row file while holding the data table's Insert
     * block.
     */
    private boolean compactTempRows(DbMetaInfo dbInfo, TempRowTable tableTaskMainLocked, int size) throws InterruptedException, SQLException
    {
        String manipPath = dbInfo.getDataTablePath();
        lockInsert(manipPath);

        try
        {   return tableTaskMainLocked.truncateEndOfFile(size);        
        }
        finally
        {   releaseInsert(manipPath);
        }
    }

    
    /**
     * Builds the commit group name from the row's status and target: the status selects Update,
     * Insert or Delete, and an index name, else a long-data name, else neither selects Index, LDF
     * or Table. Example: an insert status with an index name gives InsertIndex.
     */
    private String getOperationName(TempRowTable tableTaskMainLocked, RowBase fileRow)
    {
        byte bTempStatus = CommonUtil.toByte(tableTaskMainLocked.getRecStatus(fileRow));
    
        String operation;
        if(tableTaskMainLocked.isStarCode(bTempStatus))
            operation = updateKey;
        else if(tableTaskMainLocked.isBCode(bTempStatus))
            operation = insertKey;
        else if(tableTaskMainLocked.isBCode(bTempStatus))
            operation = insertKey;
        else 
            operation = deleteKey;

        if(tableTaskMainLocked.getIndexName(fileRow) != null)
            return operation + indexKey;
        if(tableTaskMainLocked.getTableLdName(fileRow) != null)
            return operation + ldfKey;
        return operation + tableKey;
    }

    
    /**
     * Commits every table's staged rows of the active connection, rethrowing failures as
     * SQLException.
     */
    public boolean commitAllWaitingTempRows(DbMetaInfo dbInfo) throws SQLException
    {
        try
        {
            TableFile tableFile = null;
            String keyName = null;
            return commitWaitingTempRows(dbInfo, tableFile, keyName);  
        }                                 
        catch(Exception e)
        {
            throw CommonUtil.toSqlExceptionDefault("commitWaitingTempRows", e);
        }
    }


    /**
     * Undoes this connection's staged rows. Pass one checks each of its visible temp rows is a
     * start or rollback row and notes their tables. Pass two keeps rows already marked
     * rollback-ok, marks the first undone row rollback-ok before changing files, and rolls each
     * row back in its index, long-data or table file. Then the kept rows are deleted except the
     * first, extra rows beyond 32767 in another scan, and the first row last.
     */
    public boolean rollbackWaitingTempRows(DbMetaInfo dbInfo)
    {
        try
        {
            Short activeConId = dbInfo == null ? null : dbInfo.getActiveConId();
            short conId = CommonUtil.toShortOrDefault(activeConId, (short)-1);
            if(conId < 0)
                return false;

            boolean debugActive = CommonUtil.isDebugLevel2();
            boolean debugRowAction = false;
            if(debugActive)
            {
                CommonUtil.printNumbered(
                    CommonUtil.lineSeparator + "rollbackWaitingTempRows(ConId:" + activeConId  + ")" +
                    CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
                debugRowAction = CommonUtil.isDebugLevel3();
            }

            TempRowTable tempTaskTemplate = null;
            ArrayList listKeyNames = new ArrayList();
            HashMap mapKeyName_tableFile = new HashMap();
            
            try
            {
                int tempTaskNumber = 3;
                tempTaskTemplate = newTableTask(dbInfo, (byte)tempTaskNumber, false);

                RowBase rowTempOp = null;
                while((rowTempOp = tempTaskTemplate.readNextVisibleRow(rowTempOp)) != null)
                {
                    if(CommonUtil.toShort(tempTaskTemplate.getConId(rowTempOp)) != conId)
                        continue;

                    if(debugRowAction)
                        CommonUtil.printNumbered(CommonUtil.lineSeparator + "rollback.dbManip.tableRow:" + rowTempOp);

                    if(!tempTaskTemplate.isStartOrRollback(rowTempOp))
                    {
                        String status = tempTaskTemplate.getStatus(rowTempOp);
                        throw new Exception("Temp row status:" + status + " is invalid for Rollback!");
                    }
                    
                    String tablePath = tempTaskTemplate.getTableName(rowTempOp);
                    if(!listKeyNames.contains(tablePath))
                        listKeyNames.add(tablePath);
                }

                if(CommonUtil.listSize(listKeyNames) == 0)
                    return false;

                int operationCount = 0;
                int forceCommitSize = 32767;
                ArrayList listWaitingTempOp = new ArrayList();

                tempTaskTemplate.seekToDataStart();
                RowBase rowOp = null;
                while((rowOp = tempTaskTemplate.readNextVisibleRow(rowOp)) != null)
                {
                    if(CommonUtil.toShort(tempTaskTemplate.getConId(rowOp)) != conId)
                        continue;
                        
                    if(tempTaskTemplate.isRollbackOk(rowOp))
                    {
                        listWaitingTempOp.add(rowOp);
                        operationCount++;
                        continue;
                    }

                    Byte bTempStatus = tempTaskTemplate.getRecStatus(rowOp);
                    Long previousRowId = tempTaskTemplate.getFileRowStartPos(rowOp);
                    Long currentRowId = tempTaskTemplate.getFileTempRowStartPos(rowOp);

                    String tablePath = tempTaskTemplate.getTableName(rowOp);
                    TableFile tableFileH = (TableFile)mapKeyName_tableFile.get(tablePath);
                    if(tableFileH == null)
                    {
                        getAdminRowsDefault(dbInfo);
                        TableInfo tableInfo = getTableRef(dbInfo, tablePath);
                        HashMap indexesAll = getIndexRefs(dbInfo, tablePath);
                        tableFileH = new TableFile(tableInfo, indexesAll, (byte)3, false);
                        mapKeyName_tableFile.put(tablePath, tableFileH);
                    }

                    //The first row marks the rollback as started
                    if(operationCount == 0)
                    {                
                        tempTaskTemplate.markRollbackOk(rowOp);
                        tempTaskTemplate.updateRow(rowOp);
                    }
                    
                    // At most 32767 rows are remembered; with more, the extra scan below deletes
                    // the rest.
                    if(operationCount < forceCommitSize)
                        listWaitingTempOp.add(rowOp);

                    operationCount++;

                    String indexName = tempTaskTemplate.getIndexName(rowOp);
                    if(indexName != null)
                    {
                        tableFileH.getIndex(indexName).rollbackRow(bTempStatus, previousRowId, currentRowId);
                        continue;
                    }
                    if(tempTaskTemplate.getTableLdName(rowOp) != null)
                    {
                        tableFileH.getTempBlocks().rollbackRow(bTempStatus, previousRowId, currentRowId);
                        continue;
                    }
                    tableFileH.rollbackRow(bTempStatus, previousRowId, currentRowId);
                }
                  
                if(operationCount == 0)
                    return false;
                        
                // The first remembered row is the marker; it is deleted only after every other row
                // of the connection, so an interrupted rollback leaves it for the next call.
                RowBase lastDbManipRow = (RowBase)listWaitingTempOp.get(0);
                for(int i = 1; i < listWaitingTempOp.size(); i++)
                    tempTaskTemplate.deleteRow((RowBase)listWaitingTempOp.get(i));

                if(operationCount > forceCommitSize)
                {
                    int count = 0;
                    tempTaskTemplate.seekToDataStart();
                    RowBase rowRest = null;
                    while((rowRest = tempTaskTemplate.readNextVisibleRow(rowRest)) != null)
                    {
                        if(CommonUtil.toShort(tempTaskTemplate.getConId(rowRest)) != conId)
                            continue;
                        
                        if(count != 0)
                            tempTaskTemplate.deleteRow(rowRest);
                        count++;
                    }
                }

                tempTaskTemplate.deleteRow(lastDbManipRow);
                return true;
            }
            catch(Exception e)
            {   throw CommonUtil.toSqlExceptionDefault("RollbackWaitingTempRows", e);
            }
            finally
            {
                for(TableFile tableFileC : (Collection<TableFile>)mapKeyName_tableFile.values())
                {
                    tableFileC.closeTable(); 
                    tableFileC.closeIndexFiles();
                }
            
                if(tempTaskTemplate != null)
                    tempTaskTemplate.closeData(); 
            }
        }
        catch(Throwable thrown)
        {   throw sneakyThrow(thrown);
        }
    }


    /**
     * DML block with the 6-minute limit; returns the time waited in milliseconds.
     */
    private long lockDml(String tablePath) throws InterruptedException, SQLException
    {   return waitAndMarkBlock(tablePath, dmlKey, dmlLockTimeoutMillis);
    }

    
    protected long lockInsert(String tablePath) throws InterruptedException, SQLException
    {   return waitAndMarkBlock(tablePath, insertKey, insertLockTimeoutMillis);
    }


    /**
     * Takes Insert then DML; when the DML wait throws, Insert is released again before the
     * exception is rethrown. Returns the sum of both waits, e.g. 500 + 250 = 750 ms.
     */
    long lockTable(String tablePath) throws InterruptedException, SQLException
    {
        long msn = lockInsert(tablePath);
        try
        {
            return msn + lockDml(tablePath);
        }
        catch(Exception e)
        {   releaseInsert(tablePath);
            throw e;
        }
    }
    

    /**
     * Removes the DML key; removing a key that is not held changes nothing.
     */
    private void releaseDml(String tablePath)
    {   
        releaseBlock(new StringBuilder().append(tablePath).append("+").append(dmlKey).toString());
    }


    protected void releaseInsert(String tablePath)
    {   
        releaseBlock(new StringBuilder().append(tablePath).append("+").append(insertKey).toString());
    }


    void releaseTable(String tablePath)
    {
        releaseInsert(tablePath);
        releaseDml(tablePath);
    }


    /**
     * Polls until the key is free and marked, returning the time waited. A held key throws once
     * the total reaches the limit; the message's minutes are the total divided by 60000, so the
     * DML limit reports 6. The free test and the mark are separate steps, so markBlock tests
     * again, and losing that race sleeps and retries.
     */
    private long waitAndMarkBlock(String tablePath, String operationName, long timeoutMsn) throws InterruptedException, SQLException
    {
        long totalWaitMsn = 0;
        String keyName = tablePath + "+" + operationName;
        while(true)
        {
            boolean isBlockFileFree = false;
            if(!isBlockMarked(keyName))
                isBlockFileFree = true;
            else if(totalWaitMsn >= timeoutMsn)
            {   
                long timeWaitedToRun = totalWaitMsn / 60000;
                throw new SQLException("File:" + CommonUtil.getFileName(tablePath) + " is locked for operation "
                    + operationName + " more than " + timeWaitedToRun + " minutes!");       
            }
 
            if(isBlockFileFree && markBlock(keyName))
            {   
                if(CommonUtil.isDebugLevel3())  
                    CommonUtil.printNumbered(
                        CommonUtil.lineSeparator + "->checkAndMarkMapBlockFile(" + keyName + "), " + 
                        "mapBlockFile.size:" + lockedBlocks.size() + ", " +
                        "totalWaitMsn:" + totalWaitMsn + " >>>>>>");
                                
                return totalWaitMsn;  
            }

            Thread.sleep(lockWaitStepMillis);
            totalWaitMsn += lockWaitStepMillis;
        }
    }

    
    /**
     * Synchronized on the manager, so the test and the put form one step among concurrent markers;
     * returns false when another thread marked the key first.
     */
    private synchronized boolean markBlock(String keyName)
    {      
        if(isBlockMarked(keyName))
            return false;                      
        synchronized(lockedBlocks)
        {   lockedBlocks.put(keyName, "+");
        }
        return true;
    }


    /**
     * Removes the key under the map lock; release is not synchronized on the manager, so a release
     * does not wait for markers.
     */
    private void releaseBlock(String keyName)
    {  
        synchronized(lockedBlocks)
        {   lockedBlocks.remove(keyName);
        }
        if(CommonUtil.isDebugLevel3())
            CommonUtil.printNumbered(
                CommonUtil.lineSeparator + "->releaseMapBlockFile(" + keyName + "), " +
                "mapBlockFile.size:" + lockedBlocks.size() + " <<<<<<");
    }


    /**
     * A key counts as held while any value is stored for it.
     */
    private boolean isBlockMarked(String keyName)
    {   synchronized(lockedBlocks)
        {   return lockedBlocks.get(keyName) != null;
        }
    }


    //Wait time grows with the number of reset index rows and the time waited before
    public long resetIndexTempRowsAndWait(TableFile tableFile, boolean dbAutoCommitting, long totalWaitMsnBefore) throws InterruptedException, SQLException                                    
    {
        // Resets each open index's changed rows, then sleeps 1000 ms plus 50 per reset row plus a
        // fifth of the earlier wait, capped at 10000 ms. Example: 20 rows after 5000 ms wait 3000
        // ms; 200 rows give 11000, capped at 10000. After the sleep, a running total above 120000
        // ms throws. Returns this call's wait for the caller to add to its total.
        HashMap indexesAll = tableFile.getOpenIndexes();   
        
        boolean debugActive = CommonUtil.isDebugLevel2();                                  
        int totalAffectedCount = 0;
        for(Iterator it2 = indexesAll == null ? null : indexesAll.keySet().iterator(); it2 != null && it2.hasNext(); )
        {
            String indexName = (String)it2.next();
            IndexFile indexOnSubject = (IndexFile)indexesAll.get(indexName);
            HashMap rowsIndex = indexOnSubject == null ? null : indexOnSubject.getDmlRows();
            int affectedCount = rowsIndex == null ? 0 : rowsIndex.size();
            if(affectedCount > 0)
                indexOnSubject.resetTempRows(dbAutoCommitting);
            totalAffectedCount += affectedCount;
            
            if(debugActive)
                CommonUtil.printNumbered(
                    CommonUtil.lineSeparator + "->resetIndexTempRowsAndWaitABit(conId:" + tableFile.getDbInfo().getActiveConId() + ", indexName:" + indexName + ", " +
                    "count:" + affectedCount + ").totalWaitMsnBefore:" + totalWaitMsnBefore);
        }
            
        long msn = 1000 + totalAffectedCount * 50 + totalWaitMsnBefore / 5;
        int msnToDecide = 10000;
        if(msn > msnToDecide)
            msn = msnToDecide;
        
        long totalWaitMsnBefore2 = totalWaitMsnBefore + msn;
        if(debugActive)
            CommonUtil.printNumbered(
                CommonUtil.lineSeparator + "->resetIndexTempRowsAndWaitABit.waitMsn:" + msn + ", " +
                "totalWaitMsn:" + totalWaitMsnBefore2);              
                                            
        Thread.sleep(msn);
        
        if(totalWaitMsnBefore2 > 120000)
        {   
            throw new SQLException(
                "Table:" + tableFile.getTableName() + " related rows are locked!" + 
                CommonUtil.lineSeparator +
                "RE CONNECT to database in maximum " + 120 + " minutes!" 
            );   
        }  
            
        return msn;
    }


    /**
     * Returns -1 instead of throwing when checkConnection finds the slot lost or taken over.
     */
    public int checkConnectionSafe(DbMetaInfo dbInfo)
    {
        try
        {   return checkConnection(dbInfo);
        }
        catch(SQLException se)
        {   return -1;
        }
    }


    /**
     * Returns 0 without checking for non-file protocols, no recorded time, a time under 60 minutes
     * old, or single-file databases. Otherwise the slot's stored refresh time must exist and equal
     * the time this connection recorded: a missing row throws with state CON_CLOSED, a different
     * time, as written by fixUpdateConnection for a new owner, throws CON_IDLE_REUSED. Returns 1
     * when both hold.
     */
    public int checkConnection(DbMetaInfo dbInfo) throws SQLException
    {
        if(CommonUtil.notEqualsNullSafe(dbInfo == null ? null : dbInfo.getProtocol(), "file"))
            return 0;

        Long conTime = dbInfo.getLastModified(); 
        if(conTime == null)
            return 0;
            
        if(CommonUtil.minutesSinceMillis(conTime.longValue()) < 60)
            return 0;

        if(dbInfo.isSingleFileDb())
            return 0; 

        String conRefreshUpdateTime = findRowValue(
            getAdminRowsDefault(dbInfo), "DbConnections", CommonUtil.toDisplayString(dbInfo.getActiveConId()), "lastOpenRefreshTime", true);
        if(CommonUtil.isEmpty(conRefreshUpdateTime))
            throw new SQLException("Db connection has been LOST!" + CommonUtil.lineSeparator + "Refresh your connection!", "CON_CLOSED");
            
        long conRefreshUpdateTimeMsn = CommonUtil.toLong(conRefreshUpdateTime);            
        if(conTime.longValue() != conRefreshUpdateTimeMsn)  
            throw new SQLException("Db connection was IDLE and REUSED!" + CommonUtil.lineSeparator + "Refresh your connection!", "CON_IDLE_REUSED");

        return 1;                      
    }


    /**
     * Runs checkConnection and only on 1 stores the current time in the slot's row and in the
     * DbMetaInfo, so the next check compares the new value. Returns 1 when the row was updated, 0
     * when not, or the check's 0.
     */
    public int checkUpdateConnectionTime(DbMetaInfo dbInfo) throws SQLException
    {
        int dbManipIsOKVal = checkConnection(dbInfo);
        if(dbManipIsOKVal <= 0)
            return dbManipIsOKVal;
            
        boolean activeStatus;
        try
        {    
            KeyValueTable tempTask = newTaskAdmin(dbInfo);   
            String tableName = "DbConnections";
            String keyLine = CommonUtil.toDisplayString(dbInfo.getActiveConId());
            String columnName = "lastOpenRefreshTime";

            long nowMillis = System.currentTimeMillis();
            activeStatus = tempTask.updateValue(tableName, keyLine, columnName, true, "Value", Long.valueOf(nowMillis)) > 0;

            if(activeStatus)
                dbInfo.setLastModified(Long.valueOf(nowMillis));
        }
        catch(Exception e)
        {   throw CommonUtil.toSqlExceptionDefault("checkUpdateConTimeMsn", e);
        }

        return activeStatus ? 1 : 0;
    }


    //Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {   throw (T)thrown;
    }

}
