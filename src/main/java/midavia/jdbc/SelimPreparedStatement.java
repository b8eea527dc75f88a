/*
 * Implements a JDBC PreparedStatement over a file-based database, running SQL either locally
 * through FileDbManager or, when the connection's DbMetaInfo reports a network protocol, by
 * sending a request map to a server over a socket. Callers bind values by index through the typed
 * setters, which all funnel into one PreparedParams holder. executeQuery, executeUpdate and
 * execute then pass that parameter map along with the SQL text and the maxRows limit. Each
 * execution first fetches the live DbMetaInfo and fails if the connection is gone. The statement
 * keeps at most one SelimResultSet and the last update count, and execute clears both before
 * running; many optional JDBC features throw SQLException instead.
 */
package midavia.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import midavia.column.ColumnList;
import midavia.column.DbMetaInfo;
import midavia.common.CommonUtil;
import midavia.dto.TimeMsnDTO;
import midavia.parser.ColumnTypeUtil;
import midavia.parser.SqlTokenizer;
import midavia.query.SqlContext;
import midavia.query.StatementExecutor;
import midavia.table.FileDbManager;

/**
 * This class gives access to base filesDb files as a java.sql.PreparedStatement object.
 *
 */
public class SelimPreparedStatement implements PreparedStatement {

    /**
     * close unregisters the statement from this connection, and its metadata supplies the
     * DbMetaInfo that every execution needs.
     */
    private final SelimConnection connection; // parent Connection
    private final String sql; // SQL statement picked for the object.

    /**
     * Every supported setter writes here and every execution reads the whole map, so bindings
     * carry over between executions unless overwritten.
     */
    private final PreparedParams parameters; // Prepared statement parameters ( ? Symbols)
    /**
     * Row cap passed to the local executor and sent as maxRows to the server; it also bounds what
     * setFetchSize accepts.
     */
    private int maxRows;
    private int maxFieldSize;
    /**
     * Only stored and returned; setFetchSize keeps it between 1 and maxRows - 1.
     */
    private int fetchSize; // default page unit
    private int queryTimeout;
    /**
     * Replaced by each executeQuery; close, execute and getMoreResults close it before doing
     * anything else.
     */
    private SelimResultSet resultSet; // just one resultSet can be created at a time
    /**
     * Set by executeUpdate and reset to -1 by execute and getMoreResults.
     */
    private int updateCount; // records count affected according to last execution

    /**
     * Creates a new SelimPreparedStatement object.
     */
    public SelimPreparedStatement(SelimConnection connection, String sql) {
        this.connection = connection;
        this.sql = sql;

        // With this default, setFetchSize accepts 1 to 499999, and the default fetch size of 4096
        // lies inside that range.
        maxRows = 500000;
        maxFieldSize = 0;
        queryTimeout = 0;
        fetchSize = 4096;
        resultSet = null;
        updateCount = -1;// no effect, no row count.

        parameters = new PreparedParams();// Prepared statement parameters are not bound at the start !!!
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    /**
     * Casts the connection's metadata to the driver's own type; a null metadata passes through and
     * is handled by getLiveConnection.
     */
    private SelimDatabaseMetaData getConnectionMetaData() {
        return (SelimDatabaseMetaData) connection.getMetaData();
    }

    /**
     * Returns the live connection information needed to run the SQL. If the connection has been lost, it throws an
     * exception.
     */
    protected DbMetaInfo getLiveConnection() throws SQLException {
        // A missing metadata object and one without DbMetaInfo both count as a lost connection, so
        // callers never get null back.
        final SelimDatabaseMetaData spm = getConnectionMetaData();
        final DbMetaInfo pm = (spm == null) ? null : spm.getDbMetaInfo();
        if (pm == null) {
            throw new SQLException(CommonUtil.getResourceOrKey("Db.connection.has.been.lost.Later.try.again"));
        }
        return pm;
    }

    /**
     * Converts Timestamp objects in the map to TimeMsnDTO objects and returns the number of converted values.
     */
    private int convertTimestampParams(HashMap hashMap) {
        // The map's size tells the loop when every key has been seen, so it can stop early instead
        // of scanning every index.
        final int hmSize = (hashMap == null) ? 0 : hashMap.size();
        int k = 0;
        int ret = 0;
        Object value;
        // Walks parameter indexes 1 to 32767 in order, counting found keys in k and stopping at
        // the first absent index once k reaches the map size; keys outside that range are never
        // visited. Example: keys {1: Timestamp, 3: String}, size 2: i=1 converts and k=1, i=2 is
        // absent but k<2, i=3 gives k=2, i=4 is absent with k>=2 so the loop ends and 1 is
        // returned.
        for (int i = 1; i <= 32767; i++) {
            final Integer ki = i;
            if (hashMap.containsKey(ki)) {
                value = hashMap.get(ki);
                if (value instanceof java.sql.Timestamp) {
                    // getTime gives epoch milliseconds, so any part of the Timestamp finer than a
                    // millisecond is not carried into the TimeMsnDTO.
                    final long ml = ((java.sql.Timestamp) value).getTime(); // MilliSeconds
                    // Replacing the value of an existing key while looping over indexes, not over
                    // the map's entries, avoids modifying the map during its own iteration.
                    hashMap.put(ki, new TimeMsnDTO(ml));
                    ret++;
                }
                k++;
            } else if (k >= hmSize) {
                break;
            }
        }
        return ret;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // Closes the previous result before checking the connection, so even a failed call leaves
        // no older result set open.
        closeResultSet();
        final DbMetaInfo pm = getLiveConnection();
        final int maxRows = getMaxRows();
        // Uses this statement's bound parameters even when the sql argument differs from the
        // prepared text.
        final HashMap hmPreparedParams = parameters.getParameters();
        if (pm.isNetworkProtocol()) {
            // Network path: the request carries the server-side connection id, row limit, SQL and
            // parameters, and the reply is either an SQLException to rethrow or a map holding
            // column metadata, all rows and the server's result set id.
            final HashMap hashMap = CommonUtil.createOperationRequest("preparedStatement.executeQuery");
            hashMap.put("conServerId", pm.getConServerId());
            hashMap.put("maxRows", maxRows);
            hashMap.put("sql", sql);
            convertTimestampParams(hmPreparedParams); // ( can be Timestamp and TimeMsnDTO)
            hashMap.put("mapPreparedParam", hmPreparedParams);
            Object o = CommonUtil.requestOverSocket(pm.getServerHost(), pm.getServerPort(), hashMap);
            if (o instanceof SQLException) {
                throw (SQLException) o;
            }
            final HashMap hm = (HashMap) o;
            final Long lrsid = (Long) hm.get("resultSetServerId");
            // Rows arrive in the reply all at once and are kept in the result set together with
            // the server's id for it.
            final SelimResultSet rs = new SelimResultSet(this);
            final ArrayList rowMetaListColumnDTO = (ArrayList) hm.get("rowMetaListColumnDTO");
            rs.setColumnList(new ColumnList(rowMetaListColumnDTO));
            rs.setRows((ArrayList) hm.get("listRowObjectArray"));
            if (lrsid  == null) {
                throw new SQLException("No resultSet established!");
            }
            rs.setResultSetServerId(lrsid);
            resultSet = rs;
            return resultSet;
        }
        // Not network Protocol
        try {
            // Local path: SqlContext carries the SQL and parameters to FileDbManager, whose
            // StatementExecutor supplies both the column list and the rows.
            final SqlContext sqlContext = new SqlContext(this);
            sqlContext.setSql(sql);
            sqlContext.setParams(hmPreparedParams);
            final StatementExecutor stp = FileDbManager.getInstance().executeSelect(pm, sqlContext, maxRows);
            final SelimResultSet rs = new SelimResultSet(this);
            rs.setColumnList(stp.getResult());
            rs.setRows(stp.getRows());
            resultSet = rs;
        } catch (OutOfMemoryError oo) {
            final String mm = CommonUtil.getResourceOrKey("OutOfMemoryError") + "(ExecPrepQuery):" + CommonUtil.nullToEmpty(oo.getMessage());
            throw CommonUtil.toSqlException(null, new SQLException(mm), false);
        } catch (Exception sx) {
            throw CommonUtil.toSqlException("ExecPrepQuery", sx, true);
        }
        return resultSet;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        return executeQuery(sql);
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        Object o;
        final DbMetaInfo pm = getLiveConnection();
        final int maxRows = getMaxRows();
        final HashMap hmPreparedParams = parameters.getParameters();
        if (pm.isNetworkProtocol()) {
            // Network path sends the same kind of request as executeQuery under a different
            // operation name and expects the affected-row count back, which CommonUtil.toInt
            // converts.
            final HashMap hashMap = CommonUtil.createOperationRequest("preparedStatement.executeUpdate");
            hashMap.put("conServerId", pm.getConServerId());
            hashMap.put("maxRows", maxRows);
            hashMap.put("sql", sql);
            convertTimestampParams(hmPreparedParams); // ( can be Timestamp and TimeMsnDTO)
            hashMap.put("mapPreparedParam", hmPreparedParams);
            o = CommonUtil.requestOverSocket(pm.getServerHost(), pm.getServerPort(), hashMap);
            if (o instanceof SQLException) {
                throw (SQLException) o;
            }
            this.updateCount = CommonUtil.toInt(o);
            return this.updateCount;
        }
        // Not network Protocol
        try {
            final SqlContext sqlContext = new SqlContext(this);
            sqlContext.setSql(sql);
            sqlContext.setParams(hmPreparedParams);
            // Tokenizes the SQL as SqlContext returns it rather than the raw argument, so the
            // keyword checks below see that form.
            final String sqlTrimmed = sqlContext.getSql();
            if (CommonUtil.isDebugLevel2()) {
                CommonUtil.printNumbered("executeUpdate-sqlTrim:" + CommonUtil.lineSeparator + sqlTrimmed);// for debug
            }
            final SqlTokenizer stk = ColumnTypeUtil.tokenizeWhitespace(sqlTrimmed);
            // A null tokenizer counts as zero tokens, and either case ends in an
            // invalid-expression error.
            final int tokenCount = (stk == null) ? 0 : stk.getTokenCount();
            if (tokenCount <= 0) {
                throw new SQLException(CommonUtil.getResourceOrKey("screen.Invalid.expression"));
            }
            // Dispatch uses whitespace tokens only, so the minimum token counts below assume
            // keywords are separated by spaces.
            final String command = stk.getFirstToken();
            final String secondToken =  stk.getSecondToken();
            final String thirdToken = stk.getThirdToken();
            if (ColumnTypeUtil.isUpdate(command)) {
                // UPDATE needs at least four tokens with SET third: "Update T Set X=1" splits into
                // Update, T, Set and X=1, which passes; writing X = 1 only adds tokens.
                if ((tokenCount >= 4) && (ColumnTypeUtil.isSet(thirdToken))) {
                    this.updateCount = FileDbManager.getInstance().executeUpdate(pm, sqlContext, stk, maxRows);
                } else {
                    throw new SQLException(command
                            + ", table name and column definitions must be entered correctly!"
                            + CommonUtil.lineSeparator
                            + "Example: " + "Update Table Set X = 1, Y = 'Test' [Where Z <= 100]");
                }
            } else if (ColumnTypeUtil.isInsert(command) && ColumnTypeUtil.isInto(secondToken)) {
                // INSERT is recognised only when INTO is the second token; "Insert into T(X)
                // values(1)" splits into four tokens, the minimum accepted.
                if (tokenCount >= 4) {
                    this.updateCount = FileDbManager.getInstance().executeInsert(pm, sqlContext, stk, maxRows);
                } else {
                    throw new SQLException(command + " " + secondToken
                            + ", table name and column definitions must be entered correctly!"
                            + CommonUtil.lineSeparator
                            + "Example: "
                            + "Insert into Table(X,Y,Z) values(1,'Test',3.5)");
                }
            } else if (ColumnTypeUtil.isDelete(command)) {
                // DELETE needs FROM second and at least three tokens, so "Delete from T" is the
                // shortest accepted form.
                if ((tokenCount >= 3) && ColumnTypeUtil.isFrom(secondToken)) {
                    this.updateCount = FileDbManager.getInstance().executeDelete(pm, sqlContext, stk, maxRows);
                } else {
                    throw new SQLException(command
                            + ", table name and column definitions must be entered correctly!"
                            + CommonUtil.lineSeparator
                            + "Example: "
                            + "Delete from Table [where ID = 33]");
                }
            } else {
                // Any other first word, including SELECT, is rejected here; execute routes selects
                // to executeQuery instead.
                throw new SQLException(command + " " + secondToken
                        + " operation invalid or unsupported!");
            }
        } catch (OutOfMemoryError oo) {
            final String mm = CommonUtil.getResourceOrKey("OutOfMemoryError")
                    + "(ExecPrepUpdate):"
                    + CommonUtil.nullToEmpty(oo.getMessage());
            throw CommonUtil.toSqlException(null, new SQLException(mm), false);
        } catch (Exception sx) {
            // The syntax SQLExceptions thrown above are caught here too and pass through
            // toSqlException with the ExecPrepUpdate tag.
            throw CommonUtil.toSqlException("ExecPrepUpdate", sx, true);
        }
        // Reached only after one of the local executor calls has assigned the count.
        return this.updateCount;
    }

    @Override
    public int executeUpdate() throws SQLException {
        return executeUpdate(sql);
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        // Clearing both the result and the count first means getResultSet and getUpdateCount
        // report only this execution's outcome.
        closeResultSet();
        updateCount = -1;
        final SqlTokenizer stk;
        try {
            stk = ColumnTypeUtil.tokenizeWhitespace(sql);
        } catch (RuntimeException ex) {
            // Tokenizer runtime failures are converted, so callers only ever see SQLException from
            // this step.
            throw CommonUtil.toSqlException("ExecPrep", ex, false);
        }
        final String command = (stk == null) ? null : stk.getFirstToken();
        // Only a first word recognised as SELECT returns true with a result set; everything else,
        // including text that yields no tokens, is handed to executeUpdate, which reports its own
        // error.
        if (ColumnTypeUtil.isSelect(command)) {
            executeQuery(sql);
            return true;
        }
        executeUpdate(sql);
        return false;
    }

    @Override
    public boolean execute() throws SQLException {
        return execute(sql);
    }

    @Override
    public void close() {
        // Unregisters before closing the result set; a null connection skips that step.
        if (connection != null) {
            connection.unregisterStatement(this);
        }
        closeResultSet();
    }

    /** Closes the open result set, as every execution and close of this statement does. */
    private void closeResultSet() {
        // Setting the field to null makes repeated calls harmless and makes getResultSet and
        // getMetaData return null afterwards.
        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }
    }

    @Override
    public ResultSet getResultSet() {
        return resultSet;
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        throw new SQLException("addBatch is not supported!");
    }

    @Override
    public void cancel() throws SQLException {
        throw new SQLException("cancel is not supported!");
    }

    @Override
    public void clearBatch() throws SQLException {
        throw new SQLException("clearBatch is not supported!");
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLException("execute is not supported!");
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLException("execute is not supported!");
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new SQLException("execute is not supported!");
    }

    @Override
    public int[] executeBatch() throws SQLException {
        throw new SQLException("executeBatch is not supported!");
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLException("executeUpdate is not supported!");
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLException("executeUpdate is not supported!");
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new SQLException("executeUpdate is not supported!");
    }

    @Override
    public int getFetchDirection() throws SQLException {
        throw new SQLException("getFetchDirection is not supported!");
    }

    /*
     * (non-Javadoc)
     * @see java.sql.Statement#getFetchSize()
     */
    @Override
    public int getFetchSize() {
        return fetchSize;
    }

    /*
     * (non-Javadoc)
     * @see java.sql.Statement#setFetchSize(int)
     */
    @Override
    public void setFetchSize(int rows) throws SQLException {
        // Accepts only 1 to maxRows - 1: with the default 500000, 4096 passes while 0 and 500000
        // throw.
        if ((rows > 0) && (rows < this.getMaxRows())) {
            fetchSize = rows;
        } else {
            throw new SQLException("Condition 0 <= rows <= this.getMaxRows() is not satisfied");
        }
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        throw new SQLException("getGeneratedKeys is not supported!");
    }

    @Override
    public int getMaxFieldSize() {
        return maxFieldSize;
    }

    @Override
    public int getMaxRows() {
        return maxRows;
    }

    @Override
    public boolean getMoreResults() {
        // At most one result exists per execution, so this drops it, resets the count and always
        // reports that no further results follow.
        closeResultSet();
        updateCount = -1;
        return false;
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        throw new SQLException("getMoreResults is not supported!");
    }

    @Override
    public int getQueryTimeout() {
        return queryTimeout;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        throw new SQLException("getResultSetConcurrency is not supported!");
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        throw new SQLException("getResultSetHoldability is not supported!");
    }

    @Override
    public int getResultSetType() throws SQLException {
        throw new SQLException("getResultSetType is not supported!");
    }

    @Override
    public int getUpdateCount() {
        return updateCount;
    }

    @Override
    public void clearWarnings() {
    }

    @Override
    public SQLWarning getWarnings() {
        return null;
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        throw new SQLException("setCursorName is not supported!");
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        throw new SQLException("setEscapeProcessing is not supported!");
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        throw new SQLException("setFetchDirection is not supported!");
    }

    @Override
    public void setMaxFieldSize(int max) {
        maxFieldSize = max;
    }

    @Override
    public void setMaxRows(int max) {
        maxRows = max;
    }

    @Override
    public void setQueryTimeout(int seconds) {
        this.queryTimeout = seconds;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public ResultSetMetaData getMetaData() {
        // Metadata comes from the current result, so it is null before a query and after the
        // result set has been closed.
        if (resultSet == null) {
            return null;
        }
        return resultSet.getMetaData();
    }

    @Override
    public ParameterMetaData getParameterMetaData() {
        // The parameter holder itself serves as the ParameterMetaData, so it reflects whatever has
        // been bound so far.
        return parameters;
    }

    @Override
    public void setObject(int param, Object value) {
        // Every supported setter ends here; values are stored as given, with primitives boxed, and
        // are converted only later, as Timestamps are before a network request.
        parameters.setParameter(param, value);
    }

    @Override
    public void setBigDecimal(int param, BigDecimal value) {
        setObject(param, value);
    }

    @Override
    public void setBinaryStream(int param, InputStream value) {
        setObject(param, value);
    }

    @Override
    public void setBlob(int param, Blob value) throws SQLException {
        // Stores the Blob's binary stream rather than the Blob itself, the same form that
        // setBinaryStream and setBlob(InputStream) store.
        setObject(param, value == null ? null : value.getBinaryStream());
    }

    @Override
    public void setBoolean(int param, boolean value) {
        setObject(param, value);
    }

    @Override
    public void setByte(int param, byte value) {
        setObject(param, value);
    }

    @Override
    public void setBytes(int param, byte[] value) {
        setObject(param, value);
    }

    @Override
    public void setDate(int param, Date value) {
        setObject(param, value);
    }

    @Override
    public void setDouble(int param, double value) {
        setObject(param, value);
    }

    @Override
    public void setFloat(int param, float value) {
        setObject(param, value);
    }

    @Override
    public void setInt(int param, int value) {
        setObject(param, value);
    }

    @Override
    public void setLong(int param, long value) {
        setObject(param, value);
    }

    @Override
    public void setNull(int param, int sqlType) {
        // The SQL type is ignored; only a null value is stored for the index.
        setObject(param, null);
    }

    @Override
    public void setShort(int param, short value) {
        setObject(param, value);
    }

    @Override
    public void setString(int param, String value) {
        setObject(param, value);
    }

    @Override
    public void setTime(int param, Time value) {
        setObject(param, value);
    }

    @Override
    public void setTimestamp(int param, Timestamp value) {
        setObject(param, value);
    }

    @Override
    public void setBlob(int param, InputStream value) {
        setObject(param, value);
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        throw new SQLException("setPoolable is not supported!");
    }

    /**
     * @exception SQL Exception
     */
    @Override
    public boolean isPoolable() throws SQLException {
        throw new SQLException("isPoolable is not supported!");
    }

    @Override
    public void addBatch() throws SQLException {
        throw new SQLException("addBatch is not supported!");
    }

    @Override
    public void clearParameters() throws SQLException {
        throw new SQLException("clearParameters is not supported!");
    }

    @Override
    public void setArray(int parameterIndex, Array value) throws SQLException {
        throw new SQLException("setArray is not supported!");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream value, int length) throws SQLException {
        throw new SQLException("setAsciiStream is not supported!");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader value, int length) throws SQLException {
        throw new SQLException("setCharacterStream is not supported!");
    }

    @Override
    public void setClob(int parameterIndex, Clob value) throws SQLException {
        throw new SQLException("setClob is not supported!");
    }

    @Override
    public void setDate(int parameterIndex, Date value, Calendar calendar) throws SQLException {
        throw new SQLException("setDate is not supported!");
    }

    /**
     * Type-directed binding is not available; setObject(int, Object) is the only form of setObject
     * that stores a value.
     */
    @Override
    public void setObject(int parameterIndex, Object value, int targetSqlType) throws SQLException {
        throw new SQLException("setObject is not supported!");
    }

    @Override
    public void setObject(int parameterIndex, Object value, int targetSqlType, int scaleOrLength) throws SQLException {
        throw new SQLException("setObject is not supported!");
    }

    @Override
    public void setRef(int parameterIndex, Ref value) throws SQLException {
        throw new SQLException("setRef is not supported!");
    }

    @Override
    public void setTime(int parameterIndex, Time value, Calendar calendar) throws SQLException {
        throw new SQLException("this method is not supported!");
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp value, Calendar calendar) throws SQLException {
        throw new SQLException("this method is not supported!");
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream value, int length) throws SQLException {
        throw new SQLException("setUnicodeStream is not supported!");
    }

    @Override
    public void setURL(int parameterIndex, URL value) throws SQLException {
        throw new SQLException("setURL is not supported!");
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        throw new SQLException("setNString is not supported!");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw new SQLException("setNCharacterStream is not supported!");
    }

    @Override
    public void setClob( int parameterIndex, Reader reader, long length) throws SQLException {
        throw new SQLException("setClob is not supported!");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw new SQLException("setBlob is not supported!");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new SQLException("setNClob is not supported!");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("setAsciiStream is not supported!");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw new SQLException("setBinaryStream is not supported!");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new SQLException("setBinaryStream is not supported!");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new SQLException("setCharacterStream is not supported!");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLException("setAsciiStream is not supported!");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw new SQLException("setCharacterStream is not supported!");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw new SQLException("setNCharacterStream is not supported!");
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw new SQLException("setClob is not supported!");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw new SQLException("setNClob is not supported!");
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        throw new SQLException("setNull is not supported!");
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) {
    }

    @Override
    public void setRowId(int parameterIndex, RowId value) {
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML value) {
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) {
        return null;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        throw new SQLException("closeOnCompletion is not supported!");
    }

    @Override
    public boolean isCloseOnCompletion() {
        return false;
    }
}
