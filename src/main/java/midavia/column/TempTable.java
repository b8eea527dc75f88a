/*
 * Collects the rows touched by one pending DML operation, keyed by each row's data position, with
 * the operation held as a byte code where 0 means none. A LinkedHashMap keeps the rows in the
 * order they were first added. Adding a row for a position already held replaces the earlier row
 * without changing its place in that order.
 */
package midavia.column;

import java.util.HashMap;
import java.util.LinkedHashMap;

import midavia.common.CommonUtil;
import midavia.common.Constants;

public class TempTable
{
	private HashMap rows;

	private byte dmlOperation;

	public TempTable(byte dmlOperation)
	{
		this.rows = new LinkedHashMap();

		this.dmlOperation = dmlOperation;
	}

	public boolean hasOperation()
	{
		return this.dmlOperation != 0;
	}

	public boolean isInsert()
	{
		return this.dmlOperation == Constants.DML_INSERT;
	}

	public boolean isDelete()
	{
		return this.dmlOperation == Constants.DML_DELETE;
	}

	public byte getDmlOperation()
	{
		return dmlOperation;
	}

	public HashMap getRows()
	{
		return rows;
	}

	/**
	 * Only the operation code is reset; the stored rows stay in place.
	 */
	public void clearOperation()
	{
		this.dmlOperation = 0;
	}

	/**
	 * Returns false for a null row or a row with no data position, and such a row is left
	 * unmarked. Otherwise it marks the row as coming from this store and stores it under its
	 * position.
	 */
	public boolean addRow(RowBase row)
	{
		if ( row == null || rows == null )
		{
			return false;
		}

		Long key = row.getRowDataPos();
		if ( key == null )
		{
			return false;
		}
		row.markFromTemp();

		rows.put(key, row);

		if ( CommonUtil.isDebugLevel2() )
		{
			CommonUtil.printNumbered(CommonUtil.lineSeparator + "TableTemp.put(RowSize:" + +rows.size() + ")" + CommonUtil.lineSeparator + CommonUtil.repeatChar(25, '-') + CommonUtil.lineSeparator + row);
		}

		return true;
	}

	/**
	 * A null position returns null without a lookup.
	 */
	public RowBase getRow(Long rowPos)
	{
		if ( rowPos == null || rows == null )
		{
			return null;
		}
		else
		{
			return (RowBase) rows.get(rowPos);
		}
	}

	public String describeRows()
	{
		if ( rows == null )
		{
			return null;
		}

		return "mapRow:" + CommonUtil.lineSeparator + rows.toString();
	}

	public String toString()
	{
		StringBuilder s = new StringBuilder();

		// Shows the operation code as its character, or a dash when none is set.
		s.append("dmlOperation:" + (dmlOperation == 0 ? "-" : String.valueOf((char) dmlOperation)));
		s.append(CommonUtil.lineSeparator);
		s.append(", mapRow:" + (rows == null ? null : rows.toString()));

		return s.toString();
	}
}
