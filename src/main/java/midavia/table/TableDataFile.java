/*
 * Stores one table in a random-access file: a fixed-layout header describing the columns, followed
 * by fixed-size rows. createTable writes the header, and readHeader rebuilds the column list and
 * header size in the shared TableInfo context each time ensureOpen opens the file on demand. Scans
 * call seekToDataStart, then walk rows with readNextVisibleRow, skipping rows whose status byte is
 * the minus code. Updates and deletes rewrite a row in place at its recorded position. Inserts
 * first try to reuse a deleted slot between the two deleted-position header fields, and otherwise
 * append at the end of the file. The open RandomAccessFile is the state all these methods share;
 * the AndClose and Locked variants close it when they finish.
 */
package midavia.table;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import lombok.SneakyThrows;
import midavia.column.Base36Codec;
import midavia.column.ByteBuilder;
import midavia.column.ColumnList;
import midavia.column.ColumnMeta;
import midavia.column.RowBase;
import midavia.column.TableInfo;
import midavia.common.AppLogger;
import midavia.common.CommonUtil;
import midavia.common.FileUtil;
import midavia.common.StringUtil;
import midavia.parser.ColumnTypeUtil;

public class TableDataFile extends RecordFileBase {

	private final byte signLength2 = 6;
	/**
	 * Size of the blank reserved block written at the end of the header; readHeader skips exactly
	 * this many bytes, so both sides must agree on it.
	 */
	private final short fieldDefsSize=2990;
	/**
	 * The plain header fields add up to 5+5+10+6+1+15+30+13+13+6+2990 = 3094 bytes, plus the 2
	 * line-end bytes that readHeader reads back, giving 3096.
	 */
	private final int fixedHeaderSize=3096;//Must be sum of field lengths
	
	protected final Integer maxRowCount = 500000;
	/**
	 * Row limit passed by findFirstRow and findFirstRowByValue so that the scan stops at the first
	 * match.
	 */
	protected final Integer singleRowLimit = 1;
	/**
	 * Null limit passed by selectAllRows; selectRows applies a cap only when the converted limit
	 * is above zero.
	 */
	protected final Integer noRowLimit = null;

	/**
	 * Handle to the open table file, shared by every read and write; it is null while closed, and
	 * ensureOpen reopens it on demand.
	 */
	private RandomAccessFile dataFile = null;
	
	/**
	 * fileType selects how ensureOpen opens the file (1 read-only, 3 read-write). When
	 * trackChanges is set, readRowAt closes the file at end of data and createTable closes it
	 * after writing.
	 */
	protected TableDataFile(TableInfo context, byte fileType, boolean trackChanges) {
		super(context, fileType,trackChanges);
	}
	
	/**
	 * Defaults to the read-only file type with change tracking on.
	 */
	protected TableDataFile(TableInfo context) {
		this(context, (byte) 1, true);
	}
		
	/**
	 * Shrinks the file by countBackRec rows, but only if all of them are deleted and the header
	 * would remain intact. Example: rowSize 200, countBackRec 3, length 5000 gives a new length of
	 * 4400, and the rows at 4400, 4600 and 4800 are checked.
	 */
	protected boolean truncateEndOfFile(int countBackRec) {
		if (countBackRec <= 0)return false;
		try {
			int rowSize = context.getRowSize();
			long fileLenStart = dataFile.length();
			// The cut is a whole number of rows, so the remaining rows stay aligned to rowSize
			// boundaries.
			long fileLenNew = fileLenStart - (rowSize * countBackRec);
			if (fileLenNew < context.getInfoHeaderSize())return false;
			/* Only truncate when every row being cut off is marked as deleted,
			 * so that no live user data is cut off. */
			for (long chkPos = fileLenNew; chkPos < fileLenStart; chkPos += rowSize) {
				seekRecord(dataFile,chkPos);
				byte recStatus = dataFile.readByte();
				boolean isDeleted = isMinusCode(recStatus);
				if(!isDeleted)return false;
			}
			// The length is set only after every cut-off row has been confirmed deleted, so a live
			// row in the range leaves the file untouched.
			dataFile.setLength(fileLenNew);
			boolean dspManipMsg = CommonUtil.isDebugLevel2();
			if (dspManipMsg) {
				long fileLenNew2 = dataFile.length();
				CommonUtil.printNumbered(CommonUtil.lineSeparator + "-> Notice: truncateEndOfFile(" + getFileName() + ").countBackRec:" + countBackRec + ", fileLenStart:" + fileLenStart + ", fileLenNew:" + fileLenNew2 + CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
			}
			
			// Start of the last row that remains; in the example above this is 4400 - 200 = 4200.
			// Both deleted-range pointers are clamped to it.
			long rowStartBoundary = fileLenNew - rowSize;
			Long rowDeletedStartPos = rowStartBoundary;
			//the stored deleted start position may lie beyond the new end of file
			Long rowDeletedStartPos_Old = readFirstPos(dataFile);
			if ((rowDeletedStartPos_Old!=null) && (rowDeletedStartPos_Old > rowStartBoundary)) {
				writeFirstPos(dataFile, rowDeletedStartPos);
				if (dspManipMsg) {
					CommonUtil.printNumbered("->rowDeletedStartPos.changed:" + rowDeletedStartPos);
				}
			}
			
			Long rowDeletedEndPos = rowStartBoundary;
			//the stored deleted end position may lie beyond the new end of file
			Long rowDeletedEndPos_Old = readSecondPos(dataFile);
			if ((rowDeletedEndPos_Old!=null) && (rowDeletedEndPos_Old > rowStartBoundary)) {
				writeSecondPos(dataFile, rowDeletedEndPos);
				if (dspManipMsg) {
					CommonUtil.printNumbered("->rowDeletedEndPos.changed:" + rowDeletedEndPos);
				}
			}
			
			return true;
		} catch (Exception ex) {
			AppLogger.getInstance().error("truncateEndOfFile:" + CommonUtil.describeExceptionShort(ex));
		}
		return false;
	}	

	//CRUD operations
	@SneakyThrows
	public boolean createTable(String[] colDefsNew,boolean overwriteIfExists) {
		// Builds the whole header in memory, creates the file, and writes the header in one call.
		// The shared context must have no columns yet. On any failure an exception escapes through
		// SneakyThrows. When trackChanges is set the file is closed in the finally block, and the
		// result of that close becomes the return value.
		boolean rs=true;
			try{
				int colCount = CommonUtil.lengthOfStrings(colDefsNew);
				if (colCount <= 0) {
					throw new Exception("Table column definitions are unknown!");
					}//endif
				
				//check table name:
				String tableName = getFileName();
				if (CommonUtil.isEmpty(tableName)) {
					throw new Exception("Table name is unknown!");
					}//endif
				
				//check table file name:
				String tableFileName = getAlias();
				if (CommonUtil.isEmpty(tableFileName)) {
					throw new Exception(
							"Table full file name is unknown!");
					}//endif
			
				//prepare header properties
				String tableVersion = Double.toString(1.2);
				String encoding="UTF-8";
				context.setDataCharset(encoding);
				// This flag decides whether the charset, table name and column definitions are
				// stored encoded. The flag byte written below lets readHeader decode them the same
				// way.
				boolean infoEncoded =isAlternateMode();
				
				// The name is checked by its encoded byte length, not its character count, because
				// it must fit the 30-byte field.
				byte[] ba = toBytes(tableName,encoding,infoEncoded);
				int tableNameOrjSize = CommonUtil.lengthOfBytes(ba);

				// The name must take 3 to 30 bytes; padRow fills the 30-byte field, and readHeader
				// always reads exactly 30 bytes.
				final int tablenameMinLength = 3;
				final int tablenameMaxLength = 30;
				
				//check table name length:
				if (tableNameOrjSize < tablenameMinLength) {
					throw new Exception("Table name can be minimum " + tablenameMinLength + " characters!");
					}//endif
				
				if (tableNameOrjSize > tablenameMaxLength) {
					throw new Exception("Table name can be maximum " + tablenameMaxLength + " characters!");
					}//endif

				//create or replace by user condition
				FileUtil fu = FileUtil.getInstance();
				if (!overwriteIfExists) {
					// Without overwrite, creation is refused if either the plain name or its
					// database-file form already exists. openFile looks for the file under both of
					// these names.
					if (fu.exists(tableFileName) || fu.exists(CommonUtil.getDbFileName(tableFileName))) {
							throw new Exception(tableFileName+" named table file is exists! File can not be written on!");
							}//endif
				}
				
				//check for valid table operation
				boolean tbFull = context.getColumnCount()>0;
				if (tbFull) {
					throw new Exception(context+" is full!");
				}
				
				//column properties
				StringBuilder strBld = new StringBuilder();
				// Each definition is parsed into a ColumnMeta and also joined with commas;
				// readHeader splits this same text on commas to rebuild the columns.
				for (int colIdx = 0;colIdx<colCount;colIdx++) {
					String col = colDefsNew[colIdx];
					ColumnMeta colp = new ColumnMeta(col);
					context.addColumn(colp);
					if (colIdx>0)strBld.append(",");
					strBld.append(col);
				}
				
				byte[] tableProps = toBytes(strBld.toString(),encoding,infoEncoded);
				int colDefsSize = CommonUtil.lengthOfBytes(tableProps);
				// Space reserved for the definitions is at least 1000 bytes, or 20% more than the
				// actual text. Example: 1500 bytes of definitions reserve 1800, while 400 bytes
				// reserve 1000.
				int untilColDefsSize = 1000;
				if (colDefsSize < untilColDefsSize) {
					colDefsSize = untilColDefsSize;
				} else {
					colDefsSize = (int) (colDefsSize * 1.2F);
				}//endif
			
				//calculate info-size: fixedHeaderSize
				int headerLen = fixedHeaderSize //fdvtsgp
						+ (colDefsSize);		//colp
				
				// Total header length is 3096 plus the reserved definitions area. With the
				// 1000-byte minimum this is 4096, and that is where the first row begins.
				ByteBuilder sb = new ByteBuilder(headerLen);
		
				// The signature, format tag and version are always stored plain, so readHeader can
				// read them in UTF-8 before it knows the encoding flag.
				writeString(sb, "SSHST",5, false); //always plain
				writeString(sb, "TR",5, false); //always plain
				writeString(sb, tableVersion,10, false); //always plain
				
				//table properties
				context.setTableVersion(1.2);
				
				context.setInfoHeaderSize(headerLen);
				// The header length is written in base 36 into 6 characters; readHeader reads it
				// back and rejects values of 0 or less and of 32767 or more.
				sb.writeString(CommonUtil.padRightSpaces(Base36Codec.encode(headerLen),6));

				// The single flag byte that readHeader passes to isEncodedFlag.
				sb.writeByte((byte) getEncodedFlagChar(infoEncoded));
				writeString(sb, encoding,15,infoEncoded);
				
				// The table name is padded to the full 30-byte field so that later fields keep
				// their fixed offsets.
				padRow(sb,ba,tablenameMaxLength);

				// Both deleted-row positions start blank, so an empty table reports no deleted
				// range and the first insert appends.
				sb.writeString(CommonUtil.spaces(13)); //tableFileDeletedStartPos	
				sb.writeString(CommonUtil.spaces(13)); //tableFileDeletedEndPos
				
				//colDefs
				sb.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(colDefsSize),6));

				// Pads the definitions to the reserved size. This leaves spare room, and
				// readHeader reads back exactly colDefsSize bytes.
				padRow(sb,tableProps,colDefsSize);
			
				//BLANK VALUES WRITING: Always for row reusage
				sb.writeString(CommonUtil.spaces(fieldDefsSize));
				
				// The line end closes the header; checkRow then verifies the assembled bytes
				// against headerLen.
				sb.writeString(getLineEnd());
				
				ba = sb.getBytes();
					
				//Check
				checkRow(ba, headerLen, null);
				
				//Writing start:
				//create new table
				fu.writeFile(CommonUtil.getDbFileName(tableFileName), "");
					
				//open table file for writing without reading a header:
				boolean fileOpened = this.openFile("rw", false);
				// The file is opened without reading a header because it is still empty; the bytes
				// written next are that header.
				if (!fileOpened)
					return false;
				dataFile.write(ba);
				
			} finally {
				// When change tracking is off, the handle stays open for the caller.
				if(trackChanges){
					rs=closeData();
					}//endif
			}//end-try

		return rs;

	}
	
	/*READ SYSTEM DEFINITIONS FOR USER DATA START */
	@SneakyThrows
	private boolean readHeader() {
			// Reads the header fields in the same order and widths that createTable writes them,
			// then fills the context with the version, header size, encoding flag, charset and a
			// fresh column list. Any failure is thrown through SneakyThrows, and openFile closes
			// the file when that happens.
			String encoding = "UTF-8";
			
			String signCodeOrj = readStringWithCharset(dataFile,
					5, encoding, false);

			boolean isDebug = CommonUtil.isDebugLevel2();
			if (isDebug)CommonUtil.printNumbered(CommonUtil.lineSeparator + "->signCode:" + signCodeOrj);
			checkSign(signCodeOrj);
			
			String versionPrefix = readStringWithCharset(dataFile, 5, encoding, false);
			if (isDebug)CommonUtil.printNumbered("->signVersionPrefix:" + versionPrefix);
			
			final int versionLength = 10;
			String versionText = readStringWithCharset(dataFile, versionLength,encoding, false);
			double tv = Double.parseDouble(versionText);
			context.setTableVersion(tv);
			if (isDebug)CommonUtil.printNumbered("->signVersionNumber/tableVersion:" + versionText);
	
			// The 6-character header-size field; the file's data rows begin at this offset.
			Long fixTableAttributes = readLong(dataFile, 6); 
			if (isDebug)CommonUtil.printNumbered("->fixTableAttributes: infoSize:" + fixTableAttributes);
			
			long fixTableAttributesCtrl = CommonUtil.toLong(fixTableAttributes);
			// The header size must be positive and below Short.MAX_VALUE; any other value means
			// the file is not a table file in this format.
			if (fixTableAttributesCtrl <= 0||fixTableAttributesCtrl>=Short.MAX_VALUE) {
				String tableFileName = getAlias();
				throw new Exception("Table file(" + tableFileName + ") is not convenient!");
			}//endif
			context.setInfoHeaderSize((int)fixTableAttributesCtrl);
			
			//True/False:
			byte infoEncodedCode = dataFile.readByte();
			// From here on, fields are decoded according to this flag and the charset read next.
			boolean infoEncoded = isEncodedFlag(infoEncodedCode);
			context.setEncoded(infoEncoded);
			if (isDebug) CommonUtil.printNumbered("->infoEncoded:" + infoEncoded);

			final int fileCharsetLength = 15;
			String fileCharset = readStringWithCharset(dataFile,fileCharsetLength,encoding, infoEncoded);
			context.setDataCharset(fileCharset);
			if (isDebug)CommonUtil.printNumbered("->fileCharsetName:" + fileCharset);
			
			// The table name is read only to move the pointer past its fixed 30-byte field.
			final int tableNameMaxLength = 30;
			String tableNameOrj = readStringWithCharset(dataFile,tableNameMaxLength,fileCharset,infoEncoded);
			if (isDebug)CommonUtil.printNumbered("->tableNameOrj:" + tableNameOrj);

			// The two 13-character deleted-range fields are read here only to skip them;
			// findDeletedSlot and truncateEndOfFile read them again from the file when they need
			// them.
			Long tableFileDeletedStartPos = readLong(dataFile, 13);
			if (isDebug)CommonUtil.printNumbered("->tableFileDeletedStartPos:" + tableFileDeletedStartPos);

			Long tableFileDeletedEndPos = readLong(dataFile, 13);
			if (isDebug)CommonUtil.printNumbered("->tableFileDeletedEndPos:" + tableFileDeletedEndPos);
	
			Integer lenColDef = readInteger(dataFile, 6);
			if (isDebug)CommonUtil.printNumbered("->lenColDef:" + lenColDef);

			ArrayList<String> colDefListOrj = null;
			// Reads exactly the reserved length, so any padding after the comma-separated
			// definitions is included in the text; each item is trimmed below.
			int colDefsLength = CommonUtil.toInt(lenColDef);
			if (colDefsLength > 0) {
				String colDefsOrj = readStringWithCharset(dataFile,colDefsLength, fileCharset, infoEncoded);
				colDefListOrj = CommonUtil.splitOn(colDefsOrj,",");
			}//endif
		
			int columnCount = CommonUtil.listSize(colDefListOrj);
			if (isDebug)CommonUtil.printNumbered("->countColDef:" + columnCount);
			// At least one column is required, and fewer than 32767.
			if (columnCount <= 0||columnCount>=Short.MAX_VALUE) {
				throw new Exception("Table column number is unknown or invalid!");
			}//endif
			
			//TABLE DEFINITION ARRIVED!
			
			context.clearColumns();
			
			for (int idx = 0; idx < columnCount; idx++) {
				String colDefOrj = CommonUtil.trimString(colDefListOrj.get(idx));
				if (isDebug)CommonUtil.printNumbered("->colDef(" + idx + "):" + colDefOrj);
				
				ColumnMeta colp = new ColumnMeta(colDefOrj);
				context.addColumn(colp);
			}//end-for
			
			//
			//SKIP REAL ROW STATUS FIELDS
			//
			
			long lenBlank = fieldDefsSize;
			// Skips the reserved blank block, which must be exactly fieldDefsSize bytes as
			// createTable wrote it.
			skipBytes(dataFile,lenBlank);
				
			// Reads the 2 line-end bytes. Afterwards the pointer must land exactly on the stored
			// header size, for example 4096; this confirms that every field width matched.
			byte[] ba = this.readBytes(dataFile,2);		
			checkRow(ba,2,null);
			
			//examine
			if(fixTableAttributesCtrl!=dataFile.getFilePointer()){
				throw new Exception("Table data file header length is invalid!");
			}
			return true;
	}

	//DATAFILE OPERATIONS START
	//__DATA_FILE_OPERATIONS_OPEN_START__
	
	private boolean openFile(String fileMode,boolean readHeader) throws FileNotFoundException{
		// The handle is cleared first, so a failed open leaves the object in its closed state.
		dataFile = null;

		String tableFileName = getAlias();
		if (CommonUtil.isEmpty(tableFileName))return false;
		// The database-file form of the alias is preferred, and the alias itself is used as the
		// path only when that file does not exist.
		File tf = new File(CommonUtil.getDbFileName(tableFileName));
		if (!tf.exists()) {
			tf = new File(tableFileName);
			}//endif
		// The header is read in the same call, so the context always describes the file it was
		// read from. If reading fails, the file is closed before the error is rethrown or false is
		// returned.
		dataFile = new RandomAccessFile(tf, fileMode);
		if(readHeader){
			boolean stageChecker=true;
			try{
			//read fixed fields & info
			stageChecker = readHeader();
			}catch(Exception err){
				closeData();
				throw err;
				}//end-try
				
			if(!stageChecker){
				closeData();
				return false;
				}//endif
			}
			
		boolean dspManipMsg = CommonUtil.isDebugLevel2();
		if (dspManipMsg) {
			CommonUtil.printNumbered(CommonUtil.lineSeparator + getFileName()
			+ " Manage file opened." + CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
		}//endif
	
		return true;
	}
	
	private boolean openFileWithMode(String fileMode) throws FileNotFoundException{
		return this.openFile(fileMode,true);
	}

	private boolean openForRead() throws FileNotFoundException {
		return this.openFileWithMode("r");
	}

	private boolean openForWrite() throws FileNotFoundException {
		return this.openFileWithMode("rw");
	}

	private void readBytesAt(byte[] b,long inputPos)throws IOException{
		// Reads into the whole buffer from the current pointer; checkRow is given the byte count
		// actually read, so a short read at end of file can be detected.
		int readen = dataFile.read(b);
		checkRow(b,readen,inputPos);
	}
	
	/**
	 * Opens the file on first use, so callers never need to open it explicitly. The mode comes
	 * from fileType: 1 reads, 3 writes, and any other value refuses.
	 */
	private boolean ensureOpen() throws FileNotFoundException {
		if (dataFile != null)
			return true;
		if (fileType == 1) {
			return openForRead();
		}//endif
		if (fileType == 3) {
			return openForWrite();
		}//endif
		return false;
	}
	
	public boolean closeFile()throws IOException{
		// The handle is cleared only when the close succeeds; otherwise it stays set.
		boolean closed = closeFile(dataFile);
		if(closed)dataFile = null;
		return closed;
	}
	
	public boolean closeData() {
		boolean rs=false;
		// Wraps closeFile so that cleanup in finally blocks cannot throw; errors are logged and
		// false is returned.
		try{
			rs=this.closeFile(); 
			}catch(Exception err){
				AppLogger.getInstance().error("closeRANDOMData:"+CommonUtil.describeExceptionShort(err));
				}//end-try
		return rs;
	}
	//__DATA_FILE_OPERATIONS_OPEN_END__

	protected int insertRows(ArrayList<Object[]> rowList) {
		// Inserts each row on its own and counts the successes. A failed row does not stop the
		// rest, but an exception thrown from insertRow ends the loop.
		int isSum = 0;
		int rowCount = CommonUtil.listSize(rowList);
		boolean isDebug = CommonUtil.isDebugLevel2();
		for (int idx = 0; idx < rowCount; idx++) {
			Object[] va = rowList.get(idx);
			if (isDebug) CommonUtil.printNumbered(CommonUtil.lineSeparator + "->insertRows(" + getFileName() + ").order" + Integer.toString(idx + 1) + ":");
			boolean is = insertRow(va);
			if (is)isSum++;
		}//end-for
		return isSum;
	}
		
	protected int insertRowsLocked(ArrayList<Object[]> rowList) throws InterruptedException, SQLException {
		int isSum = -0;
		FileDbManager fm = FileDbManager.getInstance();
		String tableFileName = context.getShortDataFileName();
		// The insert lock is keyed by the short data-file name and held for the whole batch, so
		// slot reuse and appends cannot interleave with another insert on that table.
		fm.lockInsert(tableFileName);
		try {
			isSum = insertRows(rowList);
		} finally {
			fm.releaseInsert(tableFileName);
		}//end-try
		return isSum;
	}
	
	protected int insertRowsAndClose(ArrayList<Object[]> rowList) throws InterruptedException, SQLException {
		int isSum = -0;
		try {
			isSum = this.insertRowsLocked(rowList);
		} finally {
			closeData();
		}//end-try
		return isSum;
	}
	
	protected boolean insertRowLocked(Object[] ra) throws InterruptedException, SQLException {
		boolean is = false;
		FileDbManager fm = FileDbManager.getInstance();
		String tableFileName = context.getShortDataFileName();
		fm.lockInsert(tableFileName);
		try {
			is = insertRow(ra);
		} finally {
			// The file is closed before the lock is released, so the next lock holder reopens it
			// and reads the header again.
			closeData();
			fm.releaseInsert(tableFileName);
		}//end-try
		return is;
	}

	
	@SneakyThrows
	private short[] resolveWhereColumns(String[] colsInWhere,String[] operators,Object[] values) {
			// All three condition arrays must have the same length. Null arrays count as zero,
			// which means no filter.
			int nameCount = CommonUtil.lengthOfStrings(colsInWhere);
			int operatorCount = CommonUtil.lengthOfStrings(operators);
			int valueCount = CommonUtil.lengthOfObjects(values);

			// examine:
			// When nameCount is zero -> return all data.
			if (!(nameCount == operatorCount && nameCount == valueCount)) {
				throw new Exception("Where parameters count is not convenient!");
			}//endif
			
			// Positions the file at the first row before any scan, including an unfiltered one.
			// readNextRow relies on this when it is called with a null row.
			if (!seekToDataStart())
				return null;

			// Null stands for no condition columns; deleteRows and updateRows treat that as zero
			// matches, while selectRows reads every visible row.
			if (nameCount == 0) {
				return null;// in the end all data...
			}//endif

			short[] cps = columnIndexes(colsInWhere);
			return cps;
	}
	
	@SneakyThrows
	private short[] columnIndexes(String[] colsInWhere) {
			// Maps names to column indexes in argument order, so index i of the result lines up
			// with operators[i] and values[i].
			int count = CommonUtil.lengthOfStrings(colsInWhere);
			short[] cps = new short[count];
			for (int idx = 0; idx < count; idx++) {
				String matchName = colsInWhere[idx];
				// An unknown name fails the whole statement before any row is read or written.
				int cidx = context.getColumnIndex(matchName);
				if (cidx < 0) throw new Exception(matchName + " named column invalid!");
				cps[idx] = (short)cidx;
				}//end-for
			return cps;
		}

	public boolean rowMatches(Object[] va,short[] cps, String[] operators, Object[] values) throws SQLException {
		// Every condition must hold (logical AND); the first failing condition rejects the row.
		int count = CommonUtil.lengthOfShorts(cps);
		for (int idx = 0; idx < count; idx++) {
			// The conditions are checked against the row's decoded values, indexed by the column
			// positions from columnIndexes.
			Object manipValue = va[cps[idx]];
			if (ColumnTypeUtil.evaluateCondition(manipValue,values[idx],operators[idx]) == false) {
				return false;
			}//endif
		}//end-for
		return true;
	}

	public ArrayList selectRows(String[] colsInWhere, String[] operators,Object[] values, Integer rowLimit) throws IOException, SQLException {
		/*
		 *  SELECT for one table
		 */
		short[] cps = resolveWhereColumns(colsInWhere,operators,values);
		// A limit of zero or less means no cap.
		int maximumRows = CommonUtil.toInt(rowLimit);

		ArrayList<RowBase> matchedRows = new ArrayList<RowBase>();
	
		int rowFound = 0;
		RowBase row = null;
		// Passing the previous row lets readNextRow compute the next position from that row's
		// stored position.
		while ((row = readNextVisibleRow(row)) != null) {
			Object[] va = row.getValues();
			boolean is = rowMatches(va,cps, operators, values);
			if (!is)continue;
			matchedRows.add(row);
			rowFound++;
			// The count includes only matching rows; skipped and deleted rows do not count toward
			// the limit.
			if ((maximumRows > 0) && (rowFound >= maximumRows))
				break;
			}//end-while
		
		return matchedRows;
	}
	
	public ArrayList selectRowsByColumn(String colName,String operator,Object value,Integer rowLimit) throws IOException, SQLException {
		// Wraps a single condition into the array form that selectRows expects.
		String[] colsInWhere = new String[] { colName };
		String[] operators = new String[] { operator };
		Object[] values = new Object[] { value };
		return selectRows(colsInWhere, operators, values, rowLimit);
	}

	public ArrayList selectAllRows() throws IOException, SQLException {
		// Null condition arrays pass the count check as zero and select every visible row.
		String[] colsInWhere = null ;
		String[] operators = null;
		Object[] values = null;
		return selectRows(colsInWhere, operators, values, noRowLimit);
	}
	
	public ArrayList selectRowsByValue(String colName,Object searchValue,Integer rowLimit) throws IOException, SQLException {
		String operator = "=";
		return selectRowsByColumn(colName, operator, searchValue, rowLimit);
	}
	
	public RowBase findFirstRow(String colName,String operater,Object colValue)throws IOException, SQLException{
		// Asks for at most one row, so the scan stops at the first match.
		ArrayList rowbs=selectRowsByColumn(colName, operater, colValue, singleRowLimit);
		if(rowbs==null||rowbs.isEmpty())
		return null;
		return (RowBase)rowbs.get(0);
	}
	
	public RowBase findFirstRowByValue(String colName,Object searchValue)throws IOException, SQLException{
		ArrayList rowbs=selectRowsByValue(colName, searchValue, singleRowLimit);
		if(rowbs==null||rowbs.isEmpty())
		return null;
		return (RowBase)rowbs.get(0);
	}

	protected int deleteRows(String[] colsInWhere,String[] operators,Object[] values,Integer rowLimit)throws IOException, SQLException{
		/*
		 * DELETE for one table
		 */
		short[] cps = resolveWhereColumns(colsInWhere,operators,values);
		// A delete with no condition removes nothing and returns 0; it never deletes every row.
		int cpsLength = cps==null?0:cps.length;
		if(cpsLength==0)
		return 0;
		
	    // A limit of zero or less deletes every matching row.
	    int maximumRows = CommonUtil.toInt(rowLimit);

		//action
		int rowFound=0;
		
		RowBase row = null;
		while ((row = readNextVisibleRow(row)) != null) {
			Object[] va = row.getValues();
			boolean is = rowMatches(va,cps,operators,values);
			if(!is)continue;
			
			is =deleteRow(row);
			// A row whose delete returns false is neither counted nor held against the limit.
			if(!is)continue;
			rowFound++;
			if ((maximumRows > 0) && (rowFound >= maximumRows))
				break;
			}//end-while
		return rowFound;
	}
	
	protected int deleteRowsAndClose(String[] colsInWhere, String[] operators,Object[] values,Integer rowLimit ) throws IOException, SQLException {
		int delSum = -0;
		try {
			delSum = deleteRows(colsInWhere, operators, values, rowLimit);
		} finally {
			closeData();
		}//end-try
		return delSum;
	}

	
	//Update Opt
	@SneakyThrows
	protected int updateRows(String[] colsInWhere,String[] operators,Object[] valuesInWhere, String[] colsInSet,Object[] valuesInSet, Integer rowLimit ) {
			// As with delete, an update without a WHERE condition changes no rows.
			short[] cps = resolveWhereColumns(colsInWhere,operators,valuesInWhere);
			// A missing or null WHERE array gives a length of zero here.
			int cpsLength = CommonUtil.lengthOfShorts(cps);
			if (cpsLength == 0)
				return 0;

			int setColumnCount = CommonUtil.lengthOfStrings(colsInSet);
			if (setColumnCount == 0) {
				throw new Exception("Set parameter name and value is required!");
			}//endif
			
			int setArgCount = CommonUtil.lengthOfObjects(valuesInSet);
			if (!(setColumnCount == setArgCount)) {
				throw new Exception("Set parameters count is not convenient!");
				}//endif

			// SET column names are resolved before the scan, so a bad name fails before any row
			// changes.
			short[] cpsInSet = columnIndexes(colsInSet);
			int maximumRows = CommonUtil.toInt(rowLimit);

			// action
			int rowFound = 0;
			RowBase row = null;
			while ((row = readNextVisibleRow(row)) != null) {
				Object[] va = row.getValues();
				boolean is = rowMatches(va,cps,operators,valuesInWhere);
				if (!is)continue;
				
				// The new values overwrite the matched row's decoded values in place; updateRow
				// then writes the whole row back at its original position.
				for(int idx=0;idx<setColumnCount;idx++) {
					int cidx = cpsInSet[idx];
					va[cidx]=valuesInSet[idx];
				}//end-for
				
				is = updateRow(row);
				// Only rows that were actually rewritten count toward the result and the limit.
				if (!is)continue;
				
				rowFound++;
				if ((maximumRows > 0) && (rowFound >= maximumRows))
					break;
			}//end-while
			return rowFound;
	}
	
	protected int updateRowsAndClose(String[] colsInWhere,String[] operators,Object[] valuesInWhere, String[] colsInSet,Object[] valuesInSet, Integer rowLimit) {
		// The file is closed even if updateRows throws.
		int delSum = -0;
		try {
			delSum = updateRows(colsInWhere,operators,valuesInWhere, colsInSet,valuesInSet,rowLimit);
		} finally {
			closeData();
		}//end-try
		return delSum;
	}
	
	//READ a ROW
	protected RowBase readRowAt(Long inputPos) throws IOException{
		// Returns null when the file cannot be opened, and also at end of data, which callers use
		// to stop their loops.
		boolean opened = ensureOpen();
		if(!opened)
			return null;
		
		long rowPos2 = dataFile.getFilePointer();
		// A null position continues from the current file pointer; a pointer of 0 means nothing
		// has been read yet, so it jumps past the header.
		if(inputPos==null){
			// Example: with a header size of 4096, the first read starts at 4096.
			if(rowPos2==0){
				int dataStartPos = context.getInfoHeaderSize();
				if(dataStartPos>0){ //over header
					rowPos2 = dataStartPos;
					dataFile.seek(rowPos2);
					}
				}else{
					;//Do nothing. DataFile position automatically moves after reading..
					}
			inputPos=rowPos2;
		}else{
			long desiredPos =inputPos;
			// Seeks only when the pointer is not already at the requested row.
			if(rowPos2!=desiredPos){
				rowPos2 = desiredPos;
				dataFile.seek(rowPos2);
				}
			}//inner-if
		
		//Conditions For EndOfFile
		int rowSize = context.getRowSize();
		// A row that would end past the end of file counts as end of data; with change tracking
		// on, the file is also closed here.
		if (rowPos2 + rowSize > dataFile.length()) {
			if(trackChanges)closeFile();
			return null;
			}//end-if
		
		//dataFile position automatically moves after reading..
		byte recStatus = dataFile.readByte();
		
		// The status byte has already been read, so the rest of the row is rowSize - 1 bytes,
		// including the trailing line end.
		byte[] rowByte = new byte[rowSize - 1];
		readBytesAt(rowByte, rowPos2+1);
		int pos = 0;
	
		RowBase row = new RowBase();
		
		row.setRowDataPos(inputPos);
		row.setRecStatus(recStatus);	
		
		// Fixed row prefix after the status byte: 5 base-36 characters for conId, 1 for the temp
		// status, 13 for the sign, then 52 blank bytes. Column values therefore begin at offset 71
		// of this buffer.
		String spart = new String(rowByte, pos, 5);
		spart = CommonUtil.trimString(spart); //PERFORMANCE:
		Short conId = Base36Codec.decodeShortOrNull(spart);
		row.setConIdNew(conId);
	
		pos += 5;
		spart = new String(rowByte, pos, 1);
		spart = CommonUtil.trimString(spart); //PERFORMANCE:	
		Byte tempStatus = Base36Codec.decodeSingleChar(spart);
		row.setTempStatus(tempStatus);
		
		pos += 1;//Long
		spart = new String(rowByte, pos, 13);
		spart = CommonUtil.trimString(spart); //PERFORMANCE:
		Long sign = Base36Codec.decodeLongOrNull(spart);
		row.setSignNanoNew(sign);
		
		pos += 13;
		//skip the blank fixed area before the column values
		pos += 52;
		// The status byte is passed along because decodeRow decodes char columns differently when
		// isDigitCode holds for it.
		Object[] dataArray = decodeRow(recStatus,rowByte, pos, context);
		row.setValues(dataArray);

		if(CommonUtil.isDebugLevel2())CommonUtil.printNumbered("fetchRow("+getFileName()+").rafDataFile("+inputPos+"):"+CommonUtil.lineSeparator+row);
		return row;
	}
	

	protected RowBase readNextRow(RowBase row) throws IOException{
		// The next row's position is this row's position plus rowSize. Example: 4096 + 200 = 4296.
		// With a null row, the read continues from the current pointer.
		Long base=null;
		if(row!=null){
			base = CommonUtil.toLong(row.getRowDataPos())+context.getRowSize();
		}
		return readRowAt(base);
	}
	
	protected RowBase readNextVisibleRow(RowBase currentRow) throws IOException{
		RowBase row =currentRow;
		// Keeps reading until it finds a row not marked with the minus code. Updated rows, which
		// carry the star code, are returned like any other.
		while(true){
		row = readNextRow(row);
		if(row==null)//EndOfFile
			return null;
		byte recStatus = CommonUtil.toByte(row.getRecStatus());
		boolean isDeleted = this.isMinusCode(recStatus);
		if(isDeleted)continue;
		return row;
			}
		}
	
	private Long findDeletedSlot() throws IOException{
		// Searches the recorded deleted range for a reusable row slot. It returns the slot
		// position, or null when the range is missing or holds no deleted row; in that second case
		// it rewrites the range fields to record the result.
		if(dataFile==null||context==null)
		return null;

		// Both pointers are read from the file header itself, not from the context, so an earlier
		// delete or truncate is already reflected.
		Long rowDeletedStartPos = readFirstPos(dataFile); //must be defined before update by delete
			
		if(rowDeletedStartPos==null)return null;
			
		Long rowDeletedEndPos = readSecondPos(dataFile); //must be defined before update by delete

		boolean isDebug = CommonUtil.isDebugLevel2();
		if(isDebug)CommonUtil.printNumbered(CommonUtil.lineSeparator+"findDeletedRowDataStartPosition.rowDeletedStartPos:"+rowDeletedStartPos+", rowDeletedEndPos:"+rowDeletedEndPos);
		if(rowDeletedEndPos==null)return null;

		int rowSize = context.getRowSize();

		long lDeletedStart = rowDeletedStartPos;
		long lDeletedEnd = rowDeletedEndPos;
	
		long lLoopStart = lDeletedStart;
		long lLoopSize = 0;
		Long returnRowPos=null;
		// At most 32768 rows are checked per call (the count runs from 0 to 32767), which bounds
		// the cost of each insert.
		int maxLoopSize = 32767;
		int lLoopCount = 0;
		try{
			// Example: start 4096, end 4496, rowSize 200 checks 4096, 4296 and 4496; if none is
			// deleted, lLoopStart reaches 4696 and the loop ends.
			while(lLoopStart <= lDeletedEnd && lLoopCount <=maxLoopSize){	
				//dont close this file during this loop!,no transaction id or commit yet..
				lLoopSize = lLoopStart + rowSize;
				
				lLoopCount++;
				dataFile.seek(lLoopStart);
				byte recStatus=dataFile.readByte();
				boolean isDeleted = this.isMinusCode(recStatus);
				if(isDeleted){
					returnRowPos=lLoopStart;
					break;
					}//endif
				lLoopStart=lLoopSize;	
				}//end-while
		}catch(Exception err){
			// After an error these values make lLoopStart greater than lDeletedEnd, so the range
			// is cleared below and the insert appends.
			lLoopStart = 1;
			lDeletedEnd = 0;
			}//endtry

		if(isDebug)CommonUtil.printNumbered("-NewData, ScanDeletedRows lDeletedStart:"+lDeletedStart+", lDeletedEnd:"+lDeletedEnd+", returnRowPos:"+returnRowPos);
		if (returnRowPos!=null)return returnRowPos;

		// RESET FALSE DATA: 
		boolean upgradeTableFileDeletedPositions = false;
		// The whole range was scanned without finding a deleted row, so both pointers are cleared
		// and later inserts skip the scan.
		if (lLoopStart > lDeletedEnd) {
			upgradeTableFileDeletedPositions = true;
			rowDeletedStartPos = null;
			rowDeletedEndPos = null;
			
		} else {
			// The scan stopped at its count limit, so the start pointer moves to the first row not
			// yet checked, and the next call continues from there.
			if(lLoopSize > 0){
				upgradeTableFileDeletedPositions = true;
				rowDeletedStartPos = lLoopSize;
				}//endif
		}//endif
	
		if(upgradeTableFileDeletedPositions){
			writeFirstPos(dataFile, rowDeletedStartPos);
			writeSecondPos(dataFile, rowDeletedEndPos);
		}//endif		
		return returnRowPos;
		
	}

	private Object[] decodeRow(byte recStatus,byte[] rowBytes,int pos,ColumnList context) throws UnsupportedEncodingException{
		// Decodes each column from its fixed-width field in definition order. Blank fields become
		// null, and values are converted according to the column's type code.
		ArrayList<ColumnMeta> planList=context.getColumns();
		int planSize=context.getColumnCount();
	
		String fileCharsetName = getEncoding();
		Object[] dataArray = new Object[planSize];
		String seg = null;
		
		// Char columns are passed through StringUtil.decodeStored only when isDigitCode holds for
		// the row's status byte.
		boolean isDigit = isDigitCode(recStatus);
		
		for (int idx = 0; idx < planSize; idx++) {
			ColumnMeta colPlan = planList.get(idx);
			// Each field takes exactly getStoreSize bytes; pos advances by that amount whether or
			// not the value is empty.
			short keepLen =colPlan.getStoreSize();
		
			//if fileCharsetName is null then encoding defaults to the platform default
			if(fileCharsetName!=null)
				seg = new String(rowBytes, pos, keepLen, fileCharsetName);
			else 
				seg = new String(rowBytes, pos, keepLen);//performance
			
			byte dataType = colPlan.getTypeCode();
			
			String data = CommonUtil.trimString(seg); 
			//char values keep their leading blanks unless they are blank entirely
			if(dataType=='c'){
				int dataStrLen = CommonUtil.lengthOf(seg);
				// In this case the untrimmed field is kept, so trailing padding stays as well.
				// Example: with a width of 6, "  ab  " is returned unchanged, while a field of
				// only blanks becomes empty and then null.
				if(dataStrLen>1&&seg.charAt(0)==' '){
					if(!CommonUtil.isEmpty(data))
					data = seg;
					 }
				}
				
			seg = data;
			pos=pos+keepLen;
		
			Object colData = null;
			// An empty field decodes to null for every type, matching encodeRow, which writes
			// blanks for empty nullable values.
			if(CommonUtil.isEmpty(seg)){
				colData = null;
			}else{
				if(dataType=='c'){
				
						String colStr=seg;
						
						if(isDigit) colStr = StringUtil.decodeStored(colStr);
						
						colData=colStr;
					
				}else if (dataType=='i'){
					colData = Base36Codec.decodeIntBoxed(seg);
				}else if (dataType=='l'){
					colData = Base36Codec.decodeLongBoxed(seg);
				}else if (dataType=='s'){
					colData = Base36Codec.decodeShortBoxed(seg);
				}else if (dataType=='b'){
					colData = Base36Codec.decodeByteBoxed(seg);
					
				}else if (dataType=='n'){//Normal BigDecimal
					// Both 'n' and 'e' columns are stored in the same BigDecimal text form, so
					// they decode the same way.
					colData = Base36Codec.decodeBigDecimal(seg);
				}else if (dataType=='e'){
					colData = Base36Codec.decodeBigDecimal(seg);
				}else if(dataType=='d'){
					colData = Base36Codec.decodeDate(seg);
				}else if(dataType=='t'){
					colData = Base36Codec.decodeTimestamp(seg);		
				}else{
					//unknown data type gives an empty value
					colData = null;
					}//endif
				}//endif
			dataArray[idx] = colData;
			}//end-for
		
	return dataArray;
	}

	public boolean seekToDataStart() throws IOException {
		boolean opened = ensureOpen();
		if (!opened)
			return false;
		// Seeks only when the pointer is not already at the first row.
		long pointer = dataFile.getFilePointer();
		int dataStartPos = context.getInfoHeaderSize();
		if (pointer != dataStartPos) {
			dataFile.seek(dataStartPos);
		}//end-if
		return true;
	}
	
	@SneakyThrows
	private int encodeRow(ByteBuilder toRec, ColumnList plan,Object[] args) {
			// Encodes each value into its fixed-width field in column order. A null builder only
			// validates. Returns the column count, or 0 without writing anything when the value
			// count differs from the column count.
			int planSize = plan==null?0:plan.getColumnCount();	
			int argSize = CommonUtil.lengthOfObjects(args);
			if (planSize != argSize)return 0;
			
			boolean forAdmin = isAlternateMode();
			for (int idx = 0; idx < planSize; idx++) {
				ColumnMeta colPlan = plan.getColumn(idx);
				short keepLen = colPlan.getStoreSize();
						
				Object argument = args[idx];
				// Empty values are allowed only in nullable columns and are stored as blanks the
				// full width of the field.
				if(CommonUtil.isEmptyObject(argument)){
					if(!colPlan.isNullable()){ //PERFORMANCE: Can be checked before in query, but here easy here
						throw new SQLException(colPlan.getName()+" column can not be NULL or EMPTY!");
						}//endif
					if(toRec!=null){
						String manipValue = CommonUtil.spaces(keepLen);
						toRec.writeString(manipValue);
						}
				}else{
					byte dataType = colPlan.getTypeCode();
					if(dataType=='c'){
						//PERFORMANCE: trimming operations are removed. When it coming here then it is valid data.
						String manipValue = CommonUtil.toDisplayString(argument);
						int manipLen=CommonUtil.lengthOf(manipValue);
						short precisionVal = colPlan.getPrecision();
						// Char values are limited by the column precision, counted in characters.
						if(manipLen>precisionVal){
							throw new SQLException(colPlan.getName()+" column size can be maximum:"+precisionVal+" characters!"+CommonUtil.lineSeparator+"ManipValue: "+manipValue);
							}//endif
						
						// Char values are written through writeString, which pads them to keepLen
						// and applies the alternate-mode encoding when isAlternateMode is set.
						writeString(toRec,manipValue, keepLen, forAdmin);	
					}else {
						
						String manipValue = null;
						if(dataType=='i'){
							Double dvalue = CommonUtil.toDouble(argument);
							if(dvalue==null)
							throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
								
							// The int range is checked on the double before rounding; the value is
							// then rounded to a whole number and stored in base 36, right-aligned.
							boolean isInOfDataLimits=CommonUtil.isIntRange(dvalue);
							if (!isInOfDataLimits){
								throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow"));
							}
							manipValue = CommonUtil.padLeftSpaces(Base36Codec.encode((int)CommonUtil.roundTo(dvalue,0)), keepLen);
						}else if(dataType=='n'){
							BigDecimal dvalue = CommonUtil.toBigDecimal(argument);
							if(dvalue==null)
							throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
								
							short scaleValue =colPlan.getScale();
							// Extra fraction digits are rounded half-up to the column scale.
							// Example: with scale 2, 3.14159 becomes 3.14.
							if (dvalue.scale() > scaleValue){	//control implementation
								dvalue = dvalue.setScale(scaleValue, BigDecimal.ROUND_HALF_UP);
							}//endif	

							short precisionVal = colPlan.getPrecision();
							// Integer digits allowed = precision - scale. Example: precision 8
							// with scale 2 allows 6 integer digits, so 1234567.5 is rejected.
							int numberDigitLen = precisionVal-scaleValue;//column len - fraction len
							boolean isInOfDataLimits = CommonUtil.fitsPrecision(dvalue, numberDigitLen);
							if (!isInOfDataLimits){
								throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow")+" Number part can be "+numberDigitLen+" digit!");
								}//endif
												
							manipValue = CommonUtil.padLeftSpaces(Base36Codec.encodeBigDecimal(dvalue),keepLen);
						}else if ((dataType=='e')){
							BigDecimal dvalue = CommonUtil.toBigDecimal(argument);
							if(dvalue==null)
							throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
								
							short scaleValue =colPlan.getScale();
							if (dvalue.scale() > scaleValue){	//control implementation
								dvalue = dvalue.setScale(scaleValue, BigDecimal.ROUND_HALF_UP);
							}//endif	
							
							short precisionVal = colPlan.getPrecision();
							int numberDigitLen = precisionVal-scaleValue;//column len - fraction len
							boolean isInOfDataLimits = CommonUtil.fitsPrecision(dvalue, numberDigitLen);
							if (!isInOfDataLimits){
								throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow")+" Number part can be "+numberDigitLen+" digit!");
								}//endif
												
							manipValue = CommonUtil.padLeftSpaces(Base36Codec.encodeBigDecimal(dvalue), keepLen);//left padding
						}else if (dataType=='d'){
							Date dvalue = CommonUtil.toSqlDateOrNull(argument);
							if(dvalue==null)
							throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
							// Dates carry no time of day: if the compact time part is not zero,
							// the value is moved to the start of its day before encoding.
							Object otherPart = CommonUtil.formatDate(dvalue, CommonUtil.compactTimePattern);
							int zamanDegeri=CommonUtil.toInt(otherPart);
							if(zamanDegeri!=0){
								dvalue=CommonUtil.toSqlDateStartOfDay(dvalue);
								}//endif
							manipValue=CommonUtil.padRightSpaces(Base36Codec.encodeDate(dvalue),keepLen);
						}else if ((dataType=='t')){
							Timestamp dvalue = CommonUtil.toTimestampOrNull(argument);
							if(dvalue==null)
							throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
							manipValue=CommonUtil.padRightSpaces(Base36Codec.encodeTimestamp(dvalue),keepLen);
						}else if (dataType=='l'){
							BigDecimal dvalue = CommonUtil.toBigDecimal(argument);
							if(dvalue==null)
							throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
							
							// The range is checked before conversion, so longValue below cannot
							// silently wrap.
							boolean isLongSizeOfData = CommonUtil.isWithinLongRange(dvalue);
							if (!isLongSizeOfData){
								throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow"));
								}//endif
							
							// Rounds half-up by adding the difference between the rounded value
							// and the truncated value. Example: 2.5 gives 3 - 2 = 1, so 3 is
							// stored; -2.5 gives -3 - (-2) = -1, so -3 is stored.
							long trunkValue = 0;
							int scale = dvalue.scale();
							if(scale>0)
							trunkValue = dvalue.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() - dvalue.longValue();
							
							long longValue = dvalue.longValue()+trunkValue;
							manipValue = CommonUtil.padLeftSpaces(Base36Codec.encode(longValue), keepLen);
						}else if (dataType=='s'){
							Double dvalue = CommonUtil.toDouble(argument);
							if(dvalue==null)
							throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
							
							boolean isInOfDataLimits=CommonUtil.isShortRange(dvalue);
							if (!isInOfDataLimits){
								throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow"));
							}
							// As with int, the short range is checked first, and then the rounded
							// value is encoded; byte columns below follow the same pattern.
							manipValue = CommonUtil.padLeftSpaces(Base36Codec.encode((short)CommonUtil.roundTo(dvalue,0)), keepLen);
						}else if (dataType=='b'){
							Double dvalue = CommonUtil.toDouble(argument);
							if(dvalue==null)
							throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
							
							boolean isInOfDataLimits=CommonUtil.isByteRange(dvalue);
							if (!isInOfDataLimits){
								throw new SQLException(colPlan.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow"));
							}
							manipValue = CommonUtil.padLeftSpaces(Base36Codec.encode((byte)CommonUtil.roundTo(dvalue,0)), keepLen);
						}else {
							throw new SQLException(colPlan.getName() + " column data type:"+argument.getClass().getName()+" invalid!");
							}//endif
								
						// Every non-char encoding must fill the field exactly. An encoded value
						// longer than keepLen would shift every later column, so it is rejected
						// here.
						if(keepLen!=CommonUtil.lengthOf(manipValue)){
							throw new Exception(colPlan.getName()+" named column data("+argument+") could not be written to admin data file! Please, inform the problem.");
							}//endif
						// Writing happens only after the checks pass, so a null builder turns this
						// method into a validation pass.
						if(toRec!=null)toRec.writeString(manipValue);
						}//endif
					}//endif
				}//end-for
				
			return planSize;
	}
	
	private boolean writeRow(RowBase row)throws IOException{	
		// Rebuilds the whole row from RowBase and writes it at the row's recorded position. Both
		// insert (for a new or reused slot) and update use it.
		boolean opened=ensureOpen();
		if(!opened)
			return false;

		// A row without a position cannot be written, because this method never chooses a position
		// itself.
		Long inputPos = row.getRowDataPos();//UPDATE/DELETE
		if (inputPos == null) {
			return false;
		}//endif
		
		/*MANIPULATE ROW ON MEMORY*/
		int rowSize = context.getRowSize();
		ByteBuilder sb = new ByteBuilder(rowSize);
	
		// The byte layout here must match what readRowAt parses: status, 5-character conId,
		// 1-character temp status, 13-character sign, then 52 blanks.
		sb.writeByte(CommonUtil.toByte(row.getRecStatus()));
		
		Short conId = row.getConIdNew();
		sb.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(conId), 5));
	
		Byte lockCode = row.getTempStatus();
		sb.writeString(CommonUtil.padRightSpaces(Base36Codec.encodeChar(lockCode),1));
			
		// Every write gets a fresh sign value, and the in-memory row is updated to match what goes
		// on disk.
		Long sign =CommonUtil.nextUniqueNanos();
		row.setSignNanoNew(sign);
		sb.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(sign),13));
		
		//Keep the fixed blank area
		sb.writeString(CommonUtil.spaces(52));

		// The encodeRow result is not checked here; checkRow below compares the finished bytes
		// against rowSize.
		encodeRow(sb,context, row.getValues());
		sb.writeString(getLineEnd()); 
		byte[] rowByte = sb.getBytes();
		
		// The row must total exactly rowSize bytes, or neighbouring rows would be overwritten.
		checkRow(rowByte,rowSize,inputPos);
		
		long inputPosition = CommonUtil.toLong(inputPos);
		// Seeks first, so that checkWritePosition can confirm the pointer really is at the target.
		dataFile.seek(inputPosition);
		
		checkWritePosition(dataFile,inputPosition);
		dataFile.write(rowByte);
		
		if(CommonUtil.isDebugLevel2())CommonUtil.printNumbered(CommonUtil.lineSeparator+"writeRowOnFile("+getFileName()+"):"+CommonUtil.lineSeparator+row);
		
		return true;
	}

	@SneakyThrows
	private void checkWritePosition(RandomAccessFile plan,long inputPosition) {
			// The write is refused if the pointer is inside the header or is not at the expected
			// row position; only then is the record positioned for writing.
			long filePointer = plan==null?0:plan.getFilePointer();
			int dataStartPos = context.getInfoHeaderSize();	
			if (filePointer < dataStartPos){
				throw new Exception("Data can not be written on to table header part!");
			}//endif
			if (filePointer != inputPosition) {
				throw new Exception("Table file position is not convenient!");
			}//endif
			seekRecord(plan,inputPosition);
	}
	
	//Internal insert
	@SneakyThrows
	private boolean insertRow(Object[] args){
			// Validates the values, picks a slot (a reused deleted row or the end of file), and
			// writes a fresh row with the plus status. Returns whether the row was written.
			int argSize =CommonUtil.lengthOfObjects(args);
			if (argSize==0)throw new Exception("No data for insert!");
			
			boolean opened=ensureOpen();
			if(!opened)return false;
			
			int planSize = context.getColumnCount();
			if (planSize!=argSize)throw new Exception("Data number to be inserted is not convenient!");
		
			boolean isDebug = CommonUtil.isDebugLevel2();
			//Manipulate Append or Update:
			Long dataPosition;
			// This must run before the position is chosen, because it may also rewrite the
			// deleted-range pointers in the header.
			Long deletedPosition = findDeletedSlot();
			if (deletedPosition!=null){
					dataPosition = deletedPosition;
					if(isDebug)CommonUtil.printNumbered("-insertRowData.fromDeletedPos:"+dataPosition);
				}else {
					// Appending at the current length works because the file always ends on a row
					// boundary.
					dataPosition = dataFile.length();
					if(isDebug)CommonUtil.printNumbered("-insertRowData.fromAppendPos:"+dataPosition);
					}//endif
	
			RowBase row = new RowBase();
			row.setRowDataPos(dataPosition);
			
			// The plus code marks the row as live, so readNextVisibleRow returns it.
			byte recStatus = this.getPlusCode();
			row.setRecStatus(recStatus);
			row.setValues(args);
			row.markNewRow();

			boolean writed = this.writeRow(row);
			// recoverRecord runs only when a deleted slot was overwritten; plain appends skip it.
			if(writed&&deletedPosition!=null){
				//a deleted slot was reused
				recoverRecord(dataFile,dataPosition);
				}
			return writed;
	}
	
		
	protected boolean deleteRow(RowBase row)throws IOException{
		// Marks the row deleted in place instead of removing it; findDeletedSlot later reuses the
		// slot and truncateEndOfFile can cut it off the end.
		Long inputPos = row.getRowDataPos();//UPDATE/DELETE
		if (inputPos == null) {
			return false;
			}//endif
	
		boolean opened=ensureOpen();
		if(!opened)
		return false;

		// The minus code hides the row from readNextVisibleRow and lets findDeletedSlot and
		// truncateEndOfFile recognise it as free.
		byte rStat = (byte)this.getMinusCode(); 
		row.setRecStatus(rStat);
		//clear lock fields
		row.setConIdNew(null);
		row.setTempStatus(null);
		// A fresh sign is stamped even for a delete, as in writeRow.
		Long sign =CommonUtil.nextUniqueNanos();
		row.setSignNanoNew(sign);
		
		long dataPosition=CommonUtil.toLong(inputPos);
		dataFile.seek(dataPosition);
		checkWritePosition(dataFile,dataPosition);
		// The bytes are produced by buildRowBytes rather than writeRow, after the same header and
		// position check.
		byte[] rowByte = buildRowBytes(row);
		dataFile.write(rowByte);
		
		// repairFile receives the deleted row's position once the bytes are on disk.
		this.repairFile(dataFile,inputPos);
		
		if(CommonUtil.isDebugLevel2())CommonUtil.printNumbered("deleteRow("+getFileName()+"):"+CommonUtil.lineSeparator+row);
		return true;
	}
	
	protected boolean deleteRowAndClose(RowBase row)throws IOException{
		// The file is closed even if the delete throws.
		boolean done =false;
		try{
			done = this.deleteRow(row); 
			}finally{
				closeData();
				}//end-try
		return done;
	}

	protected boolean updateRow(RowBase row)throws IOException{
			
		Long inputPos = row.getRowDataPos();//UPDATE/DELETE
		if (inputPos == null) {
			return false;
			}//endif
		
		boolean opened=ensureOpen();
		if(!opened)
		return false;
		
		// The star code marks an updated row. It is not the minus code, so the row stays visible
		// to scans.
		byte rStat = (byte)this.getStarCode();
		row.setRecStatus(rStat);
	
		// The row is rewritten at its original position, so its size and place in the file do not
		// change.
		boolean is = writeRow(row);
		return is;
		}

	//closes the file after updating
	protected boolean updateRowAndClose(RowBase row)throws IOException{
		// The file is closed whether or not the update succeeds.
		boolean done =false;	
		try{
			done = this.updateRow(row);
			}finally{
				this.closeData();
				}//end-try
		return done;
		}
	
	//UTILITIES START
	protected Long readNumberAt(Long recordPos) throws IOException{
		// Returns null for a missing position or when the file cannot be opened; otherwise it
		// reads the sign stored in the row at that position.
		if(recordPos==null)
			return null;
		boolean is = ensureOpen();
		if(!is)return null;
		
		Long pageNo = readRowSignNano(dataFile,recordPos.longValue());
		return pageNo;
	}
	
	//UTILITIES END
	
	@Override
	public String toString() {
		// Only the class name and the table name are shown.
		StringBuilder st = new StringBuilder();
		st.append(this.getClass().getSimpleName() + "; " + getFileName());
		return st.toString();
		}

}
