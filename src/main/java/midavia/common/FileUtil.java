/*
 * Provides one shared helper for file, URL and stream I/O. It offers text and line readers built
 * on readText and readLines, size-limited byte readers, a writer, and file-system helpers for
 * existence, directories, moving, deleting and listing. Read and write failures are described with
 * CommonUtil.describeException, written to AppLogger.getInstance() and then rethrown, so callers
 * still get the exception. The byte readers rethrow through sneakyThrow, which passes on checked
 * exceptions without a throws clause.
 */
package midavia.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

// File-related utility methods, including file read/write, directory, URL, and binary helpers.
public class FileUtil {

    // Singleton Instance
    private static FileUtil instance = null;

    /**
     * Depth passed to CommonUtil.describeException when errors are logged.
     */
    private final int traceDepth = 10;
    /**
     * Size of every chunked read, in chars or bytes (64 KiB).
     */
    private final int chunkSize = 65536;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public synchronized static FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    private FileUtil() {
    }


    /**
     * Copies every character into the builder in chunkSize pieces. Closing the BufferedReader also
     * closes the Reader passed in, so callers cannot reuse it; errors are logged and rethrown.
     */
    public StringBuilder readText(Reader rdr) throws IOException {
        BufferedReader reader = null;
        String text = null;
        StringBuilder sbData = null;
        try {
            reader = new BufferedReader(rdr);
            sbData = new StringBuilder();
            char[] chBuffer = new char[chunkSize];
            int numRead = 0;
            while ((numRead = reader.read(chBuffer)) != -1) {
                sbData.append(chBuffer, 0, numRead);
            }
        } catch (Exception ex) {
            text = "getReaderData," + CommonUtil.describeException(ex, traceDepth);
            AppLogger.getInstance().error(text);
            throw ex;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return sbData;
    }

    /**
     * FileReader decodes with the platform default charset, unlike the URL readers, which use
     * CommonUtil.getCharset().
     */
    public StringBuilder readFileText(String fileName) throws IOException {
        FileReader reader = null;
        try {
            reader = new FileReader(fileName);
            return readText(reader);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    private void closeStream(InputStream strm) throws IOException {
        if (strm != null) {
            strm.close();
        }
    }

    private void closeReader(InputStreamReader rdr) throws IOException {
        if (rdr != null) {
            rdr.close();
        }
    }

    /**
     * Reader and stream are both closed in finally even when reading fails; the close helpers skip
     * nulls.
     */
    public StringBuilder readUrlText(String urlName) throws IOException {
        InputStream strm = null;
        InputStreamReader rdr = null;
        try {
            strm = new URL(urlName).openStream();
            rdr = new InputStreamReader(strm, CommonUtil.getCharset());
            return readText(rdr);
        } finally {
            closeReader(rdr);
            closeStream(strm);
        }
    }

    /**
     * readLine strips line terminators, and empty input gives an empty list rather than null; the
     * passed Reader is closed afterwards.
     */
    public ArrayList readLines(Reader rdr) throws IOException {
        BufferedReader reader = null;
        String text = null;
        ArrayList lines = null;
        try {
            reader = new BufferedReader(rdr);
            lines = new ArrayList();
            while ((text = reader.readLine()) != null) {
                lines.add(text);
            }
        } catch (Exception ex) {
            text = "getReaderDataLineList," + CommonUtil.describeException(ex, traceDepth);
            AppLogger.getInstance().error(text);
            throw ex;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return lines;
    }

    public ArrayList readFileLines(String fileName) throws IOException {
        FileReader reader = null;
        try {
            reader = new FileReader(fileName);
            return readLines(reader);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public ArrayList readStringLines(String text) throws IOException {
        StringReader reader = null;
        try {
            reader = new StringReader(text);
            return readLines(reader);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public ArrayList readUrlLines(String urlName) throws IOException {
        InputStream strm = null;
        InputStreamReader rdr = null;
        try {
            strm = new URL(urlName).openStream();
            rdr = new InputStreamReader(strm, CommonUtil.getCharset());
            return readLines(rdr);
        } finally {
            closeReader(rdr);
            closeStream(strm);
        }
    }


    /**
     * Replaces any existing content, writing with the default charset; it returns true or throws
     * after logging.
     */
    public boolean writeFile(String fileName, String data) throws IOException {
        FileWriter writer = null;
        try {
            writer = new FileWriter(fileName);
            writer.write(data);
        } catch (Exception ex) {
            String text = "writeFileData," + CommonUtil.describeException(ex, traceDepth);
            AppLogger.getInstance().error(text);
            throw ex;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        return true;
    }


    /**
     * A missing file, or one longer than a positive maximum, throws; a maximum of zero or less
     * means no limit. It allocates one array of the file's length and fills it in chunkSize
     * pieces, so a 150000-byte file is read as 65536, 65536 and 18928 bytes.
     */
    public byte[] readFileBytes(String fileName, Integer maxSize) {
        try {
            File file = getExistingFile(fileName);
            if (file == null) {
                throw new Exception("FileName:" + fileName + " is not exists!");
            }
            int maximum = CommonUtil.toInt(maxSize);
            long fileSize = file.length();
            if (maximum > 0 && fileSize > maximum) {
                throw new Exception("FileName:" + fileName + " is too big! Maximum size can be " + maximum + " bytes!");
            }
            int offset = 0;
            FileInputStream fis = null;
            try {
                int numRead = 0;
                fis = new FileInputStream(file);
                byte[] bytes = new byte[(int) fileSize];
                while (true) {
                    int numNeed = (int) fileSize - offset;
                    if (numNeed > chunkSize) {
                        numNeed = chunkSize;
                    } else if (numNeed <= 0) {
                        break;
                    }
                    numRead = fis.read(bytes, offset, numNeed);
                    // Stops early if the file ends before the expected length; the rest of the
                    // array keeps zeros.
                    if (numRead <= 0) {
                        break;
                    }
                    offset += numRead;
                }
                return bytes;
            } catch (OutOfMemoryError ex) {
                // Reports how far reading got in megabytes, so 3145728 bytes shows as 3.0.
                String text = CommonUtil.getResourceOrKey("OutOfMemoryError") + "(FileBinaryAsBytes):" + CommonUtil.nullToEmpty(ex.getMessage());
                text += ", MemoryCrashSize:" + CommonUtil.roundTo2(1.0 * offset / (1024 * 1024)) + "MBytes";
                AppLogger.getInstance().error(text);
                throw new Exception(text);
            } catch (Exception ex) {
                String text = "ReadFileBinaryAsBytes," + CommonUtil.describeException(ex, traceDepth);
                AppLogger.getInstance().error(text);
                throw ex;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        String text = CommonUtil.describeExceptionDeep(ex);
                        AppLogger.getInstance().error(text);
                    }
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, including the checked ones built above, leaves unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null for a null stream. The limit is checked after each chunk, so with maxSize
     * 100000 the error comes only after 131072 bytes are buffered.
     */
    public byte[] readStreamBytes(InputStream inStrm, Integer maxSize) {
        try {
            if (inStrm == null) {
                return null;
            }
            int maximum = CommonUtil.toInt(maxSize);
            ByteArrayOutputStream baos = null;
            int fileSize = 0;
            try {
                baos = new ByteArrayOutputStream();
                byte[] chData = new byte[chunkSize];
                int numRead = 0;
                while ((numRead = inStrm.read(chData)) != -1) {
                    baos.write(chData, 0, numRead);
                    fileSize = baos.size();
                    if (maximum > 0 && fileSize > maximum) {
                        throw new IOException("InputStream is too big! Maximum size can be " + maxSize + " bytes!");
                    }
                }
                byte[] bytes = baos.toByteArray();
                return bytes;
            } catch (OutOfMemoryError ex) {
                String text = CommonUtil.getResourceOrKey("OutOfMemoryError") + "(DrvInputStreamAsBytes):" + CommonUtil.nullToEmpty(ex.getMessage());
                text += ", MemoryCrashSize:" + CommonUtil.roundTo2(1.0 * fileSize / (1024 * 1024)) + "MBytes";
                AppLogger.getInstance().error(text);
                throw new Exception(text);
            } catch (Exception ex) {
                String text = "ReadInputStreamAsBytes," + CommonUtil.describeException(ex, traceDepth);
                AppLogger.getInstance().error(text);
                throw ex;
            } finally {
                // The passed stream is closed here whatever the outcome, so callers must not use
                // it afterwards.
                if (baos != null) {
                    baos.close();
                }
                if (inStrm != null) {
                    try {
                        inStrm.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * readStreamBytes closes the stream opened from the URL.
     */
    public byte[] readUrlBytes(String urlName, Integer maxSize) throws IOException {
        return readStreamBytes(new URL(urlName).openStream(), maxSize);
    }

    /**
     * Names starting with http:, https: or file: are read as URLs; anything else is read as a file
     * path.
     */
    public byte[] readBytes(String resName, Integer maxBytes) throws IOException {
        if (isUrl(resName)) {
            return readUrlBytes(resName, maxBytes);
        } else {
            return readFileBytes(resName, maxBytes);
        }
    }

    public File getExistingFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public boolean exists(String filePath) {
        boolean found = (getExistingFile(filePath) != null);
        return found;
    }

    /**
     * True when the path already exists, even as a plain file, or when mkdirs creates it together
     * with any missing parents.
     */
    public boolean makeDirs(String folderPath) {
        File folderFile = new File(folderPath);
        if (folderFile.exists()) {
            return true;
        }
        return folderFile.mkdirs();
    }

    // Rename or move a file
    public boolean moveFile(String oldName, String newName) {
        // Refuses to overwrite: false when the source is missing or the target exists, otherwise
        // the result of File.renameTo.
        File oldFile = getExistingFile(oldName);
        if (oldFile == null) {
            return false;
        }
        File newFile = new File(newName);
        if (newFile.exists()) {
            return false;
        }
        return oldFile.renameTo(newFile);
    }

    // Rename or move a file, retrying with the alternate paths on failure
    public boolean moveFileWithFallback(String oldName, String newName) {
        // The second attempt maps both names through CommonUtil.getDbFileName.
        boolean result = moveFile(oldName, newName);
        if (!result) {
            result = moveFile(CommonUtil.getDbFileName(oldName), CommonUtil.getDbFileName(newName));
        }
        return result;
    }

    // Delete a file
    public boolean deleteFile(String filePath) {
        // False both for a missing file and for a failed delete.
        File file = getExistingFile(filePath);
        if (file == null) {
            return false;
        }
        return file.delete();
    }

    // Delete a file, retrying with the alternate path on failure
    public boolean deleteFileWithFallback(String fileName) {
        boolean result = deleteFile(fileName);
        if (result == false) {
            result = deleteFile(CommonUtil.getDbFileName(fileName));
        }
        return result;
    }

    /**
     * Canonical form of the process working directory, with . and links resolved.
     */
    public String getCurrentDirectory() throws IOException {
        File file = new File(".");
        return file.getCanonicalPath();
    }

    /**
     * Null for a blank path or one that is not a directory; otherwise the bare names of child
     * directories, in the order File.listFiles returns them.
     */
    public ArrayList listDirs(String parentPath) {
        if (CommonUtil.isBlank(parentPath)) {
            return null;
        }
        File file = new File(parentPath);
        if (!file.isDirectory()) {
            return null;
        }
        ArrayList dirs = new ArrayList<String>();
        File[] files = file.listFiles();
        int count = (files == null) ? 0 : files.length;
        for (int ndx = 0; ndx < count; ndx++) {
            file = files[ndx];
            if (file.isDirectory()) {
                dirs.add(file.getName());
            }
        }
        return dirs;
    }

    /**
     * Same null rules as listDirs; keeps the names of regular files that
     * CommonUtil.endsWithExtension accepts for wildcard.
     */
    public ArrayList listFilesMatching(String parentPath, String wildcard) {
        if (CommonUtil.isBlank(parentPath)) {
            return null;
        }
        File folderFile = new File(parentPath);
        if (!folderFile.isDirectory()) {
            return null;
        }
        ArrayList fileNames = new ArrayList();
        File[] files = folderFile.listFiles();
        int count = (files == null) ? 0 : files.length;
        for (int ndx = 0; ndx < count; ndx++) {
            File file = files[ndx];
            if (file.isFile()) {
                String name = file.getName();
                if (CommonUtil.endsWithExtension(name, wildcard)) {
                    fileNames.add(name);
                }
            }
        }
        return fileNames;
    }


    /**
     * -1 marks a missing file; otherwise milliseconds since the epoch as File.lastModified
     * reports.
     */
    public long lastModified(String filePath) {
        File file = getExistingFile(filePath);
        if (file == null) {
            return -1L;
        }
        return file.lastModified();
    }

    public boolean isUrl(String path) {
        if (CommonUtil.isBlank(path)) {
            return false;
        }
        return (path.startsWith("http:") || path.startsWith("https:") || path.startsWith("file:"));
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, and the cast is erased at run time,
        // so the original throwable is thrown as is; the return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
