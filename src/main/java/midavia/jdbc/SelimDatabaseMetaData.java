/*
 * Implements JDBC DatabaseMetaData and is also the handler of a SelimConnection: it keeps the very
 * DbMetaInfo object of the connection, through which the statements reach the database, and
 * initialize() opens a local database and logs the user in through FileDbManager. getTables,
 * getColumns and getIndexInfo answer from FileDbManager's table and index references for a local
 * database; for a network connection they are the metaData.tables, metaData.columns and
 * metaData.indexInfo requests that the server answers with the same result computed on its side.
 * Their results are SelimResultSets with the standard JDBC columns. The other questions get short
 * neutral answers: false, 0, null or an empty result set.
 */
package midavia.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import midavia.column.ColumnList;
import midavia.column.ColumnMeta;
import midavia.column.DbMetaInfo;
import midavia.column.IndexDefinition;
import midavia.column.TableInfo;
import midavia.common.CommonUtil;
import midavia.dto.ColMetaDTO;
import midavia.parser.ColumnTypeUtil;
import midavia.table.FileDbManager;

public class SelimDatabaseMetaData implements DatabaseMetaData {
	/**
	 * Returned by getConnection, which SelimResultSet's metadata constructor calls to tie every
	 * result set built here to this connection; isReadOnly asks it too.
	 */
	private final SelimConnection connection;
	/**
	 * The connection's own object, not a copy: DbDriver fills the network fields after this handler
	 * is created, and the statements read it through getDbMetaInfo.
	 */
	private final DbMetaInfo connectionInfo;

	public SelimDatabaseMetaData(SelimConnection connection, DbMetaInfo connectionInfo) {
		this.connection = connection;
		this.connectionInfo = connectionInfo;
	}

	/**
	 * Statements reach the database through this object, so the values FileDbManager writes into
	 * it during initialize are seen by them too.
	 */
	public DbMetaInfo getDbMetaInfo() {
		return connectionInfo;
	}

	/**
	 * Opens the local database: loads its admin data (the ini map of a single-file database or the
	 * admin rows of a multi-file one), checks the header and the version, logs the user in and takes
	 * a connection slot. FileDbManager stores the db version and the active connection id in the
	 * DbMetaInfo on the way.
	 */
	public void initialize(String user, String pass) throws SQLException {
		// FileDbManager is fetched as a shared instance, and each call receives connectionInfo to
		// tell it which database and connection it acts for.
		FileDbManager manager = FileDbManager.getInstance();
		try {
			// A result of zero or below is taken as no database, and the method stops before any
			// admin data is read.
			if (connectionInfo.detectDbType() <= 0) {
				throw new SQLException(connectionInfo.getDatabaseName() + " named database absent!");
			}
			// The two layouts need different admin loading and slot handling, so the flag is read
			// once and used again after login.
			boolean singleFileDb = connectionInfo.isSingleFileDb();
			if (singleFileDb) {
				manager.getAdminMapDefault(connectionInfo);
				// The header is checked only after the admin map is loaded, and only for the
				// single-file layout.
				manager.checkDatabaseHeader(connectionInfo);
			} else {
				manager.getAdminRowsDefault(connectionInfo);
			}
			// The version check and login come after the admin data is loaded, and the connection
			// slot is taken only once login has passed, so a failed login takes no slot.
			manager.checkDbVersionSuitable(connectionInfo);
			manager.login(connectionInfo, user, pass);
			if (singleFileDb) {
				manager.fixUpdateActiveConId(connectionInfo);
			} else {
				manager.fixUpdateConnection(connectionInfo);
			}
		} catch (SQLException e) {
			// An SQLException from any step passes through as it is; only other exceptions are
			// wrapped with the InitializeDb label.
			throw e;
		} catch (Exception e) {
			throw CommonUtil.toSqlExceptionDefault("InitializeDb", e);
		}
	}

	/**
	 * Builds a result set whose columns are named by names; each char of types is the type code of
	 * the column: c VARCHAR, i INTEGER, s SMALLINT, b BYTE, l BIGINT.
	 */
	private SelimResultSet createResultSet(String[] names, String types, ArrayList rows) {
		// names and types run in step: types needs at least names.length chars, and each row array
		// should hold one value per name in the same order.
		ColumnList columns = new ColumnList();
		for (int i = 0; i < names.length; i++) {
			ColMetaDTO dto = new ColMetaDTO();
			dto.setName(names[i]);
			char type = types.charAt(i);
			// The type char itself, cast to a byte, is the type code, so 'c' is stored as 99, the
			// code toSqlType maps to VARCHAR.
			dto.setTypeShort((byte) type);
			if (type == 'i') {
				dto.setTypeLong("INTEGER");
				dto.setSizeDecimal((short) 9);
			} else if (type == 's') {
				dto.setTypeLong("SMALLINT");
				dto.setSizeDecimal((short) 4);
			} else if (type == 'b') {
				dto.setTypeLong("BYTE");
				dto.setSizeDecimal((short) 2);
			} else if (type == 'l') {
				dto.setTypeLong("BIGINT");
				dto.setSizeDecimal((short) 18);
			} else {
				// Any other char, including 'c', becomes a VARCHAR of size 128.
				dto.setTypeLong("VARCHAR");
				dto.setSizeDecimal((short) 128);
			}
			columns.addColumn(new ColumnMeta(dto));
		}
		SelimResultSet rs = new SelimResultSet(this);
		rs.setColumnList(columns);
		// A null rows list becomes an empty one, so next() on the result is simply false.
		rs.setRows(rows == null ? new ArrayList() : rows);
		return rs;
	}

	private SelimResultSet emptyResultSet() {
		// No columns and no rows: the answer to every catalog question for which this database has
		// no data.
		return createResultSet(new String[0], "", null);
	}

	/**
	 * Sends a metaData request of a network connection and turns the server's reply into a result
	 * set.
	 */
	private SelimResultSet requestResultSet(HashMap request) throws SQLException {
		// The connection's server id goes with every metadata request.
		request.put("conServerId", connectionInfo.getConServerId());
		Object value = CommonUtil.requestOverSocket(connectionInfo.getServerHost(),
				connectionInfo.getServerPort(), request);
		// The server answers either with an SQLException object, thrown here unchanged, or with a
		// map holding the column DTO list and the row list.
		if (value instanceof SQLException) {
			throw (SQLException) value;
		}
		Map map = (Map) value;
		SelimResultSet rs = new SelimResultSet(this);
		rs.setColumnList(new ColumnList((ArrayList) map.get("rowMetaListColumnDTO")));
		rs.setRows((ArrayList) map.get("listRowObjectArray"));
		return rs;
	}

	/**
	 * A null pattern matches every name; otherwise % is the wildcard and case is ignored, as the
	 * database ignores it for table names.
	 */
	private boolean matchesPattern(String name, String pattern) {
		if (pattern == null) {
			return true;
		}
		// Both sides are upper-cased with Locale.ENGLISH so the comparison does not change with
		// the default locale (a Turkish locale would map i to a dotted capital I); for example,
		// city matches the pattern CI%.
		return ColumnTypeUtil.matchLike(name == null ? null : name.toUpperCase(Locale.ENGLISH),
				pattern.toUpperCase(Locale.ENGLISH));
	}

	/**
	 * The names of the local tables that match the pattern, in sorted order.
	 */
	private Set getTableNames(String tableNamePattern) throws SQLException {
		// A TreeSet gives String order, so getTables, getColumns and getIndexInfo list tables
		// sorted, whatever order FileDbManager returns them in.
		Set tableNames = new TreeSet();
		Set allNames = FileDbManager.getInstance().getTableNames(connectionInfo);
		// A null set from FileDbManager is treated as no tables: the iterator stays null and the
		// loop never runs.
		for (Iterator it = allNames == null ? null : allNames.iterator(); it != null && it.hasNext();) {
			String tableName = (String) it.next();
			if (matchesPattern(tableName, tableNamePattern)) {
				tableNames.add(tableName);
			}
		}
		return tableNames;
	}

	/**
	 * java.sql.Types of a column type code, the same mapping as SelimResultSetMetaData.
	 */
	private int toSqlType(byte typeCode) {
		// The case values are the same char codes createResultSet stores, for example 105 for 'i'
		// and 108 for 'l'; any code not listed gives Types.OTHER.
		switch (typeCode) {
		case 99:
			return Types.VARCHAR;
		case 105:
			return Types.INTEGER;
		case 108:
			return Types.BIGINT;
		case 115:
			return Types.SMALLINT;
		case 98:
			return Types.TINYINT;
		case 110:
		case 101:
			return Types.DECIMAL;
		case 100:
			return Types.DATE;
		case 116:
			return Types.TIMESTAMP;
		case 67:
			return Types.LONGVARCHAR;
		case 66:
			return Types.BLOB;
		default:
			return Types.OTHER;
		}
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
			String[] types) throws SQLException {
		// A network connection reads no local files here; the arguments go to the server
		// unchanged, the types array included.
		if (connectionInfo.isNetworkProtocol()) {
			HashMap request = CommonUtil.createOperationRequest("metaData.tables");
			request.put("catalog", catalog);
			request.put("schema", schemaPattern);
			request.put("tableNamePattern", tableNamePattern);
			request.put("types", types);
			return requestResultSet(request);
		}
		ArrayList rows = new ArrayList();
		// A null types array means all types; otherwise TABLE must be among them, ignoring case,
		// since TABLE is the only type reported. So {"VIEW"} or an empty array gives a result with
		// columns but no rows.
		boolean tableType = (types == null);
		for (int i = 0; types != null && i < types.length; i++) {
			tableType = tableType || "TABLE".equalsIgnoreCase(types[i]);
		}
		if (tableType) {
			for (Iterator it = getTableNames(tableNamePattern).iterator(); it.hasNext();) {
				// Each row puts the database name in TABLE_CAT, null in TABLE_SCHEM and TABLE in
				// TABLE_TYPE; REMARKS and the last five columns stay null.
				rows.add(new Object[] { connectionInfo.getDatabaseName(), null, it.next(), "TABLE", null,
						null, null, null, null, null });
			}
		}
		// All ten columns are declared VARCHAR through the ten c chars, matching the ten values of
		// each row.
		return createResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
				"TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
				"SELF_REFERENCING_COL_NAME", "REF_GENERATION" }, "cccccccccc", rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		if (connectionInfo.isNetworkProtocol()) {
			HashMap request = CommonUtil.createOperationRequest("metaData.columns");
			request.put("catalog", catalog);
			request.put("schema", schemaPattern);
			request.put("tableNamePattern", tableNamePattern);
			request.put("columnNamePattern", columnNamePattern);
			return requestResultSet(request);
		}
		ArrayList rows = new ArrayList();
		FileDbManager manager = FileDbManager.getInstance();
		// The table pattern is applied through getTableNames, and the column pattern is applied to
		// each column below.
		for (Iterator it = getTableNames(tableNamePattern).iterator(); it.hasNext();) {
			TableInfo table = manager.getTableRef(connectionInfo, (String) it.next());
			// A table name without a TableInfo reference adds no rows instead of failing.
			int count = (table == null) ? 0 : table.getColumnCount();
			// i counts every column of the table, so ORDINAL_POSITION stays the column's real
			// place even when the column pattern skips others: with columns id, name, population
			// and the pattern P%, population is reported with position 3.
			for (int i = 0; i < count; i++) {
				ColumnMeta column = table.getColumn(i);
				if (!matchesPattern(column.getName(), columnNamePattern)) {
					continue;
				}
				// DATA_TYPE comes from toSqlType, COLUMN_SIZE from the display size and
				// DECIMAL_DIGITS from the scale, and NUM_PREC_RADIX is always 10; NULLABLE and
				// IS_NULLABLE are both derived from isNullable.
				rows.add(new Object[] { connectionInfo.getDatabaseName(), null, table.getTableName(),
						column.getName(), Integer.valueOf(toSqlType(column.getTypeCode())),
						column.getTypeName(), Integer.valueOf(column.getDisplaySize()), null,
						Integer.valueOf(column.getScale()), Integer.valueOf(10),
						Integer.valueOf(column.isNullable() ? columnNullable : columnNoNulls), null,
						null, null, null, null, Integer.valueOf(i + 1),
						column.isNullable() ? "YES" : "NO", null, null, null, null, "NO", "NO" });
			}
		}
		// The type string has one char per name: the i columns become INTEGER, SOURCE_DATA_TYPE is
		// the one SMALLINT (s), and the rest are VARCHAR.
		return createResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
				"COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
				"DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF",
				"SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
				"IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE",
				"IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" }, "cccciciiiiicciiiiccccscc", rows);
	}

	/**
	 * One row for each column of each index; NON_UNIQUE is 0 or 1 and TYPE is tableIndexOther,
	 * because an index lives in its own file.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique,
			boolean approximate) throws SQLException {
		if (connectionInfo.isNetworkProtocol()) {
			HashMap request = CommonUtil.createOperationRequest("metaData.indexInfo");
			request.put("catalog", catalog);
			request.put("schema", schema);
			request.put("table", table);
			request.put("uniqueOnly", Boolean.valueOf(unique));
			request.put("approximate", Boolean.valueOf(approximate));
			return requestResultSet(request);
		}
		ArrayList rows = new ArrayList();
		FileDbManager manager = FileDbManager.getInstance();
		// The table argument goes through the same pattern match as getTables, so % works here and
		// a null table lists the indexes of every table.
		for (Iterator it = getTableNames(table).iterator(); it.hasNext();) {
			String tableName = (String) it.next();
			HashMap indexes = manager.getIndexRefs(connectionInfo, tableName);
			if (indexes == null) {
				continue;
			}
			// Copying the keys into a TreeSet lists a table's indexes in sorted key order,
			// whatever order the HashMap holds them in.
			for (Iterator it2 = new TreeSet(indexes.keySet()).iterator(); it2.hasNext();) {
				IndexDefinition index = (IndexDefinition) indexes.get(it2.next());
				// With unique set, non-unique indexes are left out; otherwise both kinds are
				// listed.
				if (unique && !index.isUnique()) {
					continue;
				}
				// An index over two columns gives two rows, with ORDINAL_POSITION 1 and 2 in the
				// index's column order; ASC_OR_DESC is always A.
				for (int k = 0; k < index.getColumnCount(); k++) {
					// NON_UNIQUE is a Byte, and TYPE and ORDINAL_POSITION are Shorts, matching the
					// b and s chars of the type string below; CARDINALITY and PAGES stay null.
					rows.add(new Object[] { connectionInfo.getDatabaseName(), null, tableName,
							Byte.valueOf((byte) (index.isUnique() ? 0 : 1)), null,
							index.getIndexName(), Short.valueOf(tableIndexOther),
							Short.valueOf((short) (k + 1)), index.getColumnName(k), "A", null, null,
							null });
				}
			}
		}
		return createResultSet(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
				"NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME", "TYPE", "ORDINAL_POSITION",
				"COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION" },
				"cccbccssccllc", rows);
	}

	/**
	 * The database name is the only catalog.
	 */
	public ResultSet getCatalogs() {
		// One row holding the database name, the same value every other result here puts in
		// TABLE_CAT.
		ArrayList rows = new ArrayList();
		rows.add(new Object[] { connectionInfo.getDatabaseName() });
		return createResultSet(new String[] { "TABLE_CAT" }, "c", rows);
	}

	public ResultSet getTableTypes() {
		ArrayList rows = new ArrayList();
		rows.add(new Object[] { "TABLE" });
		return createResultSet(new String[] { "TABLE_TYPE" }, "c", rows);
	}

	public ResultSet getSchemas() {
		// Two VARCHAR columns and no rows; the two-argument form ignores its arguments and returns
		// the same.
		return createResultSet(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, "cc", null);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) {
		return getSchemas();
	}

	public SelimConnection getConnection() {
		return connection;
	}

	public String getURL() {
		return connectionInfo.getDbPath();
	}

	/**
	 * The user name is kept in the dataDir field of DbMetaInfo.
	 */
	public String getUserName() {
		return connectionInfo.getUserName();
	}

	public boolean isReadOnly() {
		return connection.isReadOnly();
	}

	/**
	 * The database version (for example 1.2) is kept in the connectTimeout field of DbMetaInfo.
	 */
	private double getDbVersion() {
		Double version = connectionInfo.getDbVersion();
		// A missing version counts as 0, so the major and minor versions are then 0 as well.
		return version == null ? 0 : version.doubleValue();
	}

	public String getDatabaseProductName() {
		// The same product name is reported for the driver and for the database.
		return CommonUtil.productName;
	}

	public String getDatabaseProductVersion() {
		// Double.toString gives the text, so version 1.2 reads "1.2" and a missing version gives
		// null.
		Double version = connectionInfo.getDbVersion();
		return version == null ? null : version.toString();
	}

	public int getDatabaseMajorVersion() {
		// Casting drops the fraction: 1.2 gives 1.
		return (int) getDbVersion();
	}

	/**
	 * 1.2 gives 2; the server program turns autoCommit off from minor version 2 on.
	 */
	public int getDatabaseMinorVersion() {
		double version = getDbVersion();
		// Math.round is needed here. In double arithmetic, 1.2 minus 1 is 0.19999999999999996, and
		// times 10 it is just under 2, which a plain cast would turn into 1.
		return (int) Math.round((version - (int) version) * 10);
	}

	public String getDriverName() { return CommonUtil.productName; }

	/**
	 * The driver version 1.0 and JDBC 4.0 are fixed values, independent of the database version
	 * read by initialize.
	 */
	public String getDriverVersion() { return "1.0"; }

	public int getDriverMajorVersion() { return 1; }

	public int getDriverMinorVersion() { return 0; }

	public int getJDBCMajorVersion() { return 4; }

	public int getJDBCMinorVersion() { return 0; }

	/**
	 * A network connection uses the server's files, so both answers are false there and true for a
	 * local database.
	 */
	public boolean usesLocalFiles() { return !connectionInfo.isNetworkProtocol(); }

	public boolean usesLocalFilePerTable() { return !connectionInfo.isNetworkProtocol(); }

	/**
	 * TRANSACTION_NONE is the reported default and the only level
	 * supportsTransactionIsolationLevel accepts.
	 */
	public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }

	public boolean supportsTransactionIsolationLevel(int level) { return level == Connection.TRANSACTION_NONE; }

	/**
	 * Every type but TYPE_SCROLL_SENSITIVE is accepted, since SelimResultSet holds its rows in
	 * memory and does not see later changes.
	 */
	public boolean supportsResultSetType(int type) { return type != ResultSet.TYPE_SCROLL_SENSITIVE; }

	/**
	 * Only read-only concurrency is accepted, as SelimResultSet refuses row updates through its
	 * update methods.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) { return concurrency == ResultSet.CONCUR_READ_ONLY; }

	public boolean supportsResultSetHoldability(int holdability) { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT; }

	/**
	 * Matches SelimResultSet.getHoldability.
	 */
	public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }

	public String getCatalogTerm() { return "database"; }

	public String getSchemaTerm() { return "schema"; }

	public String getProcedureTerm() { return "procedure"; }

	public String getCatalogSeparator() { return "."; }

	public boolean isCatalogAtStart() { return true; }

	/**
	 * A single space is the JDBC answer meaning identifier quoting is not supported.
	 */
	public String getIdentifierQuoteString() { return " "; }

	public String getSearchStringEscape() { return ""; }

	public String getExtraNameCharacters() { return ""; }

	public String getSQLKeywords() { return ""; }

	public String getNumericFunctions() { return ""; }

	public String getStringFunctions() { return ""; }

	public String getSystemFunctions() { return ""; }

	public String getTimeDateFunctions() { return ""; }

	public int getSQLStateType() { return sqlStateSQL; }

	public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }

	/**
	 * isWrapperFor is false for every interface, so unwrap returns null instead of an object.
	 */
	public boolean isWrapperFor(Class<?> iface) { return false; }

	public <T> T unwrap(Class<T> iface) { return null; }

	// Neutral answers

	public boolean allProceduresAreCallable() { return false; }

	public boolean allTablesAreSelectable() { return true; }

	public boolean nullsAreSortedHigh() { return false; }

	public boolean nullsAreSortedLow() { return false; }

	public boolean nullsAreSortedAtStart() { return false; }

	public boolean nullsAreSortedAtEnd() { return false; }

	public boolean supportsMixedCaseIdentifiers() { return false; }

	public boolean storesUpperCaseIdentifiers() { return false; }

	public boolean storesLowerCaseIdentifiers() { return false; }

	public boolean storesMixedCaseIdentifiers() { return true; }

	public boolean supportsMixedCaseQuotedIdentifiers() { return false; }

	public boolean storesUpperCaseQuotedIdentifiers() { return false; }

	public boolean storesLowerCaseQuotedIdentifiers() { return false; }

	public boolean storesMixedCaseQuotedIdentifiers() { return false; }

	public boolean supportsAlterTableWithAddColumn() { return false; }

	public boolean supportsAlterTableWithDropColumn() { return false; }

	public boolean supportsColumnAliasing() { return false; }

	public boolean nullPlusNonNullIsNull() { return false; }

	public boolean supportsConvert() { return false; }

	public boolean supportsConvert(int fromType, int toType) { return false; }

	public boolean supportsTableCorrelationNames() { return false; }

	public boolean supportsDifferentTableCorrelationNames() { return false; }

	public boolean supportsExpressionsInOrderBy() { return false; }

	public boolean supportsOrderByUnrelated() { return false; }

	public boolean supportsGroupBy() { return false; }

	public boolean supportsGroupByUnrelated() { return false; }

	public boolean supportsGroupByBeyondSelect() { return false; }

	public boolean supportsLikeEscapeClause() { return false; }

	public boolean supportsMultipleResultSets() { return false; }

	public boolean supportsMultipleTransactions() { return false; }

	public boolean supportsNonNullableColumns() { return true; }

	public boolean supportsMinimumSQLGrammar() { return false; }

	public boolean supportsCoreSQLGrammar() { return false; }

	public boolean supportsExtendedSQLGrammar() { return false; }

	public boolean supportsANSI92EntryLevelSQL() { return false; }

	public boolean supportsANSI92IntermediateSQL() { return false; }

	public boolean supportsANSI92FullSQL() { return false; }

	public boolean supportsIntegrityEnhancementFacility() { return false; }

	public boolean supportsOuterJoins() { return false; }

	public boolean supportsFullOuterJoins() { return false; }

	public boolean supportsLimitedOuterJoins() { return false; }

	public boolean supportsSchemasInDataManipulation() { return false; }

	public boolean supportsSchemasInProcedureCalls() { return false; }

	public boolean supportsSchemasInTableDefinitions() { return false; }

	public boolean supportsSchemasInIndexDefinitions() { return false; }

	public boolean supportsSchemasInPrivilegeDefinitions() { return false; }

	public boolean supportsCatalogsInDataManipulation() { return false; }

	public boolean supportsCatalogsInProcedureCalls() { return false; }

	public boolean supportsCatalogsInTableDefinitions() { return false; }

	public boolean supportsCatalogsInIndexDefinitions() { return false; }

	public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }

	public boolean supportsPositionedDelete() { return false; }

	public boolean supportsPositionedUpdate() { return false; }

	public boolean supportsSelectForUpdate() { return false; }

	public boolean supportsStoredProcedures() { return false; }

	public boolean supportsSubqueriesInComparisons() { return false; }

	public boolean supportsSubqueriesInExists() { return false; }

	public boolean supportsSubqueriesInIns() { return false; }

	public boolean supportsSubqueriesInQuantifieds() { return false; }

	public boolean supportsCorrelatedSubqueries() { return false; }

	public boolean supportsUnion() { return false; }

	public boolean supportsUnionAll() { return false; }

	public boolean supportsOpenCursorsAcrossCommit() { return false; }

	public boolean supportsOpenCursorsAcrossRollback() { return false; }

	public boolean supportsOpenStatementsAcrossCommit() { return false; }

	public boolean supportsOpenStatementsAcrossRollback() { return false; }

	/**
	 * 0 is the JDBC answer for a limit that is absent or unknown; every maximum below gives it.
	 */
	public int getMaxBinaryLiteralLength() { return 0; }

	public int getMaxCharLiteralLength() { return 0; }

	public int getMaxColumnNameLength() { return 0; }

	public int getMaxColumnsInGroupBy() { return 0; }

	public int getMaxColumnsInIndex() { return 0; }

	public int getMaxColumnsInOrderBy() { return 0; }

	public int getMaxColumnsInSelect() { return 0; }

	public int getMaxColumnsInTable() { return 0; }

	public int getMaxConnections() { return 0; }

	public int getMaxCursorNameLength() { return 0; }

	public int getMaxIndexLength() { return 0; }

	public int getMaxSchemaNameLength() { return 0; }

	public int getMaxProcedureNameLength() { return 0; }

	public int getMaxCatalogNameLength() { return 0; }

	public int getMaxRowSize() { return 0; }

	public boolean doesMaxRowSizeIncludeBlobs() { return false; }

	public int getMaxStatementLength() { return 0; }

	public int getMaxStatements() { return 0; }

	public int getMaxTableNameLength() { return 0; }

	public int getMaxTablesInSelect() { return 0; }

	public int getMaxUserNameLength() { return 0; }

	/**
	 * Transactions are reported for data manipulation only; data definition statements are not
	 * part of them.
	 */
	public boolean supportsTransactions() { return true; }

	public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }

	public boolean supportsDataManipulationTransactionsOnly() { return true; }

	public boolean dataDefinitionCausesTransactionCommit() { return false; }

	public boolean dataDefinitionIgnoredInTransactions() { return false; }

	public boolean ownUpdatesAreVisible(int type) { return false; }

	public boolean ownDeletesAreVisible(int type) { return false; }

	public boolean ownInsertsAreVisible(int type) { return false; }

	public boolean othersUpdatesAreVisible(int type) { return false; }

	public boolean othersDeletesAreVisible(int type) { return false; }

	public boolean othersInsertsAreVisible(int type) { return false; }

	public boolean updatesAreDetected(int type) { return false; }

	public boolean deletesAreDetected(int type) { return false; }

	public boolean insertsAreDetected(int type) { return false; }

	public boolean supportsBatchUpdates() { return false; }

	public boolean supportsSavepoints() { return false; }

	public boolean supportsNamedParameters() { return false; }

	public boolean supportsMultipleOpenResults() { return false; }

	public boolean supportsGetGeneratedKeys() { return false; }

	public boolean locatorsUpdateCopy() { return false; }

	public boolean supportsStatementPooling() { return false; }

	public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }

	public boolean autoCommitFailureClosesAllResultSets() { return false; }

	public boolean generatedKeyAlwaysReturned() { return false; }

	/**
	 * The getters from here to the end return emptyResultSet, a result with no columns and no
	 * rows.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) { return emptyResultSet(); }

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) { return emptyResultSet(); }

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) { return emptyResultSet(); }

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) { return emptyResultSet(); }

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) { return emptyResultSet(); }

	public ResultSet getVersionColumns(String catalog, String schema, String table) { return emptyResultSet(); }

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) { return emptyResultSet(); }

	public ResultSet getImportedKeys(String catalog, String schema, String table) { return emptyResultSet(); }

	public ResultSet getExportedKeys(String catalog, String schema, String table) { return emptyResultSet(); }

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) { return emptyResultSet(); }

	public ResultSet getTypeInfo() { return emptyResultSet(); }

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) { return emptyResultSet(); }

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) { return emptyResultSet(); }

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) { return emptyResultSet(); }

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) { return emptyResultSet(); }

	public ResultSet getClientInfoProperties() { return emptyResultSet(); }

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) { return emptyResultSet(); }

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) { return emptyResultSet(); }

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) { return emptyResultSet(); }

}
