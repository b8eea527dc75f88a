/*
 * Stores large text (type code 67) and binary (type code 66) column values in a separate long-data
 * file, and the table column keeps the row offset of each value. createFile writes a 2048-byte
 * header, which readHeader checks and copies into the shared TableInfo context. randomAccessFile
 * is opened lazily by ensureOpen, in a mode chosen by fileType. Inserts go through
 * writeLongColumn: encodeColumn sizes the value, findDeletedRow looks for a slot to reuse,
 * writeRow writes the row, and longDataTemp records it. Later, commitRow, rollbackRow and
 * rollbackBlockedRows rewrite row headers, so createTempStore must run before the flush, update
 * and rollback column methods.
 */
package midavia.table;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import midavia.column.Base36Codec;
import midavia.column.ByteBuilder;
import midavia.column.ColumnMeta;
import midavia.column.DataRow;
import midavia.column.DbFileInputStream;
import midavia.column.StatusRow;
import midavia.column.TableInfo;
import midavia.common.AppLogger;
import midavia.common.CommonUtil;
import midavia.common.Constants;
import midavia.common.FileUtil;
import midavia.common.StringUtil;
import midavia.dto.DbfInStrmDTO;

/**
 * Long veri dosyasını yöneten sınıf (LongDataFile).
 *
 * <p>Büyük text/blob kolon değerlerini ana veri dosyasından ayrı tutar ve
 * satır verisi içinde ilgili kaydın konumu saklanır.</p>
 */
public class LongDataFile extends RecordFileBase  {
    /** Header sonundaki boş alan uzunluğu */
    private final short headerLength2=1948;
    /** Uzun veri dosyası header boyutu */
    private final int blockSize=2048;
    
    /** Uzun veri satırlarında kullanılan minimum satır uzunluğu. */
    private final short minRowSize=100;
    /** Dosya üzerinde rastgele erişim yapan akış. */
    private RandomAccessFile randomAccessFile=null;
    /** Uzun veri işlem geçici satır deposu. */
    private StatusRow longDataTemp=null;
    /**
     * Uzun veri dosyası sınıfının constructor metodu
     * @param tableInfo Tablo bilgisi
     * @param fileType Dosya açma tipi
     * @param clearStrings
     */
    public LongDataFile(TableInfo tableInfo, byte fileType, boolean clearStrings) {
        // Passes the open type on. ensureOpen later opens the file read-only for type 1,
        // read-write for type 3, and not at all for any other value.
        super(tableInfo, fileType, clearStrings);
    }
    /**
     * Uzun veri dosyası sınıfının default constructor metodu
     * @param tableInfo Tablo bilgisi
     */
    public LongDataFile(TableInfo tableInfo) {        
        // Defaults to open type 1, so ensureOpen opens the file read-only, and passes clearStrings
        // as true.
        this(tableInfo, (byte)1, true);
    }
    /**
     * Uzun veriler için veri dosyası oluşturur.
     * @param overwrite Dosya varsa üzerine yazılıp yazılmayacağı.
     */
    public boolean createFile(boolean overwrite) {
        // Builds the whole header in memory and then writes it to the file. A name that is too
        // long, a missing path or an existing file when overwrite is false throws unchecked
        // through sneakyThrow instead of returning false.
        try {
            String tableName=getFileName();        
            if (CommonUtil.isEmpty(tableName))
                throw new Exception("Table name is unknown!");

            // The target path is the context's data file name, the same value that
            // getDataFilePathOrNull gives openFile.
            String longDataFileName=this.context.getDataFileName();
            if (CommonUtil.isEmpty(longDataFileName))
                throw new Exception("Table long data full file name is unknown!");

            // New files always record UTF-8 as their charset. The context keeps it, so getEncoding
            // returns it for later row reads and writes.
            String encoding="UTF-8";

            this.context.setLongDataCharset(encoding);
            // The long-data encoded flag copies the table's own encoded setting. It decides how
            // the charset field is written here and how readHeader reads the charset and table
            // name back.
            boolean encoded=context.isEncoded();
            this.context.setLongDataEncoded(encoded);

            byte[] tableNameArray=this.toBytes(tableName, encoding, encoded);

            // The 30 limit is measured on the bytes returned by toBytes, so it limits the stored
            // bytes rather than the characters of the name.
            int tableUnitCharactersLength=CommonUtil.lengthOfBytes(tableNameArray);
            int tableNameSize=30;
            if (tableUnitCharactersLength > tableNameSize)
                throw new Exception("Table name can be maximum " + tableNameSize + " characters!");


            FileUtil  fileUtility=FileUtil.getInstance();

            if (!overwrite && fileUtility.exists(longDataFileName))
                throw new Exception(longDataFileName + " named table long data file is exists! File can not be written on!");

            // Header layout in order: 5-byte sign, 5-byte file kind, 10-byte version, 6-character
            // base-36 header size, 1 encoded flag byte, 15-byte charset, 30-byte table name, two
            // 13-character deleted-range fields, 1948 filler bytes, then the line end. These give
            // 2046 bytes, and with the two line-end bytes that readHeader reads back they fill the
            // 2048-byte block.
            int headerSize=blockSize;
            ByteBuilder bufferWriter=new ByteBuilder(headerSize);

            this.writeString(bufferWriter, "SSHST", 5, false);

            this.writeString(bufferWriter, "LD", 5, false);//LD
            
            this.writeString(bufferWriter, Double.toString(1.2), 10, false);
            // The version 1.2 is written as text and also set on the context. readHeader later
            // sets the context version from the file field.
            context.setLastVersion(1.2);

            // The header size 2048 is written in base 36, left-padded to 6 characters. readHeader
            // reads it back as the offset where rows begin, and seekForWrite refuses writes below
            // that offset.
            bufferWriter.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(headerSize), 6));
            context.setDataOffset(headerSize);

            bufferWriter.writeByte(getEncodedFlagChar(encoded));
            this.writeString(bufferWriter, encoding, 15, encoded);

            this.padRow(bufferWriter, tableNameArray, 30);
            // Both deleted-range fields start blank. readHeader reads both 13-character fields but
            // only prints them in trace output.
            bufferWriter.writeString(CommonUtil.spaces(13)); //lDeletedStart
            bufferWriter.writeString(CommonUtil.spaces(13)); //lDeletedEnd
            bufferWriter.writeString(CommonUtil.spaces(headerLength2)); 
            bufferWriter.writeString(getLineEnd());

            byte[] rowBuffer=bufferWriter.getBytes();
            // Passes the assembled header and the expected 2048-byte size to checkRow before
            // anything touches the disk.
            checkRow(rowBuffer,headerSize,null);

            int writtenBytesTotal=0;
            // Writes an empty file at the converted path that openFile tries first, then opens it
            // in rw mode without reading a header, so the header is written from position 0.
            fileUtility.writeFile(CommonUtil.getDbFileName(longDataFileName), "");
            if (!this.openFile("rw", false))
                return false;

            randomAccessFile.write(rowBuffer);
            // Returns the close result; a failed close leaves randomAccessFile set.
            return this.closeFile();
        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
    }
    /**
     * Uzun tablo yapısının dosyaya yazılan bilgilerini okur
     * @param tableInfo Okunan bilgilerin yazılacağı tablo bilgisi
     * @return Header geçerli ise true
     */
    private boolean readHeader(TableInfo tableInfo) {
        // Reads the fields in the same order and widths that createFile writes them. Every
        // mismatch throws, so the method either returns true or throws.
        try {
            boolean traceEnabled=CommonUtil.isDebugLevel3();
            String encoding="UTF-8";

            // The sign, kind and version fields are always read as plain UTF-8, before the stored
            // encoded flag is known.
            String signCode=this.readStringWithCharset(randomAccessFile, 5, encoding, false);
            if (traceEnabled) CommonUtil.printNumbered("->signCode:"+signCode);
            checkSign(signCode);
            
            String signVersionPrefix=readStringWithCharset(randomAccessFile, 5, encoding, false);
            if (traceEnabled) CommonUtil.printNumbered("->signVersionPrefix:"+signVersionPrefix);
            String versionValue=readStringWithCharset(randomAccessFile, 10, encoding, false);
            // A version field that is not a number makes parseDouble throw, which ends the open.
            tableInfo.setLastVersion(Double.parseDouble(versionValue));
            if (traceEnabled) CommonUtil.printNumbered("->longDataFileVersion/tableLDFVersion:"+versionValue);

            Long infoLongDataFileSize=this.readLong(randomAccessFile, 6);
            if (traceEnabled) CommonUtil.printNumbered("fixLongFileAttributes: infoLongDataFileSize:"+infoLongDataFileSize);
            long longDataFileSize=CommonUtil.toLong(infoLongDataFileSize);
            // The stored header size must lie between 1 and 32766. For a file made by createFile
            // it is 2048.
            if (longDataFileSize <= 0 || longDataFileSize >= Short.MAX_VALUE)
                throw new Exception("Table long data file("+(tableInfo==null?null:tableInfo.getDataFileName())+") uyumsuz!");

            // This offset is where rows begin; seekForWrite compares write positions against it.
            tableInfo.setDataOffset((int)longDataFileSize);
            
            // The encoded flag byte controls how the charset and table name are decoded. The table
            // name is decoded with the charset just read, not with UTF-8.
            byte status=randomAccessFile.readByte();
            boolean infoLongDataFileEncoded=isEncodedFlag(status);
            tableInfo.setLongDataEncoded(infoLongDataFileEncoded);
            if (traceEnabled) CommonUtil.printNumbered("->infoLongDataFileEncoded:"+infoLongDataFileEncoded);
            
            String fileCharsetName=this.readStringWithCharset(randomAccessFile, 15, encoding, infoLongDataFileEncoded);
            tableInfo.setLongDataCharset(fileCharsetName);
            if (traceEnabled) CommonUtil.printNumbered("->fileEncoded:"+infoLongDataFileEncoded+", fileCharsetName:"+fileCharsetName);
            
            String tableNameRef=this.readStringWithCharset(randomAccessFile, 30, fileCharsetName, infoLongDataFileEncoded);
            if (traceEnabled) CommonUtil.printNumbered("->tableNameRef:"+tableNameRef);
            
            Long lDeletedStart=this.readLong(randomAccessFile, 13);
            if (traceEnabled) CommonUtil.printNumbered("->longDataFileDeletedStartPos:"+lDeletedStart);
            Long lDeletedEnd=this.readLong(randomAccessFile, 13);
            if (traceEnabled) CommonUtil.printNumbered("->longDataFileDeletedEndPos:"+lDeletedEnd);

            // Skips the 1948-byte filler, so the next two bytes read are the header's line end.
            skipBytes(randomAccessFile, headerLength2);
                        
            byte[] rowEndChars=readBytes(randomAccessFile,2);
            checkRow(rowEndChars,2,null);
            // After the line end, the file pointer must sit exactly at the stored header size (for
            // example 2048), or the header is rejected.
            if (longDataFileSize != randomAccessFile.getFilePointer())
                throw new Exception("Table long data file header length is invalid!");

            return true;
        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
    }
    /**
     * Uzun veri dosyasının adını döner
     * @return
     */
    @Override
    protected String getTableName() {
        // Used as the file label in trace and error messages of this class; it is null when there
        // is no context.
        return (this.context==null?null:this.context.getLongDataFileName());
    }
    /**
     * Dosya adını döner
     * @return
     */
    private String getDataFilePathOrNull() {
        // Both openFile and the large-blob path in fetchRow use this path; it is null when there
        // is no context.
        return (this.context==null?null:this.context.getDataFileName());
    }
    /**
     * Uzun verilerin yazıldığı dosyayı verilen modda açar, istenirse header bilgilerini okur.
     * @return
     */
    public boolean openFile(String mode, boolean readHeader) throws FileNotFoundException {
        // The handle is cleared first, so after an open that returns false or throws, the instance
        // holds no file and ensureOpen will try again.
        randomAccessFile=null;
        String dataFullFileName=getDataFilePathOrNull();
        if (CommonUtil.isEmpty(dataFullFileName))
            return false;

        // The path converted by getDbFileName is preferred. If no file exists there, the raw path
        // is used instead. In r mode a missing file makes the RandomAccessFile constructor throw
        // FileNotFoundException, while rw mode creates the file.
        File file=new File(CommonUtil.getDbFileName(dataFullFileName));
        if (!file.exists())
            file=new File(dataFullFileName);

        randomAccessFile=new RandomAccessFile(file, mode);
        
        if (CommonUtil.isDebugLevel2())
            CommonUtil.printNumbered(CommonUtil.lineSeparator+getTableName()+" LDF file opened."+CommonUtil.lineSeparator+CommonUtil.repeatChar(30, '-'));
        
        // When the header is read, the file pointer ends at the data offset. Without it, as in
        // createFile, the pointer stays at 0.
        if (readHeader) {
            boolean openSuccess=false;
            //Uzun tablo dosyası okunur
            try {
                openSuccess=this.readHeader(context);
            } catch (Exception ex) {
                closeQuietly(); //file dosyası açıksa kapatılsın
                // The original exception is rethrown after closing, so the caller sees why the
                // header was rejected.
                throw ex;
            }

            if (!openSuccess) {
                closeQuietly(); //file dosyası açıksa kapatılsın
                return false;
            }
        }
        return true;
    }
    /**
     * Belirtilen mod ile uzun veri dosyasını açar.
     * @param mode RandomAccessFile açma modu.
     * @return Açma başarılıysa true döner.
     * @throws FileNotFoundException
     */
    public boolean openWithMode(String mode) throws FileNotFoundException {
        // Every open made through a mode reads and checks the header.
        boolean readHeader=true;
        
        return openFile(mode, readHeader);
    }
    /**
     * Uzun veri dosyasını salt okunur modda açar.
     * @return Açma başarılıysa true döner.
     * @throws FileNotFoundException
     */
    public boolean openForRead() throws FileNotFoundException {
        String mode="r";
        
        return openWithMode(mode);
    }
    /**
     * Uzun veri dosyasını okuma-yazma modunda açar.
     * @return Açma başarılıysa true döner.
     * @throws FileNotFoundException
     */
    public boolean openForReadWrite() throws FileNotFoundException {
        String mode="rw";
        
        return openWithMode(mode);
    }
    /**
     * Dosya içi işlemler için uzun veri dosyasının açık olmasını sağlar.
     * @return Dosya açık veya açıldıysa true döner.
     * @throws FileNotFoundException
     */
    private boolean ensureOpen() throws FileNotFoundException {
        // An already open handle is reused whatever mode it was opened in; otherwise fileType
        // picks the mode.
        if (randomAccessFile != null)
            return true;

        if (fileType == 1)
            return openForRead();

        if (fileType == 3)
            return openForReadWrite();

        // For any other fileType the file stays closed, so seekAndCheck throws and writeLongColumn
        // returns false.
        return false;
    }
    /**
     * Açık uzun veri dosyasını kapatır.
     * @return Dosya kapatıldıysa true döner.
     * @throws IOException
     */
    private boolean closeFile() throws IOException {
        // The handle is cleared only when the base close reports success.
        boolean close=closeFile(randomAccessFile);
        if (close)
            randomAccessFile=null;

        return close;
    }
    /**
     * Açık uzun veri dosyasını kapatır; hata olursa loglanır.
     * @return Dosya kapatıldıysa true döner.
     */
    public boolean closeQuietly() {
        try {
            // Logs the error and returns false instead of throwing. This lets openFile call it on
            // its header error path without replacing the exception it rethrows.
            return this.closeFile();
        } catch (Exception ex) {
            AppLogger.getInstance().error("closeLONGData:"+CommonUtil.describeExceptionDeep(ex));
            return false;
        }
    }
    /**
     * Geçici durum deposunun aktif olup olmadığını kontrol eder.
     * @return Depo kurulu ve işlemde ise true.
     */
    private boolean hasLongDataTemp() {
        // A store counts only when it exists and reports an operation. The public column methods
        // throw without one.
        return (longDataTemp != null && longDataTemp.hasOperation());
    }
    /**
     * Tablo bilgisindeki alternatif mod değerini döner.
     */
    @Override
    public boolean isAlternateMode() {
        // The alternate mode is the encoded flag read from, or written to, the long-data header.
        return (context == null ? false : context.isLongDataEncoded());
    }
    /**
     * Ldf kaydının okunup yazılacağı encoding tipidir.
     */    
    @Override
    public String getEncoding() {
        // Falls back to UTF-8 when there is no context or no charset. readHeader replaces it with
        // the charset stored in the file.
        String encodingName=(context == null ? null : context.getLongDataCharset());
        if (encodingName == null)
            encodingName="UTF-8";

        return encodingName;
    }
    /**
     * Uzun veri dosyasından belirtilen konumdaki satırı okur.
     * @param dataOffset Okunacak satırın dosya konumu.
     * @return Okunan satır nesnesi.
     */
    public DataRow fetchRow(Long dataOffset) {
        // Reads one row in this order: 1 status byte, a 5-character connection id, 1 temp status
        // byte, a 65-byte block whose first 13 characters are the sign nanos, 1 type byte, a
        // 13-character store size and a 6-character cover size. Then come the data, padding up to
        // the store size, and the line end. Invalid sizes or a type other than 67 or 66 throw.
        try {
            seekAndCheck(dataOffset);

            DataRow dataRow=new DataRow();
            dataRow.setRowDataPos(dataOffset);

            byte recStatus=randomAccessFile.readByte();
            dataRow.setRecStatus(recStatus);
            
            // The new and the original connection id both take the stored value, so later
            // comparisons start equal.
            Short conId=readShort(randomAccessFile, 5);
            dataRow.setConIdNew(conId);
            dataRow.setConIdOrig(conId);

            byte tmpStatus=randomAccessFile.readByte();
            // A space (byte 32) in the temp status field means there is no temp status, and it
            // becomes null.
            dataRow.setTempStatus(tmpStatus==32?null:tmpStatus);

            int productInfoSize=65;
            Long infoSignNanoNew=readLong(randomAccessFile, 13);
            dataRow.setSignNanoNew(infoSignNanoNew);

            // Skips the other 52 bytes of the 65-byte block, where writeRow may have put a
            // 13-character temp row position.
            skipBytes(randomAccessFile,(long)(short)(productInfoSize - 13));

            byte status=randomAccessFile.readByte();
            dataRow.setStatus(status);

            Long dataStoreSize=readLong(randomAccessFile, 13);
            dataRow.setDataStoreSize(dataStoreSize);

            Integer dataCoverSize=readInteger(randomAccessFile, 6);
            dataRow.setDataCoverSize(dataCoverSize);
            
            // The store size is the slot capacity and the cover size is the number of bytes
            // actually used. For example, store 330 and cover 300 leave an extraLength of 30
            // padding bytes to skip.
            int coverSize=CommonUtil.toInt(dataStoreSize);
            int longDataLength=CommonUtil.toInt(dataCoverSize);
            
            int extraLength=coverSize-longDataLength;
            
            boolean isClob=status==67;
            boolean isBlob=status==66;
            
            // Rejects a used length of zero or less, a used length above the capacity, and any
            // type byte other than 67 or 66.
            if (longDataLength <= 0 || extraLength < 0 || !(isClob || isBlob))
                throw new Exception("LDFName:"+getTableName()+", ReadPosition:"+dataOffset+", DataType:"+Character.toString((char)status)+", DataStoreSize:"+dataStoreSize+", DataCoverSize:"+dataCoverSize+" invalid!");

            if (isClob) {
                if (longDataLength > 200000000)
                    throw new Exception("LDFName:"+getTableName()+", ReadPosition:"+dataOffset+", DataType:"+Character.toString((char)status)+", DataStoreSize:"+dataStoreSize+", DataCoverSize:"+dataCoverSize+" too big!");
                String encoding=getEncoding();
                // When isDigitCode accepts the record status byte, the text was stored encoded,
                // and decodeStored reverses it after the bytes become a String.
                byte activeChar=recStatus;
                boolean encoded=isDigitCode(activeChar);
                //the stored length is exact: the text is read whole, with its leading and trailing spaces
                String longDataString=new String(this.readBytes(randomAccessFile, longDataLength), encoding);
                if (encoded)
                    longDataString=StringUtil.decodeStored(longDataString);
                dataRow.setData(longDataString);
            } //if (isClob)

            if (isBlob) {
                if (longDataLength > 1000000000)
                    throw new Exception("LDFName:"+getTableName()+", ReadPosition:"+dataOffset+", DataType:"+Character.toString((char)status)+", DataStoreSize:"+dataStoreSize+", DataCoverSize:"+dataCoverSize+" too big!");

                // Blobs up to 65536 bytes are read whole. Larger ones keep only their first 65536
                // bytes in memory, plus the file path and the position where the data starts, so
                // the rest can be streamed later.
                int maxInMemoryBlockSize=65536;
                String dataFilePath=null;
                long dataPos=-1;
                byte[] blobData;

                if (longDataLength <= maxInMemoryBlockSize)
                    blobData=this.readBytes(randomAccessFile, longDataLength);
                else {
                    //Büyük blob verisinde yalnızca ilk blok belleğe okunur;
                    //kalan kısım için dosya yolu ve konumu saklanır.
                    dataFilePath=getDataFilePathOrNull();
                    dataPos=randomAccessFile.getFilePointer();

                    blobData=this.readBytes(randomAccessFile, maxInMemoryBlockSize);
                    // The unread remainder is added to the padding to skip. For example, cover
                    // 100000 and store 100000 give extraLength 0 + 34464, so the pointer still
                    // lands on the line end.
                    extraLength=extraLength+(longDataLength-maxInMemoryBlockSize);
                }

                // The DTO carries the full length, the path and the start position. The path is
                // null and the position -1 when all bytes were read.
                DbfInStrmDTO dbFileInputStreamData=new DbfInStrmDTO(dataFilePath, dataPos, blobData, longDataLength);
                dataRow.setData(dbFileInputStreamData);
            } //if (isBlob)

            if (extraLength > 0)
                skipBytes(randomAccessFile,(long)extraLength);
            
            // The line end is checked together with dataOffset, so a misaligned row or wrong sizes
            // are reported with the row position.
            byte[] rowEndChars=this.readBytes(randomAccessFile, Constants.LINE_END_LENGTH);
            this.checkRow(rowEndChars, Constants.LINE_END_LENGTH, dataOffset);

            // A row that still carries a connection id goes through expireRecord before it is
            // returned.
            if (conId != null)
                this.expireRecord(dataRow);

            if (CommonUtil.isDebugLevel3())
                CommonUtil.printNumbered(CommonUtil.lineSeparator+"fetchLongDataRow("+getTableName()+").rafDataFile("+dataOffset+"):"+CommonUtil.lineSeparator+dataRow);

            return dataRow;
        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
    }
    /**
     * Belirli uzunluktaki silinmiş, dolayısıyla yeniden kullanılabilir satırı bulur.
     */
    private DataRow findDeletedRow(int rowSize) throws IOException {
        // Limits the scan: it stops once more than 127 deleted rows have been seen, or more than
        // 32767 rows have been read from the file.
        int hitCount=127;
        int attemptCount=Short.MAX_VALUE;
        return findDeletedRowInRange(rowSize, hitCount, attemptCount);
    }

    /**
     * Walks the rows from the deleted-range start to its end, stepping each time by nextRowPos
     * from the row's store size. Returns the first deleted row whose slot fits rowSize; null means
     * the caller must append. Rows already held in the temp map are skipped and do not count as a
     * try.
     */
    private DataRow findDeletedRowInRange(int rowSize, int hitCount, int attemptCount) throws IOException {
        if (randomAccessFile == null || rowSize <= 0 )
            return null;

        // Both positions are read from the open file through readFirstPos and readSecondPos. If
        // either is missing, no scan is done.
        Long rowDeletedStartPos=this.readFirstPos(randomAccessFile);
        Long rowDeletedEndPos=this.readSecondPos(randomAccessFile);
        boolean traceOn=CommonUtil.isDebugLevel3();
        if (traceOn) CommonUtil.printNumbered(CommonUtil.lineSeparator+"findDeletedRowDataStartPosition.rowDeletedStartPos:"+rowDeletedStartPos+", rowDeletedEndPos:"+rowDeletedEndPos);
        if (rowDeletedStartPos == null || rowDeletedEndPos == null)
            return null;

        // Without a temp store there is no map of rows in use, so no slot is offered.
        HashMap<Long,DataRow> tmpSet=this.getTempMap();
        if (tmpSet == null)
            return null;

        long lDeletedStart=rowDeletedStartPos;
        long rowDataPosForUse=lDeletedStart;
        long lDeletedEnd=rowDeletedEndPos;

        Long firstDeletedPos=null;
        Long returnRowPos=null;
        Long returnSignNano=null;
        long sec=0;
        int totalHitCount=0;
        int totalTryCount=0;
        
        try{
        	
            while (rowDataPosForUse <= lDeletedEnd) {
                if (totalHitCount > hitCount || totalTryCount > attemptCount)
                    break;

                // The next position is computed before any check, so skipped and rejected rows
                // still move the walk forward. Any read error ends the scan with no slot.
                Long infoSignNano=this.readDataStoreSize(randomAccessFile,rowDataPosForUse);
                long infoSignNanoV2=CommonUtil.toLong(infoSignNano);

                long rowDataPos=rowDataPosForUse;
                rowDataPosForUse=this.nextRowPos(rowDataPos, infoSignNanoV2);

                Long rowPosKey=rowDataPos;
                if (tmpSet.get(rowPosKey) != null)
                    continue; //Dosyadan okunacak kaydın bellekte satırı var ise atlar

                totalTryCount+=1;
                seekRecord(randomAccessFile,rowDataPos);
                
                byte recStatus=randomAccessFile.readByte();
                boolean foundDeleted=false;
                // A minus-code status counts as deleted outright. A B-code row counts as deleted
                // only when isRecentTime rejects its sign nanos, so rows with recent signs are
                // left alone.
                if (isMinusCode(recStatus))
                    foundDeleted=true;
                else if (isBCode(recStatus)) {
                    Long status=this.readRowSignNano(randomAccessFile, rowDataPos);
                    foundDeleted=!isRecentTime(status);
                }

                if (!foundDeleted)
                    continue;

                totalHitCount+=1;
                if (firstDeletedPos == null)
                    firstDeletedPos=rowPosKey;

                // A slot fits when its store size is at least rowSize and at most (rowSize + 100)
                // * 2. For example, rowSize 500 accepts store sizes from 500 through 1200, so a
                // small value does not take a much larger slot.
                if (rowSize <= infoSignNanoV2 && ((rowSize+minRowSize)*2) >= infoSignNanoV2) {
                    returnRowPos=rowPosKey;
                    returnSignNano=infoSignNano;
                    break;
                }
            }
        } catch(Exception ex){
        	// Any exception abandons the scan and returns null, so writeLongColumn falls back to
        	// appending at the end of the file.
        	returnRowPos=null;
        	sec=1;
        	lDeletedEnd=0;
        }
            
        
        if (traceOn) CommonUtil.printNumbered("-NewData, ScanDeletedRows lDeletedStart:"+lDeletedStart+", lDeletedEnd:"+lDeletedEnd+", returnRowPos:"+returnRowPos);

        if (returnRowPos == null)
            return null;

        // The returned row carries the slot's store size as capacity and rowSize as the used
        // length; writeLongColumn copies both onto the new row.
        DataRow dataRow=new DataRow();
        dataRow.setRowDataPos(returnRowPos);
        dataRow.setDataStoreSize(returnSignNano);
        dataRow.setDataCoverSize(rowSize);

        return dataRow;
    }
    /**
     * Belirtilen uzunluk için bir sonraki satır konumunu hesaplar.
     */
    private long nextRowPos(long rowDataPos, long totalRowSize) {
            // A row is 7 bytes of status, connection id and temp status, then 65 bytes of sign and
            // temp data, 20 bytes of type and sizes, the store size, and the line end. For
            // example, a row at 2048 with store size 100 and a two-byte line end is followed by a
            // row at 2048 + 92 + 100 + 2 = 2242.
            return ((rowDataPos+ 7 + 65 + 20) + totalRowSize + Constants.LINE_END_LENGTH);
    }
    /**
     * Verilen konumdaki satırdan sonraki satırın konumunu hesaplar.
     */
    @Override
    protected long nextRecordPos(RandomAccessFile rafDataFile, long rowPos)  throws IOException {
        // Reads the store size of the row at rowPos, so the base class can step from row to row.
        Long signNano=this.readDataStoreSize(rafDataFile,rowPos);
        long signNanoV2=CommonUtil.toLong(signNano);
        return this.nextRowPos(rowPos, signNanoV2);
    }
    /**
     * Tahsis edilecek uzun veri alanı boyutunu veri uzunluğuna göre hesaplar.
     */
    private long paddedSize(long lDataLen) {
        // Text slots get 10% extra room, kept between 20 and 1000 bytes, and are never smaller
        // than 100. For example, 50 gives 100, 5000 gives 5500, and 20000 gives 21000.
        long lExtraIncreaseSize=lDataLen / 10;
        if (lExtraIncreaseSize < 20)
            lExtraIncreaseSize=20;
        else if (lExtraIncreaseSize > 1000)
            lExtraIncreaseSize=1000;

        lDataLen=(lDataLen+lExtraIncreaseSize);
        if (lDataLen < minRowSize)
            lDataLen=minRowSize;

        return lDataLen;
    }
    /**
     * Uzun veri kolon değerini bayt dizisine encode eder.
     * Blob veri akışı verilmişse geçici limitli bayt dizisi üretilir.
     */
    private byte[] encodeColumn(DataRow dataRow, boolean storeData) throws IOException, SQLException {
        // Turns the row value into bytes for type 67 (text) or 66 (binary) and stores converted
        // values back on the row. It fills the store and cover sizes when the store size is still
        // null; any other type throws SQLException.
        byte dataType=dataRow.getStatus();
        Object tmpData=dataRow.getData();
        ColumnMeta column=dataRow.getColumn();
        byte[] longDataArr=null;
        
        if (dataType == 67) {
            int dataLength=0;
            String tmpDataAsString=null;

            // Numbers and dates are turned into text and saved back, so the row holds the String
            // that gets encoded. Any other object is rejected.
            if (tmpData == null)
                tmpDataAsString=null;
            else if (tmpData instanceof String)
                tmpDataAsString=(String)tmpData;
            else if (tmpData instanceof Number || tmpData instanceof Date)
                dataRow.setData((tmpDataAsString=CommonUtil.toStringValue(tmpData)));
            else {
                String className=tmpData.getClass().getName(); 
                throw new SQLException(column.getName()+" column data type:"+className+" invalid for LongText!");
            }

            // The 200000000 limit and the empty check count characters of the String, while the
            // stored sizes below count encoded bytes.
            dataLength=CommonUtil.lengthOf(tmpDataAsString);
            
            if (dataLength > 200000000)
                throw new SQLException(column.getName()+" column size can be maximum:"+200000000+" characters!");

            if (dataLength == 0 && !column.isNullable())
                throw new SQLException(column.getName()+" column can not be NULL or EMPTY!");

            // When the size is already known and storeData is false, encoding is skipped and null
            // is returned. writeLongColumn passes a null size, so its call always reaches the
            // sizing step.
            Long dataStoreSize=dataRow.getDataStoreSize();

            //Clob data for Store
            if (dataStoreSize != null && !storeData) //boyut belli ve veri istenmiyorsa encode edilmez
                return null;

            // The encoded form is chosen from the record status byte, the same test fetchRow uses
            // to decide whether to decode.
            byte activeChar=CommonUtil.toByte(dataRow.getRecStatus());
            boolean encoded=isDigitCode(activeChar);
            byte[] dataBuffer=this.toBytes(tmpDataAsString, getEncoding(), encoded);
            
            // Only a first encoding sets the sizes. For example, 300 encoded bytes give cover 300
            // and store paddedSize(300) = 330.
            if (dataStoreSize == null) {
                int bufferLength=CommonUtil.lengthOfBytes(dataBuffer);
                dataRow.setDataCoverSize(bufferLength);
                dataRow.setDataStoreSize(this.paddedSize(bufferLength));
            }
            
            longDataArr=dataBuffer;
        } //if (CloB)
        else if (dataType == 66) {
            // Binary input may be raw bytes, a value turned into text bytes in the current charset
            // without encoding, a stream DTO from fetchRow, or an InputStream. Each is read into a
            // byte array that replaces the row's data.
            byte[] tmpDataAsBytes=null;

            if (tmpData == null)
                tmpDataAsBytes=null;
            else if (tmpData instanceof byte[])
                tmpDataAsBytes=(byte[])tmpData;
            else if (tmpData instanceof String || tmpData instanceof Number || tmpData instanceof Date) {
                boolean encoded=false;
                String str=getEncoding();
                String stringValue=CommonUtil.toStringValue(tmpData);
                dataRow.setData((tmpDataAsBytes=this.toBytes(stringValue, str, encoded)));
            }
            else if (tmpData instanceof DbfInStrmDTO) {
                DbfInStrmDTO dbFileInputStreamData=(DbfInStrmDTO)tmpData;
                // A DTO with ready bytes uses them directly. Otherwise the full value is streamed
                // from the path and position that fetchRow saved, up to 1000000000 bytes.
                if (dbFileInputStreamData.isBytesReady())
                    tmpDataAsBytes=dbFileInputStreamData.getTempBytes();
                else {
                    DbFileInputStream dbFileInputStream=new DbFileInputStream(dbFileInputStreamData);
                    dbFileInputStream.setDbInfo(this.dbInfo);
                    tmpDataAsBytes=dbFileInputStream.getBytesWithLimit(1000000000);
                }
                dataRow.setData(tmpDataAsBytes);
            }
            else if (tmpData instanceof InputStream) {
                FileUtil fileUtils=FileUtil.getInstance();
                tmpDataAsBytes=fileUtils.readStreamBytes((InputStream)tmpData, Integer.valueOf(1000000000));
                dataRow.setData(tmpDataAsBytes);
            }
            else {
                String className=tmpData.getClass().getName(); 
                throw new SQLException(column.getName()+" column data type:"+className+" invalid for Blob!");
            }

            // A null value counts as length 0, which only nullable columns accept.
            int dataLength=(tmpDataAsBytes == null ? 0 : tmpDataAsBytes.length);
            
            if (dataLength == 0 && !column.isNullable())
                throw new SQLException(column.getName()+" column can not be NULL or EMPTY!");

            // Values of 1000000000 bytes or more are rejected, and fetchRow refuses anything above
            // 1000000000 on read.
            if (dataLength >= 1000000000)
                throw new SQLException(column.getName()+" column size can be maximum:"+1000000000+" bytes!");

            // Binary slots get no extra room beyond the 100-byte minimum. For example, 40 bytes
            // get store 100 and 5000 bytes get store 5000.
            if (dataRow.getDataStoreSize() == null) {
                dataRow.setDataCoverSize(dataLength);
                dataRow.setDataStoreSize((long)(dataLength < minRowSize ? minRowSize : dataLength));
            }

            longDataArr=tmpDataAsBytes;
        } 
        else {
            String dataClassName=(tmpData == null ? "?" : tmpData.getClass().getName());
            throw new SQLException(column.getName()+" column data type:"+dataClassName+" invalid!");
        }

        return longDataArr;
    }
    /**
     * Uzun veri satırını verilen dosyaya yazar.
     */
	private boolean writeRow(RandomAccessFile rafDataFile, DataRow dataRow) {
		// Writes a row's 72-byte header at its position. An insert is followed by the 20-byte size
		// block, the data, padding and the line end. A delete writes only the header; any other
		// temp status writes nothing and returns false.
		try {
            if (rafDataFile == null || dataRow == null)
                return false;

            Long rowPos=dataRow.getRowDataPos();
            if (rowPos==null)
                return false;
            
            byte activeStatus=CommonUtil.toByte(dataRow.getRecStatus());
            byte tmpStatus=CommonUtil.toByte(dataRow.getTempStatus());
            boolean hasBlobData=tmpStatus==Constants.DML_INSERT;
            
            // Any status other than the B code counts as a new row, and its keys are reset before
            // writing.
            boolean newRow=!this.isBCode(activeStatus);
            if (newRow)
                dataRow.resetKeys();

            long dataOffsetForSeek=rowPos;

            // When an insert reuses a slot inside the file, seekRecord first goes to the position
            // just past that slot, as computed by nextRowPos. Only then does the write start at
            // the slot start.
            if (hasBlobData && dataOffsetForSeek < rafDataFile.length()) {
                long infoLongDataRawLen=CommonUtil.toLong(dataRow.getDataStoreSize());
                long newDataRawOffset=this.nextRowPos(dataOffsetForSeek, infoLongDataRawLen);
                this.seekRecord(rafDataFile, newDataRawOffset);
            }
            
            // seekForWrite then requires the pointer to equal the row position and to lie past the
            // file header.
            rafDataFile.seek(dataOffsetForSeek);
            this.seekForWrite(rafDataFile, dataOffsetForSeek);

            int rowHeaderSize=72;
            ByteBuilder bufferWriter=new ByteBuilder(rowHeaderSize);
            
            bufferWriter.writeByte(activeStatus);

            Short conId=dataRow.getConIdNew();
            bufferWriter.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(conId), 5));
            bufferWriter.writeString(CommonUtil.padLeftSpaces(Base36Codec.encodeChar(dataRow.getTempStatus()),1));
            
            boolean traceOn=CommonUtil.isDebugLevel2();
            // A missing sign gets a fresh unique nano value. A row marked new whose new and
            // original signs differ keeps the original sign.
            Long signNanoNew=dataRow.getSignNanoNew();
            if (signNanoNew == null)
                signNanoNew=CommonUtil.nextUniqueNanos();
            else {
                if (dataRow.isNewRow() && !dataRow.isSignNanoSame()) {
                	if (traceOn)
                		CommonUtil.printNumbered(CommonUtil.lineSeparator+"->DIKKAT!!! LDFRowOriginNEW but SignNanoOriginal is different!!!");
                    signNanoNew=dataRow.getSignNanoOrig();
                }
            }
            
            bufferWriter.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(signNanoNew), 13));

            // The 52 filler bytes complete the 65-byte block after the 13-character sign. With a
            // connection id and a temp position, 13 of them hold that position and 39 stay spaces.
            short size=52;
            //Geçici satır konumu varsa header'a yazılır
            if (conId != null) {
                Long rowDataPosForTempUpdate=dataRow.getRowTempPos();
                if (rowDataPosForTempUpdate != null) {
                    bufferWriter.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(rowDataPosForTempUpdate), 13));
                    size=(short)(size-13);
                }
            }
            bufferWriter.writeString(CommonUtil.spaces(size));

            byte[] dataBuffer=bufferWriter.getBytes();
            // The header must be exactly 72 bytes: 1 + 5 + 1 + 13 + 52.
            checkRowSize(dataBuffer, rowHeaderSize, rowPos);
			boolean result=false;
        	if (hasBlobData) {
        		int dataStoreSize=CommonUtil.toInt(dataRow.getDataStoreSize());
        		int dataCoverSize=CommonUtil.toInt(dataRow.getDataCoverSize());    			
        		// The used length must be positive and fit in the slot; otherwise the write is
        		// refused before any byte is written.
        		if (dataCoverSize <= 0 || dataCoverSize > dataStoreSize) {
        			Object tmpData=dataRow.getData();
        			String className=(tmpData == null ? "?" : tmpData.getClass().getName());
        			throw new Exception("LDFName:"+getTableName()+", WritePosition:"+rowPos+", DataClassName:"+className+", DataStoreSize:"+dataStoreSize+", DataCoverSize:"+dataCoverSize+" invalid!");
        		}

        		int dataLengthInfoSize=20;
        		ByteBuilder bufferWriter2=new ByteBuilder(dataLengthInfoSize);
        		bufferWriter2.writeByte(dataRow.getStatus());
        		bufferWriter2.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode((long)dataStoreSize), 13));
        		bufferWriter2.writeString(CommonUtil.padLeftSpaces(Base36Codec.encode(dataCoverSize), 6));

        		byte[] longDataLengthBuffer=bufferWriter2.getBytes();
        		checkRowSize(longDataLengthBuffer, dataLengthInfoSize, rowPos);

        		// encodeColumn is called with storeData true, so it returns the bytes even though
        		// the sizes are already set. The result must match the cover size exactly.
        		byte[] mainDataBuffer=this.encodeColumn(dataRow, true);
        		checkRowSize(mainDataBuffer, dataCoverSize, rowPos);

        		byte[] paddingBytes=null;
        		byte[] lineEndBuffer=null;
    			if (hasBlobData) {
    				// The slot's unused tail is filled with spaces, so the row keeps the length
    				// nextRowPos expects. For example, store 330 and cover 300 write 30 spaces.
    				int remainingLength=dataStoreSize-dataCoverSize;
    				if (remainingLength > 0) {
    					paddingBytes=CommonUtil.spaces(remainingLength).getBytes();
	                    checkRowSize(paddingBytes, remainingLength, rowPos);
	                }

	                String lineEnd=getLineEnd();
    				lineEndBuffer=lineEnd.getBytes();
    				checkRowSize(lineEndBuffer, CommonUtil.lengthOf(lineEnd), rowPos);
    			}

    			// Header, size block, data, padding and line end are written back to back, in the
    			// order fetchRow reads them.
    			rafDataFile.write(dataBuffer);
    			rafDataFile.write(longDataLengthBuffer); 
    			rafDataFile.write(mainDataBuffer);
    			if (paddingBytes != null) 
    				rafDataFile.write(paddingBytes);

    			if (lineEndBuffer != null)
    				rafDataFile.write(lineEndBuffer);

    			result=true;
        	}
        	else if (tmpStatus == Constants.DML_DELETE) {
                rafDataFile.write(dataBuffer);
                result=true;
            }
        	
            if (traceOn && result)
            	CommonUtil.printNumbered(CommonUtil.lineSeparator+"->writeRowDataOnFile.longDataRow:"+CommonUtil.lineSeparator+dataRow);

            return result;
        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
	}	
	/**
	 * Tamamlanan uzun veri işlemini commit eder.
	 */
    protected void commitRow(Byte activeStatus, Long lRowPos, Long lRowStartPos) {
        // Minus and plus statuses delete the row with a new sign. A B status becomes the plus
        // code, its header is rewritten, and then recoverRecord runs at the row. Any other status
        // throws.
        try {
            Long signNanoNew=CommonUtil.nextUniqueNanos();
            if (isMinusByte(activeStatus) || isPlusByte(activeStatus))
                deleteRow(lRowPos, signNanoNew);
            else {
                if (isBByte(activeStatus))
                    activeStatus=this.getPlusCode();

                byte[] headerRow=this.buildHeader(activeStatus,signNanoNew);
                byte[] bufferTemp2=null;
                if (this.isPlusByte(activeStatus)) {
                    Long dataOffset=lRowPos;
                    // seekAndCheck opens the file if needed and puts the pointer at the row start,
                    // where the header is written.
                    this.seekAndCheck(lRowPos);

                    randomAccessFile.write(headerRow);
                    if (CommonUtil.isDebugLevel2())
                        CommonUtil.printNumbered("commitRowLDF.bytesWrite.rowPos:"+lRowPos+", signNanoNew:"+CommonUtil.formatNanos(signNanoNew.longValue()));
                    
                    if (dataOffset != null)
                        this.recoverRecord(randomAccessFile, dataOffset);
                }
                else 
                    throw new Exception("RecStatus("+activeStatus+") for LDF Commit is invalid!");
            }
        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
    }
    /**
     * Uzun veri işlemini rollback eder.
     */
    protected void rollbackRow(Byte activeStatus, Long rowDataOffsetForCommit, Long rowDataOffsetForRollback) {
        // The status decides which positions to revert. The star code resets the header at the
        // commit position and deletes the rollback row. The B code deletes the commit row. The
        // minus and plus codes reset the header at the commit position. Any other status throws.
        try {
            byte activeChar=CommonUtil.toByte(activeStatus);
            Long rowDataPosForDelete=null;
            Long rowDataPosForUpdate=null;
            if (this.isStarCode(activeChar)) {
                rowDataPosForUpdate=rowDataOffsetForCommit;
                rowDataPosForDelete=rowDataOffsetForRollback;
            }
            else if (this.isBCode(activeChar))
                rowDataPosForDelete=rowDataOffsetForCommit;
            else if (this.isMinusCode(activeChar) || this.isPlusCode(activeChar))
                rowDataPosForUpdate=rowDataOffsetForCommit;
            else 
                throw new Exception("RecStatus("+activeStatus+") for LDF Rollback is invalid!");

            boolean traceEnabled=CommonUtil.isDebugLevel2();
            Long signNanoNew=CommonUtil.nextUniqueNanos();
            /**
             * Update işlemi rollback işlemi
             */
            if (rowDataPosForUpdate != null) {
                Long dataOffset=rowDataPosForUpdate;
                this.seekAndCheck(dataOffset);

                // The status byte is read only to step past it. The header built with a null
                // status is then written from the second byte on, leaving the stored status as it
                // was.
                Byte status=randomAccessFile.readByte(); 		//active status atlanır
                byte[] headerRow=this.buildHeader((Byte)null,signNanoNew);
                randomAccessFile.write(headerRow);
                if (traceEnabled)
                    CommonUtil.printNumbered("->rollbackRowLDF.rowPosHeaderUpdate:"+rowDataPosForUpdate+", signNanoNew:"+CommonUtil.formatNanos(signNanoNew.longValue()));
            }
            // For the star code both steps run, the header reset first and the deletion second,
            // and both use the same new sign.
            if (rowDataPosForDelete != null)
                this.deleteRow(rowDataPosForDelete, signNanoNew);

        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
    }
    /**
     * Belirtilen konumdaki uzun veri satırını siler.
     * SignNano belirtilirse imza bilgisi ona göre güncellenir.
     */
	protected void deleteRow(Long rowPos, Long signNano) throws IOException {
        // Overwrites the header with the minus code, which findDeletedRowInRange treats as a slot
        // it can reuse, then calls repairFile at the row.
        this.seekAndCheck(rowPos);
        byte[] headerRow=this.buildHeader(getMinusCode(),signNano);

        randomAccessFile.write(headerRow);
        this.repairFile(randomAccessFile, rowPos);

        if (CommonUtil.isDebugLevel3()) {
            String strSignNano=(signNano == null ? "-" : CommonUtil.formatNanos(signNano.longValue()));
            CommonUtil.printNumbered("->deleteRowByPos.LDFRowPos:"+rowPos+", signNanoNew:"+strSignNano);
        }
    }
    /**
     * Uzun veri dosyası satırının header sonrasındaki 13 karakterlik sayı alanını okur.
     */
    private Long readDataStoreSize(RandomAccessFile rafDataFile, long rowDataPos) throws IOException {
    	// The store size sits 73 bytes into the row, after 7 + 65 header bytes and the 1-byte type
    	// code, and takes 13 characters.
    	return readLongAt(rafDataFile, rowDataPos+7+65+1, 13);
    }
    /**
     * Veri yazma öncesi dosya konumunun datanın yazılabileceği alanda olduğunu doğrular.
     */
    private void seekForWrite(RandomAccessFile rafDataFile, long rowPos)  {
    	try {
	    	// A null file counts as position 0, which lies inside the header and throws.
	    	long tmpNWriteOffset=(rafDataFile == null ? 0 : rafDataFile.getFilePointer());
	    	// Writes below the data offset read from the header (2048 for files made by
	    	// createFile) are refused, so the header cannot be overwritten.
	    	if (tmpNWriteOffset < context.getDataOffset())
	            throw new Exception("Data can not be written on to TableLDF header part!");
	
	        if (tmpNWriteOffset != rowPos)
	            throw new Exception("Table file position is not convenient!");

	        this.seekRecord(rafDataFile,rowPos);
    	} catch (Throwable ex) { throw sneakyThrow(ex);
        }
    }
    /**
     * Insert için geçici uzun veri kolonlarını uzun veri dosyasına yazar.
     * @param tableInfo İşlemi yapan tablo bilgisi.
     * @return En az bir kolon uzun veri dosyasına yazıldıysa true döner.
     */
    public boolean flushLongColumns(TableInfo tableInfo) {
        // Writes the current value of every lob column as a new long-data row and replaces the
        // column value with the row position. Needs a temp store from createTempStore, and counts
        // only the columns actually written.
        try {
            if (!this.hasLongDataTemp())
                throw new Exception("LongDataTemp required!");

            int longDataColumnCount=tableInfo == null ? 0 : tableInfo.getColumnCount();
            int updated=0;

            for (int i = 0; i < longDataColumnCount; i++) {
                ColumnMeta column=tableInfo.getColumn(i);
                if (!column.isLob())
                    continue;

                if (writeLongColumn(tableInfo, column))
                    updated++;
            }

            return updated > 0;
        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
    }
    /**
     * Kolonun uzun veri değerini dosyaya yeni satır olarak yazar.
     */
    private boolean writeLongColumn(TableInfo tableInfo, ColumnMeta column) throws IOException, InterruptedException, SQLException {
        // A DataRow value is unwrapped to its data. An empty value clears the column and writes
        // nothing.
        Object longDataValue=unwrapValue(column.getValue());
        if (CommonUtil.isEmptyObject(longDataValue)) {
            column.setValue((Object)null);
            return false;
        }
        // The file is opened lazily, so a fileType other than 1 or 3 makes the column write skip
        // and return false.
        if (!this.ensureOpen())
            return false;

        DataRow longDataRow=new DataRow();
        longDataRow.setStatus(column.getTypeCode());
        // A null store size makes encodeColumn compute the cover and store sizes, which the slot
        // search below needs.
        longDataRow.setDataStoreSize((Long)null);
        longDataRow.setData(longDataValue);
        longDataRow.setColumn(column);

        //Blob yada Clob data
        this.encodeColumn(longDataRow,false);

        String tableName=tableInfo.getDataFileName();
        FileDbManager fileDbManager=FileDbManager.getInstance();
        // The slot search, the write and the temp record all happen while lockTable holds the
        // table named by the data file. releaseTable runs in finally, even when they throw.
        fileDbManager.lockTable(tableName);
        try{
            Long rowDataPos=null;
            DataRow dataRowForAvailable=this.findDeletedRow(CommonUtil.toInt(longDataRow.getDataCoverSize()));
            // With no fitting deleted slot, the row is appended at the current end of the file.
            // Otherwise it takes the slot's store size, so the row length stays unchanged.
            if (dataRowForAvailable == null)
                rowDataPos=randomAccessFile.length();
            else {
                rowDataPos=dataRowForAvailable.getRowDataPos();
                longDataRow.setDataStoreSize(dataRowForAvailable.getDataStoreSize());
                longDataRow.setDataCoverSize(dataRowForAvailable.getDataCoverSize());
            }
            longDataRow.setRowDataPos(rowDataPos);
            if (CommonUtil.isDebugLevel3()) CommonUtil.printNumbered("->newLongDataRowForInsert.rowDataPos:"+rowDataPos);

            // updateStatus marks the row as an insert, so writeRow writes the data. The new-row
            // mark is what rollbackBlockedRows checks before reverting it.
            updateStatus(Constants.DML_INSERT,longDataRow);
            longDataRow.setConIdOrig(longDataRow.getConIdNew());
            longDataRow.markNewRow();
            this.writeRow(randomAccessFile,longDataRow);
            // The row is recorded in the temp store, and the column now holds the Long position,
            // which toLongPos later reads back.
            longDataTemp.addRow(longDataRow);
            column.setValue(rowDataPos);

            return true;
        } finally {
            fileDbManager.releaseTable(tableName);
        }
    }
    /**
     * Uzun veri değişiklikleri için geçici alanı döner.
     * @return Uzun veri işlem geçici depo.
     */
    public StatusRow getTempStore() {
        return longDataTemp;
    }
    /**
     * Uzun veri işlemlerinin takip haritasını döner.
     * @return Block edilen uzun veri satırları haritası veya hazır değilse null.
     */
    protected HashMap getTempMap() {
        // The map is keyed by row position; findDeletedRowInRange skips any slot found here.
        return (longDataTemp == null ? null: longDataTemp.getRows());
    }
    /**
     * Uzun veri kolonlarını update doğrultusunda yazar veya siler.
     * @param tableInfo İşlemi yapan tablo bilgisi.
     * @param longDataDefValues Uzun veri kolon sıra değerleri virgül ile ayrılmış olarak verilir.
     * @return En az bir uzun veri kolonunda değişiklik yapıldıysa true döner.
     */
    public boolean updateLongColumns(TableInfo tableInfo, String longDataDefValues) {
        // Takes a comma list of column indexes and, for each lob column, compares the original
        // reference with the new value. New data alone is written; an old reference with empty
        // data is deleted; with both, the new row is written first and the old one deleted after.
        try {
            String[] longDataDefArr=CommonUtil.splitTrimmed(longDataDefValues, ",");
            // An empty list returns false before the temp store is checked.
            int statusCount=longDataDefArr==null?0:longDataDefArr.length;
            if (statusCount == 0)
                return false;

            if (!this.hasLongDataTemp())
                throw new Exception("LongDataTemp required!");

            int count=0;

            for (int i = 0; i < statusCount; i++) {
                // An entry that is not a number becomes -1.
                int defValue=CommonUtil.toIntOr(longDataDefArr[i], -1);

                //LobData on java object
                ColumnMeta column=tableInfo.getColumn(defValue);
                // Indexes that give no column, or a non-lob column, are skipped.
                if (column == null || !column.isLob())
                    continue;

                Object originalValue=column.getOriginalValue();
                Object value=column.getValue();
                Long originalRef=this.toLongPos(originalValue);
                Object dataValue=unwrapValue(value);
                
                // The length is the character count for text, the byte count for arrays, and 1 for
                // any other non-null value, so streams and DTOs count as present.
                int length=(dataValue == null ? 0 : dataValue instanceof String ? ((String)dataValue).length() : dataValue instanceof byte[] ? ((byte[])dataValue).length : 1);
                // With neither an old reference nor new data, the column is left alone.
                if (originalRef != null || length != 0) {
                    if (originalRef == null && length > 0) {
                        if (this.writeLongColumn(tableInfo, column))
                            count++;
                    }
                    else if (originalRef != null && length == 0) {
                        // The column is pointed back at the old row so deleteLongRow can fetch and
                        // mark it; that leaves the column null.
                        column.setValue(originalRef);
                        if (deleteLongRow(column))
                            count++;
                    }
                    else {
                        // The new row is written before the old one is marked. The column is then
                        // set back to the new position that deleteLongRow cleared, and the update
                        // counts once whatever the delete returns.
                        if (this.writeLongColumn(tableInfo, column)) { 		//1. Yeni data yazılır
                            Object value2=column.getValue();			//2. Eski data siliniyor
                            column.setValue(originalRef);
                            if (deleteLongRow(column)) {
                            }
                            column.setValue(value2);
                            count++;
                        }
                    }
                }
            }

            return count > 0;
        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
    }
    /**
     * Lob kolonlarının uzun veri satırlarını silinmek üzere işaretler.
     */
    public boolean rollbackLongColumns(TableInfo tableInfo) {
        // Marks the long-data row referenced by each lob column for deletion and clears the
        // column. Columns without a position reference are skipped.
        try {
            if (!this.hasLongDataTemp())
                throw new Exception("LongDataTemp required!");

            int longDataColumnCount=tableInfo == null ? 0 : tableInfo.getColumnCount();
            int updated=0;

            for (int i = 0; i < longDataColumnCount; i++) {
                ColumnMeta column=tableInfo.getColumn(i);
                if (!column.isLob())
                    continue;

                if (deleteLongRow(column))
                    updated++;
            }

            return updated > 0;
        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
    }
    /**
     * Satırın geçici konumundaki uzun veri kaydını siler.
     */
    protected boolean deleteTempRow(DataRow dataRow) {
        // Deletes the row at the row's temp position, but only when its original connection id
        // equals the active one from dbInfo. A mismatch throws, and the original sign is written
        // into the deleted header.
        try {
            Long ldfRowBlockPos=dataRow.getRowTempPos();
            if (ldfRowBlockPos == null)
                return false;

            Short conIdNew=dbInfo.getActiveConId();
            if (!CommonUtil.equalsNullSafe(dataRow.getConIdOrig(), conIdNew))
                throw new Exception("deleteTempRowDataForDelete.LDFRowBlockPos:"+ldfRowBlockPos+" is invalid!");

            if (CommonUtil.isDebugLevel3())
                CommonUtil.printNumbered(CommonUtil.lineSeparator+"->deleteTempRowDataForDelete.ldfRowUpdate.rowBlockPos:"+ldfRowBlockPos);

            deleteRow(ldfRowBlockPos, dataRow.getSignNanoOrig());

            return true;
        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
    }
    /**
     * Uzun veri satırının header bilgilerini günceller.
     */
    protected boolean writeUpdateHeader(DataRow longDataRow) throws IOException {
        // Overwrites the bytes at the row start with what buildRowBytes makes from the row. It
        // throws through seekAndCheck when the position is null and returns true otherwise.
        seekAndCheck(longDataRow.getRowDataPos());
        byte[] headerRow=this.buildRowBytes(longDataRow);
        randomAccessFile.write(headerRow);
        if (CommonUtil.isDebugLevel2())
            CommonUtil.printNumbered(CommonUtil.lineSeparator+"->writeUpdateRowHeaderForTemp.longDataRow:"+longDataRow);

        return true;
    }
    /**
     * Uzun veri kolon değerinin offset karşılığını döner.
     * Değer uzun veri referansı değil ise null döner.
     */
    private Long toLongPos(Object value) {
        // Only a Long or a DataRow counts as a position. Text, bytes and streams give null, which
        // updateLongColumns reads as no old row.
        if (value == null)
            return null;

        if (value instanceof Long)
            return (Long)value;

        if (value instanceof DataRow)
            return ((DataRow)value).getRowDataPos();

        return null;
    }
    /**
     * Değer DataRow ise içindeki veriyi, değilse değerin kendisini döner.
     */
    private Object unwrapValue(Object value) {
        // Lets callers treat a fetched DataRow and a raw value alike when checking for data.
        if (value == null)
            return null;

        if (value instanceof DataRow)
            return ((DataRow)value).getData();

        return value;
    }
    /**
     * Uzun veri kolonuna ait dosya satırını siler.
     * Başarılı silme için true döner.
     */
    private boolean deleteLongRow(ColumnMeta column) {
        // Reads the full row at the column's position and marks it as a delete through
        // updateStatus. Its data is dropped, so writeRow would write only the header; the row is
        // recorded in the temp store and the column is cleared.
        Long longRawPos=toLongPos(column.getValue());
        if (longRawPos==null)
            return false;

        if (CommonUtil.isDebugLevel3())
            CommonUtil.printNumbered("-rowDataPosForDelete.rowDataPos:"+longRawPos);

        DataRow longDataRowForDelete=this.fetchRow(longRawPos);
        updateStatus(Constants.DML_DELETE,longDataRowForDelete);

        longDataRowForDelete.setStatus(column.getTypeCode());
        longDataRowForDelete.setData((Object)null);
        longDataRowForDelete.setColumn(column);
        longDataTemp.addRow(longDataRowForDelete);

        column.setValue((Object)null);

        return true;
    }
    /**
     * Verilen tip için uzun veri geçici deposunu yaratır.
     */
    public StatusRow createTempStore(byte type) {
        // Replaces any earlier store, so rows recorded in a previous one are no longer seen by
        // getTempMap.
        this.longDataTemp=new StatusRow(type);
        return longDataTemp;
    }
    /**
     * Geçici depodaki bloklanmış uzun veri satırlarını rollback eder.
     */
    protected int rollbackBlockedRows() {
        // Reverts every row in the temp map that is marked new and has a B or plus status, calling
        // rollbackRow with no rollback position. B rows are deleted and plus rows get their header
        // reset.
        HashMap<Long,DataRow> map=this.getTempMap();
        int entryCount=(map == null ? 0 : map.size());
        if (entryCount == 0)
            return 0;

        Long rowDataPos=null;
            
        int returnCount=0;
        DataRow dataRow=null;
        Set<Long> set=map.keySet();
        boolean traceEnabled=CommonUtil.isDebugLevel2();
        for (Iterator<Long> e = set.iterator(); e.hasNext();) {
            Long key = e.next();
            dataRow=map.get(key);
            
            rowDataPos=dataRow.getRowDataPos();
            try {
                Byte activeChar=dataRow.getRecStatus();
                boolean rollbackOk=false;
                //Kilitli kayıttan dolayı rollback edilecek kayıt varsa
                if ((isBByte(activeChar) || isPlusByte(activeChar)) && dataRow.isNewRow()) {
                    rollbackRow(activeChar, rowDataPos, null);
                    rollbackOk=true;
                    returnCount=returnCount+1;
                }
                if (traceEnabled)
                    CommonUtil.printNumbered("->rollbackLDFBlockedDataFromTemp.rowPos("+rowDataPos+").status:"+rollbackOk+CommonUtil.lineSeparator+CommonUtil.repeatChar(30, '-'));
            } catch (Exception ex) { //Hata olursa diğer kayıtlarla devam edilir
                // A failure on one row is logged and the loop goes on, so the count covers only
                // the rows reverted without error.
                AppLogger.getInstance().error("Error Rollback LDFRowPos:"+rowDataPos+", "+CommonUtil.describeExceptionDeep(ex));
            }
        }

        return returnCount;
    }
    /**
     * Uzun veri dosyasını açar ve istenen konuma gider.
     * Konum bilinmiyorsa veya dosya açılamazsa hata üretir.
     */
	protected void seekAndCheck(Long rowDataOffset) {
		try {
            // A null position throws. The file opens lazily through ensureOpen, and a file that
            // cannot be opened throws instead of returning false.
            if (rowDataOffset == null)
                throw new Exception("SeekAndCheck RowPos is unknown!");

            if (!this.ensureOpen())
                throw new Exception("RafDataOpen could not be opened!");

            this.seekRecord(randomAccessFile, rowDataOffset.longValue());
        } catch (Throwable ex) { throw sneakyThrow(ex);
        }
	}
	/**
	 * Uzun veri dosyasındaki satırın durum/boyut bilgisini okur.
	 */
    protected Long readRowLength(Long rowPos) throws IOException {
        // A null position gives null. Otherwise readRowSignNano reads at that position, so the
        // file must already be open.
        return (rowPos == null ? null : this.readRowSignNano(randomAccessFile, rowPos.longValue()));
    }
	/**
	 * Shows the simple class name and the file name from getFileName.
	 */
	@Override
    public String toString() {
        StringBuilder builder=new StringBuilder();
        builder.append(getClass().getSimpleName()+"; "+getFileName());
        return builder.toString();
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, leave methods that do not
     * declare it. It always throws; callers write throw sneakyThrow(ex) so the compiler sees the
     * statement end there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
