package midavia.server.sqltypes;

import midavia.server.common.Util;

public class SqlTypeChecks {
  //Char,VarChar,Text,LongChar
  public static boolean isVarchar(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.Varchar);
    return val;
  }
  public static boolean isText(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.Text);
    return val;
  }
  public static boolean isChar(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.Char);
    return val;
  }
  
  public static boolean isLongChar(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.LongVarchar);
    return val;
  }
  public static boolean isLongText(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.LongText);
    return val;
  }
  
  public static boolean isCharacter(String sqlType){
    boolean val=isVarchar(sqlType)||isText(sqlType)||isChar(sqlType);
    return val;
  }
  
  public static boolean isLongCharacter(String sqlType){
    boolean val=isLongChar(sqlType)||isLongText(sqlType);
    return val;
  }

  public static boolean isString(String sqlType){
    boolean val=isCharacter(sqlType)||isLongCharacter(sqlType);
    return val;
  }
  
  public static boolean isInteger(String sqlType){
    if(sqlType==null)
      return false; 
    boolean val=sqlType.startsWith("INT");
    return val;
  }
  public static boolean isBigint(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.BigInt);
    return val;
  }
  public static boolean isBigserial(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.Bigserial);
    return val;
  }
  public static boolean isBigintLike(String sqlType){
    boolean val=isBigint(sqlType)||isBigserial(sqlType);
    return val;
  }
  public static boolean isSmallint(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.SmallInt);
    return val;
  }
  public static boolean isByte(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.Byte);
    return val;
  }
  
  
  public static boolean isIntegral(String sqlType){
    boolean val=isInteger(sqlType)||isSmallint(sqlType);
    return val;
  }
  public static boolean isWholeNumber(String sqlType){
    boolean val=isIntegral(sqlType)||isBigintLike(sqlType)||isByte(sqlType);
    return val;
  }
  
  public static boolean isDecimal(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.Decimal);
    return val;
  }
  public static boolean isBigDecimal(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.BigDecimal);
    return val;
  }
  public static boolean isDecimalLike(String sqlType){
    boolean val=isDecimal(sqlType)||isBigDecimal(sqlType);
    return val;
  }
  
  public static boolean isDate(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.Date);
    return val;
  }
  public static boolean isTimestamp(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.Timestamp);
    return val;
  }
  public static boolean isDateTime(String sqlType){
    boolean val= isDate(sqlType)||isTimestamp(sqlType);
    return val;
  }
  public static boolean isNumeric(String sqlType){
    boolean val=isWholeNumber(sqlType)||isDecimalLike(sqlType)||isNumberLike(sqlType);
    return val;
  }  
  private static boolean isMoney(String sqlType){
    boolean val = sqlType!=null&&sqlType.equalsIgnoreCase(SqlTypeNames.Money);
    return val;
  }
  private static boolean isNumberName(String sqlType){
    boolean val = sqlType!=null&&sqlType.equalsIgnoreCase(SqlTypeNames.Number);
    return val;
  }  
  private static boolean isNumericName(String sqlType){
    boolean val = sqlType!=null&&sqlType.equalsIgnoreCase(SqlTypeNames.Numeric);
    return val;
  }
  private static boolean isNumberLike(String sqlType){
    boolean val=isNumberName(sqlType)||isMoney(sqlType)||isNumericName(sqlType);
    return val;
  }
  public static boolean isBlob(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.Bytea);
    return val;
  }
  public static boolean isLongBinary(String sqlType){
    boolean val=sqlType!=null&&sqlType.equals(SqlTypeNames.LongBlob);
    return val;
  }
  public static boolean isBinary(String sqlType){
    boolean val=isBlob(sqlType)||isLongBinary(sqlType);
    return val;
  }
  
  public static String toSqlLiteral(String s,String columnType){
    if(Util.isEmpty(s))
      return "null";
    String literalStr;
    if(SqlTypeChecks.isString(columnType)){
      literalStr=Util.quoteSingle(s);
    }
    else if(SqlTypeChecks.isDecimal(columnType)||SqlTypeChecks.isBigDecimal(columnType)||SqlTypeChecks.isNumberLike(columnType)){
      literalStr=Util.replaceAll(s,",",".");
    }
    else if(SqlTypeChecks.isDate(columnType)){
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
      literalStr="null";
    }
    else{
      literalStr=s;
    }
    return literalStr;
  }//end method  
}
