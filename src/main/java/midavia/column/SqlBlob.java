/*
 * Read-only java.sql.Blob backed by a byte array or an input stream. Stream content is read into
 * the array on the first getBytes or length call, limited to MAX_LENGTH bytes, and later calls
 * work on that array. Every writing and searching method throws SQLException.
 */
package midavia.column;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

import midavia.common.CommonUtil;
import midavia.common.FileUtil;

public class SqlBlob implements Blob {

	private byte[] bytes;

	private InputStream stream;

	/**
	 * Byte limit passed to both stream readers when content is loaded.
	 */
	static private final int MAX_LENGTH = 50000000;

	private SqlBlob(byte[] bytes, InputStream stream) {
		super();
		this.bytes = bytes;
		this.stream = stream;
	}

	public SqlBlob(byte[] bytes) {
		this(bytes, null);
	}

	public SqlBlob(InputStream stream) {
		this(null, stream);
	}

	@Override
	public InputStream getBinaryStream() {
		if (this.bytes != null) {
			return new ByteArrayInputStream(this.bytes);
		} else if (this.stream != null) {
			// Before loading, the stored stream itself is handed out; once bytes are loaded each
			// call gets a new ByteArrayInputStream over them.
			return this.stream;
		} else {
			return null;
		}
	}

	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		// the first byte position is 1
		if (pos < 1) {
			throw new SQLException("The first byte position of Blob can be 1!");
		}

		if (this.bytes != null) {
			int totalLength = this.bytes.length;
			// A request for the whole content returns the internal array itself, without copying.
			if (pos == 1 && length == totalLength) {
				return this.bytes;
			}

			// With 10 bytes, pos 8 and length 4 end at byte 11 and throw.
			if (pos + length - 1 > totalLength) {
				throw new SQLException("Blob end position has overflowed!");
			}

			byte[] tmpBytes = new byte[length];
			// Positions count from 1, so pos 1 reads from array index 0.
			System.arraycopy(this.bytes, (int) (pos - 1), tmpBytes, 0, length);
			return tmpBytes;
		} else {
			// Loads the stream once and keeps the bytes; the recursive call then takes the array
			// branch.
			this.bytes = this.loadBytes();
			if (this.bytes == null) {
				return null;
			}
			return this.getBytes(pos, length);
		}
	}

	private byte[] loadBytes() throws SQLException {
		if (this.stream == null) {
			return null;
		}

		try {
			byte[] tmpBytes;
			if (this.stream instanceof DbFileInputStream) {
				tmpBytes = ((DbFileInputStream) this.stream)
						.getBytesWithLimit(MAX_LENGTH);
			} else {
				tmpBytes = FileUtil.getInstance().readStreamBytes(this.stream,
						MAX_LENGTH);
			}
			return tmpBytes;
		} catch (Exception e) {
			// Any read failure is reported as an SQLException with a short description.
			throw new SQLException(CommonUtil.describeExceptionShort(e));
		}
	}

	@Override
	public long length() throws SQLException {
		if (this.bytes == null) {
			this.bytes = this.loadBytes();
		}
		// With neither bytes nor stream the length is 0.
		return (this.bytes == null) ? 0 : this.bytes.length;
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		throw new SQLException("Blob.position is not supported!");
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		throw new SQLException("Blob.position is not supported!");
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new SQLException("Blob.setBinaryStream is not supported!");
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw new SQLException("Blob.setBytes is not supported!");
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int length)
			throws SQLException {
		throw new SQLException("Blob.setBytes is not supported!");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw new SQLException("Blob.truncate is not supported!");
	}

	@Override
	public void free() {

	}

	@Override
	public InputStream getBinaryStream(long start, long length) {
		return null;
	}

}
