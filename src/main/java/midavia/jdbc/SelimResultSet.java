/*
 * Implements a JDBC ResultSet that holds a whole query result in memory: the column metadata as a
 * ColumnList of ColumnMeta and the rows as an ArrayList of Object[], one element per column. The
 * engine fills it for a local query, SelimStatement and SelimPreparedStatement fill it from the
 * server's reply for a network query, and SelimDatabaseMetaData fills it for metadata queries. The
 * cursor can move in both directions. Long data (BLOB) cells hold a DbfInStrmDTO, which
 * getBinaryStream, getBytes and getBlob read through a DbFileInputStream; on a network connection
 * that stream asks the server for the bytes by result set id, row and column. close() keeps the
 * rows, because the server closes the statement before it reads the result set. Updates and the
 * other optional JDBC features throw SQLFeatureNotSupportedException.
 */
package midavia.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import javax.sql.rowset.serial.SerialClob;

import midavia.column.ColumnList;
import midavia.column.DbFileInputStream;
import midavia.column.DbMetaInfo;
import midavia.column.SqlBlob;
import midavia.common.CommonUtil;
import midavia.dto.DbfInStrmDTO;

public class SelimResultSet implements ResultSet {
	/**
	 * getBytes reads long data up to this size; larger data must be read through getBinaryStream.
	 */
	private static final int maxBytesSize = 50000000;

	/**
	 * The statement that built this result set, null for metadata results.
	 */
	private final Statement statement;
	/**
	 * Taken from the statement, or from SelimDatabaseMetaData for metadata results;
	 * getBinaryStream reads its DbMetaInfo to decide whether long data comes from the server.
	 */
	private final SelimConnection connection;
	/**
	 * findColumn turns labels into positions through it; while it is null, every label lookup
	 * fails.
	 */
	private ColumnList columnList = null;
	/**
	 * Rows as Object[], one element per column.
	 */
	private ArrayList rows = null;
	/**
	 * 0-based position of the cursor; -1 is before the first row, the row count is after the last.
	 */
	private int rowIndex = -1;
	private boolean wasNull = false;
	private boolean closed = false;
	/**
	 * Only stored and returned; all rows are already in memory.
	 */
	private int fetchSize = 0;
	/**
	 * Id of the result set on the server, set only for network results. DbFileInputStream sends it
	 * back when it fetches long data.
	 */
	private Long serverId = null;

	public SelimResultSet(SelimStatement statement) {
		// statement.getConnection() must give a SelimConnection, since the cast fails with a
		// ClassCastException otherwise.
		this(statement, (SelimConnection) statement.getConnection());
	}

	public SelimResultSet(SelimPreparedStatement statement) {
		this(statement, (SelimConnection) statement.getConnection());
	}

	/**
	 * For the results of SelimDatabaseMetaData, which have no statement.
	 */
	public SelimResultSet(SelimDatabaseMetaData metaData) {
		this(null, metaData.getConnection());
	}

	/**
	 * Columns and rows start as null and are set afterwards through setColumnList and setRows;
	 * serverId stays null unless one of its setters is called.
	 */
	private SelimResultSet(Statement statement, SelimConnection connection) {
		this.statement = statement;
		this.connection = connection;
	}

	public ColumnList getColumnList() {
		return columnList;
	}

	public void setColumnList(ColumnList columnList) {
		this.columnList = columnList;
	}

	public ArrayList getRowList() {
		return rows;
	}

	/**
	 * Replaces the rows and moves the cursor before the first row.
	 */
	public void setRows(ArrayList rows) {
		// Resetting rowIndex makes a new row list start before its first row even when the cursor
		// had already moved through an earlier list.
		this.rows = rows;
		this.rowIndex = -1;
	}

	/**
	 * The long form stores an id given as a primitive; setResultSetServerId also takes null, which
	 * clears it.
	 */
	public void setServerId(long serverId) {
		this.serverId = Long.valueOf(serverId);
	}

	public void setResultSetServerId(Long serverId) {
		this.serverId = serverId;
	}

	/**
	 * The connection's DbMetaInfo, or null once the connection is closed.
	 */
	public DbMetaInfo getDbMetaInfo() {
		return connection == null ? null : connection.getConnectionInfo();
	}

	private int getRowCount() {
		return CommonUtil.listSize(rows);
	}

	private boolean isOnRow() {
		// With 3 rows, only indexes 0 to 2 are on a row; -1 and 3 are the before-first and
		// after-last places.
		return rowIndex >= 0 && rowIndex < getRowCount();
	}

	private Object[] getCurrentRow() throws SQLException {
		// Reads made off a row fail with an SQLException instead of an index error, for example a
		// getter called before the first next().
		if (!isOnRow()) {
			throw new SQLException("ResultSet has no current row!");
		}
		return (Object[]) rows.get(rowIndex);
	}

	private Object[] getRowOf(int columnIndex) throws SQLException {
		Object[] row = getCurrentRow();
		// columnIndex is 1-based and checked against this row's own length, so with 5 values, 0
		// and 6 are refused while 1 to 5 are read; a null row is refused too.
		if (row == null || columnIndex < 1 || columnIndex > row.length) {
			throw new SQLException("ColOrder:" + columnIndex + " is invalid!");
		}
		return row;
	}

	/**
	 * The stored cell unchanged; every getter goes through here, so wasNull reports the last one.
	 */
	private Object getValue(int columnIndex) throws SQLException {
		Object value = getRowOf(columnIndex)[columnIndex - 1];
		// wasNull is set before any conversion, so a getter that throws while converting still
		// leaves it describing this cell.
		wasNull = (value == null);
		return value;
	}

	private SQLFeatureNotSupportedException notSupported(String method) {
		return new SQLFeatureNotSupportedException(method + " is not supported!");
	}

	/**
	 * Numbers stay as they are; text is parsed and dates give their milliseconds.
	 */
	private Number toNumber(Object value) throws SQLException {
		// Numbers come back as the same object, so getInt on a Long of 5,000,000,000 narrows
		// through intValue to 705,032,704.
		if (value == null || value instanceof Number) {
			return (Number) value;
		}
		// true is 1 and false is 0.
		if (value instanceof Boolean) {
			return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		}
		if (value instanceof java.util.Date) {
			// A date becomes its epoch milliseconds, the same number toTimestamp turns back into a
			// date.
			return Long.valueOf(((java.util.Date) value).getTime());
		}
		try {
			// Other values are parsed after trimming, so " 42 " gives BigDecimal 42 and "4.5"
			// gives 4.5, which getInt cuts to 4; text that does not parse throws SQLException
			// instead of NumberFormatException.
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new SQLException("Value:" + value + " is not a number!");
		}
	}

	private Number getNumber(int columnIndex) throws SQLException {
		return toNumber(getValue(columnIndex));
	}

	public boolean next() {
		// The cursor moves at most one step and stops at size: with 3 rows, next() returns true
		// three times and then false, and later calls leave rowIndex at 3.
		int size = getRowCount();
		if (rowIndex < size) {
			rowIndex++;
		}
		return rowIndex < size;
	}

	public boolean previous() {
		// From row 0 it moves to -1 and returns false; at -1 it stays there.
		if (rowIndex >= 0) {
			rowIndex--;
		}
		return rowIndex >= 0;
	}

	/**
	 * A positive row counts from the start (1 is the first row), a negative one from the end; 0
	 * moves before the first row. The server uses it with the 1-based row order of long data
	 * requests.
	 */
	public boolean absolute(int row) {
		int size = getRowCount();
		// With 3 rows, absolute(2) sets index 1 and absolute(5) sets 3, after the last row,
		// returning false. absolute(-1) sets 2, the last row, and absolute(-5) is held at -1.
		if (row > 0) {
			rowIndex = Math.min(row - 1, size);
		} else if (row < 0) {
			rowIndex = Math.max(size + row, -1);
		} else {
			rowIndex = -1;
		}
		return isOnRow();
	}

	public boolean relative(int count) {
		// The target is clamped to the range -1 to the row count, so relative(10) from row 1 of 3
		// ends after the last row and returns false; relative(0) only reports whether the cursor
		// is on a row.
		int target = rowIndex + count;
		rowIndex = Math.max(-1, Math.min(target, getRowCount()));
		return isOnRow();
	}

	/**
	 * first and last go through absolute, so on an empty result both leave the cursor off a row
	 * and return false.
	 */
	public boolean first() {
		return absolute(1);
	}

	public boolean last() {
		return absolute(-1);
	}

	public void beforeFirst() {
		rowIndex = -1;
	}

	public void afterLast() {
		// On an empty result the after-last index is 0, so next() from there returns false at
		// once.
		rowIndex = getRowCount();
	}

	/**
	 * These four are false on an empty result, whatever the cursor position.
	 */
	public boolean isBeforeFirst() {
		return getRowCount() > 0 && rowIndex < 0;
	}

	public boolean isAfterLast() {
		return getRowCount() > 0 && rowIndex >= getRowCount();
	}

	public boolean isFirst() {
		return getRowCount() > 0 && rowIndex == 0;
	}

	public boolean isLast() {
		return getRowCount() > 0 && rowIndex == getRowCount() - 1;
	}

	public int getRow() {
		// 0 when off a row; otherwise the 1-based position, the same numbering absolute takes.
		return isOnRow() ? rowIndex + 1 : 0;
	}

	/**
	 * Closes the long data streams put into the cells, but keeps the rows: the server closes the
	 * statement, and with it this result set, before it sends the rows and answers the later long
	 * data requests from them.
	 */
	public void close() {
		int size = getRowCount();
		// Only cells that hold a DbFileInputStream are closed, such as those put back through
		// updateObject; DbfInStrmDTO cells are left as they are.
		for (int i = 0; i < size; i++) {
			Object[] row = (Object[]) rows.get(i);
			for (int k = 0; row != null && k < row.length; k++) {
				if (row[k] instanceof DbFileInputStream) {
					try {
						((DbFileInputStream) row[k]).close();
					} catch (IOException e) {
						// a stream that cannot be closed does not stop the others
					}
				}
			}
		}
		// closed is only a flag for isClosed; the getters do not check it, which lets the server
		// read the rows after closing.
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean wasNull() {
		// Reflects the last cell read by any getter, including one read inside another getter,
		// such as getBytes inside getString.
		return wasNull;
	}

	public int findColumn(String columnLabel) throws SQLException {
		// A negative index from ColumnList means the label is missing; otherwise the 0-based index
		// becomes the 1-based position the int getters take, so the first column gives 1.
		int index = (columnList == null) ? -1 : columnList.getColumnIndex(columnLabel);
		if (index < 0) {
			throw new SQLException("Column:" + columnLabel + " is invalid!");
		}
		return index + 1;
	}

	public ResultSetMetaData getMetaData() {
		// Each call creates a new metadata object that reads this result set's columns.
		return new SelimResultSetMetaData(this);
	}

	public Statement getStatement() {
		return statement;
	}

	public String getString(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		// Text and null come back as they are, and numbers and dates use toString.
		if (value == null || value instanceof String) {
			return (String) value;
		}
		if (value instanceof BigDecimal) {
			// toPlainString avoids exponent form: a BigDecimal of 1.33E+7 is returned as 13300000.
			return ((BigDecimal) value).toPlainString();
		}
		// Long data and byte cells are read fully through getBytes and decoded with the platform's
		// default charset.
		if (value instanceof byte[] || value instanceof DbfInStrmDTO || value instanceof InputStream) {
			byte[] bytes = getBytes(columnIndex);
			return bytes == null ? null : new String(bytes);
		}
		return value.toString();
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		// null reads as false; wasNull tells it apart from a stored false.
		Object value = getValue(columnIndex);
		if (value == null) {
			return false;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			// Numbers are cut to int first, so 2.5 is true but 0.5 is false.
			return ((Number) value).intValue() != 0;
		}
		String text = value.toString().trim();
		// Only true and yes (ignoring case) and exactly 1 count as true; any other text, including
		// "Y", is false.
		return "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text) || "1".equals(text);
	}

	public byte getByte(int columnIndex) throws SQLException {
		// Narrowing keeps the low bits: 300 comes back as 44.
		Number number = getNumber(columnIndex);
		return number == null ? 0 : number.byteValue();
	}

	public short getShort(int columnIndex) throws SQLException {
		Number number = getNumber(columnIndex);
		return number == null ? 0 : number.shortValue();
	}

	public int getInt(int columnIndex) throws SQLException {
		Number number = getNumber(columnIndex);
		// A null cell gives 0 from every primitive number getter; callers check wasNull to tell it
		// from a stored 0.
		return number == null ? 0 : number.intValue();
	}

	public long getLong(int columnIndex) throws SQLException {
		Number number = getNumber(columnIndex);
		return number == null ? 0 : number.longValue();
	}

	public float getFloat(int columnIndex) throws SQLException {
		Number number = getNumber(columnIndex);
		return number == null ? 0 : number.floatValue();
	}

	public double getDouble(int columnIndex) throws SQLException {
		Number number = getNumber(columnIndex);
		return number == null ? 0 : number.doubleValue();
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Number number = getNumber(columnIndex);
		if (number == null || number instanceof BigDecimal) {
			return (BigDecimal) number;
		}
		if (number instanceof Double || number instanceof Float) {
			// valueOf uses the double's shortest decimal text, so 0.1 gives 0.1 rather than the
			// long binary expansion that new BigDecimal(0.1) would give.
			return BigDecimal.valueOf(number.doubleValue());
		}
		// Integer, Long, Short and Byte values are converted exactly here.
		return BigDecimal.valueOf(number.longValue());
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal value = getBigDecimal(columnIndex);
		// HALF_UP rounding: 2516.005 with scale 2 gives 2516.01, and 1.5 with scale 0 gives 2.
		return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
	}

	/**
	 * Dates stay as they are; text is read in the JDBC escape format first, then with the
	 * application's date patterns.
	 */
	private Timestamp toTimestamp(Object value) throws SQLException {
		if (value == null || value instanceof Timestamp) {
			return (Timestamp) value;
		}
		if (value instanceof java.util.Date) {
			// Any java.util.Date, including java.sql.Date, keeps its milliseconds.
			return new Timestamp(((java.util.Date) value).getTime());
		}
		if (value instanceof Number) {
			// A number is read as epoch milliseconds, the reverse of what toNumber does for dates.
			return new Timestamp(((Number) value).longValue());
		}
		// Text is trimmed before each parse.
		String text = value.toString().trim();
		try {
			// The full timestamp form is tried first because text with a time part fails
			// Date.valueOf; date-only text fails here and falls through to the next try.
			return Timestamp.valueOf(text);
		} catch (IllegalArgumentException e) {
			// not in the timestamp escape format
		}
		try {
			return new Timestamp(Date.valueOf(text).getTime());
		} catch (IllegalArgumentException e) {
			// not in the date escape format
		}
		Timestamp timestamp = CommonUtil.toTimestampOrNull(value);
		if (timestamp == null) {
			// Text that none of the three readers accept is reported as not a date.
			throw new SQLException("Value:" + value + " is not a date!");
		}
		return timestamp;
	}

	public Date getDate(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		// A stored java.sql.Date is returned as the same object; every other value goes through
		// toTimestamp.
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		return new Date(toTimestamp(value).getTime());
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return toTimestamp(getValue(columnIndex));
	}

	public Time getTime(int columnIndex) throws SQLException {
		// Goes through getTimestamp, so any value it accepts works here, and null stays null.
		Timestamp timestamp = getTimestamp(columnIndex);
		return timestamp == null ? null : new Time(timestamp.getTime());
	}

	/**
	 * A long data cell (DbfInStrmDTO) becomes a DbFileInputStream. On a network connection the
	 * stream gets this result set's server id and the 1-based row and column, so that it can fetch
	 * the bytes it does not hold from the server.
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		// A null cell, or a stream already in the cell such as one put back through updateObject,
		// is returned as it is.
		if (value == null || value instanceof InputStream) {
			return (InputStream) value;
		}
		if (value instanceof DbfInStrmDTO) {
			// Each call makes a new stream object over the same DbfInStrmDTO.
			DbFileInputStream stream = new DbFileInputStream((DbfInStrmDTO) value);
			DbMetaInfo dbInfo = getDbMetaInfo();
			// A local connection needs nothing more: no server id, row or column is set on the
			// stream.
			if (dbInfo != null && dbInfo.isNetworkProtocol()) {
				stream.setDbInfo(dbInfo);
				stream.setResultSetServerId(serverId);
				// The row order is the cursor position plus one, the 1-based numbering the
				// server's absolute call uses; columnIndex is already 1-based.
				stream.setRowOrder(Integer.valueOf(rowIndex + 1));
				stream.setColumnOrder(Integer.valueOf(columnIndex));
			}
			return stream;
		}
		if (value instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) value);
		}
		// Any other value is streamed as the bytes of its text in the default charset, for example
		// Integer 42 as the two bytes of "42".
		return new ByteArrayInputStream(value.toString().getBytes());
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		// A byte[] cell comes back as the stored array itself.
		if (value == null || value instanceof byte[]) {
			return (byte[]) value;
		}
		if (value instanceof String) {
			return ((String) value).getBytes();
		}
		// Bytes that a DbfInStrmDTO already holds are returned without opening a stream.
		if (value instanceof DbfInStrmDTO && ((DbfInStrmDTO) value).isBytesReady()) {
			return ((DbfInStrmDTO) value).getTempBytes();
		}
		// Everything else is read through a stream: long data up to maxBytesSize, and any other
		// stream in full. A plain InputStream cell is read to its end, so a second read of the
		// same cell finds it consumed.
		InputStream stream = getBinaryStream(columnIndex);
		try {
			if (stream instanceof DbFileInputStream) {
				return ((DbFileInputStream) stream).getBytesWithLimit(maxBytesSize);
			}
			return stream.readAllBytes();
		} catch (IOException e) {
			// IO failures are wrapped as an SQLException with the GetBytes label.
			throw CommonUtil.toSqlException("GetBytes", e, false);
		}
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		// Gives the same bytes as getBinaryStream; no ASCII conversion is done.
		return getBinaryStream(columnIndex);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		// Built from getString, so long data is read fully into memory first.
		String value = getString(columnIndex);
		return value == null ? null : new StringReader(value);
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		Object value = getValue(columnIndex);
		if (value == null || value instanceof Blob) {
			// A stored Blob is returned as it is, a byte array is wrapped, and any other value is
			// wrapped around getBinaryStream.
			return (Blob) value;
		}
		if (value instanceof byte[]) {
			return new SqlBlob((byte[]) value);
		}
		return new SqlBlob(getBinaryStream(columnIndex));
	}

	public Clob getClob(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		// The text is read fully and copied into a SerialClob.
		return value == null ? null : new SerialClob(value.toCharArray());
	}

	/**
	 * The stored cell unchanged: a long data cell is its DbfInStrmDTO, or the stream that
	 * updateObject put back.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		return getValue(columnIndex);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object value = getValue(columnIndex);
		// A cell already of the asked type is returned unchanged, so a Long asked as Number comes
		// back as that Long. A null cell gives null even for Integer.class, unlike getInt, which
		// gives 0.
		if (value == null || type.isInstance(value)) {
			return type.cast(value);
		}
		Object result;
		// Each branch reuses the matching getter, so its conversions and errors apply; for
		// example, a Long cell asked for as Integer.class narrows through getInt.
		if (type == String.class) {
			result = getString(columnIndex);
		} else if (type == Integer.class) {
			result = Integer.valueOf(getInt(columnIndex));
		} else if (type == Long.class) {
			result = Long.valueOf(getLong(columnIndex));
		} else if (type == Short.class) {
			result = Short.valueOf(getShort(columnIndex));
		} else if (type == Byte.class) {
			result = Byte.valueOf(getByte(columnIndex));
		} else if (type == Double.class) {
			result = Double.valueOf(getDouble(columnIndex));
		} else if (type == Float.class) {
			result = Float.valueOf(getFloat(columnIndex));
		} else if (type == Boolean.class) {
			result = Boolean.valueOf(getBoolean(columnIndex));
		} else if (type == BigDecimal.class) {
			result = getBigDecimal(columnIndex);
		} else if (type == Date.class) {
			result = getDate(columnIndex);
		} else if (type == Timestamp.class) {
			result = getTimestamp(columnIndex);
		} else if (type == Time.class) {
			result = getTime(columnIndex);
		} else if (type == byte[].class) {
			result = getBytes(columnIndex);
		} else if (type == InputStream.class) {
			result = getBinaryStream(columnIndex);
		} else if (type == Blob.class) {
			result = getBlob(columnIndex);
		} else if (type == Clob.class) {
			result = getClob(columnIndex);
		} else {
			throw new SQLException("Conversion to " + type.getName() + " is not supported!");
		}
		return type.cast(result);
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		// The type map is ignored.
		return getObject(columnIndex);
	}

	/**
	 * Replaces the cell of the current row in memory only. The server puts the DbFileInputStream
	 * of a long data cell back here so that the next part is read from the same stream.
	 */
	public void updateObject(int columnIndex, Object value) throws SQLException {
		// Only the in-memory row changes, and wasNull is left alone; the cell is checked exactly
		// as for a read, so a cursor off a row or a bad index throws.
		getRowOf(columnIndex)[columnIndex - 1] = value;
	}

	public void updateObject(String columnLabel, Object value) throws SQLException {
		updateObject(findColumn(columnLabel), value);
	}

	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		// The Calendar is ignored, here and in the other Calendar overloads.
		return getDate(columnIndex);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return getTime(columnIndex);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return getTimestamp(columnIndex);
	}

	// Getters by column label

	public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }

	/**
	 * Each label getter resolves its column through findColumn, so an unknown label throws before
	 * any cell is read, and wasNull keeps its previous value.
	 */
	public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }

	public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }

	public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }

	public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }

	public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }

	public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }

	public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }

	public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }

	public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }

	public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }

	public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }

	public Date getDate(String columnLabel, Calendar cal) throws SQLException { return getDate(findColumn(columnLabel)); }

	public Time getTime(String columnLabel, Calendar cal) throws SQLException { return getTime(findColumn(columnLabel)); }

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return getTimestamp(findColumn(columnLabel)); }

	public InputStream getAsciiStream(String columnLabel) throws SQLException { return getAsciiStream(findColumn(columnLabel)); }

	public InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }

	public Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }

	public Blob getBlob(String columnLabel) throws SQLException { return getBlob(findColumn(columnLabel)); }

	public Clob getClob(String columnLabel) throws SQLException { return getClob(findColumn(columnLabel)); }

	public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return getObject(findColumn(columnLabel), type); }

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(columnLabel)); }

	public String getNString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }

	public Reader getNCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }

	// Cursor and result set properties

	public SQLWarning getWarnings() { return null; }

	/**
	 * There are no warnings to clear, since getWarnings always gives null.
	 */
	public void clearWarnings() { }

	/**
	 * Rows live in memory, so the cursor moves both ways and never sees later changes to the
	 * tables.
	 */
	public int getType() { return TYPE_SCROLL_INSENSITIVE; }

	public int getConcurrency() { return CONCUR_READ_ONLY; }

	public int getHoldability() { return HOLD_CURSORS_OVER_COMMIT; }

	/**
	 * The direction is always reported as forward; setFetchDirection ignores its argument.
	 */
	public int getFetchDirection() { return FETCH_FORWARD; }

	public void setFetchDirection(int direction) { }

	public int getFetchSize() { return fetchSize; }

	/**
	 * Any value is kept, even a negative one, and nothing else changes.
	 */
	public void setFetchSize(int rows) { fetchSize = rows; }

	/**
	 * No row can be changed through this result set, so all three are false.
	 */
	public boolean rowUpdated() { return false; }

	public boolean rowInserted() { return false; }

	public boolean rowDeleted() { return false; }

	public boolean isWrapperFor(Class<?> iface) { return false; }

	/**
	 * isWrapperFor is false for every interface, and unwrap returns null to match.
	 */
	public <T> T unwrap(Class<T> iface) { return null; }

	// Unsupported features

	public String getCursorName() throws SQLException { throw notSupported("getCursorName"); }

	/**
	 * Every method from here to the end throws SQLFeatureNotSupportedException with its own name.
	 * updateObject(int, Object) and updateObject(String, Object) above are the only way to change
	 * a cell.
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw notSupported("getUnicodeStream"); }

	public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw notSupported("getUnicodeStream"); }

	public Ref getRef(int columnIndex) throws SQLException { throw notSupported("getRef"); }

	public Ref getRef(String columnLabel) throws SQLException { throw notSupported("getRef"); }

	public Array getArray(int columnIndex) throws SQLException { throw notSupported("getArray"); }

	public Array getArray(String columnLabel) throws SQLException { throw notSupported("getArray"); }

	public URL getURL(int columnIndex) throws SQLException { throw notSupported("getURL"); }

	public URL getURL(String columnLabel) throws SQLException { throw notSupported("getURL"); }

	public RowId getRowId(int columnIndex) throws SQLException { throw notSupported("getRowId"); }

	public RowId getRowId(String columnLabel) throws SQLException { throw notSupported("getRowId"); }

	public NClob getNClob(int columnIndex) throws SQLException { throw notSupported("getNClob"); }

	public NClob getNClob(String columnLabel) throws SQLException { throw notSupported("getNClob"); }

	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw notSupported("getSQLXML"); }

	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw notSupported("getSQLXML"); }

	public void insertRow() throws SQLException { throw notSupported("insertRow"); }

	public void updateRow() throws SQLException { throw notSupported("updateRow"); }

	public void deleteRow() throws SQLException { throw notSupported("deleteRow"); }

	public void refreshRow() throws SQLException { throw notSupported("refreshRow"); }

	public void cancelRowUpdates() throws SQLException { throw notSupported("cancelRowUpdates"); }

	public void moveToInsertRow() throws SQLException { throw notSupported("moveToInsertRow"); }

	public void moveToCurrentRow() throws SQLException { throw notSupported("moveToCurrentRow"); }

	public void updateNull(int columnIndex) throws SQLException { throw notSupported("updateNull"); }

	public void updateNull(String columnLabel) throws SQLException { throw notSupported("updateNull"); }

	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw notSupported("updateBoolean"); }

	public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw notSupported("updateBoolean"); }

	public void updateByte(int columnIndex, byte x) throws SQLException { throw notSupported("updateByte"); }

	public void updateByte(String columnLabel, byte x) throws SQLException { throw notSupported("updateByte"); }

	public void updateShort(int columnIndex, short x) throws SQLException { throw notSupported("updateShort"); }

	public void updateShort(String columnLabel, short x) throws SQLException { throw notSupported("updateShort"); }

	public void updateInt(int columnIndex, int x) throws SQLException { throw notSupported("updateInt"); }

	public void updateInt(String columnLabel, int x) throws SQLException { throw notSupported("updateInt"); }

	public void updateLong(int columnIndex, long x) throws SQLException { throw notSupported("updateLong"); }

	public void updateLong(String columnLabel, long x) throws SQLException { throw notSupported("updateLong"); }

	public void updateFloat(int columnIndex, float x) throws SQLException { throw notSupported("updateFloat"); }

	public void updateFloat(String columnLabel, float x) throws SQLException { throw notSupported("updateFloat"); }

	public void updateDouble(int columnIndex, double x) throws SQLException { throw notSupported("updateDouble"); }

	public void updateDouble(String columnLabel, double x) throws SQLException { throw notSupported("updateDouble"); }

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw notSupported("updateBigDecimal"); }

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw notSupported("updateBigDecimal"); }

	public void updateString(int columnIndex, String x) throws SQLException { throw notSupported("updateString"); }

	public void updateString(String columnLabel, String x) throws SQLException { throw notSupported("updateString"); }

	public void updateNString(int columnIndex, String x) throws SQLException { throw notSupported("updateNString"); }

	public void updateNString(String columnLabel, String x) throws SQLException { throw notSupported("updateNString"); }

	public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw notSupported("updateBytes"); }

	public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw notSupported("updateBytes"); }

	public void updateDate(int columnIndex, Date x) throws SQLException { throw notSupported("updateDate"); }

	public void updateDate(String columnLabel, Date x) throws SQLException { throw notSupported("updateDate"); }

	public void updateTime(int columnIndex, Time x) throws SQLException { throw notSupported("updateTime"); }

	public void updateTime(String columnLabel, Time x) throws SQLException { throw notSupported("updateTime"); }

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw notSupported("updateTimestamp"); }

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw notSupported("updateTimestamp"); }

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw notSupported("updateObject"); }

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw notSupported("updateObject"); }

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw notSupported("updateAsciiStream"); }

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw notSupported("updateAsciiStream"); }

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported("updateAsciiStream"); }

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported("updateAsciiStream"); }

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw notSupported("updateAsciiStream"); }

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw notSupported("updateAsciiStream"); }

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw notSupported("updateBinaryStream"); }

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw notSupported("updateBinaryStream"); }

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported("updateBinaryStream"); }

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported("updateBinaryStream"); }

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw notSupported("updateBinaryStream"); }

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw notSupported("updateBinaryStream"); }

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw notSupported("updateCharacterStream"); }

	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw notSupported("updateCharacterStream"); }

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw notSupported("updateCharacterStream"); }

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw notSupported("updateCharacterStream"); }

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported("updateCharacterStream"); }

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw notSupported("updateCharacterStream"); }

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw notSupported("updateNCharacterStream"); }

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw notSupported("updateNCharacterStream"); }

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported("updateNCharacterStream"); }

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw notSupported("updateNCharacterStream"); }

	public void updateRef(int columnIndex, Ref x) throws SQLException { throw notSupported("updateRef"); }

	public void updateRef(String columnLabel, Ref x) throws SQLException { throw notSupported("updateRef"); }

	public void updateArray(int columnIndex, Array x) throws SQLException { throw notSupported("updateArray"); }

	public void updateArray(String columnLabel, Array x) throws SQLException { throw notSupported("updateArray"); }

	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw notSupported("updateRowId"); }

	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw notSupported("updateRowId"); }

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw notSupported("updateSQLXML"); }

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw notSupported("updateSQLXML"); }

	public void updateBlob(int columnIndex, Blob x) throws SQLException { throw notSupported("updateBlob"); }

	public void updateBlob(String columnLabel, Blob x) throws SQLException { throw notSupported("updateBlob"); }

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported("updateBlob"); }

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported("updateBlob"); }

	public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw notSupported("updateBlob"); }

	public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw notSupported("updateBlob"); }

	public void updateClob(int columnIndex, Clob x) throws SQLException { throw notSupported("updateClob"); }

	public void updateClob(String columnLabel, Clob x) throws SQLException { throw notSupported("updateClob"); }

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw notSupported("updateClob"); }

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw notSupported("updateClob"); }

	public void updateClob(int columnIndex, Reader x) throws SQLException { throw notSupported("updateClob"); }

	public void updateClob(String columnLabel, Reader x) throws SQLException { throw notSupported("updateClob"); }

	public void updateNClob(int columnIndex, NClob x) throws SQLException { throw notSupported("updateNClob"); }

	public void updateNClob(String columnLabel, NClob x) throws SQLException { throw notSupported("updateNClob"); }

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw notSupported("updateNClob"); }

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw notSupported("updateNClob"); }

	public void updateNClob(int columnIndex, Reader x) throws SQLException { throw notSupported("updateNClob"); }

	public void updateNClob(String columnLabel, Reader x) throws SQLException { throw notSupported("updateNClob"); }

}
