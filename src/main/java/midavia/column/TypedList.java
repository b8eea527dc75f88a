/*
 * Pairs a type label with an ordered list of values, handing out the stored list itself rather
 * than a copy.
 */
package midavia.column;

import java.util.ArrayList;

import midavia.common.CommonUtil;

public class TypedList
{
	private String checkType;

	private ArrayList values;

	public TypedList(String checkType)
	{
		this.checkType = checkType;
		this.values = new ArrayList();
	}

	public String getCheckType()
	{
		return checkType;
	}

	public void setCheckType(String checkType)
	{
		this.checkType = checkType;
	}

	public ArrayList getValues()
	{
		return values;
	}

	/**
	 * Accepts null. After that, addValue throws, while getSize returns 0 and getValue returns
	 * null.
	 */
	public void setValues(ArrayList list)
	{
		this.values = list;
	}

	public void addValue(Object value)
	{
		values.add(value);
	}

	/**
	 * A null list counts as empty; the count is narrowed to short.
	 */
	public short getSize()
	{
		return (short) (values == null ? 0 : values.size());
	}

	/**
	 * Any failure, whether an out-of-range index or a null list, yields null. A null result
	 * therefore cannot tell a missing entry from a stored null.
	 */
	public Object getValue(int idxValue)
	{
		try
		{
			return (Object) values.get(idxValue);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String toString()
	{
		StringBuilder s = new StringBuilder();

		s.append("checkType:" + checkType + CommonUtil.lineSeparator);
		s.append("list:" + values);

		return s.toString();
	}
}
