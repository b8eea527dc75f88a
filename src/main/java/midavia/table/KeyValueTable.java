/*
 * KeyValueTable stores string values under a three-part key (main group, sub group, key) in a
 * four-column table built on TableDataFile. The column accessors map those columns to row indices
 * 0 to 3. removeEntries and updateValue turn the key parts into three parallel arrays for the
 * WHERE filter: column names, "=" operators and values. Three helpers build these arrays with the
 * same inclusion test, so entry i of each array refers to the same column.
 */
package midavia.table;

import java.io.IOException;
import java.sql.SQLException;

import midavia.column.RowBase;
import midavia.column.TableInfo;
import midavia.common.CommonUtil;

/**
 * Grouped key-value table.
 *
 * <p>
 * Table shape: KeyMainGroup VARCHAR(20), KeySubGroup VARCHAR(20), Key VARCHAR(50), Value VARCHAR(200)
 * </p>
 */
public class KeyValueTable extends TableDataFile {
	protected KeyValueTable(TableInfo tableInfo, byte fileType, boolean trackChanges) {
		super(tableInfo, fileType, trackChanges);
	}

	protected KeyValueTable(TableInfo tableInfo) {
		super(tableInfo);
	}
	
    /**Creates the key-value table schema in the physical table file.*/
	protected boolean createSchema() {
		// KeyMainGroup and Key are NOT NULL, while KeySubGroup and Value may be null.
		String[] columns =  {"KeyMainGroup VARCHAR(20) NOT NULL", "KeySubGroup VARCHAR(20)", "Key VARCHAR(50) NOT NULL", "Value VARCHAR(200)"};
	    boolean forceCreate = true;
	    return createTable(columns, forceCreate);
	}
	
	
	// column accessors
	protected String getKeyMainGroup(RowBase rowTmp) {
		// Indices 0 to 3 follow the column order in createSchema, so reordering the columns there
		// means changing every accessor index.
		return CommonUtil.toDisplayString(rowTmp.getValue(0));
	}

	protected void setKeyMainGroup(RowBase rowTmp, String keyMainGroup) {
		rowTmp.setValue(0, keyMainGroup);
	}
	
	
	protected String getKeySubGroup(RowBase rowTmp){
		return CommonUtil.toDisplayString(rowTmp.getValue(1));
	}
	protected void setKeySubGroup(RowBase rowTmp, String keySubGroup) {
		rowTmp.setValue(1, keySubGroup);
	}
	
	protected String getKey(RowBase rowTmp) {
		return CommonUtil.toDisplayString(rowTmp.getValue(2));
	}
	
	
	protected void setKey(RowBase rowTmp, String key) {
		rowTmp.setValue(2, key);
	}
	
	protected String getValue(RowBase rowTmp) {
		return CommonUtil.toDisplayString(rowTmp.getValue(3));
	}
	
	protected void setValue(RowBase rowTmp, String value) {
	  rowTmp.setValue(3, value);
	}
	
	
	/**Builds the WHERE-column list; with singleMatch only the non-null key parts are used.*/
	private String[] buildColumnNames(String keyMainGroup, String keySubGroup, String key, boolean singleMatch){
		// A key part is included when it is non-null or singleMatch is false. For example,
		// singleMatch true with main "A", sub null and key "k" gives length 2 and the columns
		// {"KeyMainGroup","Key"}. With singleMatch false, all three are included even if they are
		// null.
		short length = 0;
		if(keyMainGroup != null || !singleMatch) {length++;} 
		if(keySubGroup != null || !singleMatch) {length++;}
		if(key != null || !singleMatch) {length++;}
		
		String[] columnNames  = new String[length];
		short i = 0;
		// The fill conditions must match the counting conditions above; otherwise the index runs
		// past the array or leaves null slots.
		if(keyMainGroup != null || !singleMatch) {columnNames[i++]= "KeyMainGroup";}
		if(keySubGroup != null || !singleMatch) {columnNames[i++]= "KeySubGroup";}
		if(key != null || !singleMatch) {columnNames[i++]= "Key";}
		
		return columnNames;
	}
	
	
	/**Builds matching equality operators for the selected key parts.*/
	private String[] buildEqualsOps(String keyMainGroup, String keySubGroup, String key, boolean singleMatch){
		short length = 0;
		if(keyMainGroup != null || !singleMatch) {length++;} 
		if(keySubGroup != null || !singleMatch) {length++;}
		if(key != null || !singleMatch) {length++;}
		
		String[] equals = new String[length];
		short i = 0;
		// Entries are added in the same order and under the same conditions as buildColumnNames,
		// so the operators line up with the columns.
		if(keyMainGroup != null || !singleMatch) {equals[i++]= "=";}
		if(keySubGroup != null || !singleMatch) {equals[i++]= "=";}
		if(key != null || !singleMatch) {equals[i++]= "=";}
		
		return equals;
	}
	
	
	/**Builds the WHERE values for the selected key parts.*/
	private String[] buildValues(String keyMainGroup, String keySubGroup, String key, boolean singleMatch) {
		short length = 0;
		if(keyMainGroup != null || !singleMatch) {length++;} 
		if(keySubGroup != null || !singleMatch) {length++;}
		if(key != null || !singleMatch) {length++;}
	
		String[] values  = new String[length];
		short i = 0;
		// Null parts are kept as null values when singleMatch is false, matching the column list
		// built for that case.
		if(keyMainGroup != null || !singleMatch) {values[i++]= keyMainGroup;}
		if(keySubGroup != null || !singleMatch) {values[i++]= keySubGroup;}
		if(key != null || !singleMatch) {values[i++]= key;}
		
		return values;
	}
	
	
	/**Processes entries matching the provided key-value coordinates; a full key limits it to one row.*/
	protected int removeEntries(String keyMainGroup, String keySubGroup, String key, boolean singleMatch)
			throws IOException, SQLException {
		String[] columnNames = buildColumnNames(keyMainGroup, keySubGroup, key, singleMatch);
		String[] equals = buildEqualsOps(keyMainGroup, keySubGroup, key, singleMatch);
		String[] values = buildValues(keyMainGroup, keySubGroup, key, singleMatch);

		// The single-row limit applies only when lengthOfStrings counts three filter columns. For
		// example, a null sub group with singleMatch true gives two columns, so noRowLimit is
		// used.
		Integer limit = CommonUtil.lengthOfStrings(columnNames) == 3? singleRowLimit : noRowLimit;
		// Returns the row count reported by deleteRowsAndClose.
		int changeCount = deleteRowsAndClose(columnNames, equals, values, limit);
		return changeCount;
	}

	
	/**Updates one value cell for the selected key-value rows; a full key limits it to one row.*/
	protected int updateValue(String keyMainGroup, String keySubGroup, String key, boolean singleMatch,
			String col, Object val) {
		String[] columnNames = buildColumnNames(keyMainGroup, keySubGroup, key, singleMatch);
		Integer limit = CommonUtil.lengthOfStrings(columnNames) == 3? singleRowLimit : noRowLimit;
		
		// Only the column named by col is changed, to val. The key columns themselves are left
		// untouched.
		return  updateRowsAndClose(columnNames, buildEqualsOps(keyMainGroup, keySubGroup, key, singleMatch), buildValues(keyMainGroup, keySubGroup, key, singleMatch), new String[] {col},new Object[] {val}, limit);
	}

}
