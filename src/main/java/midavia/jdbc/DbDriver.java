/*
 * Registers a JDBC driver for URLs that start with jdbc:midavia: and turns each accepted URL into
 * a SelimConnection. After the prefix is removed, a remainder that begins with // is read as
 * host[:port]/database. That form is answered by a connect request sent over a socket, and the
 * reply fills the connection's DbMetaInfo. Any other remainder goes to the file-based
 * SelimConnection constructor. The static block registers one instance with DriverManager when the
 * class loads, so loading the class is all a caller needs before DriverManager.getConnection.
 */
package midavia.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import midavia.column.DbMetaInfo;
import midavia.common.CommonUtil;

public class DbDriver implements Driver {
	private final String urlPrefix = "jdbc:midavia:";

	static {
		try {
			DriverManager.registerDriver(new DbDriver());
		} catch (Exception e) {
			// A registration failure is only printed, so class loading still completes and
			// DriverManager simply has no instance of this driver.
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Driver#connect(java.lang.String, java.util.Properties)
	 */
	public Connection connect(String url, Properties properties)
			throws SQLException {
		if (!acceptsURL(url)) {
			throw new SQLException("Invalid url!");
		}
		// Everything after jdbc:midavia: is kept, for example //host:1234/mydb or
		// file:data/test.db.
		String dbUrl = CommonUtil.substringFrom(url, urlPrefix.length());
		String user = properties.getProperty("user");
		// The user property wins, and username is read only when user is absent.
		if (user == null) {
			user = properties.getProperty("username");
		}
		String pass = properties.getProperty("password");
		String networkPrefix = "//";
		if (dbUrl.startsWith(networkPrefix)) {
			int startPos = networkPrefix.length();
			// The search starts one past the host start, so the host part has at least one
			// character. For //host:1234/mydb, startPos is 2 and the slash is found at 11, which
			// gives host:1234, port string 1234, host and the database name mydb. For ///db no
			// slash is found, and the URL falls through to the local path.
			int endHostPos = dbUrl.indexOf("/", startPos + 1);
			if (endHostPos > startPos) {
				String host = dbUrl.substring(startPos, endHostPos);
				String portStr = CommonUtil.substringAfter(host, ":");
				host = CommonUtil.substringBefore(host, ":");
				return connectToServer(url, host, portStr, dbUrl,
						CommonUtil.substringFrom(dbUrl, endHostPos + 1), user,
						pass);
			}
		}
		try {
			// Every non-network remainder ends here, and its protocol decides whether a database
			// is opened, created or dropped.
			return new SelimConnection(url, dbUrl, user, pass);
		} catch (Exception e) {
			throw CommonUtil.toSqlExceptionDefault("Connect", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Driver#acceptsURL(java.lang.String)
	 */
	public boolean acceptsURL(String url) {
		return (url != null && url.startsWith(urlPrefix));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.sql.Driver#getPropertyInfo(java.lang.String, java.util.Properties)
	 */
	public DriverPropertyInfo[] getPropertyInfo(String paramString,
			Properties paramProperties) {
		return new DriverPropertyInfo[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Driver#getMajorVersion()
	 */
	public int getMajorVersion() {
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Driver#getMinorVersion()
	 */
	public int getMinorVersion() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Driver#jdbcCompliant()
	 */
	public boolean jdbcCompliant() {
		return false;
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException("getParentLogger is not supported!");
	}

	private Connection connectToServer(String url, String host,
			String portStr, String dbUrl, String dbName, String user,
			String pass) throws SQLException {
		HashMap request = CommonUtil.createOperationRequest("connect");
		// The user goes under both key names, so the request carries the same name whichever key
		// the server reads.
		request.put("dbName", dbName);
		request.put("user", user);
		request.put("username", user);
		request.put("password", pass);
		int port = CommonUtil.toInt(portStr);
		Object value = CommonUtil.requestOverSocket(host, port, request);
		// Server-side failures come back as an SQLException value and are rethrown here unchanged.
		if (value instanceof SQLException) {
			throw (SQLException) value;
		}
		HashMap map = (HashMap) value;
		Long conServerId = (Long) map.get("conServerId");
		// A reply without conServerId is treated as a refused connection.
		if (conServerId == null) {
			throw new SQLException(CommonUtil
					.getResourceOrKey("No.connection.established"));
		}
		Byte dbModel = (Byte) map.get("dbModel");
		Double dbVersion = (Double) map.get("dbVersion");
		Short conIdActive = (Short) map.get("conIdActive");
		// The three-argument constructor builds the metadata without touching local files, and the
		// fields below then overwrite it for network use.
		SelimConnection con = new SelimConnection(url, dbUrl, user);
		DbMetaInfo connectionInfo = con.getConnectionInfo();
		connectionInfo.setConServerId(conServerId);
		connectionInfo.setDbType(dbModel);
		// The dbVersion from the reply is kept through setDbVersion, which
		// SelimConnection.setAutoCommit reads back for its error text. The conIdActive value, kept
		// through setActiveConId, is what getClientInfo("conId") returns.
		connectionInfo.setDbVersion(dbVersion);
		connectionInfo.setActiveConId(conIdActive);
		// The protocol becomes //, and the local directory and file names derived by the
		// constructor are cleared to null.
		connectionInfo.setProtocol("//");
		connectionInfo.setAppDir(null);
		connectionInfo.setFileDirPrefix(null);
		connectionInfo.setAdminFilePath(null);
		connectionInfo.setMetaFilePath(null);
		connectionInfo.setHeaderTablePath(null);
		connectionInfo.setDataTablePath(null);
		connectionInfo.setServerHost(host);
		connectionInfo.setServerPort(port);
		connectionInfo.setDbPath(url);
		return con;
	}

}
