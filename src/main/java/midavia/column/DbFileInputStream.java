/*
 * Serves one byte range of a DB file (dataLength bytes starting at dataStartPos) as an
 * InputStream, or fetches the same column bytes from a server when dbInfo uses the network
 * protocol. Bytes come first from tempBytes, which hold the data from position 0, and then from
 * chunks of up to 262144 bytes that read() loads into buffer. The window
 * readyStartPos..readyEndPos records which data positions buffer holds. The file is opened lazily
 * on the first chunk and closed at end of data, and close() and the end-of-stream path rewind to
 * tempBytes so the same instance can be read again. getBytesWithLimit collects the whole value as
 * one array, within a size limit.
 */
package midavia.column;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.HashMap;

import midavia.common.CommonUtil;
import midavia.dto.DbfInStrmDTO;

/**
 * DB 파일의 지정된 data 구간(또는 server의 data)을 InputStream으로 제공
 */
public class DbFileInputStream extends InputStream
{
	private String fileName;
	private long dataStartPos;
	private int dataLength;
	
	/**
	 * Bytes of the data from position 0 onward; they are restored as buffer on every reset and are
	 * never written into, so the first tempBytes.length positions are served without touching the
	 * file.
	 */
	private byte []tempBytes;
	// 현재 buffer에 총 bufferLength 만큼의 데이터가 이미 read되어 저장됨!
	// readPos는 total data에서의 현재 read 위치를 의미
	private byte []buffer;
	///////////////////////////////////////////////////////////////////////////////////
	private int bufferLength; // 들어있는 data의 size
	private int readPos;      // read()시에 사용되는 현재 위치(의 POS)
	private int readyStartPos;// buffer[0]에 해당하는 data 위치
	private int readyEndPos;  // 이미 read된 buffer내부 data 더 넘겨줄 수 있는 끝 위치
	///////////////////////////////////////////////////////////////////////////////////
	private RandomAccessFile file;
	
	////////////////////////////////////////////////////////////////////////////////////
	// For Server Protocol Access!
	////////////////////////////////////////////////////////////////////////////////////	
	private DbMetaInfo dbInfo;
	
	/**
	 * Identify the column value on the server and are sent with every request made when dbInfo
	 * uses the network protocol, so they must be set through the setters before the first read.
	 */
	private Long resultSetServerId;
	private Integer rowOrder;
	private Integer columnOrder;	
	
	////////////////////////////////////////////////////////////////////////////////////
	// Constructor!
	////////////////////////////////////////////////////////////////////////////////////	
	private DbFileInputStream(String fileName, long dataStartPos, int dataLength, byte []tempBytes) 
	{
		this.fileName = fileName;
		this.dataStartPos = dataStartPos;
		this.dataLength = dataLength;
		
		this.dbInfo = null;
		this.resultSetServerId = null;
		this.rowOrder = null;
		this.columnOrder = null;
		
		this.tempBytes = tempBytes;

		// Starts with buffer set to tempBytes and readPos at 0, so reads of positions
		// 0..tempBytes.length-1 never open the file.
		resetBuffer(tempBytes);
	}
	
	public DbFileInputStream(DbfInStrmDTO dto)
	{
		this(dto.getFileFullName(), dto.getDataStartPos(), dto.getDataLength(),
			 dto.getTempBytes());
	}
	

	////////////////////////////////////////////////////////////////////////////////////
	// Private Functions!
	////////////////////////////////////////////////////////////////////////////////////	
	private void resetBuffer(byte []tBuffer)
	{
		// Closes any open file before rewinding, so the next chunk read reopens it and seeks
		// afresh; a failure to close is ignored.
		if (file != null) {
			try {
				file.close();
			} catch(IOException ioe) {
				// 이미 닫혔거나 닫을 수 없는 file은 무시
			}
		}
		file = null;
		
		this.readPos = 0;				
		this.readyStartPos = 0;
		
		this.buffer = tBuffer;
		this.bufferLength = CommonUtil.lengthOfBytes(tBuffer);
		// The window covers exactly the preloaded bytes: 1000 bytes give readyStartPos 0 and
		// readyEndPos 999.
		this.readyEndPos = this.bufferLength - 1;
	}	
	
	/**
	 * Rewinds only once readPos has reached or passed dataLength; while data remains it leaves the
	 * position alone and returns false.
	 */
	public boolean resetIfAtEnd(int dataDmVersion)
	{
		// This InputStream is being reused!
		if (readPos < dataLength) {
			return false;
		}

		resetBuffer(tempBytes);
		
		return true;
	}
	
	/**
	 * True when the preloaded buffer already holds the whole value, which lets getBytesWithLimit
	 * return it without reading.
	 */
	public boolean isAllDataBuffered()
	{
		return bufferLength == dataLength;
	}
	
	public byte[] getBuffer()
	{
		return buffer;
	}
	
	// CheckingLimitInputStream을 위한 functions! 
	public byte[] getBytesWithLimit(int limit) throws IOException, SQLException
	{
		// Returns the internal array itself rather than a copy, and applies no limit in this case.
		if (isAllDataBuffered()) {
			return buffer;
		}
		
		// The server returns the whole value in one reply; the limit is not applied on this path,
		// and an SQLException sent back by the server is rethrown as is.
		if (dbInfo != null && dbInfo.isNetworkProtocol()) {
			HashMap map = CommonUtil.createOperationRequest("resultSet.getBytes");
			
			map.put("conServerId", dbInfo.getConServerId());		
			map.put("resultSetServerId", resultSetServerId);
			map.put("rowOrder", rowOrder);
			map.put("columnOrder", columnOrder);
			
			Object resultObject = CommonUtil.requestOverSocket(dbInfo.getServerHost(), dbInfo.getServerPort(), map);
			if (resultObject instanceof SQLException) {
				throw (SQLException)resultObject;
			}
			return (byte []) resultObject;	
		}
		
		// Rewinds to position 0 so the loop below collects the full value even if the stream was
		// partly read.
		close();
		
		ByteArrayOutputStream baos = null;
		int dataSize = 0;
		try {
			baos = new ByteArrayOutputStream();
			byte []buffer = new byte[262144];
			int readSize;
			// read(byte[]) goes through read(byte[],int,int) and so byte by byte through read();
			// this local buffer shadows the field of the same name.
			while ((readSize = read(buffer)) != -1)
			{
				baos.write(buffer, 0, readSize);
				
				// readSize로 계산하지말고, 실제 data size를 이용하자!
				dataSize = baos.size();
	 			// Checked against the accumulated size, so a value of limit+1 bytes fails only
	 			// after the chunk that crosses the limit has been appended.
	 			if (dataSize > limit) {
					throw new IOException("Binary data is too big(More than " + limit + " bytes)! Use <getBinaryStream(colOrder)> and iterate InputStream to fetch data!");
				}
			}
			
			return baos.toByteArray();
			
		} 
		catch(OutOfMemoryError oome)
		{
			String errorMsg = CommonUtil.getResourceOrKey("OutOfMemoryError") + "(CheckingLimitInputStreamAsBytes):" + CommonUtil.nullToEmpty(oome.getMessage());
			// dataSize is the size reached before memory ran out, shown in megabytes; for example,
			// 3145728 bytes is 3 MB.
			errorMsg += ", MemoryCrashSize:" + CommonUtil.formatDoubleDefault(dataSize / 1048576.0) + "MBytes";
			throw new SQLException(errorMsg);
		}
		finally
		{
			if (baos != null) {
				baos.close();
			}
					
			// Rewinds again, leaving the stream at position 0 whether the copy succeeded or
			// failed.
			close();
		}	
	}
	
	@Override
	public int read(byte []buffer, int offset, int length) throws IOException
	{
		if (buffer == null) {
			throw new NullPointerException();
		}
		
		int bufferSize = buffer.length;
		// Follows the InputStream.read(byte[],int,int) contract, so a zero length returns 0
		// without reading.
		if (offset < 0 || length < 0 || offset > bufferSize || offset + length > bufferSize) {
			throw new IndexOutOfBoundsException();
		}
		
		for (int i = 0; i < length; i++)
		{
			try{
				int value = read();
				if (value == -1) {
					// Returns -1 only when no byte was stored; otherwise it returns the count so
					// far, e.g. 3 when the end is hit after three bytes.
					return i == 0 ? -1 : i;
				}
				
				buffer[offset + i] = (byte) value;
			} 
			catch(IOException ioe)
			{
				// An IOException after some bytes were stored is swallowed, and the partial count
				// is returned instead.
				if (i == 0) {
					throw ioe;
				} else {
					return i;
				}
			}
		}
		
		return length;
	}
	
	// 성능과 memory 사용을 위해 this.buffer 이용!
	@Override
	public int read() throws IOException
	{
		// At end of data, the first call closes the file and moves readPos to dataLength+1. The
		// next call finds readPos beyond dataLength and rewinds to tempBytes, so after two -1
		// results reading starts over from position 0.
		if (readPos >= dataLength) {
			closeFile(false);
			
			if (readPos == dataLength) {
				readPos++;
			} else {
				resetBuffer(tempBytes);	
			}
			
			return -1;
		}
		
		// Get 1 byte from buffer or file!
		if (readPos <= this.readyEndPos && readPos >= readyStartPos)
		{
			// Java bytes are signed, so a stored -1 becomes 255 to fit the 0..255 range of read().
			int ret = buffer[readPos - readyStartPos];
			if (ret < 0) {
				ret += 256;
			}
			
			readPos++;
			return ret;
		}	
		
		// file read by unit(chunk size)!
		int dataReadSize;
		
		if (this.dbInfo != null && dbInfo.isNetworkProtocol())
		{			
			// Asks the server for the next chunk of this column, sending the remaining count from
			// available() and the chunk size 262144.
			HashMap map = CommonUtil.createOperationRequest("resultSet.getInputStreamBytes");
			
			map.put("conServerId", dbInfo.getConServerId());		
			map.put("resultSetServerId", resultSetServerId);
			map.put("rowOrder", rowOrder);
			map.put("columnOrder", columnOrder);			
			
			map.put("clientAvailable", available());
			map.put("clientTempSize", 262144);
			
			Object resultObject;
			try {
				resultObject = CommonUtil.requestOverSocket(dbInfo.getServerHost(), dbInfo.getServerPort(),
					map);
				
				if (resultObject instanceof SQLException) {
					throw (SQLException)resultObject;
				}
			}
			catch(SQLException e)
			{
				// The SQLException is wrapped because read() may only throw IOException.
				throw new IOException(CommonUtil.describeExceptionShort(e));
			}
			
			HashMap resultMap = (HashMap)resultObject;
			dataReadSize = CommonUtil.toInt(resultMap.get("resultBytesRead"));
			
			// The returned bytes replace buffer, and resultBytesRead gives how many of them are
			// valid.
			setBuffer((byte[])resultMap.get("resultBytes"));	
		}
		else 
		{
			// The file is opened when first needed and stays open between chunks until end of data
			// or a reset.
			if (file == null) {
				if (openFile() == false) {
					return -1;
				}
			}			
			
			// Seeks to the absolute offset every time, because readPos may have moved through
			// tempBytes or a reset without touching the file.
			file.seek(dataStartPos + readPos);
						
			int restLength = dataLength - readPos;
			int limitSize = 262144;
			// Caps each chunk: with dataLength 600000 and readPos 1000, restLength 599000 becomes
			// 262144, which loads positions 1000..263143.
			if (restLength > limitSize) {
				restLength = limitSize;
			}
			
			// buffer가 작거나 tempBytes이면 새 buffer를 할당(tempBytes는 덮어쓰지 않음)
			if (restLength > this.bufferLength || this.buffer == tempBytes) 
			{
				setBuffer(new byte[restLength]);
			}

			dataReadSize = file.read(buffer, 0, restLength);
		}
		
		// A read of zero or fewer bytes forces readPos to dataLength, so the recursive read()
		// below ends the stream instead of looping.
		if (dataReadSize <= 0) {
			this.readPos = dataLength;
		} else {
			// The window now maps buffer[0] to readPos, so the recursive read() below takes the
			// buffer branch.
			this.readyStartPos = readPos;
			this.readyEndPos = readPos + dataReadSize - 1;
		}	
		
		if (CommonUtil.isDebugLevel2()) {
			CommonUtil.printNumbered("DbFileInputStream, bytesRead:" + dataReadSize + ", readPos:" + readPos + ", readyDataStartPos:" + this.readyStartPos 
						+ ", readyDataEndPos:" + readyEndPos);
		}		
	
		
		return read();
	}
	
	@Override
	public int available() 
	{
		// Counts the bytes from readPos to the end of data, whether or not they are already
		// buffered.
		return dataLength - readPos;
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Public Functions!
	////////////////////////////////////////////////////////////////////////////////////	
	public boolean openFile() throws FileNotFoundException 
	{
		// Tries the path from CommonUtil.getDbFileName first and falls back to fileName as given
		// when that file does not exist. RandomAccessFile throws FileNotFoundException if the
		// chosen path cannot be opened.
		file = null;
		if (fileName == null) {
			throw new FileNotFoundException("DbFileInputStream fileName is unknown!");
		}
		
		File useFile = new File(CommonUtil.getDbFileName(fileName));
		if (!useFile.exists())
		{
			useFile = new File(fileName);
		}
		
		file = new RandomAccessFile(useFile, "r");	
		
		if (CommonUtil.isDebugLevel3()) {
			CommonUtil.printNumbered(CommonUtil.lineSeparator + "DbFileInputStream:" + fileName + " named file opened." + " DataStartPos:" + dataStartPos + ", dataLength:" + dataLength 
						 + CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));
		}
		
		return true; 
	}
	
	public int getDataLength()
	{
		return dataLength;
	}
	
	public int getBufferLength()
	{
		return bufferLength;
	}
	
	public byte []getBufferData()
	{
		return buffer;
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Setter / Getter!
	////////////////////////////////////////////////////////////////////////////////////	
	private void setBuffer(byte []buffer)
	{
		this.buffer = buffer;
		this.bufferLength = CommonUtil.lengthOfBytes(buffer);
	}
	
	private boolean closeFile(boolean isRealClosing) throws IOException
	{
		// When a file was open, readPos is forced to dataLength, which makes the next read()
		// report the end; a real close then moves readPos back to 0 through resetBuffer.
		boolean isFileOpened = (file != null);
		
		if (isFileOpened){
			file.close();
			readPos = dataLength;			
		}
		
		if (isRealClosing) {
			resetBuffer(tempBytes);
		}
		
		if (isFileOpened && CommonUtil.isDebugLevel3()) {
			CommonUtil.printNumbered("DbFileInputStream:" + fileName + " named file closed." + CommonUtil.lineSeparator + CommonUtil.repeatChar(30, '-'));	
		}	
		
		this.file = null;
		
		return true;
	}
	
	@Override
	public void close() throws IOException 
	{
		// Does not end the stream for good: it rewinds to tempBytes, and later reads start over
		// from position 0.
		closeFile(true);
	}

	public void setDbInfo(DbMetaInfo dbInfo) 
	{
		this.dbInfo = dbInfo;
	}
	
	public void setResultSetServerId(Long resultSetServerId) 
	{
		this.resultSetServerId = resultSetServerId;
	}
	
	public void setRowOrder(Integer rowOrder) 
	{
		this.rowOrder = rowOrder;
	}
	
	public void setColumnOrder(Integer columnOrder) 
	{
		this.columnOrder = columnOrder;
	}
	
	@Override
	public String toString()
	{
		return "SDbInStream:" + dataLength + " bytes";
	}
}
