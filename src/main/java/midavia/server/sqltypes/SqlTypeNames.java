/*
 * Upper-case type names that SqlTypeChecks compares column types against. Constant names do not
 * always match their values: Bytea holds "BLOB" and LongVarchar holds "LONGCHAR", so the checks
 * depend on the values.
 */
package midavia.server.sqltypes;

public class SqlTypeNames {
  public static final String Varchar="VARCHAR";
  public static final String Char="CHAR";  
  public static final String Text="TEXT";  
  public static final String LongVarchar="LONGCHAR";
  public static final String LongText="LONGTEXT";
  
  public static final String BigInt="BIGINT";
  public static final String Bigserial="BIGSERIAL";
  /**
   * Both INT8 and INTEGER start with INT, so SqlTypeChecks.isInteger matches them and isBigint
   * does not.
   */
  public static final String BigInt8="INT8"; 
  public static final String BigInt8_2="INTEGER"; 
  
  public static final String BigInt4="INT";
  public static final String BigInt4_2="INT4";
  public static final String SmallInt="SMALLINT";
  public static final String SmallInt2="INT2";
  public static final String Byte="BYTE";
  
  public static final String Boolean="BOOLEAN";
  public static final String Decimal="DECIMAL";  
  public static final String Number="NUMBER";  
  public static final String Numeric="NUMERIC";
  public static final String Money="MONEY";
  public static final String BigDecimal="BIGDECIMAL";
  
  public static final String Date="DATE";
  public static final String Timestamp="TIMESTAMP";
  
  public static final String Bytea="BLOB";
  public static final String Oid="LONGRAW";
  public static final String LongBlob="LONGBINARY";
}
