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
	private String rootDir;
		
	private String dataDir;
	private String indexDir;
	private String fileNamePrefix;
	private String fileDirPrefix;
	
	private String tempDir;
	private String logDir;
	private String serverSqlPrefix;
	private String serverSqlSuffix;
		
	private HashMap attributes; // [section] -> {key->value}
	private HashMap tables;     // [TableColumns:tableName], [TableIndexes:indexName] -> section map
	private ArrayList fieldList;// 필드 list
	private HashMap rowMap;
	private HashMap indexMap;

	////////////////////////////////////////////////////////////////////////////////////
	// Variables for accessing Server protocol!
	////////////////////////////////////////////////////////////////////////////////////	
	private Byte dbType; // 0:auto detect, 1:single, 2:multi(server)
	
	private Byte dbEncode;
	private Short recordLength;
	private String charset;
	private Short serverVersion;
	private HashMap scanDeletedRows;
	
	private Long conServerId;
	
	private String serverHost;
	private int serverPort;
	
	////////////////////////////////////////////////////////////////////////////////
	// Client Setting related
	////////////////////////////////////////////////////////////////////////////////	
	private Double connectTimeout;
	
	private Long lastModified;
	
	
	public DbMetaInfo()
	{
    	this.dbPath = null;
    	this.protocol = null;
    	this.rootDir = null;
    			
    	this.dataDir = null;
    	this.indexDir = null;
    	this.fileNamePrefix = null;
    	this.fileDirPrefix = null;
    			
    	this.tempDir = null;
    	this.logDir = null;
    			
		this.serverSqlPrefix = null;    	
		this.serverSqlSuffix = null;  
		
		this.attributes = null; 
		this.tables = null;
		
		this.fieldList = null;   
		this.rowMap = null;
		this.indexMap = null;
		
		this.dbEncode = null;
		this.recordLength = null;
		this.charset = null;
		this.serverVersion = null;
		this.scanDeletedRows = null;
		
		this.conServerId = null;  
		this.serverHost = null; 
		this.serverPort = 0;
		
		this.dbType = null;
		
		this.connectTimeout = null;
		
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
		
		return (String)resultHashMap.get(psen);		
	}
	
	public Byte getDbEncode() 
	{	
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

	public String getRootDir() {
		return rootDir;
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	public String getDataDir() {
		return dataDir;
	}

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}
	
	public String getIndexDir() {
		return indexDir;
	}

	public void setIndexDir(String indexDir) {
		this.indexDir = indexDir;
	}

	public String getFileNamePrefix() {
		return fileNamePrefix;
	}

	public void setFileNamePrefix(String fileNamePrefix) {
		this.fileNamePrefix = fileNamePrefix;
	}

	public String getFileDirPrefix() {
		return fileDirPrefix;
	}

	public void setFileDirPrefix(String fileDirPrefix) {
		this.fileDirPrefix = fileDirPrefix;
	}

	public String getTempDir() {
		return tempDir;
	}

	public String getLogDir() {
		return logDir;
	}

	public void setTempDir(String tempDir) 
	{
		this.tempDir = tempDir;
	}	
	
	public void setLogDir(String logDir) {
		this.logDir = logDir;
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
		
		sb.append(fileDirPrefix).append(fileNamePrefix).append(tableName).append(".");
		sb.append("stb");
		
		return sb.toString();
	}
	
	public String buildSinPath(String indexName)
	{
		StringBuilder sb = new StringBuilder();

		sb.append(fileDirPrefix).append(fileNamePrefix).append(indexName).append(".");
		sb.append("sin");
		
		return sb.toString();
	}
	
	public String buildSdtPath(String tableName)
	{
		StringBuilder sb = new StringBuilder();

		sb.append(fileDirPrefix).append(fileNamePrefix).append(tableName).append("LD.");
		sb.append("sdt");
		
		return sb.toString();
	}

	public Short requireServerVersion() throws SQLException
	{
		if (this.serverVersion == null) {
			throw new SQLException(CommonUtil.getResourceOrKey("Db.connection.has.been.lost.Later.try.again"));
		}
		
		return this.serverVersion;
	}
	
	public Short getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(Short serverVersion) {
		this.serverVersion = serverVersion;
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
		if (this.dbType != null) {
			return dbType.byteValue();
		}
		
		int dbType = 0;
		
		FileUtil fUtil = FileUtil.getInstance();
		
		String sqlPath = getServerSqlPrefix();
		if (fUtil.exists(sqlPath)) {
			dbType = 2;  // multiFile ServerDb!
		} else {
			if (fUtil.exists(getTempDir())) {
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
		return CommonUtil.equalsNullSafe((Object) protocol, (Object) "file");
	}
	
	public boolean isNetworkProtocol() 
	{
		return CommonUtil.equalsNullSafe((Object) protocol, (Object) "//");
	}

	public String getServerSqlPrefix() {
		return serverSqlPrefix;
	}

	public void setServerSqlPrefix(String serverSqlPrefix) {
		this.serverSqlPrefix = serverSqlPrefix;
	}

	public String getServerSqlSuffix() {
		return serverSqlSuffix;
	}

	public void setServerSqlSuffix(String serverSqlSuffix) {
		this.serverSqlSuffix = serverSqlSuffix;
	}

	public Double getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(Double connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}	
	
	public byte getRowHeaderSize()
	{
		return isSingleFileDb() ? (byte) 24 : (byte) 65;
	}

	public Long getLastModified() {
		return lastModified;
	}

	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}
}
