/*
 * Reads and writes a fixed-width table data file: a fixed-size text header followed by rows of
 * equal size. Each row has a status byte, a header with connection id, temp status and sign nanos,
 * then Base36 or string encoded column values; full rows end in a line end. Changes of a DML are
 * tracked in a TempTable, and inserts and updates are also written to the file as held rows or
 * temp copies; commitRow/commitTempRows or rollbackRow/rollbackAllPending then settle them. Reads
 * go through readRow and fetchRow, which substitute an updated row's temp copy, and
 * nextVisibleRow/nextRow, which hide rows by connection and status. Index files open lazily and
 * are kept in step by the index row methods, and free slots come from a deleted-row range kept in
 * the header or, for a single-file db, in FileDbManager.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import midavia.column.ByteBuilder;
import midavia.column.ColumnList;
import midavia.column.ColumnMeta;
import midavia.column.Base36Codec;
import midavia.column.DataRow;
import midavia.column.IndexDefinition;
import midavia.column.IndexRow;
import midavia.column.RowBase;
import midavia.column.TableInfo;
import midavia.column.TempTable;
import midavia.column.Condition;
import midavia.common.AppLogger;
import midavia.common.CommonUtil;
import midavia.common.Constants;
import midavia.common.FileUtil;
import midavia.common.StringUtil;

/**
 * Holds one open RandomAccessFile on the data file plus lazily opened index files; context (the
 * table's columns and sizes), dbInfo, fileType and trackChanges are inherited.
 */
public class TableFile extends RecordFileBase {
	/**
	 * Digit widths of the header's size fields: 6 characters for the Base36 header size and the
	 * column-def size, 3 for the index-def size.
	 */
	private final byte colDefLength = 6, indexDefLength = 3;
	/**
	 * The header fields written by create add up to 5+5+10+6+1+15+30+13+13+6+3 = 107 characters.
	 * With these 2487 filler spaces and the 2-byte line end that readHeader checks, they make the
	 * 2596 bytes of headerSize, which create verifies with checkRowSize.
	 */
	private final short headerSkipLength = 2487;
	private final int headerSize = 2596;
	/**
	 * Null while the data file is closed; open assigns it and closeDataFile clears it only when
	 * closing succeeds.
	 */
	private RandomAccessFile dataFile = null;
	/**
	 * Index name to IndexDefinition; the source for createIndex, getIndexes and
	 * findIndexesByColumns.
	 */
	private HashMap indexDefs;
	/**
	 * Index name to IndexFile for the indexes opened for this DML. It stays null until getIndexes,
	 * findIndexesByColumns or createIndex fills it, and the first two reset it.
	 */
	private HashMap openIndexes;
	/**
	 * When set, fetchFirst and nextRow go through the primary index built from it instead of
	 * scanning the file.
	 */
	private IndexDefinition tableDef;
	private IndexFile primaryIndex;
	private Condition firstRef, lastRef;
	/**
	 * Pending rows of the current DML, keyed by row position; the write methods require it to hold
	 * an operation.
	 */
	private TempTable tempRows;
	/**
	 * Long data store created on demand by getTempBlocks; closed with the table and rolled back by
	 * rollbackAllPending.
	 */
	private LongDataFile tempBlocks;
	/**
	 * State of the plain file cursor of nextRow: the row last returned, and whether the cursor has
	 * started since seekToData.
	 */
	private RowBase currentRow;
	private boolean rowCursorOpen;
	
	/**
	 * indexProps may be null; then getIndexes opens nothing and getIndex returns null for every
	 * name.
	 */
	public TableFile(TableInfo tablePropInfo, HashMap indexProps, byte fType, boolean lChangeAble) {
		super(tablePropInfo, fType, lChangeAble);
		indexDefs = indexProps;
		openIndexes = null;
		tableDef = null;
		firstRef = null;
		lastRef = null;
		primaryIndex = null;
		tempRows = null;
		tempBlocks = null;
	}
	
	public TableFile(TableInfo tablePropInfo, byte fType, boolean lChangeAble) {
		this(tablePropInfo, null, fType, lChangeAble);
	}
	
	public TableFile(TableInfo tablePropInfo, byte fType) {
		// Any file type of 1 or more makes the table changeable.
		this(tablePropInfo, null, fType, fType >= 1);
	}
	
	public TableFile(TableInfo tablePropInfo, boolean lChangeAble) {
		// File type 1 makes ensureOpen open the data file read-only.
		this(tablePropInfo, null, (byte) 1, lChangeAble);
	}
	
	public TableFile(TableInfo tablePropInfo) {
		this(tablePropInfo, true);
	}
		
	/**
	 * Writes a new table file holding only the header; lForce allows overwriting an existing file.
	 * Failures reach the caller as the original exception through sneakyThrow.
	 */
	public boolean create(boolean lForce) {
		try {
			String sTname, sFname, sTableCharSet, sValue, fNameFull, sCharSetId;
			int nLenName;
			byte[] nameBytes;
			ByteBuilder xBuffer;
			boolean altMode;
			byte[] headerBytes;
			
			sTname = getTableName();
			if (CommonUtil.isBlank(sTname))
				throw new Exception("Table name is unknown!");
			
			sFname = fNameFull = getAlias();
			if (CommonUtil.isBlank(sFname))
				throw new Exception("Table full file name is unknown!");
			
			// New tables always use UTF-8, and the same id is written to the header's charset
			// field.
			sCharSetId = "UTF-8";
			context.setDataCharset(sCharSetId);
			
			altMode = isAlternateMode();
			nameBytes = toBytes(sTname, sCharSetId, altMode);
			nLenName = CommonUtil.lengthOfBytes(nameBytes);
			// The limit applies to the bytes from toBytes, not to characters, and leaves room in
			// the 30-byte name field.
			if (nLenName > 28)
				throw new Exception("Table name can be maximum 28 characters!");
			
			FileUtil fileDB = FileUtil.getInstance();
			if (!lForce && fileDB.exists(sFname))
				throw new Exception(sFname + " named table file is exists! File can not be written on!");
			
			// A context that already has columns is refused; the new file carries no column
			// definitions.
			if (context.getColumnCount() > 0)
				throw new Exception(context + " is full!");
			
			xBuffer = new ByteBuilder(headerSize);
			//Write SignCode
			sValue = "SSHST";
			writeString(xBuffer, sValue, 5, false);
			
			//Write SignVersion
			sValue = "TD";
			writeString(xBuffer, sValue, 5, false);
			
			// The version is written as the text of the double, "1.2", in a 10-character field and
			// kept in the context.
			sValue = Double.toString(1.2);
			writeString(xBuffer, sValue, 10, false);
			context.setTableVersion(1.2);
			
			// The header size is stored in Base36, left-padded with spaces to 6 characters, so
			// readHeader can find where rows begin.
			sValue = CommonUtil.padLeftSpaces((Object) Base36Codec.encode(headerSize), colDefLength);
			xBuffer.writeString(sValue);
			context.setInfoHeaderSize(headerSize);
			
			//Write Flag
			xBuffer.writeByte((byte) getEncodedFlagChar(altMode));
			
			//Write FileCharSetId
			writeString(xBuffer, sCharSetId, 15, altMode);
			
			//Write TableName
			padRow(xBuffer, nameBytes, 30);
			
//			Deleted rows start position
			sTableCharSet = CommonUtil.spaces(13);
			xBuffer.writeString(sTableCharSet);
			
//			Deleted rows end position
			sTableCharSet = CommonUtil.spaces(13);
			xBuffer.writeString(sTableCharSet);
			
//			ColumnDef Size #6
			sValue = CommonUtil.spaces(6);
			xBuffer.writeString(sValue);
//			IndexDef Size #3
			sValue = CommonUtil.spaces(3);
			xBuffer.writeString(sValue);
			
			//Dummy Empty
			sValue = CommonUtil.spaces(headerSkipLength);
			xBuffer.writeString(sValue);
			
//			Line end
			xBuffer.writeString(getLineEnd());
			
			//Write File
			headerBytes = xBuffer.getBytes();
			// Guards the layout: any change in field widths that does not keep the total at
			// headerSize fails here before the file is touched.
			checkRowSize(headerBytes, headerSize, null);
			
			// Creating the file under the getDbFileName path makes open pick that path instead of
			// falling back to the alias.
			fileDB.writeFile(CommonUtil.getDbFileName(fNameFull), "");
			
			// Opened without checks, since a new table has no columns yet.
			if (!open("rw", false))
				return false;
			
			dataFile.write(headerBytes);
			// The result is the close outcome, so a failed close reports false although the header
			// was written.
			return closeDataFile();
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	/**
	 * Single-file databases use the short row header (24 characters after connection id and temp
	 * status instead of 65) and keep their deleted-row range in FileDbManager instead of the file
	 * header.
	 */
	private boolean isTempTable() {
		return dbInfo.isSingleFileDb();
	}
		
	/**
	 * Opens the data file in RandomAccessFile mode sMode and, with lCheck, validates the context
	 * and the header. A blank alias or a failed check returns false with dataFile null; in mode
	 * "r" a missing file raises FileNotFoundException.
	 */
	public boolean open(String sMode, boolean lCheck) throws FileNotFoundException {
		dataFile = null;
		RandomAccessFile raf;
		File tFile;
		String sFile = getAlias();
		if (CommonUtil.isBlank(sFile))
			return false;
		
//		Row size must be greater than zero.
			if (lCheck && context.getRowSize() <= 0)
				return false;
			
//			Table must has at least one column!
			if (lCheck && context.getColumnCount() <= 0)
				return false;
			
		// The database file name derived from the alias is tried first; the alias itself is the
		// fallback path.
		tFile = new File(CommonUtil.getDbFileName(sFile));	
		if (!tFile.exists())
			tFile = new File(sFile);	
		raf = new RandomAccessFile(tFile, sMode);
		dataFile = raf;
		if (CommonUtil.isDebugLevel3()) {
			CommonUtil.printNumbered(CommonUtil.lineSeparator + getTableName() + " Table file opened." 
					+ CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
		}
		
		if (lCheck) {
			// Single-file tables skip the header check and are ready as soon as the file is open.
			if (isTempTable())
				return true;
			else {
				boolean lReaded;
				try {
					lReaded = readHeader();
				} catch (Exception io) {
					// The file is closed on header errors so a failed open leaves no handle
					// behind.
					closeTable();
					throw io;
				}
				
				if (!lReaded) {
					closeTable();
					return false;
				}
			}			
		}
		
		return true;
	}
	
	public boolean openRead() throws FileNotFoundException {
		return open("r", true);
	}
	
	public boolean openReadWrite() throws FileNotFoundException {
		return open("rw", true);
	}
	
	/**
	 * Reads the header field by field in the order create writes it, storing version, header size,
	 * encoded flag and charset in the context. It returns true or throws: a bad sign, a header
	 * size outside 1..32766, or a header that does not end exactly at the stored size all throw.
	 */
	private boolean readHeader() {
		try {
			boolean lTraceOn = CommonUtil.isDebugLevel4();
			String sTemp, sCharSetId, sName;
			Long readValue;
			byte nHeader;
			Integer readLength;
			boolean lEntPQS;
			
			sCharSetId = "UTF-8";
			sTemp = readStringWithCharset(dataFile, 5, sCharSetId, false);		
			if (lTraceOn) CommonUtil.printNumbered("->signCode:" + sTemp);
			checkSign(sTemp);
			
			//Table Sign Version
			sTemp = readStringWithCharset(dataFile, 5, sCharSetId, false);		
			if (lTraceOn) CommonUtil.printNumbered("->signVersionPrefix:" + sTemp);
			
			// Parsed with Double.parseDouble, so a non-numeric field throws NumberFormatException,
			// passed on unchanged.
			sTemp = readStringWithCharset(dataFile, 10, sCharSetId, false);
			context.setTableVersion(Double.parseDouble(sTemp));		
			if (lTraceOn) CommonUtil.printNumbered("->signVersionNumber/tableVersion:" + sTemp);
			
			readValue = readLong(dataFile, colDefLength);
			if (lTraceOn) CommonUtil.printNumbered("->fixTableAttributes: infoSize:" + readValue);
			
			long tableHeaderEnd = CommonUtil.toLong(readValue);
			if (tableHeaderEnd <= 0 || tableHeaderEnd >= Short.MAX_VALUE) {
				sName = getAlias();
				throw new Exception("Table file(" + sName + ") is not convenient!");
			}
			
			context.setInfoHeaderSize((int) tableHeaderEnd);
			
			//Read Encode State
			nHeader = dataFile.readByte();
			// The flag decides how the following string fields (charset and table name) are read.
			lEntPQS = isEncodedFlag(nHeader);
			context.setEncoded(lEntPQS);
			if (lTraceOn) CommonUtil.printNumbered("->infoEncoded:" + lEntPQS);
					
			//fileCharSetName
			sTemp = readStringWithCharset(dataFile, 15, sCharSetId, lEntPQS);
			context.setDataCharset(sTemp);
			if (lTraceOn) CommonUtil.printNumbered("->fileCharsetName:" + sTemp);
			// From here on the charset stored in the header is used, so the table name is decoded
			// with it.
			sCharSetId = sTemp;
			
			//Read TName
			sTemp = readStringWithCharset(dataFile, 30, sCharSetId, lEntPQS);			
			if (lTraceOn) CommonUtil.printNumbered("->tableNameOrj:" + sTemp);
			
			//Read Table Deleted Start Pos Lng.13
			readValue = readLong(dataFile, 13);
			if (lTraceOn) CommonUtil.printNumbered("->tableFileDeletedStartPos:" + readValue);
			
			//Read Table Deleted End Pos Lng.13
			readValue = readLong(dataFile, 13);
			if (lTraceOn) CommonUtil.printNumbered("->tableFileDeletedEndPos:" + readValue);
			
			//Read ColumnDef Size #6
			readLength = readInteger(dataFile, colDefLength);
			if (lTraceOn) CommonUtil.printNumbered("->lenColDef:" + readLength);
			
			//Read IndexDef Size #3
			readLength = readInteger(dataFile, indexDefLength);			
			if (lTraceOn) CommonUtil.printNumbered("->lenIndexDef:" + readLength);
			
			skipBytes(dataFile, headerSkipLength);
			
			//Line end
			checkRowSize(readBytes(dataFile, 2), 2, null);
			
			// Example: a header written by create ends at 2596, the stored size; a file with
			// another layout ends elsewhere and fails here.
			if (tableHeaderEnd != dataFile.getFilePointer())
				throw new Exception("Table data file header length is invalid!");
			return true;
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
		
	/**
	 * dataFile stays set when closeFile returns false.
	 */
	private boolean closeDataFile() throws IOException {
		RandomAccessFile raf;
		raf = dataFile;
		boolean lClosed = closeFile(raf);
		if (lClosed)
			dataFile = null;
		
		return lClosed;
	}
	
	/**
	 * lClosing also closes the long data store quietly; errors closing the data file are logged
	 * and turn into false instead of being thrown.
	 */
	private boolean closeData(boolean lClosing) {
		if (tempBlocks != null && lClosing)
			tempBlocks.closeQuietly();
		
		try {
			return closeDataFile();
		} catch (Exception io) {
			AppLogger.getInstance().error("closeTABLEData:" + CommonUtil.describeExceptionDeep(io));
			return false;
		}
	}
	
	public boolean closeTable() {
		return closeData(true);
	}
	
	/**Closes the files of the primary index and of the open indexes; they open again when used.*/
	public short closeIndexFiles() {
		// The primary index is counted first and skipped in the loop if it also sits in
		// openIndexes, so no file is closed twice.
		short nClosed = 0;
		if (primaryIndex != null && primaryIndex.close())
			nClosed++;
		
		if (openIndexes == null)
			return nClosed;
		
		Iterator iList = openIndexes.values().iterator();
		IndexFile aIndex;
		while (iList.hasNext()) {
			aIndex = (IndexFile) iList.next();
			if (aIndex != null && aIndex != primaryIndex && aIndex.close())
				nClosed++;
		}
		return nClosed;
	}
	
	/**End of an autocommitted DML of a single-file db: closes the index files and the table file.*/
	public boolean closeSingle() {
		closeIndexFiles();
		return closeTable();
	}
	
	public boolean hasPendingIndexes() {
		if (primaryIndex == null)
			return false;
		
		return primaryIndex.hasPendingIndexes();
	}
	
	/**
	 * The first call opens every defined index through getIndexes; a name with no IndexFile gives
	 * null.
	 */
	protected IndexFile getIndex(String indexName) {
		IndexFile aIndex;
		if (openIndexes == null)
			getIndexes();
		
		if (openIndexes == null)
			aIndex = null;
		else
			aIndex = (IndexFile) openIndexes.get(indexName);
		
		return aIndex;
	}
	
	/**
	 * A name missing from openIndexes gets a new IndexFile from its definition, which is also
	 * added to openIndexes.
	 */
	protected IndexFile getOrCreateIndex(String indexName) {
		IndexFile aIndex;
		aIndex = getIndex(indexName);
		if (aIndex == null)
			aIndex = createIndex(indexName);
		
		return aIndex;
	}
	
	/**
	 * Counts open indexes that report pending index rows; zero when no index has been opened.
	 */
	public short countPendingIndexes() {
		if (openIndexes == null)
			return 0;
		
		Iterator iList = openIndexes.keySet().iterator();
		short nRow = 0;
		IndexFile aIndex;
		String sIndexName;
		while (iList != null && iList.hasNext()) {
			sIndexName = (String) iList.next();
			aIndex = getIndex(sIndexName);
			if (aIndex.hasPendingIndexes())
				nRow++;
		}
		return nRow;
	}
	
	//-----------------------------------------
	// DATA MANAGEMENT
	//-----------------------------------------
	private void checkRowBoundary(RandomAccessFile raFile) {
		long rowStart, rowEnd;
		byte[] lastRowBytes;
		try {
			rowEnd = raFile == null ? 0 : raFile.getFilePointer();
			if (rowEnd < context.getInfoHeaderSize())
				throw new Exception("Data can not be written on to table header part!");
				
			byte nsize = Constants.LINE_END_LENGTH;
			if (rowEnd < nsize)
				return;
			
			rowStart = rowEnd - nsize;
			raFile.seek(rowStart);
			lastRowBytes = readBytes(raFile, nsize);
			boolean lDataFile = raFile == dataFile;
			checkRowBytes(lastRowBytes, nsize, rowEnd, lDataFile);
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	/**
	 * Fills bytes from the current position and checks that the buffer was filled completely and
	 * ends with a row end; filePointer labels the error messages.
	 */
	private void readRowBytes(byte[] bytes, long filePointer) throws IOException {
		int nSize;
		nSize = dataFile.read(bytes);
		checkRowBytes(bytes, nSize, filePointer, true);
	}
	
	private void checkRowBytes(byte[] bytes, int rowLen, Long filePointer, boolean lDataFile) {
		checkRowSize(bytes, rowLen, filePointer, lDataFile);		
		checkRowEnd(bytes, filePointer);
	}
	
	/**
	 * Throws when the byte count differs from nLen, naming the table for data-file rows and the
	 * selected index otherwise; a null array counts as length 0.
	 */
	private void checkRowSize(byte[] bytes, int nLen, Long filePointer, boolean lDataFile) {
		try {
			String sMessage;
			int n;
			
			n = (bytes == null ? 0 : bytes.length);
			if (nLen != n) {
				if (filePointer == null)
					sMessage = "-";
				else
					sMessage = filePointer.toString();
				
				if (lDataFile) {
					sMessage = getTableName() + " named table "
						+ "position:" + sMessage + " has unexpected row size!";
				} else {
					sMessage = getSelectedIndexName() + " named index "
						+ "position:" + sMessage + " has unexpected row size!";
				}
				throw new Exception(sMessage);
			}
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
		
	/**
	 * Reopens lazily by file type: 1 opens read-only, 3 read-write, any other type returns false.
	 * Both opens check the header, so a reopen can throw on a damaged file.
	 */
	public boolean ensureOpen() throws FileNotFoundException {
		if (dataFile != null)
			return true;
		else if (fileType == 1)
			return openRead();
		else if (fileType == 3)
			return openReadWrite();
		else
			return false;
	}
	
	/**
	 * Without a table index this is the first visible row after the header; with one, it is the
	 * row at the index's smallest key, returned by fetchRow without the connection rules of
	 * nextVisibleRow.
	 */
	public RowBase fetchFirst() throws FileNotFoundException, SQLException {
		if (tableDef == null)
			return nextVisibleRow(null);
		
		IndexRow indexRow;
		Long filePointer;
		
		//get first value
		indexRow = getPrimaryIndex().findMinRow();
		if (indexRow == null)
			return null;
		
		filePointer = indexRow.getRowDataPos();
        if (filePointer == null)
            return null;

        return fetchRow(filePointer);
	}
	
	/**
	 * Built once from tableDef and cached; null while no table index is chosen. It is kept apart
	 * from openIndexes.
	 */
	public IndexFile getPrimaryIndex() {
		if (primaryIndex != null)
			return primaryIndex;
		
		if (tableDef == null)
			return null;
		
		primaryIndex = new IndexFile(this, tableDef);
		return primaryIndex;
	}
	
	/**
	 * openIndexes is a LinkedHashMap, so later loops visit indexes in the order they were opened.
	 */
	private IndexFile createIndex(String indexName) {
		if (indexDefs == null)
			return null;
		
		IndexDefinition indexDef;
		IndexFile aIndex;
		indexDef = (IndexDefinition) indexDefs.get(indexName);
		aIndex = new IndexFile(this, indexDef);
		if (openIndexes == null)
			openIndexes = new LinkedHashMap();
		
		openIndexes.put(indexName, aIndex);
		return aIndex;
	}
	
	/**
	 * Drops the current set and opens every defined index in indexDefs' key order; returns how
	 * many were opened, 0 without definitions.
	 */
	public int getIndexes() {
		openIndexes = null;
		int nIndex = 0;
		if (indexDefs == null)
			return nIndex;
		
		Iterator iList = indexDefs.keySet().iterator();
		String sIndexName;
		while (iList != null && iList.hasNext()) {
			sIndexName = (String) iList.next();
			createIndex(sIndexName);
		}
		nIndex = openIndexes==null ? 0 : openIndexes.size();
		return nIndex;
	}
	
//	 Find Table Columns from IndexDefs
	public int findIndexesByColumns(ArrayList wCons) {
		openIndexes = null;
		int nIndex = 0;		
		if (indexDefs == null)
			return nIndex;
		
		int nColumn, nCon;
		nCon = wCons==null ? 0 : wCons.size();
		Iterator iList = indexDefs.keySet().iterator();
		String sIndexName, sColumnName;
		IndexDefinition rec;
		ColumnMeta aColumn, bColumn;
		Condition cnd;
		while (iList!=null && iList.hasNext()) {
			sIndexName = (String) iList.next();
			rec = (IndexDefinition) indexDefs.get(sIndexName);
			for (nColumn=0; nColumn<nCon; nColumn++) {
				cnd = (Condition) wCons.get(nColumn);
				aColumn = cnd.getLeftColumnClause().getColumnMetadata();
				sColumnName = aColumn==null ? null : aColumn.getName();
				bColumn = rec.getColumnByName(sColumnName);
				if (bColumn != null && bColumn == aColumn) {
					createIndex(sIndexName);
					break;
				}
			}
		}
		nIndex = openIndexes==null ? 0 : openIndexes.size();
		return nIndex;
	}
	
	/**
	 * Counts open indexes holding an entry for tableRowPos with the index's current column values;
	 * with lPrint the matching index cache is printed.
	 */
	public short countIndexMatches(Long tableRowPos, boolean lPrint) 
		throws IOException, InterruptedException, SQLException {
		if (openIndexes==null || tableRowPos==null)
			return 0;
		
		short nRow = 0;
		Iterator iList = openIndexes.keySet().iterator();
		IndexRow indexRow;
		IndexFile aIndex;
		
		String sIndexName;
		while (iList!=null && iList.hasNext()) {
			sIndexName = (String) iList.next();
			aIndex = getIndex(sIndexName);
			indexRow = aIndex.findRow(tableRowPos, aIndex.getIndexInfo().getColumnValues());
			if (indexRow != null) {
				if (lPrint) {
					sIndexName = aIndex.getIndexCache().describeRows();
					CommonUtil.printNumbered(sIndexName);
				}
				nRow++;
			}
		}
		return nRow;
	}
	
	/**
	 * Removes the entry of tablePosOld from every open index using each index's current column
	 * values. An index without such an entry throws and stops the loop, with earlier indexes
	 * already changed.
	 */
	public short deleteIndexRows(Long tablePosOld) {
		try {
			if (openIndexes==null || tablePosOld==null)
				return 0;
			
			int nRow;
			nRow = 0;
			Iterator iList = openIndexes.keySet().iterator();
			IndexRow indexRow;
			IndexFile aIndex;
			String sIndexName;
			Object[] valuesOld;
			Long indexPos;
			while (iList!=null && iList.hasNext()) {
				sIndexName = (String) iList.next();
				aIndex = getIndex(sIndexName);
				valuesOld = aIndex.getIndexInfo().getColumnValues();
				indexRow = aIndex.deleteRowByValues(tablePosOld, valuesOld);
				indexPos = indexRow==null ? null : indexRow.getRowIndexPos();
				if (indexPos == null) {
					throw new Exception("IndexName:" +sIndexName
							+ ", RowDataPos:" + tablePosOld
							+ " could not be deleted!"
							);
				}
				nRow++;
			}
			return (short) nRow;
		} catch (Exception io) {
			throw sneakyThrow(io);
		}		
	}
	
	/**
	 * For each open index, removes the entry found by the original column values and then places
	 * the new values. In a single-file db the entry is rewritten through updateRow with the
	 * removed entry's index position and sign (0 when it has none); otherwise findRow is called
	 * with the new values. A missing entry for the original values throws.
	 */
	public short updateIndexRows(Long tablePosOld, boolean lPrint) {
		try {
			if (openIndexes==null || tablePosOld==null)
				return 0;
			
			boolean lTemp = dbInfo.isSingleFileDb();			
			int nRow;
			nRow = 0;
			Iterator iList = openIndexes.keySet().iterator();
			IndexRow indexRow;
			IndexFile aIndex;
			String sIndexName;
			Object[] valuesOld, valuesNew;
			Long indexPos, tempIndex;
			IndexDefinition indexRowMetadataLast;
			while (iList != null && iList.hasNext()) {
				sIndexName = (String) iList.next();
				aIndex = getIndex(sIndexName);
				indexRowMetadataLast = aIndex.getIndexInfo();
				if (lPrint) 
					CommonUtil.printNumbered("indexRowMetadataLast:" + indexRowMetadataLast.getFieldsString());
				
				valuesOld = indexRowMetadataLast.getColumnOrigValues();				
				indexRow = aIndex.deleteRowByValues(tablePosOld, valuesOld);
				indexPos = indexRow==null ? null : indexRow.getRowIndexPos();
				if (indexPos == null) {
					throw new Exception("IndexName:" +sIndexName
							+ ", RowDataPos:" + tablePosOld
							+ ", OriginalValues:" + CommonUtil.joinObjects(valuesOld)
							+ " could not be updated!"
							);
				}
				
				valuesNew = indexRowMetadataLast.getColumnValues(); 
				if (lTemp) {
					tempIndex = indexRow.getSignNanoNew();
					if (tempIndex == null)
						tempIndex = 0L;	
					aIndex.updateRow(tablePosOld, indexPos, tempIndex, valuesNew);
				} else {
					aIndex.findRow(tablePosOld, valuesNew);
				}
				nRow++;
			}
			
			return (short) nRow;
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	/**
	 * Returns how many open indexes wrote their cache; lPrintOut asks each index to print while
	 * flushing.
	 */
	private short flushIndexes(boolean lPrintOut) throws IOException {
		if (openIndexes == null)
			return 0;
		
		int nFlush = 0;
		boolean lFlush;
		Iterator iList = openIndexes.keySet().iterator();
		IndexFile aIndex;
		String sIndexName;
		while (iList != null && iList.hasNext()) {
			sIndexName = (String) iList.next();
			aIndex = getIndex(sIndexName);
			lFlush = aIndex.flushCache(lPrintOut);
			if (lFlush) nFlush++;
		}
		return (short) nFlush;
	}
	
	public short flushPending() throws IOException {
		return flushIndexes(false);
	}
	
	public short flushPendingLogged() throws IOException {
		return flushIndexes(true);
	}
	
	/**
	 * True only when a TempTable exists and holds an operation; insertRow, updateTempRow and
	 * deleteTempRow throw without it, and readRow only consults it then.
	 */
	protected boolean hasTempRowTable() {
		return tempRows!=null && tempRows.hasOperation();
	}
	
	public void clearTempRows() {
		if (tempRows != null)
			tempRows.clearOperation();
	}
	
	public TempTable getTempRows() {
		return tempRows;
	}
	
	protected HashMap getTempRowMap() {
		if (tempRows == null)
			return null;
		
		return tempRows.getRows();
	}
	
	/**
	 * Replaces any previous TempTable, and with it its rows, for the DML type dmlOp.
	 */
	public TempTable createTempRows(byte dmlOp) {
		tempRows = new TempTable(dmlOp);
		return tempRows;
	}
	
	@Override
	protected boolean isInsertOperation() {	
		return tempRows!=null && tempRows.isInsert();
	}
	
//	-----------------------------------------
//	ROW MANAGEMENT
//	-----------------------------------------
	private Long currentFilePointer() throws IOException {
		return dataFile.getFilePointer();
	}
	
	/**
	 * Reads one row at filePointer, or at the current position when null; at position 0 it first
	 * skips to the header end. A pending TempTable row at that position wins over the file.
	 * Returns null at end of file, also closing the file when trackChanges is set. With
	 * lBCodeForDeleted, rows carrying a connection id go through expireRecord.
	 */
	public RowBase readRow(Long filePointer, boolean lBCodeForDeleted) throws IOException, SQLException {
		if (!ensureOpen())
			return null;
		
		int n;
		boolean lTraceOn = CommonUtil.isDebugLevel4();
		RowBase currentTableRow, rowUser;
		
		if (hasTempRowTable()) {
			Long tempPointer = filePointer!=null ? filePointer : currentFilePointer();
			rowUser = this.tempRows.getRow(tempPointer);
			if (rowUser != null) {
				if (lTraceOn)
					CommonUtil.printNumbered(CommonUtil.lineSeparator + "->fetchRowData(" + getTableName() + ")."
							+ "tableTemp(" + filePointer + "):"
							+ CommonUtil.lineSeparator 
							+ rowUser
							);
				
				return rowUser;
			}
		}
		
		long loFilePointer;
		byte recStatus;
		byte[] bytes;
		Object[] values;
		int recordSize, errPos;
		loFilePointer = dataFile.getFilePointer();
		if (filePointer == null) {
			if (loFilePointer == 0) {
				n = context.getInfoHeaderSize();
				if (n > 0) {
					loFilePointer = n;
					dataFile.seek(loFilePointer);
				}
			}
			filePointer = loFilePointer;
		} else if (loFilePointer != filePointer.longValue()) {
			loFilePointer = filePointer.longValue();
			dataFile.seek(loFilePointer);				
		}
		
		recordSize = context.getRowSize();
		// Example: row size 100, position 2596 and file length 2696 still read one row; position
		// 2696 returns null.
		boolean lEof = (loFilePointer + recordSize>dataFile.length());
		if (lEof) {
			if (trackChanges)
				closeDataFile();
			
			return null;
		}
		
		// The status byte is read on its own; the remaining recordSize - 1 bytes must end with a
		// row end or readRowBytes throws.
		recStatus = dataFile.readByte();
		bytes = new byte[recordSize-1];
		readRowBytes(bytes, loFilePointer+1);
		currentTableRow = new RowBase();
		currentTableRow.setRowDataPos(filePointer);
		currentTableRow.setRecStatus(recStatus);
		errPos = 0;
		
		//rowConIdOrigin
		Short conIdOrigin = Base36Codec.decodeShortOrNull(CommonUtil.trimString(new String(bytes, errPos, 5)));
		currentTableRow.setConIdNew(conIdOrigin);
		currentTableRow.setConIdOrig(conIdOrigin);
		errPos += 5;
		
		//rowTempStatus
		Byte rowTempStatus = Base36Codec.decodeSingleChar(CommonUtil.trimString(new String(bytes, errPos, 1)));
		currentTableRow.setTempStatus(rowTempStatus);
		errPos += 1;
		
		Long tableSignRowOrigin = Base36Codec.decodeLongOrNull(CommonUtil.trimString(new String(bytes, errPos, 13)));
		currentTableRow.setSignNanoNew(tableSignRowOrigin);
		
		// The rest of the header is 24 characters in a single-file db and 65 otherwise, sign
		// included, so values start 30 or 71 bytes into the array. Only the longer form stores the
		// temp row position, right after the sign.
		if (isTempTable()) {
			errPos += 24;
		} else {
			if (conIdOrigin != null) {
				//rowTempNewPos
				Long tableRowIndexOld = Base36Codec.decodeLongOrNull(CommonUtil.trimString(new String(bytes, errPos + 13, 13)));
				currentTableRow.setRowTempPos(tableRowIndexOld);
			}		
			errPos += 65;
		}
		
		//Set Values
		values = parseRowValues(recStatus, bytes, errPos, context);
		currentTableRow.setValues(values);
		
		//FROM_TEMP
		if (conIdOrigin != null && lBCodeForDeleted)
			expireRecord(currentTableRow);
		
		if (lTraceOn) {
			CommonUtil.printNumbered(CommonUtil.lineSeparator + "->fetchRowData(" + getTableName() + ")."
					+ "rafDataFile(" + filePointer + "):"
					+ CommonUtil.lineSeparator
					+ currentTableRow
					);
		}
				
		return currentTableRow;
	}
	
	/**
	 * Reads a row and, when it is an uncommitted update (temp status update, star record status
	 * and a temp position), replaces its values with those of the temp copy. Other connections get
	 * the copy's values only during an insert operation and the stored values otherwise.
	 */
	public RowBase fetchRow(Long filePointer) {
		RowBase currentTableRow;
		
		try {
			currentTableRow = readRow(filePointer, true);
			if (currentTableRow == null)
				return null;
			
			if (currentTableRow.isNewRow())
				return currentTableRow;
			
			Byte rowTempStatus = currentTableRow.getTempStatus();
			if (rowTempStatus==null || rowTempStatus.byteValue()!=Constants.DML_UPDATE)
				return currentTableRow;
			
			byte recType = CommonUtil.toByte(currentTableRow.getRecStatus());
			if (!isStarCode(recType))
				return currentTableRow;

			filePointer = currentTableRow.getRowTempPos();
			if (filePointer == null)
				return currentTableRow;
			
			Short conId = currentTableRow.getConIdOrig();
			boolean lCon = CommonUtil.equalsNullSafe(conId, dbInfo.getActiveConId());
			boolean lDebug = CommonUtil.isDebugLevel4();
			if (!lCon) {
				boolean lInsert = isInsertOperation();
				if (lDebug)
					CommonUtil.printNumbered("-->updateRowDataCaringConIdUpdate(ConIdDifferent).DmlOperationInsert:" + lInsert);
				
				if (!lInsert)
					return currentTableRow;
			}
							
			// Saved before reading the copy and restored in finally, even when the copy is missing
			// and an exception is thrown, so a scan continuing from here is not moved.
			long filePointerBefore = dataFile.getFilePointer();
			try {	
				if (lDebug)
					CommonUtil.printNumbered("-->updateRowDataCaringConIdUpdate.SKIP(ConId:"+conId
							+", FROM:"+currentTableRow.getRowDataPos()+", TO:" + filePointer+") --------");
				
				//values come from the temp row
				RowBase tempTableRow = readRow(filePointer, false);
				if (tempTableRow == null)
					throw new Exception("->updateRowDataCaringConIdUpdate.rowTempPos:" + filePointer + " is invalid!");
				
				currentTableRow.setValues(tempTableRow.getValues());
			} finally {
				dataFile.seek(filePointerBefore);
			}
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
		
		return currentTableRow;
	}
	
	/**
	 * Steps through the file one row size at a time after rowUserPrevious (from the header end
	 * when null) and returns the first row this connection may see, or null at end of file.
	 * Minus-coded rows are skipped and rows without a connection id are always shown. A B-coded
	 * row shows only to its own connection and only for an insert; any other held row is hidden
	 * only from its own connection, and only when it is a delete.
	 */
	public RowBase nextVisibleRow(RowBase rowUserPrevious) throws SQLException {
		Long filePointer;
		RowBase currentTableRow;
		byte recStatus, rowTempStatus;
		boolean conHere;
		Short connId;
				
		while (true) {
			// Example: previous row at 2596 with row size 100 gives 2696 as the next position.
			filePointer = rowUserPrevious==null ? null : CommonUtil.toLong(rowUserPrevious.getRowDataPos()) + context.getRowSize();
			currentTableRow = fetchRow(filePointer);
			if (currentTableRow == null)
				return null;
			
			recStatus = CommonUtil.toByte(currentTableRow.getRecStatus());
			if (isMinusCode(recStatus)) {
				rowUserPrevious = currentTableRow;
				continue;
			}
			
			connId = currentTableRow.getConIdOrig();
			if (connId == null) 
				return currentTableRow;
			
			rowUserPrevious = currentTableRow;
			//Verify by ConId
			conHere = CommonUtil.equalsNullSafe(connId, dbInfo.getActiveConId());
			rowTempStatus = CommonUtil.toByte(currentTableRow.getTempStatus());
		
			if (isBCode(recStatus)) {
				if (!conHere || rowTempStatus != Constants.DML_INSERT)
					continue;
				
				return currentTableRow;
			}
			
			if (!conHere)
				return currentTableRow;
			
			if (rowTempStatus != Constants.DML_DELETE)
				return currentTableRow;				
		}
	}
	
	/**
	 * Row cursor of the table: the next visible row, null at the end. With a table index chosen
	 * (tableDef) the rows come through it in key order within firstRef/lastRef. seekToData()
	 * starts the cursor again at the first row.
	 */
	public RowBase nextRow() throws IOException, SQLException {
		// Index walk: each entry's row is read by position and filtered by the same rules as
		// nextVisibleRow; entries without a position or a row are passed over.
		if (tableDef != null) {
			IndexRow indexRow;
			Long filePointer;
			RowBase currentTableRow;
			byte recStatus;
			Short connId;
			boolean conHere;
			while ((indexRow = getPrimaryIndex().nextRow()) != null) {
				filePointer = indexRow.getRowDataPos();
				currentTableRow = filePointer==null ? null : fetchRow(filePointer);
				if (currentTableRow == null)
					continue;
				
				//same visibility as nextVisibleRow
				recStatus = CommonUtil.toByte(currentTableRow.getRecStatus());
				if (isMinusCode(recStatus))
					continue;
				
				connId = currentTableRow.getConIdOrig();
				if (connId == null)
					return currentTableRow;
				
				conHere = CommonUtil.equalsNullSafe(connId, dbInfo.getActiveConId());
				byte rowTempStatus = CommonUtil.toByte(currentTableRow.getTempStatus());
				if (isBCode(recStatus)) {
					if (conHere && rowTempStatus == Constants.DML_INSERT)
						return currentTableRow;
					continue;
				}
				
				if (!conHere || rowTempStatus != Constants.DML_DELETE)
					return currentTableRow;
			}
			return null;
		}
		
		// The first call after seekToData rewinds and starts at the first visible row; once the
		// end gives null, further calls keep returning null until seekToData.
		if (!rowCursorOpen) {
			rewind();
			rowCursorOpen = true;
			currentRow = nextVisibleRow(null);
		} else if (currentRow != null) {
			currentRow = nextVisibleRow(currentRow);
		}
		return currentRow;
	}
	
	/**
	 * Checks the table row at the position (row boundary, size and row end) and reads it;
	 * used for the index file check report.
	 */
	public RowBase verifyRow(Long filePointer) {
		if (filePointer == null)
			return null;
		
		seekAndCheck(filePointer);
		RowBase currentTableRow = fetchRow(filePointer);
		if (CommonUtil.isDebugLevel3())
			CommonUtil.printNumbered("->verifyRow(" + getTableName() + ").rowPos:" + filePointer + ":"
					+ CommonUtil.lineSeparator + currentTableRow);
		return currentTableRow;
	}
		
	/**
	 * Searches the deleted-row range for a reusable slot, reading at most 32768 rows.
	 */
	private Long findRowPositionStart() throws IOException {
		return findDeletedRowPosition(0x7fff);  //maxDeletedRow
	}
	
	/**
	 * Scans the free-slot range from its start and returns the first row that has the minus code,
	 * or has the B code with a sign nano that isRecentTime rejects. Positions held in the
	 * TempTable are passed over without counting; at most maxDeletedRow + 1 rows are read. The
	 * range is then narrowed and saved so later calls start further on, and null tells the caller
	 * to append.
	 */
	private Long findDeletedRowPosition(final int maxDeletedRow) throws IOException {
		if (dataFile == null || context == null)
			return null;
		
		boolean lTempTable = isTempTable();
		Long rowDeletedStartPos, rowDeletedEndPos, returnRowPos;
		rowDeletedStartPos = null;
		rowDeletedEndPos = null;
		boolean lDebugOn = CommonUtil.isDebugLevel4();
		String scanTableName = null, scanDeletedParams, sPos;
		
		// A single-file db keeps the range as RowStart/RowEnd parameters in FileDbManager,
		// converted between row numbers and file positions; otherwise it lives in the file header.
		if (lTempTable) {
			scanTableName = context.getTableName();
			scanDeletedParams = FileDbManager.getInstance().getDeletedRowParams(dbInfo, scanTableName, scanTableName);
			if (scanDeletedParams == null)
				return null;
			
			if (lDebugOn)
				CommonUtil.printNumbered(CommonUtil.lineSeparator
					+ "findDeletedRowDataStartPosition.scanTableName:" + scanTableName
					+ CommonUtil.lineSeparator
					+ ", scanDeletedParams:" + scanDeletedParams
					);
			
			sPos = CommonUtil.getParamValueDefault(scanDeletedParams, "RowStart");
			if (CommonUtil.isNotEmpty(sPos))
				rowDeletedStartPos = toFilePos(CommonUtil.toLong((Object) sPos));		
			
			sPos = CommonUtil.getParamValueDefault(scanDeletedParams, "RowEnd");
			if (CommonUtil.isNotEmpty(sPos))
				rowDeletedEndPos = toFilePos(CommonUtil.toLong((Object) sPos));
		} else {
			rowDeletedStartPos = readFirstPos(dataFile);
			rowDeletedEndPos = readSecondPos(dataFile);
		}
		
		if (lDebugOn)
			CommonUtil.printNumbered(CommonUtil.lineSeparator + "findDeletedRowDataStartPosition.rowDeletedStartPos:" + rowDeletedStartPos
				+ ", rowDeletedEndPos:" + rowDeletedEndPos);
		
		if (rowDeletedStartPos == null || rowDeletedEndPos == null)
			return null;
		
		// Without a TempTable no slot is reused and the stored range is left as it is.
		HashMap mapTempTable = getTempRowMap();		
		if (mapTempTable == null)
			return null;
		
		byte recType;
		boolean lFound;
		long nextPos, lStart, lCurrent, lEnd;
		Long currentPos;
		lStart = rowDeletedStartPos;
		lCurrent = lStart;
		lEnd = rowDeletedEndPos;
		nextPos = 0;
		returnRowPos = null;
		int nTimes = 0, rowSize;
		
		rowSize = context.getRowSize();
		try {
			// Example: row size 100 and range 2596 to 2896: the loop checks 2596, 2696, 2796 and
			// 2896 unless one of them qualifies first.
			while (lCurrent <= lEnd && nTimes <= maxDeletedRow) {
				nextPos = lCurrent + rowSize;
				currentPos = lCurrent;
				// rows held in the temp table are skipped
				if (mapTempTable.get(currentPos) == null) {
					nTimes++;
					seekRecord(dataFile, lCurrent);
					recType = dataFile.readByte();
					lFound = false;
					if (isMinusCode(recType)) {
						lFound = true;
					} else if (isBCode(recType) && !isRecentTime(readRowSignNano(dataFile, lCurrent))) {
						lFound = true;
					}

					if (lFound) {
						returnRowPos = currentPos;
						break;
					}
				}
				lCurrent = nextPos;
			}
		} catch (Exception io) {
			// An I/O error ends the scan as if the range were used up, so the range is cleared
			// below.
			lCurrent = 1;
			lEnd = 0;
		}
		
		if (lDebugOn)
			CommonUtil.printNumbered("-NewData, ScanDeletedRows lDeletedStart:" + lStart 
				+ ", lDeletedEnd:" + lEnd + ", returnRowPos:" + returnRowPos);
		
		boolean lChanged = false;
		// Nothing found: a fully scanned range is cleared, and a scan cut short by the row limit
		// resumes next time after the last row checked.
		if (returnRowPos == null) {
			if (lCurrent > lEnd) {
				rowDeletedStartPos = null;
				rowDeletedEndPos = null;
				lChanged = true;
			} else if (nextPos > 0) {
				rowDeletedStartPos = nextPos;
				lChanged = true;
			}
		} else if (lTempTable) {
			if (lCurrent == lStart) {
				if (lCurrent < lEnd)
					rowDeletedStartPos = nextPos;
				else {
					rowDeletedStartPos = null;
					rowDeletedEndPos = null;
				}
			} else if (lCurrent > lStart) {
				rowDeletedStartPos = nextPos;
			}
		}
				
		// Single-file ranges are always written back, even unchanged; header positions only when
		// they changed.
		if (lTempTable) {
			Long signStart = rowDeletedStartPos == null ? null : Long.valueOf(toRowPos(rowDeletedStartPos.longValue()));
			Long signEnd = rowDeletedEndPos == null ? null : Long.valueOf(toRowPos(rowDeletedEndPos.longValue()));
			FileDbManager.getInstance().setScanDeletedParams(dbInfo, scanTableName, scanTableName
				, CommonUtil.toDisplayString((Object) signStart)
				, CommonUtil.toDisplayString((Object) signEnd)
			);
		} else {
			if (lChanged) {
				writeFirstPos(dataFile, rowDeletedStartPos);
				writeSecondPos(dataFile, rowDeletedEndPos);
			}
		}
		
		return returnRowPos;
	}
	
	/**
	 * Splits the row bytes into fields, one per column in column order, each getStoreSize bytes
	 * wide, decoded with the table charset when there is one. Blank fields become null; non-string
	 * types are decoded from Base36 text, and a type code not listed below gives null.
	 */
	private Object[] parseRowValues(byte recType, byte[] bytes, int startIndex, ColumnList columnList) throws UnsupportedEncodingException {
		ArrayList columns = columnList.getColumns();
		int nColumn = columnList.getColumnCount();
		short nScale;
		String charSetName = getEncoding();
		Object[] values = new Object[nColumn];
		boolean lDigit;
		lDigit = isDigitCode(recType);
		for (int i=0; i<nColumn; i++) {
			ColumnMeta col = (ColumnMeta) columns.get(i);				
			nScale = col.getStoreSize();
			String val = charSetName != null ? new String(bytes, startIndex, nScale, charSetName) : 
					new String(bytes, startIndex, nScale);
			
			byte dataType = col.getTypeCode();
			String trimVal;
			
			trimVal = CommonUtil.trimString(val);
			// leading spaces of a non-blank string value are kept
			if (dataType != 'c'
					|| CommonUtil.lengthOf(val) <= 1 || val.charAt(0) != ' ' || CommonUtil.isBlank(trimVal))
				val = trimVal;
			
			startIndex += nScale;
			
			if (CommonUtil.isBlank(val)) {
				values[i] = null;
				continue;
			}
		
			if (dataType == 'c') {
				// Rows whose status passes isDigitCode store strings in a form that
				// StringUtil.decodeStored turns back.
				if (lDigit)
					val = StringUtil.decodeStored(val);
				values[i] = val;
			} else {
				Object pValue = null;
				if (dataType == 'i') {
					pValue = Base36Codec.decodeInt(val);					
				} else if (dataType == 'l') {
					pValue = Base36Codec.decodeLongBoxed(val);					
				} else if (dataType == 's') {
					pValue = Base36Codec.decodeShortBoxed(val);
				} else if (dataType == 'b') {
					pValue = Base36Codec.decodeByteBoxed(val);					
				} else if (dataType == 'n') {
					pValue = Base36Codec.decodeBigDecimal(val);					
				} else if (dataType == 'e') {
					pValue = Base36Codec.decodeBigDecimal(val);					
				} else if (dataType == 'd') {
					pValue = Base36Codec.decodeDate(val);					
				} else if (dataType == 't') {
					pValue = Base36Codec.decodeTimestamp(val);					
				} else if (dataType == 'C' || dataType == 'B') {
					pValue = Base36Codec.decodeLongBoxed(val);					
				}					
				values[i] = pValue;			
			}			
		}
		
		return values;
	}
	
	/**
	 * Positions the file at the header end, the first row; returns false when the file cannot be
	 * opened.
	 */
	public boolean rewind() throws IOException {
		if (!ensureOpen())
			return false;
		
		long errPos, filePointer;
		filePointer = dataFile.getFilePointer();
		errPos = context.getInfoHeaderSize();
		if (filePointer != errPos)
			dataFile.seek(errPos);
		
		return true;
	}
	
	/**
	 * With a table index the file position is left alone and only the primary index cursor is
	 * reset, if that index has been built.
	 */
	public boolean seekToData()  throws IOException {
		rowCursorOpen = false;
		if (tableDef == null)
			return rewind();
		
		if (primaryIndex != null)
			primaryIndex.reset();
		
		return true;
	}
		
	/**
	 * Encodes values into ebBuffer as fixed-width fields in column order and returns the column
	 * count; with a null buffer it only validates. Returns 0 without writing when the number of
	 * values differs from the column count.
	 */
	private int writeValues(ByteBuilder ebBuffer, ColumnList columnList, Object[] values) {
		try {
			int charType, nColumn, nPrecision, number;
			short nScale, smScale;
			String sTemp;
			boolean lValueAvailable, altMode;
			Object aValue;	
						
			nColumn = columnList==null ? 0 : columnList.getColumnCount();
			if (nColumn != CommonUtil.lengthOfObjects(values))
				return 0;
			
			altMode = isAlternateMode();
			for (int nSerial=0; nSerial<nColumn; nSerial++) {
				ColumnMeta aColumn = columnList.getColumn(nSerial);
				nScale = aColumn.getStoreSize();
				aValue = values[nSerial];
				lValueAvailable = aColumn.isLob();
				
				//lob columns hold a reference to the long data
				if (lValueAvailable && aValue!=null && aValue instanceof DataRow) 
					aValue = ((DataRow) aValue).getData();
						
				// Empty values are allowed only in nullable columns and fill the whole field with
				// spaces, which parseRowValues reads back as null.
				if (CommonUtil.isEmptyObject(aValue)) {
					if (!aColumn.isNullable())
						throw new SQLException(aColumn.getName() + " column can not be NULL or EMPTY!");
					
					if (ebBuffer != null)
						ebBuffer.writeString(CommonUtil.spaces(nScale));
					continue;
				}
				
				charType = aColumn.getTypeCode();
				if (charType == 'c') {
					sTemp = CommonUtil.toDisplayString(aValue);
					number = CommonUtil.lengthOf(sTemp);
					nPrecision = aColumn.getPrecision();
					// The limit is the column precision in characters, not the store size.
					if (number > nPrecision)
						throw new SQLException(aColumn.getName() + " column size can be maximum:"
								+  nPrecision + " characters!"
								+ CommonUtil.lineSeparator + "TableValue: " + sTemp
								);
						
					writeString(ebBuffer, sTemp, nScale, altMode);
					continue;
				}
				
				sTemp = null;
				if (charType == 'i') {				
					Double value;
					value = CommonUtil.toDoubleOrNull(aValue);
					if (value == null)
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
					
					if (!CommonUtil.isIntRange(value.doubleValue()))
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow"));
					
					// Example: 41.6 passes the int range check and becomes 42 before Base36
					// encoding.
					number = (int) CommonUtil.roundTo(value.doubleValue(), 0);
					sTemp = Base36Codec.encode(number);
					sTemp = CommonUtil.padLeftSpaces(sTemp, nScale);
				} else if (charType == 'l') {
					long longValue;
					BigDecimal decimalValue;
					decimalValue = CommonUtil.toBigDecimal(aValue);							
					if (decimalValue == null)
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
					
					if (!CommonUtil.isWithinLongRange(decimalValue))
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow"));
					
					// Fractions round half up: 2.5 gives 3 - 2 = 1 added to 2, so 3; -2.5 gives -3
					// - (-2) = -1, so -3.
					byte n = 0;
					if (decimalValue.scale() > 0) {
						n = (byte) (decimalValue.setScale(0, BigDecimal.ROUND_HALF_UP).longValue() - decimalValue.longValue());
					}	
					longValue = decimalValue.longValue() + n;
					sTemp = Base36Codec.encode(longValue);
					sTemp = CommonUtil.padLeftSpaces(sTemp, nScale);
				} else if (charType == 's') {
					Double value;
					short shortValue;
					value = CommonUtil.toDoubleOrNull(aValue);
					if (value == null)
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
					
					if (!CommonUtil.isShortRange(value.doubleValue()))
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow"));
					
					number = (int) CommonUtil.roundTo(value.doubleValue(), 0);
					shortValue = (short) number;
					sTemp = Base36Codec.encode(shortValue);
					sTemp = CommonUtil.padLeftSpaces(sTemp, nScale);
				} else if (charType == 'b') {
					Double value;
					byte byteValue;
					value = CommonUtil.toDoubleOrNull(aValue);
					if (value == null)
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
					
					if (!CommonUtil.isByteRange(value.doubleValue()))
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow"));
					
					number = (int) CommonUtil.roundTo(value.doubleValue(), 0);
					byteValue = (byte) number;
	 				sTemp = Base36Codec.encode(byteValue);
	 				sTemp = CommonUtil.padLeftSpaces(sTemp, nScale);
				} else if (charType == 'n') {	
					BigDecimal iValue = null;			
					iValue = CommonUtil.toBigDecimal(aValue);
					if (iValue == null)
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
					
					// Extra decimals are rounded half up to the column scale, then the integer
					// part may have at most precision - scale digits. Example: precision 8, scale
					// 2 turns 123.456 into 123.46 and allows 6 integer digits.
					smScale = aColumn.getScale();
					if (iValue.scale() > smScale)
						iValue = iValue.setScale(smScale, BigDecimal.ROUND_HALF_UP);
					
					number = aColumn.getPrecision() - smScale;
					if (!CommonUtil.fitsPrecision(iValue, number))
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow")
								+ " Number part can be " + number + " digit!"
						);
					sTemp = Base36Codec.encodeBigDecimal(iValue);
					sTemp = CommonUtil.padLeftSpaces(sTemp, nScale);				
				} else if (charType == 'e') {
					BigDecimal iValue;
					iValue = null;			
					iValue = CommonUtil.toBigDecimal(aValue);
					if (iValue == null)
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
					
					smScale = aColumn.getScale();
					if (iValue.scale() > smScale)
						iValue = iValue.setScale(smScale, BigDecimal.ROUND_HALF_UP);
					
					number = aColumn.getPrecision() - smScale;
					if (!CommonUtil.fitsPrecision(iValue, number))
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow")
								+ " Number part can be " + number + " digit!"
						);				
					sTemp = Base36Codec.encodeBigDecimal(iValue);
					sTemp = CommonUtil.padLeftSpaces(sTemp, nScale);
				} else if (charType == 'd') {
					Date dValue;
					dValue = CommonUtil.toSqlDateOrNull(aValue);
					if (dValue == null)
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
					
					// When the date formatted with compactTimePattern is not zero, the date is
					// moved to the start of its day before encoding.
					number = CommonUtil.toInt((Object) CommonUtil.formatDate((java.util.Date) dValue, CommonUtil.compactTimePattern));
					if (number != 0)
						dValue = CommonUtil.toSqlDateStartOfDay(dValue);
					sTemp = Base36Codec.encodeDate(dValue);
					sTemp = CommonUtil.padLeftSpaces((Object) sTemp, (int) nScale);
				} else if (charType == 't') {
					Timestamp dValue;
					dValue = CommonUtil.toTimestampOrNull(aValue);
					if (dValue == null)
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
					
					sTemp = Base36Codec.encodeTimestamp(dValue);
					sTemp = CommonUtil.padLeftSpaces((Object) sTemp, (int) nScale);
				} else {
					// Any other type code is accepted only for lob columns, and then only as a
					// non-negative Long.
					if (!lValueAvailable)
						throw new SQLException(aColumn.getName() + " column data type:"
								+ aValue.getClass().getName() + " invalid!"
								);
					
					if (!(aValue instanceof Long))
						throw new SQLException(aColumn.getName() + " column data type:"
								+ aValue.getClass().getName() + " invalid for LongDataRef!"
								);
					
					long longValue = (Long) aValue;
					if (longValue < 0)
						throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.overflow"));
				
					sTemp = Base36Codec.encode(longValue);
					sTemp = CommonUtil.padLeftSpaces(sTemp, nScale);
				}
				
				// A width other than the field's would shift every later column, so this throws
				// before the field is appended.
				if (nScale != CommonUtil.lengthOf(sTemp))
					throw new Exception(aColumn.getName() + " named column data("+ aValue +") could not "
							+ "be written to data file! Please, inform the problem."
							);
		
				if (ebBuffer != null)
					ebBuffer.writeString(sTemp);
			}
			
			return nColumn;
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	/**
	 * Writes a new row straight to the file, reusing a free slot or appending, and records it in
	 * the TempTable. The FileDbManager table lock covers slot search and write and is released
	 * even on failure.
	 */
	public RowBase insertRow(Object[] xValues) {
		try {
			int nInserted;
			RowBase rowUser;
			Long filePointer;
			
			nInserted = CommonUtil.lengthOfObjects(xValues);
			if (nInserted == 0)
				throw new Exception("No data for insert!");
			
			if (!hasTempRowTable())
				throw new Exception("TableTemp required!");
			
			if (!ensureOpen())
				return null;
			
			// The value count must equal the column count exactly.
			if (context.getColumnCount() != nInserted)
				throw new Exception("Data number to be inserted is not convenient!");
			
			String tableName = context.getTableName();
			FileDbManager fileMgr = FileDbManager.getInstance();
			fileMgr.lockTable(tableName);
			try {
				// Null from the search means appending at the current file length.
				filePointer = findRowPositionStart();
				if (filePointer == null)
					filePointer = dataFile.length();
				
				if (CommonUtil.isDebugLevel4())
					CommonUtil.printNumbered("->insertRowData.rowPos:"+filePointer);
				
				rowUser = new RowBase();
				rowUser.setRowDataPos(filePointer);
				rowUser.setValues(xValues);
				updateStatus(Constants.DML_INSERT, rowUser);
				// The original connection id is set equal to the new one, so readers compare it
				// with the active connection as for any held row.
				rowUser.setConIdOrig(rowUser.getConIdNew());
				rowUser.trackChange();
				writeRowDataOnFile(rowUser);
				tempRows.addRow(rowUser);
				return rowUser;
			} finally {
				fileMgr.releaseTable(tableName);
			}
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	/**
	 * Writes the updated values as a temp copy: a B-coded row with temp status update, a fresh
	 * sign and a back pointer to the row being updated, then stores the copy's position in
	 * rowUser. A row already held by this connection with a temp position rewrites that copy
	 * without locking; otherwise, under the table lock, a free slot is searched (at most 128 rows
	 * read) or the file is extended.
	 */
	protected boolean insertTempRowForUpdate(RowBase rowUser) throws IOException, InterruptedException, SQLException {
		if (!ensureOpen())
			return false;
		
		RowBase currentTableRow;
		Long filePointer;
	
		Short conIdNew = dbInfo.getActiveConId();
		boolean lCon = CommonUtil.equalsNullSafe(rowUser.getConIdOrig(), conIdNew);
		filePointer = rowUser.getRowTempPos();
		lCon = lCon && filePointer!=null;
		boolean lDebug = CommonUtil.isDebugLevel4();
		
		String tableName = null;
		FileDbManager fileMgr = null;
		if (!lCon) {
			tableName = context.getTableName();
			fileMgr = FileDbManager.getInstance();
			fileMgr.lockTable(tableName);
		}
		
		try {
			if (lCon) {
				if (lDebug)
					CommonUtil.printNumbered("-rowBlockTablePos.SAME_TEMP_ROW:" + filePointer);					
			} else {
				Long deletedPos;
				deletedPos = findDeletedRowPosition(0x7f);  //maxDeletedRow
				if (deletedPos != null)
					filePointer = deletedPos;
				else
					filePointer = dataFile.length();
				if (lDebug)
					CommonUtil.printNumbered("-rowBlockTablePos.NEW_TEMP_ROW:" + filePointer);
			}
						
			//Insert for TEMP ROW!!!
			currentTableRow = new RowBase();
			currentTableRow.setRowDataPos(filePointer);
			currentTableRow.setRecStatus(getBCode());
			currentTableRow.setTempStatus(Constants.DML_UPDATE);
			currentTableRow.setConIdNew(conIdNew);
			currentTableRow.setConIdOrig(conIdNew);			
			currentTableRow.trackChange();
							
			currentTableRow.setSignNanoNew(CommonUtil.nextUniqueNanos());
			currentTableRow.setValues(rowUser.getValues());
			// The copy points back to the original row, and the original gets the copy's position
			// below, which fetchRow follows.
			currentTableRow.setRowTempPos(rowUser.getRowDataPos());
			boolean lResult = writeRowDataOnFile(currentTableRow);
			if (lResult) {
				rowUser.setRowTempPos(filePointer);			
				if (CommonUtil.isDebugLevel4())
					CommonUtil.printNumbered(CommonUtil.lineSeparator 
						+ "->insertTempRowDataForUpdate.tableRowUpdate.rowBlockPos:" + filePointer);
			}
			
			return lResult;
		} finally {
			if (fileMgr != null)
				fileMgr.releaseTable(tableName);
		}
	}
	
	/**
	 * Rewrites the row at its own position; only the connection holding it may do so, others
	 * throw.
	 */
	protected boolean updateTempRowForBlock(RowBase rowUser) {
		try {
			Long filePointer;
			
			filePointer = rowUser.getRowDataPos();
			if (filePointer == null)
				return false;
			
			Short conIdNew = dbInfo.getActiveConId();
			boolean lCon = CommonUtil.equalsNullSafe(rowUser.getConIdOrig(), conIdNew);
			if (!lCon)
				throw new Exception("updateTempRowDataForBlock.TableRowPos:" + filePointer + " is invalid!");
			
			if (CommonUtil.isDebugLevel4())
				CommonUtil.printNumbered(CommonUtil.lineSeparator + "->updateTempRowDataForBlock.TableRowBlock.RowPos:" + filePointer);
			
			if (!ensureOpen())
				return false;
			
			return writeRowDataOnFile(rowUser);
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	/**
	 * Marks the temp copy of rowUser deleted with rowUser's sign and forgets its position; false
	 * when there is no copy. Only the holding connection may do this.
	 */
	protected boolean deleteTempRowForDelete(RowBase rowUser) {
		try {
			Long filePointer;
			
			filePointer = rowUser.getRowTempPos();
			if (filePointer == null)
				return false;
			
			Short conIdNew = dbInfo.getActiveConId();
			boolean lCon = CommonUtil.equalsNullSafe(rowUser.getConIdOrig(), conIdNew);
			if (!lCon)
				throw new Exception("deleteTempRowDataForDelete.TableRowBlockPos:" + filePointer + " is invalid!");
			
			if (CommonUtil.isDebugLevel4())
				CommonUtil.printNumbered(CommonUtil.lineSeparator + "->deleteTempRowDataForDelete.tableRowUpdate.rowBlockPos:" + filePointer);
			
			deleteRowByPos(filePointer, rowUser.getSignNanoNew());
			rowUser.setRowTempPos(null);
			return true;
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	/**
	 * Records an update in the TempTable only; the values are validated with a null buffer so a
	 * bad value fails now and not when the row is written.
	 */
	public boolean updateTempRow(RowBase rowUser) {
		try {
			if (!hasTempRowTable())
				throw new Exception("TableTemp required!");
			
			if (!ensureOpen())
				return false;
			
			Long filePointer;
			
			filePointer = rowUser.getRowDataPos();
			if (filePointer == null)
				return false;
						
			updateStatus(Constants.DML_UPDATE, rowUser);
			writeValues(null, context, rowUser.getValues());
			return tempRows.addRow(rowUser);
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	public boolean deleteTempRow(RowBase rowUser) {
		try {
			if (!hasTempRowTable())
				throw new Exception("TableTemp required!");
			
			if (!ensureOpen())
				return false;
			
			Long filePointer;
			filePointer = rowUser.getRowDataPos();
			if (filePointer == null)
				return false;
			
			// In a single-file db the row's number is passed to FileDbManager's deleted-row range.
			updateStatus(Constants.DML_DELETE, rowUser);
			if (dbInfo.isSingleFileDb()) {
				String tableName = context.getTableName();
				long lSign = toRowPos(filePointer.longValue());
				FileDbManager.getInstance().updateScanDeletedRange(dbInfo, tableName, tableName, lSign);
			}
			
			return tempRows.addRow(rowUser);
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	/**
	 * Writes the bytes from buildRowBytes at the row's checked position; returns true or throws.
	 */
	protected boolean writeUpdateRowHeader(RowBase rowUser) throws IOException {
		Long filePointer = rowUser.getRowDataPos();
		seekAndCheck(filePointer);
		
		byte[] bytes;
		bytes = buildRowBytes(rowUser);
		this.dataFile.write(bytes);
		if (CommonUtil.isDebugLevel4())
			CommonUtil.printNumbered(CommonUtil.lineSeparator + "->writeUpdateRowHeaderForTemp.tableRow:"
				+ CommonUtil.lineSeparator + rowUser
			);		
		return true;
	}
	
	/**
	 * Writes a row at getRowDataPos: status byte, 5-character connection id, 1-character temp
	 * status, then iSize characters of sign, optional temp position and spaces, then the values
	 * and a line end. Returns false with nothing written when the file is closed or the row or its
	 * position is null.
	 */
	private boolean writeRowDataOnFile(RowBase rowUser)	throws IOException {
		if (dataFile == null || rowUser == null)
			return false;
		
		Long filePointer = rowUser.getRowDataPos();
		if (filePointer == null)
			return false;
		
		dataFile.seek(filePointer);
		// Seeking first and checking the preceding line end makes sure the write starts on a row
		// boundary.
		checkRowBoundary(dataFile); 
		byte recStatus = CommonUtil.toByte(rowUser.getRecStatus());
		boolean lTableVersion;
		short iSize;
		lTableVersion = isTempTable();
		iSize = (short) (lTableVersion ? 24 : 65);
		// deleted rows keep only the header part
		boolean lSaveFlag = isMinusCode(recStatus);

		// Example: in a multi-file db a minus-coded row writes only 1 + 5 + 1 + 65 = 72 bytes,
		// leaving the old values after it in place.
		int nRow = lSaveFlag ? 7+iSize : context.getRowSize();
		ByteBuilder recBuffer = new ByteBuilder(nRow);
		boolean lDebugOn;
		
		recBuffer.writeByte(recStatus);
		
		//rowConIdOrigin
		Short rowConIdOrigin = rowUser.getConIdNew();
		recBuffer.writeString( CommonUtil.padLeftSpaces(Base36Codec.encode(rowConIdOrigin), 5) );
		
		//rowTempStatus
		recBuffer.writeString(CommonUtil.padLeftSpaces((Object) Base36Codec.encodeChar(
				rowUser.getTempStatus()), 1));
		
		//tableSignRowOrigin
		lDebugOn = CommonUtil.isDebugLevel4();
		
		// A row without a sign gets a fresh one; a row that came from the TempTable and has not
		// timed out keeps its original sign.
		Long tableSignRowOrigin = rowUser.getSignNanoNew();
		if (tableSignRowOrigin == null)
			tableSignRowOrigin = CommonUtil.nextUniqueNanos();
		else if (rowUser.isFromTemp() && !rowUser.isTimeOutForTemp()) {
			if (lDebugOn)
				CommonUtil.printNumbered(CommonUtil.lineSeparator + 
					"->DIKKAT!!! TableRowOriginNEW but SignNanoOriginal is different!!!");
			
			tableSignRowOrigin = rowUser.getSignNanoOrig();
		}
		recBuffer.writeString( CommonUtil.padLeftSpaces(Base36Codec.encode(tableSignRowOrigin), 13) );
		
		// Example: 65 - 13 = 52 spaces fill the rest, or 39 when a temp position is written; a
		// single-file db leaves 24 - 13 = 11.
		short nRemainder = (short) (iSize - 13);
		
		if (rowConIdOrigin!=null && !lTableVersion) {
			//rowTempNewPos			
			Long tableRowIndexOld = rowUser.getRowTempPos();
			if (tableRowIndexOld != null) {
				recBuffer.writeString( CommonUtil.padLeftSpaces(Base36Codec.encode(tableRowIndexOld), 13) );
				nRemainder -= 13;
			}
		}
		
		recBuffer.writeString(CommonUtil.spaces(nRemainder));
		
		if (!lSaveFlag) {
			writeValues(recBuffer, context, rowUser.getValues());
			recBuffer.writeString(getLineEnd());
		}
		
		byte[] bytes;
		bytes = recBuffer.getBytes();
		boolean lDataFile;
		lDataFile = true;
		// Header-only writes have no row end to check, only their length.
		if (lSaveFlag)
			checkRowSize(bytes, nRow, filePointer, lDataFile);
		else
			checkRowBytes(bytes, nRow, filePointer, lDataFile);
		
		this.dataFile.write(bytes);
		if (lDebugOn)
			CommonUtil.printNumbered(CommonUtil.lineSeparator + "->writeRowDataOnFile.tableRow:"
				+ CommonUtil.lineSeparator + rowUser
			);
		
		return true;
	}
	
	/**
	 * Makes one logged row change final, stamped with a fresh sign. Plus: the row is deleted. B:
	 * it becomes plus, gets its header written and then recoverRecord runs on it. Star: the temp
	 * copy at srcRowPos is read whole, the new header is laid over its first bytes, the result
	 * replaces the row at filePointer and the copy is then deleted.
	 */
	protected void commitRow(Byte recStatus, Long filePointer, Long srcRowPos) {
		try {
			Long lTsign = CommonUtil.nextUniqueNanos();
			
			if (isPlusByte(recStatus)) {
				deleteRowByPos(filePointer, lTsign);
				return;
			}
			
			if (isBByte(recStatus))
				recStatus = getPlusCode();
			
			byte[] eNewData, bytes;		
			bytes = buildHeader(recStatus, lTsign);			
			Long filePointerNonCache = null;
			Long digitPointer = null;
			if (isStarByte(recStatus)) {
				if (srcRowPos == null)
					throw new Exception("CommitRowTable TempPos is unknown for RowPos:" + filePointer + "!");
								
				//TEMPROWPOS
				seekAndCheck(srcRowPos);
				// The copy must be a full row ending in a row end; readRowBytes checks this.
				eNewData = new byte[context.getRowSize()];
				readRowBytes(eNewData, srcRowPos.longValue());
				int nLen1 = CommonUtil.lengthOfBytes(bytes);
				for (int nn=0; nn<nLen1; nn++)
					eNewData[nn] = bytes[nn];
				
				filePointerNonCache = srcRowPos;
			} else if (isPlusByte(recStatus)) { 
				//DIGIT
				eNewData = bytes;
				digitPointer = filePointer;
			} else {
				throw new Exception("RecStatus(" + recStatus + ") for Table Commit is invalid!");
			}
			
			seekAndCheck(filePointer);
			dataFile.write(eNewData);
			if (CommonUtil.isDebugLevel4())
				CommonUtil.printNumbered("->commitRowTable.bytesWrite.rowPos:" + filePointer 
					+ ", signNanoNew:" + CommonUtil.formatNanos(lTsign.longValue())
				);
					
			if (filePointerNonCache != null)
				deleteRowByPos(filePointerNonCache, lTsign);
			
			if (digitPointer != null)
				recoverRecord(dataFile, digitPointer);
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	/**
	 * Undoes one logged change. Plus or star: the row at filePointer gets a fresh header and the
	 * row at filePointerNonCache, when given, is deleted. B: the row is deleted. Minus: only the
	 * header is rewritten. Any other status throws.
	 */
	protected void rollbackRow(Byte recStatus, Long filePointer, Long filePointerNonCache) {
		try {
			byte recMinus;
			Long dataPointer, dataPointer2;
			recMinus = CommonUtil.toByte(recStatus);
			dataPointer = dataPointer2 = null;
			if (isPlusCode(recMinus) || isStarCode(recMinus)) {
				dataPointer2 = filePointer;
				dataPointer = filePointerNonCache;
			} else if (isBCode(recMinus)) {
				dataPointer = filePointer;
			} else if (isMinusCode(recMinus)) {
				dataPointer2 = filePointer;
			} else {
				throw new Exception("RecStatus(" + recStatus + ") for Table Rollback is invalid!");
			}

			Long lTsign;
			byte[] eNewData;
			lTsign = CommonUtil.nextUniqueNanos();
						
			if (dataPointer2 != null) {
				seekAndCheck(dataPointer2);
				// The status byte is read past, so the header built with no status is written
				// starting right after it.
				dataFile.readByte();
				
				eNewData = buildHeader((Byte) null, lTsign);
				dataFile.write(eNewData);
				if (CommonUtil.isDebugLevel4())
					CommonUtil.printNumbered("->rollbackRowTable.rowPosHeaderUpdate:" + dataPointer2 
						+ ", signNanoNew:" + CommonUtil.formatNanos(lTsign.longValue()));
			}
			
			if (dataPointer != null)
				deleteRowByPos(dataPointer, lTsign);
		} catch (Exception io) {
			throw sneakyThrow(io);
		}
	}
	
	/**
	 * Marks a row deleted by writing the minus-code header with the given sign at its start. A
	 * multi-file db then calls repairFile on the row; a single-file db passes the row number to
	 * FileDbManager's deleted-row range so findDeletedRowPosition can reuse the slot.
	 */
	protected void deleteRowByPos(Long filePointer, Long signNanoNew) throws IOException {
		seekAndCheck(filePointer);
		byte[] eNewData;
		eNewData = buildHeader(Byte.valueOf(getMinusCode()), signNanoNew);
		this.dataFile.write(eNewData);
		if (dbInfo.isMultiFileDb())
			repairFile(dataFile, filePointer); //MarkDeleted
		else if (filePointer != null) {
			String tableName = context.getTableName();
			long lSign = toRowPos(filePointer.longValue());
			FileDbManager.getInstance().updateScanDeletedRange(dbInfo, tableName, tableName, lSign);
		}
		
		if (CommonUtil.isDebugLevel4()) {
			String sSign = signNanoNew==null ? "-" : CommonUtil.formatNanos(signNanoNew.longValue());
			CommonUtil.printNumbered("->deleteRowByPos.TableRowPos:" + filePointer + ", signNanoNew:" + sSign);
		}
	}
	
//	-----------------------------------------
//	GETTER SETTER
//	-----------------------------------------
	public HashMap getIndexDefs() {
		return indexDefs;
	}
	
	public void setIndexDefs(HashMap indexDefs) {
		this.indexDefs = indexDefs;
	}
	
	public IndexDefinition getTableDef() {
		return tableDef;
	}
	
	public void setTableDef(IndexDefinition tableDef) {
		this.tableDef = tableDef;
	}

	public Condition getFirstRef() {
		return firstRef;
	}
	
	public void setFirstRef(Condition firstRef) {
		this.firstRef = firstRef;
	}
	
	public Condition getLastRef() {
		return lastRef;
	}
	
	public void setLastRef(Condition lastRef) {
		this.lastRef = lastRef;
	}
	
//	-----------------------------------------
//	TRANSACTIONAL
//	-----------------------------------------
	public boolean commitTempRows() throws IOException {
		HashMap mapTemp;
		mapTemp = getTempRowMap();
		int nTemp = mapTemp==null ? 0 : mapTemp.size();
		if (nTemp == 0)
			return false;
		
		Iterator iList;
		RowBase rowUser;
		Long filePointer;
		
		tempRows.clearOperation();		
		iList = mapTemp.keySet().iterator();
		while (iList.hasNext()) {
			filePointer = (Long) iList.next();
			rowUser = (RowBase) mapTemp.get(filePointer);
			if (isBByte(rowUser.getRecStatus()))
				rowUser.setRecStatus(getPlusCode());
			
			writeRowDataOnFile(rowUser);
		}		
		return true;
	}
	
	/**
	 * Record status of the commit/rollback log row of a row that this DML updated:
	 * commitRow takes the values of its temp copy.
	 */
	public byte nextUpdateStatus() {
		return getStarCode();
	}
	
	/**
	 * Record status of the commit/rollback log row of a row that this DML inserted:
	 * commitRow makes the blocked row active, rollbackRow deletes it.
	 */
	public byte nextInsertStatus() {
		return getBCode();
	}
	
	/**
	 * Record status of the commit/rollback log row of a row that this DML deleted:
	 * commitRow deletes the row, rollbackRow gives it its header back.
	 */
	public byte nextDeleteStatus() {
		return getPlusCode();
	}
	
	/**From now on the files close themselves when a scan reaches their end (the lChangeAble flag).*/
	public void enableAutoRemove() {
		trackChanges = true;
		// The long data store, when it exists, follows the same setting.
		if (tempBlocks != null)
			tempBlocks.trackChanges = true;
	}
	
	/**
	 * Undoes the pending rows that came from the TempTable with B or plus status through
	 * rollbackRow; a failing row is logged and the rest still run. Returns how many were undone.
	 */
	private int rollbackTempRows() {
		HashMap mapTemp;
		mapTemp = getTempRowMap();
		int nTemp = mapTemp==null ? 0 : mapTemp.size();
		if (nTemp == 0)
			return 0;
		
		Iterator iList;
		RowBase rowUser;
		Byte rowStatus;
		Long rowPos, filePointer;

		boolean lDebugOn = CommonUtil.isDebugLevel4();
		int nRow = 0;
		iList = mapTemp.keySet().iterator();
		while (iList.hasNext()) {
			filePointer = (Long) iList.next();
			rowUser = (RowBase) mapTemp.get(filePointer);
			rowPos = rowUser.getRowDataPos();
			try {
				rowStatus = rowUser.getRecStatus();
				boolean lMap = false;
				if ((isBByte(rowStatus) || isPlusByte(rowStatus)) && rowUser.isFromTemp()) {
					rollbackRow(rowStatus, rowPos, null);
					lMap = true;
					nRow++;
				}
				if (lDebugOn && lMap) {
					CommonUtil.printNumbered("->rollbackTableBlockedDataFromTemp.rowPos(" + rowPos + ").status:" + lMap
						+ CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-')
					);
				}
			} catch (Exception io) {
				AppLogger.getInstance().error("Error Rollback TableRowPos:"+rowPos+", "+CommonUtil.describeExceptionDeep(io));
			}
		}
		return nRow;
	}
	
	/**
	 * Sums what each open index reports from resetScanState.
	 */
	private int rollbackIndexTempRows() {
		if (openIndexes == null)
			return 0;
		
		int nPending = 0;
		Iterator iList = openIndexes.keySet().iterator();
		IndexFile aIndex;
		String sIndexName;
		while (iList != null && iList.hasNext()) {
			sIndexName = (String) iList.next();
			aIndex = getIndex(sIndexName);
			nPending += aIndex.resetScanState();
		}
		return nPending;
	}
	
	/**
	 * Rolls back index state, pending rows and long data blocks and returns the total; in a
	 * single-file db a non-zero total also writes the table's deleted-row parameters back.
	 */
	public int rollbackAllPending() {
		int nPending;
		
		nPending = 0;
		nPending += rollbackIndexTempRows();
		nPending += rollbackTempRows();
		if (tempBlocks != null)
			nPending += tempBlocks.rollbackBlockedRows();
		
		if (nPending > 0 && dbInfo.isSingleFileDb()) {
			String tableName = context.getTableName();
			FileDbManager.getInstance().writeScanDeletedParams(dbInfo, tableName);
		}
		return nPending;
	}
	
	/**
	 * Created on first use with the table's context, file type and trackChanges; when a TempTable
	 * exists it also gets a temp store for the same DML type.
	 */
	public LongDataFile getTempBlocks() {
		if (tempBlocks == null) {
			tempBlocks = new LongDataFile(context, fileType, trackChanges);
			if (tempRows != null) {
				byte opType;
				opType = tempRows.getDmlOperation();
				tempBlocks.createTempStore(opType);
			}
		}
		
		return tempBlocks;
	}
	
	public LongDataFile peekTempBlocks() {
		return tempBlocks;
	}
	
	public HashMap getOpenIndexes() {
		return openIndexes;
	}
	
	/**
	 * The table index name, used in index error messages and toString; null without one.
	 */
	private String getSelectedIndexName() {
		return tableDef==null ? null : tableDef.getIndexName();
	}
	
//	-----------------------------------------
//	HELPER METHODS
//	-----------------------------------------	
	protected void seekAndCheck(Long filePointer) {
		try {
			if (filePointer == null)
				throw new Exception("SeekAndCheck RowPos is unknown!");
			
			if (!ensureOpen())
				throw new Exception("RafDataOpen could not be opened!");
			
			seekRecord(dataFile, filePointer.longValue());
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Returns the sign nanos stored in the row at filePointer, or null for a null position.
	 */
	protected Long readLongAt(Long filePointer) throws IOException {
		if (filePointer == null)
			return null;
		
		return readRowSignNano(dataFile, filePointer.longValue());
	}
	
	//------------------------------------------------------------------------------------------------
	//% TOSTRING
	//------------------------------------------------------------------------------------------------
	@Override
	public String toString() {
		StringBuilder xBuff = new StringBuilder();
		xBuff.append( getClass().getSimpleName() + ";Name:" + getTableName() );
		xBuff.append( CommonUtil.lineSeparator + ", TableFileIndexSelected:" + getSelectedIndexName() );
		return xBuff.toString();
	}
	
	// rethrows the given exception unchanged, checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
