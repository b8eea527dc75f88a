/*
 * Holds constants shared across the database code: file-name prefixes, user and grant names,
 * section and key strings, sequence-table column names, size limits, timeouts and single-byte
 * codes built from character literals. Except for LINE_END_LENGTH, which calls String.length(),
 * every field is set by a constant expression. Java copies such values into each class that uses
 * them, so a changed value takes effect there only after those classes are recompiled. Several
 * byte codes share a value under different names, so a comparison against one name also matches
 * the other.
 */
package midavia.common;

public class Constants {
  /**
   * These flags are compile-time constants, so branches guarded by them can be dropped when
   * dependent code is compiled.
   */
  public static final boolean KEEP_DOCUMENTS = true;
  public static final boolean CASE_INSENSITIVE = true;  //case insensitive
  public static final boolean WRITE_TABLE_COLUMNS_CFG = false;  //写 TableColumns.cfg
  /**
   * The three factors are doubles, so multiplying an int by one of them gives a double that must
   * be cast back to an int.
   */
  public static final double FACTOR_1_2  = 1.2;  //byte Array 转 int的factor
  public static final double FACTOR_1_1 = 1.1;  //byte Array 到 int的factor
  public static final double FACTOR_1_3 = 1.3;  //toByteArray的factor
  public static final boolean COLUMN_NAMES_CASE_INSENSITIVE = true;  //列名大小写不敏感，表名必须小写

  public static final String DB_PREFIX = "sdb";  //数据库文件名前缀
  public static final String TABLE_PREFIX = "stb"; //表文件名前缀
  public static final String INDEX_PREFIX = "sin"; //索引文件名前缀
  public static final String DATA_PREFIX = "sdt"; //数据文件名前缀
  public static final String USER_TYPE_A = "A";//一般用户
  public static final String USER_TYPE_M = "M";//多网点用户
  public static final String ADMIN_TYPE = "Adm";//管理员用户
  public static final String MNP_TYPE = "Mnp";
  public static final String ADMIN_USER = "admin";//管理员用户名称
  public static final String TEST_USER = "test";//测试用户名称
  /**
   * Byte limits must stay within 127; a larger literal assigned to a byte field will not compile
   * without a cast.
   */
  public static final byte LOG_ITEM_MAX_LENGTH = 20;//日志单项限长
  public static final String SEQUENCE_TABLE_NAME = "_DB_Sequence";//系统序列表
  public static final String SEQUENCE_NAME_COLUMN = "SequenceName";

  public static final byte CURRENT_VALUE_MAX_LENGTH = 20;//当前序列值列限长
  public static final String CURRENT_VALUE_COLUMN = "CurrentValue";//当前序列值列名
  public static final String INCREMENT_COLUMN = "Increment";//序列递增值列名
  public static final String MIN_VALUE_COLUMN = "MinValue";//序列最小值列名
  public static final String MAX_VALUE_COLUMN = "MaxValue";//序列最大值列名
  public static final String CYCLE_COLUMN = "Cycle";//序列循环列名
  public static final byte NAME_COLUMN_MAX_LENGTH = 20;//名称列限定长
  public static final byte IP_COLUMN_MAX_LENGTH = 30;//IP地址列限定长
  public static final String DB_ATTRIBUTES_KEY = "DbAttributes";
  //读写锁等待时间
  public static final long LOCK_WAIT_MILLIS = 2 * 60 * 1000;
  //校验间隔时间
  public static final short CHECK_INTERVAL = 60;
  //数据文件扫描间隔时间
  public static final short DATA_SCAN_INTERVAL = 61;
  //连接锁超时时间
  public static final short CONNECTION_LOCK_TIMEOUT = 2 * 60;
  //阻塞周期时间
  public static final short BLOCK_PERIOD = 24;
  //超级数据分片数据比阈值
  public static final short DATA_FRAGMENT_THRESHOLD = 48;
  /**
   * Built from DB_ATTRIBUTES_KEY, giving "[DbAttributes]", so renaming the key also renames the
   * section; DB_CONNECTION_SECTION is a literal and follows no key.
   */
  public static final String DB_ATTRIBUTES_SECTION = "[" + DB_ATTRIBUTES_KEY + "]";
  public static final String DB_USER_KEY = "DbUser";
  public static final String DB_CONNECTION_SECTION = "[DbConnection]";
  public static final String SCAN_DELETED_ROWS_KEY = "ScanDeletedRows";
  public static final String DB_USERS_KEY = "DbUsers";
  public static final String DB_CONNECTIONS_KEY = "DbConnections";
  public static final String TABLE_COLUMNS_KEY = "TableColumns";
  public static final String TABLE_INDEXES_KEY = "TableIndexes";
  public static final String DB_USER_OBJ_GRANTS_KEY = "DbUserObjGrants";
  public static final String GENERIC_TYPE = "Generic";
  //结构信息
  public static final String NAME_KEY = "name";
  /**
   * These keys are matched by exact string, so their mixed case must be kept as written.
   */
  public static final String DB_TYPE_KEY = "dbType";
  public static final String DB_MAX_CON_KEY = "dbMaxCon";
  public static final String FILE_ENCODING_KEY = "fileEncoding";
  public static final String VERSION_KEY = "version";
  public static final String DB_ENCODE_KEY = "dbEncode";
  public static final String UNIQUE_KEY = "unique";
  public static final String FIELDS_KEY = "fields";
  //数据库信息
  public static final String BUSY_KEY = "busy";
  public static final String LAST_OPEN_REFRESH_TIME_KEY = "lastOpenRefreshTime";
  public static final String START_TIME_KEY = "startTime";
  public static final String CON_KEY = "con";
  public static final String CON_ID_KEY = "conId";
  public static final String ROW_START_KEY = "RowStart";
  public static final String ROW_END_KEY = "RowEnd";
  //计数状态
  public static final byte COUNT_STATUS_ZERO = 0;
  public static final byte COUNT_STATUS_ONE = 1;
  public static final byte COUNT_STATUS_TWO = 2;
  public static final String PASS_KEY = "pass";
  //授予列表
  public static final String GRANTS_KEY = "Grants";
  /**
   * ALL and NONE head both option lists below.
   */
  public static final String GRANT_ALL = "ALL";
  public static final String GRANT_NONE = "NONE";
  //用户对象操作授予
  public static final String GRANT_BUILD_TABLE = "BUILDTABLE";
  public static final String GRANT_DROP_TABLE = "DROPTABLE";
  public static final String GRANT_RENAME_TABLE = "RENAMETABLE";
  public static final String GRANT_BUILD_USER = "BUILDUSER";
  public static final String GRANT_DROP_USER = "DROPUSER";
  public static final String GRANT_ALTER_USER = "ALTERUSER";
  /**
   * Evaluates to "ALL,NONE,BUILDTABLE,DROPTABLE,RENAMETABLE,BUILDUSER,DROPUSER,ALTERUSER": eight
   * names separated by commas with no spaces. A new user grant constant must also be appended here
   * to appear in the list.
   */
  public static final String GRANT_OPTIONS_USER =
      GRANT_ALL + "," +
      GRANT_NONE + "," +
      GRANT_BUILD_TABLE + "," +
      GRANT_DROP_TABLE + "," +
      GRANT_RENAME_TABLE + "," +
      GRANT_BUILD_USER + "," +
      GRANT_DROP_USER + "," +
      GRANT_ALTER_USER;

//表对象操作授予
  public static final String GRANT_ALTER_TABLE = "ALTERTABLE";
  public static final String GRANT_BUILD_INDEX = "BUILDINDEX";
  public static final String GRANT_DROP_INDEX = "DROPINDEX";
  public static final String GRANT_SELECT = "SELECT";
  public static final String GRANT_INSERT = "INSERT";
  public static final String GRANT_UPDATE = "UPDATE";
  public static final String GRANT_DELETE = "DELETE";
  /**
   * Evaluates to "ALL,NONE,ALTERTABLE,BUILDINDEX,DROPINDEX,SELECT,INSERT,UPDATE,DELETE": nine
   * comma-separated names with no spaces.
   */
  public static final String GRANT_OPTIONS_OBJ =
      GRANT_ALL + "," +
      GRANT_NONE + "," +
      GRANT_ALTER_TABLE + "," +
      GRANT_BUILD_INDEX + "," +
      GRANT_DROP_INDEX + "," +
      GRANT_SELECT + "," +
      GRANT_INSERT + "," +
      GRANT_UPDATE + "," +
      GRANT_DELETE;

  public static final String KEY_MAIN_GROUP = "KeyMainGroup";
  public static final String KEY_SUB_GROUP = "KeySubGroup";
  public static final String KEY = "Key";
  public static final String VALUE_KEY = "Value";
  public static final short GET_KEY_VALUE_MAX_LENGTH = 20;//get keyValue < 20 bytes
  public static final short GET_KEY_GROUP_NAME_MAX_LENGTH = 20;//get keyGroupName < 20 bytes
  public static final short SET_KEY_VALUE_MAX_LENGTH = 50;//set keyValue < 50 bytes
  public static final short SET_KEY_GROUP_NAME_MAX_LENGTH = 200;//set keyGroupName < 200 bytes
  /**
   * Four distinct key-value states, 0 to 3.
   */
  public static final byte KEY_VALUE_UNCHANGED = 0;//no changes to keyValue
  public static final byte KEY_VALUE_CHANGED = 1;//keyValue has changed
  public static final byte KEY_VALUE_INSERT_NEEDED = 2;//need to insert new keyValue
  public static final byte KEY_VALUE_INSERT_FAILED = 3;//insert keyValue failed
  public static final String FILE_TYPE = "file";
  public static final String COMMENT_PREFIX = "//";
  public static final short SEPARATOR_LINE_MIN_LENGTH = 100;  //分隔符行最小限定长
  public static final short SEPARATOR_MAX_LENGTH = 50; //分隔符最大限定长
  public static final String UTF8_CHARSET = "UTF-8";
  /**
   * The square brackets in these sample statements are literal characters of the strings.
   */
  public static final String SAMPLE_INSERT_SQL = "Insert into Table(X,Y,Z) values(1,'Test',3.5)";
  public static final String SAMPLE_UPDATE_SQL = "Update Table Set X = 1, Y = 'Test' [Where Z <= 100]";
  public static final String SAMPLE_DELETE_SQL = "Delete from Table [where ID = 33]";

  /**
   * The mode values are 0, 1 and 3; no constant here has the value 2.
   */
  public static final byte MODE_ZERO = 0;
  public static final byte MODE_ONE = 1;
  public static final byte MODE_THREE = 3;
  public static final byte STATUS_PLUS = (byte) '+';
  /**
   * Character codes, not numbers: STATUS_ONE is 49 (the code of '1'), unlike COUNT_1, which is 1;
   * STATUS_PLUS is 43 and STATUS_MINUS is 45.
   */
  public static final byte STATUS_ONE = (byte) '1';
  public static final byte STATUS_STAR = (byte) '*';
  public static final byte STATUS_TWO = (byte) '2';
  public static final byte STATUS_MINUS = (byte) '-';
  public static final byte STATUS_ZERO = (byte) '0';
  public static final byte STATUS_B = (byte) 'b';
  public static final byte STATUS_NINE = (byte) '9';
  /**
   * SIZE_4000 is a short because 4000 exceeds the byte range; the other sizes fit in a byte.
   */
  public static final short SIZE_4000 = 4000;
  public static final byte SIZE_40 = 40;
  public static final byte SIZE_30 = 30;
  public static final byte SIZE_18 = 18;
  public static final byte SIZE_14 = 14;
  public static final byte SIZE_13 = 13;
  public static final byte SIZE_15 = 15;
  public static final byte SIZE_10 = 10;
  public static final byte SIZE_9 = 9;
  public static final byte SIZE_7 = 7;
  public static final byte SIZE_6 = 6;
  public static final byte SIZE_4 = 4;
  public static final byte WIDTH_4 = 4;
  public static final byte SIZE_3 = 3;
  public static final byte SIZE_2 = 2;
  public static final byte WIDTH_3 = 3;
  public static final byte WIDTH_2 = 2;
  /**
   * LETTER_C equals MARK_C, LETTER_B equals STATUS_B, LETTER_D equals DML_DELETE and LETTER_I
   * equals DML_INSERT, since each pair is built from the same character.
   */
  public static final byte LETTER_C = (byte) 'c';
  public static final byte LETTER_L = (byte) 'l';
  public static final byte LETTER_I = (byte) 'i';
  public static final byte LETTER_S = (byte) 's';
  public static final byte LETTER_B = (byte) 'b';
  public static final byte LETTER_D = (byte) 'd';
  public static final byte LETTER_T = (byte) 't';
  public static final byte LETTER_N = (byte) 'n';
  public static final byte LETTER_E = (byte) 'e';
  public static final byte LETTER_UPPER_C = (byte) 'C';
  public static final byte LETTER_UPPER_B = (byte) 'B';
  public static final String LINE_END = "\r\n";
  public static final String TEXT_12 = "12";
  /**
   * Computed with String.length(), so it is 2 and is read from this class at run time rather than
   * copied into callers.
   */
  public static final byte LINE_END_LENGTH = (byte) LINE_END.length();
  public static final byte OFFSET_1 = 1;
  public static final byte OFFSET_5 = (byte) 5;
  public static final byte LENGTH_1 = (byte) 1;
  public static final byte OFFSET_7 = (byte) 7;
  public static final byte LENGTH_24 = (byte) 24;
  public static final byte LENGTH_65 = (byte) 65;
  public static final byte LENGTH_7 = (byte) 7;
  public static final byte LENGTH_13 = (byte) 13;
  public static final byte COUNT_1 = (byte) 1;
  public static final byte LENGTH_20 = (byte) 20;
  public static final byte MARK_C = (byte) 'c';
  public static final byte MARK_N = (byte) 'n';
  /**
   * OP_PLUS equals STATUS_PLUS, OP_MINUS equals STATUS_MINUS and OP_MULTIPLY equals STATUS_STAR.
   */
  public static final byte OP_PLUS = (byte) '+';
  public static final byte OP_MINUS = (byte) '-';
  public static final byte OP_MULTIPLY = (byte) '*';
  public static final byte OP_DIVIDE = (byte) '/';

  public static final byte CONNECTION_VALID = 1;//连接有效
  public static final byte USER_CAN_CREATE_TABLE = 16;//此用户可创建表
  public static final byte USER_CAN_DELETE = 17;//此用户可删除
  /**
   * The code of '@' is 64.
   */
  public static final byte DEFAULT_NEW_VERSION = (byte) '@';//默认新版本
  public static final byte MARK_P = (byte) 'P';
  /**
   * TempRowTable compares a row's temp status against DML_UPDATE and DML_DELETE and throws on any
   * other value in its delete paths.
   */
  public static final byte DML_INSERT = (byte) 'i';
  public static final byte DML_UPDATE = (byte) 'u';
  public static final byte DML_DELETE = (byte) 'd';
  /**
   * BILLION is below the int maximum of 2147483647, but doubling it in int arithmetic would
   * overflow; TWO_HUNDRED_MILLION is four times FIFTY_MILLION.
   */
  public static final int BILLION = 1000000000;
  public static final int FIFTY_MILLION = 50000000;
  public static final int TWO_HUNDRED_MILLION = 200000000;
  /**
   * These evaluate to 65536 and 262144.
   */
  public static final int SIZE_64K = 64 * 1024;
  public static final int SIZE_256K = 256 * 1024;

}
