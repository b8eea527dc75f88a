package midavia.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Uygulama genelinde kullanilan yardimci metotlarin bulundugu sinif.
 */
public class CommonUtil {

	/** Uygulama surum numarasi */
	public static final String version = "1.3";
	/** Surum numarasinin sayisal hali */
	public static final Double versionNumber = Double.valueOf(version);

	public static byte stateOn = 1;
	/** dbFileEncode ayari; 0 veya ustu ise config degeri yerine kullanilir (0 kapali, 1 acik) */
	public static byte stateDefault = 1;
	
	private static byte testModeLevel = -1;	// -1 degeri atanmamis kabul edilecek
	public static final byte levelUnset = -1;
	/** Sistem test modu resource anahtari */
	public static final String systemTestMode = "systemTestMode";
	/** Sistem test modu. 0: kapali */
	public static final byte levelNone = 0;
	/** Sistem test modu temel seviye */
	public static final byte levelBasic = 1;
	/** Sistem test modu standart seviye */
	public static final byte levelStandard = 2;
	/** Sistem test modu ileri seviye */
	public static final byte levelAdvanced = 3;
	/** Sistem test modu tam seviye */
	public static final byte levelFull = 4;

	private static final String configDir = "confSSql";	// konfig dizini
	private static final String appFolderName = "midaVia";
	private static final String iniFileName = appFolderName + ".ini";
	/** Log ayar dosyasi */
	public static final String logPropertiesFile = appFolderName + "Log.properties";
	private static final String logFileName = appFolderName + ".log";

	public static final String websiteUrl = "http://www.dbproduct.example";
	/** Uygulama adi */
	public static final String productName = "MidaVia";
	/** Veri dosyalari dizini */
	protected static final String dbFolderName = "db";
	/** Satir ayraci */
	public static final String lineSeparator = System.getProperty("line.separator");
	/** Dizin ayraci */
	public static final String fileSeparator = System.getProperty("file.separator");
	/** Dili turkce */
	public static final String turkishLanguage = "tr";
	/** Ulke Turkiye */
	public static final String turkishCountry = "TR";
	/** Windows isletim sistem ailesi etiketi */
	public static final String windowsOs = "windows";
	/** Linux isletim sistem ailesi etiketi */
	public static final String linuxOs = "linux";
	/** Turkce 'evet' */
	public static final String yesTurkish = "evet";
	/** Turkce 'hayir' */
	public static final String noTurkish = "hayir";
	/** Ingilizce 'yes' */
	public static final String yesWord = "yes";
	/** Ingilizce 'true' */
	public static final String trueWord = "true";
	/** Ingilizce 'no' */
	public static final String noWord = "no";
	/** Ingilizce 'false' */
	public static final String falseWord = "false";
	/** Tam sayi olusturma sablonu */
	public static final String integerPattern = "##0";
	public static final String groupedIntegerPattern = "#,##0";
	/** Ondalik sayi olusturma sablonu */
	public static final String decimalPattern = "##0.00";
	
	private static final char dayChar = 'd';
	public static final String dayPattern = repeatChar(2, dayChar);	// "dd";
	private static final char monthChar = 'M';
	public static final String monthPattern = repeatChar(2, monthChar);	// "MM";
	private static final char yearChar  = 'y';
	private static final String shortYearPattern = repeatChar(2, yearChar);	// "yy";
	public static final String longYearPattern = shortYearPattern + shortYearPattern;	// "yyyy";
	public static final String datePattern = longYearPattern + monthPattern + dayPattern;
	public static final String hourPattern = "HH";
	public static final String minutePattern = "mm";	// "MM" degil
	public static final String secondPattern = "ss";
	private static final String timeSeparator = ":";	// saat ayraci
	private static final String timePattern = hourPattern + timeSeparator + minutePattern + timeSeparator + secondPattern;
	public static final String compactTimePattern = hourPattern + minutePattern + secondPattern;
	public static final String millisPattern = "SSS";
	private static final String dotSeparator = ".";	// nokta ayraci
	private static final String trDatePattern = dayPattern + dotSeparator + monthPattern + dotSeparator + longYearPattern;	// "dd.MM.yyyy"
	private static final String trDateTimePattern = trDatePattern + " " + timePattern;
	private static final String turkishCharset  = "ISO-8859-9";
	
	/** turkce yerel degeri */
	public static final Locale turkishLocale = new Locale(turkishLanguage, turkishCountry);
	/** Ingilizce yerel degeri */
	public static final Locale englishLocale = Locale.ENGLISH;
	
	private static String appDirCache = null;
	private static String iniFilePathCache = null;
	private static ResourceBundle resourceBundle = null;
	private static Locale currentLocale = null;
	private static String charsetCache = null;
	private static String datePatternCache = null;
	private static String dateTimePatternCache = null;
	private static String dateSeparatorCache = null;
	private static String osNameCache = null;
	private static short windowsFlag = -1;	// -1 hesaplanmadi, 0 degil, 1 evet
	private static short linuxFlag = -1;	// -1 hesaplanmadi, 0 degil, 1 evet
	private static String appPathCache = null;
	private static Config configInstance = null;
	private static int printCounter = 0;	// kacinci ciktinin basildigini gosterdigimiz sayac
	
	public static final long millisPerSecond = 1000;
	public static final long millisPerMinute = 60000;
	public static final long millisPerHour = 60 * millisPerMinute;
	public static final long millisPerDay  = 24 * millisPerHour;
	public static final long nanosPerMilli = 1000000;

	/** BigDecimal sifir degeri */
	public static final BigDecimal zeroDecimal = BigDecimal.valueOf(0);
	/** BigDecimal bir degeri */
	public static final BigDecimal oneDecimal = BigDecimal.valueOf(1);
	/** BigDecimal en buyuk (long) degeri */
	public static final BigDecimal maxDecimal = BigDecimal.valueOf(Long.MAX_VALUE);
	/** BigDecimal en dusuk (long) degeri */
	public static final BigDecimal minDecimal = BigDecimal.valueOf(Long.MIN_VALUE);
	
	// yardimci nesneler
	/** Double tanim sifir degeri */
	public static final Double zeroDouble = 0.0;
	/** Long tanim degeri */
	public static final Long zeroLong = 0l;
	/** Integer tanim degeri */
	public static final Integer zeroInteger = 0;
	/** Short tanim degeri */
	public static final Short zeroShort = 0;
	/** Byte tanim sifir degeri */
	public static final Byte zeroByte = 0;
	/** Byte tanim bir degeri */
	public static final Byte oneByte = 1;

	/** byte nesneye gerek yoksa gecici kullanim icin tek adet byte[1] */
	public static final byte[] singleByteBuffer = new byte[1];

	static { Config.getInstance(); }

	private static long lastNanoTime = 0;
	private static Date startupDate;

	/**
	 * Mevcut uygulama dilini (varsayilan degeri ile) setler ve dondurur.
	 * @return Mevcut uygulama dili (varsayilan degeri ile)
	 */
	public static Locale getLocale() {
		if (currentLocale != null) {
			return currentLocale;
		}
		if (equalsIgnoreCaseNullSafe(Locale.getDefault().getLanguage(), turkishLanguage)) {
			currentLocale = turkishLocale;
		} else {
			currentLocale = englishLocale;
		}
		return currentLocale;
	}

	/**
	 * Cache'e alinmis uygulama dilinin ilk harfini buyuk yapip dondurur.
	 * @return  Cache'teki uygulama dilinin ilk harfini buyuk yapip dondurur
	 */
	public static String getCapitalizedLanguage() {
		Locale locale = getLocale();
		if (locale == null) {
			return null;
		}
		return capitalize(locale.getLanguage());
	}

	/**
	 * Mevcut uygulama dilinin turkce olup olmadigini kontrol eder.
	 * @return mevcut uygulama dili turkce ise true, degilse false
	 */
	public static boolean isTurkishLocale() {
		return equalsNullSafe(getLocale(), turkishLocale);
	}

	/**
	 * Mevcut uygulama dilinin ingilizce olup olmadigini kontrol eder.
	 * @return mevcut uygulama dili ingilizce ise true, degilse false
	 */
	public static boolean isEnglishLocale() {
		return equalsNullSafe(getLocale(), englishLocale);
	}

	/**
	 * Turkce dil kodunu ilk harfi buyuk olarak dondurur.
	 * @return turkce dil kodu ("Tr")
	 */
	public static String getTurkishLanguageLabel() {
		return capitalize(turkishLocale.getLanguage());
	}

	/**
	 * Ingilizce dil kodunu ilk harfi buyuk olarak dondurur.
	 * @return ingilizce dil kodu ("En")
	 */
	public static String getEnglishLanguageLabel() {
		return capitalize(englishLocale.getLanguage());
	}

	/**
	 * Verilen anahtara karsilik gelen resource stringini dondurur.
	 * @param  message anahtar mesaj
	 * @return         anahtara karsilik gelen dil formatindaki mesaj
	 */
	public static String getResourceString(String message) {
		try {
			if (resourceBundle == null) {
				String currentLang = getCapitalizedLanguage();
				String resClass = "Res" + currentLang;
				resourceBundle = ResourceBundle.getBundle("midavia.dbres." + resClass);
				logAtLevel1("***Dikkat(1 kez)! Loading resourceBundle class name: " + resClass);
			}
			return resourceBundle.getString(message);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Resource stringini dondurur, yoksa anahtar kelimeyi dondurur.
	 * @param  message anahtar mesaj
	 * @return         dil formatindaki mesaj
	 */
	public static String getResourceOrKey(String message) {
		try {
			return getResourceString(message);
		} catch (Exception ex) {
			// resource bulunamayabilir
			return "(res.key?)" + message;
		}
	}

	/**
	 * Config sinifinin ilklendirilmis nesnesini dondurur.
	 * @return config sinifi nesnesi
	 */
	public static Config getConfig() {
		if (configInstance == null) {
			configInstance = Config.getInstance();
		}
		return configInstance;
	}

	/**
	 * Anahtara karsilik gelen konfig degerini dondurur.
	 * @param  key anahtar kelime
	 * @return     konfig degeri
	 */
	public static String getConfigValue(String key) {
		Config config = CommonUtil.getConfig();
		return config.getValue(key);
	}

	/**
	 * Turkce karakter destegi icin ISO-8859-9 karakter setini dondurur.
	 * @return turkce karakter destegi olan characterEncoding degeri
	 */
	public static String getCharset() {
		if (charsetCache == null) {
			charsetCache = turkishCharset;
		}
		return charsetCache;
	}

	/**
	 * Tarih, saat sablonlari icin gerekli cache degerlerini hesaplar.
	 */
	private static void initDatePatterns() {
		if (CommonUtil.isTurkishLocale()) {
			dateSeparatorCache = dotSeparator;
			datePatternCache = trDatePattern;
			dateTimePatternCache = trDateTimePattern;
			return;
		}
		// diger dillerde sistemin kisa tarih formati esas alinir
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		String pattern = null;
		if (df instanceof SimpleDateFormat) {
			pattern = ((SimpleDateFormat)df).toPattern();
		}
		int len = lengthOf(pattern);
		char sep = 0;
		short yearCount = 0;
		boolean hasSpace = false;
		for (int i = 0; i < len; i++) {
			char c = pattern.charAt(i);
			if (c == 'y') {
				yearCount++;
			} else if (c == ' ') {
				hasSpace = true;
			} else if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')) {
				if (sep == 0) {
					sep = c;
				}
			}
		} // for
		if (hasSpace) {
			// bosluklar ayraci yoksa "." ile, varsa hic bir sey ile degistirilir
			String withSep = "";
			if (sep <= 0) {
				withSep = ".";
				sep = withSep.charAt(0);
			}
			pattern = replaceAll(pattern, " ", withSep);
		}
		if (sep <= 0) {
			// ayrac bulunamayinca turkce formati kullan
			dateSeparatorCache = dotSeparator;
			datePatternCache = trDatePattern;
			dateTimePatternCache = trDateTimePattern;
			return;
		}
		if (yearCount != 4 && yearCount > 0) {
			String fromYearPattern = repeatChar(yearCount, yearChar);
			String toYearPattern = repeatChar(4, yearChar);	// yyyy
			pattern = replaceFirst(pattern, fromYearPattern, toYearPattern);
		}
		dateSeparatorCache = Character.toString(sep);
		datePatternCache = pattern;
		dateTimePatternCache = pattern + " " + timePattern;
	}

	/**
	 * Uygulamada kullanilan tarih sablonunu dondurur/hesaplar.
	 * @return tarih sablon formati
	 */
	public static String getDatePattern() {
		if (datePatternCache == null) {
			initDatePatterns();	// datePatternCache, dateTimePatternCache, dateSeparatorCache burada atanir
		}
		return datePatternCache;
	}

	/**
	 * Uygulamada kullanilan saatli tarih sablonunu dondurur/hesaplar.
	 * @return saatli tarih sablon formati
	 */
	public static String getDateTimePattern() {
		if (dateTimePatternCache == null) {
			initDatePatterns();
		}
		return dateTimePatternCache;
	}

	/**
	 * Uygulamada kullanilan milisaniyeli tarih saat sablonunu dondurur/hesaplar.
	 * @return milisaniyeli tarih saat sablonu
	 */
	public static String getDateTimeMillisPattern() {
		return getDateTimePattern() + dotSeparator + millisPattern;
	}

	/**
	 * Uygulamada kullanilan tarih sablonundaki ayraci dondurur.
	 * @return tarih ayraci
	 */
	public static String getDateSeparator() {
		if (dateSeparatorCache == null) {
			initDatePatterns();
		}
		return dateSeparatorCache;
	}
	
	/**
	 * Verilen girdinin ilk harfini buyuk yapip dondurur.
	 * @param  rec ilk harfi buyutulecek girdi
	 * @return     ilk harfi buyutulmus hali
	 */
	public static String capitalize(String rec) {
		return toUpperEnglish(substringRange(rec, 0, 1)) + substringFrom(rec, 1);
	}
	
	/**
	 * Girdinin evet, yes, true degeri olup olmadigini kontrol eder.
	 * @param  rec kontrol edilecek string
	 * @return     evet, yes, true ise true, degilse false
	 */
	public static boolean isYes(String rec) {
		if (isEmpty(rec)) {
			return false;
		}
		return rec.equalsIgnoreCase(yesWord) || rec.equalsIgnoreCase(trueWord)
			|| rec.equalsIgnoreCase(yesTurkish);
	}
	
	/**
	 * Girdinin hayir, no, false degeri olup olmadigini kontrol eder.
	 * @param  rec kontrol edilecek string
	 * @return     hayir, no, false ise true, degilse false
	 */
	public static boolean isNo(String rec) {
		if (isEmpty(rec)) {
			return false;
		}
		return rec.equalsIgnoreCase(noWord) || rec.equalsIgnoreCase(falseWord)
			|| rec.equalsIgnoreCase(noTurkish);
	}
	
	/**
	 * Hicbir sey yapmadan geri doner.
	 */
	public static void doNothing() {
	}

	/**
	 * Log ayar dosyasinin goreli yolunu dondurur.
	 * @return log ayar dosya yolu
	 */
	public static String getLogConfigPath() {
		return configDir + "/" + logPropertiesFile;
	}

	/**
	 * Varsayilan log dosyasinin goreli yolunu dondurur.
	 * @return log dosyasinin yolu
	 */
	public static String getLogFilePath() {
		return configDir + "/" + logFileName;
	}
	
	/**
	 * Girdi metnin sonundaki sifir saat bilgisini ya da ".000" milisaniye ekini cikarir.
	 * @param  rec saat bilgisi cikartilacak girdi
	 * @return     saat bilgisi cikarilmis hali
	 */
	public static String stripZeroTime(String rec) {
		if (isEmpty(rec)) {
			return rec;
		}
		final String zeroTime = " 00:00";
		final String zeroMillis = ".000";
		if (rec.endsWith(zeroTime + ":00" + zeroMillis)
				|| rec.endsWith(zeroTime + ":00")
				|| rec.endsWith(zeroTime)
		) {
			int pos = rec.indexOf(zeroTime);
			if (pos > 0) {
				rec = rec.substring(0, pos);	// " 00:00" oncesine kadar al
			}
		} else if (rec.endsWith(zeroMillis)) {
			int pos = rec.lastIndexOf(zeroMillis);
			if (pos > 0) {
				rec = rec.substring(0, pos);
			}
		}
		return rec;
	}

	/**
	 * Byte dizisini virgulle ayrilmis byte degerleri olarak metne cevirir.
	 * @param  tip  prefix eklemek istersek
	 * @param  rec  metne cevrilecek byte dizisi
	 * @param  size sonuc string max uzunlugu
	 * @return      string cevrilmis hali
	 */
	public static String formatBytes(String tip, byte[] rec, int size) {
		int vLen = rec == null ? 0 : rec.length;
		if (vLen == 0) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		if (tip != null) {
			tip += "Len:" + vLen + "/";
			result.append(tip);
		}
		int resultLen = lengthOf(tip);
		for (int i = 0; i < vLen && resultLen <= size; i++) {
			String b = Byte.toString(rec[i]);
			if (i > 0) {
				result.append(",");
			}
			result.append(b);
			resultLen += lengthOf(b) + 1;
		}
		return truncateTo(result.toString(), size);
	}

	/**
	 * "[BLOB]Len:n/1,2,..." gibi byte degerleri olarak metinsel hali.
	 * @param  rec  metne cevrilecek byte dizisi
	 * @param  size sonuc string max uzunlugu
	 * @return      byte degerleri seklinde metinsel hali
	 */
	public static String formatBlob(byte[] rec, int size) {
		return formatBytes("[BLOB]", rec, size);
	}

	/**
	 * Boyut verilmemisse 100 karakterle sinirli blob gosterimini dondurur.
	 * @param  rec   metne cevrilecek byte dizisi
	 * @param  size  sonuc string max uzunlugu
	 * @return       byte degerleri seklinde metinsel hali
	 */
	public static String formatBlobDefault(byte[] rec, int size) {
		if (size <= 0) {
			size = 100;
		}
		return formatBlob(rec, size);
	}
	
	/**
	 * Verilen nesnenin metinsel gosterim degerini boyutu sinirlanmis olarak dondurur.
	 * @param  rec girdi
	 * @param size sonuc string max uzunlugu
	 * @return  nesnenin metinsel gosterimi
	 */
	public static String toDisplayStringLimited(Object rec, int size) {
		if (rec == null) {
			return null;
		}
		if (rec instanceof String) {
			if (size <= 0) {
				return (String)rec;
			}
			return truncateTo((String)rec, size);
		}
		if (rec instanceof byte[]) {
			return CommonUtil.formatBlobDefault((byte[])rec, size);
		}
		return rec.toString();
	}
	
	/**
	 * Verilen nesnenin metinsel gosterim degerini dondurur.
	 * @param  rec girdi
	 * @return     nesnenin metinsel gosterimi
	 */
	public static String toDisplayString(Object rec) {
		return toDisplayStringLimited(rec, 0);	// max=0: sinirsiz
	}
	
	/**
	 * Nesnenin metinsel degerini dondurur.
	 * @param  rec deger dondurulecek nesne
	 * @return     nesnenin metinsel degeri
	 */
	public static String toStringValue(Object rec) {
		if (rec == null) {
			return null;
		}
		if (rec instanceof String) {
			return (String)rec;
		}
		if (rec instanceof Double
				|| rec instanceof Float
				|| rec instanceof BigDecimal
		) {
			return formatNumber((Number)rec, 6);	// virgul sonrasi en fazla 6 hane
		}
		if (rec instanceof Number) {
			return rec.toString();
		}
		if (rec instanceof Timestamp) {
			return formatTimestampStripped((Timestamp)rec);
		}
		if (rec instanceof Date) {
			return formatDateStripped((Date)rec);
		}
		return toDisplayString(rec);
	}
	
	private static NumberFormat createNumberFormat(Locale locale, String pattern) {
		NumberFormat nf = NumberFormat.getInstance(locale);
		if (isNotEmpty(pattern)) {
			((DecimalFormat)nf).applyPattern(pattern);
		}
		return nf;
	}
	
	/** Verilen yerel ayara gore sayi formatini dondurur. */
	public static NumberFormat numberFormatFor(Locale locale) {
		return createNumberFormat(locale, null);
	}
	
	/** Verilen sablona gore varsayilan yerel ayarli sayi formatini dondurur. */
	public static NumberFormat numberFormatWithPattern(String pattern) {
		return createNumberFormat(Locale.getDefault(), pattern);
	}
	
	/** Varsayilan sayi formatini dondurur. */
	public static NumberFormat defaultNumberFormat() {
		return numberFormatFor(Locale.getDefault());
	}
	
	/** Verilen sayiyi, en fazla verilen ondalik hane sayisiyla metne cevirir. */
	public static String formatNumber(Number n, int precision) {
		String format = integerPattern;
		if (precision > 0) {
			format += dotSeparator + repeatChar(precision, '#');
		}
		NumberFormat nf = numberFormatWithPattern(format);
		return nf.format(n);
	}

	/**
	 * Verilen sablonla tarih formatlayicisi olusturur.
	 * @param  pattern    tarih formati
	 * @return            tarih formatlayicisi
	 */
	public static SimpleDateFormat createDateFormat(String pattern) {
		SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		return fmt;
	}

	/**
	 * Verilen sablona gore tarihi metne cevirir.
	 * @param  date    metne cevrilecek zaman
	 * @param  pattern hedef tarih formati
	 * @return         string tarih karsiligi, tarih null ise null
	 */
	public static String formatDate(Date date, String pattern) {
		try {
			if (date == null) {
				return null;
			}
			SimpleDateFormat fmt = createDateFormat(pattern);
			return fmt.format(date);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Zamanin milisaniyesini metne cevirir.
	 * @param  date zamanin milisaniyesi donulecek tarih
	 * @return      milisaniye metni
	 */
	public static String formatDateMillis(Date date) {
		return formatDate(date, millisPattern);
	}

	/**
	 * Verilen sablona gore tarihi metne cevirir.
	 * @param  date     metne cevrilecek tarih
	 * @param  pattern  hedef tarih formati
	 * @return          tarih zamanin metinsel karsiligi
	 */	
	public static String formatDateWith(Date date, String pattern) {
		SimpleDateFormat fmt = createDateFormat(pattern);
		return fmt.format(date);
	}

	/**
	 * Varsayilan tarih sablonuna gore tarihi metne cevirir.
	 * @param  date tarih
	 * @return      string tarih karsiligi
	 */
	public static String formatDateDefault(Date date) {
		return formatDate(date, getDatePattern());
	}

	/**
	 * Tarih bilgisini varsayilan tarihsaat formatinda metne cevirir.
	 * @param  date metne cevrilecek tarih
	 * @return      tarihin metinsel karsiligi
	 */
	public static String formatDateTimeDefault(Date date) {
		return formatDate(date, getDateTimePattern());
	}

	/**
	 * Verilen tarihi sondaki sifir saatlerinden ([tarih] 00:00:00 -> [tarih]) temizleyerek metne cevirir.
	 * @param  date metne cevrilecek tarih
	 * @return      tarihin sonundaki bos saatlerin kaldirilmis metinsel hali
	 */
	public static String formatDateStripped(Date date) {
		return stripZeroTime(formatDateTimeDefault(date));
	}

	/**
	 * Verilen tarihi verilen formatta metne cevirir.
	 * @param  ts     metne cevrilecek tarih
	 * @param  format hedef tarih formati
	 * @return        tarihin metinsel karsiligi
	 */
	public static String formatTimestamp(Timestamp ts, String format) {
		return formatDate(ts, format);
	}

	/**
	 * Varsayilan formatta tarihi metne cevirir.
	 * @param  ts metne cevrilecek tarih
	 * @return    tarihin metinsel karsiligi
	 */
	public static String formatTimestampDefault(Timestamp ts) {
		return formatTimestamp(ts, getDateTimePattern());
	}

	/**
	 * Tarihi milisaniyesi de gorulecek sekilde varsayilan formatta metne cevirir.
	 * @param  ts metne cevrilecek tarih
	 * @return    tarihin metinsel karsiligi
	 */
	public static String formatTimestampMillis(Timestamp ts) {
		return formatTimestamp(ts, getDateTimeMillisPattern());
	}

	public static long nanosToMillis(long nanos) {
		return nanos / nanosPerMilli;
	}
	
	public static Date nanosToDate(long nanos) {
		return toDate(nanosToMillis(nanos));
	}
	
	public static String formatNanos(long nanos) {
		long millis = nanosToMillis(nanos);
		String baseTime = formatTimestamp(new Timestamp(millis), getDateTimeMillisPattern());
		long remained = nanos - millis * nanosPerMilli;	// nanos % milli
		if (remained > 0) {
			baseTime += "(+" + remained + ")";
		}
		return baseTime;
	}

	/**
	 * Tarihi metne cevirirken sondaki gereksiz sifir degerlerini ayiklayarak dondurur.
	 * @param  ts metne cevrilecek tarih
	 * @return    tarihin metinsel karsiligi
	 */
	public static String formatTimestampStripped(Timestamp ts) {
		return stripZeroTime(formatTimestampMillis(ts));
	}
	
	/**
	 * Takvim degerinin ayini sayi olarak (subat icin 2) dondurur.
	 * @param  calendar takvim
	 * @return          ayi sayi olarak
	 */
	public static int getMonth(Calendar calendar) {
		// Calendar.MONTH Ocak icin 0 dondurur
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	/**
	 * Bugunun ayini dondurur.
	 * @return bugunun ayinin sayisal hali
	 */
	public static int getCurrentMonth() {
		return getMonth(Calendar.getInstance());
	}

	/**
	 * Takvim degerinin ayini string olarak (ocak icin "01") dondurur.
	 * @param  calendar takvim
	 * @return          ayi string olarak
	 */
	public static String getMonthString(Calendar calendar) {
		return padLeftTwoZeros(Integer.toString(getMonth(calendar)));
	}
	
	/**
	 * Bugunun ayini string olarak (ocak icin "01") dondurur.
	 * @return bugunun ayinin stringlestirilmis hali
	 */
	public static String getCurrentMonthString() {
		return getMonthString(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerinin ayin gununu sayi olarak dondurur.
	 * @param  calendar takvim
	 * @return          ayin gunu sayi olarak
	 */
	public static int getDayOfMonth(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Bugunun ayin gununu sayi olarak dondurur.
	 * @return bugunun ayin gunu sayi olarak
	 */
	public static int getCurrentDayOfMonth() {
		return getDayOfMonth(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerinin haftanin gununu sayi olarak dondurur (Pazartesi 1, Pazar 7).
	 * @param  calendar takvim
	 * @return          haftanin gunu
	 */
	public static int getDayOfWeek(Calendar calendar) {
		int result = calendar.get(Calendar.DAY_OF_WEEK);
		if (result == 1) {		// Pazar
			result = 7;
		} else {				// 2-7
			result--;
		}
		return result;
	}	
	
	/**
	 * Bugunun haftanin gununu sayi olarak dondurur (Pazartesi 1, Pazar 7).
	 * @return bugunun haftanin gunu
	 */
	public static int getCurrentDayOfWeek() {
		return getDayOfWeek(Calendar.getInstance());
	}
	/**
	 * Takvim degerinin ayin gununu string olarak dondurur.
	 * @param  calendar takvim
	 * @return          ayin gunu string olarak
	 */
	public static String getDayString(Calendar calendar) {
		return padLeftTwoZeros(Integer.toString(getDayOfMonth(calendar)));
	}
	
	/**
	 * Bugunun ayin gununu string olarak dondurur.
	 * @return bugunun ayin gunu string olarak
	 */
	public static String getCurrentDayString() {
		return getDayString(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerinin yilini dondurur.
	 * @param  calendar takvim
	 * @return          yil sayi olarak
	 */
	public static int getYear(Calendar calendar) {
		return calendar.get(Calendar.YEAR);
	}
	
	/**
	 * Bugunun yilini dondurur.
	 * @return yil sayi olarak
	 */
	public static int getCurrentYear() {
		return getYear(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerinin yilini string olarak dondurur.
	 * @param  calendar takvim
	 * @return          yil string olarak
	 */
	public static String getYearString(Calendar calendar) {
		return Integer.toString(getYear(calendar));
	}
	
	/**
	 * Bugunun yilini string olarak dondurur.
	 * @return bugunun yili string olarak
	 */
	public static String getCurrentYearString() {
		return getYearString(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerini varsayilan tarih formatinda metne cevirir.
	 * @param  calendar takvim
	 * @return          tarih metni
	 */
	public static String formatDateOnly(Calendar calendar) {
		return formatDateDefault(calendarToDate(calendar));
	}
	
	/**
	 * gun ay sene parametrelerinden varsayilan tarih formatinda tarih dondurur.
	 * @param  day   gun degeri
	 * @param  month ay degeri, 1-12 arasi
	 * @param  year  sene degeri
	 * @return       tarih metni
	 */
	public static String formatDateFromParts(int day, int month, int year) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.YEAR, year);
		clearTime(c);
		return formatDateOnly(c);
	}
	
	/**
	 * Bugunun tarihini varsayilan tarih formatinda verir.
	 * @return bugunun tarihi
	 */
	public static String getCurrentDate() {
		return formatDateDefault(now());
	}
	
	/**
	 * Takvim degerinin saatini (0-23) dondurur.
	 * @param  calendar takvim
	 * @return          saat
	 */
	public static int getHour(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * Su anki saati (0-23) dondurur.
	 * @return saat
	 */
	public static int getCurrentHour() {
		return getHour(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerinin saatini iki haneli metin olarak dondurur.
	 * @param  calendar takvim
	 * @return          saat ("09" gibi)
	 */
	public static String getHourString(Calendar calendar) {
		return padLeftTwoZeros(Integer.toString(getHour(calendar)));
	}
	
	/**
	 * Su anki saati iki haneli metin olarak dondurur.
	 * @return saat metni
	 */
	public static String getCurrentHourString() {
		return getHourString(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerinin dakikasini dondurur.
	 * @param  calendar takvim
	 * @return          dakika
	 */
	public static int getMinute(Calendar calendar) {
		return calendar.get(Calendar.MINUTE);
	}
	
	/**
	 * Su anki dakikayi dondurur.
	 * @return dakikayi sayi olarak
	 */
	public static int getCurrentMinute() {
		return getMinute(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerinin dakikasini iki haneli metin olarak dondurur.
	 * @param  calendar takvim
	 * @return          dakika metni
	 */
	public static String getMinuteString(Calendar calendar) {
		return padLeftTwoZeros(Integer.toString(getMinute(calendar)));
	}
	
	/**
	 * Su anki dakikayi iki haneli metin olarak dondurur.
	 * @return dakika metni
	 */
	public static String getCurrentMinuteString() {
		return getMinuteString(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerinin saniyesini dondurur.
	 * @param  calendar takvim
	 * @return          saniye
	 */
	public static int getSecond(Calendar calendar) {
		return calendar.get(Calendar.SECOND);
	}
	
	/**
	 * Su anki saniyeyi dondurur.
	 * @return saniyeyi sayi olarak
	 */
	public static int getCurrentSecond() {
		return getSecond(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerinin saniyesini iki haneli metin olarak dondurur.
	 * @param  calendar takvim
	 * @return          saniye metni
	 */
	public static String getSecondString(Calendar calendar) {
		return padLeftTwoZeros(Integer.toString(getSecond(calendar)));
	}
	
	/**
	 * Su anki saniyeyi iki haneli metin olarak dondurur.
	 * @return saniye metni
	 */
	public static String getCurrentSecondString() {
		return getSecondString(Calendar.getInstance());
	}
	
	/**
	 * Takvim degerinin saat ve dakikasini "HH:mm" olarak dondurur.
	 * @param  calendar takvim
	 * @return          saat ve dakika
	 */
	public static String formatHourMinute(Calendar calendar) {
		return getHourString(calendar) + ":" + getMinuteString(calendar);
	}
	
	/**
	 * Su anki saat ve dakikayi "HH:mm" olarak dondurur.
	 * @return saat ve dakika
	 */
	public static String getCurrentHourMinute() {
		return formatHourMinute(Calendar.getInstance());
	}
	
	/**
	 * Bulunulan saatte gecen saniyeyi dondurur.
	 * @return saat icinde gecen saniye
	 */
	public static int getCurrentSecondsOfHour() {
		Calendar calendar = Calendar.getInstance();
		return 60 * calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND);
	}

	// -- saat ve saat dakika saniye --------------------------------------------------------------------------
	
	/**
	 * Takvim degerinin saat, dakika, saniyesini "HH:mm:ss" olarak dondurur.
	 * @param  calendar takvim
	 * @return          saat, dakika, saniye
	 */
	public static String formatTime(Calendar calendar) {
		return getHourString(calendar) + ":" + getMinuteString(calendar) + ":" + getSecondString(calendar);
	}

	/**
	 * Su anki saat, dakika, saniyeyi "HH:mm:ss" olarak dondurur.
	 * @return saat, dakika, saniye
	 */
	public static String getCurrentTime() {
		return formatTime(Calendar.getInstance());
	}
	
	/**
	 * Bugunun tarihini saat ve dakikasiyla dondurur.
	 * @return bugunun tarih ve zamani
	 */
	public static String getCurrentDateTimeMinute() {
		Calendar c = Calendar.getInstance();
		return formatDateOnly(c) + " " + formatHourMinute(c);
	}
	
	/**
	 * Bugunun tarihini saat, dakika ve saniyesiyle dondurur.
	 * @return bugunun tarih ve zamani
	 */
	public static String getCurrentDateTime() {
		Calendar c = Calendar.getInstance();
		return formatDateOnly(c) + " " + formatTime(c);
	}
	
	/**
	 * Bugunden belirtilen gun sonraki tarihi dondurur.
	 * @param  dayCount gun sayisi (negatifse oncesi)
	 * @return bugunden belirtilen gun sonra
	 */
	public static String getDateByDayOffset(int dayCount) {
		return formatDateOnly(getDateAfterDays(dayCount));
	}
	
	/**
	 * Verilen tarihe gun ekleyip cikarir.
	 * @param  fixDate tarih metni
	 * @param  dayCount gun ekle cikarma sayisi (negatifse cikarilir)
	 * @return tarih metni, tarih cozulemezse null
	 */
	public static String addDays(String fixDate, int dayCount) {
		Calendar calendar = parseCalendar(fixDate);
		if (calendar == null) {
			return null;
		}
		calendar.add(Calendar.DAY_OF_MONTH, dayCount);
		return formatDateOnly(calendar);
	}
	
	/**
	 * Bugunden bir gun onceki tarihi verir.
	 * @return dun
	 */
	public static String getYesterday() {
		return getDateByDayOffset(-1);
	}
	
	/**
	 * Bugunden bir gun sonraki tarihi verir.
	 * @return bugunden bir gun sonra
	 */
	public static String getTomorrow() {
		return getDateByDayOffset(1);
	}
	
	/**
	 * Bugunden belirtilen ay sonraki tarihi dondurur.
	 * @param  monthCount ay sayisi
	 * @return bugunden belirtilen ay sonra
	 */
	public static String getDateByMonthOffset(int monthCount) {
		return formatDateOnly(getDateAfterMonths(monthCount));
	}
	
	/**
	 * Takvim degerinin ayinin ilk gununu dondurur.
	 * @param  calendar takvim
	 * @return          ayin ilk gunu
	 */
	public static String getFirstDayOfMonth(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, 1);		// ayin ilk gunune cek
		return formatDateOnly(calendar);
	}
	
	/**
	 * Bu ayin ilk gununu dondurur.
	 * @return bu ayin ilk gunu
	 */
	public static String getCurrentMonthFirstDay() {
		return getFirstDayOfMonth(Calendar.getInstance());
	}
	
	/**
	 * Bu aydan verilen ay kadar uzaktaki ayin ilk gununu dondurur.
	 * @param  monthOffset ay ofseti
	 * @return             ayin ilk gunu
	 */
	public static String getFirstDayOfMonthByOffset(int monthOffset) {
		return formatDateOnly(getFirstDayOfMonthCalendar(monthOffset));
	}
	
	/**
	 * Takvim degerinden verilen ay kadar uzaktaki ayin son gununu dondurur.
	 * @param  calendar        takvim
	 * @param  monthOffset     ay ofseti
	 * @return                 ayin son gunu
	 */
	public static String getLastDayOfMonth(Calendar calendar, int monthOffset) {
		calendar.add(Calendar.MONTH, 1 + monthOffset);
		calendar.set(Calendar.DAY_OF_MONTH, 1);		
		calendar.add(Calendar.DAY_OF_MONTH, -1);	// bir gun geri git
		return formatDateOnly(calendar);
	}
	
	/**
	 * Verilen tarihin ayinin son gununu dondurur, tarih cozulemezse bugunun ayini kullanir.
	 * @param  fixDate tarih
	 * @return         verilen tarihin ayinin son gunu
	 */
	public static String getLastDayOfMonthFor(String fixDate) {
		Calendar calendar = parseCalendar(fixDate);
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		return getLastDayOfMonth(calendar, 0);
	}
	
	/**
	 * Bu ayin son gununu dondurur.
	 * @return bu ayin son gunu
	 */
	public static String getLastDayOfCurrentMonth() {
		return getLastDayOfMonth(Calendar.getInstance(), 0);
	}
	
	/** Bu aydan verilen ay kadar uzaktaki ayin son gununu dondurur. */
	public static String getLastDayOfMonthOffset(int monthOffset) {
		return getLastDayOfMonth(Calendar.getInstance(), monthOffset);
	}
	
	/**
	 * Sayi degerini sablona gore metne cevirir.
	 * @param  d        degeri
	 * @param  decimals sayi sablonu
	 * @return          sablona gore metin
	 */	
	public static String formatDouble(double d, String decimals) {
		NumberFormat nf = numberFormatWithPattern(decimals);
		return nf.format(d);
	}
	
	/**
	 * Sayi degerini varsayilan formata gore metne cevirir.
	 * @param  d   degeri
	 * @return     varsayilan gosterim stringi
	 */	
	public static String formatDoubleDefault(double d) {
		return formatDouble(d, null);
	}
	
	/**
	 * Verilen degeri sablona gore metne cevirir.
	 * @param  rec     degeri
	 * @param  pattern sayi icin kullanilacak sablon
	 * @return         sablona gore metin
	 */
	public static String formatNumberPattern(Number rec, String pattern) {
		if (rec == null) {
			return null;
		}
		return formatDouble(rec.doubleValue(), pattern);
	}
	
	/**
	 * Verilen degeri varsayilan formata gore metne cevirir.
	 * @param  rec      degeri
	 * @return          varsayilan formata gore metin
	 */
	public static String formatNumberDefault(Number rec) {
		if (rec == null) {
			return null;
		}
		return formatDoubleDefault(rec.doubleValue());
	}
	
	/**
	 * BigDecimal nesneyi sablona gore metne cevirir.
	 * @param  rec     degeri
	 * @param  pattern sayi sablonu
	 * @return         sablona gore metin
	 */
	public static String formatBigDecimalPattern(BigDecimal rec, String pattern) {
		if (rec == null) {
			return null;
		}
		NumberFormat nf = numberFormatWithPattern(pattern);
		return nf.format(rec);
	}
	
	/**
	 * BigDecimal nesneyi iki ondalik haneli metne cevirir.
	 * @param  rec     degeri
	 * @return         metin
	 */
	public static String formatBigDecimal(BigDecimal rec) {
		return formatBigDecimalPattern(rec, decimalPattern);
	}
	
	/**
	 * BigDecimal nesneyi, istenirse sondaki sifir ondalik ekini cikararak metne cevirir.
	 * Dolayisiyla 5.00 degeri "5" olarak cikar.
	 * Ancak 5.05 degeri degismez.
	 * @param  rec     degeri
	 * @param  strip   eger true ise sondaki sifir ondalik eki cikartilir
	 * @return         metin
	 */
	public static String formatBigDecimalTrimmed(BigDecimal rec, boolean strip) {
		String result = formatBigDecimal(rec);
		if (strip) {
			result = stripZeroDecimals(result);
		}
		return result;
	}

	/**
	 * Sayinin formatli hali "10,00" (turkce) ya da "10.00" bicimindeyken bunu "10" olarak duzenler.
	 * @param  numberText sayinin formatli hali
	 * @return            sifir ondalik eki cikarilmis metin
	 */
	public static String stripZeroDecimals(String numberText) {
		int len = lengthOf(numberText);
		if (len <= 0) {
			return numberText;
		}
		String suffix = new DecimalFormatSymbols(Locale.getDefault()).getDecimalSeparator() + "00";
		if (numberText.endsWith(suffix)) {
			numberText = numberText.substring(0, len - lengthOf(suffix));
		}
		return numberText;
	}

	/**
	 * BigDecimal degeri sondaki sifir ondalik ekini cikararak metne cevirir.
	 * @param  bigDecimal sayi
	 * @return            metin
	 */
	public static String formatBigDecimalStripped(BigDecimal bigDecimal) {
		return stripZeroDecimals(formatBigDecimal(bigDecimal));
	}
	
	public static boolean isWholeNumber(BigDecimal bigDecimal) {
		String wholeDecimal = CommonUtil.formatBigDecimal(bigDecimal);
		return equalsNullSafe(wholeDecimal, stripZeroDecimals(wholeDecimal));
	}
	
	/** Date nesnesini calendar nesnesine cevirir */
	public static Calendar toCalendar(Date date) {
		if (date == null) {
			return null;
		}
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(date);
		return fromCal;
	}
	
	/** tarih string degerinden calendar nesnesi olusturur */
	public static Calendar parseCalendar(String firstDate) {
		if (firstDate == null) {
			return null;
		}
		return toCalendar(parseDateAuto(firstDate));
	}
	
	/** saat 00:00'a alinmis hali */
	private static Calendar clearTime(Calendar cal) {
		if (cal == null) {
			return null;
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	
	/** bugunun gece yarisi (00:00:00.000) zamanini dondurur */
	public static Calendar getTodayStart() {
		return clearTime(Calendar.getInstance());
	}
	
	/** milisaniyesi sifirlanmis su anki zaman */
	public static Calendar getCurrentCalendarNoMillis() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	
	/**
	 * Takvim degerine gun ekleyip cikarir.
	 * @param  calendar takvim
	 * @param  nextCount gun ekle cikarma sayisi
	 * @return          duzenlenmis takvim
	 */
	public static Calendar addDaysToCalendar(Calendar calendar, int nextCount) {
		calendar.add(Calendar.DAY_OF_MONTH, nextCount);
		return calendar;
	}
	
	/**
	 * Bugunun tarihine gun ekleyip cikarir.
	 * @param  nextCount gun ekle cikarma sayisi
	 * @return          bugunden belirtilen sayi kadar gun otesi
	 */
	public static Calendar getDateAfterDays(int nextCount) {
		return addDaysToCalendar(Calendar.getInstance(), nextCount);
	}
	
	/**
	 * Takvim degerine ay ekleyip cikarir.
	 * @param  calendar takvim
	 * @param  nextCount ay ekle cikarma sayisi
	 * @return          duzenlenmis takvim
	 */
	public static Calendar addMonths(Calendar calendar, int nextCount) {
		calendar.add(Calendar.MONTH, nextCount);
		return calendar;
	}
	
	/**
	 * Bugunun tarihine ay ekleyip cikarir.
	 * @param  nextCount ay ekle cikarma sayisi
	 * @return          hedef takvim
	 */
	public static Calendar getDateAfterMonths(int nextCount) {
		return addMonths(Calendar.getInstance(), nextCount);
	}
	
	/**
	 * Verilen tarih metnine ay ekleyip cikarir.
	 * @param  fixDate  tarih metni
	 * @param  nextCount ay ekle cikarma sayisi
	 * @return tarih metni, tarih cozulemezse null
	 */
	public static String addMonthsToString(String fixDate, int nextCount) {
		Calendar calendar = parseCalendar(fixDate);
		if (calendar == null) {
			return null;
		}
		calendar.add(Calendar.MONTH, nextCount);
		return formatDateOnly(calendar);
	}
	
	/**
	 * Bu aydan verilen ay kadar uzaktaki ayin ilk gununu dondurur.
	 * @param  nextCount ay ekle cikarma sayisi (1: sonraki ay, -1: onceki ay)
	 * @return       hedef takvim
	 */
	public static Calendar getFirstDayOfMonthCalendar(int nextCount) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, nextCount);
		calendar.set(Calendar.DAY_OF_MONTH, 1);		// ayin ilk gunune cek
		return calendar;
	}
	
	/**
	 * Takvime saat ekleyip cikarir.
	 * @param  calendar takvim
	 * @param  nextCount saat ekle cikarma sayisi
	 * @return          hedef takvim
	 */
	public static Calendar addHours(Calendar calendar, int nextCount) {
		calendar.add(Calendar.HOUR_OF_DAY, nextCount);
		return calendar;
	}
	
	/**
	 * Su andan belirtilen saat kadar sonraki zamani dondurur.
	 * @param  nextCount saat ekle cikarma sayisi
	 * @return       hedef takvim
	 */
	public static Calendar getHoursAfter(int nextCount) {
		return addHours(Calendar.getInstance(), nextCount);
	}
	
	/**
	 * Takvime dakika ekleyip cikarir.
	 * @param  calendar takvim
	 * @param  nextCount dakika ekle cikarma sayisi
	 * @return          hedef takvim
	 */
	public static Calendar addMinutes(Calendar calendar, int nextCount) {
		calendar.add(Calendar.MINUTE, nextCount);
		return calendar;
	}
	
	/**
	 * Su andan belirtilen dakika kadar onceki ya da sonraki zamani dondurur.
	 * @param  nextCount dakika ekle cikarma sayisi
	 * @return       hedef takvim
	 */
	public static Calendar getMinutesAfter(int nextCount) {
		return addMinutes(Calendar.getInstance(), nextCount);
	}
	
	/**
	 * Takvime saniye ekleyip cikarir.
	 * @param  calendar takvim
	 * @param  nextCount saniye ekle cikarma sayisi
	 * @return          hedef takvim
	 */
	public static Calendar addSeconds(Calendar calendar, int nextCount) {
		calendar.add(Calendar.SECOND, nextCount);
		return calendar;
	}
	
	/**
	 * Su andan belirtilen saniye kadar onceki ya da sonraki zamani dondurur.
	 * @param  nextCount saniye ekle cikarma sayisi
	 * @return       hedef takvim
	 */
	public static Calendar getSecondsAfter(int nextCount) {
		return addSeconds(Calendar.getInstance(), nextCount);
	}
	
	/**
	 * Su anki zamani dondurur.
	 * @return su anki zaman
	 */
	public static Date now() {
		return new Date();
	}

	/**
	 * Milisaniye degerinden tarih olusturur.
	 * @param  millis zaman
	 * @return        tarih
	 */
	public static Date toDate(long millis) {
		return new Date(millis);
	}

	public static Timestamp toTimestamp(long millis) {
		return new Timestamp(millis);
	}

	/**
	 * Takvim degerini tarihe cevirir.
	 * @param  calendar takvim
	 * @return          takvimin tarihi
	 */
	public static Date calendarToDate(Calendar calendar) {
		if (calendar == null) {
			return null;
		}
		return calendar.getTime();
	}
	
	/**
	 * Gunun tarihini saatsiz dondurur.
	 * @return tarihin sifir zaman hali
	 */
	public static Date getTodayDate() {
		return CommonUtil.calendarToDate(getTodayStart());
	}
	
	// ilk 10 karakterde rakam, harf, bosluk ve ':' disindaki ilk karakterin konumu; yoksa -1
	private static int findFirstInvalidChar(String date) {
		int len = lengthOf(date);
		if (len > 10) {
			len = 10;
		}
		for (int i = 0; i < len; i++) {
			char c = date.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
					|| c == ' ' || c == timeSeparator.charAt(0)	// c == ':'
			) {
				// alfa
			} else {
				return i;
			}
		} // for
		return -1;
	}

	/**
	 * Tarih metnindeki ayraci sablondaki ayraca cevirir.
	 * Tarih yil ile basliyor ("2016-02-01") ve sablon gun ile basliyorsa once gun-ay-yil sirasina dizilir.
	 * Ornegin: 2016-02-01 -> 01.02.2016 ("dd.MM.yyyy" sablonu icin)
	 * @param  date    tarih degeri
	 * @param  pattern tarih sablonu
	 * @return         sablona uygun ayracli tarih degeri
	 */
	public static String normalizeDate(String date, String pattern) {
		int datePos = CommonUtil.findFirstInvalidChar(date);
		if (datePos < 0) {
			return date;
		}
		int patPos = CommonUtil.findFirstInvalidChar(pattern);
		if (patPos < 0) {
			return date;	// sablonda ayrac yok
		}
		String invalidChar = Character.toString(date.charAt(datePos));		// ex: "-"
		String properSep = Character.toString(pattern.charAt(patPos));		// ex: "."
		int dateLen = lengthOf(date);
		int afterTimePos = 10;	// tarih kisminin bitis konumu
		int pos = date.lastIndexOf(invalidChar);
		if (pos > 0) {
			int spacePos = date.indexOf(' ', pos + 1);
			if (spacePos > 0) {
				afterTimePos = spacePos;
			}
			if (afterTimePos > dateLen) {
				afterTimePos = dateLen;
			}
			if (datePos == 4 && patPos == 2) {
				if (pos < afterTimePos) {
					// yil-ay-gun sirasini gun-ay-yil sirasina cevir
					String yearPart  = date.substring(0, datePos);
					String monthPart = date.substring(datePos + 1, pos);
					String dayPart   = date.substring(pos + 1, afterTimePos);
					String reordered = dayPart + invalidChar + monthPart + invalidChar + yearPart;
					if (dateLen > afterTimePos) {
						reordered += date.substring(afterTimePos);	// space dahil
					}
					date = reordered;
				}
			}
		}
		if (equalsNullSafe(invalidChar, properSep)) {
			return date;	// "07.01.2016" gibi
		}
		// saat kismi oldugu gibi kalir, sadece tarih kismindaki ayraclar degisir
		String nextPart = null;
		if (dateLen <= afterTimePos) {
			nextPart = replaceAll(date, invalidChar, properSep);
		} else {
			nextPart = replaceAll(date.substring(0, afterTimePos), invalidChar, properSep)
				+ date.substring(afterTimePos);
		}
		return nextPart;
	}

	/**
	 * Verilen tarih formatinda tarihi cozer.
	 * @param  date     tarih
	 * @param  pattern  tarih formati
	 * @return          date nesnesi, cozulemezse ya da format null ise null
	 */
	public static Date parseDate(String date, String pattern) {
		if (pattern == null) {
			return null;
		}
		try {
			SimpleDateFormat sdf = createDateFormat(pattern);
			return sdf.parse(date);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Metnin uzunluguna gore sablonu secip tarihi cozmeye calisir.
	 */
	public static Date parseDateAuto(String date) {
		String pattern = getDatePatternFor(date);
		date = normalizeDate(date, pattern);
		return parseDate(date, pattern);
	}

	/**
	 * SQL tarih degerini java.util.Date nesnesine cevirir.
	 * @param  date SQL tarihi
	 * @return      tarih
	 */
	public static Date sqlDateToDate(java.sql.Date date) {
		if (date == null) {
			return null;
		}
		return CommonUtil.toDate(date.getTime());
	}

	/**
	 * Tarihe gun ekleyip cikarip sonucu dondurur.
	 * @param date  degeri
	 * @param relay gun ekle cikarma sayisi
	 * @return      duzenlenmis tarih degeri
	 */
	public static Date addDaysToDate(Date date, int relay) {
		Calendar calendar = toCalendar(date);
		if (calendar == null) {
			return null;
		}
		calendar.add(Calendar.DAY_OF_MONTH, relay);
		return calendarToDate(calendar);
	}
	
	/**
	 * Tarihe ay ekleyip cikarip sonucu dondurur.
	 * @param date  degeri
	 * @param relay ay ekle cikarma sayisi
	 * @return      duzenlenmis tarih degeri
	 */
	public static Date addMonthsToDate(Date date, int relay) {
		Calendar calendar = toCalendar(date);
		if (calendar == null) {
			return null;
		}
		calendar.add(Calendar.MONTH, relay);
		return calendarToDate(calendar);
	}

	/**
	 * Su anin SQL tarih degerini dondurur.
	 * @return sqlDate degeri
	 */
	public static java.sql.Date getSqlNow() {
		return new java.sql.Date(System.currentTimeMillis());
	}

	/**
	 * Bugunun saatsiz SQL tarih degerini dondurur.
	 * @return sqlDate degeri
	 */
	public static java.sql.Date getSqlToday() {
		Calendar cal = clearTime(Calendar.getInstance());
		return new java.sql.Date(cal.getTimeInMillis());
	}

	/**
	 * Verilen tarihin gun basini SQL tarih olarak dondurur.
	 * @param date tarih degeri
	 * @return     saatsiz sql tarih degeri
	 */
	public static java.sql.Date toSqlDateStartOfDay(Date date) {
		Calendar cal = toCalendar(date);
		if (cal == null) {
			return null;
		}
		cal = clearTime(cal);
		return new java.sql.Date(cal.getTimeInMillis());
	}

	/**
	 * Su anin milisaniyesiz sql tarih degerini dondurur.
	 * @return milisaniyesi sifirlanmis sqlDate
	 */
	public static java.sql.Date getSqlDateNoMillis() {
		return new java.sql.Date(getCurrentCalendarNoMillis().getTimeInMillis());
	}

	/**
	 * Verilen tarihi milisaniyesiz sql tarih olarak dondurur.
	 * @param date tarih degeri
	 * @return     sql tarih degeri
	 */
	public static java.sql.Date toSqlDateNoMillis(Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.MILLISECOND, 0);
		return new java.sql.Date(calendar.getTimeInMillis());
	}

	/**
	 * Verilen date degerini sql date degerine cevirir.
	 * @param date tarih degeri
	 * @return           sql tarih degeri
	 */
	public static java.sql.Date toSqlDate(Date date) {
		if (date == null) {
			return null;
		}
		return new java.sql.Date(date.getTime());
	}
	
	/**
	 * Girilen tarihi verilen formatta cozer.
	 * @param  date tarih degeri
	 * @param  pattern tarih formati
	 * @return          sql tarih, cozulemezse null
	 */
	public static java.sql.Date parseSqlDate(String date, String pattern) {
		if (pattern == null) {
			return null;
		}
		try {
			SimpleDateFormat sdf = createDateFormat(pattern);
			return toSqlDate(sdf.parse(date));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Takvim degerini sql tarihe cevirir.
	 * @param  calendar takvim
	 * @return          sql tarih
	 */
	public static java.sql.Date calendarToSqlDate(Calendar calendar) {
		if (calendar == null) {
			return null;
		}
		return new java.sql.Date(calendar.getTimeInMillis());
	}
	
	// -- timestamp ------------------------------------------------------------------------------------------------
	
	/**
	 * Su anki bilgisayarin saatine gore timestamp dondurur.
	 * @return timestamp degeri
	 */	
	public static Timestamp getNowTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Date degerinden timestamp degeri olusturur.
	 * @param date tarih degeri
	 * @return           timestamp degeri
	 */
	public static Timestamp toTimestampFromDate(Date date) {
		if (date == null) {
			return null;
		}
		return new Timestamp(date.getTime());
	}

	/**
	 * Metinsel halde gelen tarih degerini timestamp olarak olusturur.
	 * @param  date    tarih
	 * @param  pattern parse icin kullanilacak format
	 * @return         timestamp degeri
	 */
	public static Timestamp parseTimestamp(String date, String pattern) {
		return CommonUtil.toTimestampFromDate(CommonUtil.parseDate(date, pattern));
	}

	/**
	 * Tarih metnini sablonu otomatik secerek timestamp olarak cozer.
	 * @param  fixDate tarih
	 * @return        timestamp degeri
	 */
	public static Timestamp parseTimestampAuto(String fixDate) {
		return CommonUtil.toTimestampFromDate(CommonUtil.parseDateAuto(fixDate));
	}

	// -- zaman farki --------------------------------------------------------------------------------------
	
	/** iki zaman arasindaki milisaniyeyi dondurur, null zaman su an kabul edilir */
	public static long millisBetween(Date t1, Date t2) {
		if (t1 == null) {
			t1 = CommonUtil.now();
		}
		if (t2 == null) {
			t2 = CommonUtil.now();
		}
		return t2.getTime() - t1.getTime();
	}

	/** belirli bir zamandan bu yana gecen sureyi millis cinsinden dondurur */
	public static long millisSince(Date t1) {
		return millisBetween(t1, null);
	}
	
	/** saniye */
	public static long secondsBetween(Date t1, Date t2) {
		return millisBetween(t1, t2) / millisPerSecond;
	}
	
	/** saniye */
	public static long secondsSince(Date t1) {
		return secondsBetween(t1, null);
	}	
	
	/** dakika */
	public static long minutesBetween(Date t1, Date t2) {
		return millisBetween(t1, t2) / millisPerMinute;
	}

	/** belirli bir zamandan bu yana gecen sureyi dakika cinsinden dondurur */
	public static long minutesSince(Date t1) {
		return minutesBetween(t1, null);
	}

	/** iki milisaniye zamani arasindaki sureyi dakika cinsinden dondurur */
	public static long minutesBetweenMillis(long t1, long t2) {
		return (t2 - t1) / millisPerMinute;
	}

	/** belirli bir zamandan bu yana gecen sureyi dakika cinsinden dondurur */
	public static long minutesSinceMillis(long t1) {
		long time2 = System.currentTimeMillis();
		return minutesBetweenMillis(t1, time2);
	}

	/** iki zaman arasindaki saati basitce int olarak dondurur (1.99 ise 1 verir) */
	public static int hoursBetween(Date t1, Date t2) {
		return (int)((double)millisBetween(t1, t2) / millisPerHour);
	}

	/** belirli bir zamandan bu yana gecen sureyi saat cinsinden dondurur (1.99 ise 1 verir) */
	public static int hoursSince(Date t1) {
		return hoursBetween(t1, null);
	}

	/**
	 * @param t1 baslangic tarihi metni
	 * @param t2 bitis tarihi metni
	 * @return  iki zaman arasindaki saati basitce int olarak dondurur (1.99 ise 1 verir)
	 */
	public static int hoursBetweenStrings(String t1, String t2) {
		return hoursBetween(parseDateAuto(t1), parseDateAuto(t2));
	}

	/**
	 * @param t1 tarih metni
	 * @return  belirli bir zamandan bu yana gecen sureyi saat cinsinden dondurur (1.99 ise 1 verir)
	 */
	public static int hoursSinceString(String t1) {
		return hoursBetweenStrings(t1, null);
	}

	/** iki zaman arasindaki gunu basitce int olarak dondurur (1.99 ise 1 verir) */
	public static int daysBetween(Date t1, Date t2) {
		return (int)((double)millisBetween(t1, t2) / millisPerDay);
	}
	
	/**
	 * @param t1 baslangic tarihi metni
	 * @param t2 bitis tarihi metni
	 * @return  iki zaman arasindaki gunu basitce int olarak dondurur (1.99 ise 1 verir)
	 */
	public static int daysBetweenStrings(String t1, String t2) {
		return daysBetween(parseDateAuto(t1), parseDateAuto(t2));
	}

	/**
	 * @param t1 tarih
	 * @return  belirli bir zamandan bu yana gecen gunu dondurur (1.99 ise 1 verir)
	 */
	public static int daysSince(Date t1) {
		return daysBetween(t1, null);
	}
	
	/**
	 * @param t1 tarih metni
	 * @return  belirli bir zamandan bu yana gecen gunu dondurur (1.99 ise 1 verir)
	 */
	public static int daysSinceString(String t1) {
		return daysBetweenStrings(t1, null);
	}

	/** tarih-saat-dakika-saniye-milisaniye dondurur (2014-01-31 16:53:11.084 gibi) */
	public static String formatDateTimeMillis(Date date) {
		return formatDate(date,
			longYearPattern + "-" + monthPattern + "-" + dayPattern + " " + timePattern
			+ "." + millisPattern);	// "yyyy-MM-dd HH:mm:ss.SSS"
	}

	/**
	 * Verilen stringin uzunlugunu dondurur.
	 * @param  rec uzunlugu bulunacak metin
	 * @return     string'in uzunlugu. null ise 0 verir
	 */
	public static int lengthOf(String rec) {
		return (rec == null ? 0 : rec.length());
	}

	/**
	 * Verilen metnin null ya da bos yani "" olup olmadigini kontrol eder.
	 * @param  rec girilen metin
	 * @return     rec null ya da "" ise true, degilse false
	 */
	public static boolean isEmpty(String rec) {
		return (lengthOf(rec) == 0);
	}

	public static boolean isNotEmpty(String rec) {
		return (lengthOf(rec) > 0);
	}

	/**
	 * Nesnenin null ya da sadece bosluklardan olusan bir string olup olmadigini kontrol eder.
	 * @param  rec nesne
	 * @return     rec null ya da bosluklari kirpilinca bos string ise true, degilse false
	 */
	public static boolean isBlank(Object rec) {
		if (rec == null) {
			return true;
		}
		if (!(rec instanceof String)) {
			return false;
		}
		String rec2 = trimString((String)rec);
		return (lengthOf(rec2) == 0);
	}
	
	/**
	 * @param rec nesne
	 * @return    rec null ya da bos string ise true, degilse false
	 */
	public static boolean isEmptyObject(Object rec) {
		if (rec == null) {
			return true;
		}
		if (!(rec instanceof String)) {
			return false;
		}
		return (lengthOf((String)rec) == 0);
	}
	
	public static boolean isNotEmptyObject(Object rec) {
		return !isEmptyObject(rec);
	}
	
	/**
	 * Null guvenli esitlik kontrolu.
	 * @param  rec1 nesne
	 * @param  rec2 diger nesne
	 * @return      ikisi de null ya da degerleri esitse true, degilse false
	 */
	public static boolean equalsNullSafe(Object rec1, Object rec2) {
		if (rec1 == null && rec2 == null) {
			return true;
		}
		if (rec1 == null || rec2 == null) {
			return false;
		}
		return rec1.equals(rec2);
	}

	public static boolean arraysEqual(Object[] ar1, Object[] ar2) {
		if (ar1 == null && ar2 == null) {
			return true;
		}
		if (ar1 == null || ar2 == null) {
			return false;
		}
		int len1 = lengthOfObjects(ar1);
		if (len1 != lengthOfObjects(ar2)) {
			return false;
		}
		for (int i = 0; i < len1; i++) {
			if (notEqualsNullSafe(ar1[i], ar2[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Null guvenli esitsizlik kontrolu.
	 * @param  rec1 nesne
	 * @param  rec2 diger nesne
	 * @return      ikisi de null ya da degerleri esitse false, degilse true
	 */
	public static boolean notEqualsNullSafe(Object rec1, Object rec2) {
		return !equalsNullSafe(rec1, rec2);
	}

	/**
	 * Null guvenli, buyuk kucuk harf duyarsiz esitlik kontrolu.
	 * @param  rec1 metin
	 * @param  rec2 diger metin
	 * @return     ikisi de null ya da harf duyarsiz ayniysa true, degilse false
	 */
	public static boolean equalsIgnoreCaseNullSafe(String rec1, String rec2) {
		if (rec1 == null && rec2 == null) {
			return true;
		}
		if (rec1 == null || rec2 == null) {
			return false;
		}
		return rec1.equalsIgnoreCase(rec2);
	}

	/**
	 * equalsIgnoreCaseNullSafe'in tersi.
	 */
	public static boolean notEqualsIgnoreCase(String rec1, String rec2) {
		return !equalsIgnoreCaseNullSafe(rec1, rec2);
	}
	
	/**
	 * Iki nesneden null olmayan ilkini dondurur.
	 * @param  first  ilk nesne
	 * @param  second ikinci nesne
	 * @return        ilk bulunan non-null nesne
	 */
	public static Object firstNonNull(Object first, Object second) {
		if (first == null) {
			return second;
		}
		return first;
	}

	/**
	 * @param  rec       metin
	 * @return           rec null ise "", degilse rec
	 */
	public static String nullToEmpty(String rec) {
		if (rec == null) {
			return "";
		} else {
			return rec;
		}
	}

	public static String emptyToDefault(String rec, String defaultValue) {
		if (isEmpty(rec)) {
			return defaultValue;
		} else {
			return rec;
		}
	}

	/**
	 * Verilen karakteri verilen sayi kadar tekrarlayan string ifade uretir.
	 * Ornegin repeatChar(3, '#') --> "###"
	 * @param  count   karakter kac adet tekrar edecek
	 * @param  ch karakter degeri
	 * @return         olusturulan string ifade
	 */
	public static String repeatChar(int count, char ch) {
		if (count <= 0) {
			return "";
		}
		if (count == 1) {
			return String.valueOf(ch);
		}
		StringBuilder strBuf = new StringBuilder();
		for (int i = 0; i < count; i++) {
			strBuf.append(ch);
		}
		return strBuf.toString();
	}

	/**
	 * Verilen sayi kadar satir ayracindan olusan ifade olusturur.
	 * @param  count satir sayisi
	 * @return         olusturulan string ifade
	 */
	public static String newLines(int count) {
		if (count <= 0) {
			return "";
		}
		if (count == 1) {
			return lineSeparator;
		}
		StringBuilder strBuf = new StringBuilder();
		for (int i = 0; i < count; i++) {
			strBuf.append(lineSeparator);
		}
		return strBuf.toString();
	}
	
	/**
	 * Verilen sayi kadar bosluk karakteri uretir.
	 * @param  spaceCount uretilecek bosluk miktari
	 * @return            olusturulan string ifade
	 */
	public static String spaces(int spaceCount) {
		return repeatChar(spaceCount, ' ');
	}

	/**
	 * Verilen degerin metnini verilen genislikte ortalar (sol ve sagina bosluk ekler).
	 * Metin alandan uzunsa kirpmaz.
	 * @param  sure          deger
	 * @param  centeringSize alan genisligi
	 * @return               ortalanmis metin
	 */
	public static String centerPad(Object sure, int centeringSize) {
		String rec = toStringValue(sure);
		int len = lengthOf(rec);
		int left = (centeringSize - len) / 2;
		int right = centeringSize - left - len;
		return spaces(left) + nullToEmpty(rec) + spaces(right);
	}
	
	/** centerPad gibi ortalar, metin alandan uzunsa ortasindan kirpar */
	public static String centerTrim(Object sure, int colLen) {
		String rec = toStringValue(sure);
		int len = lengthOf(rec);
		if (len <= colLen) {
			int left = (colLen - len) / 2;
			int right = colLen - left - len;
			return spaces(left) + nullToEmpty(rec) + spaces(right);
		}
		int offset = (len - colLen) / 2;
		return rec.substring(offset, offset + colLen);
	}

	/**
	 * Metni verilen genislige kadar sagina dolgu karakteri ekleyerek sola yaslar.
	 * Ornegin padRight("15", 6, 'A') --> "15AAAA"
	 * @param  rec metin
	 * @param  colLen        kac basamak yer kaplar
	 * @param  padCh     tekrarlatilacak karakter
	 * @return               hizalanmis metin
	 */
	public static String padRight(Object rec, int colLen, char padCh) {
		String srec = toStringValue(rec);
		String rString = repeatChar(colLen - lengthOf(srec), padCh);
		return nullToEmpty(srec) + rString;
	}
	
	public static String padRightSpaces(Object rec, int colLen) {
		return padRight(rec, colLen, ' ');
	}

	public static String padRightZeros(Object rec, int colLen) {
		return padRight(rec, colLen, '0');
	}

	public static String padRightTrim(Object rec, int colLen) {
		String lResult = padRight(rec, colLen, ' ');
		int rLen = lengthOf(lResult);
		if (rLen <= colLen) {
			return lResult;
		}
		return lResult.substring(0, colLen);
	}

	public static String padLeft(Object rec, int colLen, char padCh) {
		String srec = toStringValue(rec);
		String lString = repeatChar(colLen - lengthOf(srec), padCh);
		return lString + nullToEmpty(srec);
	}

	public static String padLeftSpaces(Object rec, int colLen) {
		return padLeft(rec, colLen, ' ');
	}

	public static String padLeftZeros(Object rec, int colLen) {
		return padLeft(rec, colLen, '0');
	}

	public static String padLeftTwoZeros(Object rec) {
		return padLeftZeros(rec, 2);
	}

	public static String padLeftTrim(Object rec, int colLen) {
		String lResult = padLeft(rec, colLen, ' ');
		int rLen = lengthOf(lResult);
		if (rLen <= colLen) {
			return lResult;
		}
		return lResult.substring(rLen - colLen);
	}

	/**
	 * Girisi tek tirnak icine alir.
	 * @param  rec tirnak icine alinacak ifade
	 * @return         tek tirnak icindeki ifade
	 */
	public static String quoteSingle(String rec) {
		return "'" + rec + "'";
	}

	/**
	 * Ifadeyi cift tirnak icine alir.
	 * @param  in tirnak icine alinacak ifade
	 * @return    cift tirnak icindeki ifade
	 */
	public static String quoteDouble(String in) {
		return "\"" + in + "\"";
	}
	
	/**
	 * Sayiyi tek tirnak icinde string olarak dondurur.
	 * @param  rec sayi degeri
	 * @return         string degeri
	 */
	public static String quoteInt(int rec) {
		return quoteSingle(Integer.toString(rec));
	}

	/**
	 * Sayiyi verilen ondalik basamakta yuvarlar.
	 * @param  rec  sayisal deger
	 * @param  rnd kacinci basamaga kadar yuvarlanacagi
	 * @return          yuvarlanmis deger
	 */
	public static double roundTo(double rec, int rnd) {
		if (rec == 0) {
			return rec;
		}
		if (rnd == 0) {
			return Math.round(rec);
		}
		double pow = (rnd == 2 ? 100 : Math.pow(10, rnd));
		return Math.round(rec * pow) / pow;
	}

	/**
	 * 2 basamaga yuvarlama metodu.
	 * @param  rec sayisal deger
	 * @return          iki basamaga yuvarlanmis deger
	 */
	public static double roundTo2(double rec) {
		return roundTo(rec, 2);
	}

	/**
	 * Ondalikli sayiyi en yakin long degerine yuvarlar.
	 * @param  rec sayisal deger
	 * @return         long degeri
	 */	
	public static long roundToLong(double rec) {
		return java.lang.Math.round(rec);
	}

	/**
	 * Ondalikli sayiyi en yakin tam sayiya yuvarlar.
	 * @param  rec sayisal deger
	 * @return         yuvarlanmis tam deger
	 */	
	public static int roundToInt(double rec) {
		return (int)roundToLong(rec);
	}

	/**
	 * Sayinin ondalik kismini (isaretiyle) verilen basamakta yuvarlayarak dondurur.
	 * @param number sayi
	 * @param digits yuvarlama basamagi
	 * @return       ondalik kisim, yoksa 0
	 */
	public static double truncateNumber(Number number, int digits) {
		String numberText = toDisplayString(number);
		String decimalPart = substringAfter(numberText, ".");
		if (decimalPart == null) {
			return 0;
		}
		String base = numberText.startsWith("-") ? "-0." : "0.";
		double decimal = Double.parseDouble(base + decimalPart);
		return CommonUtil.roundTo(decimal, digits);
	}

	public static byte toByteValue(Object rec) {
		if (isNumber(rec)) {
			return (byte)roundToLong(((Number)rec).doubleValue());
		} else {
			return 0;
		}
	}

	/**
	 * @param  rec metin
	 * @param  from        alinmaya baslanacak nokta
	 * @return       rec metninin from konumundan sonraki kismi
	 */
	public static String substringFrom(String rec, int from) {
		int len = lengthOf(rec);
		if (len <= 0) {
			return rec;	// null ya da empty "" ayni degeri donsun
		}
		if (from >= len) {
			return "";
		}
		String result;
		try {
			result = rec.substring(from);
		} catch (Exception ex) {
			result = "";
		}
		return result;
	}
	
	/**
	 * rec String degerinden verilen start..end araligindaki metni dondurur.
	 * @param rec metin
	 * @param start        alinmaya baslanacak nokta
	 * @param end          alinmayacak ilk nokta, metin uzunlugunu asarsa metin sonu alinir
	 * @return             rec metninin start..end araligindaki kismi
	 */
	public static String substringRange(String rec, int start, int end) {
		int len = lengthOf(rec);
		if (len <= 0) {
			return rec;
		}
		if (start >= len) {
			return "";
		}
		if (end > len) {
			end = len;
		}
		String result = null;
		try {
			result = rec.substring(start, end);
		} catch (Exception ex) {
			result = "";
		}
		return result;
	}
	
	/**
	 * "paramName=deger" seklinde ayraclarla ayrilmis metinden parametrenin degerini dondurur.
	 * @param rec             metin
	 * @param paramName       parametre adi
	 * @param caseSensitive   false ise ad bulunamadiginda harf duyarsiz olarak da aranir
	 * @param sepList         deger ayraci karakterleri
	 * @return                parametre degeri, yoksa null
	 */
	public static String getParamValue(String rec, String paramName, boolean caseSensitive, String sepList) {
		if (isEmpty(rec) || isEmpty(paramName)) {
			return null;
		}
		int valuePos0 = rec.indexOf(paramName + "=");
		int valuePos1 = valuePos0;										// param adinin baslangic konumu
		if (valuePos0 < 0) {
			if (!caseSensitive) {
				valuePos1 = toLowerSafe(rec).indexOf(toLowerSafe(paramName) + "=");
			}
			if (valuePos1 < 0) {
				return null;
			}
		}
		if (valuePos1 >= 1) {
			char prevChar = rec.charAt(valuePos1 - 1);
			if (sepList.indexOf(prevChar) < 0 && prevChar != '\n' && prevChar != ' ') {
				// baska bir adin parcasi, devamindan tekrar ara
				return getParamValue(rec.substring(valuePos1 + 1), paramName, caseSensitive, sepList);
			}
		}
		valuePos0 = valuePos1 + paramName.length() + 1;			// param degerinin baslangic konumu ("param", "=" konumlarini atladik)
		valuePos1 = valuePos0;									// param degerinin bitis konumu
		int len   = rec.length();
		while (  valuePos1 < len
			&&   sepList.indexOf(rec.charAt(valuePos1)) < 0
		) {
			valuePos1++;
		}
		return rec.substring(valuePos0, valuePos1);
	}

	/**
	 * Verilen paramName icin ";" ya da "&" ile ayrilmis metinden degeri dondurur.
	 * @param  rec  metinsel ifade
	 * @param  paramName  aranacak parametre
	 * @return            paramName'e uygun deger
	 */
	public static String getParamValueDefault(String rec, String paramName) {
		return getParamValue(rec, paramName, true, ";&");
	}

	/**
	 * Resource mesajindaki {0}..{3} yer tutucularini verilen degerlerle degistirir.
	 * Ilk null parametrede islem durur.
	 * @param  rec mesaj anahtari
	 * @param  op0         parametre degeri
	 * @param  op1         parametre degeri
	 * @param  op2         parametre degeri
	 * @param  op3         parametre degeri
	 * @return             parametre degerlerinin yerlestirildigi mesaj
	 */
	public static String formatMessage(String rec, String op0, String op1, String op2, String op3) {
		String result = getResourceOrKey(rec);
		if (op0 == null) {
			return result;
		}
		result = CommonUtil.replaceAll(result, "{0}", op0);
		if (op1 == null) {
			return result;
		}
		result = CommonUtil.replaceAll(result, "{1}", op1);
		if (op2 == null) {
			return result;
		}
		result = CommonUtil.replaceAll(result, "{2}", op2);
		if (op3 == null) {
			return result;
		}
		result = CommonUtil.replaceAll(result, "{3}", op3);
		return result;
	}
	
	public static String formatMessageOne(String rec, String p0) {
		return formatMessage(rec, p0, null, null, null);
	}
	
	public static String formatMessageTwo(String rec, String p0, String p1) {
		return formatMessage(rec, p0, p1, null, null);
	}
	
	public static String formatMessageThree(String rec, String p0, String p1, String p2) {
		return formatMessage(rec, p0, p1, p2, null);
	}
	
	/**
	 * Sayi metninin tam sayi kisminin en fazla verilen uzunlukta olup olmadigini kontrol eder.
	 * @param  rec sayi degeri
	 * @param  n   izin verilen en fazla uzunluk
	 * @return     uzunluk n'den kucuk ya da esitse true, buyukse false
	 */
	public static boolean isIntegerPartAtMost(String rec, int n) {
		if (rec == null) {
			return true;
		}
		String t1 = CommonUtil.substringBefore(rec, ".");
		if (t1 == null) {
			t1 = rec;
		}
		return (CommonUtil.lengthOf(t1) <= n);
	}
	
	/**
	 * BigDecimal degerin tam sayi kisminin en fazla verilen hane sayisinda olup olmadigini kontrol eder.
	 * @param  rec sayi degeri
	 * @param  precision izin verilen en fazla hane
	 * @return     sigiyorsa true, sigmiyorsa false
	 */
	public static boolean fitsPrecision(BigDecimal rec, int precision) {
		return isIntegerPartAtMost(CommonUtil.toDisplayString(rec), precision);
	}
	
	/**
	 * sayi degerinin long sinirini asip asmadigini kontrol eder.
	 * @param  b sayi degeri
	 * @return   sayi degeri veri tipine sigiyorsa true, sigmiyorsa false
	 */	
	public static boolean isWithinLongRange(BigDecimal b) {
		if (b == null) {
			return true;
		}
		return (	b.compareTo(maxDecimal) <= 0
			&&	b.compareTo(minDecimal) >= 0
		);
	}
	
	/**
	 * sayi degerinin integer sinirini asip asmadigini kontrol eder.
	 * @param  d sayi degeri
	 * @return   sayi degeri veri tipine sigiyorsa true, sigmiyorsa false
	 */	
	public static boolean isIntRange(double d) {
		return (d <= 2147483647 && d >= -2147483648);
	}
	
	public static boolean isShortRange(double d) {
		return (d <= 32767 && d >= -32768);
	}
	
	public static boolean isByteRange(double d) {
		return (d <= 127 && d >= -128);
	}
	
	/**
	 * Degeri sigdigi en kucuk sayi tipine cevirir (Byte, Short, Integer, Long, Double ya da BigDecimal).
	 * @param  value sayi ya da sayi metni
	 * @return       sayi degeri
	 */	
	public static Number toNumber(Object value) {
		if (value == null || isNumber(value)) {
			return (Number)value;
		}
		String text = value.toString();
		if (!CommonUtil.isIntegerPartAtMost(text, 40)) {
			throw new java.lang.NumberFormatException("Too big value!");
		}
		if (!CommonUtil.isIntegerPartAtMost(text, 15)) {
			return new BigDecimal(text);
		}
		Double result = Double.valueOf(text);
		long longResult = result.longValue();
		if (result.doubleValue() != longResult) {
			return result;						// Double
		}
		if (isByteRange(longResult)) {
			return (byte)longResult;			// Byte
		} else if (isShortRange(longResult)) {
			return (short)longResult;			// Short
		} else if (isIntRange(longResult)) {
			return (int)longResult;				// Integer
		} else {
			return longResult;					// Long
		}
	}
	
	/**
	 * Verilen degeri Number tipinde verir. Sayiya cevrilemiyorsa defaultValue verilir.
	 * 
	 * @param  value       deger
	 * @param  defaultValue  sayiya cevirmede hata olursa donecegi deger
	 * @return           number degeri
	 */	
	public static Number toNumberOr(Object value, Number defaultValue) {
		try {
			return toNumber(value);
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	/**
	 * Verilen degeri Number tipinde verir. Sayiya cevrilemiyorsa null verilir.
	 * 
	 * @param  value deger
	 * @return     number degeri
	 */	
	public static Number toNumberOrNull(Object value) {
		return toNumberOr(value, null);
	}
	
	public static BigDecimal toBigDecimal(Object value) {
		if (value == null || isBigDecimal(value)) {
			return (BigDecimal)value;
		}
		if (isFloatingPoint(value)) {
			return BigDecimal.valueOf(((Number)value).doubleValue()).setScale(10, BigDecimal.ROUND_HALF_UP);
		}
		if (value instanceof BigInteger) {
			return new BigDecimal((BigInteger)value);
		}
		if (isNumber(value)) {
			return BigDecimal.valueOf(((Number)value).longValue());
		}
		String text = value.toString();
		return new BigDecimal(text);
	}
	
	public static BigDecimal toBigDecimalOr(Object value, BigDecimal defaultValue) {
		try {
			return toBigDecimal(value);
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	/**
	 * Verilen degeri BigDecimal tipinde verir. Sayiya cevrilemiyorsa null verilir.
	 * 
	 * @param  value deger
	 * @return     number degeri
	 */	
	public static BigDecimal toBigDecimalOrNull(Object value) {
		return toBigDecimalOr(value, null);
	}
	
	public static BigDecimal toBigDecimalOrZero(Object value) {
		return toBigDecimalOr(value, zeroDecimal);
	}

	/**
	 * Verilen degeri Double tipinde verir. Sayiya cevrilemiyorsa defaultValue verilir.
	 * @param  value deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return       sayi degeri
	 */	
	public static Double toDoubleOr(Object value, Double defaultValue) {
		try {
			if (value == null || value instanceof Double) {
				return (Double)value;
			} else if (value instanceof Number) {
				return ((Number)value).doubleValue();
			} else {
				return Double.valueOf(value.toString());
			}
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	/**
	 * Verilen degeri Double tipinde verir. Sayiya cevrilemiyorsa null verilir.
	 * 
	 * @param  value deger
	 * @return     number degeri
	 */	
	public static Double toDoubleOrNull(Object value) {
		return toDoubleOr(value, null);
	}
	
	/**
	 * Verilen degeri long olarak dondurur.
	 * @param  rec        verilen deger
	 * @param  defaultValue null ya da hata durumunda donecek deger
	 * @return      long degeri, islemde hata olursa defaultValue
	 */	
	public static long toLongOr(Object rec, long defaultValue) {
		if (rec == null) {
			return defaultValue;
		}
		try {
			if (rec instanceof Number) {
				return ((Number)rec).longValue();
			}
			if (rec instanceof String) {
				return Long.parseLong((String)rec);
			}
			return Long.parseLong(rec.toString());
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static Long toLongWrapperOr(Object rec, Long defaultValue) {
		try {
			if (rec == null) {
				return null;
			}
			if (rec instanceof Long) {
				return (Long)rec;
			}
			if (rec instanceof Number) {
				return ((Number)rec).longValue();
			}
			return Long.valueOf(rec.toString());
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static Long toLongOrNull(Object rec) {
		return toLongWrapperOr(rec, null);
	}
	
	/**
	 * Verilen degeri Integer tipinde verir.
	 * @param  rec        verilen deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return      Integer degeri, islemde hata olursa defaultValue
	 */	
	public static Integer toIntegerOr(Object rec, Integer defaultValue) {
		try {
			if (rec == null) {
				return null;
			}
			if (rec instanceof Integer) {
				return (Integer)rec;
			}
			if (rec instanceof Number) {
				return ((Number)rec).intValue();
			}
			return Integer.valueOf(rec.toString());
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	public static Integer toIntegerOrNull(Object rec) {
		return toIntegerOr(rec, null);
	}
	
	/**
	 * Verilen degeri Short tipinde verir.
	 * @param  rec        verilen deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return      Short degeri, islemde hata olursa defaultValue
	 */	
	public static Short toShortOr(Object rec, Short defaultValue) {
		try {
			if (rec == null) {
				return null;
			}
			if (rec instanceof Short) {
				return (Short)rec;
			}
			if (rec instanceof Number) {
				return ((Number)rec).shortValue();
			}
			return Short.valueOf(rec.toString());
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	public static Short toShortOrNull(Object rec) {
		return toShortOr(rec, null);
	}
	
	/**
	 * Verilen degeri Byte tipinde verir.
	 * @param  rec        verilen deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return      Byte degeri, islemde hata olursa defaultValue
	 */	
	public static Byte toByteOr(Object rec, Byte defaultValue) {
		try {
			if (rec == null) {
				return null;
			}
			if (rec instanceof Byte) {
				return (Byte)rec;
			}
			if (rec instanceof Number) {
				return ((Number)rec).byteValue();
			}
			return Byte.valueOf(rec.toString());
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	public static Byte toByteOrNull(Object rec) {
		return toByteOr(rec, null);
	}

	/**
	 * Tarih metnine uygun sablonu dondurur.
	 * 11 karakter ya da daha kisaysa tarih sablonu, son ':' sonrasinda '.' varsa milisaniyeli,
	 * degilse saatli tarih sablonu.
	 * @param  rec tarih metni
	 * @return     tarih sablonu
	 */
	public static String getDatePatternFor(String rec) {
		if (lengthOf(rec) <= 11) {
			return getDatePattern();
		}
		int pos = rec.lastIndexOf(":");
		if (pos > 0 && rec.indexOf(".", pos + 1) > 0) {
			return getDateTimeMillisPattern();
		}
		return getDateTimePattern();
	}

	/**
	 * Verilen degeri Date tipinde verir. Tarihe cevrilemiyorsa defaultValue verilir.
	 * @param  rec        verilen deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return      Date degeri, islemde hata olursa defaultValue
	 */
	public static Date toDateOr(Object rec, Date defaultValue) {
		try {
			if (rec == null) {
				return (Date)rec;
			}
			if (rec instanceof Date) {
				return (Date)rec;
			}
			String t1 = CommonUtil.toDisplayString(rec);
			if (rec instanceof String) {
				String pattern = getDatePatternFor(t1);
				return parseTimestamp(normalizeDate(t1, pattern), pattern);
			} else {
				return Timestamp.valueOf(t1);
			}
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	public static Date toDateOrNull(Object rec) {
		return toDateOr(rec, null);
	}
	
	/**
	 * Verilen degeri Timestamp tipinde verir. Tarihe cevrilemiyorsa defaultValue verilir.
	 * @param  rec        verilen deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return      Timestamp degeri, islemde hata olursa defaultValue
	 */
	public static Timestamp toTimestampOr(Object rec, Timestamp defaultValue) {
		if (rec == null || rec instanceof Timestamp) {
			return (Timestamp)rec;
		}
		Date date = toDateOr(rec, defaultValue);
		if (date == null || date instanceof Timestamp) {
			return (Timestamp)date;
		}
		return new Timestamp(date.getTime());
	}
	
	public static Timestamp toTimestampOrNull(Object rec) {
		return toTimestampOr(rec, null);
	}
	
	/**
	 * Verilen degeri java.sql.Date tipinde verir. Tarihe cevrilemiyorsa defaultValue verilir.
	 * @param  rec        verilen deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return      sql tarih degeri, islemde hata olursa defaultValue
	 */
	public static java.sql.Date toSqlDateOr(Object rec, java.sql.Date defaultValue) {
		if (rec == null || rec instanceof java.sql.Date) {
			return (java.sql.Date)rec;
		}
		Date date = toDateOr(rec, defaultValue);
		if (date == null || date instanceof java.sql.Date) {
			return (java.sql.Date)date;
		}
		return new java.sql.Date(date.getTime());
	}
	
	public static java.sql.Date toSqlDateOrNull(Object rec) {
		return toSqlDateOr(rec, null);
	}

	/**
	 * Verilen degeri long tipinde verir. Sayiya cevrilemiyorsa 0(sifir) verilir.
	 * @param  rec verilen deger
	 * @return     long degeri
	 */	
	public static long toLong(Object rec) {
		return toLongOr(rec, 0);
	}
	
	/**
	 * Verilen degeri int tipinde verir. Sayiya cevrilemiyorsa defaultValue verilir.
	 * @param  rec verilen deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return     sayi degeri
	 */	
	public static int toIntOr(Object rec, int defaultValue) {
		return (int)toLongOr(rec, defaultValue);
	}
	
	public static int toInt(Object rec) {
		return toIntOr(rec, 0);
	}

	/**
	 * Verilen degeri short tipinde verir. Sayiya cevrilemiyorsa defaultValue verilir.
	 * @param  rec          verilen deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return              short degeri
	 */
	public static short toShortOrDefault(Object rec, short defaultValue) {
		return (short)toLongOr(rec, defaultValue);
	}
	
	public static short toShort(Object rec) {
		return toShortOrDefault(rec, (short)0);
	}

	/**
	 * Verilen degeri byte tipinde verir. Sayiya cevrilemiyorsa defaultValue verilir.
	 * @param  rec        verilen deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return      sayi degeri
	 */	
	public static byte toByteOrDefault(Object rec, byte defaultValue) {
		return (byte)toLongOr(rec, defaultValue);
	}
	
	public static byte toByte(Object rec) {
		return toByteOrDefault(rec, (byte)0);
	}
	
	/**
	 * Nokta ve virgul konumlarina bakarak turkce ya da ingilizce sayi formatini secip metni cozer.
	 * @param  text sayi metni
	 * @return          double degeri
	 * @throws ParseException parse hatasi
	 */
	public static double parseLocalizedDouble(String text) throws ParseException {
		int pos1 = text.lastIndexOf(".");
		int pos2 = text.lastIndexOf(",");
		NumberFormat nf = null;
		if (pos1 < 0 && pos2 < 0) {
			nf = numberFormatFor(getLocale());
		} else if (pos1 >= 0 && pos2 >= 0) {
			if (pos1 < pos2) {
				nf = numberFormatFor(turkishLocale);	// 1.250,55
			} else {
				nf = numberFormatFor(englishLocale);	// 1,250.55
			}
		} else if (pos1 >= 0) {
			// noktadan sonra 3 hane varsa binlik ayraci kabul edilir
			String dec = substringFrom(text, pos1 + 1);
			if (lengthOf(dec) == 3) {
				nf = numberFormatFor(turkishLocale);	// 9.250 -> 9250
			} else {
				nf = numberFormatFor(englishLocale);
			}
		} else if (pos2 >= 0) {
			// virgulden sonra 3 hane varsa binlik ayraci kabul edilir
			String dec = substringFrom(text, pos2 + 1);
			if (lengthOf(dec) == 3) {
				nf = numberFormatFor(englishLocale);	// 1,251 -> 1251
			} else {
				nf = numberFormatFor(turkishLocale);	// 0,24 -> 0.24
			}
		} else {
			nf = numberFormatFor(getLocale());
		}
		return nf.parse(text).doubleValue();
	}

	public static double parseDoubleOr(String text, double defaultValue) {
		if (isEmpty(text)) {
			return defaultValue;
		}
		try {
			return parseLocalizedDouble(text);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * Verilen degeri double tipinde verir. Sayiya cevrilemiyorsa defaultValue verilir.
	 * @param  rec        verilen deger
	 * @param  defaultValue hata durumunda donecek deger
	 * @return      sayi degeri
	 */	
	public static double toDoubleOrDefault(Object rec, double defaultValue) {
		if (rec == null) {
			return defaultValue;
		}
		if (isFloatingPoint(rec) || isBigDecimal(rec)) {
			return ((Number)rec).doubleValue();
		}
		if (!(rec instanceof String)) {
			rec = rec.toString();
		}
		return parseDoubleOr((String)rec, defaultValue);
	}
	
	public static double toDouble(Object rec) {
		return toDoubleOrDefault(rec, 0);
	}
	
	/**
	 * verilen metnin bas ve sonundaki bosluklari kirpar.
	 * @param  rec metin
	 * @return     rec metninin bas ve sonundaki bosluklari kirpilmis hali
	 */
	public static String trimString(String rec) {
		if (isEmpty(rec)) {
			return rec;
		}
		return rec.trim();
	}
	
	/**
	 * Metni bosluklarini kirptiktan sonra en fazla verilen sayida karaktere kisaltir.
	 * @param  rec      metin
	 * @param  count en fazla karakter sayisi
	 * @return          kirpilmis metin
	 */
	public static String truncateTo(String rec, int count) {
		String result = trimString(rec);
		if (lengthOf(result) > count) {
			result = result.substring(0, count);
		}
		return result;
	}
	
	/**
	 * Uzun degerleri, sonu ".." olacak sekilde verilen uzunluga kirpar.
	 */
	public static String truncateWithDots(String rec, int colLen) {
		String result = trimString(rec);
		if (colLen > 2 && lengthOf(result) > colLen) {
			result = result.substring(0, colLen - 2) + "..";
		}
		return result;
	}
	
	/**
	 * Metnin ilk karakteri atilmis halini dondurur.
	 * @param  rec metinsel ifade
	 * @return         uzunluk 1 ya da daha az ise null
	 */
	public static String dropFirstChar(String rec) {
		if (lengthOf(rec) <= 1) {
			return null;
		} else {
			return rec.substring(1);
		}
	}

	/**
	 * Metnin son karakteri atilmis halini dondurur.
	 * @param  rec metinsel ifade
	 * @return         uzunluk 1 ya da daha az ise null
	 */
	public static String dropLastChar(String rec) {
		int len = lengthOf(rec);
		if (len <= 1) {
			return null;
		} else {
			return rec.substring(0, len - 1);
		}
	}

	/**
	 * Metnin ilk ve son karakteri atilmis halini dondurur.
	 * @param  rec metinsel ifade
	 * @return         uzunluk 2 ya da daha az ise null
	 */	
	public static String stripQuotes(String rec) {
		int len = lengthOf(rec);
		if (len <= 2) {
			return null;
		} else {
			return rec.substring(1, len - 1);
		}
	}
	
	/**
	 * Null guvenli olarak metni varsayilan yerel ayarla kucuk harfe cevirir.
	 * @param  rec metinsel ifade
	 * @return     kucuk harfli hali
	 */
	public static String toLowerSafe(String rec) {
		if (isEmpty(rec)) {
			return rec;
		}
		return rec.toLowerCase();
	}

	/**
	 * Null guvenli olarak metni varsayilan yerel ayarla buyuk harfe cevirir.
	 * @param  rec metinsel ifade
	 * @return     buyuk harflere cevrilmis hali
	 */
	public static String toUpperSafe(String rec) {
		if (isEmpty(rec)) {
			return rec;
		}
		return rec.toUpperCase();
	}
	
	/**
	 * Null guvenli olarak metni ingilizce kurallariyla kucuk harfe cevirir.
	 * @param  rec metinsel ifade
	 * @return     kucuk harfli hali
	 */	
	public static String toLowerEnglish(String rec) {
		if (isEmpty(rec)) {
			return rec;
		}
		return rec.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Null guvenli olarak metni ingilizce kurallariyla buyuk harfe cevirir.
	 * @param  rec        metinsel ifade
	 * @return       buyuk harfli hali
	 */	
	public static String toUpperEnglish(String rec) {
		if (isEmpty(rec)) {
			return rec;
		}
		return rec.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * Verilen metni [sep] ile ayristirip olusan her bir parcayi trim yapar.
	 * @param  rec  metin
	 * @param  sep ayrac degeri (regex)
	 * @return     parcalar, metin null ya da ayrac bos ise null
	 */
	public static String[] splitTrimmed(String rec, String sep) {
		if (rec == null || isEmpty(sep)) {
			return null;
		}
		String[] ar = rec.split(sep);
		int len = lengthOfStrings(ar);
		if (len == 0) {
			return ar;
		}
		for (int i = 0; i < len; i++) {
			ar[i] = trimString(ar[i]);
		}
		return ar;
	}

	/**
	 * Metni virgullerden ayirip parcalari trim yapar.
	 * @param  rec metin
	 * @return    parcalar
	 */
	public static String[] splitComma(String rec) {
		return CommonUtil.splitTrimmed(rec, ",");
	}

	public static ArrayList splitOn(String text, String sep) {
		int len1 = lengthOf(text);
		int len2 = lengthOf(sep);
		if (len1 == 0 || len2 == 0) {
			return null;
		}
		ArrayList result = new ArrayList();
		int startPos, foundPos;
		for (startPos = 0; startPos <= len1; startPos = foundPos + len2) {
			foundPos = text.indexOf(sep, startPos);
			if (foundPos < startPos) {
				result.add(text.substring(startPos));
				break;
			}
			result.add(text.substring(startPos, foundPos));
		}
		return result;
	}

	/**
	 * Dizinin eleman sayisini dondurur. Dizi null ise 0 doner.
	 * @param  recs dizi
	 * @return      dizi eleman sayisi
	 */
	public static int lengthOfStrings(String[] recs) {
		return (recs == null ? 0 : recs.length);
	}

	/**
	 * Verilen array listesinin eleman sayisini dondurur.
	 * @param  rec arraylist
	 * @return     arraylistin eleman sayisi
	 */
	public static int listSize(ArrayList rec) {
		return (rec == null ? 0 : rec.size());
	}

	public static int indexOfStringWithCase(String[] recs, String key, boolean caseInsensitive) {
		int len = lengthOfStrings(recs);
		if (len == 0) {
			return -1;
		}
		for (int i = 0; i < len; i++) {
			String str = recs[i];
			if (caseInsensitive) {
				if (equalsIgnoreCaseNullSafe(str, key)) {
					return i;
				}
			} else {
				if (equalsNullSafe(str, key)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int indexOfStringExact(String[] recs, String key) {
		return indexOfStringWithCase(recs, key, false);
	}

	public static int indexOfSplit(String grp, String sep, String key) {
		return indexOfStringExact(splitTrimmed(grp, sep), key);
	}

	/**
	 * Metinde varToken'in ilk gecisini ifadeAndToken ile degistirir.
	 */
	public static String replaceFirst(String mesaj, String varToken, String ifadeAndToken) {
		if (isEmpty(mesaj)) {
			return mesaj;
		}
		int pos = mesaj.indexOf(varToken);
		if (pos < 0) {
			return mesaj;
		}
		return substringRange(mesaj, 0, pos) + ifadeAndToken + substringFrom(mesaj, pos + lengthOf(varToken));
	}

	/**
	 * Metinde varToken'in tum gecislerini ifadeAndToken ile degistirir (en fazla Short.MAX_VALUE kez).
	 */
	public static String replaceAll(String rec, String varToken, String ifadeAndToken) {
		if (CommonUtil.isEmpty(rec) || CommonUtil.isEmpty(varToken) || ifadeAndToken==null) { return rec; }
		int pos = 0;
		for (int i = 0; i <Short.MAX_VALUE ; i++) {
			pos = rec.indexOf(varToken, pos);
			if (pos>=0) {
				rec = substringRange(rec, 0, pos) + ifadeAndToken
					+ substringFrom(rec, pos + lengthOf(varToken));
				pos += lengthOf(ifadeAndToken);
			} else {
					break;
			}
		}
		return rec;
	}

	public static String substringBefore(String endsMessage, String lowerSep) {
		if (isEmpty(endsMessage) || isEmpty(lowerSep)) {
			return null;
		}
		int pos = endsMessage.indexOf(lowerSep);
		if (pos < 0) {
			return null;
		}
		return substringRange(endsMessage, 0, pos);
	}

	public static String substringBeforeEquals(String endsMessage) {
		return substringBefore(endsMessage, "=");
	}

	public static String substringBeforeSpace(String endsMessage) {
		return substringBefore(endsMessage, " ");
	}

	public static String substringAfter(String endsMessage, String lowerSep) {
		if (isEmpty(endsMessage) || isEmpty(lowerSep)) {
			return null;
		}
		int pos = endsMessage.indexOf(lowerSep);
		if (pos < 0) {
			return null;
		}
		return substringFrom(endsMessage, pos + lengthOf(lowerSep));
	}

	public static String substringAfterEquals(String endsMessage) {
		return substringAfter(endsMessage, "=");
	}

	public static String substringAfterLast(String endsMessage, String lowerSep) {
		if (isEmpty(endsMessage) || isEmpty(lowerSep)) {
			return null;
		}
		int pos = endsMessage.lastIndexOf(lowerSep);
		if (pos < 0) {
			return null;
		}
		return substringFrom(endsMessage, pos + lengthOf(lowerSep));
	}

	/**
	 * Verilen nesnenin bir sayi olup olmadigini kontrol eder.
	 * @param  rec nesne
	 * @return       Number ise true, degilse false
	 */
	public static boolean isNumber(Object rec) {
		return (rec instanceof Number);
	}

	public static boolean isBigDecimal(Object rec) {
		return (rec instanceof BigDecimal);
	}

	public static boolean isDouble(Object rec) {
		return (rec instanceof Double);
	}

	public static boolean isFloat(Object rec) {
		return (rec instanceof Float);
	}

	public static boolean isFloatingPoint(Object rec) {
		return (isDouble(rec) || isFloat(rec));
	}

	public static boolean isLong(Object rec) {
		return (rec instanceof Long);
	}

	public static boolean isInteger(Object rec) {
		return (rec instanceof Integer);
	}

	public static boolean isShort(Object rec) {
		return (rec instanceof Short);
	}

	public static boolean isByte(Object rec) {
		return (rec instanceof Byte);
	}
	
	public static boolean isIntOrSmaller(Object rec) {
		return (isInteger(rec) || isShort(rec) || isByte(rec));
	}
	
	/**
	 * Verilen degerin Long, Integer, Short ya da Byte olup olmadigini kontrol eder.
	 * @param  rec deger
	 * @return           tamsayi ise true, degilse false
	 */	
	public static boolean isIntegralNumber(Object rec) {
		return (isLong(rec) || isIntOrSmaller(rec));
	}

	/**
	 * Verilen degerin metin tipinde olup olmadigini kontrol eder.
	 * @param  rec nesne
	 * @return             stringse true, degilse false
	 */
	public static boolean isString(Object rec) {
		return (rec instanceof String);
	}

	public static boolean isDate(Object rec) {
		return (rec instanceof Date);
	}
	
	public static boolean isTimestamp(Object rec) {
		return (rec instanceof Timestamp);
	}

	/**
	 * Verilen degerin arraylist tipinde olup olmadigini kontrol eder.
	 * @param  rec nesne
	 * @return             arraylistse true, degilse false
	 */
	public static boolean isArrayList(Object rec) {
		return (rec instanceof ArrayList);
	}

	/**
	 * Verilen degerin hashmap tipinde olup olmadigini kontrol eder.
	 * @param  rec nesne
	 * @return             hashmapse true, degilse false
	 */
	public static boolean isHashMap(Object rec) {
		return (rec instanceof HashMap);
	}

	/**
	 * Verilen degerin Map.Entry tipinde olup olmadigini kontrol eder.
	 * @param  rec nesne
	 * @return             Map.Entry ise true, degilse false
	 */
	public static boolean isMapEntry(Object rec) {
		return (rec instanceof Map.Entry);
	}

	public static ArrayList readFileLines(String path) throws IOException {
		FileUtil fu = FileUtil.getInstance();
		ArrayList lines = null;
		if (fu.isUrl(path)) {
			lines = fu.readUrlLines(path);
		} else {
			lines = fu.readFileLines(path);
		}
		return lines;
	}

	/**
	 * Ini dosyasini okur; "[bolum]" basliklarina gore anahtar=deger haritalari dondurur.
	 * "#" ile baslayan satirlar yorum kabul edilir.
	 */
	public static HashMap readIniFile(String path) throws IOException {
		try {
			ArrayList lines = readFileLines(path);
			HashMap result = null;
			if (lines != null) {
				result = new LinkedHashMap();
			}
			String section = null;	// gecerli bolum basligi
			for (int i = 0; lines != null && i < lines.size(); i++) {
				String line = (String)lines.get(i);
				if (isEmpty(line)) {
					continue;
				}
				line = Base64InputStream.decodeIfWrapped(line);
				if (!line.startsWith("#")) {
					if (line.startsWith("[") && line.endsWith("]")) {
						section = line;
					} else {
						int pos = line.indexOf("=");
						if (section != null) {
							HashMap sectionMap = (HashMap)result.get(section);
							if (sectionMap == null) {
								sectionMap = new LinkedHashMap();
								result.put(section, sectionMap);
							}
							String key = null;
							String value = null;
							if (pos >= 0) {
								key   = line.substring(0, pos);
								value = line.substring(pos + 1);
							} else {
								key = line;
							}
							sectionMap.put(trimString(key), trimString(value));
						}
					}
				}
			} // for
			return result;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public static boolean writeIniFile(String path, HashMap intro, boolean encode) throws IOException {
		if (intro == null) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		boolean sectionWritten = false;
		Object[] keys = intro.keySet().toArray();
		String nextLine = null;
		int keysLen = lengthOfObjects(keys);
		for (int i = 0; i < keysLen; i++) {
			String key = (String)keys[i];
			HashMap sectionMap = (HashMap)intro.get(key);
			if (sectionMap == null || sectionMap.isEmpty()) {
				continue;
			}
			if (sectionWritten) {
				sb.append(lineSeparator);
			}
			if (encode) {
				key = TextEncoder.encode(key);
			}
			sb.append(key + lineSeparator);
			Object[] keysData = sectionMap.keySet().toArray();
			int keysDataLen = lengthOfObjects(keysData);
			for (int j = 0; j < keysDataLen; j++) {
				String keyData = (String)keysData[j];
				String valueData = toStringValue(sectionMap.get(keyData));
				nextLine = keyData;
				if (valueData != null) {
					nextLine += "=" + valueData;
				}
				if (encode) {
					nextLine = TextEncoder.encode(nextLine);
				}
				sb.append(nextLine + lineSeparator);
			}
			sectionWritten = true;
		}
		FileUtil fu = FileUtil.getInstance();
		return fu.writeFile(path, sb.toString());
	}

	public static String getOsName() {
		if (osNameCache == null) {
			osNameCache = System.getProperty("os.name");
		}
		return osNameCache;
	}

	public static boolean isWindows() {
		if (windowsFlag < 0) {
			String osName = getOsName();
			if (isNotEmpty(osName)
				&& CommonUtil.toLowerEnglish(osName).startsWith(windowsOs)
			) {
				windowsFlag = 1;
			} else {
				windowsFlag = 0;
			}
		}
		return (windowsFlag == 1 ? true : false);
	}
	
	public static boolean isLinux() {
		if (linuxFlag < 0) {
			String osName = getOsName();
			if (isNotEmpty(osName)
				&& CommonUtil.toLowerEnglish(osName).startsWith(linuxOs)
			) {
				linuxFlag = 1;
			} else {
				linuxFlag = 0;
			}
		}
		return (linuxFlag == 1 ? true : false);
	}

	/**
	 * Uygulamanin calistigi dizini dondurur.
	 * Windows disinda jar dosyasinin ya da sinif klasorunun yeri, bulunamazsa calisma dizini kullanilir.
	 * @return uygulama dizini
	 */
	public static String getAppDirectory() {
		if (appPathCache != null) {
			return appPathCache;
		}
		try {
			if (!isWindows()) {
				String rel = "/midavia/common/CommonUtil.class";
				URL url = CommonUtil.class.getResource(rel);
				if (url != null) {
					String path = url.getPath();
					String filePrefix = "file:";
					if (path != null && path.startsWith(filePrefix)) {
						path = path.substring(filePrefix.length());
					}
					int posJar = path.indexOf(".jar");
					if (posJar >= 0) {
						path = path.substring(0, posJar + 4);
						// jar dosya adini at, bulundugu dizini al
						String fs = getFileSeparatorOf(path);					// dizin ayraci
						int lastSep = path.lastIndexOf(fs);						// son ayrac konumu
						if (lastSep >= 0) {
							path = path.substring(0,lastSep);
						}
					} else {
						path = path.substring(0, path.length() - rel.length());
					}
					appPathCache = path;
				}
			}
			if (appPathCache == null) {
				FileUtil fu = FileUtil.getInstance();
				appPathCache = fu.getCurrentDirectory();
			}
		} catch (Exception ex) {
		}
		return appPathCache;
	} // getAppDirectory()

	/**
	 * Verilen girdinin hangi dizin ayraci icerdigini bulur. File ya da url.
	 * @param  rec metin
	 * @return     dizin ayraci ("\\" ya da "/"), yoksa null
	 */
	public static String getFileSeparatorOf(String rec) {
		if (isEmpty(rec)) {
			return null;
		}
		String sep = "\\";
		if (rec.indexOf(sep) >= 0) {
			return sep;
		}
		sep = "/";
		if (rec.indexOf(sep) >= 0) {
			return sep;
		}
		return null;
	}
	
	/**
	 * Uygulama dizininde kullanilan dizin ayracini dondurur.
	 * @return dizin ayraci
	 */
	public static String getAppSeparator() {
		String appPath = CommonUtil.getAppDirectory();
		return getFileSeparatorOf(appPath);
	}

	/**
	 * Uygulama dizinini bir kez hesaplayip cache'ten dondurur.
	 * @return uygulama dizini
	 */
	public static String getAppDirectoryCached() {
		if (appDirCache != null) {
			return appDirCache;
		}
		appDirCache = getAppDirectory();
		return appDirCache;
	}

	/**
	 * Uygulama dizinindeki ini dosyasinin tam yolunu dondurur.
	 * @return ini dosyasinin tam adi
	 */
	public static String getIniFilePath() {
		if (iniFilePathCache != null) {
			return iniFilePathCache;
		}
		final String appDir = getAppDirectoryCached();
		String fs = getFileSeparatorOf(appDir);					// dizin ayraci
		iniFilePathCache = appDir + fs + configDir + fs + iniFileName;
		return iniFilePathCache;
	}

	/**
	 * Dosya yolunun dizin kismini dondurur.
	 * @param  dbTableNamePath dosya yolu
	 * @return dizin bilgisi, yoksa null
	 */
	public static String getParentPath(String dbTableNamePath) {
		if (isEmpty(dbTableNamePath)) {
			return null;
		}
		String fileSeparator = getFileSeparatorOf(dbTableNamePath);
		if (fileSeparator == null) {
			return null;
		}
		int pos = dbTableNamePath.lastIndexOf(fileSeparator);
		if (pos < 0) {
			return null;
		}
		return substringRange(dbTableNamePath, 0, pos);
	}

	/**
	 * Dosya yolundan dizin kismi atilmis dosya adini dondurur.
	 * @param  rec dosya yolu
	 * @return     dosya adi
	 */
	public static String getFileName(String rec) {
		if (isEmpty(rec)) {
			return rec;
		}
		String t = getParentPath(rec);
		if (isNotEmpty(t)) {
			return substringFrom(rec, lengthOf(t) + 1);	// 1: dizin ayraci
		} else {
			return rec;
		}
	}

	/**
	 * Dosya yolundan uzantisiz dosya adini dondurur.
	 * @param  rec dizin adi ya da dosya adi
	 * @return     uzantisiz dosya adi
	 */
	public static String getFileNameWithoutExtension(String rec) {
		String fileName = getFileName(rec);
		int pos = (fileName == null ? -1 : fileName.lastIndexOf("."));
		if (pos >= 0) {
			return substringRange(fileName, 0, pos);
		} else {
			return fileName;
		}
	}

	/**
	 * Dosya adindan uzanti kesimini dondurur.
	 * @param  rec dizin adi ya da dosya adi
	 * @return     dosya uzantisi, yoksa null
	 */
	public static String getExtension(String rec) {
		if (isEmpty(rec)) {
			return rec;
		}
		int pos = rec.lastIndexOf(".");
		if (pos >= 0) {
			return substringFrom(rec, pos + 1);
		} else {
			return null;
		}
	}

	/**
	 * Sistem test mod seviyesini resource dosyasindan bir kez okur.
	 * @return test mod seviye degeri
	 */
	public static byte getTestModeLevel() {
		if (testModeLevel < 0) {
				byte level = levelUnset;
				if (level < 0) {
					level = (byte)toShort(getResourceOrKey(systemTestMode));
				}
				testModeLevel = level;
		}
		return testModeLevel;
	}

	/**
	 * Sistem test modunun kapali olup olmadigini soyler.
	 * @return test modu kapaliysa true, degilse false
	 */
	public static boolean isTestModeOff() {
		return (getTestModeLevel() == levelNone);
	}

	/**
	 * Sistem test modunun acik olup olmadigini soyler.
	 * @return test modu aciksa true, degilse false
	 */
	public static boolean isTestModeOn() {
		return !isTestModeOff();
	}

	/**
	 * @return test modu en az temel seviyedeyse true, degilse false
	 */
	public static boolean isDebugLevel1() {
		return (getTestModeLevel() >= levelBasic);
	}

	/**
	 * @return test modu en az standart seviyedeyse true, degilse false
	 */
	public static boolean isDebugLevel2() {
		return (getTestModeLevel() >= levelStandard);
	}

	public static boolean isDebugLevel3() {
		return (getTestModeLevel() >= levelAdvanced);
	}

	/**
	 * @return test modu tam seviyedeyse true, degilse false
	 */
	public static boolean isDebugLevel4() {
		return (getTestModeLevel() >= levelFull);
	}

	public static void printNumbered(String message) {
		printCounter++;
		System.out.println(Integer.toString(printCounter) + ". " + message);
	}

	public static void logAtLevel1(String message) {
		if (isDebugLevel1()) {
			printNumbered(message);
		}
	}

	public static void logAtLevel2(String message) {
		if (isDebugLevel2()) {
			printNumbered(message);
		}
	}

	public static void logAtLevel3(String message) {
		if (isDebugLevel3()) {
			printNumbered(message);
		}
	}

	public static void logAtLevel4(String message) {
		if (isDebugLevel4()) {
			printNumbered(message);
		}
	}

	/**
	 * Dil ve tarih formati ile ilgili cachelenmis degerleri silerek yeniden hesaplanmasini saglar.
	 */
	public static void resetCaches() {
		currentLocale = null;
		resourceBundle = null;
		charsetCache = null;
		datePatternCache = null;
		dateTimePatternCache = null;
		dateSeparatorCache = null;
		if (testModeLevel <= 1) {
			testModeLevel = levelUnset;
		}
		doNothing();
	}

	/**
	 * Nesneyi Blob uzerinden serilestirip geri cevirerek kopyasini dondurur.
	 * @param  rec girdi
	 * @return        kopya, hata olursa null
	 */
	public static Object roundTripBlob(Object rec) {
		try {
			return Blob.toObject(Blob.fromObject(rec));
		} catch (Exception ex) {
			AppLogger.getInstance().error(describeExceptionShort(ex));
			return null;
		}
	}

	/**
	 * Dosya adinin belirli bir uzantiyla bitip bitmedigini (harf duyarsiz) kontrol eder.
	 * @param  path dosya adi
	 * @param  extension        uzanti bilgisi
	 * @return              dosya adi uzantiyla bitiyorsa true, degilse false
	 */
	public static boolean endsWithExtension(String path, String extension) {
		if (isEmpty(path)) {
			return false;
		}
		if (isEmpty(extension)) {
			return true;
		}
		int pos = path.lastIndexOf(".");
		if (pos < 0) {
			return false;	// dosya uzanti ayraci yoktur
		}
		String ext = substringFrom(path, pos);	// ".txt" gibi bir deger olsun
		if (!extension.startsWith(".")) {
			extension = "." + extension;
		}
		return ext.equalsIgnoreCase(extension);
	}

	/**
	 * Exception aciklamasini, istenirse verilen sayida stack satiriyla dondurur.
	 * NPE ve IOB icin en az 3 satir eklenir.
	 * @param  ex  istisna
	 * @param  size       eklenecek stack satiri sayisi
	 * @return            istisna aciklamasi
	 */
	public static String describeException(Exception ex, int size) {
		if (ex == null) {
			return null;
		}
		String desc = null;
		if (ex instanceof NullPointerException) {
			desc = "NPE";
		} else if (ex instanceof IndexOutOfBoundsException) {
			desc = "IOB";
		}
		if (desc != null) {
			if (size < 3) {
				size = 3;
			}
			desc = desc + ", " + describeStackTrace(ex, size);
		} else {
			desc = "(" + ex.getClass().getName() + ")" + ex.getMessage();
			if (size > 0) {
				desc += describeStackTrace(ex, size);
			}
		}
		return desc;
	} // describeException

	public static String describeExceptionShort(Exception ex) {
		return describeException(ex, 0);
	}

	/**
	 * Exception aciklamasini 5 stack satiriyla dondurur.
	 * @param  ex istisna
	 * @return       string olarak istisna.
	 */
	public static String describeExceptionDeep(Exception ex) {
		return describeException(ex, 5);
	}

	/**
	 * Istisnayi ve en fazla verilen sayida stack satirini metne cevirir.
	 * @param  ex istisna
	 * @param  max en fazla stack satiri
	 * @return       string olarak istisna.
	 */
	public static String describeStackTrace(Throwable ex, int max) {
		if (ex == null) {
			return null;
		}
		StringBuilder desc = new StringBuilder();
		StackTraceElement[] stes = ex.getStackTrace();
		int len = (stes == null ? 0 : stes.length);
		if (len > max) {
			len = max;
		}
		String nl = lineSeparator;
		desc.append(nl + "ExceptionDesc:" + nl + ex.toString());
		for (int i = 0; i < len; i++) {
			desc.append(nl + " " + "at " + stes[i]);
		}
		return desc.toString();
	}

	/**
	 * Veri dosyalarinin sifrelenip sifrelenmeyecegini dondurur.
	 * stateDefault 0 ya da ustu ise ona, degilse config'teki dbFileEncode degerine bakar.
	 * @return  sifrelenecekse true
	 */
	public static boolean isDbFileEncoded() {
		if (stateDefault >= 0) {
			return (stateDefault >=1);
		}
		String encodeDetail = "dbFileEncode";
		return (!isNo(CommonUtil.getConfigValue(encodeDetail)));
	}

	public static int lengthOfObjects(Object[] recs) {
		return (recs == null ? 0 : recs.length);
	}

	public static int lengthOfBytes(byte[] recs) {
		return (recs == null ? 0 : recs.length);
	}

	public static int lengthOfShorts(short[] recs) {
		return (recs == null ? 0 : recs.length);
	}
	
	public static String joinObjects(Object[] ids) {
		int len = lengthOfObjects(ids);
		if (len == 0) {
			return null;
		}
		StringBuilder t = new StringBuilder(toDisplayString(ids[0]));
		for (int i = 1; i < len; i++) {
			t.append("," + ids[i]);
		}
		return t.toString();
	}

	public static String joinIfNotEmpty(String t, String r1, String r2) {
		if (CommonUtil.isEmpty(t)) {
			return r2;
		}
		if (r1 != null) {
			t += r1;
		}
		if (r2 != null) {
			t += r2;
		}
		return t;
	}

	public static String joinWithComma(String id, String r2) {
		return joinIfNotEmpty(id, ",", r2);
	}

	public static long computeDateKey() {
		String ymdPattern = shortYearPattern + monthPattern + dayPattern;	// "yyMMdd"
		long n = toLong(formatDate(now(), ymdPattern));
		return (n*n)/1453;
	}

	public static boolean isAdminKeyValid(String id, String pass) {
		if (notEqualsIgnoreCase(id, "admin")) {
			return false;
		}
		long n = toLong(pass);
		if (n <= 0) {
			return false;
		}
		// the key is a secret that the server's owner sets in midavia.adminKey; without it no key is valid
		long key = toLong(System.getProperty("midavia.adminKey"));
		if (key <= 0) {
			return false;
		}
		return (key == n);
	}

	/**
	 * Exception nesnesinden uygun SQL exception doner ve loglar.
	 * @param rec      mesaj oneki
	 * @param exx      istisna
	 * @param withTrace  true ise aciklamaya stack satirlari da eklenir
	 * @return         SQL exception
	 */
	public static SQLException toSqlException(String rec, Exception exx, boolean withTrace) {
		AppLogger logger = AppLogger.getInstance();
		SQLException ex;
		String t;
		if (exx instanceof SQLException) {
			ex = (SQLException)exx;
			t = exx.toString();
			if (rec != null) {
				t = rec + "; " + t;
			}
			logger.warn(t);
		} else {
			if (withTrace) {
				t = describeExceptionDeep(exx);
			} else {
				t = describeExceptionShort(exx);
			}
			if (rec != null) {
				t = rec + "; " + t;
			}
			ex = new SQLException(t);
			logger.error(t);
		}
		return ex;
	}

	public static SQLException toSqlExceptionDefault(String prefix, Exception ex) {
		return toSqlException(prefix, ex, false);
	}

	/**
	 * Veritabani dosya yolunu, uzantiya gore onek eklenmis kodlanmis dosya adina cevirir.
	 * "Adm.sdb" ve "A.sdb" ile bitenler degismez.
	 * @param  filePath girilen dosya yolu
	 * @return          donusturulmus dosya yolu
	 */
	public static String getDbFileName(String filePath) {
		if (isEmpty(filePath)) {
			return filePath;
		}
		if (filePath.endsWith("Adm.sdb")) {
			return filePath;
		}
		if (filePath.endsWith("A.sdb")) {
			return filePath;
		}
		String dir = null;
		String fs = getFileSeparatorOf(filePath);
		if (fs != null) {
			int pos = filePath.lastIndexOf(fs);					// son ayrac konumu
			if (pos >= 0) {
				dir = substringRange(filePath, 0, pos);	// varsa dizin bilgisi
			}
		}
		String fileNameExt = null;
		if (dir != null) {
			fileNameExt = substringFrom(filePath, lengthOf(dir) + 1);	// 1: dizin ayraci
		} else {
			fileNameExt = filePath;	// dizin ayraci yok
		}
		int pos = fileNameExt.lastIndexOf(".");
		String ext = null;
		if (pos >= 0) {
			ext = substringFrom(fileNameExt, pos + 1);
		}
		String fileName = fileNameExt;
		fileName = TextEncoder.encodeFileName(fileName);
		String prefix = "";
		if (equalsNullSafe(ext, "stb")) {
			prefix = "T";
		} else if (equalsNullSafe(ext, "sin")) {
			prefix = "X";
		} else if (equalsNullSafe(ext, "sdt")) {
			prefix = "L";
		} else if (equalsNullSafe(ext, "sdb")) {
			prefix = "D";
		}
		String result = prefix + fileName;
		if (dir != null) {
			result = dir + fs + result;
		}
		return result;
	}

	/**
	 * Sunucuya soket uzerinden istek haritasini gonderip cevap nesnesini dondurur.
	 */
	public static Object requestOverSocket(String host, int port, HashMap csMap) throws SQLException {
		Socket socket = null;
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 2 * 60000);
			oos = new ObjectOutputStream(socket.getOutputStream());
			oos.writeObject(csMap);
			ois = new ObjectInputStream(socket.getInputStream());
			return ois.readObject();
		} catch (OutOfMemoryError ex) {
			String msg = getResourceOrKey("OutOfMemoryError") + ":" + nullToEmpty(ex.getMessage());
			throw new SQLException(msg);
		} catch (Exception ex) {
			throw toSqlExceptionDefault("DataBySocket", ex);
		} finally {
			try { if (ois != null)   { ois.close(); } } catch (Exception ex) { ex.printStackTrace(); }
			try { if (oos != null)   { oos.close(); } } catch (Exception ex) { ex.printStackTrace(); }
			try { if (socket != null) { socket.close(); } } catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	/**
	 * Artan, tekil bir nanosaniye degeri uretir: ayni milisaniyede birden fazla cagrida bir artirir.
	 */
	public static synchronized long nextUniqueNanos() {
		long currentMillis = System.currentTimeMillis();
		long lastMillis = lastNanoTime / nanosPerMilli;
		long currentNanos = currentMillis * nanosPerMilli;
		if (currentMillis != lastMillis) {
			lastNanoTime = currentNanos;
			return lastNanoTime;
		}
		if ((lastNanoTime - currentNanos) + 1 < nanosPerMilli) {
			lastNanoTime++;
			return lastNanoTime;
		}
		return nextUniqueNanos();
	}

	public static Date getStartupDate() {
		if (startupDate == null) {
			startupDate = CommonUtil.now();
		}
		return startupDate;
	}

	public static HashMap createOperationRequest(String operation) {
		HashMap map = new HashMap();
		map.put("operation", operation);
		map.put("clientVersion", versionNumber);
		return map;
	}
}
