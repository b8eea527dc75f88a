/*
 * Implements a JDBC Connection that either works on database files in the same process, through
 * the FileDbManager singleton, or forwards operations to a server over a socket, depending on what
 * its DbMetaInfo holds. The constructors derive every file path from the URL and create the
 * SelimDatabaseMetaData handler. The four-argument form then opens, creates or drops a local
 * database. Statements it creates are tracked in a list so that close() can close them. close()
 * then sets handler and connectionInfo to null, and isClosed() and the early returns in commit,
 * rollback, setAutoCommit and close test exactly those fields. Most optional JDBC features throw
 * SQLException or return null or false.
 */
package midavia.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import midavia.column.DbMetaInfo;
import midavia.common.AppLogger;
import midavia.common.CommonUtil;
import midavia.table.FileDbManager;

public class SelimConnection implements Connection {
	/**
	 * Cached result of getCatalog, also settable through setCatalog, and reset to null by the
	 * constructor.
	 */
	private String catalog;
	private DbMetaInfo connectionInfo = null;
	private SelimDatabaseMetaData handler = null;
	/**
	 * Starts true and changes only after setAutoCommit has passed its checks and any server call;
	 * commit and rollback never read it.
	 */
	private boolean autoCommit = true;
	/**
	 * Created on the first registered statement and set back to null by close().
	 */
	private ArrayList statements = null;

	/**
	 * Derives names and paths only and opens nothing. DbDriver uses it directly for network
	 * connections and then overwrites fields in the returned DbMetaInfo.
	 */
	public SelimConnection(String url, String dbUrl, String user) {
		String protocol = CommonUtil.substringBefore(dbUrl, ":");
		String dbPath = CommonUtil.substringAfter(dbUrl, ":");
		String appDir = CommonUtil.getAppDirectory();
		String dataDir = CommonUtil.getParentPath(dbPath);
		String fileName = CommonUtil.getFileName(dbPath);
		// split the file name into database name and extension
		int nn = fileName == null ? -1 : fileName.lastIndexOf(".");
		String databaseName;
		String extension;
		// With test.db, nn is 4, which gives databaseName test and extension db. A name without a
		// dot keeps the whole name and has no extension.
		if (nn >= 0) {
			databaseName = fileName.substring(0, nn);
			extension = fileName.substring(nn + 1);
		} else {
			databaseName = fileName;
			extension = null;
		}
		// fileNewDatabase always uses sdb, even when the URL names another extension, so a newly
		// created database's side files end in .sdb.
		if (extension == null || isFileNewDatabase(protocol)) {
			extension = "sdb";
		}
		String separator = CommonUtil.getFileSeparatorOf(dbPath);
		// The position of the first separator decides whether the path is treated as relative or
		// absolute.
		int index = (separator == null) ? (-1) : dbPath.indexOf(separator);
		// true when the database directory is resolved below the application directory
		boolean fillParentDirectory;
		// No separator, as in test.db, so the database is placed below the application directory.
		// It uses appDir's separator, or the platform default when appDir has none.
		if (index < 0) {
			fillParentDirectory = true;
			separator = CommonUtil.getFileSeparatorOf(appDir);
			if (separator == null) {
				separator = CommonUtil.fileSeparator;
			}
		} else if (index == 0) {
			// A leading separator, as in /data/test.db, is an absolute path used as it stands.
			fillParentDirectory = false;
		} else if (index <= 3 && dbPath.charAt(index - 1) == ':') {
			// absolute path with a drive prefix
			fillParentDirectory = false;
		} else {
			// A relative path with a separator, as in data/test.db. appDir's separators are
			// rewritten to the path's kind so that the joined prefix uses one separator
			// throughout.
			fillParentDirectory = true;
			String appSeparator = CommonUtil.getFileSeparatorOf(appDir);
			if (CommonUtil.notEqualsNullSafe(separator, appSeparator)) {
				appDir = CommonUtil.replaceAll(appDir, appSeparator, separator);
			}
		}
		String fileDirPrefix;
		if (fillParentDirectory) {
			// For example, with appDir /app, dataDir data and databaseName test, fileDirPrefix
			// becomes /app/data/test.
			String parentDir = appDir;
			if (dataDir != null) {
				parentDir = parentDir + separator + dataDir;
			}
			fileDirPrefix = parentDir + separator + databaseName;
		} else {
			// In the absolute case the whole dbPath, file name included, becomes the directory
			// prefix, so /data/test.db gives side files under /data/test.db/.
			fileDirPrefix = dbPath;
		}
		String rootDir = databaseName;
		String filePrefix = fileDirPrefix + separator + databaseName;
		// The side files share one stem. With prefix /app/data/test and extension sdb, tempDir is
		// /app/data/test/testA.sdb and logDir is /app/data/test/testM.sdb, and the two server SQL
		// names end in Adm.sdb and Mnp.sdb.
		String tempDir = new StringBuilder().append(filePrefix).append("A")
				.append(".").append(extension).toString();
		String logDir = new StringBuilder().append(filePrefix).append("M")
				.append(".").append(extension).toString();
		String serverSqlPrefix = new StringBuilder().append(filePrefix)
				.append("Adm").append(".").append(extension).toString();
		String serverSqlSuffix = new StringBuilder().append(filePrefix)
				.append("Mnp").append(".").append(extension).toString();
		catalog = null;
		connectionInfo = new DbMetaInfo();
		connectionInfo.setDbPath(url);
		connectionInfo.setUserName(user);
		connectionInfo.setProtocol(protocol);
		connectionInfo.setDatabaseName(rootDir);
		connectionInfo.setAppDir(appDir);
		connectionInfo.setFileDirPrefix(fileDirPrefix);
		// The chosen separator is stored through setFileSeparator.
		connectionInfo.setFileSeparator(separator);
		connectionInfo.setAdminFilePath(tempDir);
		connectionInfo.setMetaFilePath(logDir);
		connectionInfo.setHeaderTablePath(serverSqlPrefix);
		connectionInfo.setDataTablePath(serverSqlSuffix);
		// The handler is created last because it receives the filled connectionInfo. From here on
		// isClosed() reports false.
		handler = new SelimDatabaseMetaData(this, connectionInfo);
	}

	/**
	 * Opens, creates or drops a local database according to the protocol before the URL's colon,
	 * and throws for any other protocol.
	 */
	public SelimConnection(String url, String dbUrl, String user, String pass)
			throws SQLException {
		this(url, dbUrl, user);
		String dbType = connectionInfo.getProtocol();
		if (CommonUtil.equalsNullSafe(dbType, "file")) {
			handler.initialize(user, pass);
		} else if (isFileNewDatabase(dbType)) {
			// Creation runs before initialize, so the handler opens a database that now exists.
			FileDbManager.getInstance().createDatabase(connectionInfo, pass);
			handler.initialize(user, pass);
		} else if (CommonUtil.equalsNullSafe(dbType, "fileDropDatabase")) {
			// After a drop the handler is not initialized, yet the returned connection still
			// reports itself open.
			FileDbManager.getInstance().dropDatabase(connectionInfo, pass);
		} else {
			throw new SQLException("dbType:" + dbType + " "
					+ CommonUtil.getResourceOrKey("screen.invalid"));
		}
	}

	private boolean isFileNewDatabase(String dbType) {
		return CommonUtil.equalsNullSafe(dbType, "fileNewDatabase");
	}

	/**
	 * Keeps the list bounded. Once more than 100 entries are tracked, the entry at index 0, the
	 * earliest still registered, is closed, but this method does not remove it from the list.
	 */
	private boolean registerStatement(Statement statement) {
		if (statements == null) {
			statements = new ArrayList();
		}
		boolean success = statements.add(statement);
		if (success && CommonUtil.listSize(statements) > 100) {
			closeStatement((Statement) statements.get(0));
		}
		return success;
	}

	/**
	 * Returns false when nothing is tracked or the statement is absent, so a repeated call for the
	 * same statement has no effect.
	 */
	protected boolean unregisterStatement(Statement statement) {
		if (statements == null || !statements.contains(statement)) {
			return false;
		} else {
			return statements.remove(statement);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#createStatement()
	 */
	public Statement createStatement() throws SQLException {
		// Each statement creation first records activity on the connection through FileDbManager,
		// for local and network connections alike.
		FileDbManager.getInstance().checkUpdateConnectionTime(connectionInfo);
		SelimStatement stmt = new SelimStatement(this);
		registerStatement(stmt);
		return stmt;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#createStatement(int, int)
	 */
	public Statement createStatement(int paramInt1, int paramInt2)
			throws SQLException {
		throw new SQLException("createStatement by concurrency is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#createStatement(int, int, int)
	 */
	public Statement createStatement(int paramInt1, int paramInt2, int paramInt3)
			throws SQLException {
		throw new SQLException("createStatement by concurrency and holdability is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#getMetaData()
	 */
	public DatabaseMetaData getMetaData() {
		return handler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#prepareStatement(java.lang.String)
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		FileDbManager.getInstance().checkUpdateConnectionTime(connectionInfo);
		// Registered like plain statements, so close() also closes prepared statements and they
		// count toward the limit of 100.
		SelimPreparedStatement prepare = new SelimPreparedStatement(this, sql);
		registerStatement(prepare);
		return prepare;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#close()
	 */
	public void close() throws SQLException {
		// A second close returns here, because the first one set both fields to null.
		if (handler == null || connectionInfo==null) {
			return;
		}
		if (connectionInfo.isNetworkProtocol()) {
			// Network connections release their server-side connection by conServerId, and an
			// error value from the server aborts close before any statement is closed.
			HashMap request = CommonUtil.createOperationRequest("close");
			request.put("conServerId", connectionInfo.getConServerId());
			Object value = CommonUtil.requestOverSocket(
					connectionInfo.getServerHost(), connectionInfo
							.getServerPort(), request);
			if (value instanceof SQLException) {
				throw (SQLException) value;
			}
		} else {
			FileDbManager manager = FileDbManager.getInstance();
			// A local connection is released only when checkConnectionSafe reports zero or more
			// for this connectionInfo.
			if (manager.checkConnectionSafe(connectionInfo) >= 0) {
				manager.closeActiveConnection(connectionInfo);
			}
		}
		int size = CommonUtil.listSize(statements);
		if (size > 0) {
			// Iterating from the end keeps the remaining indices valid even if closing a statement
			// removes it from this list through unregisterStatement.
			for (int i = size - 1; i >= 0; i--) {
				closeStatement((Statement) statements.get(i));
			}
		}
		// Setting these fields to null is what makes isClosed() true and turns commit, rollback
		// and setAutoCommit into silent no-ops.
		statements = null;
		handler = null;
		connectionInfo = null;
	}

	/**
	 * Errors are logged and swallowed so that one failing statement does not stop close() or
	 * registerStatement.
	 */
	private boolean closeStatement(Statement statement) {
		try {
			statement.close();
			return true;
		} catch (Exception e) {
			AppLogger.getInstance().error(
					"closeStatementError:"
							+ CommonUtil.describeExceptionShort(e));
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#commit()
	 */
	public void commit() throws SQLException {
		// A closed connection or a single-file database has nothing to commit, and the call
		// returns without error.
		if (connectionInfo==null || connectionInfo.isSingleFileDb())
			return;
		if (connectionInfo.isNetworkProtocol()) {
			HashMap request = CommonUtil.createOperationRequest("commit");
			request.put("conServerId", connectionInfo.getConServerId());
			Object value = CommonUtil.requestOverSocket(
					connectionInfo.getServerHost(), connectionInfo
							.getServerPort(), request);
			if (value instanceof SQLException) {
				throw (SQLException) value;
			}
		} else {
			FileDbManager manager = FileDbManager.getInstance();
			manager.checkUpdateConnectionTime(connectionInfo);
			// Locally, rows that are waiting in temporary storage for this connection are
			// committed after the activity time is updated.
			manager.commitAllWaitingTempRows(connectionInfo);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#getAutoCommit()
	 */
	public boolean getAutoCommit() {
		return autoCommit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#setAutoCommit(boolean)
	 */
	public void setAutoCommit(boolean paramAutoCommit) throws SQLException {
		// A closed connection ignores the call instead of throwing.
		if (connectionInfo == null) {
			return;
		}
		// Single-file databases accept only true, and the error shows the version stored through
		// setDbVersion.
		if (!paramAutoCommit && connectionInfo.isSingleFileDb()) {
			throw new SQLException(
					"AutoCommit:false is not supported for old db version:"
							+ connectionInfo.getDbVersion());
		}
		// Setting the current value again sends nothing to the server.
		if (this.autoCommit == paramAutoCommit) {
			return;
		}
		// For network connections the server is told first, and the local flag changes only if the
		// server returns no error.
		if (connectionInfo.isNetworkProtocol()) {
			HashMap request = CommonUtil.createOperationRequest("setAutoCommit");
			request.put("conServerId", connectionInfo.getConServerId());
			request.put("autoCommit", Boolean.valueOf(paramAutoCommit));
			Object value = CommonUtil.requestOverSocket(
					connectionInfo.getServerHost(), connectionInfo
							.getServerPort(), request);
			if (value instanceof SQLException) {
				throw (SQLException) value;
			}
		}
		FileDbManager.getInstance().checkUpdateConnectionTime(connectionInfo);
		this.autoCommit = paramAutoCommit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#getCatalog()
	 */
	public String getCatalog() throws SQLException {
		// Once a non-null catalog is known it is returned without querying the metadata again.
		if (catalog != null) {
			return catalog;
		}
		ResultSet rs = null;
		try {
			rs = getMetaData().getCatalogs();
			while(rs!=null && rs.next()) {
				// Every row overwrites the value, so the first column of the last catalog row is
				// kept.
				catalog = rs.getString(1);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// When no row is returned the result is null, and nothing is cached, so the next call
		// queries again.
		return catalog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#getHoldability()
	 */
	public int getHoldability() throws SQLException {
		throw new SQLException("getHoldability is not supported!");
	}

	public DbMetaInfo getConnectionInfo() {
		return connectionInfo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#getTransactionIsolation()
	 */
	public int getTransactionIsolation() {
		return TRANSACTION_NONE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#getTypeMap()
	 */
	public Map getTypeMap() throws SQLException {
		throw new SQLException("getTypeMap is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#clearWarnings()
	 */
	public void clearWarnings() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#getWarnings()
	 */
	public SQLWarning getWarnings() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#isClosed()
	 */
	public boolean isClosed() {
		// Closed exactly when close() has run, because only close() sets handler to null.
		return handler == null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#nativeSQL(java.lang.String)
	 */
	public String nativeSQL(String paramString) {
		return paramString;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#setCatalog(java.lang.String)
	 */
	public void setCatalog(String paramString) {
		this.catalog = paramString;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#prepareCall(java.lang.String)
	 */
	public CallableStatement prepareCall(String arg0) throws SQLException {
		throw new SQLException("prepareCall by sql is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
	 */
	public CallableStatement prepareCall(String arg0, int arg1, int arg2)
			throws SQLException {
		throw new SQLException("prepareCall by sql/resultSetType is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#prepareCall(java.lang.String, int, int, int)
	 */
	public CallableStatement prepareCall(String arg0, int arg1, int arg2,
			int arg3) throws SQLException {
		throw new SQLException("prepareCall by sql/resultSetType/resultSetConcurrency is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int)
	 */
	public PreparedStatement prepareStatement(String arg0, int arg1)
			throws SQLException {
		throw new SQLException("prepareStatement by autoGeneratedKeys is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int[])
	 */
	public PreparedStatement prepareStatement(String arg0, int[] arg1)
			throws SQLException {
		throw new SQLException("prepareStatement by columnIndexes is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#prepareStatement(java.lang.String,
	 * java.lang.String[])
	 */
	public PreparedStatement prepareStatement(String arg0, String[] arg1)
			throws SQLException {
		throw new SQLException("prepareStatement by columnNames is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
	 */
	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2)
			throws SQLException {
		throw new SQLException("prepareStatement by resultSetType is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int, int,
	 * int)
	 */
	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2,
			int arg3) throws SQLException {
		throw new SQLException("prepareStatement by resultSetType/resultSetConcurrency is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#releaseSavepoint(java.sql.Savepoint)
	 */
	public void releaseSavepoint(Savepoint arg0) throws SQLException {
		throw new SQLException("releaseSavepoint is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#rollback()
	 */
	public void rollback() throws SQLException {
		// Mirrors commit: nothing happens when the connection is closed or the database is a
		// single-file one.
		if (connectionInfo==null || connectionInfo.isSingleFileDb())
			return;
		if (connectionInfo.isNetworkProtocol()) {
			HashMap request = CommonUtil.createOperationRequest("rollback");
			request.put("conServerId", connectionInfo.getConServerId());
			Object value = CommonUtil.requestOverSocket(
					connectionInfo.getServerHost(), connectionInfo
							.getServerPort(), request);
			if (value instanceof SQLException) {
				throw (SQLException) value;
			}
		} else {
			FileDbManager manager = FileDbManager.getInstance();
			manager.checkUpdateConnectionTime(connectionInfo);
			// Locally, rows that are waiting in temporary storage for this connection are
			// discarded.
			manager.rollbackWaitingTempRows(connectionInfo);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#rollback(java.sql.Savepoint)
	 */
	public void rollback(Savepoint arg0) throws SQLException {
		throw new SQLException("Rollback by savepoint is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#setHoldability(int)
	 */
	public void setHoldability(int paramInt) throws SQLException {
		throw new SQLException("setHoldability is not supported!");
	}

	/**
	 * Only stored and returned by this class.
	 */
	private boolean readOnly = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#isReadOnly()
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#setReadOnly(boolean)
	 */
	public void setReadOnly(boolean value) {
		readOnly = value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#setSavepoint()
	 */
	public Savepoint setSavepoint() throws SQLException {
		throw new SQLException("setSavepoint is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#setSavepoint(java.lang.String)
	 */
	public Savepoint setSavepoint(String arg0) throws SQLException {
		throw new SQLException("setSavepoint by name is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#setTransactionIsolation(int)
	 */
	public void setTransactionIsolation(int arg0) throws SQLException {
		throw new SQLException("setTransactionIsolation is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Connection#setTypeMap(java.util.Map)
	 */
	public void setTypeMap(Map arg0) {
	}

	public Array createArrayOf(String typeName, Object[] elements) {
		return null;
	}

	public Blob createBlob() {
		return null;
	}

	public Clob createClob() {
		return null;
	}

	public NClob createNClob() {
		return null;
	}

	public SQLXML createSQLXML() {
		return null;
	}

	public Struct createStruct(String typeName, Object[] attributes) {
		return null;
	}

	public Properties getClientInfo() {
		return null;
	}

	public String getClientInfo(String name) {
		if (CommonUtil.equalsNullSafe(name, "conId")) {
			// conId returns the server's active connection id that DbDriver stored through
			// setActiveConId. It is null when closed, when unset, or for local connections.
			Short r = connectionInfo==null?null:connectionInfo.getActiveConId();
			return r == null ? null : r.toString();
		} else {
			return null;
		}
	}

	public boolean isValid(int timeout) {
		return false;
	}

	public void setClientInfo(Properties properties) {
	}

	public void setClientInfo(String name, String value) {
	}

	public boolean isWrapperFor(Class iface) {
		return false;
	}

	public Object unwrap(Class iface) {
		return null;
	}

	public void setSchema(String schema) {
	}

	public String getSchema() {
		return null;
	}

	public void abort(java.util.concurrent.Executor executor) throws SQLException {
		close();
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
		throw new SQLException("setNetworkTimeout is not supported!");
	}

	public int getNetworkTimeout() {
		return 0;
	}

}
