/*
 * Static helper class for the database server. It caches the locale, date patterns, install paths,
 * OS flags and a jar class loader in static fields that are filled on first use. It converts
 * between strings, numbers, dates, timestamps and SQL dates using Turkish or English conventions.
 * It reads sectioned ini files into nested ordered maps and writes them back, and it gates console
 * logging by a test-mode level. Date strings are parsed in a fixed order: getDatePatternFor, then
 * normalizeDateSeparator, then parseDate. Config values go from readIniMap into configMap, change
 * through putSectionValue, and are written by saveConfig only after iniModified has been set.
 */
package midavia.server.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Every member is static, so the caches below are process-wide and shared by all callers. No
 * method is synchronized; each lazy cache is a plain static field that the first reader fills.
 */
public class Util
{
    public static final char KEY_CHAR = 'j';
    public static final String VERSION = "1.3";
    /**
     * Parsed from VERSION, so it holds 1.3; VERSION_DOUBLE below unboxes the same value.
     */
    public static final Double VERSION_NUMBER = Double.valueOf(VERSION);
    private static final String BUILD_VERSION = "1.3.1";
    public static final double BASE_VERSION = 1.2;
    public static final double VERSION_DOUBLE = VERSION_NUMBER;
    private static final short START_YEAR = 2009;
    private static final short END_YEAR = 2020;
    /**
     * Built during class initialization by calling getDateSeparator, which runs initDatePatterns
     * before the cache fields further down have run their own initializers. Those initializers
     * then set the caches back to null, so later calls compute the patterns again.
     */
    public static final String BUILD_DATE = "17" + Util.getDateSeparator() + "02" + Util.getDateSeparator() + END_YEAR;
    public static final String VERSION_STRING = VERSION + ", " + BUILD_DATE;
    public static final String COPYRIGHT = BUILD_VERSION + ", " + START_YEAR + "-" + END_YEAR + " (c)";
    /**
     * A negative ENCODE_LEVEL makes isEncodeEnabled read the dbFileEncode config key instead; 0
     * disables encoding and 1 or more enables it.
     */
    public static byte DEFAULT_MODE = 1;
    public static byte ENCODE_LEVEL = 1;
    /**
     * -1 means the level has not been read yet; getTestMode fills it from the resource bundle, and
     * setTestMode can override it.
     */
    private static byte testModeLevel = -1;
    /**
     * The levels are ordered. Each isXxxEnabled check uses >=, so a higher level also enables
     * every lower one.
     */
    public static final byte MODE_UNSET = -1;
    public static final String SYSTEM_TEST_MODE_KEY = "systemTestMode";
    public static final byte MODE_NONE = 0;
    public static final byte MODE_BASIC = 1;
    public static final byte MODE_DEBUG = 2;
    public static final byte MODE_TRACE = 3;
    public static final byte MODE_VERBOSE = 4;
    public static final String CONFIG_DIR_NAME = "confSSql";
    public static final String SERVER_NAME = "ssqlDbServer";
    public static final String SERVER_INI_FILE_NAME = SERVER_NAME + ".ini";
    public static final String SERVER_LOG_PROPERTIES_NAME = SERVER_NAME + "Log.properties";
    public static final String SERVER_LOG_FILE_NAME = SERVER_NAME + ".log";
    public static final String HOME_URL = "http://www.sqlserver.example";
    private static final String SETUP_PATH = "/setup";
    public static final String APP_NAME = "MidaVia";
    public static final String LIB_DIR_NAME = "lib";
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    public static final String BACKSLASH = "\\";
    public static final String TR_LANGUAGE = "tr";
    public static final String TR_COUNTRY = "TR";
    public static final String OS_WINDOWS = "windows";
    public static final String OS_LINUX = "linux";
    public static final String OS_OTHER = "other";
    public static final String VERSION_KEY = "version";
    public static final String FILE_KEY = "file";
    public static final String SYSTEM_KEY = "system";
    public static final String BACKUP_KEY = "backup";
    public static final String DELETE_KEY = "delete";
    public static final String OKAY_TAG = "[OKAY]";
    public static final String FIRST_LOAD_TAG = "[FIRSTLOAD]";
    public static final String DOWN_PREFIX = "down=";
    public static final String D_OPTION = "-D";
    public static final String WEB_INSTALL_PREFIX = "webInstallAddress=";
    public static final String YES_TR = "evet";
    public static final String NO_TR = "hayir";
    public static final String YES_WORD = "yes";
    public static final String TRUE_WORD = "true";
    public static final String NO_WORD = "no";
    public static final String FALSE_WORD = "false";
    public static final String ZERO_PATTERN = "##0";
    public static final String THOUSANDS_PATTERN = "#,##0";
    public static final String CURRENCY_PATTERN = "#,##0.00";
    public static final String EXPLORER_NAME = "Explorer";
    public static final String FIREFOX_NAME = "Firefox";
    public static final String TEST_APP_NAME = "SSqlTest";
    private static final char DAY_CHAR = 'd';
    /**
     * DAY_PART, MONTH_PART and YEAR_PART come out as "dd", "MM" and "yyyy".
     */
    private static final String DAY_PART = repeatChar(2, DAY_CHAR);
    private static final char MONTH_CHAR = 'M';
    private static final String MONTH_PART = repeatChar(2, MONTH_CHAR);
    private static final char YEAR_CHAR = 'y';
    private static final String YEAR_PART = repeatChar(4, YEAR_CHAR);
    private static final String HOUR_PATTERN = "HH";
    private static final String MINUTE_PATTERN = "mm";
    private static final String SECOND_PATTERN = "ss";
    private static final String TIME_SEPARATOR = ":";
    private static final String TIME_PATTERN = HOUR_PATTERN + TIME_SEPARATOR + MINUTE_PATTERN + TIME_SEPARATOR + SECOND_PATTERN;
    private static final String MILLIS_PATTERN = "SSS";
    private static final String DOT_SEPARATOR = ".";
    /**
     * Evaluates to "dd.MM.yyyy", and DATE_TIME_PATTERN to "dd.MM.yyyy HH:mm:ss". These are the
     * fixed patterns initDatePatterns uses for Turkish and as its fallback.
     */
    private static final String DATE_PATTERN = DAY_PART + DOT_SEPARATOR + MONTH_PART + DOT_SEPARATOR + YEAR_PART;
    private static final String DATE_TIME_PATTERN = DATE_PATTERN + " " + TIME_PATTERN;
    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final Locale TR_LOCALE = new Locale(TR_LANGUAGE, TR_COUNTRY);
    public static final Locale ENGLISH_LOCALE = Locale.ENGLISH;
    private static String webUrlCache = null;
    private static String setupUrlCache = null;
    /**
     * Both maps go from a section header, brackets included, such as "[db]", to a LinkedHashMap of
     * key to value. Values are null for lines that had no "=".
     */
    public static HashMap configMap = null;
    public static HashMap iniMap = null;
    /**
     * Only putSectionValue sets this, and only for changes to configMap; saveConfig writes nothing
     * while it is false.
     */
    public static boolean iniModified = false;
    private static String appDirCache = null;
    private static String startIniPathCache = null;
    private static String libDirCache = null;
    private static ResourceBundle resourceBundle = null;
    /**
     * These explicit null initializers run after BUILD_DATE has already called into the date and
     * locale code, so they clear whatever that early call stored.
     */
    private static Locale currentLocale = null;
    private static String encodingCache = null;
    private static String dateFormatPattern = null;
    private static String dateTimePatternCache = null;
    private static String dateSeparator = null;
    private static String osNameCache = null;
    /**
     * Tri-state flags: -1 not yet checked, 0 false, 1 true.
     */
    private static short windowsFlag = -1;
    private static short linuxFlag = -1;
    private static String installDirCache = null;
    private static String browserPathCache = null;
    private static AppSettings configManager = null;
    /**
     * Running counter that prefixes every line printMessage prints, across all log levels.
     */
    private static int messageCount = 0;

    public static final long MILLIS_PER_SECOND = 1000;
    public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

    /**
     * Shared boxed zero and one values, so callers do not need to allocate their own.
     */
    public static final Double DOUBLE_ZERO = new Double(0.0);
    public static final Long LONG_ZERO = new Long(0L);
    public static final Integer INTEGER_ZERO = new Integer(0);
    public static final Short SHORT_ZERO = new Short((short) 0);
    public static final Byte BYTE_ZERO = new Byte((byte) 0);
    public static final Byte BYTE_ONE = new Byte((byte) 1);

    private static String libPathCache = null;

    static
    {
	// Creates the AppSettings singleton when Util is initialized, after every static field above
	// has been set.
	AppSettings.getInstance();
    }


    /**
     * Only two outcomes: TR_LOCALE when the JVM default language is "tr", and ENGLISH_LOCALE for
     * any other language. The result is cached until resetCache clears it.
     */
    public static Locale getLocale()
    {

	if (currentLocale != null)
	    return currentLocale;
	if (Util.isEqualIgnoreCase(Locale.getDefault().getLanguage(), TR_LANGUAGE))
	    currentLocale = TR_LOCALE;
	else
	    currentLocale = ENGLISH_LOCALE;
	return currentLocale;
    }

    public static String getLocaleCode()
    {

	Locale locale = getLocale();
	if (locale == null)
	    return null;
	// Capitalizes the language code, "tr" to "Tr" and "en" to "En"; getResource uses this to build
	// the bundle name.
	return capitalizeFirst(locale.getLanguage());
    }

    public static boolean isTurkishLocale()
    {

	// isEqual keeps this null-safe; it compares the cached locale with the constant.
	return Util.isEqual(getLocale(), TR_LOCALE);
    }

    public static boolean isEnglishLocale()
    {

	return Util.isEqual(getLocale(), ENGLISH_LOCALE);
    }

    public static String getTurkishLocaleCode()
    {

	return capitalizeFirst(TR_LOCALE.getLanguage());
    }

    public static String getEnglishLocaleCode()
    {

	return capitalizeFirst(ENGLISH_LOCALE.getLanguage());
    }

    public static String getResource(String valueKey)
    {


	try
	{
	    if (resourceBundle == null)
	    {
		// For Turkish this gives "ResTr", so the bundle loaded is midavia.server.res.ResTr.
		String className = "Res" + getLocaleCode();
		resourceBundle = ResourceBundle.getBundle("midavia.server.res." + className);
		// The bundle field is assigned before this log call on purpose. logInfo reaches
		// getTestMode, which calls getResourceSafe and so getResource again. Because the field is
		// already set, that nested call reads the bundle instead of loading it a second time.
		Util.logInfo("***Dikkat(1 kez)! Loading resourceBundle class name: " + className);
	    }
	    // A missing key or bundle throws ResourceBundle's unchecked MissingResourceException,
	    // which passes straight to the caller.
	    return resourceBundle.getString(valueKey);
	}
	catch (Exception ex)
	{
	    throw ex;
	}
    }

    public static String getResourceSafe(String valueKey)
    {


	try
	{
	    return getResource(valueKey);
	}
	catch (Exception ex)
	{
	    // Never throws. A missing key comes back as the marker "(res.key?)" followed by the key,
	    // so it is easy to spot on screen.
	    return "(res.key?)" + valueKey;
	}
    }


    /**
     * Lazily keeps the AppSettings singleton; getConfig and setConfig both go through it.
     */
    public static AppSettings getConfigManager()
    {

	if (configManager == null)
	    configManager = AppSettings.getInstance();
	return configManager;
    }

    public static String getConfig(String key)
    {

	return getConfigManager().getValue(key);
    }

    public static Object setConfig(String key, String defaultValue)
    {

	return getConfigManager().setValue(key, defaultValue);
    }

    /**
     * Always ends up as UTF-8. resetCache only clears it, and the next call sets the same constant
     * again.
     */
    public static String getEncoding()
    {

	if (encodingCache == null)
	    encodingCache = DEFAULT_ENCODING;
	return encodingCache;
    }

    /**
     * Fills dateSeparator, dateFormatPattern and dateTimePatternCache together, so any one getter
     * initializes all three.
     */
    private static void initDatePatterns()
    {
	// The Turkish locale ignores the JVM pattern and uses the fixed dd.MM.yyyy form with "." as
	// separator.
	if (isTurkishLocale())
	{
	    dateSeparator = DOT_SEPARATOR;
	    dateFormatPattern = DATE_PATTERN;
	    dateTimePatternCache = DATE_TIME_PATTERN;
	    return;
	}

	// Uses the JVM default locale's SHORT date pattern, not getLocale(). If the instance is not a
	// SimpleDateFormat, pattern stays null, its length is 0, and the fallback below applies.
	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	String pattern = null;
	if (dateFormat instanceof SimpleDateFormat)
	    pattern = ((SimpleDateFormat) dateFormat).toPattern();
	int length = getLength(pattern);

	char separator = '\0';
	short yearCount = 0;
	boolean hasSpace = false;
	// Scans once: counts 'y' characters, notes any space, and records the first character that is
	// not a letter or digit as the separator. For "M/d/yy" this gives separator '/' and yearCount
	// 2.
	for (int i = 0; i < length; i++)
	{
	    char ch = pattern.charAt(i);
	    if (ch == 'y')
		yearCount++;
	    else if (ch == ' ')
		hasSpace = true;
	    else if (!(ch >= 'a' && ch <= 'z') && !(ch >= 'A' && ch <= 'Z') && !(ch >= '0' && ch <= '9'))
	    {
		// Only the first such character counts; later punctuation does not replace it.
		if (separator <= '\0')
		    separator = ch;
	    }
	}
	// Spaces are removed. For "d. M. yy" the separator is '.', giving "d.M.yy". When spaces are
	// the only separators, as in "d M yy", they become "." instead, giving "d.M.yy".
	if (hasSpace)
	{
	    String replacement = "";
	    if (separator <= '\0')
	    {
		replacement = DOT_SEPARATOR;
		separator = DOT_SEPARATOR.charAt(0);
	    }
	    pattern = replaceAll(pattern, " ", replacement);
	}

	// No usable separator was found (for example a null pattern), so the code falls back to the
	// fixed Turkish-style patterns.
	if (separator <= '\0')
	{
	    dateSeparator = DOT_SEPARATOR;
	    dateFormatPattern = DATE_PATTERN;
	    dateTimePatternCache = DATE_TIME_PATTERN;
	    return;
	}

	// Widens a short year field so dates print and parse with four-digit years: "M/d/yy" becomes
	// "M/d/yyyy", and the date-time pattern becomes "M/d/yyyy HH:mm:ss". The replacement only
	// happens when the y characters are contiguous.
	if (yearCount != 4 && yearCount > 0)
	    pattern = replaceFirst(pattern, repeatChar(yearCount, 'y'), repeatChar(4, 'y'));
	dateSeparator = Character.toString(separator);
	dateFormatPattern = pattern;
	dateTimePatternCache = pattern + " " + TIME_PATTERN;
    }

    /**
     * Any of the three pattern getters runs the full initialization on a cache miss, which fills
     * all three caches.
     */
    public static String getDatePattern()
    {
	if (dateFormatPattern == null)
	    initDatePatterns();
	return dateFormatPattern;
    }

    public static String getDateTimePattern()
    {

	if (dateTimePatternCache == null)
	    initDatePatterns();
	return dateTimePatternCache;
    }

    /**
     * Appends milliseconds, for example "dd.MM.yyyy HH:mm:ss.SSS" under the Turkish locale.
     */
    public static String getDateTimeMillisPattern()
    {

	return getDateTimePattern() + DOT_SEPARATOR + MILLIS_PATTERN;
    }

    /**
     * BUILD_DATE also reads this during class initialization; see the note on the cache fields.
     */
    public static String getDateSeparator()
    {

	if (dateSeparator == null)
	    initDatePatterns();
	return dateSeparator;
    }

    /**
     * Uppercases only the first character and always uses English rules, so "iptal" becomes
     * "Iptal" and not a dotted capital I. An empty string comes back empty.
     */
    public static String capitalizeFirst(String text)
    {

	return toUpperCaseEnglish(substringRange(text, 0, 1)) + substringFrom(text, 1);
    }

    public static String uncapitalizeFirst(String text)
    {

	return toLowerCaseEnglish(substringRange(text, 0, 1)) + substringFrom(text, 1);
    }

    /**
     * Case-insensitive match against YES_WORD, TRUE_WORD and YES_TR; null or empty gives false.
     */
    public static boolean isYes(String value)
    {

	if (isEmpty(value))
	    return false;
	return value.equalsIgnoreCase(YES_WORD) || value.equalsIgnoreCase(TRUE_WORD) || value.equalsIgnoreCase(YES_TR);
    }

    /**
     * Counterpart of isYes using NO_WORD, FALSE_WORD and NO_TR. A value can be neither yes nor no,
     * and then both methods return false.
     */
    public static boolean isNo(String value)
    {

	if (isEmpty(value))
	    return false;
	return value.equalsIgnoreCase(NO_WORD) || value.equalsIgnoreCase(FALSE_WORD) || value.equalsIgnoreCase(NO_TR);
    }

    /**
     * Class loader over every jar in the lib directory. It is built once by getClassLoader and
     * dropped by resetClassLoader or resetCache, so newly added jars are seen only after a reset.
     */
    private static URLClassLoader classLoader;

    public static void resetClassLoader()
    {

	classLoader = null;
    }

    public static URLClassLoader getClassLoader() throws MalformedURLException
    {

	if (classLoader != null)
	    return classLoader;

	int count = 0;
	String libPath = getLibPath();
	// Lists the lib directory's jar files. A null list leaves count at 0, and the loader is then
	// created with no URLs.
	ArrayList list = FileUtils.getInstance().listMatchingFiles(libPath, "jar");
	if (list != null)
	    count = list.size();
	URL[] urlArray = new URL[count];
	for (int i = 0; i < count; i++)
	{
	    // Builds a file URL with forward slashes. On Windows, "C:\app\lib" plus "x.jar" becomes
	    // "file:/C:/app/lib/x.jar"; the extra "/" is added only on Windows, where paths start with
	    // a drive letter.
	    String url = "file:" + (isWindows() ? "/" : "") + libPath + FILE_SEPARATOR + list.get(i);
	    url = replaceAll(url, BACKSLASH, "/");
	    urlArray[i] = new URL(url);
	}

	classLoader = new URLClassLoader(urlArray);
	return classLoader;
    }

    /**
     * Names that contain a dot are loaded and initialized through the lib-jar loader.
     */
    public static Class loadClass(String obj) throws ClassNotFoundException, MalformedURLException
    {

	if (obj == null)
	    return null;

	if (obj.indexOf('.') > 0)
	    return Class.forName(obj, true, getClassLoader());

	// Short names are capitalized and then resolved. "bigdecimal", "timestamp" and "date" map to
	// the BigDecimal, Timestamp and java.util.Date classes; anything else is looked up in
	// java.lang, so "string" resolves to java.lang.String.
	String name = capitalizeFirst(obj);
	if (name.equalsIgnoreCase("BigDecimal"))
	    return BigDecimal.class;

	if (name.equalsIgnoreCase("Timestamp"))
	    return Timestamp.class;

	if (name.equalsIgnoreCase("Date"))
	    return Date.class;

	return Class.forName("java.lang." + name);
    }

    /**
     * Path is appDir + separator + confSSql + separator + ssqlDbServer.log. The separator is taken
     * from appDir's own style by getPathSeparator.
     */
    public static String getLogFilePath()
    {

	String appDir = getAppDirectory();
	String separator = getPathSeparator(appDir);
	return appDir + separator + CONFIG_DIR_NAME + separator + SERVER_LOG_FILE_NAME;
    }

    /**
     * Cached separately from libDirCache in getLibDirectory, although both build the same appDir +
     * separator + "lib" path.
     */
    public static String getLibPath()
    {

	if (libPathCache != null)
	    return libPathCache;
	String appDir = getAppDirectory();
	String separator = getPathSeparator(appDir);
	libPathCache = appDir + separator + LIB_DIR_NAME;
	return libPathCache;
    }

    /**
     * Removes a zero time part from formatted dates. "01.02.2003 00:00:00.000" becomes
     * "01.02.2003", and "01.02.2003 10:30:00.000" becomes "01.02.2003 10:30:00".
     */
    public static String stripTimeSuffix(String input)
    {

	if (isEmpty(input))
	    return input;


	String fullZero = " 00:00:00.000";
	String midnight = " 00:00:00";
	String midnightMinute = " 00:00";
	String zeroMillis = ".000";

	// All three zero endings contain " 00:00", so the text is cut at its first occurrence, which
	// also drops any zero seconds and millis.
	if (input.endsWith(fullZero) || input.endsWith(midnight) || input.endsWith(midnightMinute))
	{
	    int index = input.indexOf(midnightMinute);
	    if (index > 0)
		input = input.substring(0, index);
	}
	else if (input.endsWith(zeroMillis))
	{
	    // Only ".000" milliseconds are stripped here; a non-zero time stays.
	    int index = input.lastIndexOf(zeroMillis);
	    if (index > 0)
		input = input.substring(0, index);
	}
	return input;
    }

    /**
     * Renders bytes as signed decimals separated by commas, after an optional prefix that gains a
     * length tag. A null or empty array gives null instead of the prefix alone.
     */
    public static String bytesToLimitedString(String prefix, byte[] bytes, int maxLength)
    {

	int length = bytes == null ? 0 : bytes.length;
	if (length == 0)
	    return null;

	StringBuilder sb = new StringBuilder();
	if (prefix != null)
	{
	    // With prefix "[BLOB]" and 3 bytes, the prefix becomes "[BLOB]Len:3/".
	    prefix += "Len:" + length + "/";
	    sb.append(prefix);
	}

	int currentLength = getLength(prefix);
	// The length check happens before each value is appended, so the text can overshoot maxLength
	// by one value. truncateTo below cuts it back. For bytes {1,-2,3} and a limit of 100 the
	// result is "[BLOB]Len:3/1,-2,3".
	for (int i = 0; i < length && currentLength <= maxLength; i++)
	{
	    String value = Byte.toString(bytes[i]);
	    currentLength += getLength(value) + 1; // +1 for comma
	    if (i > 0)
		sb.append(",");
	    sb.append(value);
	}

	return truncateTo(sb.toString(), maxLength);
    }

    public static String blobToString(byte[] bytes, int maxLength)
    {

	return bytesToLimitedString("[BLOB]", bytes, maxLength);
    }

    /**
     * A limit of zero or less is replaced by a default of 100 characters.
     */
    public static String bytesToDisplayString(byte[] bytes, int maxLength)
    {

	if (maxLength <= 0)
	    maxLength = 100;

	return blobToString(bytes, maxLength);
    }

    /**
     * A String is trimmed and cut only when maxLength is positive; with 0 it is returned
     * untouched. A byte[] goes through the BLOB rendering, and any other type uses toString.
     */
    public static String toLimitedString(Object value, int maxLength)
    {

	if (value == null)
	    return null;
	else if (value instanceof String)
	{
	    if (maxLength <= 0)
		return (String) value;

	    return truncateTo((String) value, maxLength);
	}
	else if (value instanceof byte[])
	    return bytesToDisplayString((byte[]) value, maxLength);
	else
	    return value.toString();
    }

    public static String toDisplayString(Object value)
    {

	return toLimitedString(value, 0);
    }

    /**
     * Double, Float and BigDecimal values are formatted with up to six optional decimals in the
     * current locale, so 1.5 becomes "1,5" under Turkish. Timestamps and dates are formatted and
     * then have a zero time stripped. Other types fall back to toDisplayString.
     */
    public static String toStringValue(Object value)
    {

	if (value == null)
	    return null;
	else if (value instanceof String)
	    return (String) value;
	else if (value instanceof Double || value instanceof Float || value instanceof BigDecimal)
	    return formatNumber((Number) value, 6);
	else if (value instanceof Number)
	    return value.toString();
	else if (value instanceof Timestamp)
	    return formatTimestampStripped((Timestamp) value);
	else if (value instanceof java.util.Date)
	    return formatDateStripped((java.util.Date) value);
	else
	    return toDisplayString(value);
    }

    /**
     * A String is parsed with parseDateAuto and gives null if parsing fails; any type other than
     * Date or String throws with a localized message.
     */
    public static Date toDate(Object value)
    {

	if (value == null)
	    return null;
	else if (value instanceof java.util.Date)
	    return (java.util.Date) value;
	else if (value instanceof String)
	    return parseDateAuto((String) value);
	else
	    throw new RuntimeException(getResourceSafe("screen.invalid.object.type") + "(" + value.getClass().getName() + ")!");
    }

    /**
     * A null locale means getLocale(). A non-empty pattern is applied by casting to DecimalFormat.
     * The locale still decides the symbols: Turkish uses "," for decimals and "." for grouping.
     */
    public static NumberFormat getNumberFormat(Locale locale, String format)
    {

	if (locale == null)
	    locale = getLocale();
	NumberFormat formatter = NumberFormat.getInstance(locale);
	if (isNotEmpty(format))
	    ((DecimalFormat) formatter).applyPattern(format);
	return formatter;
    }

    public static NumberFormat getNumberFormatForLocale(Locale locale)
    {

	return getNumberFormat(locale, null);
    }

    public static NumberFormat getDefaultNumberFormat()
    {

	return getNumberFormat(null, null);
    }

    /**
     * Fixed decimals: with 2 digits the pattern is "##0.00", so 3.14159 becomes "3.14" (Turkish
     * "3,14"). Zero or negative digits print no fraction. DecimalFormat rounds half-even by
     * default.
     */
    public static String formatDouble(double number, int decimalDigits)
    {

	String format = ZERO_PATTERN;
	if (decimalDigits > 0)
	    format += "." + repeatChar(decimalDigits, '0');
	return getNumberFormat(getLocale(), format).format(number);
    }

    /**
     * '#' digits are optional, so 2.50 with maxDecimalDigits 6 becomes "2.5", and 2.0 becomes "2".
     */
    public static String formatNumber(Number number, int maxDecimalDigits)
    {

	String format = ZERO_PATTERN;
	if (maxDecimalDigits > 0)
	    format += "." + repeatChar(maxDecimalDigits, '#');
	return getNumberFormat(getLocale(), format).format(number);
    }

    /**
     * A new SimpleDateFormat on every call, so no instance is shared between callers or threads.
     */
    public static SimpleDateFormat newDateFormat(String format)
    {

	return new SimpleDateFormat(format);
    }

    /**
     * A null date gives null instead of an exception.
     */
    public static String formatDate(java.util.Date date, String format)
    {

	try
	{
	    if (date == null)
		return null;
	    return newDateFormat(format).format(date);
	}
	catch (Exception ex)
	{
	    // An invalid pattern, which SimpleDateFormat rejects with IllegalArgumentException, is
	    // wrapped in a RuntimeException.
	    throw new RuntimeException(ex);
	}
    }

    /**
     * The pattern holds only the milliseconds field, so the output is three digits such as "045".
     */
    public static String formatDateMillis(java.util.Date date)
    {

	return formatDate(date, MILLIS_PATTERN);
    }

    public static String formatDateWith(java.util.Date date, String format)
    {

	return newDateFormat(format).format(date);
    }

    public static String formatDateDefault(java.util.Date date)
    {

	return formatDate(date, getDatePattern());
    }

    public static String formatDateTime(java.util.Date date)
    {

	return formatDate(date, getDateTimePattern());
    }

    /**
     * Formats with seconds and then strips a midnight time, so a date with no time of day shows
     * just the date part.
     */
    public static String formatDateStripped(java.util.Date date)
    {

	return stripTimeSuffix(formatDateTime(date));
    }

    public static String formatTimestampWith(Timestamp ds, String format)
    {

	return formatDate(ds, format);
    }

    public static String formatTimestamp(Timestamp ds)
    {

	return formatTimestampWith(ds, getDateTimePattern());
    }

    public static String formatTimestampMillis(Timestamp ds)
    {

	return formatTimestampWith(ds, getDateTimeMillisPattern());
    }

    /**
     * Formats with milliseconds, then drops ".000" or a full midnight time through
     * stripTimeSuffix.
     */
    public static String formatTimestampStripped(Timestamp ds)
    {

	return stripTimeSuffix(formatTimestampMillis(ds));
    }

    /**
     * @return 1-12 (kasim:11 )
     */
    public static int getMonth(Calendar cal)
    {

	// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
	return 1 + cal.get(Calendar.MONTH);
    }

    public static int getCurrentMonth()
    {

	return getMonth(Calendar.getInstance());
    }

    public static String getMonthString(Calendar cal)
    {

	return padLeftTwoZero(Integer.toString(getMonth(cal)));
    }

    public static String getCurrentMonthString()
    {

	return getMonthString(Calendar.getInstance());
    }

    /**
     * @return 1-31
     */
    public static int getDayOfMonth(Calendar cal)
    {

	return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentDayOfMonth()
    {

	return getDayOfMonth(Calendar.getInstance());
    }

    /**
     * @return 1-7 (Monday: 1 ... Sunday: 7)
     */
    public static int getDayOfWeek(Calendar cal)
    {

	// Calendar uses SUNDAY=1 through SATURDAY=7; this shifts to Monday=1, so Sunday's 1 becomes 7
	// and every other day drops by one.
	int day = cal.get(Calendar.DAY_OF_WEEK);
	if (day == 1)
	    day = 7;
	else
	    day--;
	return day;
    }

    public static int getCurrentDayOfWeek()
    {

	return getDayOfWeek(Calendar.getInstance());
    }

    public static String getDayString(Calendar cal)
    {

	return padLeftTwoZero(Integer.toString(getDayOfMonth(cal)));
    }

    public static String getCurrentDayString()
    {

	return getDayString(Calendar.getInstance());
    }

    public static int getYear(Calendar cal)
    {

	return cal.get(Calendar.YEAR);
    }

    public static int getCurrentYear()
    {

	return getYear(Calendar.getInstance());
    }

    public static String getYearString(Calendar cal)
    {

	return Integer.toString(getYear(cal));
    }

    public static String getCurrentYearString()
    {

	return getYearString(Calendar.getInstance());
    }

    /**
     * Always puts the day first, then month, then year, with the locale's separator, even when
     * getDatePattern orders the fields differently.
     */
    public static String getDateString(Calendar cal)
    {

	String separator = getDateSeparator();
	return getDayString(cal) + separator + getMonthString(cal) + separator + getYearString(cal);
    }

    /**
     * Pads day and month to two digits: (5, 3, 2021) becomes "05.03.2021" when the separator is
     * ".".
     */
    public static String formatDateParts(int day, int month, int year)
    {

	String separator = getDateSeparator();
	return padLeftTwoZero(Integer.toString(day)) + separator + padLeftTwoZero(Integer.toString(month)) + separator + Integer.toString(year);
    }

    public static String getCurrentDateString()
    {

	return getDateString(Calendar.getInstance());
    }

    public static int getHour(Calendar cal)
    {

	return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentHour()
    {

	return getHour(Calendar.getInstance());
    }

    public static String getHourString(Calendar cal)
    {

	return padLeftTwoZero(Integer.toString(getHour(cal)));
    }

    public static String getCurrentHourString()
    {

	return getHourString(Calendar.getInstance());
    }


    public static int getMinute(Calendar cal)
    {

	return cal.get(Calendar.MINUTE);
    }

    public static int getCurrentMinute()
    {

	return getMinute(Calendar.getInstance());
    }

    public static String getMinuteString(Calendar cal)
    {

	return padLeftTwoZero(Integer.toString(getMinute(cal)));
    }

    public static String getCurrentMinuteString()
    {

	return getMinuteString(Calendar.getInstance());
    }


    public static int getSecond(Calendar cal)
    {

	return cal.get(Calendar.SECOND);
    }

    public static int getCurrentSecond()
    {

	return getSecond(Calendar.getInstance());
    }

    public static String getSecondString(Calendar cal)
    {

	return padLeftTwoZero(Integer.toString(getSecond(cal)));
    }

    public static String getCurrentSecondString()
    {

	return getSecondString(Calendar.getInstance());
    }


    public static String getShortTimeString(Calendar cal)
    {

	return getHourString(cal) + ":" + getMinuteString(cal);
    }

    public static String getCurrentShortTime()
    {

	return getShortTimeString(Calendar.getInstance());
    }

    /**
     * Seconds elapsed in the current hour: at 12:34:56 the result is 34×60+56 = 2096.
     */
    public static int getMinutesSeconds() // saniye cinsinden
    {

	Calendar cal = Calendar.getInstance();
	return 60 * cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND);
    }

    public static String getTimeString(Calendar cal)
    {

	return getHourString(cal) + ":" + getMinuteString(cal) + ":" + getSecondString(cal);
    }

    public static String getCurrentTime()
    {

	return getTimeString(Calendar.getInstance());
    }

    public static String getCurrentShortDateTime()
    {

	Calendar cal = Calendar.getInstance();
	return getDateString(cal) + " " + getShortTimeString(cal);
    }

    public static String getCurrentDateTime()
    {

	Calendar cal = Calendar.getInstance();
	return getDateString(cal) + " " + getTimeString(cal);
    }

    public static String getDateStringAfterDays(int days)
    {

	Calendar cal = getCalendarAddDays(days);
	return getDateString(cal);
    }

    /**
     * The string is parsed with the locale-aware auto pattern; an unparseable string gives null
     * instead of a date.
     */
    public static String addDaysToDateString(String dateString, int days)
    {


	Calendar cal = toCalendarFromString(dateString);
	if (cal == null)
	    return null;

	// Calendar.add rolls over month and year boundaries, so adding 1 day to the 31st moves to the
	// 1st of the next month.
	cal.add(Calendar.DATE, days);
	return getDateString(cal);
    }

    public static String getYesterdayString()
    {

	int days = -1;
	return getDateStringAfterDays(days);
    }

    public static String getDateStringAddMonths(int months)
    {

	Calendar cal = getCalendarAddMonths(months);
	return getDateString(cal);
    }

    /**
     * Changes the caller's Calendar in place before formatting it.
     */
    public static String getFirstDayOfMonthString(Calendar cal)
    {

	cal.set(Calendar.DAY_OF_MONTH, 1);
	return getDateString(cal);
    }

    public static String getFirstDayOfCurrentMonthString()
    {

	Calendar cal = Calendar.getInstance();
	return getFirstDayOfMonthString(cal);
    }

    /**
     * The offset counts from today: -1 gives the first day of the previous month.
     */
    public static String getFirstDayOfMonthOffsetString(int months)
    {

	Calendar cal = getFirstOfMonthCalendar(months);
	return getDateString(cal);
    }

    public static String getLastDayOfMonthString(Calendar cal, int months)
    {

	// Moves 1+months months ahead, goes to day 1, then steps back one day. For a calendar on Jan
	// 31 with months 0: add 1 month clamps to Feb 28/29, day 1 gives Feb 1, minus a day gives Jan
	// 31. The passed calendar is modified.
	cal.add(Calendar.MONTH, 1 + months);
	cal.set(Calendar.DAY_OF_MONTH, 1);
	cal.add(Calendar.DAY_OF_MONTH, -1);
	return getDateString(cal);
    }

    /**
     * An unparseable or null string falls back to the current month.
     */
    public static String getLastDayOfMonthFromString(String dateString)
    {


	Calendar cal = toCalendarFromString(dateString);
	if (cal == null)
	    cal = Calendar.getInstance();
	return getLastDayOfMonthString(cal, 0);
    }

    public static String getLastDayOfCurrentMonth()
    {

	Calendar cal = Calendar.getInstance();
	return getLastDayOfMonthString(cal, 0);
    }

    public static String getLastDayOfMonthOffset(int months)
    {

	Calendar cal = Calendar.getInstance();
	return getLastDayOfMonthString(cal, months);
    }

    public static String getNowDateString()
    {


	return formatDateTimeMillis(getNow());
    }

    /**
     * Fixed "yyyy-MM-dd HH:mm:ss,SSS" layout that does not depend on the locale's own patterns.
     */
    public static String formatDateTimeMillis(java.util.Date d)
    {


	return formatDate(d, YEAR_PART + "-" + MONTH_PART + "-" + DAY_PART + " " + TIME_PATTERN + "," + MILLIS_PATTERN);
    }

    /**
     * A null pattern uses the locale's default number format.
     */
    public static String formatDoubleWith(double number, String pattern)
    {


	return getNumberFormat(getLocale(), pattern).format(number);
    }

    public static String formatDoubleDefault(double number)
    {


	return formatDoubleWith(number, null);
    }

    /**
     * Goes through doubleValue, so BigDecimal or long values beyond double precision can lose
     * digits; formatBigDecimal keeps them.
     */
    public static String formatNumberWith(Number value, String pattern)
    {

	if (value == null)
	    return null;
	double number = value.doubleValue();
	return formatDoubleWith(number, pattern);
    }

    public static String formatNumberDefault(Number value)
    {

	if (value == null)
	    return null;
	double number = value.doubleValue();
	return formatDoubleDefault(number);
    }

    /**
     * Formats the BigDecimal directly, so no digits are lost through a double conversion.
     */
    public static String formatBigDecimal(java.math.BigDecimal value, String pattern)
    {

	if (value == null)
	    return null;
	return getNumberFormat(getLocale(), pattern).format(value);
    }

    public static String formatBigDecimalDefault(java.math.BigDecimal value)
    {

	return formatBigDecimal(value, CURRENCY_PATTERN); //"#,##0.00"
    }

    /**
     * Formats with "#,##0.00" and drops the suffix only when it is exactly two zeros. 1234 becomes
     * "1,234" in English or "1.234" in Turkish, while 1.50 stays "1.50".
     */
    public static String formatBigDecimalTrimmed(java.math.BigDecimal value) //sonundaki .00 leri kaldir (yani sonunda sifir birakma)
    {


	String input = formatBigDecimalDefault(value);
	int length = getLength(input);
	if (length <= 0)
	    return null;

	// The decimal mark follows the locale: "," for Turkish and "." otherwise, matching what
	// DecimalFormat printed.
	String suffix = (isTurkishLocale() ? "," : DOT_SEPARATOR) + "00";
	if (input.endsWith(suffix))
	    input = input.substring(0, length - getLength(suffix));
	return input;
    }

    /**
     * Uses the default time zone and locale calendar; a null date gives null.
     */
    public static Calendar toCalendar(java.util.Date date)
    {

	if (date == null)
	    return null;
	Calendar cal = Calendar.getInstance();
	cal.setTime(date);
	return cal;
    }

    public static Calendar toCalendarFromString(String dateString)
    {

	if (dateString == null)
	    return null;
	java.util.Date date = parseDateAuto(dateString);
	return toCalendar(date);
    }

    /**
     * Changes the given calendar in place to local midnight and also returns it.
     */
    public static Calendar clearTimeOfDay(Calendar cal)
    {

	if (cal == null)
	    return null;
	cal.set(Calendar.HOUR_OF_DAY, 0);
	cal.set(Calendar.MINUTE, 0);
	cal.set(Calendar.SECOND, 0);
	cal.set(Calendar.MILLISECOND, 0);
	return cal;
    }

    public static Calendar getTodayStart()
    {

	return clearTimeOfDay(Calendar.getInstance());
    }

    /**
     * Keeps the current time but zeroes milliseconds, so values compare equal at second precision.
     */
    public static Calendar getCurrentCalendarNoMillis()
    {

	Calendar cal = Calendar.getInstance();
	cal.set(Calendar.MILLISECOND, 0);
	return cal;
    }

    public static Calendar addDays(Calendar cal, int days)
    {

	cal.add(Calendar.DAY_OF_MONTH, days);
	return cal;		//cal is a pointer
    }

    /**
     * Starts from a new Calendar, so the shared "now" is never modified by callers.
     */
    public static Calendar getCalendarAddDays(int days)
    {

	return addDays(Calendar.getInstance(), days);
    }

    public static Calendar addMonths(Calendar cal, int months)
    {

	cal.add(Calendar.MONTH, months);
	return cal;		//cal is a pointer
    }

    public static Calendar getCalendarAddMonths(int months)
    {

	return addMonths(Calendar.getInstance(), months);
    }

    /**
     * Adds months before setting the day. From March 31 with -1 this goes to Feb 28/29, then to
     * Feb 1. The time of day is kept.
     */
    public static Calendar getFirstOfMonthCalendar(int months)
    {

	Calendar cal = Calendar.getInstance();
	cal.add(Calendar.MONTH, months);
	cal.set(Calendar.DAY_OF_MONTH, 1);
	return cal;
    }

    public static Calendar addHours(Calendar cal, int hours)
    {

	cal.add(Calendar.HOUR_OF_DAY, hours);
	return cal;		//cal is a pointer
    }

    public static Calendar getCalendarAddHours(int hours)
    {

	return addHours(Calendar.getInstance(), hours);
    }

    public static Calendar addMinutes(Calendar cal, int minutes)
    {

	cal.add(Calendar.MINUTE, minutes);
	return cal;		//cal is a pointer
    }

    public static Calendar getCalendarAddMinutes(int minutes)
    {

	return addMinutes(Calendar.getInstance(), minutes);
    }

    public static Calendar addSeconds(Calendar cal, int seconds)
    {

	cal.add(Calendar.SECOND, seconds);
	return cal;		//cal is a pointer
    }

    public static Calendar getCalendarAddSeconds(int seconds)
    {

	return addSeconds(Calendar.getInstance(), seconds);
    }

    public static java.util.Date getNow()
    {

	return new java.util.Date();
    }

    public static java.util.Date dateFromMillis(long millis)
    {

	return new java.util.Date(millis);
    }

    public static Timestamp timestampFromMillis(long millis)
    {

	return new Timestamp(millis);
    }

    public static java.util.Date toDateFromCalendar(Calendar cal)
    {

	if (cal == null)
	    return null;
	long millis = cal.getTimeInMillis();
	return dateFromMillis(millis);
    }

    public static java.util.Date getTodayStartDate()
    {

	return toDateFromCalendar(getTodayStart());
    }

    /**
     * Returns the first character in the first 10 that is not a digit, letter, space or colon.
     * "01/02/2003" gives "/", and "dd.MM.yyyy" gives ".". Looking only at the first 10 characters
     * skips the time part.
     */
    private static String findDateSeparator(String dateString)
    {

	int searchLength = getLength(dateString);
	if (searchLength > 10)
	    searchLength = 10;

	for (int i = 0; i < searchLength; i++)
	{
	    char ch = dateString.charAt(i);
	    if (!(ch >= '0' && ch <= '9') && !(ch >= 'A' && ch <= 'Z') && !(ch >= 'a' && ch <= 'z') && ch != ' ' && ch != ':')
		return Character.toString(ch);
	}
	return null;
    }

    /**
     * Returns null on a null pattern or on any parse failure, including a null input.
     * SimpleDateFormat is lenient by default and parses only a leading match, so out-of-range
     * fields roll over and trailing text is ignored.
     */
    public static java.util.Date parseDate(String dateString, String pattern)
    {


	try
	{
	    if (pattern == null)
		return null;

	    return newDateFormat(pattern).parse(dateString);
	}
	catch (Exception ex)
	{

	    return null;
	}
    }

    /**
     * Rewrites the input's date separator to the one in the pattern. With pattern "dd.MM.yyyy
     * HH:mm:ss", "01/02/2003 10:30:00" becomes "01.02.2003 10:30:00".
     */
    public static String normalizeDateSeparator(String dateString, String pattern)
    {


	String givenSeparator = findDateSeparator(dateString);
	if (givenSeparator == null)
	    return dateString;

	String defaultSeparator = findDateSeparator(pattern);
	if (defaultSeparator == null)
	    return dateString;
	if (isEqual(givenSeparator, defaultSeparator))
	    return dateString;

	// Only the first 10 characters are rewritten, so the time part and a millisecond dot after it
	// stay intact.
	int length = getLength(dateString);
	int index = 10;

	if (length <= index)
	    return replaceAll(dateString, givenSeparator, defaultSeparator);

	String first = replaceAll(dateString.substring(0, index), givenSeparator, defaultSeparator);
	return first + dateString.substring(index);
    }

    /**
     * Picks the pattern from the input's shape, aligns the separator, then parses. An unparseable
     * string gives null.
     */
    public static java.util.Date parseDateAuto(String dateString)
    {


	String pattern = getDatePatternFor(dateString);
	String input = normalizeDateSeparator(dateString, pattern);
	return parseDate(input, pattern);
    }

    public static java.util.Date toUtilDate(java.sql.Date sqlDate)
    {

	if (sqlDate == null)
	    return null;
	return new java.util.Date(sqlDate.getTime());
    }

    public static java.util.Date addDaysToDate(java.util.Date date, int days)
    {


	Calendar cal = toCalendar(date);
	if (cal == null)
	    return null;
	cal.add(Calendar.DAY_OF_MONTH, days);
	return toDateFromCalendar(cal);
    }

    public static java.sql.Date getSqlDateNow()
    {

	return new java.sql.Date(System.currentTimeMillis());
    }

    /**
     * Today's date at local midnight, wrapped as a java.sql.Date.
     */
    public static java.sql.Date getSqlDateToday()
    {

	Calendar cal = Calendar.getInstance();
	cal = clearTimeOfDay(cal);
	long millis = cal.getTimeInMillis();
	return new java.sql.Date(millis);
    }

    public static java.sql.Date getSqlDateNoMillis()
    {

	Calendar cal = getCurrentCalendarNoMillis();
	long millis = cal.getTimeInMillis();
	return new java.sql.Date(millis);
    }

    /**
     * Keeps the time of day but zeroes milliseconds before wrapping.
     */
    public static java.sql.Date toSqlDateNoMillis(java.util.Date date)
    {

	if (date == null)
	    return null;
	Calendar cal = Calendar.getInstance();
	cal.setTime(date);
	cal.set(Calendar.MILLISECOND, 0);
	long millis = cal.getTimeInMillis();
	return new java.sql.Date(millis);
    }

    public static java.sql.Date toSqlDate(java.util.Date date)
    {

	if (date == null)
	    return null;
	return new java.sql.Date(date.getTime());
    }

    /**
     * Same null-on-failure rule as parseDate.
     */
    public static java.sql.Date parseSqlDate(String dateString, String pattern)
    {


	try
	{
	    if (pattern == null)
		return null;

	    java.util.Date date = newDateFormat(pattern).parse(dateString);
	    return toSqlDate(date);
	}
	catch (Exception ex)
	{
	    return null;
	}
    }

    public static java.sql.Date toSqlDateFromCalendar(Calendar cal)
    {

	if (cal == null)
	    return null;
	long millis = cal.getTimeInMillis();
	return new java.sql.Date(millis);
    }

    public static Timestamp getNowTimestamp()
    {

	return new Timestamp(System.currentTimeMillis());
    }

    public static Timestamp toTimestamp(java.util.Date date)
    {

	if (date == null)
	    return null;
	return new Timestamp(date.getTime());
    }

    public static Timestamp parseTimestamp(String dateString, String pattern)
    {


	java.util.Date date = parseDate(dateString, pattern);
	return toTimestamp(date);
    }

    public static Timestamp parseTimestampAuto(String dateString)
    {


	java.util.Date date = parseDateAuto(dateString);
	return toTimestamp(date);
    }

    /**
     * A null argument means "now". The result is positive when d2 is later than d1.
     */
    public static long diffMillis(java.util.Date d1, java.util.Date d2)
    {

	if (d1 == null)
	    d1 = getNow();
	if (d2 == null)
	    d2 = getNow();
	return d2.getTime() - d1.getTime();
    }

    /**
     * Integer division truncates toward zero, so 1999 ms counts as 1 second and -1999 ms as -1.
     */
    public static long diffSeconds(java.util.Date d1, java.util.Date d2)
    {

	return diffMillis(d1, d2) / MILLIS_PER_SECOND;
    }

    public static long secondsSince(long millis)
    {

	long now = System.currentTimeMillis();
	long diff = now - millis;
	return diff / MILLIS_PER_SECOND;
    }

    public static long diffMinutes(java.util.Date d1, java.util.Date d2)
    {

	return diffMillis(d1, d2) / MILLIS_PER_MINUTE;
    }

    /**
     * Divides by 3,600,000.0 and truncates toward zero: 90 minutes gives 1.5, then 1; -90 minutes
     * gives -1.
     */
    public static int diffHours(java.util.Date d1, java.util.Date d2)
    {

	return (int) (diffMillis(d1, d2) / (double) MILLIS_PER_HOUR);
    }

    /**
     * d2 is now, so a past date gives a positive number of hours.
     */
    public static int hoursUntilNow(java.util.Date d1)
    {

	return diffHours(d1, null);
    }

    /**
     * An unparseable string becomes null, which diffMillis treats as now.
     */
    public static int diffHoursStrings(String s1, String s2)
    {


	java.util.Date d1 = parseDateAuto(s1);
	java.util.Date d2 = parseDateAuto(s2);
	return diffHours(d1, d2);
    }

    public static int hoursSinceString(String s1)
    {

	return diffHoursStrings(s1, null);
    }

    /**
     * Divides by 86,400,000 ms and truncates, so 36 hours counts as 1 day. A local day shortened
     * to 23 hours by a daylight-saving change counts as 0.
     */
    public static int diffDays(java.util.Date d1, java.util.Date d2)
    {

	return (int) (diffMillis(d1, d2) / (double) MILLIS_PER_DAY);
    }

    public static int diffDaysStrings(String s1, String s2)
    {


	java.util.Date d1 = parseDateAuto(s1);
	java.util.Date d2 = parseDateAuto(s2);
	return diffDays(d1, d2);
    }

    public static int daysUntilNow(java.util.Date d1)
    {

	return diffDays(d1, null);
    }

    public static int daysSinceString(String s1)
    {

	return diffDaysStrings(s1, null);
    }

    /**
     * Checks ranges only: 31 is rejected for April, June, September and November; February allows
     * 29 only in leap years. No Calendar is built.
     */
    public static boolean isValidDate(int day, int month, int year)
    {

	if (day < 1 || day > 31)
	    return false;
	if (month < 1 || month > 12)
	    return false;
	if ((month == 4 || month == 6 || month == 9 || month == 11) && day == 31)
	    return false;
	if (month == 2)
	{
	    if (day > 29)
		return false;
	    if (day == 29 && !isLeapYear(year))
		return false;
	}
	return true;
    }

    public static boolean isLeapYear(int year)
    {


	// Gregorian rule: 2000 is a leap year and 1900 is not.
	return 0 == year % 4 && (0 != year % 100 || 0 == year % 400);
    }

    public static int getLength(String s)
    {

	if (s == null)
	    return 0;

	return s.length();
    }

    public static boolean isEmpty(String s)
    {

	return getLength(s) == 0;
    }

    public static boolean isNotEmpty(String s)
    {

	return getLength(s) > 0;
    }

    /**
     * Only null or an empty String counts as empty; any other object, even an empty collection,
     * does not.
     */
    public static boolean isNullOrEmpty(Object obj)
    {

	if (obj == null)
	    return true;
	else if (obj instanceof String)
	    return isEmpty((String) obj);
	else
	    return false;
    }

    public static boolean isNotNullOrEmpty(Object obj)
    {

	return !isNullOrEmpty(obj);
    }

    /**
     * Null-safe equals: two nulls are equal, and one null is never equal to a non-null value.
     */
    public static boolean isEqual(Object o1, Object o2)
    {

	if (o1 == null && o2 == null)
	    return true;
	if (o1 != null && o2 != null)
	    return o1.equals(o2);
	return false;
    }




    public static boolean isNotEqual(Object o1, Object o2)
    {

	return !isEqual(o1, o2);
    }


    public static boolean isEqualIgnoreCase(String s1, String s2)
    {

	if (s1 == null && s2 == null)
	    return true;
	if (s1 != null && s2 != null)
	    return s1.equalsIgnoreCase(s2);
	return false;
    }



    public static boolean isNotEqualIgnoreCase(String s1, String s2)
    {

	return !isEqualIgnoreCase(s1, s2);
    }


    public static Object firstNonNull(Object obj1, Object obj2)
    {

	if (obj1 == null)
	    return obj2;
	else
	    return obj1;
    }


    public static String nullToEmpty(String s)
    {

	if (s == null)
	    s = "";
	return s;
    }



    /**
     * Both null and "" are replaced by the default.
     */
    public static String emptyToDefault(String s, String s1)
    {

	if (isEmpty(s))
	    return s1;
	else
	    return s;
    }



    /**
     * A count of zero or less gives "", which the padding methods rely on to avoid truncating text
     * that is already long.
     */
    public static String repeatChar(int n, char ch)
    {

	if (n <= 0)
	    return "";
	else if (n == 1)
	    return String.valueOf(ch);

	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < n; i++)
	    sb.append(ch);
	return sb.toString();
    }



    public static String repeatNewline(int n)
    {

	if (n <= 0)
	    return "";
	else if (n == 1)
	    return LINE_SEPARATOR;

	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < n; i++)
	    sb.append(LINE_SEPARATOR);
	return sb.toString();
    }



    public static String spaces(int n)
    {

	return repeatChar(n, ' ');
    }

    /**
     * Extra space goes to the right: "ab" in width 7 gives 2 spaces, "ab", then 3 spaces. Text
     * longer than the width is returned without cutting.
     */
    public static String centerText(Object obj, int fixedLength)
    {

	String stringValue = toStringValue(obj);
	int length = getLength(stringValue);
	int left = (fixedLength - length) / 2;
	int right = fixedLength - left - length;
	return spaces(left) + nullToEmpty(stringValue) + spaces(right);
    }



    /**
     * Pads only. A value longer than fixedLength is returned whole, because a negative count gives
     * "". A null value pads an empty string.
     */
    public static String padRight(Object obj, int fixedLength, char paddingChar)
    {

	String stringValue = toStringValue(obj);
	return nullToEmpty(stringValue) + repeatChar(fixedLength - getLength(stringValue), paddingChar);
    }


    public static String padRightSpace(Object obj, int n)
    {

	return padRight(obj, n, ' ');
    }


    public static String padRightZero(Object obj, int fixedLength)
    {

	return padRight(obj, fixedLength, '0');
    }



    /**
     * Pads, then keeps the leftmost characters: "12345" with width 3 gives "123".
     */
    public static String truncateRight(Object obj, int maxLength)
    {

	String result = padRight(obj, maxLength, ' ');
	if (getLength(result) <= maxLength)
	    return result;

	return result.substring(0, maxLength);
    }


    /**
     * Same rules as padRight but pads on the left, for example zero-filling numbers.
     */
    public static String padLeft(Object obj, int fixedLength, char paddingChar)
    {

	String stringValue = toStringValue(obj);
	return repeatChar(fixedLength - getLength(stringValue), paddingChar) + nullToEmpty(stringValue);
    }




    public static String padLeftSpace(Object obj, int n)
    {

	return padLeft(obj, n, ' ');
    }


    public static String padLeftZero(Object obj, int fixedLength)
    {

	return padLeft(obj, fixedLength, '0');
    }



    /**
     * Two-digit form used by the date and time getters: "7" becomes "07", and "12" stays as it is.
     */
    public static String padLeftTwoZero(Object obj)
    {

	return padLeft(obj, 2, '0');
    }



    /**
     * Pads, then keeps the rightmost characters: "12345" with width 3 gives "345".
     */
    public static String truncateLeft(Object obj, int maxLength)
    {

	String result = padLeft(obj, maxLength, ' ');
	int length = getLength(result);
	if (length <= maxLength)
	    return result;

	return result.substring(length - maxLength);
    }



    /**
     * Plain concatenation: embedded quotes are not escaped, and a null becomes "'null'".
     */
    public static String quoteSingle(String obj)
    {

	return "'" + obj + "'";
    }



    public static String quoteDouble(String obj)
    {

	return "\"" + obj + "\"";
    }



    public static String quoteInt(int n)
    {

	return quoteSingle(Integer.toString(n));
    }



    public static double roundDouble(double n, int decimalPoints)
    {



	// Zero returns at once, and 0 decimals use Math.round directly, which returns a whole number.
	if (n == 0)
	    return n;

	if (decimalPoints == 0)
	    return Math.round(n);

	// 2 decimals use the literal 100; other values use 10^n. Math.round rounds halves upward: 1.26
	// with 1 decimal gives 12.6, then 13, then 1.3. A negative count rounds to tens: 123 with -1
	// gives 12.3, then 12, then 120.
	double coefficient = decimalPoints == 2 ? 100 : Math.pow(10L, decimalPoints);
	double rounded = Math.round(n * coefficient);
	return rounded / coefficient;
    }



    public static double roundTwo(double n)
    {

	return roundDouble(n, 2);
    }



    public static long roundToLong(double n)
    {

	return Math.round(n);
    }



    public static int roundToInt(double n)
    {

	return (int) roundToLong(n);
    }



    public static double roundNumber(Number num, int maxDecimalDigits)
    {


	// Keeps only the digits after the first dot, with the sign, and rounds that fraction. 3.75
	// with 1 decimal becomes "0.75", then 0.8; -3.75 becomes -0.75, and Math.round(-7.5) = -7
	// gives -0.7. A value without a dot returns 0.0.
	String str = toDisplayString(num);
	String right = substringAfterFirst(str, DOT_SEPARATOR);
	if (right == null)
	    return 0.0;

	String zero = "0" + DOT_SEPARATOR;
	if (str.startsWith("-"))
	    zero = "-" + zero;
	double result = Double.parseDouble(zero + right);
	return roundDouble(result, maxDecimalDigits);
    }

    public static byte toByte(Object num)
    {

	if (isNumber(num))
	    return (byte) roundDouble(((Number) num).doubleValue(), 0);
	else
	    return 0;
    }

    /**
     * Null or empty input comes back unchanged, and an index at or past the end gives "". A
     * negative index raises an exception inside the try, which is caught and gives "".
     */
    public static String substringFrom(String input, int fromIndex)
    {

	int length = getLength(input);
	if (length <= 0)
	    return input;
	else if (fromIndex >= length)
	    return "";
	else
	    try
	    {
		return input.substring(fromIndex);
	    }
	    catch (Exception ex)
	    {
		return "";
	    }


    }

    /**
     * Clamps the end to the length. A reversed or negative range throws inside the try and gives
     * "" instead.
     */
    public static String substringRange(String input, int fromIndex, int toIndexHigh) //toIndexHigh exclusive
    {

	int length = getLength(input);
	if (length <= 0)
	    return input;
	else if (fromIndex >= length)
	    return "";
	else if (toIndexHigh > length)
	    toIndexHigh = length;
	try
	{
	    return input.substring(fromIndex, toIndexHigh); //include fromIndex, exclude toIndexHigh
	}
	catch (Exception ex)
	{
	    return "";
	}

    }


    /**
     * Finds "key=" and returns the text up to the next separator character or the end. With
     * separators ";&", input "version=1.3;system=linux" and key "system" give "linux".
     */
    public static String parseKeyValue(String input, String key, String separatorChars)
    {

	if (isEmpty(input) || isEmpty(key))
	    return null;

	String mark = key + "=";
	int markIndex = input.indexOf(mark);
	if (markIndex < 0)
	    return null;

	// the key must start the text or follow a separator, newline or space
	if (markIndex >= 1)
	{
	    char leftSide = input.charAt(markIndex - 1);
	    if (separatorChars.indexOf(leftSide) < 0 && leftSide != '\n' && leftSide != ' ')
	    {
		// The match was inside a longer word, as in "subsystem=x;system=y". The code retries on
		// the text after that match's first character, so the later "system=" is found and "y" is
		// returned.
		String newInput = input.substring(markIndex + 1);
		return parseKeyValue(newInput, key, separatorChars);
	    }
	}

	int index = markIndex + mark.length();

	// The value ends at the first separator character; a value may be empty, as in "a=;b=1" for
	// key "a".
	for (int i = index, len = input.length(); i < len && (separatorChars.indexOf(input.charAt(i)) < 0); i++)
	    index++;

	return input.substring(markIndex + mark.length(), index);
    }

    public static String getKeyValue(String input, String key)
    {

	return parseKeyValue(input, key, ";&");
    }

    /**
     * An empty mark1 starts at 0 and an empty mark2 runs to the end. Null comes back when a mark
     * is missing or nothing lies between the marks, so "<a></a>" gives null rather than "".
     */
    public static String substringBetween(String input, String mark1, String mark2)
    {

	if (isEmpty(input))
	    return null;

	int index1 = 0;
	if (isNotEmpty(mark1))
	{
	    index1 = input.indexOf(mark1);
	    if (index1 < 0)
		return null;
	    index1 += mark1.length();
	}

	// mark2 is searched only after the end of mark1, so identical marks such as "${" and "}" pair
	// correctly.
	int index2 = isNotEmpty(mark2) ? input.indexOf(mark2, index1) : input.length();
	if (index2 <= index1)
	    return null;

	return input.substring(index1, index2);
    }

    /**
     * Text between the first open and close tags, trimmed: "<v> 3 </v>" gives "3". Attributes on
     * the opening tag prevent a match.
     */
    public static String getXmlTagValue(String xmlString, String tagName)
    {

	return trimString(substringBetween(xmlString, "<" + tagName + ">", "</" + tagName + ">"));

    }

    /**
     * Returns from "<tag" through the first "/>" after it, or through the first ">" if there is no
     * "/>". "<a x='1'/>" is returned whole.
     */
    public static String getXmlTagElement(String xmlString, String tagName)
    {

	if (isEmpty(xmlString))
	    return null;

	int index = xmlString.indexOf("<" + tagName);
	if (index < 0)
	    return null;

	String endString = "/>";
	int endIndex = xmlString.indexOf(endString, index);
	if (endIndex < 0)
	{
	    endString = ">";
	    endIndex = xmlString.indexOf(endString, index);
	}
	if (endIndex <= index)
	    return null;
	return xmlString.substring(index, endIndex + endString.length());
    }

    /**
     * A tag of 3 characters or fewer gives null, as does a missing attribute; both "name=" and
     * "name =" are accepted.
     */
    public static String getXmlAttribute(String xmlTag, String attributeName)
    {


	String value = "";
	int length = getLength(xmlTag);
	if (length <= 3)
	    return null;

	String mark = attributeName + "=";
	int index = xmlTag.indexOf(mark);
	if (index < 0)
	{
	    mark = attributeName + " =";
	    index = xmlTag.indexOf(mark);
	    if (index < 0)
		return null;
	}
	index += mark.length();

	boolean valueStarted = false;
	char endChar = '-';
	for (int i = index; i < length; i++)
	{
	    char ch = xmlTag.charAt(i);
	    // Spaces and carriage returns (13) before the value are skipped until its first character
	    // appears.
	    if (valueStarted || (ch != ' ' && ch != 13))
	    {
		if (!valueStarted)
		{
		    valueStarted = true;
		    if (ch == '"' || ch == '\'')
			endChar = ch;
		    else
		    {
			endChar = ' ';	// unquoted value ends at space, '/' or '>'
			value += ch;
		    }
		}
		else
		{
		    // A quoted value ends at its matching quote; an unquoted one ends at a space, '/' or
		    // '>'. '<a x="1 2"/>' gives "1 2", and "<a x=5/>" gives "5".
		    if (endChar == ch || (endChar == ' ' && (ch == '/' || ch == '>')))
			break;
		    value += ch;
		}
	    }
	}
	return value;
    }

    /**
     * Looks up a localized template and fills "{0}" to "{3}" by literal replacement. Parameters
     * are applied in order and the first null stops the substitution, so later ones are ignored.
     */
    public static String formatTemplate(String templateKey, String p1, String p2, String p3, String p4)
    {


	String template = getResourceSafe(templateKey);

	if (p1 == null)
	    return template;
	template = replaceAll(template, "{0}", p1);

	if (p2 == null)
	    return template;
	template = replaceAll(template, "{1}", p2);

	if (p3 == null)
	    return template;
	template = replaceAll(template, "{2}", p3);

	if (p4 == null)
	    return template;
	template = replaceAll(template, "{3}", p4);

	return template;
    }


    public static String formatTemplateOne(String templateKey, String p1)
    {


	return formatTemplate(templateKey, p1, null, null, null);
    }


    public static String formatTemplateTwo(String templateKey, String p1, String p2)
    {


	return formatTemplate(templateKey, p1, p2, null, null);
    }


    public static String formatTemplateThree(String templateKey, String p1, String p2, String p3)
    {


	return formatTemplate(templateKey, p1, p2, p3, null);
    }


    /**
     * Counts the characters before the first dot, sign included: "-123.45" with limit 3 has
     * "-123", length 4, so false.
     */
    public static boolean isLengthAtMost(String s, int desiredMaxPrecision)
    {

	if (s == null)
	    return true;

	String leftSide = substringBeforeFirst(s, DOT_SEPARATOR);
	if (leftSide == null)
	    leftSide = s;
	return getLength(leftSide) <= desiredMaxPrecision;
    }

    public static boolean isPrecisionOk(java.math.BigDecimal value, int desiredMaxPrecision)
    {

	return isLengthAtMost(toDisplayString(value), desiredMaxPrecision);
    }

    /**
     * Built from strings so the long limits are represented exactly.
     */
    public static final java.math.BigDecimal BIG_ZERO = new java.math.BigDecimal(0);
    public static final java.math.BigDecimal BIG_MAX_LONG = new java.math.BigDecimal(Long.toString(Long.MAX_VALUE));
    public static final java.math.BigDecimal BIG_MIN_LONG = new java.math.BigDecimal(Long.toString(Long.MIN_VALUE));

    /**
     * Null counts as in range; both ends are inclusive.
     */
    public static boolean isBigDecimalInLongRange(java.math.BigDecimal value)
    {

	if (value == null)
	    return true;
	return value.compareTo(BIG_MAX_LONG) <= 0 && value.compareTo(BIG_MIN_LONG) >= 0;
    }

    /**
     * Inclusive bounds; NaN fails every comparison and is out of range. The byte and short checks
     * below work the same way.
     */
    public static boolean isIntRange(double value)
    {

	return value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE;
    }


    public static boolean isShortRange(double value)
    {

	return value <= Short.MAX_VALUE && value >= Short.MIN_VALUE;
    }


    public static boolean isByteRange(double value)
    {

	return value <= Byte.MAX_VALUE && value >= Byte.MIN_VALUE;
    }

    /**
     * Strings become the smallest fitting type: "12" gives Byte, "300" gives Short, "70000" gives
     * Integer, and "2.5" gives Double.
     */
    public static Number toNumber(Object obj)
    {

	if (obj == null || obj instanceof Number)
	    return (Number) obj;

	String str = obj.toString();

	// Judged by the characters before the dot: more than 40 throws, and 16 to 40 parse as
	// BigDecimal so no digits are lost in a double.
	if (!isLengthAtMost(str, 40))
	    throw new NumberFormatException("Too big value!");
	else if (!isLengthAtMost(str, 15)) //fazla rakam
	    return new java.math.BigDecimal(str);
	else
	{
	    // Double.valueOf accepts only "." as the decimal mark, so "1,5" throws
	    // NumberFormatException.
	    Double obj2 = Double.valueOf(str);
	    long longValue = obj2.longValue();
	    // The double is compared with its truncated long value; any fractional part keeps the
	    // Double.
	    if (obj2 != longValue) // has a fractional part
		return obj2;
 	    else if (isByteRange(longValue))
		return Byte.valueOf((byte) longValue);
	    else if (isShortRange(longValue))
		return Short.valueOf((short) longValue);
	    else if (isIntRange(longValue))
		return Integer.valueOf((int) longValue);
	    else
		return Long.valueOf(longValue);
	}
    }

    /**
     * Any conversion failure, including the 40-character limit, gives the default.
     */
    public static Number toNumberOrDefault(Object obj, Number defaultValue)
    {

	try
	{
	    return toNumber(obj);
	}
	catch (Exception ex)
	{
	    return defaultValue;
	}
    }

    public static Number toNumberOrNull(Object obj)
    {

	return toNumberOrDefault(obj, (Number) null);
    }



    public static Double toDouble(Object obj, Double defaultValue)
    {

	try
	{
	    if (obj == null || obj instanceof Double)
		return (Double) obj;
	    else if (obj instanceof Number)
		return Double.valueOf(((Number) obj).doubleValue());
	    else
		return Double.valueOf(obj.toString());

	}
	catch (Exception ex)
	{
	    return defaultValue;
	}
    }

    public static Double toDoubleOrNull(Object obj)
    {

	return toDouble(obj, (Double) null);
    }

    /**
     * A Number is truncated by longValue (3.9 gives 3). A String must be a plain integer: "12.0"
     * or "" gives the default.
     */
    public static long toLong(Object obj, long defaultValue)
    {

	if (obj == null)
	    return defaultValue;

	try
	{
	    if (obj instanceof Number)
		return ((Number) obj).longValue();

	    else if (obj instanceof String)
		return Long.parseLong((String) obj);

	    else
		return Long.parseLong(obj.toString());
	}
	catch (Exception ex)
	{
	    return defaultValue;
	}
    }



    /**
     * A Number is narrowed through longValue; a string must parse as a long or the default is
     * returned.
     */
    public static Long toLongObject(Object obj, Long defaultValue)
    {

	try
	{
	    if (obj == null || obj instanceof Long)
		return (Long) obj;
	    else if (obj instanceof Number)
		return Long.valueOf(((Number) obj).longValue());
	    else
		return Long.valueOf(obj.toString());

	}
	catch (Exception ex)
	{

	    return defaultValue;
	}
    }

    public static Long toLongOrNull(Object obj)
    {

	return toLongObject(obj, (Long) null);
    }


    /**
     * A Number is narrowed through intValue, which keeps the low 32 bits; a string outside the int
     * range fails and gives the default.
     */
    public static Integer toIntegerObject(Object obj, Integer defaultValue)
    {

	try
	{
	    if (obj == null || obj instanceof Integer)
		return (Integer) obj;
	    else if (obj instanceof Number)
		return Integer.valueOf(((Number) obj).intValue());
	    else
		return Integer.valueOf(obj.toString());

	}
	catch (Exception ex)
	{

	    return defaultValue;
	}
    }

    public static Integer toIntegerOrNull(Object obj)
    {

	return toIntegerObject(obj, (Integer) null);
    }


    /**
     * The Number path wraps on overflow (40000 gives -25536), while the string "40000" fails and
     * gives the default.
     */
    public static Short toShortObject(Object obj, Short defaultValue)
    {

	try
	{
	    if (obj == null || obj instanceof Short)
		return (Short) obj;
	    else if (obj instanceof Number)
		return Short.valueOf(((Number) obj).shortValue());
	    else
		return Short.valueOf(obj.toString());

	}
	catch (Exception ex)
	{

	    return defaultValue;
	}
    }

    public static Short toShortOrNull(Object obj)
    {

	return toShortObject(obj, (Short) null);
    }


    /**
     * The Number path wraps: Integer 300 gives (byte)44, while the string "300" fails and gives
     * the default.
     */
    public static Byte toByteObject(Object obj, Byte defaultValue)
    {

	try
	{
	    if (obj == null || obj instanceof Byte)
		return (Byte) obj;
	    else if (obj instanceof Number)
		return Byte.valueOf(((Number) obj).byteValue());
	    else
		return Byte.valueOf(obj.toString());

	}
	catch (Exception ex)
	{

	    return defaultValue;
	}
    }

    public static Byte toByteOrNull(Object obj)
    {

	return toByteObject(obj, (Byte) null);
    }



    /**
     * Up to 11 characters means a date only. Longer input uses the date-time pattern, with
     * milliseconds when a dot follows the last colon: "01.02.2003 10:30:00.123" gets the
     * millisecond pattern.
     */
    public static String getDatePatternFor(String val)
    {

	int length = getLength(val);
	if (length <= 11)
	    return getDatePattern();
	else
	{
	    int index = val.lastIndexOf(TIME_SEPARATOR);
	    // The search starts after the last colon, so the dots in the date part do not count as a
	    // millisecond mark.
	    if (index > 0 && val.indexOf(DOT_SEPARATOR, index + 1) > 0)
		return getDateTimeMillisPattern();
	    else
		return getDateTimePattern();
	}
    }

    public static Timestamp toTimestampOrDefault(Object obj, Timestamp defaultValue)
    {

	try
	{
	    if (obj == null || obj instanceof Timestamp)
		return (Timestamp) obj;
	    else if (obj instanceof java.util.Date)
		return new Timestamp(((java.util.Date) obj).getTime());

	    // Strings are parsed with the locale-aware auto pattern. Other non-date objects are passed
	    // as their toString text to Timestamp.valueOf, which expects the JDBC form yyyy-mm-dd
	    // hh:mm:ss[.f]. Any failure gives the default.
	    String input = toDisplayString(obj);
	    if (obj instanceof String)
	    {
		String pattern = getDatePatternFor(input);
		input = normalizeDateSeparator(input, pattern);
		return parseTimestamp(input, pattern);
	    }
	    else
		return Timestamp.valueOf(input);
	}
	catch (Exception ex)
	{

	    return defaultValue;
	}
    }

    public static Timestamp toTimestampOrNull(Object obj)
    {

	return toTimestampOrDefault(obj, (Timestamp) null);
    }

    /**
     * Same dispatch as toTimestampOrDefault. The non-String fallback uses java.sql.Date.valueOf,
     * which expects yyyy-mm-dd.
     */
    public static java.sql.Date toSqlDateOrDefault(Object obj, java.sql.Date defaultValue)
    {

	try
	{
	    if (obj == null || obj instanceof java.sql.Date)
		return (java.sql.Date) obj;
	    else if (obj instanceof Date)
		return new java.sql.Date(((Date) obj).getTime());

	    String input = toDisplayString(obj);
	    if (obj instanceof String)
	    {
		String pattern = getDatePatternFor(input);
		input = normalizeDateSeparator(input, pattern);
		return parseSqlDate(input, pattern);
	    }
	    else
		return java.sql.Date.valueOf(input);
	}
	catch (Exception ex)
	{

	    return defaultValue;
	}
    }



    public static java.sql.Date toSqlDateOrNull(Object obj)
    {

	return toSqlDateOrDefault(obj, (java.sql.Date) null);
    }

    public static long toLongValue(Object obj)
    {

	return toLong(obj, 0);
    }


    /**
     * The long result is cast to int, which keeps the low 32 bits; the short and byte variants
     * below narrow the same way.
     */
    public static int toIntValue(Object obj, int defaultValue)
    {

	return (int) toLong(obj, defaultValue);
    }


    public static int toIntFromObject(Object obj)
    {

	return toIntValue(obj, 0);
    }


    public static short toShortValue(Object obj, short defaultValue)
    {

	return (short) toLong(obj, defaultValue);
    }


    public static short toShortFromObject(Object obj)
    {

	return toShortValue(obj, (short) 0);
    }


    public static byte toByteValue(Object obj, byte defaultValue)
    {

	return (byte) toLong(obj, defaultValue);
    }


    public static byte toByteFromObject(Object obj)
    {

	return toByteValue(obj, (byte) 0);
    }

    /**
     * Parses a number whose decimal mark is guessed from the text, with no locale given. Input
     * must not be null.
     */
    public static double parseLocalizedDouble(String input) throws ParseException
    {

	NumberFormat formatter;
	int positionDot = input.lastIndexOf(".");
	int positionComma = input.lastIndexOf(",");

	// the decimal mark is guessed from the positions of '.' and ','
	if (positionDot < 0 && positionComma < 0)
	    formatter = Util.getNumberFormatForLocale(Util.getLocale());
	else if (positionDot >= 0 && positionComma >= 0)
	{
	    // When both marks are present, whichever comes last is the decimal mark: "1.234,5" parses
	    // as Turkish (1234.5) and "1,234.5" as English.
	    if (positionDot < positionComma)
		formatter = getNumberFormatForLocale(TR_LOCALE);
	    else
		formatter = getNumberFormatForLocale(ENGLISH_LOCALE);
	}
	else if (positionDot >= 0)
	{
	    // A lone dot followed by exactly 3 digits is read as Turkish grouping ("1.234" gives
	    // 1234); otherwise it is an English decimal ("1.5" gives 1.5).
	    if (getLength(substringFrom(input, positionDot + 1)) == 3)
		formatter = getNumberFormatForLocale(TR_LOCALE);
	    else
		formatter = getNumberFormatForLocale(ENGLISH_LOCALE);
	}
	else if (positionComma >= 0)
	{
	    // A lone comma followed by exactly 3 digits is read as English grouping ("1,234" gives
	    // 1234); otherwise it is a Turkish decimal ("1,5" gives 1.5).
	    if (getLength(substringFrom(input, positionComma + 1)) == 3)
		formatter = getNumberFormatForLocale(ENGLISH_LOCALE);
	    else
		formatter = getNumberFormatForLocale(TR_LOCALE);
	}
	else
	{
	    formatter = Util.getNumberFormatForLocale(Util.getLocale());
	}



	// NumberFormat.parse reads the longest valid prefix and ignores the rest; it throws
	// ParseException only when nothing can be parsed.
	return formatter.parse(input).doubleValue();
    }

    /**
     * Empty input or a ParseException gives the default.
     */
    public static double parseDoubleOrDefault(String input, double defaultValue)
    {

	if (isEmpty(input))
	    return defaultValue;

	try
	{
	    return parseLocalizedDouble(input);
	}
	catch (Exception ex)
	{
	    return defaultValue;
	}
    }



    /**
     * Double, Float and BigDecimal are read directly. Everything else, integral Number types
     * included, goes through its text and the localized parser: Integer 1234 becomes "1234", which
     * has no marks and parses as 1234.0.
     */
    public static double toDoubleValue(Object obj, double defaultValue)
    {

	if (obj == null)
	    return defaultValue;
	else if (isFloatingPoint(obj) || isBigDecimal(obj))
	    return ((Number) obj).doubleValue();
	else
	{
	    if (!(obj instanceof String))
		obj = obj.toString();
	    return parseDoubleOrDefault((String) obj, defaultValue);
	}
    }

    public static double toDoubleFromObject(Object obj)
    {

	return toDoubleValue(obj, 0.0);
    }

    public static String trimString(String stringToTrim)
    {

	if (isEmpty(stringToTrim))
	    return stringToTrim;
	else
	    return stringToTrim.trim();
    }


    /**
     * Trims first, then cuts to maxLength: "  abc  " with 2 gives "ab".
     */
    public static String truncateTo(String input, int maxLength)
    {

	String result = trimString(input);
	if (getLength(result) > maxLength)
	    result = result.substring(0, maxLength);
	return result;
    }


    /**
     * Text that is too long keeps maxLength-2 characters plus "..": "abcdefgh" with 5 gives
     * "abc..". A limit of 2 or less never cuts.
     */
    public static String truncateWithDots(String input, int maxLength)
    {

	String result = trimString(input);

	if (maxLength > 2 && getLength(result) > maxLength)
	    result = result.substring(0, maxLength - 2) + "..";


	return result;
    }


    /**
     * A one-character string gives null rather than "".
     */
    public static String substringAfterFirstChar(String input)
    {

	if (getLength(input) <= 1)
	    return null;
	else
	    return input.substring(1);

    }



    public static String dropLastChar(String input)
    {

	int length = getLength(input);
	if (length <= 1)
	    return null;
	return input.substring(0, length - 1);
    }


    /**
     * Drops the first and last character without checking what they are; two characters or fewer
     * give null.
     */
    public static String stripQuotes(String input)
    {


	int length = getLength(input);
	if (length <= 2)
	    return null;
	else
	    return input.substring(1, length - 1);

    }



    /**
     * Uses the English locale so "I" maps to "i" even when the default locale is Turkish, where it
     * would become a dotless i.
     */
    public static String toLowerCaseEnglish(String stringToLower)
    {

	if (isEmpty(stringToLower))
	    return stringToLower;

	return stringToLower.toLowerCase(Locale.ENGLISH);
    }



    public static String toUpperCaseEnglish(String stringToUpper)
    {

	if (isEmpty(stringToUpper))
	    return stringToUpper;

	return stringToUpper.toUpperCase(Locale.ENGLISH);
    }

    /**
     * The delimiter is a regular expression for String.split, and trailing empty parts are
     * dropped: "a , b," with "," gives ["a","b"].
     */
    public static String[] splitTrim(String str, String delim)
    {

	if (str == null || isEmpty(delim))
	    return null;

	String[] result = str.split(delim);
	if (result == null || result.length == 0)
	    return result;
	for (int i = 0; i < result.length; i++)
	    result[i] = trimString(result[i]);
	return result;
    }


    public static String[] splitComma(String str)
    {

	return splitTrim(str, ",");
    }




    /**
     * Literal delimiter that keeps empty parts: "a,,b" gives [a, "", b], and "a," gives [a, ""].
     * Null or empty text or delimiter gives null.
     */
    public static ArrayList splitToList(String text, String delimiter)
    {

	int textLength = getLength(text);
	int delimiterLength = getLength(delimiter);
	if (textLength == 0 || delimiterLength == 0)
	    return null;

	ArrayList result = new ArrayList();

	int beginIndex = 0;
	while (beginIndex <= textLength)
	{
	    int index = text.indexOf(delimiter, beginIndex);
	    // No more delimiters, so the rest of the text, possibly "", becomes the last element.
	    if (index < beginIndex)
	    {
		result.add(text.substring(beginIndex));
		break;
	    }
	    else
		result.add(text.substring(beginIndex, index));
	    beginIndex = index + delimiterLength;
	}
	return result;
    }


    /**
     * Returns the first matching position or -1; null elements match null when compared.
     */
    public static int indexOfString(String[] arr, String element, boolean ignoreCase)
    {

	if (arr == null)
	    return -1;
	for (int i = 0; i < arr.length; i++)
	{
	    if (ignoreCase)
	    {
		if (Util.isEqualIgnoreCase(arr[i], element))
		    return i;
	    }
	    else
	    {
		if (Util.isEqual(arr[i], element))
		    return i;
	    }

	}
	return -1;
    }

    /**
     * Literal, not regex, replacement of the first occurrence only.
     */
    public static String replaceFirst(String str, String subStr, String subStr2)
    {

	if (isEmpty(str))
	    return str;
	int index = str.indexOf(subStr);
	if (index < 0)
	    return str;
	return substringRange(str, 0, index) + subStr2 + substringFrom(str, index + subStr.length());
    }

    /**
     * Literal replacement of every occurrence. Null or empty input, an empty search string or a
     * null replacement returns the input unchanged.
     */
    public static String replaceAll(String str, String subStr, String subStr2)
    {

	if (isEmpty(str) || isEmpty(subStr) || subStr2 == null)
	    return str;
	int from = 0;
	// A fixed cap of 10,000 replacements ends the loop even for huge inputs.
	for (int i = 0; i < 10_000; i++) // bounded number of replacements
	{
	    int index = str.indexOf(subStr, from);
	    if (index < 0)
		break;
	    str = substringRange(str, 0, index) + subStr2 + substringFrom(str, index + subStr.length());
	    // The search resumes after the inserted text, so a replacement containing the search
	    // string is not replaced again: "a" to "aa" on "a" gives "aa".
	    from = index + subStr2.length();
	}
	return str;
    }

    public static String replacePlaceholder(String input, String key, Object replacement)
    {
	// example tag: ${validDays}, input="Your password is valid for ${validDays} more days."
	return replaceAll(input, "${" + key + "}", nullToEmpty(toStringValue(replacement)));
    }

    /**
     * Expands "${name}" markers: "${installDirectory}/lib" becomes the app directory plus "/lib",
     * and any other name becomes "-?-".
     */
    public static String expandEnvVars(String input)
    {


	String openMark = "${";
	String closeMark = "}";

	// Each pass replaces every occurrence of one name, so the cap of 1,000 limits distinct names.
	// Because unknown names are replaced too, no marker survives to cause an endless loop.
	for (int i = 0; i < 1_000; i++)
	{
	    String varName = substringBetween(input, openMark, closeMark);
	    if (isEmpty(varName))
		break;
	    String mark = openMark + varName + closeMark;
	    String value;
	    if (isEqual(varName, "installDirectory"))
		value = getAppDirectory();
	    else
		value = "-?-";
	    input = replaceAll(input, mark, value);
	}
	return input;
    }

    /**
     * Returns null when the substring is absent, unlike getBeforeFirstDot, which returns the
     * input.
     */
    public static String substringBeforeFirst(String input, String subStr)
    {

	if (isEmpty(input) || isEmpty(subStr))
	    return null;

	int index = input.indexOf(subStr);
	if (index < 0)
	    return null;

	return substringRange(input, 0, index);
    }

    public static String substringBeforeEquals(String input)
    {

	return substringBeforeFirst(input, "=");
    }

    /**
     * "a=b=c" with "=" gives "b=c"; a missing substring gives null.
     */
    public static String substringAfterFirst(String input, String subStr)
    {

	if (isEmpty(input) || isEmpty(subStr))
	    return null;

	int index = input.indexOf(subStr);
	if (index < 0)
	    return null;

	return substringFrom(input, index + getLength(subStr));

    }



    public static String substringAfterEquals(String input)
    {

	return substringAfterFirst(input, "=");
    }


    /**
     * Splits at the last occurrence: "a.b.c" with "." gives "c".
     */
    public static String substringAfterLast(String input, String subStr)
    {

	if (isEmpty(input) || isEmpty(subStr))
	    return null;

	int index = input.lastIndexOf(subStr);
	if (index < 0)
	    return null;

	return substringFrom(input, index + getLength(subStr));

    }

    public static boolean isNumber(Object obj)
    {

	return obj instanceof Number;
    }


    public static boolean isBigDecimal(Object obj)
    {

	return obj instanceof java.math.BigDecimal;
    }


    public static boolean isDouble(Object obj)
    {

	return obj instanceof Double;
    }

    public static boolean isFloat(Object obj)
    {

	return obj instanceof Float;
    }

    public static boolean isFloatingPoint(Object obj)
    {

	return isDouble(obj) || isFloat(obj);
    }


    public static boolean isLong(Object obj)
    {

	return obj instanceof Long;
    }


    public static boolean isInteger(Object obj)
    {

	return obj instanceof Integer;
    }


    public static boolean isShort(Object obj)
    {

	return obj instanceof Short;
    }


    public static boolean isByte(Object obj)
    {

	return obj instanceof Byte;
    }


    public static boolean isSmallInteger(Object obj)
    {

	return isInteger(obj) || isShort(obj) || isByte(obj);
    }


    /**
     * Long, Integer, Short and Byte only; BigInteger and BigDecimal are not counted.
     */
    public static boolean isIntegral(Object obj)
    {

	return isLong(obj) || isSmallInteger(obj);
    }


    public static boolean isString(Object obj)
    {

	return obj instanceof String;
    }

    public static boolean isStringBuilder(Object obj)
    {

	return obj instanceof StringBuilder;
    }

    public static boolean isCharacter(Object obj)
    {

	return obj instanceof Character;
    }


    public static boolean isTextual(Object obj)
    {

	return isString(obj) || isStringBuilder(obj) || isCharacter(obj);
    }


    /**
     * Also true for Timestamp and java.sql.Date, which are subclasses of java.util.Date.
     */
    public static boolean isDate(Object obj)
    {

	return obj instanceof java.util.Date;
    }


    public static boolean isTimestamp(Object obj)
    {

	return obj instanceof Timestamp;
    }


    public static boolean isArrayList(Object obj)
    {

	return obj instanceof ArrayList;
    }

    /**
     * Also true for LinkedHashMap, which is what readIniMap builds.
     */
    public static boolean isHashMap(Object obj)
    {

	return obj instanceof HashMap;
    }


    public static boolean isMapEntry(Object obj)
    {

	return obj instanceof Map.Entry;
    }

    /**
     * Starts the process without waiting for it or reading its output. Returns null when it
     * started, otherwise an "[ERROR]" text with the exception description.
     */
    public static String execCommand(String[] nativeCommand)
    {


	String prefix = "[ERROR]ExecProg-hata: ";
	try
	{
	    Runtime.getRuntime().exec(nativeCommand);
	    prefix = null;
	}
	catch (Exception ex)
	{
	    prefix += Util.describeExceptionDefault(ex);
	}
	return prefix;
    }

    /**
     * Runs a command and returns its standard output lines, trimmed. Standard error is not read.
     */
    private static String[] execCommandOutput(String[] command) throws Exception
    {

	InputStream stdOut = null;
	try
	{
	    Process process = Runtime.getRuntime().exec(command);
	    stdOut = process.getInputStream();
	    BufferedReader outReader = new BufferedReader(new InputStreamReader(stdOut));

	    String line;
	    ArrayList result = new ArrayList();
	    // Output is read to the end before waitFor; waiting first could block if the child fills
	    // the output pipe.
	    while ((line = outReader.readLine()) != null)
	    {
		result.add(line.trim());
	    }
	    int exitValue;
	    try
	    {
		exitValue = process.waitFor();
	    }
	    catch (InterruptedException ex)
	    {
		throw new Exception("Waiting for termination of process failed: " + command[0], ex);
	    }
	    // A non-zero exit code counts as failure, even when some output was read.
	    if (exitValue != 0)
	    {
		throw new Exception("Native command exited with exit code " + exitValue + ": '" + command.toString() + "'");
	    }

	    String[] resultArray = new String[result.size()];
	    result.toArray(resultArray);
	    return resultArray;
	}
	catch (IOException e)
	{
	    throw new Exception("Executing native command failed: '" + command.toString() + "'", e);
	}
	finally
	{
	    // Closing stdout in finally releases the stream on every path, and close errors are
	    // ignored.
	    if (stdOut != null)
		try
	    {
		stdOut.close();
	    }
	    catch (IOException e1)
	    {
	    }
	}
    }

    public static String readRegistryValue(String keyName, String valueName)
    {



	// Runs the Windows "reg query" tool for the key; any failure, including on other systems,
	// gives null.
	String[] commandParameters = new String[]
	{
	    "reg", "query", keyName
	};

	String[] output = null;
	try
	{
	    output = Util.execCommandOutput(commandParameters);
	}
	catch (Exception e)
	{
	    return null;
	}
	int keyIndex = -1;

	int length = output == null ? 0 : output.length;
	for (int i = 0; i < length; i++)
	{
	    String text = output[i];
	    // reg prints the full key name on its own line, and that key's values follow until a blank
	    // line.
	    if (text.equals(keyName))
	    {
		keyIndex = i + 1;
		break;
	    }
	}
	if (keyIndex == -1)
	    return null;

	for (int i = keyIndex; i < length; i++)
	{
	    String line = output[i];
	    if (isEmpty(line))
		break;
	    // Output lines are already trimmed. Fields are split on a tab or on two spaces, so "Path
	    // REG_SZ    C:\x" gives ["Path","","REG_SZ","","C:\x"]: the name is first and the value is
	    // last.
	    String delimiter = "\t";
	    if (line.indexOf(delimiter) < 0)
		delimiter = "  ";
	    String[] components = line.split(delimiter);
	    int components_length = components == null ? 0 : components.length;
	    // A line with a single field ends the value list, for example a subkey heading.
	    if (components_length <= 1)
		break;
	    String currentKey = components[0];
	    String currentValue = components[components_length - 1];
	    if (isNotEmpty(valueName) && isEqual(valueName, currentKey))
		return currentValue;
	    // An empty valueName asks for the key's default value, which reg shows as "<NO NAME>" or
	    // as a name starting with "(".
	    if (isEmpty(valueName) && (isEqual(currentKey, "<NO NAME>") || currentKey.startsWith("(")))
		return currentValue;
	}
	return null;
    }

    /**
     * Names starting with "http:" or "file:" are read as URLs; anything else is read as a local
     * file path.
     */
    public static ArrayList readLines(String fileUrl) throws IOException
    {


	ArrayList result = null;
	boolean isUrl = Util.isNotEmpty(fileUrl) && (fileUrl.startsWith("http:") || fileUrl.startsWith("file:"));
	if (isUrl)
	    result = FileUtils.getInstance().readUrlLines(fileUrl);
	else
	    result = FileUtils.getInstance().readFileLines(fileUrl);
	return result;
    }

    /**
     * Parses ini text into section to key/value maps, keeping the file order through
     * LinkedHashMap. A null line list gives a null map.
     */
    public static HashMap readIniMap(String fileUrl) throws IOException
    {

	try
	{
	    ArrayList lines = readLines(fileUrl);
	    HashMap result = null;
	    // The result map exists only when lines were read, and every later use of result depends
	    // on that.
	    if (lines != null)
		result = new LinkedHashMap();
	    String sectionKey = null;
	    for (int i = 0; lines != null && i < lines.size(); i++)
	    {
		String line = (String) lines.get(i);
		if (isEmpty(line))
		    continue;
		line = Base64InputStream.decodeIfWrapped(line);
		if (line.startsWith("#"))
		    continue;
		// The header text, brackets included, such as "[db]", becomes the section key as it is.
		if (line.startsWith("[") && line.endsWith("]"))
		    sectionKey = line;
		else
		{
		    // Key lines before the first section header are dropped. A section map is created by
		    // its first key line, so a header with no keys never appears in the result.
		    int index = line.indexOf("=");
		    // lines before the first section header are ignored
		    if (sectionKey != null)
		    {
			HashMap section = (HashMap) result.get(sectionKey);
			if (section == null)
			{
			    section = new LinkedHashMap();
			    result.put(sectionKey, section);
			}

			String key, value;

			// Splits at the first "=", so "url=a=b" gives key "url" and value "a=b". A line
			// without "=" stores the trimmed key with a null value.
			if (index >= 0)
			{
			    key = line.substring(0, index);
			    value = line.substring(index + 1);
			}
			else
			{
			    key = line;
			    value = null;
			}
			key = trimString(key);
			value = trimString(value);

			section.put(key, value);
		    }
		}
	    }
	    return result;

	}
	catch (Exception ex)
	{
	    throw ex;
	}
    }

    /**
     * Any read failure leaves configMap null without reporting it.
     */
    public static HashMap loadConfigMap()
    {

	try
	{
	    configMap = readIniMap(getIniPath());
	}
	catch (Exception ex)
	{
	    configMap = null;
	}
	return configMap;
    }

    /**
     * Reads ssqlDbServer.ini from the setup URL. On failure iniMap is cleared and the exception is
     * thrown again.
     */
    public static HashMap loadIniMap() throws IOException
    {


	try
	{
	    String fileUrl = getSetupUrl() + "/" + SERVER_INI_FILE_NAME;

	    iniMap = readIniMap(fileUrl);
	}
	catch (Exception ex)
	{
	    iniMap = null;
	    throw ex;
	}
	return iniMap;
    }

    /**
     * Failures are swallowed; iniMap has already been set to null by loadIniMap in that case.
     */
    public static HashMap loadIniMapSafe()
    {

	try
	{
	    iniMap = loadIniMap();
	}
	catch (Exception ex)
	{
	}
	return iniMap;
    }

    public static HashMap getSection(HashMap dataMap, String sectionKey)
    {

	if (dataMap == null)
	    return null;
	return (HashMap) dataMap.get(sectionKey);
    }

    public static String getSectionValue(HashMap dataMap, String sectionKey, String dataKey)
    {

	HashMap section = getSection(dataMap, sectionKey);
	if (section == null)
	    return null;
	// Strings come back unchanged and other values through toString; a missing key gives null.
	return toDisplayString(section.get(dataKey));
    }

    public static String getConfigValue(String sectionKey, String dataKey)
    {

	return getSectionValue(configMap, sectionKey, dataKey);
    }

    public static String getIniValue(String sectionKey, String dataKey)
    {

	return getSectionValue(iniMap, sectionKey, dataKey);
    }

    /**
     * Loads configMap only when it is null; if loading fails it stays null and every call retries
     * the read.
     */
    public static String getConfigValueLoaded(String sectionKey, String dataKey)
    {

	if (configMap == null)
	    loadConfigMap();
	return getConfigValue(sectionKey, dataKey);
    }

    /**
     * Creates the section when it is missing and stores the value; returns false only for a null
     * target map.
     */
    public static boolean putSectionValue(HashMap targetMap, String sectionKey, String dataKey, String newObject)
    {

	if (targetMap == null)
	    return false;

	HashMap section = (HashMap) targetMap.get(sectionKey);
	if (section == null)
	{
	    section = new LinkedHashMap();
	    targetMap.put(sectionKey, section);
	}
	Object oldObject = section.get(dataKey);

	section.put(dataKey, newObject);

	// Only edits to configMap that really change a value, null-safe, mark it for saving; iniMap
	// edits never do.
	if (configMap == targetMap)
	{
	    if (isNotEqual(oldObject, newObject))
		iniModified = true;
	}
	return true;
    }

    public static boolean putConfigValue(String sectionKey, String dataKey, String newObject)
    {

	return putSectionValue(configMap, sectionKey, dataKey, newObject);
    }

    /**
     * Writes sections in map order with a blank line between them; encoding, when enabled, applies
     * to each header and each key line.
     */
    public static boolean writeIniFile(String filePath, HashMap dataMap, boolean doEncode) throws IOException
    {


	if (dataMap == null)
	    return false;
	StringBuilder sb = new StringBuilder();
	boolean firstElement = true;
	Set sections = dataMap.keySet();

	Iterator iter = sections.iterator();
	while (iter.hasNext())
	{
	    String sectionKey = (String) iter.next();
	    HashMap section = (HashMap) dataMap.get(sectionKey);
	    // Empty sections are skipped, matching readIniMap, which never creates them.
	    if (section == null || section.isEmpty())
		continue;

	    if (!firstElement)
		sb.append(Util.LINE_SEPARATOR);
	    firstElement = false;

	    if (doEncode)
		sectionKey = Encoder.encode(sectionKey);

	    sb.append(sectionKey + LINE_SEPARATOR);

	    Set keys = section.keySet();

	    Iterator iter_section = keys.iterator();
	    while (iter_section.hasNext())
	    {
		String key = (String) iter_section.next();
		Object value = section.get(key);

		String stringValue = toStringValue(value);
		String sectionLine;
		// A null value is written as a bare key, which readIniMap reads back as a null value.
		if (stringValue == null)
		    sectionLine = key;
		else
		    sectionLine = key + "=" + stringValue;
		if (doEncode)
		    sectionLine = Encoder.encode(sectionLine);
		sb.append(sectionLine + LINE_SEPARATOR);
	    }
	}
	// The whole text is built in memory and written in one call; the return value is that write's
	// result.
	boolean success = FileUtils.getInstance().writeFile(filePath, sb.toString());
	return success;
    }

    public static boolean writeIniFileDefault(String filePath, HashMap dataMap) throws IOException
    {

	boolean doEncode = Util.isEncodeEnabled();
	return writeIniFile(filePath, dataMap, doEncode);
    }


    public static boolean saveConfig()
    {


	// Writes only when a config value has changed and a map is loaded; otherwise returns false
	// without touching the file.
	if (!iniModified || configMap == null)
	    return false;
	try
	{
	    String filePath = getIniPath();
	    return writeIniFileDefault(filePath, configMap);
	}
	catch (Exception ex)
	{
	    ex.printStackTrace();
	    return false;
	}
    }



    public static int sizeOf(ArrayList listObj)
    {

	return listObj == null ? 0 : listObj.size();
    }


    public static boolean isEncodeEnabled()
    {

	// Negative levels defer to the dbFileEncode setting, where any value that isNo does not reject
	// (including none) enables encoding.
	if (ENCODE_LEVEL < 0)
	{
	    String str = Util.getConfig("dbFileEncode");
	    return !Util.isNo(str);
	}
	else
	{
	    return ENCODE_LEVEL >= 1;
	}
    }

    public static String getOsName()
    {

	if (osNameCache == null)
	    osNameCache = System.getProperty("os.name");
	return osNameCache;
    }



    public static boolean isWindows()
    {

	if (windowsFlag < 0)
	{
	    String osName = getOsName();
	    // Matched on the lowercased "os.name" prefix, so "Windows 10" counts as Windows.
	    if (Util.isNotEmpty(osName) && Util.toLowerCaseEnglish(osName).startsWith(OS_WINDOWS))
		windowsFlag = 1;
	    else
		windowsFlag = 0;
	}
	return windowsFlag == 1;
    }



    public static boolean isLinux()
    {

	if (linuxFlag < 0)
	{
	    String osName = getOsName();
	    if (Util.isNotEmpty(osName) && Util.toLowerCaseEnglish(osName).startsWith(OS_LINUX))
		linuxFlag = 1;
	    else
		linuxFlag = 0;
	}
	return linuxFlag == 1;
    }


    public static boolean isOtherOs()
    {

	return !isWindows() && !isLinux();
    }


    /**
     * Finds and caches the install directory. Errors are swallowed, and the result can be null if
     * even the fallback fails.
     */
    public static String getInstallDirectory()
    {

	if (installDirCache != null)
	    return installDirCache;

	try
	{
	    // On non-Windows systems the location of Util.class decides the directory; on Windows the
	    // current directory is used instead.
	    if (!isWindows())
	    {
		// directory of the jar (or class root) holding this class
		String className = "/midavia/server/common/Util.class";
		URL currentUrl = Util.class.getResource(className);

		if (currentUrl != null)
		{
		    // The URL path of a class inside a jar begins with "file:", which is removed here.
		    String fullCurrentUrl = currentUrl.getPath();
		    String prefix = "file:";

		    if (fullCurrentUrl != null && fullCurrentUrl.startsWith(prefix))
			fullCurrentUrl = fullCurrentUrl.substring(prefix.length());

		    String jarString = ".jar";
		    String resultDir;
		    // Inside a jar the path is cut after ".jar", then at the last separator, giving the
		    // jar's folder: "/opt/app/lib/s.jar!/midavia/..." becomes "/opt/app/lib". From a
		    // class folder, the class resource path is removed from the end.
		    int index = fullCurrentUrl.indexOf(jarString);
		    if (index >= 0)
		    {
			resultDir = fullCurrentUrl.substring(0, index + jarString.length());
			index = resultDir.lastIndexOf(getPathSeparator(resultDir));
			if (index >= 0)
			    resultDir = resultDir.substring(0, index);
		    }
		    else
			resultDir = fullCurrentUrl.substring(0, fullCurrentUrl.length() - className.length());
		    installDirCache = resultDir;
		}
	    }

	    // Fallback when the class location gave nothing, and always on Windows.
	    if (installDirCache == null)
		installDirCache = FileUtils.getInstance().getCurrentDirectory();
	}
	catch (Exception ex)
	{
	}

	return installDirCache;
    }

    public static String getInstallSeparator()
    {

	return getPathSeparator((getInstallDirectory()));
    }

    /**
     * Always false here, so getAppDirectory is the install directory itself.
     */
    public static boolean useAppSubdir()
    {

	return false;
    }


    /**
     * Cached on the first call; APP_NAME would be appended only if useAppSubdir returned true.
     */
    public static String getAppDirectory()
    {

	if (appDirCache != null)
	    return appDirCache;

	appDirCache = getInstallDirectory();
	if (!useAppSubdir())
	    return appDirCache;

	String backSlash = getPathSeparator(appDirCache);
	appDirCache += backSlash + APP_NAME;

	return appDirCache;
    }

    public static String getIniPath()
    {

	if (startIniPathCache != null)
	    return startIniPathCache;
	// The startIniFile system property overrides the location when it is set and non-empty.
	startIniPathCache = System.getProperty("startIniFile");
	if (isNotEmpty(startIniPathCache))
	    return startIniPathCache;

	String installDir = getAppDirectory();
	String backSlash = getPathSeparator(installDir);
	startIniPathCache = installDir + backSlash + CONFIG_DIR_NAME + backSlash + SERVER_INI_FILE_NAME;
	return startIniPathCache;
    }

    /**
     * Cuts at the last separator: "/a/b/c.txt" gives "/a/b". A name without a separator gives
     * null.
     */
    public static String getParentDirectory(String filePath)
    {

	if (isEmpty(filePath))
	    return null;
	String backSlash = getPathSeparator(filePath);
	if (backSlash == null)
	    return null;
	int index = filePath.lastIndexOf(backSlash);
	if (index < 0)
	    return null;
	return substringRange(filePath, 0, index);
    }

    /**
     * Strips the directory and the last extension: "/a/b/c.tar.gz" gives "c.tar".
     */
    public static String getBaseName(String filePath)
    {


	if (isEmpty(filePath))
	    return filePath;
	String parent = getParentDirectory(filePath);
	String result = isNotEmpty(parent) ? substringFrom(filePath, getLength(parent) + 1) : filePath;
	int index = result.lastIndexOf(".");
	if (index >= 0)
	    result = substringRange(result, 0, index);
	return result;
    }

    /**
     * Text after the last dot anywhere in the path, "c.tar.gz" giving "gz"; no dot gives null.
     */
    public static String getExtension(String filePath)
    {


	if (isEmpty(filePath))
	    return filePath;
	int index = filePath.lastIndexOf(".");
	if (index >= 0)
	    return substringFrom(filePath, index + 1);
	else
	    return null;
    }

    /**
     * A backslash wins if present, else "/". A path with neither, or an empty one, gives null, and
     * callers concatenate that result as it is.
     */
    public static String getPathSeparator(String input)
    {

	if (isEmpty(input))
	    return null;
	String backSlash = BACKSLASH;
	if (input.indexOf(backSlash) >= 0)
	    return backSlash;
	String slash = "/";
	if (input.indexOf(slash) >= 0)
	    return slash;
	else
	    return null;
    }

    public static String getLibDirectory()
    {

	if (libDirCache != null)
	    return libDirCache;
	String installDir = getAppDirectory();
	String backSlash = getPathSeparator(installDir);
	libDirCache = installDir + backSlash + LIB_DIR_NAME;
	return libDirCache;
    }

    /**
     * On Windows it only checks the standard install folder and returns null if the file is
     * missing. Elsewhere it returns the bare command name "firefox".
     */
    public static String getFirefoxPath()
    {

	if (isWindows())
	{
	    String firefoxName = toLowerCaseEnglish(FIREFOX_NAME) + ".exe";
	    String defaultFirefoxPath = "C:/Program Files/Mozilla Firefox/" + firefoxName;
	    if (FileUtils.getInstance().fileExists(defaultFirefoxPath))
		return defaultFirefoxPath;
	    return null;
	}
	else
	    return toLowerCaseEnglish(FIREFOX_NAME);
    }

    /**
     * Windows always uses "explorer"; other systems use the Firefox command.
     */
    public static String getDefaultBrowserPath()
    {

	String explorerPath = toLowerCaseEnglish(EXPLORER_NAME);
	if (isWindows())
	    return explorerPath;
	return emptyToDefault(getFirefoxPath(), explorerPath);
    }

    public static String getBrowserPath()
    {

	if (browserPathCache != null)
	    return browserPathCache;
	browserPathCache = getDefaultBrowserPath();
	return browserPathCache;
    }

    /**
     * Any path not ending in "explorer" is reported as Firefox.
     */
    public static String getBrowserName()
    {

	return getBrowserPath().endsWith(toLowerCaseEnglish(EXPLORER_NAME)) ? EXPLORER_NAME : FIREFOX_NAME;
    }


    public static boolean isExplorer()
    {

	return isEqual(getBrowserName(), EXPLORER_NAME);
    }


    public static boolean isFirefox()
    {

	return isEqual(getBrowserName(), FIREFOX_NAME);
    }

    /**
     * Stores a path, not a name; a null Firefox path leaves the cache empty, so getBrowserPath
     * recomputes the default.
     */
    public static void setBrowser(String browserName)
    {

	if (isEqual(browserName, EXPLORER_NAME))
	    browserPathCache = toLowerCaseEnglish(EXPLORER_NAME);
	else
	    browserPathCache = getFirefoxPath();
    }

    public static byte getTestMode()
    {

	if (testModeLevel < 0)
	{
	    byte mode = MODE_UNSET;
	    if (mode < 0)
		mode = (byte) toShortFromObject(getResourceSafe(SYSTEM_TEST_MODE_KEY));
	    testModeLevel = mode;
	}
	return testModeLevel;
    }


    /**
     * Only level 0 counts as production; any positive level is test mode.
     */
    public static boolean isProductionMode()
    {
	return Util.getTestMode() == MODE_NONE;
    }



    public static boolean isTestMode()
    {

	return !isProductionMode();
    }

    public static boolean isInfoEnabled()
    {

	return Util.getTestMode() >= MODE_BASIC;
    }

    public static boolean isDebugEnabled()
    {

	return Util.getTestMode() >= MODE_DEBUG;
    }

    public static boolean isTraceEnabled()
    {

	return Util.getTestMode() >= MODE_TRACE;
    }

    public static boolean isVerboseEnabled()
    {

	return Util.getTestMode() >= MODE_VERBOSE;
    }

    /**
     * Numbers lines with a counter shared by all log levels, so skipped levels leave no gaps.
     */
    public static void printMessage(String message)
    {


	messageCount++;
	System.out.println(Integer.toString(messageCount) + ". " + message);
    }

    public static void logInfo(String message)
    {


	if (isInfoEnabled())
	    printMessage(message);
    }

    public static void logDebug(String message)
    {


	if (isDebugEnabled())
	    printMessage(message);
    }

    public static void logTrace(String message)
    {


	if (isTraceEnabled())
	    printMessage(message);
    }

    public static void logVerbose(String message)
    {


	if (isVerboseEnabled())
	    printMessage(message);
    }

    /**
     * Overrides the bundle value. resetCache keeps levels above MODE_BASIC, so debug and higher
     * settings survive a reset.
     */
    public static void setTestMode(byte level)
    {

	testModeLevel = level;
    }

    /**
     * Fills the cache with HOME_URL on the first call; nothing else writes it.
     */
    public static String getWebUrl()
    {

	if (webUrlCache == null)
	{
	    webUrlCache = HOME_URL;
	}
	return webUrlCache;
    }

    /**
     * Derived from the web URL plus "/setup" unless setSetupUrl has replaced it; loadIniMap reads
     * the ini file from here.
     */
    public static String getSetupUrl()
    {

	if (setupUrlCache == null)
	    setupUrlCache = getWebUrl() + SETUP_PATH;
	return setupUrlCache;
    }

    public static void setSetupUrl(String url)
    {

	setupUrlCache = url;
    }

    /**
     * Clears locale, resources, encoding, date patterns and the class loader. OS flags, install
     * paths, the browser and the config maps stay cached.
     */
    public static void resetCache()
    {

	currentLocale = null;
	resourceBundle = null;
	encodingCache = null;
	dateFormatPattern = null;
	dateTimePatternCache = null;
	dateSeparator = null;

	// Levels of MODE_BASIC or lower are read from the bundle again; higher levels stay as set.
	if (testModeLevel <= MODE_BASIC)
	    testModeLevel = MODE_UNSET;
	resetClassLoader();
    }

    /**
     * "a.b.c" gives "a"; input without a dot is returned whole.
     */
    public static String getBeforeFirstDot(String input)
    {


	if (isEmpty(input))
	    return input;
	int index = input.indexOf(DOT_SEPARATOR);
	if (index < 0)
	    return input;
	return substringRange(input, 0, index);
    }

    /**
     * "a.b.c" gives "b.c"; no dot gives null.
     */
    public static String getAfterFirstDot(String input)
    {


	if (isEmpty(input))
	    return null;
	int index = input.indexOf(DOT_SEPARATOR);
	if (index < 0)
	    return null;
	return substringFrom(input, index + 1);
    }


    /**
     * Case-insensitive and works with or without a leading dot: ("x.TXT", "txt") gives true. An
     * empty extension matches any non-empty name.
     */
    public static boolean endsWithExtension(String fileName, String extension)
    {


	if (isEmpty(fileName))
	    return false;
	if (isEmpty(extension))
	    return true;
	int index = fileName.lastIndexOf(".");
	if (index < 0)
	    return false;
	String endStr = substringFrom(fileName, index);
	if (!extension.startsWith("."))
	    extension = "." + extension;
	return endStr.equalsIgnoreCase(extension);
    }

    public static String describeException(Exception ex, int traceDepth)
    {


	if (ex == null)
	    return null;
	String moreInfo = null;
	StringBuilder sb = new StringBuilder();

	if (ex instanceof java.lang.NullPointerException)
	{
	    // A NullPointerException often has no message, so at least 3 stack frames are always
	    // added.
	    if (traceDepth < 3)
		traceDepth = 3;
	    moreInfo = "NPE, " + describeThrowable(ex, traceDepth);
	}
	else
	{
	    moreInfo = "(" + ex.getClass().getName() + ")" + ex.getMessage();
	    if (traceDepth > 0)
		moreInfo += describeThrowable(ex, traceDepth);
	}
	sb.append(moreInfo);
	return sb.toString();
    }

    public static String describeExceptionDefault(Exception ex)
    {

	int traceDepth = 0;
	return describeException(ex, traceDepth);
    }

    /**
     * Adds up to traceDepth frames after the exception's toString; a depth of 0 prints only the
     * header lines.
     */
    public static String describeThrowable(Throwable th, int traceDepth)
    {


	if (th == null)
	    return null;
	StringBuilder sb = new StringBuilder();
	StackTraceElement[] stArr = th.getStackTrace();
	int length = stArr == null ? 0 : stArr.length;
	// The depth is capped at the frames that actually exist.
	if (length > traceDepth)
	    length = traceDepth;
	sb.append(LINE_SEPARATOR + "ExceptionDesc:" + LINE_SEPARATOR + th.toString());
	for (int i = 0; i < length; i++)
	    sb.append(LINE_SEPARATOR + " at " + stArr[i]);
	return sb.toString();
    }

    /**
     * Reads a "system=" list such as "version=2;system=windows,linux". A missing or empty list
     * applies everywhere; otherwise the current OS name must be listed, with "other" covering
     * non-Windows, non-Linux systems.
     */
    public static boolean isSystemApplicable(String value)
    {



	String systemStr = getKeyValue(value, SYSTEM_KEY);
	if (isEmpty(systemStr))
	    return true;
	String[] systemArr = systemStr.split(",");
	int length = systemArr == null ? 0 : systemArr.length;
	if (length == 0)
	    return true;
	for (int i = 0; i < length; i++)
	{
	    String str = systemArr[i];
	    // Entries are trimmed and lowercased, so " Linux " matches.
	    String str2 = toLowerCaseEnglish(str.trim());
	    if (Util.isWindows())
	    {
		if (isEqual(str2, OS_WINDOWS))
		    return true;
	    }
	    else if (Util.isLinux())
	    {
		if (isEqual(str2, OS_LINUX))
		    return true;
	    }
	    else if (isEqual(str2, OS_OTHER))
		return true;
	}
	return false;
    }

    /**
     * Uses the same ";" or "&" separated key=value format, for example "version=1.3;file=x" gives
     * "1.3".
     */
    public static String getVersionValue(String value)
    {

	return getKeyValue(value, VERSION_KEY);
    }

    /**
     * "backup=yes", "backup=true" or the Turkish yes word enable backups; a missing key gives
     * false.
     */
    public static boolean isBackupEnabled(String value)
    {

	return isYes(getKeyValue(value, BACKUP_KEY));
    }

    /**
     * Lists subdirectories of the backup folder, the app directory by default, that hold a
     * database file named after the folder. Null is returned only when no subdirectories exist.
     */
    public static ArrayList listDatabases(String backupDir)
    {



	if (backupDir == null)
	    backupDir = getAppDirectory();
	FileUtils fileUtils = FileUtils.getInstance();
	ArrayList directoryList = fileUtils.listSubdirectories(backupDir);
	int size = directoryList == null ? 0 : directoryList.size();
	if (size == 0)
	    return null;
	String backSlash = Util.getPathSeparator(backupDir);
	// keep only directories that hold a database file named after the directory
	for (int i = size - 1; i >= 0; i--)
	{
	    // A folder "b1" is kept if b1/b1A.sdb or b1/b1Adm.sdb exists. Walking from the end lets
	    // remove(i) drop entries without shifting those not yet checked.
	    String directoryName = (String) directoryList.get(i);
	    String filePath = backupDir + backSlash + directoryName + backSlash + directoryName;
	    String tempA = filePath + "A" + "." + "sdb";
	    String tempAdm = filePath + "Adm" + "." + "sdb";
	    if (!fileUtils.fileExists(tempA) && !fileUtils.fileExists(tempAdm))
		directoryList.remove(i);
	}

	return directoryList;
    }

}
