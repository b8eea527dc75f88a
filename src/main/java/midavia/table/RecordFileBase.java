package midavia.table;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Date;

import midavia.column.Base36Codec;
import midavia.column.ByteBuilder;
import midavia.column.DataRow;
import midavia.column.DbMetaInfo;
import midavia.column.RowBase;
import midavia.column.TableInfo;
import midavia.common.AppLogger;
import midavia.common.CommonUtil;
import midavia.common.Constants;
import midavia.common.StringUtil;

/**
 * Base helper for fixed-width table data files: file cursors, row status codes,
 * fixed-width field reading/writing and row status transitions.
 */
public class RecordFileBase {
	/**File sign code validated by {@link #checkSign(String)}.*/
	protected final String signCode = "SSHST";
	protected final String tdCode = "TD";
	protected final String trCode = "TR";
	protected final String inCode = "IN";
	protected final String ldCode = "LD";
	protected final double formatVersion = 1.2d;
	protected final short maxBlockSize = 1000;

	/**Marker returned by {@link #getEncodedFlagChar(boolean)} for encoded files.*/
	private final char encodedMarker = 'e';

	protected final byte keyLength = 5;
	protected final byte rowStatusLength = 5;
	protected final byte rowPosLength = 10;
	protected final byte signLength = 6;
	protected final byte flagLength = 1;
	protected final byte dateTimeLength = 15;
	protected final byte headerLength = 30;
	/**Absolute file offset of the first cursor.*/
	protected final int firstRecordPos = 72;
	/**Padded width of the cursor numbers.*/
	protected final byte numberLength = 13;
	protected final byte numberLength2 = 13;

	protected final byte lineEndLength = 2;
	protected final String readMode = "r";
	protected final String readWriteMode = "rw";

	protected final byte ownerNone = 0;
	protected final byte ownerFirst = 1;
	protected final byte ownerSecond = 2;

	/**Table metadata bound to this file helper; may be null.*/
	protected TableInfo context;
	/**Database metadata of the bound table; null when there is no table.*/
	protected DbMetaInfo dbInfo;
	protected byte fileType;
	protected boolean trackChanges;
	
	
	/**
	 * Opens a file-helper handle with explicit file role and change-tracking flag.
	 *
	 * @param context table metadata for the file being operated on; may be {@code null}.
	 * @param fileType file-storage role.
	 * @param trackChanges change-tracking flag.
	 */
	protected RecordFileBase(TableInfo context, byte fileType, boolean trackChanges) {
		this.context = context;
		this.dbInfo = context == null? null : context.getDatabase();
		this.fileType = fileType;
		this.trackChanges = trackChanges;
	}
	
	
	/**
	 * Opens a file-helper handle with the default file role and change tracking enabled.
	 *
	 * @param context table metadata for the file being operated on.
	 */
	protected RecordFileBase(TableInfo context) {
		this(context, (byte) 1, true);
	}



	// ---------------- basic readers -----------------
	/**
	 * Skips {@code bytes} bytes from the current file position.
	 *
	 * @param raf random-access file cursor to advance.
	 * @param bytes byte count to skip forward.
	 * @return {@code true} when the cursor moved; {@code false} for null cursor or non-positive step.
	 * @throws IOException when the underlying seek operation fails.
	 */
	protected boolean skipBytes(RandomAccessFile raf, long bytes) throws IOException {
		if(raf==null || bytes <= 0) {return false;}
		raf.seek(raf.getFilePointer()+bytes);
		return true;
	}
	
	
	/**Reads exactly {@code length} bytes, or returns null when fewer are available.*/
	protected byte[] readBytes(RandomAccessFile raf,int length) throws IOException{
		if(raf==null || length <= 0) {return null;}
		byte[] buffer = new byte[length];
		int readBytes = raf.read(buffer);
		if (readBytes != length) {
			return null;
		}
		return buffer;
	}
	
	
	/**Reads a fixed-width string field from the current data-file cursor; empty fields give null.*/
	protected String readString(RandomAccessFile raf,int length) throws IOException{
		byte[] readBytes = readBytes(raf, length);
		if(readBytes == null) {return null;}
		String temp = new String(readBytes, 0, length);
		temp = CommonUtil.trimString(temp);
		if(CommonUtil.isEmpty(temp)) { return null; }
		return temp;
	}

	
	
	protected Long readLong(RandomAccessFile raf, int length) throws IOException {
		String stVal = readString(raf, length);
		return Base36Codec.decodeLongOrNull(stVal);
	}
	
	
	protected Integer readInteger(RandomAccessFile raf, int length) throws IOException {
		String stVal = readString(raf, length);
		return Base36Codec.decodeIntOrNull(stVal);
	}
	
	
	protected Short readShort(RandomAccessFile raf, int length) throws IOException {
		String stVal = readString(raf, length);
		return Base36Codec.decodeShortOrNull(stVal);
	}
	
	
	
	protected String readStringWithCharset(RandomAccessFile raf, int length, String charSet, boolean secim) throws IOException {
		byte[] readBytes = readBytes(raf, length);
		if(readBytes == null) {return null;}
		
		String temp = charSet!=null ? new String(readBytes, 0, length, charSet) : new String(readBytes, 0, length);
		String temp2 = CommonUtil.trimString(temp);
		// A value starting with a space keeps its raw form unless trimming leaves nothing.
		if(CommonUtil.lengthOf(temp)<=1 || temp.charAt(0)!=' ' || CommonUtil.isEmpty(temp2)) {temp = temp2;}
		if(secim) {
			temp = StringUtil.decodeStored(temp);
		}
		
		return temp;
	}
	
	
	
	// ---------------- basic writers -----------------
	
	/**Closes the current random-access data-file handle and emits optional trace output.*/
	protected boolean closeFile(RandomAccessFile raf) throws IOException{
		if(raf==null) {return false;}
		raf.close();
		if(CommonUtil.isDebugLevel3() && context!=null) {
			CommonUtil.printNumbered(getTableName() + " Data file closed." + CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
		}
		return true;
	}
	
	
	protected String getTableName() {
		return getFileName();
	}

	
	protected void checkRow(byte[] readBytes,int lengthExp, Long posSim) {
		checkRowSize(readBytes, lengthExp, posSim);
		checkRowEnd(readBytes, posSim);
	}
	
	
	protected void checkRowSize(byte[] readBytes,int lengthExp, Long posSim) {
		try{
			int length = readBytes==null? 0 : readBytes.length;
			if(lengthExp != length) {
				String strPos = posSim==null? "-" : posSim.toString();
				throw new Exception(getTableName() + " named data file position:" + strPos +" has unexpected row size!");
			}
		}
		catch(Exception ex){
			throw sneakyThrow(ex);
		}
	}

	
	/**Checks the row end; both line-end forms are accepted whatever the storage mode.*/
	protected void checkRowEnd(byte[] readBytes, Long posSim) {
		try{
			String strEnd = "12";
			int length = strEnd.length();
			int size = readBytes==null? 0 : readBytes.length;
			
			for (int i = 0; i < length; i++) {
				
				byte endByte = readBytes[size-length+i];
				if(endByte == (byte) strEnd.charAt(i) || endByte == (byte) "\r\n".charAt(i)) {
					continue;
				}
					
				String strPos = posSim==null? "-" : posSim.toString();
				throw new Exception(getTableName() + " named data file position:" + strPos +" has unexpected row end!");
			}
					
		}catch(Exception ex){
			throw sneakyThrow(ex);
		}

	}
	
	/**Returns whether the byte is one of the digit status codes.*/
	protected boolean isDigitCode(byte control) {
		return control == '2' || control == '1' || control == '0' || control == '9';
	}
	
	/**Returns whether the byte is the plus-family status marker.*/
	protected boolean isPlusCode(byte control) {
		return control == '1' || control == '+';
	}
	
	/**Returns whether the box contains the plus-family status marker.*/
	protected boolean isPlusByte(Byte control) {
		return control!=null && isPlusCode(control.byteValue());
	}
	
	/**Returns whether the byte is the star-family status marker.*/
	protected boolean isStarCode(byte control) {
		return control == '2' || control == '*';
	}
	
	/**Returns whether the box contains the star-family status marker.*/
	protected boolean isStarByte(Byte control) {
		return control!=null && isStarCode(control.byteValue());
	}
	
	/**Returns whether the byte is the deleted-row minus-family status marker.*/
	protected boolean isMinusCode(byte control) {
		return control == '0' || control == '-';
	}
	
	/**Returns whether the box contains the deleted-row minus-family status marker.*/
	protected boolean isMinusByte(Byte control) {
		return control!=null && isMinusCode(control.byteValue());
	}
	
	/**Returns whether the byte is the blocked status marker.*/
	protected boolean isBCode(byte control) {
		return control == '9' || control == 'b';
	}
	
	/**Returns whether the box contains the blocked status marker.*/
	protected boolean isBByte(Byte control) {
		return control!=null && isBCode(control.byteValue());
	}

	
	
	/**In alternate mode status codes are digits, otherwise literal markers.*/
	protected boolean isAlternateMode() {
		return context == null? false : context.isEncoded();
	}
	
	/**Returns the plus-family status code valid for the current storage mode.*/
	protected byte getPlusCode() {
		return isAlternateMode()? (byte) '1' : (byte) '+';
	}
	
	/**Returns the star-family status code valid for the current storage mode.*/
	protected byte getStarCode() {
		return isAlternateMode()? (byte) '2' : (byte) '*';
	}
	
	/**Returns the minus-family status code valid for the current storage mode.*/
	protected byte getMinusCode() {
		return isAlternateMode()? (byte) '0' : (byte) '-';
	}
	
	/**Returns the blocked-family status code valid for the current storage mode.*/
	protected byte getBCode() {
		return isAlternateMode()? (byte) '9' : (byte) 'b';
	}
	

	/**Returns the active-row character, or '-' otherwise.*/
	protected char getEncodedFlagChar(boolean encoded) {
		return encoded? encodedMarker : '-';
	}
	
	/**Returns true when one row status byte identifies an active row.*/
	protected boolean isEncodedFlag(byte control) {
		return control == 'e';
	}
	
		
	/**Returns the line ending used for the current storage mode.*/
	protected String getLineEnd() {
		return isAlternateMode()? "12" : "\r\n";
	}

	
	protected Long readLongAt(RandomAccessFile raf, long filePos, int length) throws IOException{
		if(raf==null) {return null;}
		raf.seek(filePos);
		return readLong(raf, length);
		
	}
	
	
	/**Reads the first table-data cursor.*/
	protected Long readFirstPos(RandomAccessFile raf) throws IOException{
		return readLongAt(raf, firstRecordPos, numberLength);
	}
	
	
	/**Reads the second table-data cursor, stored right after the first one.*/
	protected Long readSecondPos(RandomAccessFile raf) throws IOException{
		return readLongAt(raf, firstRecordPos+numberLength , numberLength);
	}
	
	
	protected boolean writeNumber(RandomAccessFile raf, Long filePos, Long val,int length) throws IOException{
		if(raf==null) {return false;}
		if(filePos!=null){raf.seek(filePos);}
		ByteBuilder all = new ByteBuilder(length);
		all.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(val), length));
		byte[] allBytes = all.getBytes();
		checkRowSize(allBytes, length, filePos);
		raf.write(allBytes);
		return true;
	}
	
	
	/**Writes the first table-data cursor.*/
	protected boolean writeFirstPos(RandomAccessFile raf, Long val) throws IOException {
		return writeNumber(raf, (long) firstRecordPos, val, numberLength);
	}
	
	
	/**Writes the second table-data cursor.*/
	protected boolean writeSecondPos(RandomAccessFile raf, Long val) throws IOException {
		return writeNumber(raf, (long) (firstRecordPos+numberLength), val, numberLength);
	}
	
	
	public DbMetaInfo getDbInfo() {
		return dbInfo;
	}
	
	
	public TableInfo getContext() {
		return context;
	}


	public String getFileName() {
		return context==null? null : context.getTableName();
	}

	
	protected String getAlias() {
		return context==null? null : context.getShortDataFileName();
	}



	protected boolean checkSign(String signSim) {
		try {
			if(!CommonUtil.equalsNullSafe(signSim, signCode)) {
				throw new Exception(getTableName() + " named file sign code is invalid!");
			}

			return true;
		}
		catch(Exception ex) {
			throw sneakyThrow(ex);
		}
	}

	
	protected String getEncoding() {
		String encodingStr = context== null? null : context.getDataCharset();
		if(encodingStr == null) {encodingStr = "UTF-8";}
		return encodingStr;
	}
	
	
	protected byte[] toBytes(String temp, String encodingStr, boolean trimSec) throws UnsupportedEncodingException {
		if(trimSec) {
			temp = StringUtil.encodeStored(temp);
		}
		
		if(temp == null) {return null;}
			
		return encodingStr!=null?
				temp.getBytes(encodingStr) :
					temp.getBytes();
	}
	
	
	protected int byteLength(String temp,String encodingStr) throws UnsupportedEncodingException {
		byte[] tempBytes = toBytes(temp,encodingStr,false);
		return  tempBytes==null? 0 : tempBytes.length;
	}
	
	
	protected ByteBuilder padRow(ByteBuilder all, byte[] tempBytes, int maxByteLength) {
		try {
			if(all==null) {return all;}

			int length = tempBytes==null? 0 : tempBytes.length;
	
			all.writeBytes(tempBytes);
				
			int boy =  maxByteLength - length;
			
			if(boy < 0) {throw new Exception("updateStrForStore boy tasmasi!");}
			
			all.writeString(CommonUtil.spaces(boy));
			
			return all;
		}
		catch(Exception ex) {
			throw sneakyThrow(ex);
		}
	}
	
	
	protected ByteBuilder writeString(ByteBuilder all, String temp, int maxByteLength, boolean trimSec) throws UnsupportedEncodingException{
		if(all==null) {return all;}
		
		byte[] tempBytes = toBytes(temp, getEncoding(), trimSec);
		return padRow(all, tempBytes, maxByteLength);
	}
	
	
	/**Seeks to the position, checking the row end just before it when there is room.*/
	protected void seekRecord(RandomAccessFile raf, long filePos) throws IOException{
		byte rowSize = Constants.LINE_END_LENGTH;
		if (filePos < rowSize) {
			raf.seek(filePos);
			return;
		}

		raf.seek(filePos - rowSize);
		byte[] rowBytes = readBytes(raf, rowSize);
		checkRow(rowBytes, rowSize, filePos);
	}
	
	/**Returns the file-role code stored in {@link #fileType}.*/
	protected byte getFileType(){
		return fileType;
	}
	
	/**Returns the change-tracking flag.*/
	protected boolean isTrackChanges(){
		return trackChanges;
	}
	
	/**Converts an absolute file position into a logical row number.*/
	protected long toRowPos(long filePos){
		return CommonUtil.toLong((filePos-context.getInfoHeaderSize())/context.getRowSize());
	}
	
	/**Converts a logical row number into its absolute file position.*/
	public long toFilePos(long rowPos){
		return (rowPos*context.getRowSize()) + context.getInfoHeaderSize();
	}
	
	
	/**Reads the 13-character number stored 7 bytes after the given row position.*/
	protected Long readRowSignNano(RandomAccessFile raf, long filePos) throws IOException {
		return readLongAt(raf, filePos + 7, numberLength);
	}

	
	/**Copies prepared values into the context row cache without persisting them.*/
	public boolean insertValues(Object[] valueList){
		int valueCount = CommonUtil.lengthOfObjects(valueList);
		for (int i = 0; i < valueCount; i++) {
			context.setColumnValue(i, valueList[i]);
		}
		return valueCount > 0;
	}
	


	/**Widens the first/second table-data cursors to include one data row position.*/
	protected boolean repairFile(RandomAccessFile raf, Long dataFilePos) {
		if(dataFilePos == null) {return false;}
		
		try {
			boolean hasUpdate = false;

			Long controlFilePos = readFirstPos(raf); 
			if(controlFilePos == null || dataFilePos < controlFilePos) {
				hasUpdate = writeFirstPos(raf, dataFilePos);
			}
			
			controlFilePos = readSecondPos(raf);
			if(controlFilePos == null || dataFilePos > controlFilePos) {
				hasUpdate = writeSecondPos(raf, dataFilePos);
			}
			
			return hasUpdate;
		}
		catch(Exception ex) {
			AppLogger.getInstance().error("BaseFileError1:" + CommonUtil.describeExceptionShort(ex));
			return false;
		}
	}
	
	
	
	/**
	 * Moves the first cursor past a deleted position; when the next position is beyond
	 * the second cursor both cursors are cleared.
	 */
	protected boolean recoverRecord(RandomAccessFile raf, Long deletePos) {
		if(deletePos == null) {return false;}
		
		try {
			Long lastPos = readFirstPos(raf);
			if(lastPos == null) {return false;}
			
			long delPos  = deletePos;
			if(delPos > lastPos) {return false;}

			Long Pos2 = readSecondPos(raf);
			if(Pos2 == null) {return false;}

			Long nextDelPos = nextRecordPos(raf, delPos);
			
			boolean updated;
			
			if(nextDelPos > Pos2) {
				writeFirstPos(raf, null);
				updated = writeSecondPos(raf, null);
			}
			else {
				updated = writeFirstPos(raf, nextDelPos);
			}
			
			return updated;
		}
		catch(Exception ex) {
			AppLogger.getInstance().error("BaseFileError2:" + CommonUtil.describeExceptionShort(ex));
			return false;
		}
	}
	
	
	
	/**Returns the position of the row following the given one.*/
	protected long nextRecordPos(RandomAccessFile raf, long row) throws IOException {
		return row + context.getRowSize();
	}
	
	
	/**
	 * Sets the record status, temp status, connection id and signature of a row
	 * for an update ('u'), insert ('i') or delete ('d') operation.
	 * @param act operation code
	 * @param row row to update
	 * @return the updated row
	 */
	protected RowBase updateStatus(byte act, RowBase row) {
		try {
			boolean trace = CommonUtil.isDebugLevel3();
			
			boolean allowTemp = dbInfo.isMultiFileDb();
			
			Short vsn = null;
			Short vsnToAssign = null;
			if(allowTemp) {
				vsn = dbInfo.requireActiveConId();
				vsnToAssign = vsn;
			}
			
			if (act == 'u') {
				byte brsc = CommonUtil.toByte(row.getRecStatus());
				boolean brscB = isBCode(brsc);
				byte tmpb = CommonUtil.toByte(row.getTempStatus());
				
				if(!allowTemp) {
					if (!brscB) {
						row.setRecStatus(getStarCode());
					}
				}
				else if(brscB) {
					if(tmpb != 'i') {throw new Exception("RecStatus:Block, TempStatus:" +(char)tmpb+ " is not valid for Update operation!");}
					
					row.setRecStatus(getBCode());
					row.setRowTempPos(null);
				}
				else if (isMinusCode(brsc)) {
					Short orig = row.getConIdOrig();
					boolean sameConIdOrig = orig == null || CommonUtil.equalsNullSafe(orig, vsn);
					if(sameConIdOrig) {
						throw new Exception("RecStatus:Delete is not valid for Update operation!");
					}
				}
				else {
					if(tmpb == 'i' || tmpb == 'd') {
						Short orig = row.getConIdOrig();
						boolean sameConIdOrig = orig == null || CommonUtil.equalsNullSafe(orig, vsn);
						if(sameConIdOrig) {
							throw new Exception("RecStatus:" + (char)brsc + ", TempStatus:" +(char)tmpb+ " is not valid for Update operation!");
						}
					}
					else if(tmpb == 'u' && row.getRowTempPos() == null && row.isSignNanoSame() && trace) {
						String ozet = "RecStatus:" + (char)brsc + ", TempStatus:" +(char)tmpb+ ", RowTempPos:Empty is not valid for Update operation!";
						CommonUtil.printNumbered(CommonUtil.lineSeparator + "!!!" + ozet);
					}
					
					row.setRecStatus(getStarCode());
					row.setTempStatus(act);
				}
			}
			else if (act == 'i') {
				row.setRecStatus(getBCode());
				
				if(allowTemp) {
					row.setTempStatus(act);
					row.setRowTempPos(null);
				}
			}
			else if(act == 'd'){
				byte brsc = CommonUtil.toByte(row.getRecStatus());
				byte tmpb = CommonUtil.toByte(row.getTempStatus());
				Short orig = row.getConIdOrig();
				boolean sameConIdOrig = CommonUtil.equalsNullSafe(orig, vsn);
				
				if(!allowTemp) {
					row.setRecStatus(getMinusCode());
				}
				else if (isMinusCode(brsc)) {
					if(orig == null || sameConIdOrig) {
						throw new Exception("RecStatus:Delete is not valid for Delete operation!");
					}
				}
				else if(isBCode(brsc)) {
					if(tmpb != 'i') {throw new Exception("RecStatus:Block, TempStatus:" +(char)tmpb+ " is not valid for Delete operation!");}
					
					if(sameConIdOrig) {
						row.setRecStatus(getMinusCode());
						row.setTempStatus((Byte) null);
						vsnToAssign = null;
					}
					else {
						row.setRecStatus(getBCode());
					}

					row.setRowTempPos(null);
				}
				else {
					if (tmpb == 'i' || tmpb == 'd') {
						if(orig == null || sameConIdOrig) {
							throw new Exception("RecStatus:" + (char)brsc + ", TempStatus:" +(char)tmpb+ " is not valid for Delete operation!");
						}
					}
					else if(tmpb == 'u' && row.getRowTempPos() == null && row.isSignNanoSame() && trace) {
						String ozet = "RecStatus:" + (char)brsc + ", TempStatus:" +(char)tmpb+ ", RowTempPos:Empty is not valid for Delete operation!";
						CommonUtil.printNumbered(CommonUtil.lineSeparator + "!!!" + ozet);
					}
					
					row.setRecStatus(getStarCode());
					row.setTempStatus(act);
				}
			}
			else {
				throw new Exception("TempStatus:" + act + " is invalid for NewRecConTempStatus!");
			}

			row.setConIdNew(vsnToAssign);
			Long signNanoNew = CommonUtil.nextUniqueNanos();
			row.setSignNanoNew(signNanoNew);
			
			if(trace) {
				String ozet = "fixNewRecConTempStatus.rowPos:"+row.getRowDataPos()+", newSignNano:"+signNanoNew;
				CommonUtil.printNumbered(CommonUtil.lineSeparator + ozet);
			}
			return row;
		}
		catch(Throwable ex) {
			throw sneakyThrow(ex);
		}
	}
	

	/**Returns true when this row is deleted from the current connection's point of view.*/
	protected boolean isDeletedRecord(RowBase buffer, boolean isOrig)
			throws SQLException {
		if(isMinusCode(CommonUtil.toByte(buffer.getRecStatus()))) {return true;}
		Byte tmpStatus = buffer.getTempStatus();
		if(tmpStatus == null || tmpStatus.byteValue() != 'd') {return false;}
		
		boolean serVer = isOrig ? CommonUtil.equalsNullSafe(buffer.getConIdOrig(), dbInfo.requireActiveConId()) : CommonUtil.equalsNullSafe(buffer.getConIdNew(), dbInfo.requireActiveConId());
		boolean isDeleted = serVer || isInsertOperation();
		if(CommonUtil.isDebugLevel2()) {CommonUtil.printNumbered("-->isRecordStatusDeleteCaringConIdTemp."+"conIdOwner:" + serVer + ", result:" + isDeleted);}
		return isDeleted;
	}
	
	
	public boolean isDeleted(RowBase buffer) throws SQLException {
		return isDeletedRecord(buffer, true);
	}
	
	
	protected boolean isInsertOperation() {
		return false;
	}

	/** Returns true when this row is blocked from the current connection's point of view.*/
	protected boolean isBlockRecord(RowBase buffer, boolean isOrig)
			throws SQLException {
		if(!isBByte(buffer.getRecStatus())) {return false;}
		
		Short conIdTarget = isOrig ? buffer.getConIdOrig() : buffer.getConIdNew();
		boolean debug = CommonUtil.isDebugLevel2();
		if(conIdTarget == null) {
			if(debug) { CommonUtil.printNumbered("-->isRecordStatusBlockCaringConIdTemp(ConId:NULL)."+"BLOCK:false");}
			return false;
		}
		
		if(!CommonUtil.equalsNullSafe(conIdTarget, dbInfo.requireActiveConId())) {
			boolean tempOperationInsert = isInsertOperation();
			if(debug) { CommonUtil.printNumbered("-->isRecordStatusBlockCaringConIdTemp(ConIdDifferent)."+"DmlOperationInsert:" + tempOperationInsert);}
			if(tempOperationInsert == false) {return true;}
		}
     	
		return CommonUtil.toByte(buffer.getTempStatus()) == 'u';
	}
	
	public boolean isBlocked(RowBase buffer) throws SQLException {
		return isBlockRecord(buffer, true);
	}
	
	/**Constructs and validates the fixed-width file header block.*/
	protected byte[] buildHeader(Byte fileType, Long filVal)  {

		int size = signLength; 
		int posExt = (dbInfo.isMultiFileDb())?  numberLength : 0;
		
		int final_len = (fileType!=null? 1 : 0) + size + numberLength + posExt;
		
		ByteBuilder headBytes = new ByteBuilder(final_len);
		
		if(fileType != null) {headBytes.writeByte(fileType);}
		headBytes.writeString(CommonUtil.spaces(size));
		headBytes.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(filVal), numberLength));

		if (posExt > 0) {
			headBytes.writeString(CommonUtil.spaces(posExt));
		}

		final byte[] rtnHeadBytes = headBytes.getBytes();
		checkRowSize(rtnHeadBytes, final_len, null);

		return rtnHeadBytes;
	}
	
	
	/**Constructs the fixed-width status part of one row; non-DataRow rows also carry the temp position.*/
	protected byte[] buildRowBytes(final RowBase buffer) {
		
		boolean isDataRow = buffer instanceof DataRow;
		
		// status(1) + conId(5) + temp status(1) + sign nano(13)
		int bufferMainAreaLength = 20;
		if(!isDataRow) {bufferMainAreaLength += numberLength;}

		
		ByteBuilder temp = new ByteBuilder(bufferMainAreaLength);
		temp.writeByte(CommonUtil.toByte(buffer.getRecStatus()));
		temp.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(buffer.getConIdNew()), keyLength));
		temp.writeString(CommonUtil.padRightSpaces(Base36Codec.encodeChar(buffer.getTempStatus()), flagLength));
		temp.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(buffer.getSignNanoNew()), numberLength));
		
		if(!isDataRow) {
			temp.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(buffer.getRowTempPos()), numberLength));
		}

		
		final byte[] rowBytes = temp.getBytes();
		checkRowSize(rowBytes, bufferMainAreaLength, buffer.getRowDataPos());
		
		return rowBytes;
	}
	
	
	public boolean isRecentTime(Long signNano) {
		if(signNano==null) {return true;}
		Date date = CommonUtil.toDate(signNano);
		return isRecent(date);
	}
	
	
	private boolean isRecent(Date date) {
		return CommonUtil.hoursSince(date) < 48;
	}
	
	
	/**Clears the temp state of a row whose original connection id and signature are set, turning blocked status into deleted.*/
	protected boolean expireRecord(RowBase row) throws SQLException {
		Short con = row.getConIdOrig();
		if(con==null) {return false;}

		Long sig = row.getSignNanoOrig();
		if(sig==null) {return false;}
		Date date = CommonUtil.toDate(sig);
		
		boolean recent = isRecent(date);
		if(recent) {
			Date now = CommonUtil.now();

			if(now.before(date)) { return false; }
			Short serVer = dbInfo.requireActiveConId();
			boolean conMine = CommonUtil.equalsNullSafe(con, serVer);
			if(!conMine) {return false;}
		}
		
		byte brsc = CommonUtil.toByte(row.getRecStatus());
		byte rscmins = brsc;
		if (brsc == (byte) '9') { rscmins = (byte) '0'; }
		else if(brsc == (byte) 'b'){ rscmins = (byte) '-';}


		row.setRecStatus(rscmins);
		row.setTempStatus((Byte) null);
		row.setConIdNew((Short) null);
		row.setConIdOrig((Short) null);
		row.setRowTempPos(null);
		row.markTimeOutForTemp();
		
		return true;
	}

	
	/**Rethrows any throwable unchanged without declaring it.*/
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
