package midavia.table;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import midavia.column.Base36Codec;
import midavia.column.ByteBuilder;
import midavia.column.ColumnExpression;
import midavia.column.ColumnMeta;
import midavia.column.Condition;
import midavia.column.IndexDefinition;
import midavia.column.IndexRow;
import midavia.column.RowBase;
import midavia.column.TempRowIndex;
import midavia.column.TempTable;
import midavia.common.AppLogger;
import midavia.common.CommonUtil;
import midavia.common.FileUtil;
import midavia.common.StringUtil;
import midavia.parser.ColumnTypeUtil;

/**
 * Index file (&lt;index&gt;.sin) of one index of a table.
 * <p>
 * The file holds a binary search tree of {@link IndexRow} nodes in the fixed-width record
 * format of the other data files. The nodes are ordered by their key values and then by the
 * position of their table row, so every (key, table row) pair has one place in the tree.
 * The tree is kept balanced as a treap: the priority of a node is a hash of its own file
 * position, so no extra field is stored and rotations only rewrite position fields.
 * <p>
 * File layout (multi-file db): a header block of {@link #headerBlockSize} bytes, then rows.
 * Single-file (old) dbs have no header, rows start at 0.
 * <pre>
 * Header: "SSHST"(5) "IN"(5) version(10) headerSize(6) flag(1) charset(15) indexName(30)
 *         deletedStart(13)@72 deletedEnd(13)@85 tableName(30) columnCount(3) unique(1)
 *         rowSize(6) filler lineEnd(2)
 * Row:    status(1) conId(5) tempStatus(1) then a 24 (old) / 65 (new) byte area holding
 *         signNano(13) and, in new dbs, tempPos(13), the rest blank;
 *         rowDataPos, rowParentPos, rowLess, rowGreaterEqual (7 old / 13 new each, blank = null);
 *         key values (column store sizes, encoded like table rows); filler; lineEnd(2).
 * </pre>
 * Changes take part in the multi-connection row protocol like the table and long data files:
 * a new node is linked into the tree at once with the blocked status (invisible to other
 * connections until commit), a deleted node stays linked with the pending delete status
 * until commit. Tree positions are always read from the file, the temp store of this DML
 * ({@link TempRowIndex}) only overrides the row status.
 */
public class IndexFile extends RecordFileBase {
	/**Header size of the index files of multi-file dbs.*/
	private final int headerBlockSize = 2048;
	/**Length of the header fields written after the common header part (offset 98).*/
	private final short headerInfoLength = 40;
	private final byte tableNameLength = 30;
	private final byte columnCountLength = 3;
	private final byte rowSizeLength = 6;
	
	/**Row position fields.*/
	private static final int FIELD_DATA = 0, FIELD_PARENT = 1, FIELD_LESS = 2, FIELD_GREATER = 3;
	
	/**Node states seen from the current connection.*/
	private static final byte STATE_NONE = 0, STATE_VISIBLE = 1, STATE_OTHER_INSERT = 2, STATE_OTHER_DELETE = 3;
	
	/**Marks a missing scan bound.*/
	private static final Object NO_BOUND = new Object();
	
	/**In-process locks of the index trees, by lower case index path.*/
	private static final HashMap treeLocks = new HashMap();
	/**Last known root positions of the index trees (a hint, always checked), by lower case index path.*/
	private static final HashMap treeRoots = new HashMap();
	
	private final TableFile owner;
	private final IndexDefinition indexDef;
	private RandomAccessFile indexFile = null;
	private TempRowIndex indexTemp = null;
	private int headerSize = 0;
	private String charsetName = null;
	private Long rootPos = null;
	
	//Scan state
	private boolean scanStarted = false;
	private boolean scanEnd = false;
	private IndexRow scanLast = null;
	private long scanStartSign = 0;
	private Object scanLow = NO_BOUND, scanHigh = NO_BOUND;
	
	
	public IndexFile(TableFile owner, IndexDefinition def) {
		super(owner.getContext(), owner.getFileType(), owner.isTrackChanges());
		this.owner = owner;
		this.indexDef = def;
	}
	
	
	//-----------------------------------------
	// DEFINITION
	//-----------------------------------------
	public IndexDefinition getIndexInfo() {
		return indexDef;
	}
	
	public IndexDefinition getIndexDefinition() {
		return indexDef;
	}
	
	public TableFile getDataFile() {
		return owner;
	}
	
	@Override
	protected String getTableName() {
		return indexDef==null ? null : indexDef.getIndexName();
	}
	
	/**The storage mode of the index file, read from its header (compact = alternate mode).*/
	@Override
	protected boolean isAlternateMode() {
		return indexDef==null ? super.isAlternateMode() : indexDef.isEncoded();
	}
	
	@Override
	protected String getEncoding() {
		return charsetName==null ? "UTF-8" : charsetName;
	}
	
	private boolean isSingleFile() {
		return indexDef.isSingleFileDb();
	}
	
	/**Length of the row area after status, conId and temp status.*/
	private int getRowHeaderLength() {
		return isSingleFile() ? 24 : 65;
	}
	
	/**Length of one position field.*/
	private int getPosLength() {
		return isSingleFile() ? 7 : numberLength;
	}
	
	private int getPosStart() {
		return 7 + getRowHeaderLength();
	}
	
	private int getKeyStart() {
		return getPosStart() + 4 * getPosLength();
	}
	
	private int getRowSize() {
		return indexDef.getIndexSize();
	}
	
	/**Converts an absolute file position into a logical row number.*/
	@Override
	protected long toRowPos(long filePos) {
		return (filePos - headerSize) / getRowSize();
	}
	
	/**Converts a row order (0 based) into its absolute file position.*/
	public Long toRowPos(int order) {
		try {
			ensureOpen();
			return Long.valueOf(toFilePos(order));
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**Converts a logical row number into its absolute file position.*/
	@Override
	public long toFilePos(long rowPos) {
		return rowPos * getRowSize() + headerSize;
	}
	
	@Override
	protected long nextRecordPos(RandomAccessFile raf, long row) throws IOException {
		return row + getRowSize();
	}
	
	
	//-----------------------------------------
	// FILE
	//-----------------------------------------
	private String getIndexPath() {
		return indexDef==null ? null : indexDef.getIndexPath();
	}
	
	private File findFile() {
		String sPath = getIndexPath();
		if (CommonUtil.isBlank(sPath))
			return null;
		
		File tFile = new File(CommonUtil.getDbFileName(sPath));
		if (!tFile.exists())
			tFile = new File(sPath);
		return tFile;
	}
	
	/**True when the index file exists, can be opened and its header is valid.*/
	public boolean isReady() {
		synchronized (treeLock()) {
			File tFile = findFile();
			if (tFile == null || !tFile.exists())
				return false;
			
			return ensureOpen();
		}
	}
	
	private boolean ensureOpen() {
		if (indexFile != null)
			return true;
		
		return open(fileType == 1 ? readMode : readWriteMode);
	}
	
	private boolean open(String sMode) {
		try {
			indexFile = null;
			File tFile = findFile();
			if (tFile == null)
				return false;
			
			indexFile = new RandomAccessFile(tFile, sMode);
			if (CommonUtil.isDebugLevel3()) {
				CommonUtil.printNumbered(CommonUtil.lineSeparator + getTableName() + " Index file opened." 
						+ CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
			}
			
			if (isSingleFile()) {
				headerSize = 0;
				indexDef.setInfoHeaderSize(0);
				return true;
			}
			
			try {
				readHeader();
			} catch (Exception io) {
				close();
				throw io;
			}
			return true;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**Closes the index file.*/
	public boolean close() {
		try {
			boolean lClosed = closeFile(indexFile);
			indexFile = null;
			return lClosed;
		} catch (Exception io) {
			indexFile = null;
			AppLogger.getInstance().error("closeINDEXData:" + CommonUtil.describeExceptionDeep(io));
			return false;
		}
	}
	
	private void readHeader() throws Exception {
		boolean lTraceOn = CommonUtil.isDebugLevel4();
		String sCharSetId = "UTF-8";
		
		indexFile.seek(0);
		String sTemp = readStringWithCharset(indexFile, 5, sCharSetId, false);
		checkSign(sTemp);
		
		sTemp = readStringWithCharset(indexFile, 5, sCharSetId, false);
		if (lTraceOn) CommonUtil.printNumbered("->signVersionPrefix:" + sTemp);
		if (!CommonUtil.equalsNullSafe(sTemp, inCode))
			throw new Exception(getTableName() + " named file is not an index file!");
		
		sTemp = readStringWithCharset(indexFile, 10, sCharSetId, false);
		indexDef.setFileVersion(Double.parseDouble(sTemp));
		if (lTraceOn) CommonUtil.printNumbered("->indexFileVersion:" + sTemp);
		
		Long lHeader = readLong(indexFile, 6);
		long nHeader = CommonUtil.toLong(lHeader);
		if (nHeader <= 0 || nHeader >= Short.MAX_VALUE)
			throw new Exception("Index file(" + getIndexPath() + ") is not convenient!");
		
		byte bFlag = indexFile.readByte();
		boolean lEncoded = isEncodedFlag(bFlag);
		indexDef.setEncoded(lEncoded);
		
		sTemp = readStringWithCharset(indexFile, 15, sCharSetId, lEncoded);
		charsetName = CommonUtil.isEmpty(sTemp) ? sCharSetId : sTemp;
		
		sTemp = readStringWithCharset(indexFile, headerLength, charsetName, lEncoded);
		if (lTraceOn) CommonUtil.printNumbered("->indexName:" + sTemp);
		
		Long lDeleted = readLong(indexFile, numberLength);
		if (lTraceOn) CommonUtil.printNumbered("->indexFileDeletedStartPos:" + lDeleted);
		lDeleted = readLong(indexFile, numberLength);
		if (lTraceOn) CommonUtil.printNumbered("->indexFileDeletedEndPos:" + lDeleted);
		
		sTemp = readStringWithCharset(indexFile, tableNameLength, charsetName, lEncoded);
		if (lTraceOn) CommonUtil.printNumbered("->tableName:" + sTemp);
		
		Integer nValue = readInteger(indexFile, columnCountLength);
		if (lTraceOn) CommonUtil.printNumbered("->columnCount:" + nValue);
		
		bFlag = indexFile.readByte();
		if (lTraceOn) CommonUtil.printNumbered("->unique:" + (char) bFlag);
		
		nValue = readInteger(indexFile, rowSizeLength);
		if (nValue != null && nValue.intValue() != getRowSize())
			throw new Exception("Index file(" + getIndexPath() + ") row size:" + nValue 
					+ " is not convenient for index definition row size:" + getRowSize() + "!");
		
		indexFile.seek(nHeader - lineEndLength);
		checkRow(readBytes(indexFile, lineEndLength), lineEndLength, null);
		
		headerSize = (int) nHeader;
		indexDef.setInfoHeaderSize(headerSize);
	}
	
	/**
	 * Empties the index file before it is built: new dbs get a fresh header, old dbs an empty file.
	 * @param lClose close the file afterwards, otherwise it is left open for the build.
	 */
	public boolean clear(boolean lClose) {
		synchronized (treeLock()) {
			try {
				close();
				setRootPos(null);
				indexTemp = null;
				reset();
				
				String sPath = getIndexPath();
				if (CommonUtil.isBlank(sPath))
					throw new Exception("Index full file name is unknown!");
				
				if (isSingleFile()) {
					File tFile = findFile();
					if (!tFile.exists())
						FileUtil.getInstance().writeFile(sPath, "");
					if (!open(readWriteMode))
						return false;
					indexFile.setLength(0);
				} else {
					byte[] headerBytes = buildFileHeader();
					File tFile = findFile();
					if (!tFile.exists())
						FileUtil.getInstance().writeFile(CommonUtil.getDbFileName(sPath), "");
					
					indexFile = new RandomAccessFile(findFile(), readWriteMode);
					indexFile.setLength(0);
					indexFile.write(headerBytes);
					headerSize = headerBlockSize;
					indexDef.setInfoHeaderSize(headerSize);
					indexDef.setFileVersion(formatVersion);
				}
				
				if (lClose)
					close();
				return true;
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	private byte[] buildFileHeader() throws Exception {
		String sName = indexDef.getIndexName();
		if (CommonUtil.isBlank(sName))
			throw new Exception("Index name is unknown!");
		
		charsetName = "UTF-8";
		boolean altMode = isAlternateMode();
		byte[] nameBytes = toBytes(sName, charsetName, altMode);
		if (CommonUtil.lengthOfBytes(nameBytes) > headerLength)
			throw new Exception("Index name can be maximum " + headerLength + " characters!");
		
		String sTable = owner.getContext()==null ? null : owner.getContext().getTableName();
		byte[] tableBytes = toBytes(CommonUtil.nullToEmpty(sTable), charsetName, altMode);
		if (CommonUtil.lengthOfBytes(tableBytes) > tableNameLength)
			throw new Exception("Table name can be maximum " + tableNameLength + " characters!");
		
		ByteBuilder xBuffer = new ByteBuilder(headerBlockSize);
		writeString(xBuffer, signCode, 5, false);
		writeString(xBuffer, inCode, 5, false);
		writeString(xBuffer, Double.toString(formatVersion), 10, false);
		xBuffer.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(headerBlockSize), 6));
		xBuffer.writeByte(getEncodedFlagChar(altMode));
		writeString(xBuffer, charsetName, 15, altMode);
		padRow(xBuffer, nameBytes, headerLength);
		
		//Deleted rows start and end position
		xBuffer.writeString(CommonUtil.spaces(numberLength));
		xBuffer.writeString(CommonUtil.spaces(numberLength));
		
		padRow(xBuffer, tableBytes, tableNameLength);
		xBuffer.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(indexDef.getColumnCount()), columnCountLength));
		xBuffer.writeByte(indexDef.isUnique() ? 'u' : '-');
		xBuffer.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(getRowSize()), rowSizeLength));
		
		int nFiller = headerBlockSize - (firstRecordPos + 2 * numberLength + headerInfoLength) - lineEndLength;
		xBuffer.writeString(CommonUtil.spaces(nFiller));
		xBuffer.writeString(getLineEnd());
		
		byte[] headerBytes = xBuffer.getBytes();
		checkRow(headerBytes, headerBlockSize, null);
		return headerBytes;
	}
	
	
	//-----------------------------------------
	// ROW READ / WRITE
	//-----------------------------------------
	private void checkNodePos(long filePos) throws Exception {
		if (filePos < headerSize || (filePos - headerSize) % getRowSize() != 0)
			throw new Exception("IndexName:" + getTableName() + ", IndexRowPos:" + filePos + " is invalid!");
	}
	
	/**Reads the node stored at the given position from the file.*/
	private IndexRow readNode(long filePos) {
		try {
			if (!ensureOpen())
				throw new Exception("Index file:" + getIndexPath() + " could not be opened!");
			
			checkNodePos(filePos);
			int rowSize = getRowSize();
			if (filePos + rowSize > indexFile.length())
				throw new Exception("IndexName:" + getTableName() + ", IndexRowPos:" + filePos + " is beyond the file end!");
			
			seekRecord(indexFile, filePos);
			byte[] bytes = readBytes(indexFile, rowSize);
			checkRow(bytes, rowSize, filePos);
			return parseNode(bytes, filePos);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	private IndexRow readNode(Long filePos) {
		return filePos==null ? null : readNode(filePos.longValue());
	}
	
	private IndexRow parseNode(byte[] bytes, long filePos) throws Exception {
		IndexRow row = new IndexRow();
		row.setRowIndexPos(filePos);
		
		byte recStatus = bytes[0];
		row.setRecStatus(recStatus);
		row.setRowStatus(recStatus);
		
		Short conId = Base36Codec.decodeShortOrNull(CommonUtil.trimString(new String(bytes, 1, keyLength)));
		row.setConIdNew(conId);
		row.setConIdOrig(conId);
		
		byte tempStatus = bytes[6];
		row.setTempStatus(tempStatus == ' ' ? null : Byte.valueOf(tempStatus));
		
		row.setSignNanoNew(Base36Codec.decodeLongOrNull(CommonUtil.trimString(new String(bytes, 7, numberLength))));
		if (!isSingleFile() && conId != null)
			row.setRowTempPos(Base36Codec.decodeLongOrNull(CommonUtil.trimString(new String(bytes, 7 + numberLength, numberLength))));
		
		int nPos = getPosStart();
		int nLen = getPosLength();
		for (int i = FIELD_DATA; i <= FIELD_GREATER; i++) {
			row.setPositionAt(i, Base36Codec.decodeLongOrNull(CommonUtil.trimString(new String(bytes, nPos, nLen))));
			nPos += nLen;
		}
		
		row.setValues(parseKey(bytes, getKeyStart(), isDigitCode(recStatus)));
		return row;
	}
	
	/**Decodes the key values the same way the table rows decode their column values.*/
	private Object[] parseKey(byte[] bytes, int startIndex, boolean lDigit) throws Exception {
		int nColumn = indexDef.getColumnCount();
		String charSetName = getEncoding();
		Object[] values = new Object[nColumn];
		for (int i = 0; i < nColumn; i++) {
			ColumnMeta col = indexDef.getColumn(i);
			short nScale = col.getStoreSize();
			String val = new String(bytes, startIndex, nScale, charSetName);
			byte dataType = col.getTypeCode();
			String trimVal = CommonUtil.trimString(val);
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
				if (lDigit)
					val = StringUtil.decodeStored(val);
				values[i] = val;
			} else if (dataType == 'i') {
				values[i] = Base36Codec.decodeIntBoxed(val);
			} else if (dataType == 'l') {
				values[i] = Base36Codec.decodeLongBoxed(val);
			} else if (dataType == 's') {
				values[i] = Base36Codec.decodeShortBoxed(val);
			} else if (dataType == 'b') {
				values[i] = Base36Codec.decodeByteBoxed(val);
			} else if (dataType == 'n' || dataType == 'e') {
				values[i] = Base36Codec.decodeBigDecimal(val);
			} else if (dataType == 'd') {
				values[i] = Base36Codec.decodeDate(val);
			} else if (dataType == 't') {
				values[i] = Base36Codec.decodeTimestamp(val);
			} else {
				values[i] = Base36Codec.decodeLongBoxed(val);
			}
		}
		return values;
	}
	
	/**Encodes the key values with the fixed store sizes of the index columns.*/
	private void writeKey(ByteBuilder ebBuffer, Object[] values, boolean altMode) throws Exception {
		int nColumn = indexDef.getColumnCount();
		if (nColumn != CommonUtil.lengthOfObjects(values))
			throw new Exception("IndexName:" + getTableName() + " key value count:" + CommonUtil.lengthOfObjects(values) 
					+ " is not convenient for column count:" + nColumn + "!");
		
		for (int i = 0; i < nColumn; i++) {
			ColumnMeta aColumn = indexDef.getColumn(i);
			short nScale = aColumn.getStoreSize();
			Object aValue = values[i];
			if (CommonUtil.isEmptyObject(aValue)) {
				ebBuffer.writeString(CommonUtil.spaces(nScale));
				continue;
			}
			
			byte charType = aColumn.getTypeCode();
			if (charType == 'c') {
				writeString(ebBuffer, CommonUtil.toDisplayString(aValue), nScale, altMode);
				continue;
			}
			
			String sTemp;
			if (charType == 'i' || charType == 's' || charType == 'b') {
				Double dValue = CommonUtil.toDoubleOrNull(aValue);
				if (dValue == null)
					throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
				int nValue = CommonUtil.roundToInt(dValue.doubleValue());
				if (charType == 'i')
					sTemp = Base36Codec.encode(nValue);
				else if (charType == 's')
					sTemp = Base36Codec.encode((short) nValue);
				else
					sTemp = Base36Codec.encode((byte) nValue);
			} else if (charType == 'n' || charType == 'e' || charType == 'l') {
				BigDecimal bdValue = CommonUtil.toBigDecimal(aValue);
				if (bdValue == null)
					throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
				if (charType == 'l') {
					sTemp = Base36Codec.encode(bdValue.longValue());
				} else {
					short smScale = aColumn.getScale();
					if (bdValue.scale() > smScale)
						bdValue = bdValue.setScale(smScale, RoundingMode.HALF_UP);
					sTemp = Base36Codec.encodeBigDecimal(bdValue);
				}
			} else if (charType == 'd') {
				java.util.Date dValue = CommonUtil.toDateOrNull(aValue);
				if (dValue == null)
					throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
				sTemp = Base36Codec.encodeDate(CommonUtil.toSqlDateStartOfDay(dValue));
			} else if (charType == 't') {
				java.sql.Timestamp tValue = CommonUtil.toTimestampOrNull(aValue);
				if (tValue == null)
					throw new SQLException(aColumn.getName() + " " + CommonUtil.getResourceOrKey("screen.column.data.discordant"));
				sTemp = Base36Codec.encodeTimestamp(tValue);
			} else {
				sTemp = Base36Codec.encode(CommonUtil.toLong(aValue));
			}
			
			sTemp = CommonUtil.padLeftSpaces(sTemp, nScale);
			if (nScale != CommonUtil.lengthOf(sTemp))
				throw new SQLException(aColumn.getName() + " named column data(" + aValue + ") could not "
						+ "be written to index file:" + getTableName() + "!");
			ebBuffer.writeString(sTemp);
		}
	}
	
	/**Brings the key values into the form they have when read back from the file.*/
	private Object[] normalizeKey(Object[] keyValues) {
		try {
			ByteBuilder keyBuffer = new ByteBuilder(keyBytesLength());
			boolean altMode = isAlternateMode();
			writeKey(keyBuffer, keyValues, altMode);
			return parseKey(keyBuffer.getBytes(), 0, altMode);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**Writes a whole node row at its position.*/
	private void writeNode(IndexRow row) {
		try {
			Long filePos = row.getRowIndexPos();
			checkNodePos(filePos.longValue());
			
			int rowSize = getRowSize();
			int nHeader = getRowHeaderLength();
			int nPosLen = getPosLength();
			ByteBuilder recBuffer = new ByteBuilder(rowSize);
			
			recBuffer.writeByte(CommonUtil.toByte(row.getRecStatus()));
			Short conId = row.getConIdNew();
			recBuffer.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(conId), keyLength));
			Byte tempStatus = row.getTempStatus();
			recBuffer.writeString(tempStatus==null ? " " : Base36Codec.encodeChar(tempStatus));
			
			Long signNano = row.getSignNanoNew();
			if (signNano == null)
				signNano = CommonUtil.nextUniqueNanos();
			recBuffer.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(signNano), numberLength));
			
			int nRemainder = nHeader - numberLength;
			if (!isSingleFile() && conId != null && row.getRowTempPos() != null) {
				recBuffer.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(row.getRowTempPos()), numberLength));
				nRemainder -= numberLength;
			}
			recBuffer.writeString(CommonUtil.spaces(nRemainder));
			
			for (int i = FIELD_DATA; i <= FIELD_GREATER; i++)
				recBuffer.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(row.getPositionAt(i)), nPosLen));
			
			writeKey(recBuffer, row.getValues(), isDigitCode(CommonUtil.toByte(row.getRecStatus())));
			
			int nFiller = rowSize - getKeyStart() - keyBytesLength() - lineEndLength;
			if (nFiller < 0)
				throw new Exception("IndexName:" + getTableName() + " row size:" + rowSize + " is not convenient!");
			recBuffer.writeString(CommonUtil.spaces(nFiller));
			recBuffer.writeString(getLineEnd());
			
			byte[] bytes = recBuffer.getBytes();
			checkRow(bytes, rowSize, filePos);
			
			seekRecord(indexFile, filePos.longValue());
			indexFile.write(bytes);
			if (CommonUtil.isDebugLevel4())
				CommonUtil.printNumbered(CommonUtil.lineSeparator + "->writeIndexRow(" + getTableName() + "):" 
						+ CommonUtil.lineSeparator + row);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	private int keyBytesLength() {
		int nSize = 0;
		int nColumn = indexDef.getColumnCount();
		for (int i = 0; i < nColumn; i++)
			nSize += indexDef.getColumn(i).getStoreSize();
		return nSize;
	}
	
	/**Rewrites one position field of the node at the given position.*/
	private void writePosition(long filePos, int field, Long value) {
		try {
			checkNodePos(filePos);
			int nLen = getPosLength();
			writeNumber(indexFile, Long.valueOf(filePos + getPosStart() + field * nLen), value, nLen);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**Rewrites the row header (status, conId, temp status, sign nano, temp position).*/
	private void writeStatusHeader(long filePos, Byte recStatus, Long signNano) throws Exception {
		checkNodePos(filePos);
		seekRecord(indexFile, filePos);
		if (recStatus == null)
			indexFile.readByte();
		indexFile.write(buildHeader(recStatus, signNano));
	}
	
	/**Marks the node as deleted; new dbs keep the deleted range in the header.*/
	private void writeDeletedHeader(long filePos, Long signNano) throws Exception {
		writeStatusHeader(filePos, Byte.valueOf(getMinusCode()), signNano);
		if (headerSize > 0)
			repairFile(indexFile, Long.valueOf(filePos));
		
		if (CommonUtil.isDebugLevel4()) {
			String sSign = signNano==null ? "-" : CommonUtil.formatNanos(signNano.longValue());
			CommonUtil.printNumbered("->deleteIndexRowByPos.IndexRowPos:" + filePos + ", signNanoNew:" + sSign);
		}
	}
	
	private long newNodePos() throws Exception {
		long nLength = indexFile.length();
		if (nLength < headerSize || (nLength - headerSize) % getRowSize() != 0)
			throw new Exception("Index file(" + getIndexPath() + ") length:" + nLength + " is not convenient!");
		return nLength;
	}
	
	
	//-----------------------------------------
	// TREE
	//-----------------------------------------
	private String getTreeKey() {
		return CommonUtil.toLowerEnglish(CommonUtil.nullToEmpty(getIndexPath()));
	}
	
	private Object treeLock() {
		String sKey = getTreeKey();
		synchronized (treeLocks) {
			Object oLock = treeLocks.get(sKey);
			if (oLock == null) {
				oLock = new Object();
				treeLocks.put(sKey, oLock);
			}
			return oLock;
		}
	}
	
	/**Priority of a node in the treap, derived from its file position.*/
	private static long priorityOf(long filePos) {
		long z = filePos + 0x9E3779B97F4A7C15L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}
	
	private static boolean isSamePos(Long pos1, long pos2) {
		return pos1 != null && pos1.longValue() == pos2;
	}
	
	private int compareValue(Object value1, Object value2) {
		try {
			byte flag = ColumnTypeUtil.compareValues(value1, value2);
			if (ColumnTypeUtil.hasLessFlag(flag))
				return -1;
			if (ColumnTypeUtil.hasGreaterFlag(flag))
				return 1;
			return 0;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	private int compareKeys(Object[] values1, Object[] values2) {
		int nColumn = indexDef.getColumnCount();
		for (int i = 0; i < nColumn; i++) {
			int nCompare = compareValue(values1==null ? null : values1[i], values2==null ? null : values2[i]);
			if (nCompare != 0)
				return nCompare;
		}
		return 0;
	}
	
	/**Order of the tree: key values, then the table row position.*/
	private int compareEntry(Object[] values1, Long dataPos1, Object[] values2, Long dataPos2) {
		int nCompare = compareKeys(values1, values2);
		if (nCompare != 0)
			return nCompare;
		long l1 = dataPos1==null ? Long.MIN_VALUE : dataPos1.longValue();
		long l2 = dataPos2==null ? Long.MIN_VALUE : dataPos2.longValue();
		return Long.compare(l1, l2);
	}
	
	/**
	 * Returns the root position. Every row that is not deleted is linked in the tree,
	 * so the root is found by climbing the parents of any such row.
	 */
	private Long findRootPos() {
		try {
			if (!ensureOpen())
				return null;
			
			long nLength = indexFile.length();
			int rowSize = getRowSize();
			Long startPos = null;
			if (rootPos == null) {
				synchronized (treeLocks) {
					rootPos = (Long) treeRoots.get(getTreeKey());
				}
			}
			if (rootPos != null && rootPos.longValue() + rowSize <= nLength) {
				IndexRow row = null;
				try {
					row = readNode(rootPos);
				} catch (Exception io) {
					row = null;
				}
				if (row != null && !isMinusCode(CommonUtil.toByte(row.getRecStatus()))) {
					if (row.getRowParentPos() == null)
						return rootPos;
					startPos = rootPos;
				}
			}
			
			if (startPos == null) {
				for (long filePos = headerSize; filePos + rowSize <= nLength; filePos += rowSize) {
					indexFile.seek(filePos);
					if (!isMinusCode(indexFile.readByte())) {
						startPos = filePos;
						break;
					}
				}
			}
			
			setRootPos(null);
			if (startPos == null)
				return null;
			
			long nMax = (nLength - headerSize) / rowSize + 1;
			long nStep = 0;
			Long currentPos = startPos;
			while (true) {
				IndexRow row = readNode(currentPos);
				if (row.getRowParentPos() == null)
					break;
				currentPos = row.getRowParentPos();
				if (++nStep > nMax)
					throw new Exception("IndexName:" + getTableName() + " has a parent cycle at IndexRowPos:" + currentPos + "!");
			}
			
			setRootPos(currentPos);
			return rootPos;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	private void setRootPos(Long filePos) {
		rootPos = filePos;
		synchronized (treeLocks) {
			if (rootPos == null)
				treeRoots.remove(getTreeKey());
			else
				treeRoots.put(getTreeKey(), rootPos);
		}
	}
	
	/**Links a new node (values, rowDataPos and rowIndexPos set) into the tree and writes it.*/
	private void linkNode(IndexRow node) {
		long nodePos = node.getRowIndexPos().longValue();
		Object[] values = node.getValues();
		Long dataPos = node.getRowDataPos();
		
		Long parentPos = null;
		boolean lLess = false;
		Long currentPos = findRootPos();
		while (currentPos != null) {
			IndexRow current = readNode(currentPos);
			parentPos = currentPos;
			lLess = compareEntry(values, dataPos, current.getValues(), current.getRowDataPos()) < 0;
			currentPos = lLess ? current.getRowLess() : current.getRowGreaterEqual();
		}
		
		node.setRowParentPos(parentPos);
		node.setRowLess(null);
		node.setRowGreaterEqual(null);
		writeNode(node);
		
		if (parentPos == null) {
			setRootPos(Long.valueOf(nodePos));
			return;
		}
		writePosition(parentPos.longValue(), lLess ? FIELD_LESS : FIELD_GREATER, Long.valueOf(nodePos));
		
		//Rotate the new node up while its priority is higher than its parent's
		while (true) {
			IndexRow current = readNode(nodePos);
			Long upPos = current.getRowParentPos();
			if (upPos == null) {
				setRootPos(Long.valueOf(nodePos));
				break;
			}
			if (priorityOf(nodePos) <= priorityOf(upPos.longValue()))
				break;
			rotateUp(nodePos);
		}
	}
	
	/**Rotates the node above its parent.*/
	private void rotateUp(long nodePos) {
		try {
			IndexRow node = readNode(nodePos);
			Long parentPos = node.getRowParentPos();
			if (parentPos == null)
				return;
			
			long nParent = parentPos.longValue();
			IndexRow parent = readNode(nParent);
			Long grandPos = parent.getRowParentPos();
			Long childPos;
			if (isSamePos(parent.getRowLess(), nodePos)) {
				childPos = node.getRowGreaterEqual();
				writePosition(nParent, FIELD_LESS, childPos);
				writePosition(nodePos, FIELD_GREATER, parentPos);
			} else if (isSamePos(parent.getRowGreaterEqual(), nodePos)) {
				childPos = node.getRowLess();
				writePosition(nParent, FIELD_GREATER, childPos);
				writePosition(nodePos, FIELD_LESS, parentPos);
			} else {
				throw new Exception("IndexName:" + getTableName() + ", IndexRowPos:" + nodePos 
						+ " is not a child of its parent:" + parentPos + "!");
			}
			if (childPos != null)
				writePosition(childPos.longValue(), FIELD_PARENT, parentPos);
			
			writePosition(nParent, FIELD_PARENT, Long.valueOf(nodePos));
			writePosition(nodePos, FIELD_PARENT, grandPos);
			if (grandPos == null) {
				setRootPos(Long.valueOf(nodePos));
			} else {
				IndexRow grand = readNode(grandPos);
				if (isSamePos(grand.getRowLess(), nParent))
					writePosition(grandPos.longValue(), FIELD_LESS, Long.valueOf(nodePos));
				else
					writePosition(grandPos.longValue(), FIELD_GREATER, Long.valueOf(nodePos));
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**Removes the node from the tree; the row itself is left as it is.*/
	private boolean unlinkNode(long nodePos) {
		try {
			while (true) {
				IndexRow node = readNode(nodePos);
				Long lessPos = node.getRowLess();
				Long greaterPos = node.getRowGreaterEqual();
				if (lessPos != null && greaterPos != null) {
					//Move the node down below its child with the higher priority
					if (priorityOf(lessPos.longValue()) > priorityOf(greaterPos.longValue()))
						rotateUp(lessPos.longValue());
					else
						rotateUp(greaterPos.longValue());
					continue;
				}
				
				Long childPos = lessPos != null ? lessPos : greaterPos;
				Long parentPos = node.getRowParentPos();
				if (parentPos == null) {
					Long treeRoot = findRootPos();
					if (!isSamePos(treeRoot, nodePos))
						return false;
					setRootPos(childPos);
				} else {
					IndexRow parent = readNode(parentPos);
					if (isSamePos(parent.getRowLess(), nodePos))
						writePosition(parentPos.longValue(), FIELD_LESS, childPos);
					else if (isSamePos(parent.getRowGreaterEqual(), nodePos))
						writePosition(parentPos.longValue(), FIELD_GREATER, childPos);
					else
						return false;
				}
				if (childPos != null)
					writePosition(childPos.longValue(), FIELD_PARENT, parentPos);
				return true;
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**Unlinks and deletes the node unless it is already deleted.*/
	private boolean removeNode(long nodePos, Long signNano) throws Exception {
		IndexRow node = readNode(nodePos);
		if (isMinusCode(CommonUtil.toByte(node.getRecStatus())))
			return false;
		
		unlinkNode(nodePos);
		writeDeletedHeader(nodePos, signNano==null ? Long.valueOf(CommonUtil.nextUniqueNanos()) : signNano);
		return true;
	}
	
	/**First node in tree order whose first key value is at least the bound (the leftmost without bound).*/
	private IndexRow findFirstFrom(Object lowValue) {
		IndexRow found = null;
		Long currentPos = findRootPos();
		while (currentPos != null) {
			IndexRow current = readNode(currentPos);
			Object[] values = current.getValues();
			if (lowValue == NO_BOUND || compareValue(values==null ? null : values[0], lowValue) >= 0) {
				found = current;
				currentPos = current.getRowLess();
			} else {
				currentPos = current.getRowGreaterEqual();
			}
		}
		return found;
	}
	
	/**First node in tree order whose key values are at least the given ones.*/
	private IndexRow findFirstKey(Object[] keyValues) {
		IndexRow found = null;
		Long currentPos = findRootPos();
		while (currentPos != null) {
			IndexRow current = readNode(currentPos);
			if (compareKeys(current.getValues(), keyValues) >= 0) {
				found = current;
				currentPos = current.getRowLess();
			} else {
				currentPos = current.getRowGreaterEqual();
			}
		}
		return found;
	}
	
	/**The node following the given entry in tree order.*/
	private IndexRow findNext(IndexRow row) {
		Object[] values = row.getValues();
		Long dataPos = row.getRowDataPos();
		IndexRow found = null;
		Long currentPos = findRootPos();
		while (currentPos != null) {
			IndexRow current = readNode(currentPos);
			if (compareEntry(current.getValues(), current.getRowDataPos(), values, dataPos) > 0) {
				found = current;
				currentPos = current.getRowLess();
			} else {
				currentPos = current.getRowGreaterEqual();
			}
		}
		return found;
	}
	
	/**Finds a node holding the key values and table row position that is not deleted on the file.*/
	private IndexRow findEntry(Object[] keyValues, Long tableRowPos, boolean lVisibleOnly) {
		ArrayList listPos = new ArrayList();
		Long currentPos = findRootPos();
		if (currentPos != null)
			listPos.add(currentPos);
		
		while (!listPos.isEmpty()) {
			currentPos = (Long) listPos.remove(listPos.size() - 1);
			IndexRow current = readNode(currentPos);
			int nCompare = compareEntry(keyValues, tableRowPos, current.getValues(), current.getRowDataPos());
			if (nCompare < 0) {
				if (current.getRowLess() != null)
					listPos.add(current.getRowLess());
				continue;
			}
			if (nCompare > 0) {
				if (current.getRowGreaterEqual() != null)
					listPos.add(current.getRowGreaterEqual());
				continue;
			}
			
			byte nState = getState(current);
			boolean lFound = lVisibleOnly ? (nState == STATE_VISIBLE || nState == STATE_OTHER_DELETE) 
					: !isMinusCode(CommonUtil.toByte(current.getRecStatus()));
			if (lFound)
				return current;
			
			//Equal entries may lie on both sides after rotations
			if (current.getRowLess() != null)
				listPos.add(current.getRowLess());
			if (current.getRowGreaterEqual() != null)
				listPos.add(current.getRowGreaterEqual());
		}
		return null;
	}
	
	
	//-----------------------------------------
	// VISIBILITY
	//-----------------------------------------
	private Short getConId() {
		try {
			return dbInfo==null || !dbInfo.isMultiFileDb() ? null : dbInfo.requireActiveConId();
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	private HashMap getTempMap() {
		return indexTemp==null ? null : indexTemp.getRows();
	}
	
	private IndexRow getTempRow(Long indexPos) {
		HashMap mapTemp = getTempMap();
		return mapTemp==null || indexPos==null ? null : (IndexRow) mapTemp.get(indexPos);
	}
	
	/**True for a temp row that only marks a node of another connection (a conflict).*/
	private boolean isForeignRow(IndexRow tempRow) {
		Short conIdOrig = tempRow.getConIdOrig();
		return !tempRow.isNewRow() && conIdOrig != null && CommonUtil.notEqualsNullSafe(conIdOrig, getConId());
	}
	
	/**State of a node read from the file, seen from the current connection and its DML.*/
	private byte getState(IndexRow row) {
		IndexRow tempRow = getTempRow(row.getRowIndexPos());
		if (tempRow != null) {
			if (tempRow.isNewRow())
				return isBByte(tempRow.getRecStatus()) ? STATE_VISIBLE : STATE_NONE;
			if (!isForeignRow(tempRow))
				return STATE_NONE;
		}
		
		byte recStatus = CommonUtil.toByte(row.getRecStatus());
		if (isMinusCode(recStatus))
			return STATE_NONE;
		
		Short conId = row.getConIdOrig();
		boolean lMine = conId == null || CommonUtil.equalsNullSafe(conId, getConId());
		if (isBCode(recStatus))
			return lMine ? STATE_VISIBLE : STATE_OTHER_INSERT;
		
		Byte tempStatus = row.getTempStatus();
		if (conId != null && tempStatus != null && tempStatus.byteValue() == 'd')
			return lMine ? STATE_NONE : STATE_OTHER_DELETE;
		
		return STATE_VISIBLE;
	}
	
	/**Nodes a scan returns: visible ones, except the nodes added by this statement after the scan started.*/
	private boolean isScanVisible(IndexRow row) {
		byte nState = getState(row);
		if (nState == STATE_OTHER_DELETE)
			return true;
		if (nState != STATE_VISIBLE)
			return false;
		
		if (isBByte(row.getRecStatus())) {
			Long signNano = row.getSignNanoNew();
			if (signNano != null && signNano.longValue() > scanStartSign)
				return false;
		}
		return true;
	}
	
	private TempRowIndex ensureTemp() {
		if (indexTemp == null) {
			TempTable tableTemp = owner.getTempRows();
			byte dmlOperation = tableTemp==null ? 0 : tableTemp.getDmlOperation();
			indexTemp = new TempRowIndex(dmlOperation, getTableName());
		}
		return indexTemp;
	}
	
	private void putTempRow(IndexRow row) {
		TempRowIndex rowIndex = ensureTemp();
		if (!rowIndex.getRows().containsKey(row.getRowIndexPos()))
			rowIndex.nextRowNumber();
		rowIndex.putRow(row);
	}
	
	/**The temp store of this DML.*/
	public TempRowIndex getIndexCache() {
		return ensureTemp();
	}
	
	/**Index rows of this DML by their index row position.*/
	public HashMap getDmlRows() {
		return getTempMap();
	}
	
	public boolean hasPendingIndexes() {
		HashMap mapTemp = getTempMap();
		return mapTemp != null && !mapTemp.isEmpty();
	}
	
	
	//-----------------------------------------
	// KEY MANAGEMENT
	//-----------------------------------------
	private String describeKey(Object[] keyValues) {
		return "IndexName:" + getTableName() + ", KeyValues:" + CommonUtil.joinObjects(keyValues);
	}
	
	/**
	 * Enforces a unique index for a new key. A visible node with the key refuses it, 
	 * a node of another connection's pending operation is returned as conflict.
	 */
	private IndexRow checkUnique(Object[] keyValues, Long tableRowPos, boolean lBuild) throws SQLException {
		if (!indexDef.isUnique())
			return null;
		
		IndexRow conflictRow = null;
		IndexRow current = findFirstKey(keyValues);
		while (current != null && compareKeys(current.getValues(), keyValues) == 0) {
			if (!CommonUtil.equalsNullSafe(current.getRowDataPos(), tableRowPos)) {
				byte nState = getState(current);
				if (nState == STATE_VISIBLE || (lBuild && nState != STATE_NONE))
					throw new SQLException(describeKey(keyValues) + " is already in the unique index! Duplicate key is not allowed.");
				if (nState != STATE_NONE && conflictRow == null)
					conflictRow = current;
			}
			current = findNext(current);
		}
		return conflictRow;
	}
	
	/**
	 * Finds the node of the key values and table row, inserting it for this DML when absent.
	 * A pending delete of the same node by this DML is cancelled instead.
	 * @return the node, or null when a node of another connection's pending operation
	 * conflicts with a unique key (the node is kept in the DML rows, so the DML waits).
	 */
	public IndexRow findRow(Long tableRowPos, Object[] keyValues) throws SQLException {
		synchronized (treeLock()) {
			try {
				if (tableRowPos == null)
					return null;
				if (!ensureOpen())
					return null;
				
				Object[] key = normalizeKey(keyValues);
				IndexRow current = findEntry(key, tableRowPos, false);
				if (current != null) {
					byte nState = getState(current);
					if (nState == STATE_VISIBLE || nState == STATE_OTHER_DELETE)
						return current;
					
					IndexRow tempRow = getTempRow(current.getRowIndexPos());
					if (tempRow != null && !tempRow.isNewRow() && !isForeignRow(tempRow)) {
						//Deleted and added again by this DML: the delete is cancelled
						getTempMap().remove(current.getRowIndexPos());
						if (CommonUtil.isDebugLevel4())
							CommonUtil.printNumbered("->findIndexRow.deleteCancelled.IndexRowPos:" + current.getRowIndexPos());
						return current;
					}
					//Deleted by an earlier statement of this transaction: the delete is cancelled on the file
					if (tempRow == null && nState == STATE_NONE && restoreHeader(current))
						return current;
				}
				
				IndexRow conflictRow = checkUnique(key, tableRowPos, false);
				if (conflictRow != null) {
					putTempRow(conflictRow);
					if (CommonUtil.isDebugLevel3())
						CommonUtil.printNumbered("->findIndexRow.Conflict(" + describeKey(key) + ") with:" 
								+ CommonUtil.lineSeparator + conflictRow);
					return null;
				}
				
				IndexRow row = new IndexRow();
				row.setRowDataPos(tableRowPos);
				row.setValues(key);
				updateStatus((byte) 'i', row);
				row.setConIdOrig(row.getConIdNew());
				row.markNewRow();
				row.setRowIndexPos(Long.valueOf(newNodePos()));
				linkNode(row);
				putTempRow(row);
				return row;
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**
	 * Adds the key of a table row while the index is built: the node is written as committed.
	 */
	public IndexRow addKey(Long tableRowPos, Object[] keyValues) throws SQLException {
		synchronized (treeLock()) {
			try {
				if (tableRowPos == null)
					throw new Exception("IndexName:" + getTableName() + " table row position is unknown!");
				if (!ensureOpen())
					throw new Exception("Index file:" + getIndexPath() + " could not be opened!");
				
				Object[] key = normalizeKey(keyValues);
				IndexRow current = findEntry(key, tableRowPos, false);
				if (current != null)
					return current;
				
				checkUnique(key, tableRowPos, true);
				
				IndexRow row = new IndexRow();
				row.setRowDataPos(tableRowPos);
				row.setValues(key);
				row.setRecStatus(getPlusCode());
				row.setSignNanoNew(CommonUtil.nextUniqueNanos());
				row.setRowIndexPos(Long.valueOf(newNodePos()));
				linkNode(row);
				return row;
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**
	 * Deletes the node of the key values and table row for this DML.
	 * A node added by this DML is removed at once, others get the pending delete status.
	 * @return the deleted node, null when it is absent.
	 */
	public IndexRow deleteRowByValues(Long tableRowPos, Object[] keyValues) {
		synchronized (treeLock()) {
			try {
				if (tableRowPos == null || !ensureOpen())
					return null;
				
				Object[] key = normalizeKey(keyValues);
				IndexRow current = findEntry(key, tableRowPos, true);
				if (current == null)
					return null;
				
				Long indexPos = current.getRowIndexPos();
				IndexRow tempRow = getTempRow(indexPos);
				if (tempRow != null && tempRow.isNewRow()) {
					//Added by this DML: it has never been visible to others
					getTempMap().remove(indexPos);
					Long signNano = tempRow.getSignNanoNew();
					removeNode(indexPos.longValue(), signNano);
					IndexRow row = tempRow.copy();
					row.setRecStatus(getMinusCode());
					return row;
				}
				
				updateStatus((byte) 'd', current);
				putTempRow(current);
				return current;
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**
	 * Single-file db update of an index key: the node at indexPos, deleted for the table row
	 * by this DML, is replaced with a node of the new values.
	 */
	public IndexRow updateRow(Long tableRowPos, Long indexPos, Long tempIndex, Object[] newValues) {
		try {
			if (CommonUtil.isDebugLevel4())
				CommonUtil.printNumbered("->updateIndexRow.IndexRowPos:" + indexPos + ", RowDataPos:" + tableRowPos 
						+ ", signNano:" + tempIndex);
			
			return findRow(tableRowPos, newValues);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Writes the cached changes of a single-file db DML: new nodes are committed,
	 * deleted nodes are removed from the tree.
	 */
	public boolean flushCache(boolean lPrint) throws IOException {
		synchronized (treeLock()) {
			try {
				HashMap mapTemp = getTempMap();
				if (mapTemp == null || mapTemp.isEmpty())
					return false;
				if (!isSingleFile())
					return false;
				
				int nFlush = 0;
				for (Iterator iList = mapTemp.values().iterator(); iList.hasNext(); ) {
					IndexRow row = (IndexRow) iList.next();
					long indexPos = row.getRowIndexPos().longValue();
					byte recStatus = CommonUtil.toByte(row.getRecStatus());
					Long signNano = Long.valueOf(CommonUtil.nextUniqueNanos());
					if (row.isNewRow() && isBCode(recStatus)) {
						writeStatusHeader(indexPos, Byte.valueOf(getPlusCode()), signNano);
						nFlush++;
					} else if (isMinusCode(recStatus)) {
						if (removeNode(indexPos, signNano))
							nFlush++;
					}
					if (lPrint)
						CommonUtil.printNumbered("->flushIndexCache(" + getTableName() + ").indexRow:" + CommonUtil.lineSeparator + row);
				}
				mapTemp.clear();
				return nFlush > 0;
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**Undoes the index changes of this DML: new nodes are removed, pending deletes are dropped.*/
	private int undoTempRows(String sCaller) {
		HashMap mapTemp = getTempMap();
		if (mapTemp == null || mapTemp.isEmpty())
			return 0;
		
		int nRow = 0;
		boolean lDebugOn = CommonUtil.isDebugLevel3();
		for (Iterator iList = mapTemp.values().iterator(); iList.hasNext(); ) {
			IndexRow row = (IndexRow) iList.next();
			Long indexPos = row.getRowIndexPos();
			try {
				boolean lUndone = false;
				if (row.isNewRow())
					lUndone = removeNode(indexPos.longValue(), null);
				else if (!isForeignRow(row))
					lUndone = restoreHeader(row);
				if (lUndone)
					nRow++;
				if (lDebugOn)
					CommonUtil.printNumbered("->" + sCaller + "(" + getTableName() + ").IndexRowPos(" + indexPos + ").undone:" + lUndone);
			} catch (Exception io) {
				AppLogger.getInstance().error("Error Rollback IndexRowPos:" + indexPos + ", " + CommonUtil.describeExceptionDeep(io));
			}
		}
		mapTemp.clear();
		return nRow;
	}
	
	/**Gives a node back its original header when the pending delete of this DML has already been written.*/
	private boolean restoreHeader(IndexRow row) throws Exception {
		IndexRow node = readNode(row.getRowIndexPos());
		Byte tempStatus = node.getTempStatus();
		if (isMinusCode(CommonUtil.toByte(node.getRecStatus())) || tempStatus == null || !isOwnRow(node)
				|| CommonUtil.notEqualsNullSafe(node.getSignNanoNew(), row.getSignNanoNew()))
			return false;
		
		writeStatusHeader(row.getRowIndexPos().longValue(), null, row.getSignNanoOrig());
		return true;
	}
	
	/**Rolls back the index rows of this DML; returns the number of removed nodes.*/
	public int resetScanState() {
		synchronized (treeLock()) {
			reset();
			return undoTempRows("rollbackIndexBlockedDataFromTemp");
		}
	}
	
	/**Undoes the index rows of this DML before it waits for a lock and retries.*/
	public int resetTempRows(boolean autoCommit) {
		synchronized (treeLock()) {
			if (CommonUtil.isDebugLevel3())
				CommonUtil.printNumbered("->resetIndexTempRows(" + getTableName() + ").autoCommit:" + autoCommit);
			return undoTempRows("resetIndexTempRows");
		}
	}
	
	
	//-----------------------------------------
	// SCAN
	//-----------------------------------------
	/**Restarts the scan of the index.*/
	public void reset() {
		scanStarted = false;
		scanEnd = false;
		scanLast = null;
		scanLow = NO_BOUND;
		scanHigh = NO_BOUND;
	}
	
	private boolean isBoundUsable(ColumnMeta column, Object value) {
		if (column == null || value == null)
			return false;
		
		byte dataType = column.getTypeCode();
		if (dataType == 'c')
			return value instanceof String;
		if (dataType == 'd' || dataType == 't')
			return value instanceof java.util.Date;
		if (dataType == 'i' || dataType == 'l' || dataType == 's' || dataType == 'b' || dataType == 'n' || dataType == 'e')
			return value instanceof Number;
		return false;
	}
	
	/**The value a condition compares the first index column with, or NO_BOUND when it can not be used.*/
	private Object getBoundValue(Condition cond) {
		if (cond == null)
			return NO_BOUND;
		
		ColumnExpression leftClause = cond.getLeftColumnClause();
		ColumnExpression rightClause = cond.getRightColumnClause();
		ColumnMeta firstColumn = indexDef.getColumn(0);
		if (leftClause == null || rightClause == null || leftClause.getColumnMetadata() != firstColumn)
			return NO_BOUND;
		
		Object value;
		if (rightClause.isProcessValueConstant()) {
			value = rightClause.getProcessValue();
		} else {
			//a column of a table scanned before this one
			Short leftTable = leftClause.getTableIndex();
			Short rightTable = rightClause.getTableIndex();
			ColumnMeta rightColumn = rightClause.getColumnMetadata();
			if (rightColumn == null || leftTable == null || rightTable == null 
					|| rightTable.shortValue() >= leftTable.shortValue()
					|| rightClause.getSubColumnCount() > 0 || CommonUtil.isNotEmpty(rightClause.getFuncName())
					|| rightClause.getSign() != '+')
				return NO_BOUND;
			value = rightColumn.getValue();
		}
		
		return isBoundUsable(firstColumn, value) ? value : NO_BOUND;
	}
	
	/**Takes the range of the first index column from the WHERE conditions chosen for the table.*/
	private void startScan() {
		scanStarted = true;
		scanEnd = false;
		scanLast = null;
		scanStartSign = CommonUtil.nextUniqueNanos();
		scanLow = NO_BOUND;
		scanHigh = NO_BOUND;
		
		if (owner == null || owner.getTableDef() != indexDef)
			return;
		
		Condition[] conds = {owner.getFirstRef(), owner.getLastRef()};
		for (int i = 0; i < conds.length; i++) {
			Condition cond = conds[i];
			if (cond == null)
				continue;
			String operation = cond.getCondition();
			boolean lEqual = ColumnTypeUtil.isEquals(operation);
			boolean lLow = lEqual || ColumnTypeUtil.isGreater(operation) || ColumnTypeUtil.isGreaterOrEqual(operation);
			boolean lHigh = lEqual || ColumnTypeUtil.isLess(operation) || ColumnTypeUtil.isLessOrEqual(operation);
			if (!lLow && !lHigh)
				continue;
			
			Object value = getBoundValue(cond);
			if (value == NO_BOUND)
				continue;
			if (lLow && scanLow == NO_BOUND)
				scanLow = value;
			if (lHigh && scanHigh == NO_BOUND)
				scanHigh = value;
		}
		
		if (CommonUtil.isDebugLevel4())
			CommonUtil.printNumbered("->startIndexScan(" + getTableName() + ").low:" 
					+ (scanLow == NO_BOUND ? "-" : CommonUtil.toDisplayString(scanLow)) 
					+ ", high:" + (scanHigh == NO_BOUND ? "-" : CommonUtil.toDisplayString(scanHigh)));
	}
	
	private boolean isBeyondHigh(IndexRow row) {
		if (scanHigh == NO_BOUND)
			return false;
		Object[] values = row.getValues();
		return compareValue(values==null ? null : values[0], scanHigh) > 0;
	}
	
	private IndexRow scanFrom(IndexRow candidate) {
		while (candidate != null) {
			if (isBeyondHigh(candidate))
				break;
			
			scanLast = candidate;
			if (isScanVisible(candidate))
				return candidate;
			candidate = findNext(candidate);
		}
		scanEnd = true;
		return null;
	}
	
	/**
	 * The leftmost visible node of the tree. The scan goes on from it with {@link #nextRow()}.
	 */
	public IndexRow findMinRow() {
		synchronized (treeLock()) {
			try {
				if (!ensureOpen())
					return null;
				
				startScan();
				return scanFrom(findFirstFrom(NO_BOUND));
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**
	 * The next visible node in key order, within the range of the WHERE conditions chosen
	 * for the table (TableFile first/last ref); its rowDataPos is the table row position.
	 * The first call after {@link #reset()} returns the first node of the range, null at the end.
	 */
	public IndexRow nextRow() {
		synchronized (treeLock()) {
			try {
				if (!ensureOpen())
					return null;
				
				if (!scanStarted) {
					startScan();
					return scanFrom(findFirstFrom(scanLow));
				}
				if (scanEnd || scanLast == null)
					return null;
				
				return scanFrom(findNext(scanLast));
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	
	//-----------------------------------------
	// TRANSACTIONAL
	//-----------------------------------------
	/**Current sign nano stored at the index row.*/
	public Long getSerial(Long indexRowPos) {
		synchronized (treeLock()) {
			try {
				if (indexRowPos == null || !ensureOpen())
					return null;
				return readRowSignNano(indexFile, indexRowPos.longValue());
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	private boolean isOwnRow(IndexRow row) {
		return CommonUtil.equalsNullSafe(row.getConIdOrig(), getConId());
	}
	
	/**Rewrites the status part of a node row, like TableFile.writeUpdateRowHeader.*/
	protected boolean writeUpdateRowHeader(IndexRow row) throws IOException {
		synchronized (treeLock()) {
			try {
				Long indexPos = row.getRowIndexPos();
				if (indexPos == null)
					throw new Exception("IndexName:" + getTableName() + " IndexRowPos is unknown!");
				if (!ensureOpen())
					throw new Exception("Index file:" + getIndexPath() + " could not be opened!");
				
				checkNodePos(indexPos.longValue());
				seekRecord(indexFile, indexPos.longValue());
				indexFile.write(buildRowBytes(row));
				if (CommonUtil.isDebugLevel4())
					CommonUtil.printNumbered(CommonUtil.lineSeparator + "->writeUpdateRowHeaderForTemp.indexRow:"
							+ CommonUtil.lineSeparator + row);
				return true;
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**
	 * Writes the temp copy of an updated node (new values, not linked in the tree)
	 * and sets its position as the temp position of the row.
	 */
	protected boolean updateTempRow(IndexRow row) {
		synchronized (treeLock()) {
			try {
				Long indexPos = row.getRowIndexPos();
				if (indexPos == null || !ensureOpen())
					return false;
				
				Short conIdNew = getConId();
				Long tempPos = row.getRowTempPos();
				boolean lSame = tempPos != null && CommonUtil.equalsNullSafe(row.getConIdOrig(), conIdNew);
				if (!lSame)
					tempPos = Long.valueOf(newNodePos());
				
				IndexRow original = readNode(indexPos);
				IndexRow tempRow = new IndexRow();
				tempRow.setRowIndexPos(tempPos);
				tempRow.setRowDataPos(row.getRowDataPos());
				tempRow.setValues(row.getValues());
				tempRow.setRecStatus(getPlusCode());
				tempRow.setTempStatus((byte) 'u');
				tempRow.setConIdNew(conIdNew);
				tempRow.setConIdOrig(conIdNew);
				tempRow.setSignNanoNew(CommonUtil.nextUniqueNanos());
				tempRow.setRowTempPos(indexPos);
				tempRow.setRowParentPos(original.getRowParentPos());
				writeNode(tempRow);
				
				row.setRowTempPos(tempPos);
				if (CommonUtil.isDebugLevel4())
					CommonUtil.printNumbered(CommonUtil.lineSeparator + "->insertTempIndexRowForUpdate.rowBlockPos:" + tempPos);
				return true;
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**Deletes the temp copy of a node deleted by this DML.*/
	protected boolean deleteTempRow(IndexRow row) {
		synchronized (treeLock()) {
			try {
				Long tempPos = row.getRowTempPos();
				if (tempPos == null)
					return false;
				
				if (!isOwnRow(row))
					throw new Exception("deleteTempIndexRowForDelete.IndexRowBlockPos:" + tempPos + " is invalid!");
				if (!ensureOpen())
					return false;
				
				writeDeletedHeader(tempPos.longValue(), row.getSignNanoNew());
				row.setRowTempPos(null);
				return true;
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**Rewrites a node added by this connection whose state has changed since.*/
	protected boolean updateBlockedRow(IndexRow row) {
		try {
			if (row.getRowIndexPos() == null)
				return false;
			if (!isOwnRow(row))
				throw new Exception("updateTempIndexRowForBlock.IndexRowPos:" + row.getRowIndexPos() + " is invalid!");
			
			if (CommonUtil.isDebugLevel4())
				CommonUtil.printNumbered(CommonUtil.lineSeparator + "->updateTempIndexRowForBlock.IndexRowPos:" + row.getRowIndexPos());
			return writeUpdateRowHeader(row);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**Deletes the node at the position with the given sign (a node deleted again by its own transaction).*/
	protected void writeIndexValues(Long indexRowPos, Long signNano) {
		synchronized (treeLock()) {
			try {
				if (indexRowPos == null)
					throw new Exception("IndexName:" + getTableName() + " IndexRowPos is unknown!");
				if (!ensureOpen())
					throw new Exception("Index file:" + getIndexPath() + " could not be opened!");
				
				removeNode(indexRowPos.longValue(), signNano);
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**
	 * Commits the index row of a waiting DML: a new node gets the active status, a node
	 * deleted by the DML is removed from the tree, a node with a temp copy takes its values.
	 * The work is chosen from the row status on the file, so a repeated commit does nothing.
	 */
	protected void commitRow(Byte recStatus, Long indexRowPos, Long tempPos) {
		synchronized (treeLock()) {
			try {
				if (indexRowPos == null)
					throw new Exception("CommitRowIndex RowPos is unknown!");
				if (!ensureOpen())
					throw new Exception("Index file:" + getIndexPath() + " could not be opened!");
				
				IndexRow node = readNode(indexRowPos);
				byte nodeStatus = CommonUtil.toByte(node.getRecStatus());
				Byte tempStatus = node.getTempStatus();
				long indexPos = indexRowPos.longValue();
				Long signNano = Long.valueOf(CommonUtil.nextUniqueNanos());
				String sDone = "-";
				
				if (isMinusCode(nodeStatus)) {
					sDone = "SKIPPED";
				} else if (isBCode(nodeStatus)) {
					writeStatusHeader(indexPos, Byte.valueOf(getPlusCode()), signNano);
					sDone = "INSERT";
				} else if (tempStatus != null && tempStatus.byteValue() == 'd') {
					removeNode(indexPos, signNano);
					sDone = "DELETE";
				} else if (tempStatus != null && tempStatus.byteValue() == 'u') {
					Long copyPos = node.getRowTempPos() != null ? node.getRowTempPos() : tempPos;
					if (copyPos == null)
						throw new Exception("CommitRowIndex TempPos is unknown for RowPos:" + indexRowPos + "!");
					IndexRow copyRow = readNode(copyPos);
					unlinkNode(indexPos);
					node.setValues(copyRow.getValues());
					node.setRowDataPos(copyRow.getRowDataPos());
					node.setRecStatus(getPlusCode());
					node.setTempStatus((Byte) null);
					node.setConIdNew((Short) null);
					node.setRowTempPos(null);
					node.setSignNanoNew(signNano);
					linkNode(node);
					writeDeletedHeader(copyPos.longValue(), signNano);
					sDone = "UPDATE";
				} else {
					writeStatusHeader(indexPos, null, signNano);
					sDone = "HEADER";
				}
				
				if (CommonUtil.isDebugLevel4())
					CommonUtil.printNumbered("->commitRowIndex(" + getTableName() + ").rowPos:" + indexRowPos + ", recStatus:" 
							+ recStatus + ", done:" + sDone + ", signNanoNew:" + CommonUtil.formatNanos(signNano.longValue()));
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	/**
	 * Rolls back the index row of a waiting DML: a new node is removed from the tree,
	 * a node deleted or updated by the DML gets its original state back.
	 */
	protected void rollbackRow(Byte recStatus, Long indexRowPos, Long tempPos) {
		synchronized (treeLock()) {
			try {
				if (indexRowPos == null)
					throw new Exception("RollbackRowIndex RowPos is unknown!");
				if (!ensureOpen())
					throw new Exception("Index file:" + getIndexPath() + " could not be opened!");
				
				IndexRow node = readNode(indexRowPos);
				byte nodeStatus = CommonUtil.toByte(node.getRecStatus());
				long indexPos = indexRowPos.longValue();
				Long signNano = Long.valueOf(CommonUtil.nextUniqueNanos());
				String sDone = "-";
				
				if (isMinusCode(nodeStatus)) {
					sDone = "SKIPPED";
				} else if (isBCode(nodeStatus)) {
					removeNode(indexPos, signNano);
					sDone = "INSERT";
				} else {
					Long copyPos = node.getRowTempPos() != null ? node.getRowTempPos() : tempPos;
					Byte tempStatus = node.getTempStatus();
					writeStatusHeader(indexPos, null, signNano);
					if (copyPos != null && tempStatus != null && tempStatus.byteValue() == 'u') 
						writeDeletedHeader(copyPos.longValue(), signNano);
					sDone = "HEADER";
				}
				
				if (CommonUtil.isDebugLevel4())
					CommonUtil.printNumbered("->rollbackRowIndex(" + getTableName() + ").rowPos:" + indexRowPos + ", recStatus:" 
							+ recStatus + ", done:" + sDone + ", signNanoNew:" + CommonUtil.formatNanos(signNano.longValue()));
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	
	//-----------------------------------------
	// CHECK
	//-----------------------------------------
	private String describeNode(IndexRow row, short maxText) {
		return CommonUtil.truncateTo("(" + row.getRowIndexPos() + ")" + row.valuesToString(), maxText);
	}
	
	/**
	 * Checks the index row at the position for the checkIndexFile report.
	 * @param parentRefs child index row position -> parent index row position, filled while checking.
	 * @param dataRefs table row position -> number of index rows referring to it, filled while checking.
	 * @return the report of the row (keys: indexRow, data, invalid, leftChild, rightChild, parent,
	 * tableRow, errorMessage, isRoot), null past the end of the file.
	 */
	public HashMap buildRowReport(LinkedHashMap parentRefs, HashMap dataRefs, Long rowPos, short maxText) {
		synchronized (treeLock()) {
			try {
				if (rowPos == null || !ensureOpen())
					return null;
				if (rowPos.longValue() + getRowSize() > indexFile.length())
					return null;
				
				HashMap report = new HashMap();
				IndexRow row;
				try {
					row = readNode(rowPos);
				} catch (Exception io) {
					row = new IndexRow();
					row.setRowIndexPos(rowPos);
					report.put("indexRow", row);
					report.put("invalid", "BROKEN");
					report.put("errorMessage", CommonUtil.truncateTo("ROW:" + CommonUtil.describeExceptionShort(io), 25));
					return report;
				}
				report.put("indexRow", row);
				
				byte recStatus = CommonUtil.toByte(row.getRecStatus());
				if (isMinusCode(recStatus)) {
					report.put("invalid", "DELETED");
					return report;
				}
				Byte tempStatus = row.getTempStatus();
				if (isPlusCode(recStatus) && row.getConIdOrig() != null && row.getRowTempPos() != null 
						&& tempStatus != null && tempStatus.byteValue() == 'u') {
					report.put("invalid", "TEMP");
					return report;
				}
				
				String errorMessage = null;
				try {
					row.validatePositions();
				} catch (RuntimeException re) {
					errorMessage = "SAME POSITIONS";
				}
				
				Long parentPos = row.getRowParentPos();
				report.put("isRoot", Boolean.valueOf(parentPos == null));
				if (parentPos != null) {
					IndexRow parent = readReportNode(parentPos);
					if (parent == null) {
						errorMessage = firstError(errorMessage, "PARENT ABSENT");
					} else {
						report.put("parent", describeNode(parent, maxText));
						if (!isSamePos(parent.getRowLess(), rowPos.longValue()) && !isSamePos(parent.getRowGreaterEqual(), rowPos.longValue()))
							errorMessage = firstError(errorMessage, "PARENT REF WRONG");
					}
				}
				
				for (int i = FIELD_LESS; i <= FIELD_GREATER; i++) {
					Long childPos = row.getPositionAt(i);
					if (childPos == null)
						continue;
					
					String sSide = i == FIELD_LESS ? "LEFT" : "RIGHT";
					Object parentRef = parentRefs.get(childPos);
					if (parentRef != null && !parentRef.equals(rowPos))
						errorMessage = firstError(errorMessage, sSide + " CHILD MANY PARENTS");
					parentRefs.put(childPos, rowPos);
					
					IndexRow child = readReportNode(childPos);
					if (child == null) {
						errorMessage = firstError(errorMessage, sSide + " CHILD ABSENT");
						continue;
					}
					report.put(i == FIELD_LESS ? "leftChild" : "rightChild", describeNode(child, maxText));
					if (!isSamePos(child.getRowParentPos(), rowPos.longValue()))
						errorMessage = firstError(errorMessage, sSide + " CHILD REF WRONG");
					
					int nCompare = compareEntry(child.getValues(), child.getRowDataPos(), row.getValues(), row.getRowDataPos());
					if ((i == FIELD_LESS && nCompare >= 0) || (i == FIELD_GREATER && nCompare < 0))
						errorMessage = firstError(errorMessage, sSide + " CHILD ORDER WRONG");
				}
				
				Long dataPos = row.getRowDataPos();
				if (dataPos == null) {
					errorMessage = firstError(errorMessage, "TABLE REF ABSENT");
				} else {
					Integer refCount = (Integer) dataRefs.get(dataPos);
					dataRefs.put(dataPos, Integer.valueOf(CommonUtil.toInt(refCount) + 1));
					
					RowBase tableRow = null;
					try {
						tableRow = owner.readRow(dataPos, false);
					} catch (Exception io) {
						errorMessage = firstError(errorMessage, "TABLE ROW UNREADABLE");
					}
					if (tableRow != null) {
						report.put("tableRow", tableRow);
						if (isMinusCode(CommonUtil.toByte(tableRow.getRecStatus())))
							errorMessage = firstError(errorMessage, "TABLE ROW DELETED");
						else if (!isTableKeySame(tableRow, row))
							errorMessage = firstError(errorMessage, "TABLE VALUES WRONG");
						else
							report.put("data", "OK");
					} else if (errorMessage == null) {
						errorMessage = "TABLE ROW ABSENT";
					}
				}
				
				if (errorMessage != null)
					report.put("errorMessage", CommonUtil.truncateTo(errorMessage, 25));
				return report;
			} catch (Exception e) {
				throw sneakyThrow(e);
			}
		}
	}
	
	private static String firstError(String errorMessage, String newMessage) {
		return errorMessage != null ? errorMessage : newMessage;
	}
	
	/**A linked node referred to by another node, null when it is absent or deleted.*/
	private IndexRow readReportNode(Long filePos) {
		try {
			IndexRow row = readNode(filePos);
			return isMinusCode(CommonUtil.toByte(row.getRecStatus())) ? null : row;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**Compares the key of the index row with the index column values of the table row.*/
	private boolean isTableKeySame(RowBase tableRow, IndexRow row) {
		Object[] tableValues = tableRow.getValues();
		int nColumn = indexDef.getColumnCount();
		Object[] keyValues = new Object[nColumn];
		for (int i = 0; i < nColumn; i++) {
			int nTable = owner.getContext().getColumnIndex(indexDef.getColumnName(i));
			if (nTable < 0 || nTable >= CommonUtil.lengthOfObjects(tableValues))
				return false;
			keyValues[i] = tableValues[nTable];
		}
		return compareKeys(normalizeKey(keyValues), row.getValues()) == 0;
	}
	
	
	@Override
	public String toString() {
		StringBuilder xBuff = new StringBuilder();
		xBuff.append(getClass().getSimpleName() + ";Name:" + getTableName());
		xBuff.append(CommonUtil.lineSeparator + ", IndexPath:" + getIndexPath());
		return xBuff.toString();
	}
	
	// rethrows the given exception unchanged, checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
