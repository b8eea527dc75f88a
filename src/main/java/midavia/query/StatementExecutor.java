/*
 * Runs parsed SQL statements over file-backed tables and keeps the outcome in shared fields:
 * tables, the expanded selectColumns, rows (one Object[] per row) and the result metadata.
 * processSelect expands the select list, prepares grouping and ordering, and chooses an index
 * range per table. It then scans the tables as nested loops, filters partial rows with tri-state
 * conditions, and inserts output rows sorted or aggregated. The recursive processColumnValue
 * evaluates every expression, binding column metadata and folding constants. Insert, update and
 * delete stage temp rows and retry on the lock check until saved or refused; insertRows reuses
 * rows from an earlier processSelect.
 */
package midavia.query;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import midavia.column.ColumnExpression;
import midavia.column.ColumnList;
import midavia.column.ColumnMeta;
import midavia.column.Condition;
import midavia.column.DataRow;
import midavia.column.DbMetaInfo;
import midavia.column.IndexDefinition;
import midavia.column.IndexRow;
import midavia.column.RowBase;
import midavia.column.TableInfo;
import midavia.column.TypedList;
import midavia.table.FileDbManager;
import midavia.table.IndexFile;
import midavia.table.LongDataFile;
import midavia.table.TableFile;
import midavia.common.CommonUtil;
import midavia.common.Constants;
import midavia.common.FileUtil;
import midavia.parser.ColumnTypeUtil;
import midavia.dto.DbfInStrmDTO;
import midavia.jdbc.SelimConnection;

public class StatementExecutor {
	/**
	 * Tri-state result shared by processColumnValue and checkRowCondition. STATUS_OK means a value
	 * or condition holds. STATUS_FALSE means a needed column belongs to a table deeper than the
	 * current loop level, so the answer is not known yet. STATUS_SKIP means the condition
	 * evaluated false. Callers test "<= STATUS_FALSE" to stop on either non-OK result.
	 */
	private final byte STATUS_OK=1;
	private final byte STATUS_FALSE=0;
	private final byte STATUS_SKIP=-1;
		
	/**
	 * Source of the select list, where clause, GROUP BY and ORDER BY lists and the connection;
	 * when null, processSelect, the insert/update/delete methods and executeIndexScan return at
	 * once.
	 */
	private final SqlContext context;
	/**
	 * TableFile list in join order: index 0 is the outermost loop of processSelect, and a column
	 * expression's table index points into this list. updateRows, deleteRows and executeIndexScan
	 * replace it with a one-table list.
	 */
	private ArrayList tables;//[TableFile]
	private ArrayList selectColumns;//[ColumnExpression]
	private ArrayList groupColumns;//[ColumnExpression]
	private ArrayList functionColumns;//[ColumnExpression]
	/**
	 * Number of user-visible select columns, taken right after expansion; prepareSelectColumns and
	 * prepareOrderColumns may append hidden GROUP BY and ORDER BY columns beyond this count, so
	 * output rows can be wider than the result metadata.
	 */
	private short selectColumnCount;
	/**
	 * Taken from the context once; the same list object may also become orderBy.
	 */
	private final ArrayList groupBy;//[ColumnExpression]
	/**
	 * Sort keys for row insertion; each entry's processIndex names the output-row cell it
	 * compares. Without an ORDER BY it becomes the groupBy list, and with GROUP BY any missing
	 * group columns are appended to it.
	 */
	private ArrayList orderBy;//[ColumnExpression]
	
	/**
	 * Column metadata of the last select or report; for a select only the visible columns are
	 * described.
	 */
	private ColumnList result;
	/**
	 * Output of the last select or report, one Object[] per row; insertRows reads it as its
	 * source.
	 */
	private ArrayList rows;
	
	/**
	 * Stores the context and tables and copies the GROUP BY and ORDER BY lists from the context;
	 * nothing is evaluated until a process or check method runs.
	 */
	public StatementExecutor(SqlContext cntxt, ArrayList tbls) {
		super();
		
		context = cntxt;
		tables = tbls;
		selectColumns = null;
		groupColumns = null;
		functionColumns = null;
		groupBy = (context == null ? null:context.getGroupByColumns());
		orderBy = (context == null ? null:context.getOrderByColumns());
		selectColumnCount=0;
		
		result=null;
		rows=null;
	}//StatementExecutor-1
	
	/**
	 * Form with no tables; updateRows, deleteRows and executeIndexScan build their own one-table
	 * list.
	 */
	public StatementExecutor(SqlContext cntxt) {
		this(cntxt, null);
	}//StatementExecutor-2
	
	public ColumnList getResult() {
		return result;
	}//getResult
	
	public ArrayList getSelectColumns() {
		return selectColumns;
	}//getSelectColumns

	public ArrayList getRows() {
		return rows;
	}//getRows

	public ArrayList getTables() {
		return tables;
	}//getTables
	
	public short getTableCount(){
		return (short)(tables == null ? 0:tables.size());
	}//getTableCount
	
	/**
	 * Runs a SELECT and fills rows and result; maxRows of zero or less means no limit. Returns
	 * false only when there is no context, otherwise true or an exception. Column preparation
	 * comes first because the scan needs selectColumns, the processIndex of every group and order
	 * column, and the final orderBy list.
	 */
	public boolean processSelect(final int maxRows) throws IOException,InterruptedException,SQLException {
		if (context == null) return false;
		
		selectColumns=this.expandColumns();
		selectColumnCount=(short)(selectColumns == null ? 0:selectColumns.size());
		if (selectColumnCount <= 0){
			throw new SQLException("Sql column expression missing!");
		}//if
		// prepareSelectColumns must run first: it gives group columns the processIndex that
		// prepareOrderColumns relies on when it appends them to orderBy.
		prepareSelectColumns();
		prepareOrderColumns();
		
		if (CommonUtil.isDebugLevel1()){
			CommonUtil.printNumbered(CommonUtil.spaces(2) + "*** processSelectSql ******************");
		}//if
		final boolean traceInfo = CommonUtil.isDebugLevel4();
		
		final short tableCount=getTableCount();
		final short endTable=(short)(tableCount-1);
		short tableIndex = 0;
		rows=new ArrayList();
		
		final Object whereConditions = context.getWhereClause();
		// Resets and then sets each table's chosen index and first/last bound conditions before
		// any row is read.
		applyWhereClause(tables, whereConditions);
		
		TableFile table;
		RowBase rowBase;
		Object[] outputRow;
		byte obtainRow;
		long scannedRow=0L;
		int rowRet=0;
		
		try{
			// tableIndex is the current nesting depth. When a table runs out of rows it is rewound
			// with seekToData and control steps back to the outer table for its next row. With
			// tables A and B, each A row is paired with every B row before A advances. Running out
			// at depth 0 ends the scan.
			while (tableIndex <= endTable){
				table=(TableFile)tables.get(tableIndex);
				rowBase=table.nextRow();
				if (rowBase == null) {
					if (tableIndex <= 0) {
						break;
					}//if
					table.seekToData();
					tableIndex--;
					continue;
				}//if
				
				// Loads the row's values into the table so the column expressions evaluated next
				// read this row.
				table.insertValues(rowBase.getValues());
				// Evaluated at the current depth: conditions that need deeper tables give
				// STATUS_FALSE, which does not prune, so rows are rejected as early as the loaded
				// columns allow.
				obtainRow=this.checkRowCondition(whereConditions,tableIndex);
				scannedRow++;
				
				if (traceInfo){
					CommonUtil.printNumbered(CommonUtil.repeatChar(tableIndex+1,'-') + table.getFileName() + ".rowPos:" + rowBase.getRowDataPos() + ", obtainRow:" + obtainRow + ", scannedRow:" + scannedRow + " " + CommonUtil.repeatChar(20-(5*tableIndex), '*'));
				}//if
				
				// Rejected: try the next row of the same table at the same depth.
				if (obtainRow == STATUS_SKIP){
					continue;
				}//if
				// Not yet the innermost table: descend to fetch a row from the next table.
				if (tableIndex < endTable){
					tableIndex++;
					continue;
				}//if
				
				// Every table has a current row here, so all select columns, hidden ones included,
				// can be evaluated.
				outputRow=buildOutputRow(tableIndex);
				
				// Plain rows are appended or binary-inserted by the order keys; grouped or
				// aggregated rows go through insertOrderedRow, which may merge them into an
				// existing row.
				if (groupBy==null && functionColumns == null){
					if(orderBy != null)
						insertSortedRow(outputRow);
					else
						rows.add(outputRow);
				} else {
					insertOrderedRow(outputRow);
				}//if
				
				rowRet++;
				// For an ordered, ungrouped select the list is kept at maxRows by dropping the row
				// that sorted to position maxRows; with maxRows 3 and four rows, index 3 is
				// removed, keeping the first three in order.
				if (maxRows > 0 && rows.size() > maxRows && groupBy==null && functionColumns == null){
					rows.remove(maxRows);
				}//if
				// Stopping early is only done when neither sorting nor grouping can change which
				// rows come first.
				if (maxRows > 0 && rowRet >= maxRows && orderBy == null && groupBy==null && functionColumns == null){
					break;
				}//if
			}//while
		}finally{
			// Runs on success and on exceptions, so every table and its index files are closed.
			for(int i=0; i<tableCount; i++){
				table=(TableFile)tables.get(i);
				table.closeTable();
				table.closeIndexFiles();
			}//for
		}//try
		// Trims grouped and aggregated results, which were not limited during the scan.
		while (maxRows > 0 && rows.size() > maxRows){
			rows.remove(rows.size() - 1);
		}//while
		// An aggregate select without GROUP BY over no matching rows still returns one row: COUNT
		// cells get 0 and other cells stay null.
		if (rows.isEmpty() && groupBy == null && functionColumns != null){
			outputRow=new Object[selectColumnCount];
			for (int i=0; i<functionColumns.size(); i++){
				ColumnExpression functionColumn=(ColumnExpression)functionColumns.get(i);
				if (functionColumn.isCountFunction()) outputRow[CommonUtil.toShort(functionColumn.getProcessIndex())]=0;
			}//for
			rows.add(outputRow);
		}//if
		if(CommonUtil.isDebugLevel1()) {CommonUtil.printNumbered("Total ScannedRow:" + scannedRow);}
		
		// Metadata covers only the first selectColumnCount expressions, so hidden group and order
		// columns stay out of the result.
		result=new ColumnList();
		
		ColumnExpression columnClause;
		ColumnMeta columnMeta;
		byte[] columnType;
		String funcName,statementName,columnName;
		for (int i=0; i<selectColumnCount; i++){
			columnClause=(ColumnExpression)selectColumns.get(i);
			columnMeta = columnClause.getColumnMetadata();
			// A column still without metadata gets it here: binary-from-file functions get a
			// single-byte type buffer without evaluation, any other expression is evaluated
			// against the last table.
			if (columnMeta == null) {
				funcName=columnClause.getFuncName();
				columnType = null;
				if (ColumnTypeUtil.isBinaryFromFile(funcName)) {
					columnType=CommonUtil.singleByteBuffer;
				}//if
				if (columnType != null){
					statementName=CommonUtil.emptyToDefault(columnClause.getAlias(), columnClause.getContent());
					columnClause.setProcessColumnName(statementName);
					columnMeta =new ColumnMeta(statementName, columnType);
				} else {
					processColumnValue(columnClause,endTable);
					columnMeta =columnClause.getColumnMetadata();
				}//if
			}//if
			
			columnName =columnClause.getProcessColumnName();
			// When the display name differs from the metadata name, the name is set on the object
			// returned by CommonUtil.roundTripBlob, not on the fetched metadata.
			if (CommonUtil.notEqualsNullSafe(columnName, columnMeta.getName())){
				columnMeta = (ColumnMeta)CommonUtil.roundTripBlob(columnMeta);
				columnMeta.setName(columnName);
			}//if
			
			result.addColumn(columnMeta);
		}//for
		
		return true;
	}//processSelect
	
	/**
	 * Builds a diagnostic report of primary-index rows for orders orderStart to orderEnd
	 * inclusive, one 16-cell row each, plus a summary row placed first. Returns false with no
	 * table or an index that is not ready. Otherwise it returns true only when no structural
	 * problem was found.
	 */
	public boolean checkIndexRows(final int orderStart, final int orderEnd) throws FileNotFoundException,SQLException {
		if (getTableCount() <= 0) {
			return false;
		}//if
		rows=new ArrayList();
		
		TableFile table=(TableFile)tables.get(0);
		try{
			IndexFile index=table.getPrimaryIndex();
			if (index.isReady() == false) {
				return false;
			}//if
			
			result=new ColumnList();
			result.addColumn(new ColumnMeta("RowOrder INTEGER"));
			result.addColumn(new ColumnMeta("SignNano VARCHAR(28)"));
			result.addColumn(new ColumnMeta("IConId SMALLINT"));
			result.addColumn(new ColumnMeta("RecTempStat_TmpRef VARCHAR(18)"));
			result.addColumn(new ColumnMeta("Valid VARCHAR(7)"));
			result.addColumn(new ColumnMeta("IndexRefAndValue VARCHAR(20)"));
			result.addColumn(new ColumnMeta("LeftChild_IndexRef VARCHAR(20)"));
			result.addColumn(new ColumnMeta("RightChild_IndexRef VARCHAR(20)"));
			result.addColumn(new ColumnMeta("ParentRef_IndexValue VARCHAR(20)"));
			result.addColumn(new ColumnMeta("Data VARCHAR(4)"));
			result.addColumn(new ColumnMeta("TableRef INTEGER"));
			result.addColumn(new ColumnMeta("TableRowValues VARCHAR(40)"));
			result.addColumn(new ColumnMeta("TableSignNano VARCHAR(28)"));
			result.addColumn(new ColumnMeta("TConId SMALLINT"));
			result.addColumn(new ColumnMeta("TRecTmpStat_TmpRef VARCHAR(18)"));
			result.addColumn(new ColumnMeta("Index_ErrorMessage VARCHAR(25)"));
			
			String errorMessage,resultAll,info,tempRef;
			Object[] row;
			Boolean root;
			Short number;
			Long signNano,rowPos,rowRef;
			IndexRow indexRow;
			RowBase tableRow;
			HashMap hashMap;
			Object data,valid;
			int order, errorCount=0, rootCount=0, indexConIdCount=0, tableConIdCount=0, indexRealCount=0
				, tableRealCount=0, validCount=0, dataCount=0;
			final int colCount = result.getColumnCount();
			final LinkedHashMap parentRefMap = new LinkedHashMap();
			final HashMap dataRefMap = new LinkedHashMap();
			final boolean traceInfo = CommonUtil.isDebugLevel3();
			
			// The loop also ends early when buildRowReport returns null, leaving no report for
			// that position or any later one.
			order = orderStart;
			while (order <= orderEnd){
				rowPos = index.toRowPos(order);
				
				if (traceInfo) {CommonUtil.printNumbered(CommonUtil.repeatChar(20, '-') + CommonUtil.lineSeparator + "Find.checkIndexRowReferences(Order:" + order + ", rowPos:" + rowPos + ")");}
				
				// parentRefMap and dataRefMap are filled across all rows; afterwards dataRefMap is
				// read as data position to reference count.
				hashMap = index.buildRowReport(parentRefMap, dataRefMap, rowPos, (short)20);
				if (hashMap == null){
					if (traceInfo) {CommonUtil.printNumbered("checkIndexRowReferences(--KAYIT BITTI--)");}
					break;
				}//if
				
				indexRow = (IndexRow) hashMap.get("indexRow");
				if (indexRow != null) {
					// In trace mode the referenced data row is also verified.
					if (traceInfo) {
						CommonUtil.printNumbered(CommonUtil.lineSeparator + "checkIndexRowReferences.Result(Order:" + order + ", rowPos:" + rowPos + "):" + CommonUtil.lineSeparator + CommonUtil.repeatChar(50, '-') + CommonUtil.lineSeparator + indexRow);
						
						rowRef = indexRow.getRowDataPos();
						index.getDataFile().verifyRow(rowRef);
					}//if
					
					data=hashMap.get("data");
					if (data != null) {
						dataCount ++;
					}//if
					
					row = new Object[colCount];
					row[0] = order;
					signNano=indexRow.getSignNanoNew();
					row[1] = (signNano == null ? "-":CommonUtil.formatNanos(signNano.longValue()));
					number=indexRow.getConIdNew();
					if (number != null)
						indexConIdCount ++;
					row[2] = number;
					info = indexRow.describeRecStatus();
					tempRef = indexRow.describeTempStatus();
					// Rows with no temp status count as real; otherwise the temp status, and the
					// temp position if any, are appended to the status text, joined with slashes.
					if (tempRef == null){
						indexRealCount ++;
					} else {
						info = info + "/" + tempRef;
					}//if
					rowRef = indexRow.getRowTempPos();
					if (rowRef != null){
						info = info + "/" + rowRef;
					}//if
					row[3] = info;
					
					valid=hashMap.get("invalid");
					if (valid == null){
						validCount ++;
					}//if
					row[4] = valid;
					row[5] = CommonUtil.truncateTo("(" + indexRow.getRowIndexPos() + ")" + indexRow.valuesToString(), 20);
					row[6] = hashMap.get("leftChild");
					row[7] = hashMap.get("rightChild");
					row[8] = hashMap.get("parent");
					row[9] = data;
					row[10] = indexRow.getRowDataPos();
					
					tableRow=(RowBase)hashMap.get("tableRow");
					if (tableRow != null){
						row[11] = CommonUtil.truncateTo(CommonUtil.joinObjects(tableRow.getValues()), 40);
						signNano=tableRow.getSignNanoNew();
						row[12] = (signNano == null ? "-":CommonUtil.formatNanos(signNano.longValue()));
						number=tableRow.getConIdNew();
						if (number != null)
							tableConIdCount ++;
						row[13] = number;
						info = tableRow.describeRecStatus();
						tempRef = tableRow.describeTempStatus();
						if (tempRef == null){
							tableRealCount ++;
						} else {
							info = info + "/" + tempRef;
						}//if
						rowRef = tableRow.getRowTempPos();
						if (rowRef != null){
							info = info + "/" + rowRef;
						}//if
						row[14] = info;
					}//if
					
					errorMessage=CommonUtil.toDisplayString(hashMap.get("errorMessage"));
					row[15] = errorMessage;
					
					root = (Boolean) hashMap.get("isRoot");
					// isRoot may be absent from the map, hence the null check before unboxing.
					if (root != null && root){
						rootCount++;
					}//if
					
					if (errorMessage != null){
						errorCount ++;
					}//if
					rows.add(row);
				}//if
				
				order++;
			}//while order
			
			resultAll = null;
			// Checks in order. A missing root is reported only when the full range 0 to 32767 was
			// scanned, since a partial range may leave the root out. Several roots come next. If
			// no row had an error, any data row referenced more than once is reported; otherwise
			// the error count is.
			if (rootCount == 0 && orderStart == 0 && orderEnd == 32767) {
				resultAll = "!INDEX ROOT ROW ABSENT!";
			} else if (rootCount > 1) {
				resultAll = "!INDEX HAS MANY(" + rootCount + ") ROOT ROW!";
			} else if (errorCount <= 0) {
				Iterator iterator=dataRefMap.keySet().iterator();
				while (iterator.hasNext()){
					Long key = (Long)iterator.next();
					Integer refCount = (Integer)dataRefMap.get(key);
					if (CommonUtil.toInt(refCount) > 1) {
						resultAll = "!DATA ROW:" + key + " HAS MANY(" + refCount + ") REFS!";
						break;
					}//if
				}//while
			} else {
				resultAll = "!INDEX HAS MANY(" + errorCount + ") WRONG REFS!";
			}//if
			
			// Summary row: counts in the same columns as the details, the verdict in column 11,
			// other cells null.
			row = new Object[colCount];
			row[0] = "=>[" + rows.size() + "]";
			row[1] = null;
			row[2] = "[" + indexConIdCount + "]";
			row[3] = "[Real:" + indexRealCount + "]";
			row[4] = "[" + validCount + "]";
			row[8] = "==>RESULT==>";
			row[9] = "==>";
			row[10] = null;
			row[11] = CommonUtil.firstNonNull(resultAll, "+NO ERROR+ [TotalValidRow:" + dataCount + "]");
			row[12] = null;
			row[13] = "[" + tableConIdCount + "]";
			row[14] = "[Real:" + tableRealCount + "]";
			
			// Inserted first; its row count was taken before insertion, so it counts only detail
			// rows.
			rows.add(0, row);
			return (resultAll == null);
		}finally{
			table.closeTable();
			table.closeIndexFiles();
		}//try
	}//checkIndexRows
	
	/**
	 * Builds a diagnostic report of table rows for line numbers lineNoStart to lineNoEnd
	 * inclusive, plus a summary row placed first. Each row carries status checks and details of up
	 * to two long-data references. Returns false with no table or when the table cannot be opened,
	 * otherwise true.
	 */
	public boolean checkTableRows(final int lineNoStart, final int lineNoEnd) throws IOException,SQLException {
		if (getTableCount() <= 0) {
			return false;
		}//if
		rows=new ArrayList();
		
		TableFile table=(TableFile)tables.get(0);
		try{
			if (table.ensureOpen() == false) {
				return false;
			}//if
			
			result=new ColumnList();
			result.addColumn(new ColumnMeta("RowOrder INTEGER"));
			result.addColumn(new ColumnMeta("SignNano VARCHAR(28)"));
			result.addColumn(new ColumnMeta("TConId SMALLINT"));
			result.addColumn(new ColumnMeta("RecTempStat_TmpRef VARCHAR(18)"));
			result.addColumn(new ColumnMeta("Valid VARCHAR(7)"));
			result.addColumn(new ColumnMeta("RowRef INTEGER"));
			
			final boolean traceInfo = CommonUtil.isDebugLevel3();
			
			String tableValuesName = "TableRowValues";
			boolean nameFull = false;
			final TableInfo tableInfo=table.getContext();
			final int colCountTable=tableInfo.getColumnCount();
			String tableColumnLdf =null;
			ColumnMeta columnMeta;
			String keyName;
			// The values column is named after the table's columns: "TableRowValues_ID_NAME" keeps
			// growing while under 80 characters, and the first name that would reach 80 stops all
			// further growth. LOB column indexes are collected as a comma list such as "2,5".
			for(int i=0; i<colCountTable;i++){
				columnMeta =tableInfo.getColumn(i);
				if (nameFull == false){
					keyName=tableValuesName + "_" + columnMeta.getName();
					if(CommonUtil.lengthOf(keyName) < 80){
						tableValuesName = keyName;
					} else {
						nameFull = true;
					}//if
				}//if
				if (columnMeta.isLob()){
					tableColumnLdf=CommonUtil.joinWithComma(tableColumnLdf,Integer.toString(i));
				}//if
			}//for
			result.addColumn(new ColumnMeta(tableValuesName + " VARCHAR(" + 80 + ")"));
			
			LongDataFile ldf=null;
			String[] ldfColumns=null;
			short lenLDFColumns=0;
			short columnNames=0;
			// ldf is opened only when some column is a LOB; without it no LDF cells are filled.
			if (tableColumnLdf != null){
				ldfColumns = CommonUtil.splitTrimmed(tableColumnLdf, ",");
				lenLDFColumns = (short)(ldfColumns == null ? 0:ldfColumns.length);
				if (traceInfo) {CommonUtil.printNumbered("processCheckTable.lenLDFColumns:" + lenLDFColumns);}
				// at most two long data columns are reported
				columnNames = (short)Math.min(lenLDFColumns, 2);
				if (columnNames > 0){
					ldf=table.getTempBlocks();
				}//if
			}//if
			
			// One pair of counters per reported LDF slot; null when no slot is reported.
			final int[] ldfConIdCounts = (columnNames == 0 ? null:new int[columnNames]);
			final int[] ldfRealCounts = (columnNames == 0 ? null:new int[columnNames]);
			String suffix;
			// Each slot adds five columns after the seven fixed ones: slot 0 uses cells 7 to 11
			// and slot 1 cells 12 to 16.
			for (int i=0; i < columnNames; i++){
				ldfConIdCounts[i] = 0;
				ldfRealCounts[i] = 0;
				suffix = Integer.toString(i + 1);
				result.addColumn(new ColumnMeta("LDFRowRef" + suffix + " INTEGER"));
				result.addColumn(new ColumnMeta("LDFRowValues" + suffix + " VARCHAR(" + 30 + ")"));
				result.addColumn(new ColumnMeta("LDataSignNano" + suffix + " VARCHAR(28)"));
				result.addColumn(new ColumnMeta("LConId" + suffix + " SMALLINT"));
				result.addColumn(new ColumnMeta("LRecTmpStat_TmpRef" + suffix + " VARCHAR(18)"));
			}//for
			
			final int colCount = result.getColumnCount();
			int conIdCount=0, realCount=0, validCount=0;
			int order = lineNoStart;
			Object[] row, tableValues;
			Long rowPos, signNano, rowRef, ldfRef;
			Short number;
			String info, tempRef, error;
			RowBase tableRow;
			DataRow dataRow;
			Object data;
			short saved;
			int columnIndex, freeLength;
			
			while(order <= lineNoEnd){
				// readRow returns null past the last row, which ends the loop.
				rowPos = table.toFilePos(order);
				if (traceInfo) {CommonUtil.printNumbered(CommonUtil.repeatChar(20, '-') + CommonUtil.lineSeparator + "Find.checkTableRowReferences(Order:" + order + ", rowPos:" + rowPos + ")");}
				tableRow = table.readRow(rowPos, false);
				if (tableRow == null){
					if (traceInfo) {CommonUtil.printNumbered("checkTableRowReferences(--KAYIT BITTI--)");}
					break;
				}//if
				
				row=new Object[colCount];
				row[0] = order;
				signNano=tableRow.getSignNanoNew();
				row[1] = (signNano == null ? "-":CommonUtil.formatNanos(signNano.longValue()));
				number=tableRow.getConIdNew();
				if (number != null)
					conIdCount ++;
				row[2] = number;
				info = tableRow.describeRecStatus();
				tempRef = tableRow.describeTempStatus();
				if (tempRef == null){
					realCount ++;
				} else {
					info = info + "/" + tempRef;
				}//if
				rowRef = tableRow.getRowTempPos();
				if (rowRef != null){
					info = info + "/" + rowRef;
				}//if
				row[3] = info;
				
				error = null;
				// First matching status wins: TIMEOUT for a row with a connection id and a recent
				// sign time, then DELETED, then BLOCKED; only rows with none count as valid.
				if (number != null && table.isRecentTime(signNano)){
					error = "TIMEOUT";
				} else if (table.isDeleted(tableRow)){
					error = "DELETED";
				} else if (table.isBlocked(tableRow)){
					error = "BLOCKED";
				} else {
					validCount++;
				}//if
				row[4] = error;
				row[5] = tableRow.getRowDataPos();
				
				tableValues=tableRow.getValues();
				row[6] = CommonUtil.truncateTo(CommonUtil.joinObjects(tableValues), 80);
				
				rows.add(row);
				
				// Slots fill left to right with the LOB columns whose reference resolves; saved
				// advances only on a found data row, so with LOB columns 2 and 5 and a null
				// reference in column 2, column 5 takes slot 0.
				if(ldf != null){
					saved=0;
					
					for(int i=0; i<lenLDFColumns && saved < columnNames; i++){
						// The table row holds a Long reference into the long-data file for each
						// LOB column.
						ldfRef=(Long)tableValues[CommonUtil.toInt(ldfColumns[i])];
						dataRow = ((ldfRef == null) ? null:ldf.fetchRow(ldfRef));
						if(dataRow != null){
							columnIndex=5 * saved;
							row[columnIndex + 7] = ldfRef;
							data=dataRow.getData();
							// Stream data shows its length and, when more than 10 of the 30
							// characters remain, a byte preview one character shorter than the
							// space left, leaving room for the slash. "[InStrm]Len:1234" uses 16
							// characters, so the preview gets 13.
							if (data instanceof DbfInStrmDTO) {
								DbfInStrmDTO dbfInStrmDTO = (DbfInStrmDTO) data;
								error = "[InStrm]Len:" + dbfInStrmDTO.getDataLength();
								freeLength = 30 - CommonUtil.lengthOf(error);
								if (freeLength > 10 && dbfInStrmDTO.getTempBytesLength() > 0){
									error = error + "/" + CommonUtil.formatBytes(null, dbfInStrmDTO.getTempBytes(), freeLength - 1);
								}//if
							} else {
								error = CommonUtil.toDisplayStringLimited(dataRow.getData(), 30);
							}//if
							row[columnIndex + 8] = error;
							
							signNano=dataRow.getSignNanoNew();
							row[columnIndex + 9] = (signNano == null ? "-":CommonUtil.formatNanos(signNano.longValue()));
							
							number=dataRow.getConIdNew();
							if (number != null){
								ldfConIdCounts[saved]++;
							}//if
							row[columnIndex + 10] = number;
							
							info = dataRow.describeRecStatus();
							tempRef = dataRow.describeTempStatus();
							if (tempRef == null){
								ldfRealCounts[saved]++;
							} else {
								info = info + "/" + tempRef;
							}//if
							rowRef = dataRow.getRowTempPos();
							if (rowRef != null){
								info = info + "/" + rowRef;
							}//if
							row[columnIndex + 11] = info;
							
							saved ++;
						}//if
					}//for i
				}//if
				
				order ++;
			}//while order
			
			// Summary row with counts; column 6 names the table, its column count and, when
			// present, the LOB column count.
			row=new Object[colCount];
			row[0] = "=>[" + rows.size() + "]";
			row[1] = null;
			row[2] = "[" + conIdCount + "]";
			row[3] = "[Real:" + realCount + "]";
			row[4] = "[" + validCount + "]";
			row[5] = null;
			row[6] = "[Table:" + tableInfo.getTableName() + ", ColNumber:" + colCountTable + (lenLDFColumns == 0 ? "" : ", LDFCol:" + lenLDFColumns) + "]";
			
			for (int i=0; i<columnNames; i++){
				columnIndex=5 * i;
				row[columnIndex + 7] = "==>[LDF" + Integer.toString(i + 1) + "]";
				row[columnIndex + 10] = "[" + ldfConIdCounts[i] + "]";
				row[columnIndex + 11] = "[Real:" + ldfRealCounts[i] + "]";
			}//for i
			
			rows.add(0, row);
			return true;
		}finally{
			table.closeTable();
		}//try
	}//checkTableRows
		
	/**
	 * Tells applyWhereClause whether a condition can bound an index on table rowIndex. Both sides
	 * are evaluated with end table -1, which binds column metadata and table index; literals keep
	 * no table index and count as -1. The condition qualifies when its left side is a sign-43
	 * column of this table and the right side refers to no later table. If this table's column is
	 * on the right, reverseComparison flips the condition in place and the check runs again; "5 <
	 * a" becomes "a > 5".
	 */
	private boolean checkRowReferencesMatch(final Condition conditionClause, final int rowIndex) throws IOException,InterruptedException,SQLException {
		if (conditionClause == null) {return false;}
		int nullOrder=-1;
		final ColumnExpression columnClauseLeft=conditionClause.getLeftColumnClause();
		processColumnValue(columnClauseLeft,nullOrder);
		if(columnClauseLeft.getColumnMetadata() == null) {return false;}
		final ColumnExpression columnClauseRight=conditionClause.getRightColumnClause();
		processColumnValue(columnClauseRight,nullOrder);
		if(columnClauseRight.getColumnMetadata() == null) {return false;}
		
		final int orderLeft=CommonUtil.toIntOr(columnClauseLeft.getTableIndex(),nullOrder);
		final int orderRight=CommonUtil.toIntOr(columnClauseRight.getTableIndex(),nullOrder);
		if(rowIndex != orderLeft && rowIndex != orderRight) {return false;}
		// Also covers both sides from the same table, e.g. two columns of one table compared with
		// each other.
		if (orderLeft >= orderRight){
			return (orderLeft == rowIndex && columnClauseLeft.getSign() == 43);
		}//if
		
		if (reverseComparison(conditionClause)) {
			return checkRowReferencesMatch(conditionClause,rowIndex);
		}//if
		return false;
	}//checkRowReferencesMatch
	
	/**
	 * Mirrors a comparison so its sides can be swapped: = stays, > becomes <, >= becomes <=, <
	 * becomes >, <= becomes >=. Any other operator returns false and leaves the condition
	 * untouched. Otherwise both statement texts and column clauses are swapped in the shared
	 * Condition, which later row checks then see.
	 */
	private boolean reverseComparison(final Condition conditionClause) {
		String operation = (conditionClause == null ? null:conditionClause.getCondition());
		String operationNew;
		
		if (ColumnTypeUtil.isEquals(operation)) {
			operationNew=operation;
		} else if (ColumnTypeUtil.isGreater(operation)) {
			operationNew="<";
		} else if (ColumnTypeUtil.isGreaterOrEqual(operation)) {
			operationNew="<=";
		} else if (ColumnTypeUtil.isLess(operation)) {
			operationNew=">";
		} else if (ColumnTypeUtil.isLessOrEqual(operation)) {
			operationNew=">=";
		} else {
			return false;
		}//if
		
		String content=conditionClause.getLeftStatement();
		conditionClause.setLeftStatement(conditionClause.getRightStatement());
		conditionClause.setRightStatement(content);
		
		ColumnExpression columnClause=conditionClause.getLeftColumnClause();
		conditionClause.setLeftColumnClause(conditionClause.getRightColumnClause());
		conditionClause.setRightColumnClause(columnClause);
		
		conditionClause.setCondition(operationNew);
		return true;
	}//reverseComparison
	
	/**
	 * Picks at most one index and its start and finish conditions for each table in list, storing
	 * them in the TableFile. Each table is reset first, so tables without a usable condition end
	 * with no index. Only an AND list, or a single condition wrapped as one, is considered; a
	 * top-level OR list leaves every table unindexed. Returns false only for an empty list.
	 */
	private boolean applyWhereClause(final ArrayList list, final Object whereConditions) throws IOException,InterruptedException,SQLException {
		final short tableCount=(short)(list == null ? 0:list.size());
		if (tableCount <= 0) {
			return false;
		}//if
		final boolean traceInfo = CommonUtil.isDebugLevel4();
		
		TypedList conditionList=null;
		if (whereConditions != null){
			if (whereConditions instanceof TypedList){
				conditionList=(TypedList)whereConditions;
				if (ColumnTypeUtil.isAnd(conditionList.getCheckType())==false){
					conditionList=null;
				}//if
			}else{
				conditionList=new TypedList("AND");
				conditionList.addValue(whereConditions);
			}//if
		}//if
		
		TableFile table;
		HashMap optionsMap;
		IndexDefinition chosenIndex, indexDefinition, candidate;
		boolean chosenEqual, equal, replace;
		int startRank, finishRank, newStartRank, newFinishRank, reTableOrder, reIndexOrder;
		Condition startConditionClause, finishConditionClause, newStart, newFinish, conditionClause;
		ColumnExpression columnClause;
		ColumnMeta columnMeta, firstColumn;
		String operation;
		Object content;
		short conditionCount;
		
		for(int tableNo=0; tableNo<tableCount; tableNo++){
			table=(TableFile)list.get(tableNo);
			table.setTableDef(null);
			table.setFirstRef(null);
			table.setLastRef(null);
			if(conditionList == null) {continue;}
			
			optionsMap=table.getIndexDefs();
			if(optionsMap == null) {continue;}
			
			chosenIndex=null;
			chosenEqual=false;
			startRank=0;
			finishRank=0;
			startConditionClause=null;
			finishConditionClause=null;
			conditionCount=conditionList.getSize();
			
			for(int subNo=0; subNo<conditionCount; subNo++){
				content = conditionList.getValue(subNo);
				if(!(content instanceof Condition)) {continue;}
				conditionClause=(Condition)content;
				
				// Only conditions whose left side is a column of this table, possibly after a
				// flip, can bound its index.
				if(checkRowReferencesMatch(conditionClause,tableNo) == false) {continue;}
				
				columnClause=conditionClause.getLeftColumnClause();
				columnMeta=(columnClause == null ? null:columnClause.getColumnMetadata());
				indexDefinition=null;
				// An index qualifies only when its first column is the same ColumnMeta instance as
				// the condition's column; the comparison is by identity, not by name.
				for(String key : (Set<String>)optionsMap.keySet()){
					candidate=(IndexDefinition)optionsMap.get(key);
					firstColumn=candidate.getColumn(0);
					if (firstColumn != null && columnMeta != null && firstColumn == columnMeta) {
						indexDefinition=candidate;
						break;
					}//if
				}//for optionsMap
				if(indexDefinition == null) {continue;}
				
				// Equality bounds both ends. >= and > set the start with rank 5 and 4, <= and <
				// set the finish with the same ranks, so an inclusive bound outranks a strict one.
				// Other operators are not used for index choice.
				operation=conditionClause.getCondition();
				equal=ColumnTypeUtil.isEquals(operation);
				newStartRank=0;
				newFinishRank=0;
				newStart=null;
				newFinish=null;
				if(equal){
					newStart=conditionClause;
					newFinish=conditionClause;
				} else if(ColumnTypeUtil.isGreaterOrEqual(operation)){
					newStartRank=5;
					newStart=conditionClause;
				} else if(ColumnTypeUtil.isGreater(operation)){
					newStartRank=4;
					newStart=conditionClause;
				} else if(ColumnTypeUtil.isLessOrEqual(operation)){
					newFinishRank=5;
					newFinish=conditionClause;
				} else if(ColumnTypeUtil.isLess(operation)){
					newFinishRank=4;
					newFinish=conditionClause;
				} else {
					continue;
				}//if
				
				// an index with fewer columns wins, a unique one wins a tie
				replace=false;
				// An equality always replaces a range-only choice, and once an equality index is
				// chosen, later range conditions are ignored.
				if(chosenIndex == null){
					replace=true;
				}else if(equal){
					if(chosenEqual == false){
						replace=true;
					}else if(indexDefinition != chosenIndex){
						reIndexOrder = indexDefinition.getColumnCount();
						reTableOrder = chosenIndex.getColumnCount();
						if (reIndexOrder < reTableOrder){
							replace=true;
						}else if (reIndexOrder == reTableOrder && indexDefinition.isUnique() && !chosenIndex.isUnique()){
							replace=true;
						}//if
					}//if
				}else if(chosenEqual == false){
					if(indexDefinition != chosenIndex){
						reIndexOrder = indexDefinition.getColumnCount();
						reTableOrder = chosenIndex.getColumnCount();
						if (reIndexOrder < reTableOrder){
							replace=true;
						}else if (reIndexOrder == reTableOrder && indexDefinition.isUnique() && !chosenIndex.isUnique()){
							replace=true;
						}//if
					}else{
						// Another range condition on the already chosen index merges into it,
						// keeping the higher-ranked bound per side: "a > 3" then "a <= 9" gives
						// start "a > 3" and finish "a <= 9".
						if (newStartRank > startRank){
							startRank=newStartRank;
							startConditionClause=newStart;
						}//if
						if (newFinishRank > finishRank){
							finishRank=newFinishRank;
							finishConditionClause=newFinish;
						}//if
					}//if
				}//if
				
				if(replace){
					chosenIndex=indexDefinition;
					chosenEqual=equal;
					startRank=newStartRank;
					finishRank=newFinishRank;
					startConditionClause=newStart;
					finishConditionClause=newFinish;
				}//if
			}//for conditionList
			
			if(chosenIndex != null){
				table.setTableDef(chosenIndex);
				table.setFirstRef(startConditionClause);
				table.setLastRef(finishConditionClause);
				// A one-sided range gets the same condition as both refs, so whenever an index is
				// chosen both refs are set; with only "a >= 5", first and last are that one
				// condition.
				if (startConditionClause == null) {table.setFirstRef(finishConditionClause);}
				if (finishConditionClause == null) {table.setLastRef(startConditionClause);}
			}//if
		}//for table
		
		if (traceInfo) {
			for(int tableNo=0; tableNo<tableCount; tableNo++){
				table=(TableFile)list.get(tableNo);
				indexDefinition=table.getTableDef();
				
				CommonUtil.printNumbered(CommonUtil.repeatChar(30, '-'));
				CommonUtil.printNumbered("-TableName:" + table.getFileName() + ", IndexName:" + (indexDefinition == null ? "-":indexDefinition.getIndexName()));
				if (indexDefinition != null) {
					CommonUtil.printNumbered("->WhereClauseStart:" + table.getFirstRef());
					CommonUtil.printNumbered(CommonUtil.spaces(2) + "->WhereClauseFinish:" + table.getLastRef());
				}//if
			}//for
		}//if
		
		return true;
	}//applyWhereClause
	
	/**
	 * Evaluates one expression for the current rows and stores the process value, process column
	 * name, metadata and constant flag on it. Cases in order: cached constant, function call,
	 * compound of sub-expressions, column already bound to a table, literal, then lookup of a
	 * column by name. endTableNo is the deepest table whose row is loaded; a column of a deeper
	 * table gives STATUS_FALSE, so with -1 every table column does. Unknown names throw.
	 */
	public byte processColumnValue(final ColumnExpression columnClause, final int endTableNo) throws IOException,InterruptedException,SQLException {
		if (columnClause == null) {
			throw new SQLException("Column expression unknown!");
		}//if
		final boolean traceInfo = CommonUtil.isDebugLevel4();
			
		byte result,sign,childSign,type,firstType;
		boolean booConstant;
		String content,statementName,text,labelName,columnName,funcName;
		Object totalValue, value;
		Short tableNo;
		ColumnExpression subColumnClause;
		ColumnMeta columnMetaStart,columnMeta,columnMeta2;
		short length,columnLength,tableNo2,indexFinish;
		byte[] columnTypes;
		TableInfo tableInfo;

		// Literals and expressions built only from constants are computed once; later calls reuse
		// the stored value.
		if (columnClause.isProcessValueConstant()){
			if(traceInfo) {CommonUtil.printNumbered("-processValue SABIT olup HIZLI bulundu.");}
			return STATUS_OK;
		}//if
		
		sign = columnClause.getSign();
		content = columnClause.getContent();
		length = columnClause.getSubColumnCount();
		funcName = columnClause.getFuncName();
		
		if (CommonUtil.isNotEmpty(funcName)){
			columnMeta=columnClause.getColumnMetadata();
			firstType = 0;
			columnLength = 0;
			columnTypes = null;
			// Starts constant unless the function is time-based or reads a sequence; any
			// non-constant argument clears it below.
			booConstant = !ColumnTypeUtil.isDatetimeFunction(funcName) && !ColumnTypeUtil.isSequenceNextValue(funcName) && !ColumnTypeUtil.isSequenceCurrentValue(funcName);
			Object[] values = (length <= 0 ? null:new Object[length]);
			
			for (int i=0; i<length; i++) {
				subColumnClause = columnClause.getSubColumn(i);
				
				// COUNT with a "*" argument is rewritten to COUNT(1) while metadata is still
				// missing, so the argument evaluates as a literal.
				if (columnMeta == null && columnClause.isCountFunction() && subColumnClause.getContent().endsWith("*")) {
					subColumnClause.setContent("1");
				}//if
				
				result =processColumnValue(subColumnClause, endTableNo);
				// An argument whose table row is not loaded yet makes the whole call unknown.
				if (result <= STATUS_FALSE) {
					return result;
				}//if
				
				values[i] = subColumnClause.getProcessValue();
				if (booConstant){
					booConstant = subColumnClause.isProcessValueConstant();
				}//if
				if (columnMeta == null){
					columnMeta2 = subColumnClause.getColumnMetadata();
					if (columnMeta2 != null){
						type = columnMeta2.getTypeCode();
						if (i == 0) {
							firstType = type;
							columnTypes=new byte[length];
						}//if
						
						columnTypes[i] = type;
						// For argument type codes 99, 67 and 66 the largest precision is kept as
						// the result length.
						if (type == 99 || type == 67 || type == 66) {
							columnLength = (short)Math.max(columnLength,columnMeta2.getPrecision());
						}//if
					}//if
				}//if columnMeta == null
			}//for
			
			totalValue = evaluateFunction(funcName, values, endTableNo);
			// Negation is applied to the result; for a constant the minus moves into the content
			// and the sign becomes 43, so the text and the cached value both carry it.
			if (sign == 45) {
				totalValue=ColumnTypeUtil.applyArithmetic(null, totalValue, sign);
				content = "-" + content;
				if (booConstant){
					columnClause.setSign((byte)43);
					columnClause.setContent(content);
				}//if
			}//if
			
			// Metadata is built on the first evaluation only, typed by defaultFunctionValue from
			// the first argument type, the length and all argument types.
			if (columnMeta == null) {
				statementName=CommonUtil.emptyToDefault(columnClause.getAlias(), content);
				columnClause.setProcessColumnName(statementName);
				Object resultType=ColumnTypeUtil.defaultFunctionValue(funcName,firstType,columnLength,columnTypes);
				columnMeta2=new ColumnMeta(statementName,resultType);
				columnMeta2.setValue(totalValue);
				columnClause.setColumnMetadata(columnMeta2);
			}//if
			
			columnClause.setProcessValue(totalValue);
			columnClause.setProcessValueConstant(booConstant);
			return STATUS_OK;
		}//if function
			
		// A compound expression folds its children left to right, each child's sign serving as the
		// operator.
		if (length >= 1) {
			booConstant =true;
			columnMeta=columnClause.getColumnMetadata();
			columnMeta2 = null;
			totalValue=null;
			
			for(int i=0; i<length; i++){
				subColumnClause = columnClause.getSubColumn(i);
				
				result =processColumnValue(subColumnClause, endTableNo);
				if (result <= STATUS_FALSE){
					if (traceInfo){
						CommonUtil.printNumbered("-processStatus:RESULT_UNKNOWN");
					}//if
					return result;
				}//if
				if (traceInfo){
					CommonUtil.printNumbered("-subColumnClause.getProcessValue:" + subColumnClause.getProcessValue());
				}//if
				
				// A child with sign 45 has already negated its own value, so it is added with 43
				// instead; "a - b" becomes a + (-b). Other sign codes pass through as the
				// operator.
				childSign = subColumnClause.getSign();
				if(childSign == 45)
					childSign = 43;
				totalValue=ColumnTypeUtil.applyArithmetic(totalValue, subColumnClause.getProcessValue(), childSign);
				
				if (booConstant){
					booConstant = subColumnClause.isProcessValueConstant();
				}//if
				
				// Result metadata is merged across children only while the expression has none of
				// its own.
				if(columnMeta == null) 
					columnMeta2 = mergeColumns(columnMeta2, subColumnClause.getColumnMetadata());
			}//for
			
			if (sign == 45) {
				totalValue=ColumnTypeUtil.applyArithmetic(null, totalValue,sign);
				content = "-" + content;
				if (booConstant){
					columnClause.setSign((byte)43);
					columnClause.setContent(content);
				}//if
			}//if

			if (columnMeta == null){
				statementName=CommonUtil.emptyToDefault(columnClause.getAlias(), content);
				columnClause.setProcessColumnName(statementName);
				if(columnMeta2 == null){
					columnMeta2=new ColumnMeta(statementName,totalValue);
				}//if
				columnMeta2.setValue(totalValue);
				columnClause.setColumnMetadata(columnMeta2);
				columnMeta2.setName(statementName);
			}//if
			columnClause.setProcessValue(totalValue);
			columnClause.setProcessValueConstant(booConstant);
			return STATUS_OK;
		}//if length >= 1
			
		// A column bound by expandColumns or by an earlier lookup is read straight from its table,
		// skipping the name search.
		tableNo = columnClause.getTableIndex();
		columnMetaStart =columnClause.getColumnMetadata();
		if (tableNo != null && columnMetaStart != null) {
			tableNo2 =tableNo;
			// Its table row is not loaded at this depth, so the value is unknown and processValue
			// keeps what it had.
			if(tableNo2 > endTableNo) {return STATUS_FALSE;}
			
			totalValue=resolveColumnValue(columnMetaStart,tableNo2);
			if (sign == 45) {
				totalValue=ColumnTypeUtil.applyArithmetic(null, totalValue,sign);
			}//if
			
			columnClause.setProcessValue(totalValue);
			return STATUS_OK;
		}//if
		
		// Content that parses as a literal becomes a constant with negation folded in: 5 with sign
		// 45 is stored as -5, content "-5", sign 43.
		value=ColumnTypeUtil.parseLiteral(content);
		if (value != null){
			if (sign == 45) {
				value=ColumnTypeUtil.applyArithmetic(null, value, sign);
				columnClause.setSign((byte)43);
				content = value.toString();
				columnClause.setContent(content);
			}//if
			
			statementName=CommonUtil.emptyToDefault(columnClause.getAlias(), content);
			columnClause.setProcessColumnName(statementName);
			
			columnMeta=new ColumnMeta(statementName,value);
			columnClause.setColumnMetadata(columnMeta);
			columnClause.setProcessValue(columnMeta.getValue());
			columnClause.setProcessValueConstant(true);
			
			if(traceInfo) {CommonUtil.printNumbered("-SABIT ifade HESAPLANDI!");}
			return STATUS_OK;
		}//if
		
		// "label.column" limits the search to tables whose label matches the lower-cased label; an
		// unqualified name binds to the first table in list order that has the column.
		columnName=content;
		labelName=CommonUtil.substringBefore(content, ".");
		if (labelName != null){
			labelName=CommonUtil.toLowerEnglish(labelName);
			columnName=CommonUtil.substringAfter(content, ".");
		}//if

		indexFinish = (short)(getTableCount() - 1);
		for (tableNo2 = 0; tableNo2<=indexFinish; tableNo2++) {
			tableInfo=((TableFile)tables.get(tableNo2)).getContext();
			if (labelName != null && CommonUtil.notEqualsNullSafe(labelName, tableInfo.getLabel())) {
				continue;
			}//if
			
			columnMeta = tableInfo.getColumnByName(columnName);
			if (columnMeta != null) {
				columnClause.setColumnMetadata(columnMeta);
				columnClause.setTableIndex(Short.valueOf(tableNo2));
				columnClause.setProcessValueConstant(false);
				
				text=columnMeta.getName();
				value=resolveColumnValue(columnMeta,tableNo2);
				
				if (sign == 45) {
					value=ColumnTypeUtil.applyArithmetic(null, value, sign);
					text="-" + text;
				}//if
				
				columnClause.setProcessColumnName(CommonUtil.emptyToDefault(columnClause.getAlias(),text));
				columnClause.setProcessValue(value);
				if(traceInfo) {CommonUtil.printNumbered("-KOLON(" + text + ") ifade HESAPLANDI!");}
				
				// Metadata and table index are bound before this check, so later calls take the
				// bound-column path even when this one reports unknown.
				if(tableNo2 > endTableNo) {return STATUS_FALSE;}
				return STATUS_OK;
			}//if columnMeta != null
		}//for
		
		// Reached only when no table has the column.
		text = CommonUtil.quoteSingle(content) + " named column unknown!";
		if (ColumnTypeUtil.isFunction(content)) {
			text += CommonUtil.lineSeparator + "If this clause is a function, use it by parenthesis. Example:" + content + "()";
		}//if
		throw new SQLException(text);
	}//processColumnValue

	/**
	 * Sequence functions return null when no table row is loaded (endTableNo < 0) unless the
	 * statement is an INSERT, so the sequence is not read while binding the select list or
	 * analysing conditions. Other functions go to ColumnTypeUtil.
	 */
	private Object evaluateFunction(final String functionName, final Object[] values, final int endTableNo) throws IOException,InterruptedException,SQLException {
		if(ColumnTypeUtil.isSequenceNextValue(functionName)) {
			if(endTableNo < 0 && isInsertStatement() == false) {
				return null;
			}//if
			return nextSequenceValue(functionName,values);
		}//if
		
		if(ColumnTypeUtil.isSequenceCurrentValue(functionName)) {
			if(endTableNo < 0 && isInsertStatement() == false) {
				return null;
			}//if
			return currentSequenceValue(functionName, values);
		}//if
		
		return ColumnTypeUtil.evaluateFunction(functionName, values);
	}//evaluateFunction

	/**
	 * Takes exactly one argument, the sequence name, lower-cased; an empty name or a connection
	 * without info is rejected before FileDbManager is called.
	 */
	private BigDecimal nextSequenceValue(final String functionName, final Object[] values) throws IOException, InterruptedException, SQLException {
		final short length = (short)(values == null ? 0:values.length);
		if(length != 1) {
			throw new SQLException(functionName + "(SequenceName) usage is valid!");
		}//if
		
		final String sequenceName = CommonUtil.toLowerEnglish(CommonUtil.toDisplayString(values[0]));
		if(CommonUtil.isEmpty(sequenceName)) {
			throw new SQLException("SequenceName is unknown!");
		}//if
		
		final SelimConnection dbConnection = (context == null ? null:(SelimConnection)context.getConnection());
		final DbMetaInfo dbDef = (dbConnection == null ? null:dbConnection.getConnectionInfo());
		if (dbDef == null){
			throw new SQLException(CommonUtil.getResourceOrKey("Db.connection.has.been.lost.Later.try.again"));
		}//if
		
		// Auto-commit is switched off for the call and restored in finally only if it was on, so a
		// connection already in a transaction is left as it was.
		final boolean autoCommit = dbConnection.getAutoCommit();
		
		if (autoCommit) { 
			dbConnection.setAutoCommit(false);
		}//if
		
		try {
			SqlContext sequenceContext = new SqlContext(context.getStatement());
			return FileDbManager.getInstance().nextSequenceValue(dbDef,sequenceContext,sequenceName);
		} finally {	
			if (autoCommit) {
				dbConnection.setAutoCommit(autoCommit);
			}//if
		}//finally
	}//nextSequenceValue	

	/**
	 * Same checks as nextSequenceValue, without touching auto-commit.
	 */
	private BigDecimal currentSequenceValue(final String functionName, final Object[] values) throws IOException, InterruptedException, SQLException {
		final short length = (short)(values == null ? 0:values.length);
		
		if(length != 1) {
			throw new SQLException(functionName + "(SequenceName) usage is valid!");
		}//if
		
		final String sequenceName = CommonUtil.toLowerEnglish(CommonUtil.toDisplayString(values[0]));
		if(CommonUtil.isEmpty(sequenceName)) {
			throw new SQLException("SequenceName is unknown!");
		}//if
		
		final SelimConnection dbConnection = (context == null ? null:(SelimConnection)context.getConnection());
		final DbMetaInfo dbDef = (dbConnection == null ? null:dbConnection.getConnectionInfo());
		if (dbDef == null){
			throw new SQLException(CommonUtil.getResourceOrKey("Db.connection.has.been.lost.Later.try.again"));
		}//if
		
		SqlContext sequenceContext = new SqlContext(context.getStatement());
		return FileDbManager.getInstance().currentSequenceValue(dbDef,sequenceContext,sequenceName);
	}//currentSequenceValue	

	/**
	 * The first time a LOB column is read, its stored value is a Long position in the table's temp
	 * blocks. The DataRow is fetched and stored back into the metadata, so the next call takes the
	 * DataRow branch without fetching again. Either way the DataRow's data is returned; other
	 * columns return their value unchanged, null included.
	 */
	private Object resolveColumnValue(final ColumnMeta columnMeta, final int tableIndex) {
		Object fieldData = (columnMeta == null ? null:columnMeta.getValue());
		if (fieldData != null && columnMeta.isLob()){
			if(fieldData instanceof Long) {
				final TableFile table =(TableFile)tables.get(tableIndex);
				final Long rowPos=(Long)fieldData;
				
				final DataRow dataRow=table.getTempBlocks().fetchRow(rowPos);
				columnMeta.setValue(dataRow);
				fieldData = ((dataRow == null) ? null:dataRow.getData());
			} else if(fieldData instanceof DataRow) {
				fieldData = ((DataRow)fieldData).getData();
			}//if
			return fieldData;
		}//if isLDF

		return fieldData;	
	}//resolveColumnValue
	
	/**
	 * Marks aggregate select columns with their select position and, when aggregates exist, checks
	 * that every other select column appears in GROUP BY. It then maps each GROUP BY column to a
	 * select position, appending it as a hidden column when it is not selected.
	 */
	private void prepareSelectColumns() throws SQLException {
		functionColumns = null;
		groupColumns = null;
		final boolean traceInfo = CommonUtil.isDebugLevel4();
		
		ColumnExpression columnClause;
		String content;
		
		for (int i=0; i<selectColumnCount; i++){
			columnClause = (ColumnExpression)selectColumns.get(i);
			if (columnClause.isAggregateFunction()) {
				if (functionColumns == null) functionColumns=new ArrayList();
				functionColumns.add(columnClause);
				columnClause.setProcessIndex(Short.valueOf((short)i));
				
				if (traceInfo){
					CommonUtil.printNumbered("columnClauseSelectFunction(" + i + "):" + columnClause.getFuncName() + ", refColumnFunc:" + i);
				}//if
			}//if
		}//for
		
		if (functionColumns != null){
			for (int i=0; i<selectColumnCount; i++){
				columnClause = (ColumnExpression)selectColumns.get(i);
				
				if (!columnClause.isAggregateFunction()){
					content=columnClause.getContent();
					// Matching is by sign and case-insensitive text; without GROUP BY any plain
					// column beside an aggregate fails, e.g. "SELECT name, COUNT(*) FROM t".
					if (findMatchingColumn(columnClause, groupBy) == null){
						throw new SQLException(CommonUtil.quoteSingle(content) + " named column must be defined in group!");
					}//if
					
					if (traceInfo){
						CommonUtil.printNumbered("columnClauseSelectGroup(" + i + ").content:" + columnClause.getContent());
					}//if
					
					if (groupColumns==null) groupColumns=new ArrayList();
					groupColumns.add(columnClause);
				}//if isFunction
			}//for
		}//if
		
		if (groupBy == null){
			return;
		}//if
		
		int index;
		for (int i=0; i<groupBy.size(); i++){
			columnClause = (ColumnExpression)groupBy.get(i);
			
			content=columnClause.getContent();
			if (content.endsWith("*")){
				throw new SQLException(CommonUtil.quoteSingle(content) + " named column can not be defined for group!");
			}//if
			
			if (columnClause.isAggregateFunction()){
				throw new SQLException(columnClause.getContent() + " named group function can not be in group sql definition!");
			}//if
			
			// The processIndex set here is the output cell used when rows are grouped and sorted.
			ColumnExpression columnClause2=findMatchingColumn(columnClause, selectColumns);
			if (columnClause2 == null){
				index = selectColumns.size();
				selectColumns.add(columnClause);
			}else{
				index = columnClause2.indexInList(selectColumns);
			}//if

			columnClause.setProcessIndex(Short.valueOf((short)index));
			
			if (traceInfo){
				CommonUtil.printNumbered("columnClauseGroup(" + i + ").content:" + columnClause.getContent() + ", refSelectColumn:" + index);
			}//if
		}//for
	}//prepareSelectColumns
	
	/**
	 * Resolves each ORDER BY term to an output cell and, with GROUP BY, makes orderBy cover all
	 * group columns so findRowIndex compares complete group keys. Without ORDER BY, orderBy
	 * becomes the groupBy list itself, possibly null.
	 */
	private void prepareOrderColumns() throws IOException, InterruptedException, SQLException {
		if (orderBy == null) {
			orderBy=groupBy;
			return;
		}//if

		final short endTableNo=(short)(getTableCount() - 1);
		final boolean traceInfo = CommonUtil.isDebugLevel4();
		
		int index,position;
		Object value;
		String content;
		ColumnExpression columnClause,columnClause2;
		
		for (int i=0; i<orderBy.size(); i++){
			columnClause = (ColumnExpression)orderBy.get(i);
			content=columnClause.getContent();
			if (content.endsWith("*")){
				throw new SQLException(CommonUtil.quoteSingle(content) + " named column can not be defined for order by!");
			}//if

			columnClause2=null;
			processColumnValue(columnClause,endTableNo);
			// A constant integer term is a 1-based select position: "ORDER BY 2" uses the second
			// visible column, and 0 or a number past selectColumnCount is rejected.
			if(columnClause.isProcessValueConstant()){
				value=columnClause.getProcessValue();
				if(CommonUtil.isIntOrSmaller(value)){
					position=CommonUtil.toInt(value);
					if (position < 1 || position > selectColumnCount){
						throw new SQLException(CommonUtil.quoteSingle(content) + " ordered column invalid!");
					}//if
					columnClause2=(ColumnExpression)selectColumns.get(position - 1);
				}//if
			}//if
			// Otherwise the term matches a select column by text, or is appended as a hidden
			// column.
			if (columnClause2 == null){
				columnClause2=findMatchingColumn(columnClause, selectColumns);
			}//if
			
			if (columnClause2 == null) {
				index = selectColumns.size();
				selectColumns.add(columnClause);
				columnClause2 = columnClause;
			}else{
				index = columnClause2.indexInList(selectColumns);
			}//if
			
			columnClause.setProcessIndex(Short.valueOf((short)index));
			
			// Grouped rows can only be ordered by group columns, not by aggregates.
			if(groupBy != null){
				if(columnClause2.isAggregateFunction()) {
					throw new SQLException(CommonUtil.quoteSingle(columnClause2.getContent()) + " adli grup fonksiyonu, siralama amacli, midaVia" + "1.3" + " surumunde henuz desteklenmiyor!");
				}//if

				if (findMatchingColumn(columnClause2, groupBy) == null){
					throw new SQLException(CommonUtil.quoteSingle(content) + " named column must be present in group by!");
				}//if	
			}//if
			
			if (traceInfo){
				CommonUtil.printNumbered("columnClauseOrder(" + i + ").content:" + columnClause.getContent() + ", refSelectColumn:" + index);
			}//if
		}//for
		
		// Appended group columns already carry the processIndex from prepareSelectColumns.
		if(groupBy == null) return;

		for (int i=0; i<groupBy.size(); i++){
			columnClause = (ColumnExpression)groupBy.get(i);
			
			if (findMatchingColumn(columnClause, orderBy) == null){
				orderBy.add(columnClause);
				
				if (traceInfo){
					CommonUtil.printNumbered("columnClauseOrderAdded(" + i + ").content:" + columnClause.getContent() + ", refSelectColumn:" + columnClause.getProcessIndex());
				}//if
			}//if
		}//for	
	}//prepareOrderColumns

	/**
	 * Returns the first entry with the same sign and the same content ignoring case, or null for a
	 * null expression or list.
	 */
	private ColumnExpression findMatchingColumn(final ColumnExpression innerColumnClause, final ArrayList tableElements) {
		if(innerColumnClause == null) return null;
		if(tableElements == null) return null;
		
		ColumnExpression tableColumnClause;

		for (int i=0; i<tableElements.size(); i++){
			tableColumnClause = (ColumnExpression)tableElements.get(i);
			
			if (innerColumnClause.getSign() == tableColumnClause.getSign() && CommonUtil.equalsIgnoreCaseNullSafe(innerColumnClause.getContent(), tableColumnClause.getContent())){
				return tableColumnClause;
			}//if
		}//for
		return null;
	}//findMatchingColumn
	
	/**
	 * Builds the select list from the context. A positive "*" or "label.*" becomes one bound
	 * expression per column of every table, or of the tables with that label. Any other expression
	 * is evaluated with end table -1 to bind metadata and fold constants. Throws when there are no
	 * tables or no columns.
	 */
	private ArrayList expandColumns() throws IOException,InterruptedException, SQLException {
		if (getTableCount() <= 0){
			throw new SQLException("Sql table expression unknown!");
		}//if
		
		final ArrayList sourceColumns=context.getSelectColumns();
		final short wantedColumns=(short)(sourceColumns == null ? 0:sourceColumns.size());
		if (wantedColumns <= 0){
			throw new SQLException("Sql column expression missing!");
		}//if
		final boolean traceInfo = CommonUtil.isDebugLevel4();
		
		ArrayList result=new ArrayList();
		
		short lastTableNo;
		int length0;
		ColumnExpression subColumnClause, newColumnClause;
		ColumnMeta columnMeta;
		TableInfo tableInfo;
		Short tableRef;
		String content,labelName,columnName,fullName;

		for (int columnNo=0; columnNo<wantedColumns; columnNo++){
			subColumnClause=(ColumnExpression)sourceColumns.get(columnNo);
			if(subColumnClause == null) {
				throw new SQLException("Sql " + Integer.toString(columnNo+1) + ".column expression missing!");
			}//if
			content=subColumnClause.getContent();
			if (traceInfo){
				CommonUtil.printNumbered("-columnClauseUser(" + columnNo + "):" + content);
			}//if
			
			// Expanded columns get the table index and metadata directly, so later evaluation
			// reads them without a name search.
			if (content.endsWith("*") && subColumnClause.getSign() == 43){
				labelName=CommonUtil.toLowerEnglish(CommonUtil.substringBefore(content, "."));
				lastTableNo = (short)(getTableCount() - 1);
				length0 = 0;

				for(int tableNo=0; tableNo <= lastTableNo; tableNo++) {
					tableInfo=((TableFile)tables.get(tableNo)).getContext();
					
					if(labelName != null && CommonUtil.notEqualsNullSafe(labelName,tableInfo.getLabel())) continue;
					length0 = tableInfo.getColumnCount();
					tableRef = (short)tableNo;
					
					for (int indexNo=0; indexNo<length0; indexNo++){
						columnMeta =tableInfo.getColumn(indexNo);
						
						columnName =columnMeta.getName();
						fullName=columnName;
						if(labelName != null){
							fullName=labelName + "." + columnName;
						}//if
						
						newColumnClause=new ColumnExpression(fullName);
						newColumnClause.setColumnMetadata(columnMeta);
						newColumnClause.setTableIndex(tableRef);
						newColumnClause.setProcessValueConstant(false);
						newColumnClause.setProcessColumnName(columnName);
						result.add(newColumnClause);
					}//for indexNo
				}//for tableNo
				// length0 holds the column count of the last table taken, so zero means no table
				// matched the label or the one that did had no columns.
				if(length0 <= 0) {
					if(labelName == null) {
						throw new SQLException("Table and columns unknown!");
					}//if
					throw new SQLException(CommonUtil.quoteSingle(labelName) + " named table label absent!");
				}//if
			} else {
				processColumnValue(subColumnClause,-1);
				result.add(subColumnClause);
			}//if
		}//for

		return result;
	}//expandColumns
	
	/**
	 * Evaluates every select column, hidden ones included, with tableNo as the deepest loaded
	 * table, and returns the values in select order.
	 */
	private Object[] buildOutputRow(final int tableNo) throws IOException,InterruptedException,SQLException {
		short length;
		length=(short)selectColumns.size();
		Object[] row=new Object[length];
		
		ColumnExpression columnClause;
		
		for (short columnNo=0; columnNo<length; columnNo++){
			columnClause =(ColumnExpression)selectColumns.get(columnNo);
			processColumnValue(columnClause,tableNo);
			row[columnNo] = columnClause.getProcessValue();
		}//for
		return row;
	}//buildOutputRow
	
	/**
	 * Evaluates a where tree for the rows loaded up to tableNo. A single Condition gives STATUS_OK
	 * or STATUS_SKIP, or passes on STATUS_FALSE when a side needs a deeper table. A list stops at
	 * the first STATUS_SKIP under AND or STATUS_OK under OR. Otherwise any unknown member makes
	 * the list unknown, and a fully known list gives OK for AND and SKIP for OR.
	 */
	private byte checkRowCondition(final Object whereConditions, final short tableNo) throws IOException, InterruptedException, SQLException {
		if (whereConditions == null) {
			return STATUS_OK;
		}//if
		final boolean traceInfo = CommonUtil.isDebugLevel4();
		
		if (whereConditions instanceof Condition){
			final Condition conditionClause=(Condition)whereConditions;
			final ColumnExpression columnClauseLeft=conditionClause.getLeftColumnClause();
			final byte resultLeft=processColumnValue(columnClauseLeft,tableNo);
			if (traceInfo){
				CommonUtil.printNumbered("-fixColumnClauseValue.result:" + resultLeft + ", columnClauseLeft.getProcessValue:" + columnClauseLeft.getProcessValue());
			}//if
			if (resultLeft <= STATUS_FALSE){
				return resultLeft;
			}//if
			
			final ColumnExpression columnClauseRight=conditionClause.getRightColumnClause();
			final byte resultRight=processColumnValue(columnClauseRight,tableNo);
			if (traceInfo){
				CommonUtil.printNumbered("-fixColumnClauseValue.result:" + resultRight + ", columnClauseRight.getProcessValue:" + columnClauseRight.getProcessValue());
			}//if
			if (resultRight <= STATUS_FALSE){
				return resultRight;
			}//if
			
			final boolean matched=ColumnTypeUtil.evaluateCondition(columnClauseLeft.getProcessValue(), columnClauseRight.getProcessValue(), conditionClause.getCondition());
			if (traceInfo){
				CommonUtil.printNumbered("-compareStatementValues:" + columnClauseLeft.getProcessValue() + " " + conditionClause.getCondition() + " " + columnClauseRight.getProcessValue() + ", result:" + matched);
			}//if
			if (matched){
				return STATUS_OK;
			}//if
			return STATUS_SKIP;
		}//if
		
		// Anything that is not a Condition is taken to be a TypedList; its check type selects OR,
		// and everything else is treated as AND. An empty AND list passes and an empty OR list
		// fails.
		final TypedList conditionList=(TypedList)whereConditions;
		final boolean isOr=ColumnTypeUtil.isOr(conditionList.getCheckType());
		final boolean isAnd=!isOr;
		short unknownCount=0;
		final short count=conditionList.getSize();
		if (traceInfo){
			CommonUtil.printNumbered(">----------------------------whereClauseNumber:" + count);
		}//if
		
		byte result;
		for (int i=0; i<count; i++){
			result=checkRowCondition(conditionList.getValue(i),tableNo);
			if (isAnd && result == STATUS_SKIP){
				return result;
			}//if
			if (isOr && result == STATUS_OK){
				return result;
			}//if
			if (result == STATUS_FALSE){
				unknownCount++;
			}//if
		}//for
		
		// AND of OK and unknown is unknown, so the scan descends instead of pruning.
		if (unknownCount >= 1){
			return STATUS_FALSE;
		}//if
		if (isAnd){
			return STATUS_OK;
		}//if
		return STATUS_SKIP;
	}//checkRowCondition
	
	/**
	 * Derives the metadata of a compound expression from two operands; a null side yields the
	 * object CommonUtil.roundTripBlob returns for the other.
	 */
	private ColumnMeta mergeColumns(final ColumnMeta columnMeta1, final ColumnMeta columnMeta2) throws SQLException {
		if (columnMeta1 == null){
			return (ColumnMeta)CommonUtil.roundTripBlob(columnMeta2);
		}//if
		if (columnMeta2 == null){
			return (ColumnMeta)CommonUtil.roundTripBlob(columnMeta1);
		}//if
		
		final byte type1=columnMeta1.getTypeCode();
		final byte type2=columnMeta2.getTypeCode();
		// When neither type is 99 or 67, the result is new metadata holding a sample value,
		// checked in order: a timestamp if either is 116, a date if either is 100, a decimal if
		// either is 101, else a double.
		if (type1 != 99 && type2 != 99 && type1 != 67 && type2 != 67){
			if (type1 != 116 && type2 != 116){
				if (type1 != 100 && type2 != 100){
					if (type1 != 101 && type2 != 101){
						return new ColumnMeta(columnMeta1.getName(), CommonUtil.zeroDouble);
					}//if
					return new ColumnMeta(columnMeta1.getName(), CommonUtil.zeroDecimal);
				}//if
				return new ColumnMeta(columnMeta1.getName(), CommonUtil.getSqlToday());
			}//if
			return new ColumnMeta(columnMeta1.getName(), CommonUtil.getNowTimestamp());
		}//if
		
		// Otherwise the metadata of the side with type 99 or 67, left first, is taken and its
		// precision becomes the sum capped at 4000: 30 and 20 give 50, 3000 and 2000 give 4000.
		final short length1=columnMeta1.getPrecision();
		final short length2=columnMeta2.getPrecision();
		final ColumnMeta merged=(ColumnMeta)CommonUtil.roundTripBlob(type1 != 99 && type1 != 67 ? columnMeta2:columnMeta1);
		short length=(short)(length1 + length2);
		if (length > 4000){
			length=4000;
		}//if
		merged.setPrecision(length);
		merged.setStoreSize(merged.getPrecision());
		return merged;
	}//mergeColumns
	
	/**
	 * Recursive binary search over rows by the orderBy keys; each key compares the cell at its
	 * processIndex and is ascending when isEnabled. When the range empties it returns -1 - start,
	 * the encoded insertion point. For keys 1, 3, 5 and a new 4, look 1 moves start to 2 and look
	 * 2 moves end to 1, giving -3, so the row is inserted at 2.
	 */
	private int findRowIndex(final Object[] row, int start, int end, final boolean groupMatch) throws SQLException {
		if (start > end){
			return -1 - start;
		}//if
		final boolean traceInfo = CommonUtil.isDebugLevel4();
		
		final int look=(start + end) / 2;
		final Object[] lookRow=(Object[])rows.get(look);
		final short lastOrder=(short)(orderBy.size() - 1);
		int orderNo=0;
		
		while (orderNo <= lastOrder){
			final ColumnExpression columnClause=(ColumnExpression)orderBy.get(orderNo);
			final short columnNo=CommonUtil.toShort(columnClause.getProcessIndex());
			final byte compared=ColumnTypeUtil.compareValues(lookRow[columnNo], row[columnNo]);
			// Equality moves on to the next key. On the last key this happens only for groupMatch,
			// so an index is returned only for a full group match, and sorted insertion places
			// ties after existing equal rows.
			final boolean checkNext=(groupMatch || orderNo < lastOrder);
			final boolean equal=ColumnTypeUtil.hasEqualFlag(compared);
			final boolean less=ColumnTypeUtil.hasLessFlag(compared);
			if (traceInfo){
				CommonUtil.printNumbered("findRowIndexCaringOrderBy.iStart-iEnd:" + start + "-" + end + ", iLook:" + look + " (" + lookRow[columnNo]
					+ (equal ? " = " : less ? " < " : " > ") + row[columnNo] + ")");
			}//if
			
			if (equal && checkNext){
				orderNo++;
				continue;
			}//if
			
			final boolean ascending=columnClause.isEnabled();
			if (!less && !equal){
				if (ascending){
					end=look - 1;
				}else{
					start=look + 1;
				}//if
			}else if (ascending){
				start=look + 1;
			}else{
				end=look - 1;
			}//if
			return findRowIndex(row, start, end, groupMatch);
		}//while
		// Reached only when every key compared equal.
		return look;
	}//findRowIndex
	
	/**
	 * Adds a row under grouping or aggregation. With GROUP BY, a row with a new group key is
	 * inserted at its sorted place. A row of an existing group updates that group's aggregate
	 * cells, or is dropped when there are no aggregates. Without GROUP BY every row after the
	 * first folds into rows[0].
	 */
	private void insertOrderedRow(final Object[] row) throws SQLException {
		final int size=rows.size();
		if (size <= 0){
			rows.add(row);
			return;
		}//if
		final boolean traceInfo = CommonUtil.isDebugLevel4();
		
		Object[] targetRow;
		if (groupBy != null){
			final int found=findRowIndex(row, 0, size - 1, true);
			if (found < 0){
				final int insertAt=-1 - found;
				if (insertAt >= size){
					rows.add(row);
				}else{
					rows.add(insertAt, row);
				}//if
				if (traceInfo){
					final int min=Math.min(row.length, 5);
					StringBuilder builder=new StringBuilder();
					for (int i=0; i<min; i++){
						builder.append(CommonUtil.toDisplayString(row[i]) + "/");
					}//for
					CommonUtil.printNumbered("addColumnsCaringOrder.insertRow:" + insertAt + ", " + builder);
				}//if
				return;
			}//if
			if (functionColumns == null){
				return;
			}//if
			targetRow=(Object[])rows.get(found);
		}else{
			if (functionColumns == null){
				return;
			}//if
			targetRow=(Object[])rows.get(0);
		}//if
		
		ColumnExpression columnClause;
		short columnNo;
		Object newValue, oldValue;
		for (int i=0; i<functionColumns.size(); i++){
			columnClause=(ColumnExpression)functionColumns.get(i);
			columnNo=CommonUtil.toShort(columnClause.getProcessIndex());
			newValue=row[columnNo];
			// Null values are skipped, so aggregates ignore them.
			if (newValue == null){
				continue;
			}//if
			
			oldValue=targetRow[columnNo];
			// COUNT adds 1 to the cell and SUM adds with operator 43. MIN and MAX replace the cell
			// when it is null or the new value is smaller or larger.
			if (columnClause.isCountFunction()){
				targetRow[columnNo]=CommonUtil.toInt(oldValue) + 1;
				if (traceInfo){
					CommonUtil.printNumbered("add_GroupAndFunctionColumnsCaringOrder.updateCOUNT:" + targetRow[columnNo]);
				}//if
			}else if (columnClause.isSum()){
				targetRow[columnNo]=ColumnTypeUtil.applyArithmetic(oldValue, newValue, (byte)43);
				if (traceInfo){
					CommonUtil.printNumbered("add_GroupAndFunctionColumnsCaringOrder.updateSUM:" + targetRow[columnNo]);
				}//if
			}else if (columnClause.isMin()){
				if (oldValue == null){
					targetRow[columnNo]=newValue;
				}else if (ColumnTypeUtil.hasGreaterFlag(ColumnTypeUtil.compareValues(oldValue, newValue))){
					targetRow[columnNo]=newValue;
				}//if
				if (traceInfo){
					CommonUtil.printNumbered("add_GroupAndFunctionColumnsCaringOrder.updateMIN:" + targetRow[columnNo]);
				}//if
			}else if (columnClause.isMax()){
				if (oldValue == null){
					targetRow[columnNo]=newValue;
				}else if (ColumnTypeUtil.hasLessFlag(ColumnTypeUtil.compareValues(oldValue, newValue))){
					targetRow[columnNo]=newValue;
				}//if
				if (traceInfo){
					CommonUtil.printNumbered("add_GroupAndFunctionColumnsCaringOrder.updateMAX:" + targetRow[columnNo]);
				}//if
			}//if
		}//for
	}//insertOrderedRow
	
	/**
	 * Inserts a row at its place by the orderBy keys for ungrouped ordered selects; rows with
	 * equal keys stay in scan order, since each new one goes after them.
	 */
	private void insertSortedRow(final Object[] row) throws SQLException {
		final int size=rows.size();
		if (size <= 0){
			rows.add(row);
			return;
		}//if
		
		final int found=findRowIndex(row, 0, size - 1, false);
		int insertAt;
		if (found < 0){
			insertAt=-1 - found;
		}else{
			insertAt=found;
		}//if
		if (insertAt >= size){
			rows.add(row);
		}else{
			rows.add(insertAt, row);
		}//if
		
		if (CommonUtil.isDebugLevel4()){
			final int min=Math.min(row.length, 5);
			StringBuilder builder=new StringBuilder();
			for (int i=0; i<min; i++){
				builder.append(CommonUtil.toDisplayString(row[i]) + "/");
			}//for
			CommonUtil.printNumbered("addColumnsCaringOrder.insertRow:" + insertAt + ", " + builder);
		}//if
	}//insertSortedRow
	
	/**
	 * Evaluates the SET list of an UPDATE: each element is a Condition whose left side is a column
	 * of table 0 and whose right side is the new value. That value is stored into the column's
	 * metadata. Any side that is not available returns at once; a null or empty list gives
	 * STATUS_SKIP, so updateRows changes nothing for the row.
	 */
	private byte checkConditions(ArrayList vecConditions, final short skipOrder) throws IOException, InterruptedException, SQLException {
		final short length = (short)(vecConditions == null ? 0:vecConditions.size());
		if(length <= 0) {return STATUS_SKIP;}
		
		final boolean traceInfo = CommonUtil.isDebugLevel4();
		
		byte result;
		ColumnExpression columnClauseLeft;
		ColumnExpression columnClauseRight;
		ColumnMeta columnMeta;
		Condition conditionClause;
		
		for (int i=0; i < length; i++) {
			conditionClause=(Condition)vecConditions.get(i);
			columnClauseLeft =conditionClause.getLeftColumnClause();
			
			result=processColumnValue(columnClauseLeft,skipOrder);
			if (traceInfo){
				CommonUtil.printNumbered("-fixColumnClauseValue.result:" + result + ", columnClauseLeft.getProcessValue:" + CommonUtil.truncateWithDots(CommonUtil.toDisplayString(columnClauseLeft.getProcessValue()), 50));
			}//if
			if (result <= STATUS_FALSE){
				return result;
			}//if
			
			columnClauseRight = conditionClause.getRightColumnClause();
			result=processColumnValue(columnClauseRight,skipOrder);
			if (traceInfo){
				CommonUtil.printNumbered("-fixColumnClauseValue.result:" + result + ", columnClauseRight.getProcessValue:" + CommonUtil.truncateWithDots(CommonUtil.toDisplayString(columnClauseRight.getProcessValue()), 50));
			}//if
			if (result <= STATUS_FALSE){
				return result;
			}//if
			
			columnMeta=columnClauseLeft.getColumnMetadata();
			if (columnMeta != null){
				columnMeta.setValueKeepOriginal(columnClauseRight.getProcessValue());
			}//if
		}//for
		return STATUS_OK;
	}//checkConditions

	/**
	 * Inserts one VALUES row into the table described by tableInfo and returns 1 when saved (and
	 * committed under auto-commit), otherwise 0. Values are evaluated with end table -1, so an
	 * expression that needs a table column is rejected. The row is staged as a temp row and the
	 * lock check repeats until it is saved or refused; a failure before saving rolls back pending
	 * changes.
	 */
	public int processInsertRow(final TableInfo tableInfo, final HashMap tableStartMap, final String[] sqlColumnNames, final ArrayList columnExpressions)throws IOException,InterruptedException,SQLException {		
		int saved=0;
		if(context == null) return saved;

		ColumnExpression columnClause;
		ColumnMeta columnMeta;
		int columnIndex;
		Object objectValue;

		final int columnNames=tableInfo.getColumnCount();
		for(int col=0; col<columnNames; col++){
			columnMeta=tableInfo.getColumn(col);
			
			// With a column list, each table column takes the expression at the position of its
			// name in sqlColumnNames, and unlisted columns get null; without one, table column i
			// takes expression i.
			columnIndex=col;
			if(sqlColumnNames != null) columnIndex=CommonUtil.indexOfStringWithCase(sqlColumnNames, columnMeta.getName(),true);
			objectValue=null;
			
			if (columnIndex >= 0) {
				columnClause =(ColumnExpression)columnExpressions.get(columnIndex);
				if(processColumnValue(columnClause,-1) != STATUS_OK) {
					throw new SQLException("Insert data value(" + columnClause.getContent() + ") invalid!");
				}//if
				objectValue=columnClause.getProcessValue();
			}//if
			columnMeta.setValue(objectValue);
		}//for

		DbMetaInfo dbDef=tableInfo.getDatabase();
		boolean booSingle=dbDef.isSingleFileDb();

		if (booSingle){
			dbDef.prepareSingleMode();
		}//if

		TableFile table=new TableFile(tableInfo,tableStartMap,(byte)3, false);

		boolean commitDataReady = false;

		try{
			table.createTempRows(Constants.DML_INSERT);
			table.getIndexes();
			
			// When LOB columns changed, their data is flushed to the long-data file first and the
			// column values are read again.
			Object[] columnValues=tableInfo.takeColumnValues();
			if (tableInfo.hasModifiedColumns(true)){
				table.getTempBlocks().flushLongColumns(tableInfo);
				columnValues=tableInfo.getColumnValues();
			}//if
			
			final RowBase dbRowObject=table.insertRow(columnValues);
			final Long rowPos=(dbRowObject == null ? null:dbRowObject.getRowDataPos());
			
			long scannedRow = 0L;
			// The row is written once; each pass only recounts index matches for it.
			while(true) {
				table.countIndexMatches(rowPos, false);
				
				if (booSingle){
					table.commitTempRows();
					table.flushPending();
					table.closeSingle();
					saved = 1;
					break;
				}//if
				
				FileDbManager fileManagement=FileDbManager.getInstance();
				// Status 1 means saved to temp storage, so a later failure no longer rolls back.
				// Any other non-zero status gives up with 0, and 0 waits and retries.
				byte fileOperationStatus =fileManagement.checkLockedRowsAndSaveTempRows(table);
				
				if (fileOperationStatus == 1){
					commitDataReady = true;
					
					saved =1;
					if(isAutoCommit()){
						boolean autoCommit=fileManagement.commitWaitingTempRows(dbDef, table,null);	
						saved =autoCommit ? 1:0;
					}//if
					
					break;
				}//if
				
				if (fileOperationStatus != 0){
					saved = 0;
					break;
				}//if
				
				// scannedRow accumulates across waits and is handed back to
				// resetIndexTempRowsAndWait.
				scannedRow += fileManagement.resetIndexTempRowsAndWait(table,true,scannedRow);
			}//while
		}catch(Exception e){
			if (CommonUtil.isDebugLevel3()){
				CommonUtil.printNumbered(CommonUtil.lineSeparator + "!!! Error/rollbackAllBlockedDataFromTemp(commitDataReady:" + commitDataReady + "):" + CommonUtil.describeExceptionShort(e) + CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
			}//if
			
			if(commitDataReady == false){
				table.rollbackAllPending();
			}//if
			throw e;
		}finally{
			table.closeTable();
			table.clearTempRows();
		}//try
		return saved;
	}//processInsertRow
	
	/**
	 * False when there is no context or connection.
	 */
	private boolean isAutoCommit()throws SQLException{
		Connection connection =(context == null ? null:context.getConnection());
		return (connection != null && connection.getAutoCommit());
	}//isAutoCommit
	
	/**
	 * Inserts every row left in rows by a previous processSelect on this executor and returns the
	 * number inserted, or 0. With a column list, paramIndexes maps a table column index to its
	 * position in each source row. Uses the same save, commit and retry loop as processInsertRow.
	 */
	public int insertRows(final TableInfo tableInfo, final HashMap tableStartMap, final String[] sqlColumnNames)throws IOException, InterruptedException, SQLException {		
		if(context == null) return 0;

		final ArrayList rows=getRows();
		final int rowCount=(rows == null ? 0:rows.size());
		if (rowCount <= 0){
			return 0;
		}//if

		DbMetaInfo databaseInfo=tableInfo.getDatabase();
		boolean booSingle=databaseInfo.isSingleFileDb();
		if (booSingle) databaseInfo.prepareSingleMode();
		int lenColumns=tableInfo.getColumnCount();

		HashMap paramIndexes = null;
		if(sqlColumnNames != null){
			paramIndexes= new HashMap();
			for (int col=0; col<lenColumns; col++){
				short position = (short)CommonUtil.indexOfStringWithCase(sqlColumnNames, tableInfo.getColumn(col).getName(), true);
				if(position >= 0){
					paramIndexes.put((short)col, position);
				}//if
			}//for col
		}//if sqlColumnNames

		TableFile table=new TableFile(tableInfo,tableStartMap,(byte)3, false);
		table.createTempRows(Constants.DML_INSERT);

		final boolean traceInfo = CommonUtil.isDebugLevel4();
		boolean commitDataReady = false;
		final boolean booLDF= tableInfo.hasModifiedColumns(false);
		int processRow = 0;
		
		Object[] columnValues;
		RowBase dbRowObject;
		try{
			table.getIndexes();
			
			long scannedRow = 0L;
			ArrayList vecDbRows=new ArrayList();
			
			while (true){
				for(int row=0; row<rowCount; row++){
					tableInfo.setColumnValues((Object[])rows.get(row),paramIndexes);
					columnValues=tableInfo.takeColumnValues();
					
					// Rows are written only while scannedRow is still 0; once a wait has added to
					// it, later passes reuse the RowBase saved in vecDbRows and only recount index
					// matches.
					if(scannedRow == 0L){
						if (booLDF){
							table.getTempBlocks().flushLongColumns(tableInfo);
							columnValues=tableInfo.getColumnValues();
						}//if
						
						dbRowObject=table.insertRow(columnValues);
						if(booSingle == false){
							vecDbRows.add(dbRowObject);
						}//if
					}else{
						dbRowObject=(RowBase)vecDbRows.get(row);
					}//if

					// Index tracing covers only the first 10 rows.
					table.countIndexMatches((dbRowObject == null ? null:dbRowObject.getRowDataPos()),traceInfo && row < 10);			
				}//for row
				
				if (booSingle){
					table.commitTempRows();
					table.flushPending();
					table.closeSingle();
					
					processRow = rowCount;
					break;
				}//if
				
				FileDbManager fileManagement=FileDbManager.getInstance();
				byte fileOperationStatus =fileManagement.checkLockedRowsAndSaveTempRows(table);
				
				if (fileOperationStatus == 1){
					commitDataReady = true;
					
					processRow = rowCount;		
					if(isAutoCommit()){
						boolean processed=fileManagement.commitWaitingTempRows(databaseInfo, table, null);
						processRow =processed ? rowCount:0;
					}//if autocommit
					break;
				}//if
				
				if (fileOperationStatus != 0){
					processRow = 0;
					break;
				}//if
				
				scannedRow += fileManagement.resetIndexTempRowsAndWait(table,true,scannedRow);
			}//while
		} catch(Exception e){
			if (CommonUtil.isDebugLevel3()){
				CommonUtil.printNumbered(CommonUtil.lineSeparator + "!!! Error/rollbackAllBlockedDataFromTemp(commitDataReady:" + commitDataReady + "):" + CommonUtil.describeExceptionShort(e) + CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
			}//if
			
			if (commitDataReady == false){
				table.rollbackAllPending();
			}//if
			throw e;
		} finally {
			table.closeTable();
			table.clearTempRows();		
		}//try
		return processRow;
	}//insertRows

	/**
	 * Updates the rows of one table that match the where clause by applying the SET list
	 * columnExpressions, up to rowLimit when positive. Returns the count of rows updated in the
	 * final pass, or 0 when refused or when the commit failed. On a lock wait, temp rows are
	 * recreated and the scan restarts from the first row, so rows are counted again.
	 */
	public int updateRows(final TableInfo tableInfo, final HashMap tableStartMap, final ArrayList columnExpressions, final int rowLimit)throws IOException,InterruptedException,SQLException {		
		if(context == null) return 0;
		if(columnExpressions == null) return 0;

		TableFile table = new TableFile(tableInfo,tableStartMap,(byte)3, false);
		tables = new ArrayList(); tables.add(table);
		DbMetaInfo databaseInfo=tableInfo.getDatabase();
		boolean booSingle=databaseInfo.isSingleFileDb();
		if (booSingle) databaseInfo.prepareSingleMode();

		final boolean traceInfo = CommonUtil.isDebugLevel3();		
		LongDataFile ldf=null;
		boolean commitDataReady = false;
		int scannedRow = 0;
		int rowNumber = 0;

		try{
			Object whereConditions=context.getWhereClause();
			// The one-table list goes through the same index selection as a select.
			applyWhereClause(tables,whereConditions);
			
			table.createTempRows(Constants.DML_UPDATE);

			byte isLDF = -1;
			byte status;
			long flushedRows = 0L;
			RowBase rowBase;
			Long rowPos;
			while (true){
				rowNumber = 0;

				while((rowBase=table.nextRow()) != null){
					table.insertValues(rowBase.getValues());
					status=checkRowCondition(whereConditions,(short)0);
					rowPos =rowBase.getRowDataPos();

					if (traceInfo){
						scannedRow++;
						CommonUtil.printNumbered(".row:" + rowPos + ", checkRowDataForObtain:" + status + ", scannedRow:" + scannedRow);
					}//if

					// Only rows whose where result is STATUS_OK are updated.
					if (status != STATUS_OK) continue;
					
					tableInfo.takeColumnValues();
					if (checkConditions(columnExpressions,(short)0) != STATUS_OK) continue;
					
					// Indexes touched by the SET columns are looked up once, on the first match of
					// the first pass.
					if(rowNumber == 0 && flushedRows == 0L){
						table.findIndexesByColumns(columnExpressions);
					}//if
					
					// Whether LOB columns are modified is decided on the first matching row and
					// kept for the rest of the call.
					if(isLDF < 0) {
						isLDF = (byte) ((tableInfo.hasModifiedColumns(false)) ? 1:0);
					}//if
					
					if (isLDF == 1){
						String setFields= tableInfo.getModifiedColumnIndexes();
						if(setFields != null) {					
							ldf=table.getTempBlocks();
							ldf.updateLongColumns(tableInfo,setFields);
						}//if
					}//if
					
					// New values go into a temp row, and index rows are updated for the same data
					// position.
					rowBase.setValues(tableInfo.getColumnValues());
					table.updateTempRow(rowBase);
					table.updateIndexRows(rowPos,(traceInfo && rowNumber < 10));
					
					rowNumber++;
					if(rowLimit > 0 && rowNumber >= rowLimit)
						break;
				}//while rows
				if(traceInfo){
					CommonUtil.printNumbered("Total ScannedRowForUpdate:" + scannedRow);
				}//if

				if (booSingle){
					table.commitTempRows();
					table.flushPending();
					table.closeSingle();
					break;
				}//if
				
				FileDbManager fileManagement=FileDbManager.getInstance();
				byte fileOperationStatus=fileManagement.checkLockedRowsAndSaveTempRows(table);
				
				// Status handling matches processInsertRow; with auto-commit a failed commit
				// reports 0 rows.
				if (fileOperationStatus == 1){
					commitDataReady = true;
					
					if(isAutoCommit()){
						boolean autoCommit=fileManagement.commitWaitingTempRows(databaseInfo, table,null);
						rowNumber=autoCommit ? rowNumber:0;
					}//if autocommit
					
					break;
				}//if
				
				if (fileOperationStatus != 0){
					rowNumber = 0;
					break;
				}//if

				// After a wait, the temp store, the long-data temp store if one was used, and the
				// read position are reset so the next pass starts clean.
				flushedRows += fileManagement.resetIndexTempRowsAndWait(table,false,flushedRows);
				
				table.createTempRows(Constants.DML_UPDATE);
				if(ldf != null) {ldf.createTempStore(Constants.DML_UPDATE);}
				table.seekToData();
			}//while true
		}catch(Exception e){
			if (traceInfo){
				CommonUtil.printNumbered(CommonUtil.lineSeparator + "!!! Error/rollbackAllBlockedDataFromTemp(commitDataReady:" + commitDataReady + "):" + CommonUtil.describeExceptionShort(e) + CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
			}//if
			
			if (commitDataReady == false){
				table.rollbackAllPending();
			}//if
			throw e;
		} finally {		
			table.closeTable();
			table.closeIndexFiles();
			table.clearTempRows();		
		}//try
		return rowNumber;
	}//updateRows
	
	/**
	 * Deletes the rows of one table that match the where clause, up to rowLimit when positive,
	 * staging each deletion as a temp row and removing its index rows. Returns the count from the
	 * final pass, or 0 when refused or when the commit failed. A lock wait restarts the scan as in
	 * updateRows.
	 */
	public int deleteRows(final TableInfo tableInfo, final HashMap tableStartMap, int rowLimit)throws IOException,InterruptedException, SQLException {		
		if(context == null) return 0;

		TableFile table = new TableFile(tableInfo,tableStartMap,(byte)3, false);
		tables = new ArrayList(); tables.add(table);
		DbMetaInfo databaseInfo=tableInfo.getDatabase();
		boolean booSingle=databaseInfo.isSingleFileDb();
		if (booSingle) databaseInfo.prepareSingleMode();

		final boolean traceInfo = CommonUtil.isDebugLevel3();		
		LongDataFile ldf=null;
		boolean commitDataReady = false;
		int scannedRow = 0;
		int rowNumber = 0;

		try{
			Object whereConditions=context.getWhereClause();
			applyWhereClause(tables,whereConditions);
			
			table.createTempRows(Constants.DML_DELETE);

			byte ldfTag = -1;
			byte status;
			long flushedRows = 0L;
			RowBase rowBase;
			while (true) {
				rowNumber = 0;

				while((rowBase=table.nextRow()) != null){
					table.insertValues(rowBase.getValues());
					status=checkRowCondition(whereConditions,(short)0);
					
					if (traceInfo){
						scannedRow++;
						CommonUtil.printNumbered(".row:" + rowBase.getRowDataPos() + ", checkRowDataForObtain:" + status + ", scannedRow:" + scannedRow);
					}//if

					if (status != STATUS_OK) continue;
					
					// Index files are loaded at the first match of the first pass only.
					if(rowNumber == 0 && flushedRows == 0L) {table.getIndexes();}
					
					tableInfo.takeColumnValues();
					table.deleteTempRow(rowBase);
					if(ldfTag < 0) ldfTag = (byte) ((tableInfo.hasModifiedColumns(false)) ? 1:0);
					// The LOB check with false runs once, and the check with true runs for every
					// row; only when both hold is rollbackLongColumns called on the long-data
					// file.
					if (ldfTag == 1 && tableInfo.hasModifiedColumns(true)){
						ldf=table.getTempBlocks();
						ldf.rollbackLongColumns(tableInfo);
					}//if
					
					table.deleteIndexRows(rowBase.getRowDataPos());					
					rowNumber++;
					if(rowLimit > 0 && rowNumber >= rowLimit) break;
				}//while rows
				if(traceInfo){
					CommonUtil.printNumbered("Total ScannedRowForDelete:" + scannedRow);
				}//if

				if (booSingle){
					table.commitTempRows();
					table.flushPending();
					table.closeSingle();
					break;
				}//if
				
				FileDbManager fileManagement=FileDbManager.getInstance();
				byte fileOperationStatus=fileManagement.checkLockedRowsAndSaveTempRows(table);
				
				if (fileOperationStatus == 1){
					commitDataReady = true;
					
					if(isAutoCommit()){
						boolean autoCommit=fileManagement.commitWaitingTempRows(databaseInfo, table,null);
						rowNumber=autoCommit ? rowNumber:0;
					}//if autocommit
					
					break;
				}//if
				
				if (fileOperationStatus != 0){
					rowNumber = 0;
					break;
				}//if

				flushedRows += fileManagement.resetIndexTempRowsAndWait(table,false,flushedRows);

				table.createTempRows(Constants.DML_DELETE);
				if(ldf != null) {ldf.createTempStore(Constants.DML_DELETE);}
				table.seekToData();
			}//while true
		}catch(Exception e){
			if (traceInfo){
				CommonUtil.printNumbered(CommonUtil.lineSeparator + "!!! Error/rollbackAllBlockedDataFromTemp(commitDataReady:" + commitDataReady + "):" + CommonUtil.describeExceptionShort(e) + CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
			}//if
			
			if (commitDataReady == false){
				table.rollbackAllPending();
			}//if
			throw e;
		} finally {		
			table.closeTable();
			table.closeIndexFiles();
			table.clearTempRows();		
		}//try
		return rowNumber;
	}//deleteRows
	
	/**
	 * Rebuilds the index described by indexDefinition: it empties the index, scans every visible
	 * row of its table and adds one key per row. Returns the number of keys added; on any failure
	 * the index file is deleted and the exception rethrown.
	 */
	public int executeIndexScan(final IndexDefinition indexDefinition)throws IOException,InterruptedException, SQLException {
		if(context == null || indexDefinition == null) return 0;
		
		int result=0;
		RowBase dbRowObject;

		final TableInfo tableInfo=indexDefinition.getTable();		
		final TableFile table = new TableFile(tableInfo,(byte)3, false);
		table.setTableDef(indexDefinition);

		DbMetaInfo databaseInfo=tableInfo.getDatabase();
		tables = new ArrayList(); tables.add(table); 

		try{
			IndexFile index=table.getPrimaryIndex();
			
			// A single-file database empties the index by writing an empty file; otherwise the
			// index clears itself.
			if(databaseInfo.isSingleFileDb()){
				FileUtil.getInstance().writeFile(indexDefinition.getIndexPath(),"");
			}else{
				index.clear(false);
			}//if
			
			dbRowObject=null;
			// Each row's values are loaded into the table before the key values are read from the
			// index definition.
			while((dbRowObject=table.nextVisibleRow(dbRowObject)) != null){
				table.insertValues(dbRowObject.getValues());
				Object[] columnValues=indexDefinition.getColumnValues();
				
				index.addKey(dbRowObject.getRowDataPos(), columnValues);
				result++;
			}//while
		} catch(Exception e){
			String content = indexDefinition.getIndexPath();
			FileUtil.getInstance().deleteFile(content);
			throw e;
		} finally {		
			table.closeTable();		
			table.closeIndexFiles();	
		}//try
		return result;
	}//executeIndexScan

	/**
	 * True when ColumnTypeUtil recognises the context's statement keyword as an INSERT; false
	 * without a context.
	 */
	private boolean isInsertStatement() {
		if (context == null) {
			return false;
		}//if
		
		return ColumnTypeUtil.isInsertStatement(CommonUtil.toDisplayString(context.getStatementKeyword()));
	}//isInsertStatement

	/**
	 * Returns only the simple class name.
	 */
	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		result.append(this.getClass().getSimpleName());
		return result.toString();
	}//toString
}//StatementExecutor
