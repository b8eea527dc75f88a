/*
 * Classifies column type names by comparing them with the SqlTypeNames constants. Most checks are
 * exact, case-sensitive matches that return false for null. Group checks such as isString,
 * isWholeNumber and isNumeric combine them. toSqlLiteral uses these groups to turn a user-entered
 * value into SQL literal text for its column type.
 */
package midavia.server.sqltypes;

import midavia.server.common.Util;

public class SqlTypeChecks {
  //Char,VarChar,Text,LongChar
  public static boolean isVarchar(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.Varchar);
  }
  public static boolean isText(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.Text);
  }
  public static boolean isChar(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.Char);
  }
  
  public static boolean isLongChar(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.LongVarchar);
  }
  public static boolean isLongText(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.LongText);
  }
  
  public static boolean isCharacter(String sqlType){
    return isVarchar(sqlType)||isText(sqlType)||isChar(sqlType);
  }
  
  public static boolean isLongCharacter(String sqlType){
    return isLongChar(sqlType)||isLongText(sqlType);
  }

  public static boolean isString(String sqlType){
    return isCharacter(sqlType)||isLongCharacter(sqlType);
  }
  
  /**
   * Matches any name starting with "INT", so INT, INT2, INT4, INT8 and INTEGER all count here
   * rather than under isBigint. SMALLINT does not start with INT and is caught by isSmallint.
   */
  public static boolean isInteger(String sqlType){
    if(sqlType==null)
      return false; 
    return sqlType.startsWith("INT");
  }
  public static boolean isBigint(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.BigInt);
  }
  public static boolean isBigserial(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.Bigserial);
  }
  public static boolean isBigintLike(String sqlType){
    return isBigint(sqlType)||isBigserial(sqlType);
  }
  public static boolean isSmallint(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.SmallInt);
  }
  public static boolean isByte(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.Byte);
  }
  
  
  public static boolean isIntegral(String sqlType){
    return isInteger(sqlType)||isSmallint(sqlType);
  }
  public static boolean isWholeNumber(String sqlType){
    return isIntegral(sqlType)||isBigintLike(sqlType)||isByte(sqlType);
  }
  
  public static boolean isDecimal(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.Decimal);
  }
  public static boolean isBigDecimal(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.BigDecimal);
  }
  public static boolean isDecimalLike(String sqlType){
    return isDecimal(sqlType)||isBigDecimal(sqlType);
  }
  
  public static boolean isDate(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.Date);
  }
  public static boolean isTimestamp(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.Timestamp);
  }
  public static boolean isDateTime(String sqlType){
    return isDate(sqlType)||isTimestamp(sqlType);
  }
  /**
   * Also true for NUMBER, NUMERIC and MONEY through the private checks below.
   */
  public static boolean isNumeric(String sqlType){
    return isWholeNumber(sqlType)||isDecimalLike(sqlType)||isNumberLike(sqlType);
  }  
  /**
   * Unlike the other checks, these three ignore case, so "money" or "Numeric" also match.
   */
  private static boolean isMoney(String sqlType){
    return sqlType!=null&&sqlType.equalsIgnoreCase(SqlTypeNames.Money);
  }
  private static boolean isNumberName(String sqlType){
    return sqlType!=null&&sqlType.equalsIgnoreCase(SqlTypeNames.Number);
  }  
  private static boolean isNumericName(String sqlType){
    return sqlType!=null&&sqlType.equalsIgnoreCase(SqlTypeNames.Numeric);
  }
  private static boolean isNumberLike(String sqlType){
    return isNumberName(sqlType)||isMoney(sqlType)||isNumericName(sqlType);
  }
  /**
   * Compares with SqlTypeNames.Bytea, whose value is "BLOB"; the "LONGRAW" value held in Oid is
   * not treated as binary.
   */
  public static boolean isBlob(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.Bytea);
  }
  public static boolean isLongBinary(String sqlType){
    return sqlType!=null&&sqlType.equals(SqlTypeNames.LongBlob);
  }
  public static boolean isBinary(String sqlType){
    return isBlob(sqlType)||isLongBinary(sqlType);
  }
  
  /**
   * Chooses literal text by column type. Input that Util.isEmpty reports empty becomes null, and
   * strings are quoted with Util.quoteSingle. Types that match no branch, such as BOOLEAN or INT,
   * pass through unchanged, so "42" stays 42.
   */
  public static String toSqlLiteral(String s,String columnType){
    if(Util.isEmpty(s))
      return "null";
    String literalStr;
    if(SqlTypeChecks.isString(columnType)){
      literalStr=Util.quoteSingle(s);
    }
    else if(SqlTypeChecks.isDecimal(columnType)||SqlTypeChecks.isBigDecimal(columnType)||SqlTypeChecks.isNumberLike(columnType)){
      // Decimal commas become dots, so "12,5" is written as 12.5.
      literalStr=Util.replaceAll(s,",",".");
    }
    else if(SqlTypeChecks.isDate(columnType)){
      // Dates and timestamps become a DateFromStr call. It holds the value, normalized to the
      // pattern Util.getDatePatternFor picks, and that pattern, both single-quoted.
      String pattern=Util.getDatePatternFor(s);
      String formattedValue=Util.normalizeDateSeparator(s,pattern);
      literalStr="DateFromStr("+Util.quoteSingle(formattedValue)+","+Util.quoteSingle(pattern)+")";
    }
    else if(SqlTypeChecks.isTimestamp(columnType)){
      String pattern=Util.getDatePatternFor(s);
      String formattedValue=Util.normalizeDateSeparator(s,pattern);
      literalStr="DateFromStr("+Util.quoteSingle(formattedValue)+","+Util.quoteSingle(pattern)+")";
    }
    else if(SqlTypeChecks.isBinary(columnType)){
      // Binary values are never rendered; the literal null is used whatever the input.
      literalStr="null";
    }
    else{
      literalStr=s;
    }
    return literalStr;
  }//end method  
}
