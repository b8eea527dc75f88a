/*
 * Describes one index: its name, file path, type, uniqueness, header size, encode flag and file
 * version, on top of the column list it inherits. Checks on the DB kind go through the owning
 * table to its DbMetaInfo. getIndexSize caches the byte size of one index row, computed from the
 * columns and the DB kind.
 */
package midavia.column;

import java.util.ArrayList;

import midavia.common.CommonUtil;
import midavia.common.Constants;

/**
 * index 정의(이름, 경로, unique 여부, column 목록)
 */
public class IndexDefinition extends ColumnList 
{
	private static final long serialVersionUID = -7808592776502997308L;
	
	private final TableInfo table;
	private String indexName;
	private String indexPath;
	private Integer indexSize;
	private boolean unique;
	private short indexType;
	private int infoHeaderSize;
	private boolean encoded;
	private double fileVersion;
	
	public IndexDefinition(TableInfo table, String indexName, String indexPath, short indexType) 
	{
		this.table = table;
		this.indexName = indexName;
		this.indexPath = indexPath;
		this.indexSize = null;
		this.unique = false;
		this.indexType = indexType;
		this.infoHeaderSize = 0;
		// Without a table, the index is treated as encoded.
		this.encoded = (table == null) ? true : table.isEncoded();
		this.fileVersion = 0;
	}
	
	public TableInfo getTable() {
		return table;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	
	public String getIndexPath() {
		return indexPath;
	}

	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}
	
	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}
	
	// index row의 크기: header 크기 + 각 column의 저장 크기(한 번 계산 후 보관)
	public int getIndexSize()
	{
		// The size is cached after the first call, so columns added or changed later are not
		// reflected.
		if (indexSize != null) {
			return indexSize;
		} 
		
		int columnCount = getColumnCount();
		if (columnCount <= 0) {
			// Columns must be loaded first; zero columns means the index file has not been read.
			throw new RuntimeException("IndexName:" + indexName + " columns unknown! First, open the index file!");
		}
		
		boolean isSingleFileDb = isSingleFileDb();
		// The fixed part is 7 bytes, plus the row header (24 single-file or 65 otherwise), plus
		// the line end, plus four fields of 7 or 13 bytes. For a single-file DB that is 7+24+28 =
		// 59 plus LINE_END_LENGTH, before each column's store size is added.
		int size = 7 + (isSingleFileDb ? 24 : 65) + Constants.LINE_END_LENGTH + 4 * (isSingleFileDb ? 7 : 13);
		
		ArrayList list = getColumns();
		for (int i = 0; i < columnCount; i++)
		{
			size += ((ColumnMeta)list.get(i)).getStoreSize();
		}
		
		this.indexSize = size;
		return size;
	}
	
	public String describe() 
	{
		StringBuilder sb = new StringBuilder();
		
		// Produces text such as "unique=yes;fields=a,b".
		sb.append("unique=" + (unique ? "yes" : "no"));
		sb.append(";fields=");
		
		int columnCount = getColumnCount();
		for (int i = 0; i < columnCount; i++) 
		{
			if ( i > 0 ) {
				sb.append(",");
			}		
			sb.append(getColumnName(i));
		}
		
		return sb.toString();
	}
	
	public short getIndexType()
	{
		return indexType;
	}

	public void setIndexType(short indexType)
	{
		this.indexType = indexType;
	}
	
	public String getFieldsString() 
	{
		int columnCount = getColumnCount();
		// Returns null rather than an empty string when the index has no columns.
		if (columnCount <= 0) {
			return null;
		}
		
		String expr = CommonUtil.toDisplayString(getColumnValue(0));
		for (int i = 1; i < columnCount; i++) {
			expr += ("," + CommonUtil.toDisplayString(getColumnValue(i)));
		}
		
		return expr;
	}
	
	public int getInfoHeaderSize()
	{
		return infoHeaderSize;
	}

	public void setInfoHeaderSize(int infoHeaderSize)
	{
		this.infoHeaderSize = infoHeaderSize;
	}	
	
	public boolean isEncoded() {
		return encoded;
	}
	public void setEncoded(boolean encoded) {
		this.encoded = encoded;
	}
	
	public double getFileVersion()
	{
		return fileVersion;
	}
	
	public void setFileVersion(double fileVersion)
	{
		this.fileVersion = fileVersion;
	}
	
	public midavia.column.DbMetaInfo getDatabase()
	{
		if (this.table == null) {
			return null;
		}
		
		return this.table.getDatabase();		
	}
	
	public boolean isSingleFileDb()
	{
		midavia.column.DbMetaInfo database = getDatabase();
		// False when no table or database is attached, so such an index uses the multi-file sizes.
		return database != null && database.isSingleFileDb();
	}	
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName());
		
		sb.append("; indexName:" + indexName);
		sb.append(", fileVersion:" + fileVersion);
		sb.append(", indexUnique:" + unique);	
		
		if (infoHeaderSize != 0) {
			sb.append(", infoHeaderSize:" + infoHeaderSize);
		}
		
		sb.append(CommonUtil.lineSeparator);
		
		sb.append(", listColumn:" + getColumns());
		
		return sb.toString();
	}
}
