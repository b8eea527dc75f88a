/*
 * Carries one block of a file: the file name, the position where the block starts, the bytes
 * buffered so far and the length the block should have. isBytesReady compares the buffered count
 * with the expected length, so a reader can tell whether the block is complete.
 */
package midavia.dto;

import java.io.Serializable;

/** A data block of a file with its start position and buffered bytes.
 */
public class DbfInStrmDTO implements Serializable{
    private static final long serialVersionUID = 5686864676741481173L;
    private String fileFullName;
    private long dataStartPos;
    private byte[] tempBytes;
    private int dataLength;
    private int tempBytesLength;
    
    
    public DbfInStrmDTO(String fileFullName, long dataStartPos, byte[] tempBytes,
            int dataLength) {
        super();
        this.fileFullName = fileFullName;
        this.dataStartPos = dataStartPos;
        this.tempBytes = tempBytes;
        this.dataLength = dataLength;
        // The count is taken once here; setTempBytes does not update it, so after swapping the
        // array, setTempBytesLength must be called for isBytesReady to stay correct.
        tempBytesLength = (tempBytes == null) ? 0 : tempBytes.length;
    }
    public boolean isBytesReady(){
        // For example, dataLength 512 with a 512-byte array gives true and a 100-byte array gives
        // false; a null array with dataLength 0 also gives true.
        return (tempBytesLength == dataLength);
    }
    public String getFileFullName() {
        return fileFullName;
    }
    public void setFileFullName(String fileFullName) {
        this.fileFullName = fileFullName;
    }
    public long getDataStartPos() {
        return dataStartPos;
    }
    public void setDataStartPos(long dataStartPos) {
        this.dataStartPos = dataStartPos;
    }
    public byte[] getTempBytes() {
        return tempBytes;
    }
    public void setTempBytes(byte[] tempBytes) {
        this.tempBytes = tempBytes;
    }
    public int getDataLength() {
        return dataLength;
    }
    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }
    public int getTempBytesLength() {
        return tempBytesLength;
    }
    public void setTempBytesLength(int tempBytesLength) {
        this.tempBytesLength = tempBytesLength;
    }
    @Override
    public String toString() {
        // Reports the expected length, not the number of bytes actually buffered.
        return "SDbInStrmData:" + dataLength + " bytes";
    }
    
}
