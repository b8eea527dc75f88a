package midavia.server.common;

public class ServerConstants
{
    /** MidaVia database file extension. */
    public static final String sdbExtension= "sdb";
    /** MidaVia table file extension. */
    public static final String stbExtension= "stb";
    /** MidaVia index file extension. */
    public static final String sinExtension= "sin";
    /** Default admin user name. */
    public static final String adminUserName= "admin";
    /** Non-administrative test user name. */
    public static final String testUserName= "test";
    public static final byte minNameLength = 20;
   
    /** Resource type. */
    public static final String fileType= "file";
    
    public static final String urlSeparator= "//";
    
    /** UTF8 Charset indicator. */
    public static final String utf8Charset= "UTF-8";
     
    /** max identifier length*/
    public static final byte maxIdentifierLength = 40;
    
    /** max column count*/
    public static final byte maxColumnCount = 18;
    
    /** max row count*/
    public static final byte maxRowCount = 15;
    
    /** ADMIN role- all privileges are granted */
    public static final String adminRole= "A";
    
    /** Administrative role name prefix. */
    public static final String adminPrefix = "Adm";
    
    public static final int bufferSize= 65536;
    
    /** max storage size*/
	public static final Integer maxStorageSize= new Integer(100000000);
}
