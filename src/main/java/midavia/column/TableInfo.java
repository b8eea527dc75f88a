/*
 * Describes one stored table on top of the column list inherited from ColumnList. It holds the
 * owning database metadata, the table name, the paths of its short and long data files, and
 * per-table format settings such as header size, data offset, encoding flags and charsets. The
 * data file path, the long data file name and the row size are worked out on first request and
 * then cached. getDataFileName asks the database for a path, getLongDataFileName derives its name
 * from that path, and getRowSize sums the columns' storage sizes. Nothing here clears these
 * caches, so the columns must be loaded before the first getRowSize call.
 */
package midavia.column;

import java.util.ArrayList;

import midavia.common.CommonUtil;

public class TableInfo extends ColumnList
{
	private static final long serialVersionUID = -5104379308242466696L;

	private final DbMetaInfo database;

	private String tableName;

	private String cachedLongDataFileName;

	private String shortDataFileName;

	private String dataFileName;

	private Integer cachedRowSize;

	private String processTableAlias;

	private int infoHeaderSize;

	private int dataOffset;

	private boolean encoded, longDataEncoded;

	private String dataCharset;

	private String longDataCharset;

	private double tableVersion;

	private double lastVersion;

	private long lastAccessTime;

	/**
	 * Encoding defaults to the database's setting, or to on when no database is given, and long
	 * data copies that default. Both version fields start at 0.
	 */
	public TableInfo(DbMetaInfo database, String tableName, String shortFileName, String longFileName)
	{
		this.database = database;
		this.tableName = tableName;
		this.shortDataFileName = shortFileName;
		// Left null so that getLongDataFileName derives it on first use.
		this.cachedLongDataFileName = null;
		this.dataFileName = longFileName;
		this.cachedRowSize = null;
		this.processTableAlias = null;
		this.infoHeaderSize = 0;
		this.dataOffset = 0;
		this.encoded = database == null ? true : database.isEncodeOn();
		this.longDataEncoded = encoded;
		this.dataCharset = null;
		this.longDataCharset = null;
		this.tableVersion = 0;
		this.lastVersion = tableVersion;
		this.lastAccessTime = 0;
	}

	/**
	 * Has the database build the short data path from the table name; with no database it stays
	 * null. The long data path stays null until getDataFileName builds it.
	 */
	public TableInfo(DbMetaInfo database, String tableName)
	{
		this(database, tableName, null, null);
		this.shortDataFileName = database == null ? null : database.buildStbPath(tableName);
	}

	public DbMetaInfo getDatabase()
	{
		return database;
	}

	public String getTableName()
	{
		return tableName;
	}

	/**
	 * Paths already built from the old name are not rebuilt. getLabel reflects the new name only
	 * when no alias is set.
	 */
	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getShortDataFileName()
	{
		return shortDataFileName;
	}

	/**
	 * Builds the path from the table name on the first call and keeps it. With no database and no
	 * path passed in, it stays null.
	 */
	public String getDataFileName()
	{
		if ( dataFileName == null && database != null )
			dataFileName = database.buildSdtPath(tableName);

		return dataFileName;
	}

	public int getRowSize()
	{
		// Once computed, the cached size is returned even if the columns change later.
		if ( cachedRowSize != null )
			return cachedRowSize;

		int columnCount = getColumnCount();

		// Zero columns means the column list has not been read yet, so the size cannot be known
		// and the call fails instead of caching a wrong value.
		if ( columnCount <= 0 )
			throw new RuntimeException("TableName:" + tableName + " columns unknown! First, open the data file!");

		// fixed bytes per row plus the database's row header size
		int rtn = 4 + 1 + 1 + 1 + (database == null ? 0 : database.getRowHeaderSize());

		// Adds the line end. For example, with a row header of 2, a line end of 1 and two columns
		// storing 10 and 4 bytes, the size is 7 + 2 + 1 + 10 + 4 = 24.
		rtn += midavia.common.Constants.LINE_END_LENGTH;

		ArrayList list = getColumns();
		// Loops up to getColumnCount and casts each entry to ColumnMeta, so the list must hold at
		// least that many entries, all of that type.
		for (int i = 0; i < columnCount; i++)
		{
			ColumnMeta column = (ColumnMeta) list.get(i);

			rtn += column.getStoreSize();
		}

		cachedRowSize = rtn;
		return rtn;
	}

	public String getProcessTableAlias()
	{
		return processTableAlias;
	}

	public void setProcessTableAlias(String processTableAlias)
	{
		this.processTableAlias = processTableAlias;
	}

	// the qualifier the table is known by in a statement: its alias, else its lower-cased name
	public String getLabel()
	{
		if ( processTableAlias != null )
			return processTableAlias;

		return CommonUtil.toLowerEnglish(tableName);
	}

	// records that the cached reference has just been used
	public void touch()
	{
		this.lastAccessTime = System.currentTimeMillis();
	}

	public int getInfoHeaderSize()
	{
		return infoHeaderSize;
	}

	public void setInfoHeaderSize(int infoHeaderSize)
	{
		this.infoHeaderSize = infoHeaderSize;
	}

	public int getDataOffset()
	{
		return dataOffset;
	}

	public void setDataOffset(int dataOffset)
	{
		this.dataOffset = dataOffset;
	}

	public boolean isEncoded()
	{
		return encoded;
	}

	public void setEncoded(boolean encoded)
	{
		this.encoded = encoded;
	}

	public boolean isLongDataEncoded()
	{
		return longDataEncoded;
	}

	public void setLongDataEncoded(boolean longDataEncoded)
	{
		this.longDataEncoded = longDataEncoded;
	}

	public String getDataCharset()
	{
		return dataCharset;
	}

	public void setDataCharset(String dataCharset)
	{
		this.dataCharset = dataCharset;
	}

	public String getLongDataCharset()
	{
		return longDataCharset;
	}

	public void setLongDataCharset(String longDataCharset)
	{
		this.longDataCharset = longDataCharset;
	}

	public double getTableVersion()
	{
		return tableVersion;
	}

	public void setTableVersion(double tableVersion)
	{
		this.tableVersion = tableVersion;
	}

	public double getLastVersion()
	{
		return lastVersion;
	}

	public void setLastVersion(double lastVersion)
	{
		this.lastVersion = lastVersion;
	}

	/**
	 * Derived from getDataFileName and cached only once non-null, so a null result is worked out
	 * again on every call.
	 */
	public String getLongDataFileName()
	{
		if ( cachedLongDataFileName == null )
		{
			cachedLongDataFileName = CommonUtil.getDbFileName(getDataFileName());
		}

		return cachedLongDataFileName;
	}

	@Override
	public String toString()
	{
		StringBuilder s = new StringBuilder();

		s.append(getClass().getSimpleName());
		s.append("; tableName:" + this.tableName);
		s.append(", tableVersion:" + this.tableVersion);
		// Tests the field directly, so no data path is built here. When a path exists, however,
		// this can trigger the long name's derivation and caching.
		if ( dataFileName != null )
			s.append(", tableLongDataFileName:" + getLongDataFileName());
		if ( this.processTableAlias != null )
			s.append(", processTableAlias:" + this.processTableAlias);
		if ( this.infoHeaderSize != 0 )
			s.append(", infoHeaderSize:" + this.infoHeaderSize);
		// Puts the column list on its own line after the header fields.
		s.append(CommonUtil.lineSeparator);
		s.append(", listColumn:" + getColumns());

		return s.toString();
	}
}
