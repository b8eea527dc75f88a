/*
 * Adds to RowBase a status byte, a stored size, a cover size, a data object and the ColumnMeta the
 * data belongs to. Each setter calls trackChange, so once the row is marked as from temp these
 * changes count on RowBase's change counter. toString prints the column name, the keys and the
 * data in a form meant for logs.
 */
package midavia.column;

import midavia.common.CommonUtil;

public class DataRow extends RowBase {
	private static final long serialVersionUID = 761699039380020965L;

	/**
	 * Kept apart from RowBase.recStatus; toString does not print it.
	 */
	private byte status;

	private Long dataStoreSize;

	private Integer dataCoverSize;

	private Object data;

	private ColumnMeta column;

	public DataRow() {
		super();
		status = 0;
		dataStoreSize = null;
		dataCoverSize = null;
		data = null;
		column = null;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
		trackChange();
	}

	public Long getDataStoreSize() {
		return dataStoreSize;
	}

	public void setDataStoreSize(Long dataStoreSize) {
		this.dataStoreSize = dataStoreSize;
		trackChange();
	}

	/**
	 * The Integer, instead of Long, brings about the constraint that size
	 * of a single cover data should be not more than 2G
	 */
	public Integer getDataCoverSize() {
		return dataCoverSize;
	}

	public void setDataCoverSize(Integer dataCoverSize) {
		this.dataCoverSize = dataCoverSize;
		trackChange();
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
		trackChange();
	}

	public ColumnMeta getColumn() {
		return column;
	}

	public void setColumn(ColumnMeta column) {
		this.column = column;
		trackChange();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		ColumnMeta cm = getColumn();
		String colStr = (cm == null ? "" : "(" + cm.getName() + ")");
		// The column name appears in parentheses only when a column is set.
		sb.append(getClass().getSimpleName() + colStr);
		sb.append(", rowDataPos:" + getRowDataPos());
		sb.append(", " + describeState());
		sb.append(CommonUtil.lineSeparator);

		String cov = CommonUtil.toStringValue(data);
		sb.append(", data:" + cov);
		sb.append(", dataStoreSize:" + dataStoreSize);
		if (dataCoverSize != null) {
			sb.append(", dataCoverSize:" + dataCoverSize);
		}
		String keysStr = describeKeys();
		if (keysStr != null) {
			sb.append(CommonUtil.lineSeparator);
			sb.append(keysStr);
		}
		sb.append(CommonUtil.lineSeparator);

		return sb.toString();
	}

}
