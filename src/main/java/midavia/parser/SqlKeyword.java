/*
 * Defines the vocabulary of the SQL dialect as public string constants: character sets for
 * classifying single characters, keywords for commands, operators, functions and column types, and
 * a few multi-word phrases. The class has no state or methods. SqlTokenizer uses WHITESPACE_CHARS
 * as its default delimiter set. Most constants are uppercase, so comparing input with them by
 * equals matches only uppercase text.
 */
package midavia.parser;

/** Standard SQL keywords.
 */
public class SqlKeyword {

   //spaces
   public static final String WHITESPACE_CHARS = " \t\n\r\f";
   
   /**
    * Each character is one operator, matching PLUS, MINUS, MULTIPLY and DIVIDE; the % of MODULO is
    * not in this set.
    */
   public static final String ARITHMETIC_OPERATORS = "+-*/";

   /**
    * Characters from which the comparison operators below are built, including the two-character
    * forms such as <=, >=, <> and !=.
    */
   public static final String COMPARISON_CHARS = "=<>!";

   //standard commands
   public static final String SELECT = "SELECT";
   public static final String FROM = "FROM";
   public static final String WHERE = "WHERE";
   public static final String GROUP = "GROUP";
   public static final String BY = "BY";
   /**
    * GROUP_BY and ORDER_BY hold two words joined by one space; splitting on whitespace yields
    * GROUP and BY as separate tokens, so these forms match only text rejoined with single spaces,
    * as joinTokens does.
    */
   public static final String GROUP_BY = "GROUP BY";
   public static final String ORDER = "ORDER";
   public static final String ORDER_BY = "ORDER BY";
   public static final String TO = "TO";
   public static final String ASC = "ASC";
   public static final String DESC = "DESC";

   //standard logical operators
   public static final String OR = "OR";
   public static final String AND = "AND";

   //standard comparison operators
   public static final String EQUALS = "=";
   public static final String LESS = "<";
   public static final String LESS_EQUAL = "<=";
   /**
    * Holds the characters of LESS_EQUAL in reverse order; exact string comparison needs both
    * constants to cover both spellings.
    */
   public static final String LESS_EQUAL_ALT = "=<";
   public static final String GREATER = ">";
   public static final String GREATER_EQUAL = ">=";
   /**
    * Holds the characters of GREATER_EQUAL in reverse order, but it is a separate constant with
    * its own name.
    */
   public static final String ARROW = "=>";
   public static final String NOT_EQUAL = "<>";
   /**
    * The exclamation mark in this spelling is why COMPARISON_CHARS includes it.
    */
   public static final String NOT_EQUAL_ALT = "!=";
   public static final String LIKE = "LIKE";
   public static final String NOT = "NOT";
   /**
    * Contains a space, like GROUP_BY, so it matches only two words rejoined with a single space.
    */
   public static final String NOT_LIKE = "NOT LIKE";
   public static final String IS = "IS";
   /**
    * The SQL keyword as text, not a Java null reference.
    */
   public static final String NULL = "NULL";
   public static final String AS = "AS";
 
   //standard arithmetic operators
   public static final String PLUS = "+";
   public static final String MINUS = "-";
   public static final String MULTIPLY = "*";
   public static final String DIVIDE = "/";
   /**
    * The operator form; MOD below is the function name, a separate constant.
    */
   public static final String MODULO = "%";

   //standard named values
   public static final String TRUE = "TRUE";
   public static final String FALSE = "FALSE";

   //join
   public static final String ON = "ON";
   public static final String CROSS = "CROSS";
   public static final String INNER = "INNER";
   public static final String JOIN = "JOIN";
   
   //aggregated functions
   public static final String COUNT = "COUNT";
   public static final String SUM = "SUM";
   public static final String MIN = "MIN";
   public static final String MAX = "MAX";
   
   //null and conditional functions
   public static final String ISNULL = "ISNULL";
   /**
    * IFVALUE and CASEVALUE are function names of this dialect, grouped with ISNULL.
    */
   public static final String IFVALUE = "IFVALUE";
   public static final String CASEVALUE = "CASEVALUE";
   
   //string functions
   public static final String UPPER = "UPPER";
   public static final String LOWER = "LOWER";
   public static final String TRIM = "TRIM";
   public static final String SUBSTR = "SUBSTR";
   public static final String STRLEN = "STRLEN";
   public static final String INSTR = "INSTR";
   public static final String INSTRSET = "INSTRSET";

   //numeric functions
   public static final String MOD = "MOD";
   public static final String ROUND = "ROUND";
   public static final String FLOOR = "FLOOR";

   //date functions
   public static final String DATEFROMSTR = "DATEFROMSTR";
   public static final String STRFROMDATE = "STRFROMDATE";
   public static final String STRFROMNUMBER = "STRFROMNUMBER";
   public static final String DATEDIFMONTH = "DATEDIFMONTH";

   //pseudo functions
   public static final String SEQUENCE_NEXT_VALUE ="SequenceNextValue";
   public static final String SEQUENCE_CURRENT_VALUE ="SequenceCurrentValue";
   public static final String TODAY = "TODAY";
   public static final String NOW = "NOW";
   public static final String CURDATE = "CURDATE";
   public static final String CURDATETIME = "CURDATETIME";
   public static final String CURDATETIMESTAMP = "CURDATETIMESTAMP";
   /**
    * YEAR through SECOND are grouped with the pseudo functions here, not with the date functions
    * above.
    */
   public static final String YEAR = "YEAR";
   public static final String MONTH = "MONTH";
   public static final String DAY = "DAY";
   public static final String WEEKDAY = "WEEKDAY";
   public static final String HOUR = "HOUR";
   public static final String MINUTE = "MINUTE";
   public static final String SECOND = "SECOND";
   public static final String CURDATENUMBER = "CURDATENUMBER";
   public static final String CURDATETIMENUMBER = "CURDATETIMENUMBER";
   public static final String CURDATETIMESTAMPNUMBER = "CURDATETIMESTAMPNUMBER";
   public static final String CURTIMENUMBER = "CURTIMENUMBER";
   public static final String CURTIMESTAMPNUMBER = "CURTIMESTAMPNUMBER";
   public static final String BINARYFROMFILE = "BINARYFROMFILE";

   //data definition commands
   public static final String GRANT = "GRANT";   
   /**
    * BUILD sits with the data definition commands next to CREATE, DROP and GRANT.
    */
   public static final String CREATE = "CREATE";
   public static final String BUILD = "BUILD";
   public static final String TABLE = "TABLE";
   public static final String INDEX = "INDEX";
   public static final String DROP = "DROP";

   //data manipulation commands
   public static final String INSERT = "INSERT";
   public static final String INTO = "INTO";
   public static final String VALUES = "VALUES";
   public static final String UPDATE = "UPDATE";
   public static final String SET = "SET";
   public static final String DELETE = "DELETE";
   
   //table modifications commands
   public static final String ALTER = "ALTER";
   /**
    * ALTER, MODIFY, ADD and RENAME are grouped as the words for changing an existing table.
    */
   public static final String MODIFY = "MODIFY";
   public static final String ADD = "ADD";
   public static final String RENAME = "RENAME";
   
   //index attributes
   public static final String UNIQUE = "UNIQUE";
   
   //security specific keywords
   public static final String USER = "USER";
   /**
    * USER and PASSWORD are grouped as the security keywords.
    */
   public static final String PASSWORD = "PASSWORD";

   //sequence keyword
   public static final String SEQUENCE = "SEQUENCE";

   //standard column types
   public static final String VARCHAR = "VARCHAR";
   /**
    * Several names below name the same kind of column in different spellings, such as INT, INT4
    * and INTEGER, or BIGINT and INT8; each is a separate constant and nothing here groups them.
    */
   public static final String CHAR = "CHAR";
   public static final String TEXT = "TEXT";
   public static final String LONGCHAR = "LONGCHAR";
   public static final String LONGTEXT = "LONGTEXT";
   public static final String BIGINT = "BIGINT";
   public static final String BIGSERIAL = "BIGSERIAL";
   public static final String INT8 = "INT8";
   public static final String INTEGER = "INTEGER";
   public static final String INT = "INT";
   public static final String INT4 = "INT4";
   public static final String SMALLINT = "SMALLINT";
   public static final String INT2 = "INT2";
   public static final String BYTE = "BYTE";
   public static final String BOOLEAN = "BOOLEAN";
   public static final String DECIMAL = "DECIMAL";
   public static final String NUMBER = "NUMBER";
   public static final String NUMERIC = "NUMERIC";
   public static final String MONEY = "MONEY";
   public static final String BIGDECIMAL = "BIGDECIMAL";
   public static final String DATE = "DATE";
   public static final String TIMESTAMP = "TIMESTAMP";
   /**
    * BLOB, LONGRAW and LONGBINARY close the list as the binary column type names.
    */
   public static final String BLOB = "BLOB";
   public static final String LONGRAW = "LONGRAW";
   public static final String LONGBINARY = "LONGBINARY";

}
