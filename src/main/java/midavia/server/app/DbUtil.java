/*
 * Static helpers for the server. The getters read column and index descriptors stored as HashMaps
 * under fixed keys. connect opens a JDBC connection from a driver class name. The close methods
 * release JDBC resources without throwing, and toAsciiAlphanumeric reduces text to ASCII letters
 * and digits.
 */
package midavia.server.app;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import midavia.server.common.Util;

public class DbUtil {

  public static String getColumnName(HashMap mapColumn) {
    return (String)mapColumn.get("columnName");
  }

  public static String getColumnTypeName(HashMap mapColumn) {
    return (String)mapColumn.get("columnTypeName");
  }

  public static int getColumnDisplaySize(HashMap mapColumn) {
    return Util.toIntFromObject(mapColumn.get("columnDisplaySize"));
  }

  /**
   * True only when the indexUnique entry equals Boolean.TRUE.
   */
  public static boolean isIndexUnique(HashMap mapIndex) {
    return Util.isEqual((Boolean)mapIndex.get("indexUnique"), Boolean.TRUE);
  }
  public static boolean isColumnNotNull(HashMap mapColumn) {
    return Util.isEqual((Boolean)mapColumn.get("columnNotNull"), Boolean.TRUE);
  }

  public static String getIndexName(HashMap mapIndex) {
    return (String)mapIndex.get("indexName");
  }

  public static String getIndexColumnName(HashMap mapIndex) {
    return (String)mapIndex.get("indexColumnName");
  }

  /**
   * A null list counts as zero rows.
   */
  public static int getSize(ArrayList alResultset) {
    int size=(alResultset == null) ?
             0 : alResultset.size();
    return size;
  }

  public static Connection connect(String driverClassName,
                                    String url,
                                    String userName,
                                    String password) throws
      ClassNotFoundException, IllegalAccessException,
      InstantiationException, MalformedURLException, SQLException {
    // Loads and initializes the driver through Util.getClassLoader and instantiates it directly,
    // so it need not be registered with DriverManager.
    Class driverClass = Class.forName(driverClassName, true, Util.getClassLoader());
    Driver driver = (Driver) driverClass.newInstance();
    Connection res;
    Properties connectProps=new Properties();
    // A null user name or password is simply left out of the connection properties.
    if(userName!=null)
      connectProps.setProperty("user", userName);
    if(password!=null)
      connectProps.setProperty("password", password);
    // Driver.connect returns null for a URL the driver does not accept, and that null is returned
    // to the caller as is.
    res=driver.connect(url,connectProps);
    return res;
  }

  /**
   * Closing null counts as success; a failure is printed and reported as false rather than thrown,
   * so it can run inside finally blocks.
   */
  public static boolean closeResultSet(ResultSet rs){
    try{
      if(rs!=null)
        rs.close();
      return true;
    }
    catch(Exception e){
      e.printStackTrace();
      return false;
    }
  }
  public static boolean closeStatement(Statement stmt){
    try{
      if(stmt!=null)
        stmt.close();
      return true;
    }
    catch(Exception e){
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Maps ö, ç, ş, ı, ü, ğ and their capitals, including dotted İ, to plain ASCII, then drops every
   * character outside a-z, A-Z and 0-9. For example, "Şeker-2 ü" becomes "Seker2u".
   */
  public static String toAsciiAlphanumeric(String s){
    int size=Util.getLength(s);
    // A string whose length is zero or less is returned unchanged.
    if(size<=0)
      return s;
    StringBuffer sbChars=new StringBuffer();
    char c;
    boolean okay;
    for(int i=0;i<size;i++){
      c=s.charAt(i);

      // Transliteration comes first so these letters survive the ASCII filter below.
      if(c=='\u00f6')
        c='o';
      else if(c=='\u00d6')
        c='O';
      else if(c=='\u00e7')
        c='c';
      else if(c=='\u00c7')
        c='C';
      else if(c=='\u015f')
        c='s';
      else if(c=='\u015e')
        c='S';
      else if(c=='\u0131')
        c='i';
      else if(c=='\u0130')
        c='I';
      else if(c=='\u00fc')
        c='u';
      else if(c=='\u00dc')
        c='U';
      else if(c=='\u011f')
        c='g';
      else if(c=='\u011e')
        c='G';

      if( (c>='a'&&c<='z') ||
          (c>='A'&&c<='Z') ||
          (c>='0'&&c<='9') )
      {
        okay=true;
      }
      else{
        okay=false;
      }
      if(okay)
        sbChars.append(c);
    }
    s=sbChars.toString();
    return s;
  }//end toAsciiAlphanumeric

} //end class
