/*
 * Holds the parameter values of a prepared statement in a map keyed by the index given to
 * setParameter, and answers ParameterMetaData queries from whatever values are present without
 * looking at the SQL. Count, class name and type are all derived from the map's contents. Type
 * name, precision, scale, nullability and signedness throw SQLException.
 */
package midavia.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class PreparedParams implements ParameterMetaData {

	/**
	 * Setting the same index twice replaces the earlier value.
	 */
	private HashMap parameters = new HashMap();

	protected void setParameter(int index, Object param) {
		parameters.put(Integer.valueOf(index), param);
	}

	private Object getParameter(int index) {
		return parameters.get(Integer.valueOf(index));
	}

	/**
	 * Returns the map itself rather than a copy, so changes made through setParameter show up in
	 * it.
	 */
	protected HashMap getParameters() {
		return parameters;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.ParameterMetaData#getParameterCount()
	 */
	public int getParameterCount() {
		// Counts the indices that have been set, not the highest index. After setting 1 and 3 the
		// count is 2, and an index set to null still counts.
		return parameters.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.ParameterMetaData#getParameterClassName(int)
	 */
	public String getParameterClassName(int index) {
		// Gives null both for an index never set and for one set to null.
		Object obj = getParameter(index);
		if (obj == null)
			return null;
		else
			return obj.getClass().getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.ParameterMetaData#getParameterMode(int)
	 */
	public int getParameterMode(int index) {
		// Every parameter is reported as IN.
		return ParameterMetaData.parameterModeIn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.ParameterMetaData#getParameterType(int)
	 */
	public int getParameterType(int index) {
		// Any non-null value is reported as JAVA_OBJECT whatever its class, while unset or null
		// values give NULL.
		Object obj = getParameter(index);
		if (obj == null)
			return Types.NULL;
		else
			return Types.JAVA_OBJECT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.ParameterMetaData#getParameterTypeName(int)
	 */
	public String getParameterTypeName(int arg0) throws SQLException {
		throw new SQLException("getParameterTypeName is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.ParameterMetaData#getPrecision(int)
	 */
	public int getPrecision(int arg0) throws SQLException {
		throw new SQLException("getPrecision is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.ParameterMetaData#getScale(int)
	 */
	public int getScale(int arg0) throws SQLException {
		throw new SQLException("getScale is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.ParameterMetaData#isNullable(int)
	 */
	public int isNullable(int arg0) throws SQLException {
		throw new SQLException("isNullable is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.ParameterMetaData#isSigned(int)
	 */
	public boolean isSigned(int arg0) throws SQLException {
		throw new SQLException("isSigned is not supported!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
	 */
	public boolean isWrapperFor(Class arg0) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.Wrapper#unwrap(java.lang.Class)
	 */
	public Object unwrap(Class arg0) {
		return null;
	}

}
