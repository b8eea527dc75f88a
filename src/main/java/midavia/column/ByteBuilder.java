/*
 * Fixed-capacity byte buffer that appends at a running position. Each write checks the capacity
 * first and throws rather than growing, and getBytes returns the backing array itself, sized to
 * the capacity rather than to what was written.
 */
package midavia.column;

public class ByteBuilder {

	protected byte[] bytes;

	protected int position;

	protected int capacity;

	public ByteBuilder(int capacity) {
		super();
		if (capacity < 0) {
			throw new IllegalArgumentException("Negative initial size: "
					+ capacity);
		}
		bytes = new byte[capacity];
		this.capacity = capacity;
	}

	public void writeByte(int b) {
		if (position >= capacity)
			throw new IllegalArgumentException("Buffer size: " + capacity
					+ " overflow!");
		bytes[position] = (byte) b;
		position++;
	}

	public void writeString(String str) {
		if (str == null)
			return;
		for (int i = 0; i < str.length(); i++) {
			// Each char is narrowed to its low 8 bits by the byte cast in writeByte.
			writeByte(str.charAt(i));
		}
	}

	public void writeBytes(byte[] bs) {
		if (bs == null)
			return;
		for (int i = 0; i < bs.length; i++) {
			writeByte(bs[i]);
		}
	}

	public byte[] getBytes() {
		return bytes;
	}

}
