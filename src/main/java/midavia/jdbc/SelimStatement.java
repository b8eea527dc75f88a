/*
 * Runs SQL text either by sending it as a request map over a socket to a server or by handing it
 * to the local file database manager. executeQuery and executeUpdate each first fetch the
 * connection's DbMetaInfo, whose network flag picks the route. execute picks between those two by
 * whether the first whitespace token is a select keyword. Local updates are dispatched by testing
 * the first three tokens against keywords; each branch checks the token count before calling one
 * manager method. The statement keeps one result set and one update count; queries, execute and
 * close drop the previous result set, and close also unregisters from the connection.
 */
package midavia.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import midavia.column.ColumnList;
import midavia.column.DbMetaInfo;
import midavia.common.CommonUtil;
import midavia.parser.ColumnTypeUtil;
import midavia.parser.SqlTokenizer;
import midavia.query.SqlContext;
import midavia.query.StatementExecutor;
import midavia.table.FileDbManager;

/**
 * SQL komutlarını yerel dosya veritabanında ya da ağ protokolü üzerinden çalıştıran Statement.
 */
public class SelimStatement implements Statement {
  /**
   * Owning connection; it supplies the metadata that decides local or network execution and is
   * told when this statement closes.
   */
  private final SelimConnection connection;
  /**
   * Row cap, 500000 by default; it is sent with every network request, passed to every local
   * manager call, and also bounds setFetchSize.
   */
  private int maxRows;
  private int maxFieldSize;
  /**
   * Fetch size, 4096 by default; only getFetchSize reads it, and setFetchSize accepts values from
   * 1 to maxRows - 1.
   */
  private int fetchSize;
  /**
   * Stored and returned by its accessors; the execution paths here never read it.
   */
  private int queryTimeout;
  // Bir ResultSet de bu yönde SelimStatement tutuyor!
  private SelimResultSet resultSet;
  /**
   * -1 means no count is available; executeUpdate sets it, while execute and getMoreResults reset
   * it to -1.
   */
  private int updateCount;

  public SelimStatement(SelimConnection connection) {
    this.connection = connection;
    maxRows = 500000;
    maxFieldSize = 0;
    queryTimeout = 0;
    fetchSize = 4096;
    resultSet = null;
    updateCount = -1;
  }
  
  @Override
  public Connection getConnection() {
    return connection;
  }

  private SelimDatabaseMetaData getMetaData() {
    return (SelimDatabaseMetaData) connection.getMetaData();
  }

  /**
   * Resolves the connection's DbMetaInfo and turns a missing metadata object or a missing
   * DbMetaInfo into an SQLException with a localized message, so callers never get null.
   */
  protected DbMetaInfo getDbConnection() throws SQLException {
    SelimDatabaseMetaData dbmd = getMetaData();
    DbMetaInfo db = (dbmd == null ? null : dbmd.getDbMetaInfo());
    if (db == null) {
      throw new SQLException(CommonUtil.getResourceOrKey("Db.connection.has.been.lost.Later.try.again"));
    }
    return db;
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    closeResultSet();
    DbMetaInfo db = this.getDbConnection();

    int mr = this.getMaxRows();

    //NETWORK_PROTOCOL
    if (db.isNetworkProtocol()) {
      // The request carries the operation name, the server-side connection id, the row cap and the
      // raw SQL; the reply is either an SQLException to rethrow or a map holding column
      // definitions, rows and a result set id.
      HashMap req = CommonUtil.createOperationRequest("statement.executeQuery");
      req.put("conServerId", db.getConServerId());
      req.put("maxRows", Integer.valueOf(mr));
      req.put("sql", sql);

      Object resp = CommonUtil.requestOverSocket(db.getServerHost(), db.getServerPort(), req);
      if (resp instanceof SQLException) throw (SQLException) resp;
      //listColumnDefinition, listRowObjectArray
      HashMap map = (HashMap) resp;

      // The server-side result set id is stored on the local result set alongside the rows and
      // columns that arrived in the same reply.
      Long rsServerId = (Long) map.get("resultSetServerId");

      SelimResultSet rs = new SelimResultSet(this);
      ArrayList colList = (ArrayList) map.get("rowMetaListColumnDTO");
      rs.setColumnList(new ColumnList(colList));
      rs.setRows((ArrayList) map.get("listRowObjectArray"));
      if (rsServerId == null) throw new SQLException("No resultSet established!");
      rs.setServerId(rsServerId.longValue());
      this.resultSet = rs;

      return rs;
    }

    try {
      StatementExecutor fe = null;
      SqlContext image = new SqlContext(this);
      image.setSql(sql);
      // Tokens are split on whitespace; a second token of checkIndexFile or checkTableFile with 3
      // to 5 tokens selects a file check, where the third token names the table, token 3 is the
      // index number and token 4 an optional row limit.
      SqlTokenizer token = ColumnTypeUtil.tokenizeWhitespace(image.getSql());
      int tokenTop = (token == null ? 0 : token.getTokenCount());
      String cmd = token.getSecondToken();

      boolean b = (tokenTop >= 3 && tokenTop <= 5);
      FileDbManager dbm = FileDbManager.getInstance();

      if (b) {
        b = (CommonUtil.equalsNullSafe(cmd, "checkIndexFile") || CommonUtil.equalsNullSafe(cmd, "checkTableFile"));
        if (b) {
          int indexNo = CommonUtil.toInt(token.getToken(3));
          String maxVal = token.getToken(4);
          // With no explicit limit the row cap is used, so the default gives 500000; a cap of 0 or
          // less falls back to Short.MAX_VALUE, 32767.
          int max = (maxVal == null ? (mr > 0 ? mr : Short.MAX_VALUE) : CommonUtil.toInt(maxVal));
          if (CommonUtil.equalsNullSafe(cmd, "checkIndexFile")) {
            fe = dbm.openIndexResult(db, image, token.getThirdToken(), indexNo, max);
          } else if (CommonUtil.equalsNullSafe(cmd, "checkTableFile")) {
            fe = dbm.openTableResult(db, image, token.getThirdToken(), indexNo, max);
          }
        }
      }
      // Any statement that is not a well-formed check command goes to the ordinary select path
      // with the row cap.
      if (!b) {
        fe = dbm.executeSelect(db, image, mr);
      }

      // The executor's column list and rows are copied into a new result set, which becomes the
      // statement's current one.
      SelimResultSet rs = new SelimResultSet(this);
      rs.setColumnList(fe.getResult());
      rs.setRows(fe.getRows());
      this.resultSet = rs;

	  return rs;
	} catch (OutOfMemoryError ome) {
		String text = CommonUtil.getResourceOrKey("OutOfMemoryError") + "(ExecStmQuery):" + CommonUtil.nullToEmpty(ome.getMessage());
		throw CommonUtil.toSqlException(null, new SQLException(text), false);
  } catch (Exception ex) {
    String metot = "ExecStmQuery";
    throw CommonUtil.toSqlException(metot, ex, true);
  }

  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    DbMetaInfo db = getDbConnection();
    int mr = getMaxRows();

    // Network updates send the same request shape as queries, and the reply is converted to an int
    // and stored as the update count.
    if (db.isNetworkProtocol()) {
      HashMap req = CommonUtil.createOperationRequest("statement.executeUpdate");
      req.put("conServerId", db.getConServerId());
      req.put("maxRows", Integer.valueOf(mr));
      req.put("sql", sql);

      Object resp = CommonUtil.requestOverSocket(db.getServerHost(), db.getServerPort(), req);
      if (resp instanceof SQLException) throw (SQLException) resp;

      this.updateCount = CommonUtil.toInt(resp);
      return this.updateCount;
    }

    try {
      SqlContext image = new SqlContext(this);
      image.setSql(sql);

      String sqlTrim = image.getSql();
      if (CommonUtil.isDebugLevel2()) {
        CommonUtil.printNumbered("executeUpdate-sqlTrim:" + CommonUtil.lineSeparator + sqlTrim);
      }

      FileDbManager dbm = FileDbManager.getInstance();
      SqlTokenizer token = ColumnTypeUtil.tokenizeWhitespace(sqlTrim);
      int tokenTop = (token == null ? 0 : token.getTokenCount());

      // Blank SQL has no tokens and is rejected before any keyword test.
      if (tokenTop <= 0) throw new SQLException(CommonUtil.getResourceOrKey("screen.Invalid.expression"));

      String t1 = token.getFirstToken();
      String t2 = token.getSecondToken();
      String t3 = token.getThirdToken();

      // DML branches: UPDATE needs at least 4 tokens with SET third, INSERT needs INTO second and
      // at least 4 tokens, DELETE needs FROM second and at least 3 tokens; each stores the count
      // the manager returns.
      if (ColumnTypeUtil.isUpdate(t1)) {
        if (tokenTop >= 4 && ColumnTypeUtil.isSet(t3)) {
          this.updateCount = dbm.executeUpdate(db, image, token, mr);
          return this.updateCount;
        }
        throw new SQLException(t1 + ", table name and column definitions must be entered correctly!"
                + CommonUtil.lineSeparator + "Example: " + "Update Table Set X = 1, Y = 'Test' [Where Z <= 100]");
      }
      if (ColumnTypeUtil.isInsert(t1) && ColumnTypeUtil.isInto(t2)) {
        if (tokenTop < 4) throw new SQLException(t1 + " " + t2 + ", table name and column definitions must be entered correctly!"
                + CommonUtil.lineSeparator + "Example: " + "Insert into Table(X,Y,Z) values(1,'Test',3.5)");
        this.updateCount = dbm.executeInsert(db, image, token, mr);
        return this.updateCount;
      }
      if (ColumnTypeUtil.isDelete(t1)) {
        if (tokenTop < 3 || !ColumnTypeUtil.isFrom(t2)) throw new SQLException(t1 + ", table name and column definitions must be entered correctly!"
                + CommonUtil.lineSeparator + "Example: " + "Delete from Table [where ID = 33]");
        this.updateCount = dbm.executeDelete(db, image, token, mr);
        return this.updateCount;
      }
      // Every statement past this point reports an update count of 0 when it succeeds.
      this.updateCount = 0;

      // Create and the build keyword are handled alike in every later branch that tests this flag.
      boolean isCreateAlter = (ColumnTypeUtil.isCreate(t1) || ColumnTypeUtil.isBuild(t1));
      boolean isKeywordTable = ColumnTypeUtil.isTable(t2);

      if (isCreateAlter && isKeywordTable) {
        // CREATE TABLE Product1 (p_id Integer,p_ad varChar(30),p_acklm lonG Varchar((14+6)),p_recd DATE)
        int bracketst = (t3 == null ? -1 : t3.indexOf('('));
        String dbNameColumns = null;
        if (bracketst < 0) {
          dbNameColumns = token.getToken(3);
        } else {
          dbNameColumns = t3.substring(bracketst);
          t3 = t3.substring(0, bracketst);
          tokenTop++;
        }
        if (tokenTop == 4) {
          dbm.createTable(db, image, t3, dbNameColumns);
          return this.updateCount;
        } else {
          throw new SQLException(t1 + " " + t2 + ", table name and column definitions must be entered correctly!");
        }
      }

      // DROP TABLE must have exactly three tokens, the third being the table name.
      if (ColumnTypeUtil.isDrop(t1) && isKeywordTable) {
        if (tokenTop == 3) {
          dbm.dropTable(db, t3);
        } else {
          throw new SQLException(t1 + " " + t2 + ", table name must be entered!");
        }
        return this.updateCount;
      }
      // Two shapes are accepted: RENAME TABLE Old TO New with 5 tokens, or RENAME Old TO New with
      // 4 tokens; t4 holds token 3, the TO keyword in the long form and the new name in the short
      // one.
      if (ColumnTypeUtil.isRename(t1)) {//TABLO REDIN YANI alterTable!
        String oldName = null;
        String newName = null;
        String t4 = token.getToken(3);
        if (tokenTop == 5 && ColumnTypeUtil.isTable(t2) && ColumnTypeUtil.isTo(t4)) {
          oldName = t3;
          newName = token.getToken(4);
        } else if (tokenTop == 4 && ColumnTypeUtil.isTo(t3)) {
          oldName = t2;
          newName = t4;
        }
        if (oldName == null || newName == null)
          throw new SQLException("<" + t1 + " TABLE OldTableName TO NewTableName> syntax is valid!");
        dbm.renameTable(db, oldName, newName);
        return this.updateCount;
      }

      // Index creation needs at least 5 tokens; the manager reads the index name, table and column
      // list from the tokenizer itself.
      if (isCreateAlter && (ColumnTypeUtil.isUnique(t2) || ColumnTypeUtil.isIndex(t2))) {
        // CREATE UNIQUE/Non_UNIQUE INDEX MyIndexName ON BigSimpleModernContract(contractDate,billingCity,detailOptions,id)
        if (tokenTop < 5) {
          throw new SQLException(t1 + " " + t2 + ", index name and table column definitions must be entered correctly");
        }
        dbm.createIndex(db, image, token);
        return this.updateCount;
      }

      // CREATE USER name BY PASSWORD pw has 6 tokens; the 5-token form without a password passes
      // null as the password.
      if (isCreateAlter && ColumnTypeUtil.isUser(t2)) {
        boolean b = (tokenTop == 6 || tokenTop == 5);
        b = (b && ColumnTypeUtil.isBy(token.getToken(3)) && ColumnTypeUtil.isPassword(token.getToken(4)));
        if (b) {
          String passWd = (tokenTop == 5 ? null : token.getToken(5));
          dbm.createUser(db, t3, passWd);
        }
        if (!b) throw new SQLException("<" + t1 + " " + t2 + " UserName BY PASSWORD UserPassword> syntax is valid!");
        return this.updateCount;
      }

      if (ColumnTypeUtil.isDrop(t1) && ColumnTypeUtil.isUser(t2)) {
        if (tokenTop >= 3) {
          dbm.dropUser(db, t3);
        } else {
          throw new SQLException("<" + t1 + " " + t2 + " UserName> syntax is valid!");
        }
        return this.updateCount;
      }

      // Tested before the general grant branch below, so GRANT USER ... changes a password and is
      // never treated as a privilege grant.
      if (ColumnTypeUtil.isGrant(t1) && ColumnTypeUtil.isUser(t2)) {
        boolean b = (tokenTop == 6 || tokenTop == 5);
        b = (b && ColumnTypeUtil.isBy(token.getToken(3)) && ColumnTypeUtil.isPassword(token.getToken(4)));
        if (b) {
          String passWd = (tokenTop == 5 ? null : token.getToken(5));
          dbm.alterUserPassword(db, t3, passWd);
        }
        if (!b) throw new SQLException("<" + t1 + " " + t2 + " UserName BY PASSWORD UserPassword> syntax is valid!");
        return this.updateCount;
      }

      if (ColumnTypeUtil.isDrop(t1) && ColumnTypeUtil.isIndex(t2)) {
        if (tokenTop == 3) {
          // Index drops from SQL always pass false for the field-removal flag.
          boolean removeField = false;
          dbm.dropIndex(db, t3, removeField);
        } else {
          throw new SQLException(t1 + " " + t2 + ", index name must be entered!");
        }
        return this.updateCount;
      }

      // Sequence commands are rejected on single-file databases; the name has its quotes stripped
      // before the manager sees it.
      if (isCreateAlter && ColumnTypeUtil.isSequence(t2)) {
        if (tokenTop >= 3) {
          if (db.isSingleFileDb()) throw new SQLException(t1 + " " + t2 + " command is not supported for old db!");
          String sequenceName = CommonUtil.stripQuotes(t3);
          dbm.createSequence(db, image, sequenceName, token);
        } else {
          throw new SQLException("<" + t1 + " " + t2 + " SEQUENCE_NAME> syntax is valid!");
        }
        return this.updateCount;
      }

      if (ColumnTypeUtil.isDrop(t1) && ColumnTypeUtil.isSequence(t2)) {
        if (tokenTop == 3) {
          if (db.isSingleFileDb()) throw new SQLException(t1 + " " + t2 + " command is not supported for old db!");
          String sequenceName = CommonUtil.stripQuotes(t3);
          dbm.dropSequence(db, image, sequenceName);
        } else {
          throw new SQLException("<" + t1 + " " + t2 + " SEQUENCE_NAME> must be entered!");
        }
        return this.updateCount;
      }

      // Privilege grants need at least 4 tokens, such as GRANT SELECT TO userX; the manager parses
      // the grant list, optional ON table and the target user from the tokens.
      if (ColumnTypeUtil.isGrant(t1)) {
        if (db.isSingleFileDb()) throw new SQLException(t1 + " command is not supported for old db!");
        boolean b1 = (tokenTop >= 4);
        if (!b1) throw new SQLException("<" + t1 + " grant1[,grant2,..] [ON tableX] TO userX> syntax is valid!");
        dbm.grant(db, token);
        return this.updateCount;
      }

      // Any first and second token pair that matches no branch above ends here.
      throw new SQLException(t1 + " " + t2 + " operation invalid or unsupported!");

    } catch (OutOfMemoryError ome) {
      String text = CommonUtil.getResourceOrKey("OutOfMemoryError") + "(ExecStmUpdate):" + CommonUtil.nullToEmpty(ome.getMessage());
      throw CommonUtil.toSqlException(null, new SQLException(text), false);

    } catch (Exception ex) {
      String metot = "ExecStmUpdate";
      throw CommonUtil.toSqlException(metot, ex, true);
    }
  }

  /**
   * Returns true when the first token is a select keyword, with rows then available from
   * getResultSet; otherwise the count is read from getUpdateCount. Tokenizer runtime errors are
   * rethrown as SQLException.
   */
  @Override
  public boolean execute(String sql) throws SQLException {
    closeResultSet();
    this.updateCount = -1;

    SqlTokenizer token;
    try {
      token = ColumnTypeUtil.tokenizeWhitespace(sql);
    } catch (RuntimeException ex) {
      throw CommonUtil.toSqlException("ExecStm", ex, false);
    }
    String typ = (token == null ? null : token.getFirstToken());
    boolean b = ColumnTypeUtil.isSelect(typ);
    if (b) {
      this.executeQuery(sql);
    } else {
      this.executeUpdate(sql);
    }
    return b;
  }

  /**
   * Unregisters from the connection before closing the current result set.
   */
  @Override
  public void close() {
    if (connection != null) connection.unregisterStatement(this);
    closeResultSet();
  }

  /** Closes the open result set, as every execution and close of this statement does. */
  private void closeResultSet() {
    if (this.resultSet != null) {
      this.resultSet.close();
      this.resultSet = null;
    }
  }

  @Override
  public ResultSet getResultSet() {
    return this.resultSet;
  }

  @Override
  public int getUpdateCount() {
    return this.updateCount;
  }

  /**
   * A statement here yields at most one result, so moving on closes the current one and reports
   * that none follow.
   */
  @Override
  public boolean getMoreResults() {
    closeResultSet();
    this.updateCount = -1;
    return false;
  }

  @Override
  public int getMaxFieldSize() {
    return this.maxFieldSize;
  }

  @Override
  public void setMaxFieldSize(int maxFieldSize) {
    this.maxFieldSize = maxFieldSize;
  }

  @Override
  public int getMaxRows() {
    return maxRows;
  }

  @Override
  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  @Override
  public int getQueryTimeout() {
    return this.queryTimeout;
  }

  @Override
  public void setQueryTimeout(int seconds) {
    this.queryTimeout = seconds;
  }

  /**
   * Escape processing cannot be switched, so any call fails.
   */
  @Override
  public void setEscapeProcessing(boolean param) throws SQLException {
    throw new SQLException("Driver does not support escape processing.");
  }

  @Override
  public void cancel() {
    //Does nothing.
  }

  @Override
  public void clearWarnings() {
  }

  /**
   * No warnings are ever recorded, so this returns null and clearWarnings does nothing.
   */
  @Override
  public final SQLWarning getWarnings() {
    return null;
  }

  //Tamamlanmamış metotlar!
  @Override
  public void setCursorName(String name) throws SQLException {
    throw new SQLException("setCursorName is not supported!");
  }

  @Override
  public void setFetchDirection(int param) throws SQLException {
    throw new SQLException("setFetchDirection is not supported!");
  }

  @Override
  public int getFetchDirection() throws SQLException {
    throw new SQLException("getFetchDirection is not supported!");
  }

  @Override
  public int getFetchSize() {
    return fetchSize;
  }

  /**
   * With the default cap of 500000, 4096 is accepted while 0 or 500000 is rejected.
   */
  @Override
  public void setFetchSize(int f) throws SQLException {
    if (f <= 0 || f >= this.getMaxRows()) {
      throw new SQLException("Condition 0 <= rows <= this.getMaxRows() is not satisfied");
    }
    this.fetchSize = f;
  }

  @Override
  public int getResultSetConcurrency() throws SQLException {
    throw new SQLException("getResultSetConcurrency is not supported!");
  }

  @Override
  public int getResultSetType() throws SQLException {
    throw new SQLException("getResultSetType is not supported!");
  }

  /**
   * Batching is unsupported; the batch methods and the keyed or indexed execute and executeUpdate
   * overloads below all throw.
   */
  @Override
  public void addBatch(String sql) throws SQLException {
    throw new SQLException("addBatch is not supported!");
  }

  @Override
  public void clearBatch() throws SQLException {
    throw new SQLException("clearBatch is not supported!");
  }

  @Override
  public int[] executeBatch() throws SQLException {
    throw new SQLException("executeBatch is not supported!");
  }

  @Override
  public boolean execute(String sql, int paramInt) throws SQLException {
    throw new SQLException("executeBatch by autoGeneratedKeys is not supported!");
  }

  @Override
  public boolean execute(String sql, int[] paramArrayOfInt) throws SQLException {
    throw new SQLException("executeBatch by columnIndexes is not supported!");
  }

  @Override
  public boolean execute(String sql, String[] paramArrayOfString) throws SQLException {
    throw new SQLException("execute by columnNames is not supported!");
  }

  @Override
  public int executeUpdate(String sql, int paramInt) throws SQLException {
    throw new SQLException("executeUpdate by autoGeneratedKeys is not supported!");
  }

  @Override
  public int executeUpdate(String sql, int[] paramArrayOfInt) throws SQLException {
    throw new SQLException("executeUpdate by columnIndexes is not supported!");
  }

  @Override
  public int executeUpdate(String sql, String[] paramArrayOfString) throws SQLException {
    throw new SQLException("executeUpdate by columnNames is not supported!");
  }

  @Override
  public ResultSet getGeneratedKeys() throws SQLException {
    throw new SQLException("getGeneratedKeys is not supported!");
  }

  @Override
  public boolean getMoreResults(int current) throws SQLException {
    throw new SQLException("getMoreResults is not supported!");
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    throw new SQLException("getResultSetHoldability is not supported!");
  }

  /**
   * Reports false even after close has run.
   */
  @Override
  public boolean isClosed() {
    return false;
  }

  @Override
  public boolean isPoolable() {
    return false;
  }

  @Override
  public void setPoolable(boolean poolable) {
  }

  /**
   * No wrapping is offered: isWrapperFor reports false and unwrap returns null for any interface.
   */
  @Override
  public boolean isWrapperFor(Class iface) {
    return false;
  }

  @Override
  public Object unwrap(Class iface) {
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
