/*
 * Wraps a byte array produced by Java object serialization: fromObject serializes into contents,
 * and toObject deserializes whatever getBytes returns. getBytes either returns contents directly
 * or, when only the chunks list is present, joins the chunks into one array once and caches it in
 * contents. The contents field is read outside the lock and filled inside it, so later callers
 * skip assembly and synchronization.
 */
package midavia.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

public class Blob implements Cloneable {
  protected static final int CHUNK_SIZE = 4096;
  protected List chunks = null;
  protected int lastChunkLength = 0;
  /**
   * Volatile so the unlocked read in getBytes sees an array that was fully assembled and published
   * by another thread.
   */
  protected volatile byte[] contents = null;

  public Blob() {
  }

  /**
   * A null object serializes to an empty array, and deserialize turns an empty array back into
   * null, so null survives a fromObject/toObject round trip.
   */
  public static Blob fromObject(Object obj) {
    try {
      Blob blob = new Blob();
      blob.contents = serializeObject(obj);
      return blob;
    }
    catch (Exception e) {
      AppLogger.getInstance().error(CommonUtil.describeExceptionShort(e));
      throw new RuntimeException("Serialize blob failed", e);
    }
  }

  public static byte[] serializeObject(Object obj) throws IOException {
    if (obj == null)
      return new byte[0];

    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
    ObjectOutputStream objOut = new ObjectOutputStream(bytesOut);

    // The ObjectOutputStream must be flushed before toByteArray, or data still buffered inside it
    // would be missing from the returned bytes.
    objOut.writeObject(obj);
    objOut.flush();
    bytesOut.flush();
    byte[] bytes = bytesOut.toByteArray();
    bytesOut.close();
    objOut.close();

    return bytes;
  }

  public static Object toObject(Blob blob) {
    if (blob == null)
      return null;

    try {
      return deserialize(blob.getBytes());
    }
    catch (Exception e) {
      AppLogger.getInstance().error(CommonUtil.describeExceptionShort(e));
      throw new RuntimeException("Deserialize blob failed", e);
    }
  }

  public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
    if (bytes == null || bytes.length == 0)
      return null;
    ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
    ObjectInputStream objIn = new ObjectInputStream(bytesIn);

    Object obj = objIn.readObject();

    objIn.close();
    bytesIn.close();

    return obj;
  }

  public byte[] getBytes() {
    if (contents != null) {
      return contents;
    }
    else {
      synchronized (this) {
        // Checked again under the lock because another thread may have finished assembling while
        // this one waited.
        if (contents != null) {
          return contents;
        }
        if (chunks == null) {
          throw new IllegalStateException("Blob.byteContents is null and Blob.dataContents is null");
        }
        else if (chunks.size() == 0) {
          throw new IllegalStateException("Empty blob!");
        }
        // Assumes each chunk before the last holds exactly CHUNK_SIZE bytes; for example, 3 chunks
        // with lastChunkLength 100 give 4096 * 2 + 100 = 8292 bytes.
        byte[] assembled = new byte[CHUNK_SIZE * (chunks.size() - 1) + lastChunkLength];

        // every chunk is full except the last one
        int written = 0;
        for (Iterator it = chunks.iterator(); it.hasNext(); ) {
          byte[] chunk = (byte[]) it.next();
          int toWrite = (it.hasNext()) ? chunk.length : lastChunkLength;
          System.arraycopy(chunk, 0, assembled, written, toWrite);
          written += toWrite;
        }
        contents = assembled;
        return contents;
      }
    }
  }
}
