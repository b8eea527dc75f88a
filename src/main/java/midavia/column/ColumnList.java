/*
 * Keeps an ordered list of ColumnMeta entries that callers reach by position or by
 * case-insensitive name. A name-to-column map is built on the first lookup by name, and addColumn
 * and clearColumns drop it. Each column has a current and an original value: setColumnValue and
 * setColumnValues write the current one, takeColumnValues copies current into original, and the
 * modified-column queries look only at LOB columns. The list can be built from ColMetaDTO objects
 * and turned back into them with getColumnDTOList.
 */
package midavia.column;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import midavia.common.CommonUtil;
import midavia.dto.ColMetaDTO;

public class ColumnList implements Serializable {
	private static final long serialVersionUID = 1059618131615924984L;

	/**
	 * Holds ColumnMeta objects in column order; a position in this list is the column number used
	 * by every index-based method.
	 */
	private final ArrayList columns;
	/**
	 * Maps lower-cased names to columns; null means it must be rebuilt on the next lookup.
	 */
	private LinkedHashMap nameIndex;

	public ColumnList() {
		columns = new ArrayList(); 
		nameIndex = null;
	}

	public ColumnList(ArrayList aryCol) {
		this();
		int len = CommonUtil.listSize(aryCol);
		for (int i = 0; i < len; i++) {
			ColMetaDTO cdto = (ColMetaDTO) aryCol.get(i);
			addColumn(new ColumnMeta(cdto));
		}
	}

	// ARY_ColumnMeta
	public ArrayList getColumns() {
		// This is the live list, so adding or removing through it does not reset nameIndex.
		return columns;
	}

	// ARY_ColMetaDTO, the form the columns travel in over the network
	public ArrayList getColumnDTOList() {
		int total = getColumnCount();
		ArrayList aryDto = new ArrayList();
		for (int i = 0; i < total; i++) {
			aryDto.add(getColumn(i).toDto());
		}
		return aryDto;
	}

	public ArrayList getColumnNames() {
		int total = getColumnCount();
		if (total == 0) {
			// No columns gives null, not an empty list.
			return null;
		}
		ArrayList aryStr = new ArrayList();

		for (int i = 0; i < total; i++) {
			ColumnMeta cm = getColumn(i);
			String name = cm.getName();
			aryStr.add(name);
		}
		return aryStr;
	}

	public int getColumnCount() {
		return (columns == null ? 0 : columns.size());
	}

	public void addColumn(ColumnMeta cm) {
		columns.add(cm);
		nameIndex = null;
	}

	public boolean clearColumns() {
		if (columns == null) {
			return false;
		}
		columns.clear();
		nameIndex = null;
		return true;
	}

	public ColumnMeta getColumn(int pos) {
		// Any failure, such as a negative or too large position, yields null instead of an
		// exception.
		try {
			ColumnMeta cm = (ColumnMeta) columns.get(pos);
			return cm;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Names are compared in normalized form; the index is built lazily.
	 */
	public ColumnMeta getColumnByName(String nameCol) {
		if (nameCol == null) {
			return null;
		}
		if (nameIndex == null) {
			nameIndex = new LinkedHashMap();
			int rlen = getColumnCount();
			// With no columns the new map stays empty until the next addColumn drops it.
			if (rlen <= 0) {
				return null;
			}
			for (int i = 0; i < rlen; i++) {
				ColumnMeta cm = (ColumnMeta) columns.get(i);
				String cname = cm.getName();
				cname = CommonUtil.toLowerEnglish(cname);
				// Names that lower-case to the same key keep only the later column here, while
				// getColumnIndex returns the first match.
				nameIndex.put(cname, cm);
			}
		}
		nameCol = CommonUtil.toLowerEnglish(nameCol);
		ColumnMeta cm2 = (ColumnMeta) nameIndex.get(nameCol);
		return cm2;
	}

	public int getColumnIndex(String column) {
		if (column == null) {
			return -1;
		}
		int colCnt = getColumnCount();
		// This is a linear scan that does not use nameIndex.
		for (int i = 0; i < colCnt; i++) {
			String nam = getColumnName(i);
			if (CommonUtil.equalsIgnoreCaseNullSafe(column, nam)) {
				return i;
			}
		}
		return -1;
	}

	public String getColumnName(int pos) {
		ColumnMeta cm = getColumn(pos);
		return (cm == null ? null : cm.getName());
	}

	public Object getColumnValue(int pos) {
		ColumnMeta cm = getColumn(pos);
		return (cm == null ? null : cm.getValue());
	}

	public Object getColumnOrigValue(int pos) {
		ColumnMeta cm = getColumn(pos);
		return (cm == null ? null : cm.getOriginalValue());
	}

	public boolean setColumnValue(int pos, Object value) {
		try {
			// A position out of range returns false instead of throwing.
			ColumnMeta cm = (ColumnMeta) columns.get(pos);
			cm.setValue(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public Object[] getColumnValues() {
		int ctot = getColumnCount();
		Object[] objx = new Object[ctot];
		for (int i = 0; i < ctot; i++) {
			objx[i] = getColumnValue(i);
		}
		return objx;
	}

	public Object[] getColumnOrigValues() {
		int ctot = getColumnCount();
		Object[] objx = new Object[ctot];
		for (int i = 0; i < ctot; i++) {
			objx[i] = getColumnOrigValue(i);
		}
		return objx;
	}

	/**
	 * => Object[]
	 */
	public Object[] takeColumnValues() {
		int clen = getColumnCount();
		if (clen <= 0) {
			return null;
		}
		Object[] objs = new Object[clen];

		// Every original value is overwritten with the current one, so later comparisons of the
		// two see no change.
		for (int i = 0; i < clen; i++) {
			ColumnMeta cm = (ColumnMeta) columns.get(i);
			Object obj = cm.getValue();
			cm.setOriginalValue(obj);
			objs[i] = obj;
		}
		return objs;
	}

	/**
	 * ? HashMap<Short, Short>
	 */
	public boolean setColumnValues(Object[] objs, HashMap mapFloatColNo) {
		int clen = getColumnCount();
		if (clen <= 0) {
			return false;
		}
		int olen = (objs == null ? 0 : objs.length);
		for (int i = 0; i < clen; i++) {
			ColumnMeta cm = (ColumnMeta) columns.get(i);
			Object obj = null;
			// Without a map, column i takes objs[i], and columns past the end of objs get null.
			if (mapFloatColNo == null) {
				if (i < olen) {
					obj = objs[i];
				}
			} else {
				// The lookup key is boxed as a Short, so the map needs Short keys. For example, an
				// entry 0 -> 2 gives column 0 the value objs[2], and a column with no entry is set
				// to null.
				Short sn = (Short) mapFloatColNo.get((short) i);
				if (sn != null && sn.shortValue() < olen) {
					obj = objs[sn.shortValue()];
				}
			}
			cm.setValue(obj);
		}
		return true;
	}

	public boolean setColumnValues(Object[] objs) {
		return setColumnValues(objs, null);
	}

	public boolean hasModifiedColumns(boolean changed) {
		int clen = getColumnCount();
		for (int i = 0; i < clen; i++) {
			ColumnMeta cm = (ColumnMeta) columns.get(i);

			// Only LOB columns count. With changed false, any LOB column answers true; with
			// changed true, only one whose current value CommonUtil.isNotEmptyObject accepts.
			if (cm.isLob()) {
				if (!changed) {
					return true;
				}
				if (CommonUtil.isNotEmptyObject(cm.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	public String getModifiedColumnIndexes() {
		String colNums = null;

		int ctot = getColumnCount();
		for (int i = 0; i < ctot; i++) {
			ColumnMeta cm = (ColumnMeta) columns.get(i);

			if (cm.isLob()) {
				// Positions of LOB columns whose value differs from the original are joined with
				// CommonUtil.joinWithComma; if none differ the result stays null.
				if (CommonUtil.notEqualsNullSafe(cm.getValue(), cm.getOriginalValue())) {
					colNums = CommonUtil.joinWithComma(colNums, Integer.toString(i));
				}
			}
		}
		return colNums;
	}

	public boolean clearColumnValues() {
		int clen = getColumnCount();
		if (clen <= 0) {
			return false;
		}
		for (int i = 0; i < clen; i++) {
			ColumnMeta cm = (ColumnMeta) columns.get(i);
			// Original values are left as they were.
			cm.setValue((Object) null);
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName());
		sb.append(", listColumn:" + columns);
		return sb.toString();
	}

}
