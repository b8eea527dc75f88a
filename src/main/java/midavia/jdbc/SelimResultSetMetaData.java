/*
 * Describes the columns of a SelimResultSet through the ResultSetMetaData interface, reading the
 * result set's ColumnList anew on every call so answers follow whatever list is currently set
 * there. Column-specific methods take 1-based indexes, which getColumnInfo checks and turns into
 * 0-based list positions, throwing SQLException when out of range. The driver's one-byte type
 * codes are mapped to java.sql.Types values by getColumnType and to Java class names by
 * getColumnClassName. Several properties are fixed answers that ignore the column.
 */
package midavia.jdbc;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

import midavia.column.ColumnList;
import midavia.column.ColumnMeta;
import midavia.column.DbMetaInfo;
import midavia.common.CommonUtil;

/**
 * This class gives access to base db files as a java.sql.ResultSetMetaData object.
 */

public class SelimResultSetMetaData implements ResultSetMetaData {
    /**
     * Source of both the column list and the DbMetaInfo; this object holds no column data of its
     * own.
     */
    private final SelimResultSet resultSet; // points, the parent of the resultSet connected with this meta data 

    /**
     * Creates a new SelimResultSetMetaData object.
     */
    public SelimResultSetMetaData(SelimResultSet resultSet) {
        this.resultSet = resultSet;
    }
    
    private ColumnList getColumnList() {
    	return resultSet.getColumnList(); 
    }

    @Override
    public int getColumnCount() {
        // An absent column list counts as zero columns.
        final ColumnList columnList = getColumnList();
        return (columnList == null) ? 0 : columnList.getColumnCount();
    }
    
    /**
     * @param colOrder
     *            ---- index start with 1 provide column name etc. information ...
     * @throws SQLException
     */
    private ColumnMeta getColumnInfo(int colOrder) throws SQLException {
        // Example with three columns: colOrder 1 returns list entry 0, 3 returns entry 2, and 0 or
        // 4 throw; with no column list every index throws.
        final ColumnList columnList = getColumnList();
        final int ccount = (columnList == null) ? 0 : columnList.getColumnCount();
        if ((colOrder >= 1)
                && (colOrder <= ccount)) {
            return columnList.getColumn(colOrder - 1);
        }
        throw new SQLException("ColOrder:" + colOrder + " is invalid!");
    }

    @Override
    public String getCatalogName(int index) throws SQLException {
        // The index is ignored; every column reports the database name from the result set's
        // DbMetaInfo, or null when there is none.
        final DbMetaInfo dbmeta = (resultSet == null) ? null : resultSet.getDbMetaInfo();
        if (dbmeta == null) {
            return null;
        }
        return dbmeta.getDatabaseName();
    }

    @Override
    public String getColumnName(int colOrder) throws SQLException {
        final ColumnMeta cm = getColumnInfo(colOrder);
        if (cm == null) {
            return null;
        }
        return cm.getName();
    }

    @Override
    public int getColumnDisplaySize(int colOrder) throws SQLException {
        final ColumnMeta cm = getColumnInfo(colOrder);
        if (cm == null) {
            return 0;
        }
        return cm.getDisplaySize();
    }

    @Override
    public String getColumnLabel(int colOrder) throws SQLException {
        // Labels are the same as names here.
        return getColumnName(colOrder);
    }

    @Override
    public String getColumnTypeName(int colOrder) throws SQLException {
        final ColumnMeta cm = getColumnInfo(colOrder);
        if (cm == null) {
            return null;
        }
        return cm.getTypeName();
    }

    @Override
    public int getColumnType(int colOrder) throws SQLException {
        final ColumnMeta cm = getColumnInfo(colOrder);
        if (cm == null) {
            return 0;
        }
        // Each recognised code maps to one java.sql.Types constant, two codes share DECIMAL, and
        // an unrecognised code throws; the set of codes must be kept in step with
        // getColumnClassName.
        final byte oB = cm.getTypeCode();
        // for column type
        if (oB == 99) {
            return java.sql.Types.VARCHAR; // 12;
        } else if (oB == 105) {
            return java.sql.Types.INTEGER; // 4;
        } else if (oB == 108) {
            return java.sql.Types.BIGINT; // -5;
        } else if (oB == 115) {
            return java.sql.Types.SMALLINT; // 5;
        } else if (oB == 98) {
            return java.sql.Types.TINYINT; // -6;
        } else if (oB == 110) {
            return java.sql.Types.DECIMAL; // 3;
        } else if (oB == 101) {
            return java.sql.Types.DECIMAL; // 3;
        } else if (oB == 100) {
            return java.sql.Types.DATE; // 91
        } else if (oB == 116) {
            return java.sql.Types.TIMESTAMP; // 93
        } else if (oB == 67) {
            return java.sql.Types.LONGVARCHAR; // -1
        } else if (oB == 66) {
            return java.sql.Types.BLOB; // 2004
        } else {
            throw new SQLException(CommonUtil.getResourceOrKey("Unknown.data.type"));
        }
    }

    @Override
    public int getPrecision(int colOrder) throws SQLException {
        // Precision is reported as the display size, not computed separately.
        return getColumnDisplaySize(colOrder);
    }

    @Override
    public int getScale(int colOrder) throws SQLException {
        final ColumnMeta cm = getColumnInfo(colOrder);
        if (cm == null) {
            return 0;
        }
        return cm.getScale();
    }

    @Override
    public String getSchemaName(int colOrder) {
        // Schema is an empty string and table name is null for every column.
        return "";
    }

    @Override
    public String getTableName(int colOrder) {
        return null;
    }

    @Override
    public String getColumnClassName(int colOrder) throws SQLException {
        final ColumnMeta cm = getColumnInfo(colOrder);
        if (cm == null) {
            return null;
        }
        // Uses the same code checks as getColumnType: the two DECIMAL codes map to BigDecimal, the
        // VARCHAR and LONGVARCHAR codes to String, and the BLOB code to byte[].
        final byte oB = cm.getTypeCode();
        if (oB == 99) {
            return String.class.getName();
        } else if (oB == 105) {
            return Integer.class.getName();
        } else if (oB == 108) {
            return Long.class.getName();
        } else if (oB == 115) {
            return Short.class.getName();
        } else if (oB == 98) {
            return Byte.class.getName();
        } else if (oB == 110) {
            return BigDecimal.class.getName();
        } else if (oB == 101) {
            return BigDecimal.class.getName();
        } else if (oB == 100) {
            return Date.class.getName();
        } else if (oB == 116) {
            return Timestamp.class.getName();
        } else if (oB == 67) {
            return String.class.getName();
        } else if (oB == 66) {
            return byte[].class.getName();
        } else {
            throw new SQLException(CommonUtil.getResourceOrKey("Unknown.data.type"));
        }
    }

    @Override
    public int isNullable(int colOrder) throws SQLException {
        final ColumnMeta cm = getColumnInfo(colOrder);
        if (cm == null) {
            return ResultSetMetaData.columnNullableUnknown;
        }
        // Returns 1 or 0, the values of ResultSetMetaData.columnNullable and columnNoNulls.
        if (cm.isNullable()) {
            return 1;
        } // true;
        return 0; // false;
    }

    @Override
    public boolean isAutoIncrement(int colOrder) {
        // The flags from here on are fixed for every column and ignore colOrder.
        return false;
    }

    @Override
    public boolean isCaseSensitive(int colOrder) {
        return false;
    }

    @Override
    public boolean isSearchable(int colOrder) {
        return true;
    }

    @Override
    public boolean isCurrency(int colOrder) {
        return false;
    }

    @Override
    public boolean isSigned(int colOrder) {
        return true;
    }

    @Override
    public boolean isReadOnly(int colOrder) {
        return false;
    }

    @Override
    public boolean isWritable(int colOrder) {
        return true;
    }

    @Override
    public boolean isDefinitelyWritable(int colOrder) {
        return true;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) {
        return null;
    }
}
