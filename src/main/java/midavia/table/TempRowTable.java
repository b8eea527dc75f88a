/*
 * Keeps a 13-column table of pending row operations, each keyed by a data file name plus a row
 * start position and carrying a Status of StartOp, CommitOk or RollbackOk. buildRow makes the
 * value arrays, and updateListByBlockingTempRow applies them: for each array it finds the matching
 * key row in a caller-supplied map and, by row kind and status codes, updates or deletes temp rows
 * in index, long-data or table files. That method marks handled arrays StartOp, writes a new sign
 * value for conflicting ones and removes them from the list. insertDeleteRowsByLock re-checks sign
 * values under the table's insert lock before deleting and inserting.
 */
package midavia.table;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import midavia.common.CommonUtil;
import midavia.common.Constants;
import midavia.column.DataRow;
import midavia.column.IndexRow;
import midavia.column.RowBase;
import midavia.column.TableInfo;

public class TempRowTable extends TableDataFile {
  /**
   * Matches both the 13 definitions in createSchema and the 13 entries buildRow puts in each
   * array.
   */
  private final byte COLUMN_COUNT = 13;

  //TempRowTable column positions
  private final byte STATUS_INDEX = 0;
  private final byte CON_ID_INDEX = 1;
  private final byte REQ_TIME_MSN_ID_INDEX = 2;
  private final byte REC_STATUS_INDEX = 3;
  private final byte TABLE_NAME_INDEX = 4;
  private final byte TABLE_LD_NAME_INDEX = 5;
  private final byte INDEX_NAME_INDEX = 6;
  private final byte FILE_NAME_EXT_INDEX = 7;
  private final byte FILE_ROW_START_POS_INDEX = 8;
  private final byte FILE_TEMP_ROW_START_POS_INDEX = 9;

  /**
   * Status strings stored in the Status column; buildRow and updateListByBlockingTempRow write
   * StartOp.
   */
  private static final String START_OP = "StartOp";
  private static final String COMMIT_OK = "CommitOk";
  private static final String ROLLBACK_OK = "RollbackOk";

//TempRowTable column names
  private final String statusColumn = "Status";
  private final String conIdColumn = "ConId";
  private final String reqTimeMsnIdColumn = "ReqTimeMsnId";
  private final String recStatusColumn = "RecStatus";
  private final String tableNameColumn = "TableName";
  private final String tableLdNameColumn = "TableLDName";
  private final String indexNameColumn = "IndexName";
  private final String fileNameExtColumn = "FileNameExt";
  private final String fileRowStartPosColumn = "FileRowStartPos";
  private final String fileTempRowStartPosColumn = "FileTempRowStartPos";

  //Table data types
  public final static String LONG_CHAR = "LONGCHAR";
  public final static String LONG_TEXT = "LONGTEXT";
  public final static String BIG_INT = "BIGINT";
  public final static String INTEGER_TYPE = "INTEGER";
  public final static String SMALL_INT = "SMALLINT";
  public final static String BYTE_TYPE = "BYTE";

  protected TempRowTable(TableInfo table, byte versionCode, boolean hasNulls) {
    super(table, versionCode, hasNulls);
  }

  protected TempRowTable(TableInfo table) {
    super(table);
  }

  public boolean createSchema() {
    // Reordering these definitions would shift every column position constant above.
    String[] colDefs = {
        statusColumn + " VARCHAR(20)",
        conIdColumn + " " + INTEGER_TYPE + " NOT NULL",
        reqTimeMsnIdColumn + " " + BIG_INT + " NOT NULL",
        recStatusColumn + " " + BYTE_TYPE + " NOT NULL",
        tableNameColumn + " VARCHAR(30) NOT NULL",
        tableLdNameColumn + " VARCHAR(30)",
        indexNameColumn + " VARCHAR(30)",
        fileNameExtColumn + " VARCHAR(40) NOT NULL",
        fileRowStartPosColumn + " " + BIG_INT,
        fileTempRowStartPosColumn + " " + BIG_INT,
        "Spare1 VARCHAR(10)",
        "Spare2 VARCHAR(10)",
        "Spare3 VARCHAR(10)"
    };
    boolean result = false;
    result = createTable(colDefs, true);
    return result;
  }

  protected String getStatus(RowBase row) {
    return CommonUtil.toDisplayString(row.getValue(STATUS_INDEX));
  }
  protected void markCommitOk(RowBase row) {
    row.setValue(STATUS_INDEX, COMMIT_OK);
  }
  protected void markRollbackOk(RowBase row) {
    row.setValue(STATUS_INDEX, ROLLBACK_OK);
  }

  /**
   * Each check compares the displayed Status text with one status string; the two combined checks
   * accept either of two strings.
   */
  protected boolean isStartOp(RowBase row) {
    return CommonUtil.equalsNullSafe(getStatus(row), START_OP);
  }
  protected boolean isCommitOk(RowBase row) {
    return CommonUtil.equalsNullSafe(getStatus(row), COMMIT_OK);
  }
  protected boolean isRollbackOk(RowBase row) {
    return CommonUtil.equalsNullSafe(getStatus(row), ROLLBACK_OK);
  }
  protected boolean isStartOrRollback(RowBase row) {
    return isStartOp(row) || isRollbackOk(row);
  }
  protected boolean isStartOrCommit(RowBase row) {
    return isStartOp(row) || isCommitOk(row);
  }

  protected Long getReqTimeMsnId(RowBase row) {
    return CommonUtil.toLong(row.getValue(REQ_TIME_MSN_ID_INDEX));
  }
  protected String getConId(RowBase row) {
    return CommonUtil.toDisplayString(row.getValue(CON_ID_INDEX));
  }
  protected Byte getRecStatus(RowBase row) {
    return CommonUtil.toByte(row.getValue(REC_STATUS_INDEX));
  }

  protected String getTableName(RowBase row) {
    return CommonUtil.toDisplayString(row.getValue(TABLE_NAME_INDEX));
  }
  protected String getTableLdName(RowBase row) {
    return CommonUtil.toDisplayString(row.getValue(TABLE_LD_NAME_INDEX));
  }
  protected String getIndexName(RowBase row) {
    return CommonUtil.toDisplayString(row.getValue(INDEX_NAME_INDEX));
  }
  protected String getFileNameExt(RowBase row) {
    return CommonUtil.toDisplayString(row.getValue(FILE_NAME_EXT_INDEX));
  }

  protected Long getFileRowStartPos(RowBase row) {
    return CommonUtil.toLong(row.getValue(FILE_ROW_START_POS_INDEX));
  }
  /**
   * Read with toLongOrNull because this column stays null unless an update path stored a temp
   * position.
   */
  protected Long getFileTempRowStartPos(RowBase row) {
    return CommonUtil.toLongOrNull(row.getValue(FILE_TEMP_ROW_START_POS_INDEX));
  }


  /**
   * Returns the first list index whose FileNameExt matches and whose FileRowStartPos matches, or
   * -1; a null start position on row matches any position. Example: for row ("a", 40) and list
   * [("a", 10), ("a", 40)] the result is 1, and with a null position it is 0.
   */
  protected int indexOfConflict(RowBase row, ArrayList rows) {
    Long fileRowStartPos = getFileRowStartPos(row);
    String fileNameExt = getFileNameExt(row);
    Object[] values;
    Object fileRowStartPosv;
    int rowCount = CommonUtil.listSize(rows);
    int result = -1;
    for (int i = 0; i < rowCount; i++) {
      values = (Object[])rows.get(i);
      fileRowStartPosv = values[FILE_ROW_START_POS_INDEX];
      if ((fileRowStartPos == null || !CommonUtil.notEqualsNullSafe(fileRowStartPos, fileRowStartPosv))
        && !CommonUtil.notEqualsNullSafe(fileNameExt, values[FILE_NAME_EXT_INDEX]))
      {
        result = i;
        break;
      }
    }
    return result;
  }

  /**
   * Returns how many arrays were marked StartOp. Arrays skipped because their sign value is
   * unchanged are neither counted nor removed. Any exception aborts the loop, leaving earlier
   * arrays already modified.
   */
  protected int updateListByBlockingTempRow(TableFile table, ArrayList rows, HashMap hashKeys) {
    try {
      int rowCount = CommonUtil.listSize(rows);
      ArrayList conflicts = null;
      int updatednumber = 0;
      Object[] values;
      RowBase keyRow;
      IndexRow indexRow;
      DataRow dataRow;
      LongDataFile ldTable;
      byte recStatusDML;
      byte tempStatusDML;
      boolean deleteDML;
      boolean updateDML;
      IndexFile indexFile;
      Long signNano;
      int i;
      Long fileRowTempPos_External;

      for (i = 0; i < rowCount; i++) {
        values = (Object[])rows.get(i);
        // Every array must have a key row in hashKeys; otherwise findKeyRow throws.
        keyRow = (RowBase)findKeyRow(hashKeys, values);
        recStatusDML = CommonUtil.toByte(keyRow.getRecStatus());
        // The rec status picks the delete path (isStarCode) or update path (isBCode); the temp
        // status then picks the operation on the delete path.
        deleteDML = isStarCode(recStatusDML);
        updateDML = isBCode(recStatusDML);
        tempStatusDML = CommonUtil.toByte(keyRow.getTempStatus());
        fileRowTempPos_External = null;

        if (keyRow instanceof IndexRow) {
          indexRow = (IndexRow) keyRow;
          indexFile = findIndexFile(table, values);
          if (deleteDML) {
            if (tempStatusDML == Constants.DML_UPDATE) {
              // The header is written and the temp position recorded only when updateTempRow
              // returns true.
              if (indexFile.updateTempRow(indexRow)) {
                indexFile.writeUpdateRowHeader(indexRow);
                fileRowTempPos_External = indexRow.getRowTempPos();
              }
            }
            else if (tempStatusDML == Constants.DML_DELETE) {
              indexFile.deleteTempRow(indexRow);
              indexFile.writeUpdateRowHeader(indexRow);
            }
            else {
              throw new Exception("updateListByBlockingTempRowIndex.tempStatusDML:" + tempStatusDML + " is invalid!");
            }
          }
          else if (updateDML) {
            // An unchanged sign value means nothing to apply, so the array is left as it was.
            if (indexRow.isSignNanoSame()) {
              continue;
            }
            indexFile.updateBlockedRow(indexRow);
          }
          else {
            // Rows on neither path are recorded as conflicts and handled after this loop.
            conflicts = addIndex(conflicts, i);
            continue;
          }
        }
        else if (keyRow instanceof DataRow) {
          dataRow = (DataRow) keyRow;
          // Long-data rows go to the table's current temp blocks, and only a delete temp status is
          // accepted.
          ldTable = table.peekTempBlocks();
          if (deleteDML) {
            if (tempStatusDML == Constants.DML_DELETE) {
              ldTable.deleteTempRow(dataRow);
              ldTable.writeUpdateHeader(dataRow);
            }
            else {
              throw new Exception("updateListByBlockingTempRowLDF.tempStatusDML:" + tempStatusDML + " is invalid!");
            }
          }
          else if (updateDML) {
            if (dataRow.isSignNanoSame()) {
              continue;
            }
            else {
              throw new Exception("updateListByBlockingTempRowLDF.recStatusDMLBlock:" + updateDML + " is invalid!");
            }
          }
          else {
            conflicts = addIndex(conflicts, i);
            continue;
          }
        }
        else { // table row
          if (deleteDML) {
            if (tempStatusDML == Constants.DML_UPDATE) {
              if (table.insertTempRowForUpdate(keyRow)) {
                table.writeUpdateRowHeader(keyRow);
                fileRowTempPos_External = keyRow.getRowTempPos();
              }
            }
            else if (tempStatusDML == Constants.DML_DELETE) {
              table.deleteTempRowForDelete(keyRow);
              table.writeUpdateRowHeader(keyRow);
            }
            else {
              throw new Exception("updateListByBlockingTempRowTable.tempStatusDML:" + tempStatusDML + " is invalid!");
            }
          }
          else if (updateDML) {
            if (keyRow.isSignNanoSame()) {
              continue;
            }
            table.updateTempRowForBlock(keyRow);
          }
          else {
            conflicts = addIndex(conflicts, i);
            continue;
          }
        }

        // fileRowTempPos_External is still null here unless an update temp row was written.
        values[STATUS_INDEX] = START_OP;
        values[FILE_TEMP_ROW_START_POS_INDEX] = fileRowTempPos_External;
        updatednumber += 1;
      }
      // Each conflicting row gets its new sign value written to its index, long-data or table file
      // before its array is dropped from the list.
      if (conflicts != null) {
        rowCount = conflicts.size();
        int rowId;
        for (i = 0; i < rowCount; i++) {
          rowId = CommonUtil.toInt(conflicts.get(i));
          values = (Object[])rows.get(rowId);
          keyRow = (RowBase)findKeyRow(hashKeys, values);
          signNano = keyRow.getSignNanoNew();
          if (keyRow instanceof IndexRow) {
            indexRow = (IndexRow) keyRow;
            indexFile = findIndexFile(table, values);
            indexFile.writeIndexValues(indexRow.getRowIndexPos(), signNano);
          }
          else if (keyRow instanceof DataRow) {
            dataRow = (DataRow) keyRow;
            table.peekTempBlocks().deleteRow(dataRow.getRowDataPos(), signNano);
          }
          else {
            table.deleteRowByPos(keyRow.getRowDataPos(), signNano);
          }
        }
         //remove rows in reverse order so the remaining indexes stay valid
        for (i = rowCount - 1; i >= 0; i--) {
          // For conflicts [1, 3], removing 3 first leaves index 1 pointing at the same array;
          // removing 1 first would move the old index 3 to 2.
          rows.remove(CommonUtil.toInt(conflicts.get(i)));
        }
      }
      return updatednumber;
    }
    catch (Throwable ex) {
      // rethrow passes checked exceptions through unwrapped even though this method declares none.
      throw rethrow(ex);
    }
  }
  /**
   * A null list means no conflict has been seen yet; the list is created on the first one.
   */
  private ArrayList addIndex(ArrayList list, int rowId) {
    if (list == null) {
      list = new ArrayList();
    }
    list.add(Integer.valueOf(rowId));
    return list;
  }

  private Object findKeyRow(HashMap hashKeys, Object[] values) {
    try {
      Object temp = values[FILE_NAME_EXT_INDEX];
      Object valuesI = values[FILE_ROW_START_POS_INDEX];
      // The key joins the displayed file name and start position, for example "t1" and 40 give
      // "t140", so hashKeys must be built the same way.
      String searchKey = CommonUtil.toDisplayString(temp) + CommonUtil.toDisplayString(valuesI);
      Object keyRow = hashKeys.get(searchKey);
      if (keyRow == null) {
        throw new Exception("KeyRow:" + searchKey + " for DML is absent!");
      }
      return keyRow;
    }
    catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  private IndexFile findIndexFile(TableFile table, Object[] values) {
    try {
      String indexName = CommonUtil.toDisplayString(values[INDEX_NAME_INDEX]);
      HashMap indexes = table.getOpenIndexes();
      // A missing index map and an unknown index name both end in the same exception.
      IndexFile indexFile = indexes == null ? null : (IndexFile) indexes.get(indexName);
      if (indexFile == null) {
        throw new Exception("IndexFile.indexName:" + indexName + " is unknown for DML!");
      }
      return indexFile;
    }
    catch (Throwable ex) {
      throw rethrow(ex);
    }
  }
  protected Object[] buildRow(Short conId, Long reqTimeMsnId, Byte recStatus,
                              String tableName, String tableLdName, String indexName, String fileNameExt, Long fileRowStartPos) {
    // Status is StartOp when isBByte, isPlusByte or isMinusByte holds, and null otherwise.
    String status = null;
    if (isBByte(recStatus) || isPlusByte(recStatus)) {
      status = START_OP;
    }
    else if (isMinusByte(recStatus)) {
      status = START_OP;
    }
    Object spare1 = null;
    Object spare2 = null;
    // Positions 9 to 12 are all null; position 9, the temp position, is filled later by
    // updateListByBlockingTempRow.
    Object[] values = {
        status, conId, reqTimeMsnId, recStatus,
        tableName, tableLdName, indexName,
        fileNameExt, fileRowStartPos,
        spare1, spare2, spare2, spare2
    };
    return values;
  }

  protected boolean hasWaitingRows(String tableNameExt) throws IOException, SQLException {
    boolean result;
    try {
      // Fetches at most singleRowLimit rows matching TableName; the finally block closes the data
      // even when the select throws.
      result = CommonUtil.listSize(selectRowsByValue(tableNameColumn, (Object) tableNameExt, singleRowLimit)) > 0;
      return result;
    }
    finally {
      closeData();
    }
  }

  protected int deleteByTableName(String tableName) throws IOException, SQLException {
    String[] colNames = {tableNameColumn};
    String[] ops = {"="};
    Object[] values = {tableName};

    // Deletes every matching row (noRowLimit) and returns the count.
    int rowCount = deleteRowsAndClose(colNames, ops, values, noRowLimit);

    return rowCount;
  }

  protected int deleteByTableAndIndex(String tableName, String indexName) throws IOException, SQLException {
    String[] colNames = {tableNameColumn, indexNameColumn};
    String[] ops = {"=", "="};
    Object[] values = {tableName, indexName};

    int rowCount = deleteRowsAndClose(colNames, ops, values, noRowLimit);

    return rowCount;
  }


/**
 * insertDeleteRowsByLock
 *
 * @param oldRows ArrayList
 * @param newRows ArrayList
 * @return inserted row count, or -1 if a conflicting row has changed
 * @throws IOException
 * @throws InterruptedException
 * @throws SQLException
 */
  protected int insertDeleteRowsByLock(ArrayList oldRows, ArrayList newRows) throws IOException, InterruptedException, SQLException {
    // The insert lock on this table name is held for the whole check-delete-insert sequence and
    // released in finally, including on the early -1 return.
    FileDbManager dbManaged = FileDbManager.getInstance();
    String tableName = context.getTableName();
    dbManaged.lockInsert(tableName);
    try {
      int numberConflict = 0;
      RowBase oldRow;
      boolean debug = CommonUtil.isDebugLevel2();
      Long signNano;
      int rowCount = 0;
      if (oldRows != null) {
        numberConflict = CommonUtil.listSize(oldRows);
        if (debug) {
          CommonUtil.printNumbered("->insertDeleteRowsByLock.numberConflict:" + numberConflict);
        }
        // Every old row's stored sign value is checked before any delete, so if the third of three
        // rows has changed, the result is -1 and none is deleted.
        for (int i = 0; i < numberConflict; i++) {
          oldRow = (RowBase) oldRows.get(i);
          signNano = readNumberAt(oldRow.getRowDataPos());
          if (CommonUtil.notEqualsNullSafe(oldRow.getSignNanoOrig(), signNano)) {
            return -1;
          }
        }

        for (int i = 0; i < numberConflict; i++) {
          oldRow = (RowBase) oldRows.get(i);
          if (debug) {
            CommonUtil.printNumbered("->insertDeleteRowsByLock.deleteTableRow(Conflict" + Integer.toString(i + 1) + ").rowPos:" + oldRow.getRowDataPos());
          }
          deleteRow(oldRow);
        }
      }

      // With null oldRows the method only inserts.
      rowCount = insertRows(newRows);
      if (debug) {
        CommonUtil.printNumbered("->insertDeleteRowsByLock.insertedRowCount:" + rowCount);
      }
      return rowCount;
    }
    finally {
      dbManaged.releaseInsert(tableName);
    }
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
