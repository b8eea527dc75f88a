/*
 * Holds the settings and parsed metadata of one database: its paths, section maps keyed by names
 * such as "[TableColumns:orders]", and the host, port and ids used by the server protocol.
 * detectDbType finds the DB kind lazily from which files exist and caches it once found.
 * getDbEncode, getRowHeaderSize and the isSingleFileDb and isMultiFileDb checks all build on that
 * kind. The section helpers either build exact keys (make*) or search the maps ignoring case
 * (find*), and then read values through getSection and getSectionValue. Paths and maps are set
 * from outside, so most lookups return null until they are filled.
 */
package midavia.column;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import midavia.common.CommonUtil;
import midavia.common.FileUtil;

//////////////////////////////////////////////////////////////////////////////////
// DB 경로, section 정보, server 접속 정보를 관리
//////////////////////////////////////////////////////////////////////////////////
public class DbMetaInfo 
{	
	private String dbPath;
	private String protocol; // file, //(=server)
	private String databaseName;
		
	private String userName;
	private String appDir;
	private String fileSeparator;
	private String fileDirPrefix;
	
	private String adminFilePath;
	private String metaFilePath;
	private String headerTablePath;
	private String dataTablePath;
		
	private HashMap attributes; // [section] -> {key->value}
	private HashMap tables;     // [TableColumns:tableName], [TableIndexes:indexName] -> section map
	private ArrayList fieldList;// 필드 list
	/**
	 * Both stay null until createRowMap or createIndexMap installs an empty map.
	 */
	private HashMap rowMap;
	private HashMap indexMap;

	////////////////////////////////////////////////////////////////////////////////////
	// Variables for accessing Server protocol!
	////////////////////////////////////////////////////////////////////////////////////	
	private Byte dbType; // 0:auto detect, 1:single, 2:multi(server)
	
	/**
	 * Cached encode flag, 1 for on and 0 for off; null means not yet decided, and getDbEncode
	 * fills it in.
	 */
	private Byte dbEncode;
	private Short recordLength;
	private String charset;
	/**
	 * requireActiveConId treats null here as a lost connection.
	 */
	private Short activeConId;
	private HashMap scanDeletedRows;
	
	/**
	 * Sent as conServerId in server requests, such as those made by DbFileInputStream.
	 */
	private Long conServerId;
	
	private String serverHost;
	private int serverPort;
	
	////////////////////////////////////////////////////////////////////////////////
	// Client Setting related
	////////////////////////////////////////////////////////////////////////////////	
	private Double dbVersion;
	
	private Long lastModified;
	
	
	public DbMetaInfo()
	{
    	this.dbPath = null;
    	this.protocol = null;
    	this.databaseName = null;
    			
    	this.userName = null;
    	this.appDir = null;
    	this.fileSeparator = null;
    	this.fileDirPrefix = null;
    			
    	this.adminFilePath = null;
    	this.metaFilePath = null;
    			
		this.headerTablePath = null;    	
		this.dataTablePath = null;  
		
		this.attributes = null; 
		this.tables = null;
		
		this.fieldList = null;   
		this.rowMap = null;
		this.indexMap = null;
		
		this.dbEncode = null;
		this.recordLength = null;
		this.charset = null;
		this.activeConId = null;
		this.scanDeletedRows = null;
		
		this.conServerId = null;  
		this.serverHost = null; 
		this.serverPort = 0;
		
		this.dbType = null;
		
		this.dbVersion = null;
		
		this.lastModified = null;
	}

	public HashMap getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap attributes) {
		this.attributes = attributes;
	}

	public HashMap getTables() {
		return tables;
	}

	public void setTables(HashMap tables) {
		this.tables = tables;
	}

	public ArrayList getFieldList() {
		return fieldList;
	}

	public void setFieldList(ArrayList fieldList) {
		this.fieldList = fieldList;
	}

	// sectionIden(예: "[TableColumns:tableName]")에 해당하는 section map을 얻어낸다!
	public HashMap getSection(HashMap hm, String sectionIden)
	{
		// Returns null for a null map or key, and for a missing section.
		if (hm == null || sectionIden == null) {
			return null;
		}
		
		HashMap resultHashMap = (HashMap)hm.get(sectionIden);
		return resultHashMap;		
	}
	
	public String getSectionValue(HashMap hm, String sectionIden, String psen)
	{
		HashMap resultHashMap = getSection(hm, sectionIden);
		if (resultHashMap == null) {
			return null;
		}
		
		// Section values are cast to String, so sections must hold String values.
		return (String)resultHashMap.get(psen);		
	}
	
	public Byte getDbEncode() 
	{	
		// Once decided, the flag is kept, including 0; only setDbEncode changes it, and
		// setDbEncode(null) forces a fresh decision.
		if (this.dbEncode != null) {
			return this.dbEncode;
		}
		
		byte isEncodeOn = 0;
		
		// single file DB의 경우 DbAttributes에 dbEncode가 있고 encode가 가능할 때만 Encode On!
		if (isSingleFileDb())
		{
			String dbEncode = getSectionValue(getAttributes(), "[DbAttributes]", "dbEncode");
			if (!CommonUtil.isEmpty(dbEncode) && CommonUtil.isDbFileEncoded()) {
				isEncodeOn = 1;
			}
		} else {
			// Multi-file DBs, and DBs whose kind is still undetected (type 0), are treated as
			// encoded.
			isEncodeOn = 1;
		}
		
		this.dbEncode = isEncodeOn;		
		
		return dbEncode;
	}
	
	public boolean isEncodeOn() 
	{	
		Byte dbEncode = getDbEncode();
		
		return dbEncode == null || dbEncode.byteValue() >= 1;
	}
	
	public HashMap getRowMap() 
	{
		return rowMap;
	}

	public void createRowMap() 
	{
		this.rowMap = new HashMap();
	}
	
	public HashMap getIndexMap() 
	{
		return indexMap;
	}

	public void createIndexMap() 
	{
		this.indexMap = new HashMap();
	}

	/**
	 * For example, "[TableColumns:orders]" gives "orders", and a key with any other prefix gives
	 * null.
	 */
	public String extractTableName(String sectionIden)
	{
		if (sectionIden == null){ 
			return null;
		}
		
		String tPrefix1 = "[TableColumns:";
		String tPrefix2 = "]";
		
		String tableName = null;
		if (sectionIden.startsWith(tPrefix1) && sectionIden.endsWith(tPrefix2)) {
			tableName = sectionIden.substring(tPrefix1.length(), sectionIden.length() - tPrefix2.length());
		}
		
		return tableName;
	}

	private String findKey(HashMap map, String tPrefix, String s)
	{
		if (map == null) {
			return null;
		}
		
		// Compares each key against "[prefix:s]" ignoring case and returns the key as stored, so
		// the result can be used for an exact get. If two keys differ only in case, the one met
		// first in HashMap order wins.
		Iterator iterator = map.keySet().iterator();		
		while (iterator != null && iterator.hasNext()) 
		{
			String b = (String) iterator.next();
			
			if ( CommonUtil.equalsIgnoreCaseNullSafe(b, "[" + tPrefix + ":" + s + "]") ) {
				return b;
			}
		}
		return null;
	}
	
	public String findTableColumnsKey(String s)
	{
		return findKey(tables, "TableColumns", s);	
	}
	
	public String findTableIndexesKey(String s)
	{
		return findKey(tables, "TableIndexes", s);	
	}
	
	/**
	 * Null when no TableIndexes section matches s, because getSection returns null for a null key.
	 */
	public HashMap getTableIndexMap(String s)
	{
		String sectionIden = findTableIndexesKey(s);
		return getSection(tables, sectionIden);
	}
	
	// 등록된 TableNames list return!
	public Set getTableNames()
	{
		if (tables == null) {
			return null;
		}
		
		// The TreeSet sorts the names and drops duplicates; keys that are not TableColumns
		// sections are skipped.
		Set tableNames = new TreeSet();
		Iterator iterator = tables.keySet().iterator();
		while (iterator != null && iterator.hasNext()) 
		{
			String sectionIden = (String) iterator.next();
			
			String tableName = extractTableName(sectionIden);
			if (tableName != null) {
				tableNames.add(tableName);
			}
		}
		
		return tableNames;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Setter & Getter
	//////////////////////////////////////////////////////////////////////////////////////////	
	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getAppDir() {
		return appDir;
	}

	public void setAppDir(String appDir) {
		this.appDir = appDir;
	}

	public String getFileSeparator() {
		return fileSeparator;
	}

	public void setFileSeparator(String fileSeparator) {
		this.fileSeparator = fileSeparator;
	}

	public String getFileDirPrefix() {
		return fileDirPrefix;
	}

	public void setFileDirPrefix(String fileDirPrefix) {
		this.fileDirPrefix = fileDirPrefix;
	}

	public String getAdminFilePath() {
		return adminFilePath;
	}

	public String getMetaFilePath() {
		return metaFilePath;
	}

	public void setAdminFilePath(String adminFilePath) 
	{
		this.adminFilePath = adminFilePath;
	}	
	
	public void setMetaFilePath(String metaFilePath) {
		this.metaFilePath = metaFilePath;
	}

	public void setDbEncode(Byte dbEncode) {
		this.dbEncode = dbEncode;
	}

	public Short getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(Short recordLength) {
		this.recordLength = recordLength;
	}	
	
	public String buildStbPath(String tableName)
	{
		StringBuilder sb = new StringBuilder();
		
		// With fileDirPrefix "db" and separator "/", table "orders" gives "db/orders.stb"; an
		// unset prefix or separator is appended as the text null.
		sb.append(fileDirPrefix).append(fileSeparator).append(tableName).append(".");
		sb.append("stb");
		
		return sb.toString();
	}
	
	public String buildSinPath(String indexName)
	{
		StringBuilder sb = new StringBuilder();

		sb.append(fileDirPrefix).append(fileSeparator).append(indexName).append(".");
		sb.append("sin");
		
		return sb.toString();
	}
	
	public String buildSdtPath(String tableName)
	{
		StringBuilder sb = new StringBuilder();

		// The LD suffix goes before the extension, so "orders" gives "db/ordersLD.sdt".
		sb.append(fileDirPrefix).append(fileSeparator).append(tableName).append("LD.");
		sb.append("sdt");
		
		return sb.toString();
	}

	public Short requireActiveConId() throws SQLException
	{
		// Callers that need a live connection use this instead of getActiveConId, so a null id
		// surfaces as an SQLException.
		if (this.activeConId == null) {
			throw new SQLException(CommonUtil.getResourceOrKey("Db.connection.has.been.lost.Later.try.again"));
		}
		
		return this.activeConId;
	}
	
	public Short getActiveConId() {
		return activeConId;
	}

	public void setActiveConId(Short activeConId) {
		this.activeConId = activeConId;
	}
	
	public Byte getDbType() {
		return dbType;
	}
	
	public void setDbType(Byte dbType) {
		this.dbType = dbType;
	}
	
	 // 0:auto detect, 1:single, 2:multi(server)
	public byte detectDbType()
	{
		// A detected kind is cached, but 0 is not, so detection is retried on each call until one
		// of the files appears.
		if (this.dbType != null) {
			return dbType.byteValue();
		}
		
		int dbType = 0;
		
		FileUtil fUtil = FileUtil.getInstance();
		
		String sqlPath = getHeaderTablePath();
		// The header table file is checked first, so a DB that has both it and the admin file
		// counts as multi-file.
		if (fUtil.exists(sqlPath)) {
			dbType = 2;  // multiFile ServerDb!
		} else {
			if (fUtil.exists(getAdminFilePath())) {
				dbType = 1; // singleFile Db!
			}
		}
		
		if (dbType > 0) {
			this.dbType = (byte)dbType;
		}
		
		return (byte)dbType;
	}
	
	public boolean isSingleFileDb()
	{
		return detectDbType() == 1;
	}
	
	public boolean isMultiFileDb()
	{
		return detectDbType() == 2;
	}	

	public String makeTableColumnsKey(String s) 
	{
		return "[TableColumns:" + s + "]";
	}
	
	public String makeTableIndexesKey(String s)
	{
		return "[TableIndexes:" + s + "]";
	}

	public String findDbUserKey(String s) 
	{
		// Looks up "[DbUser:s]" in attributes, ignoring case.
		return findKey(attributes, "DbUser", s);
	}
	
	// [DbUser:username]에서 username만을 return!
	public String extractDbUser(String s) 
	{
		if (s == null) {
			return null;
		}
		
		String tPrefix1 = "[DbUser:";
		String tPrefix2 = "]";
		
		String dbUser = null;
		if (s.startsWith(tPrefix1) && s.endsWith(tPrefix2)) {
			// For example, "[DbUser:scott]" gives "scott", and any other form gives null.
			dbUser = s.substring(tPrefix1.length(), s.length() - tPrefix2.length());
		}
		
		return dbUser;
	}

	////////////////////////////////////////////////////////////////////
	// ScanDeletedRows!
	////////////////////////////////////////////////////////////////////
	public String makeScanDeletedRowsKey(String s) 
	{
		return "[ScanDeletedRows:" + s + "]";
	}
	
	public void clearScanDeletedRows()
	{
		this.scanDeletedRows = null;
	}
	
	public HashMap getScanDeletedRows() 
	{
		return scanDeletedRows;
	}
	
	public void setScanDeletedRows(HashMap scanDeletedRows) 
	{
		this.scanDeletedRows = scanDeletedRows;
	}	
	
	// single file DB DML start: ScanDeletedRows are read again for the table of this DML
	public void prepareSingleMode()
	{
		clearScanDeletedRows();
	}
	
	public Long getConServerId()
	{
		return conServerId;
	}
	
	public void setConServerId(Long conServerId)
	{
		this.conServerId = conServerId;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	
	public boolean isFileProtocol() 
	{ 
		// Protocol values are compared exactly, including case.
		return CommonUtil.equalsNullSafe(protocol, "file");
	}
	
	public boolean isNetworkProtocol() 
	{
		return CommonUtil.equalsNullSafe(protocol, "//");
	}

	public String getHeaderTablePath() {
		return headerTablePath;
	}

	public void setHeaderTablePath(String headerTablePath) {
		this.headerTablePath = headerTablePath;
	}

	public String getDataTablePath() {
		return dataTablePath;
	}

	public void setDataTablePath(String dataTablePath) {
		this.dataTablePath = dataTablePath;
	}

	public Double getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(Double dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}	
	
	public byte getRowHeaderSize()
	{
		// Gives 24 for single-file DBs and 65 otherwise, including when the kind is still
		// undetected; IndexDefinition.getIndexSize uses the same pair of values.
		return isSingleFileDb() ? (byte) 24 : (byte) 65;
	}

	public Long getLastModified() {
		return lastModified;
	}

	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}
}
