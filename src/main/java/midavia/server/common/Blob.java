package midavia.server.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

/** supports serializable objects up to (2^31)-1 bytes. */
public class Blob implements Cloneable {

	protected static final int chunkSize = 4096; // 4k chunk size when constructing from a BLOB
    /**
     * either dataContents is null it is constructed by serialization of object
     * or byteContents is null it is constructed by assembling objects stored as LOB of accumulated bytes
     */
    protected List dataContents = null;
    protected int lastChunkLength = 0;
    /** Auxiliary state - the byte array constructed from contentChunks */
    protected byte[] byteContents = null;

    /**
     * Must be explicitly called to create a blob from an POJO, null saved as an empty byte array
     */
    public static Blob serialize(Object object) {
        try {
            Blob result = new Blob();
            result.byteContents = serializeToBytes(object);
            return result;
        } catch (Exception e) { e.printStackTrace();
            throw new RuntimeException("Serialize blob failed", e);
        }
    }

    /**
     * Recursively serializes the POJO
     */
    public static byte[] serializeToBytes(Object object) throws IOException {
        byte[] result = null;

        if (object == null) {
            result= new byte[0]; // empty byte array represents a null object
        }
        else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
            oos.flush();
            baos.flush();
            result = baos.toByteArray();
            baos.close();
            oos.close();
        }
        return result;
    }

    /** Recursively deserializes an object contained in the Blob
     * @param blob the Blob object
     * @return the POJO, boolean, or null
     */
    public static Object deserialize(Blob blob) {
        Object result = null;
        if (blob==null) {
            return result;
        }
        try {
            result = deserializeBytes(blob.getByteContents());
        } catch (Exception e) { e.printStackTrace();
            throw new RuntimeException("Deserialize blob failed", e);
        }
        return result;
    }

    public static Object deserializeBytes(byte[] blob) throws IOException, ClassNotFoundException {
        Object result = null;
        if (blob == null || blob.length == 0) {
            result = null;
        }
        else {
            ByteArrayInputStream bais = new ByteArrayInputStream(blob);
            ObjectInputStream ois = new ObjectInputStream(bais);
            result = ois.readObject();
            ois.close();
            bais.close();
        }

        return result;
    }

    /** Returns the content bytes which are also saved in the blob. */
    public byte[] getByteContents() {
        // - works for byte assembled from BLOB content
        // - works fine also with BLOB byte contents after they have been serialized
        if (byteContents != null)
            return byteContents;
        else
        {
            synchronized (this)
            {
                if (dataContents == null)
                    throw new IllegalStateException("Blob.byteContents is null and Blob.dataContents is null");
                if (dataContents.size() == 0)
                    throw new IllegalStateException("Empty blob!");

                // assemble byte contents from the chunks
                byteContents = new byte[(dataContents.size() - 1) * chunkSize + lastChunkLength];
                int offset = 0;
                int len;
                for (Iterator iter = dataContents.iterator(); iter.hasNext();) {
                    byte[] chunk = (byte[]) iter.next();
                    if (iter.hasNext()) // not last, complete chunk
                        len = chunk.length;
                    else // last chunk, copy only up to blob.lastChunkLength
                        len = lastChunkLength;
                    System.arraycopy(chunk, 0, byteContents, offset, len);
                    offset += len;
                }
            }
            return byteContents;
        }
    } // end of getByteContents

    public Blob() {
    }
} // end of class
