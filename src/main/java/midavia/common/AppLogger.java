/*
 * Wraps one shared java.util.logging logger so that many owners can log through it, with each
 * instance adding only its owner tag in brackets. The first AppLogger created builds the logger:
 * it reads a properties file or a bundled resource and sets the level. Handlers are attached
 * lazily by the first message, through isReady, checkHandlers, addHandlers and createFileHandler,
 * and until then messages print to System.out. closeHandlers detaches and closes the handlers and
 * resets the ready state, so the next message attaches them again from the saved properties.
 */
package midavia.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class AppLogger {

    private static final boolean debugEnabled = false;

    /**
     * Tag put in square brackets before every message this instance writes; the logger itself is
     * shared by all instances.
     */
    private final String owner;

    /**
     * Default logger handed out by getInstance, separate from the shared logger below, which is
     * set by whichever AppLogger is built first.
     */
    private static AppLogger instance = null;
    /**
     * Shared logger used by every AppLogger; it is named after the owner of the first instance
     * created and is not replaced once set.
     */
    private static Logger logger = null;
    /**
     * Tri-state: null means handlers are not attached yet or were closed, true means attaching
     * succeeded, and false means it failed, so messages go to System.out until closeHandlers
     * clears it.
     */
    private static volatile Boolean handlersReady = null;
    /**
     * Properties read once in initLogger and reused by isReady each time handlers are attached.
     */
    private static Properties logProperties = null;


    /**
     * A null logOwner falls back to the class name, so create(Foo.class) tags messages with Foo's
     * fully qualified name; null for both arguments throws NullPointerException.
     */
    public static AppLogger create(Class claszOwner, String logOwner) {
        if (logOwner == null) {
            if (claszOwner == null) {
                throw new NullPointerException("claszOwner and logOwner is unknown!");
            }
            logOwner = claszOwner.getName();
        }
        AppLogger newLogger = new AppLogger(claszOwner, logOwner);
        return newLogger;
    }

    public static AppLogger create(Class claszOwner) {
        return create(claszOwner, null);
    }

    public static AppLogger create(String logOwner) {
        return create(null, logOwner);
    }

    /**
     * Lazily builds an instance with the fixed owner SSqlDrv; if this is the first AppLogger made,
     * the shared logger also takes that name.
     */
    public static AppLogger getInstance() {
        if (instance == null) {
            instance = create("SSqlDrv");
        }
        return instance;
    }

    /**
     * Returns how many handlers were closed and removed, or 0 if no logger exists yet; clearing
     * handlersReady makes the next log call rebuild the handlers from logProperties.
     */
    public static int closeHandlers() {
        int count = 0;
        Logger lgr = logger;
        Handler[] hndls = (lgr == null) ? null : lgr.getHandlers();
        count = (hndls == null) ? 0 : hndls.length;
        for (int ndx = 0; ndx < count; ndx++) {
            Handler hndl = hndls[ndx];
            hndl.close();
            lgr.removeHandler(hndl);
        }
        handlersReady = null;
        return count;
    }

    // Writes out what the handlers of the shared logger hold, leaving them open
    public static void flush() {
        Logger lgr = logger;
        Handler[] hndls = (lgr == null) ? null : lgr.getHandlers();
        int count = (hndls == null) ? 0 : hndls.length;
        for (int ndx = 0; ndx < count; ndx++) {
            hndls[ndx].flush();
        }
    }

    /**
     * The unlocked null check lets later instances skip initLogger; initLogger repeats the check
     * under the class lock, so only one logger is built.
     */
    private AppLogger(Class claszOwner, String logOwner) {
        this.owner = logOwner;
        if (AppLogger.logger == null) {
            AppLogger.logger = initLogger(logOwner);
        }
    }

    /**
     * Loads the properties and sets the level but attaches no handlers, which isReady adds later.
     * Any failure is printed and rethrown as RuntimeException, leaving logger null so the next
     * construction tries again.
     */
    private Logger initLogger(String logName) {
        synchronized (AppLogger.class) {
            if (logger != null) {
                return logger;
            }
            try {
                Logger lgr = Logger.getLogger(logName);
                Properties props = loadProperties();
                configureLevel(lgr, props);
                logProperties = props;
                AppLogger.logger = lgr;
                return lgr;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * The path comes from config key logPropertyFile, or CommonUtil.getLogConfigPath() when that
     * is blank; if no file exists there, the bundled classpath resource is read, and a missing
     * resource throws RuntimeException.
     */
    private Properties loadProperties() throws IOException {
        InputStream strm = null;

        String extKey = "logPropertyFile";
        String extFile = CommonUtil.getConfigValue(extKey);
        if (CommonUtil.isBlank(extFile)) {
            extFile = CommonUtil.getLogConfigPath();
        }
        File file = new File(extFile);
        if (file.exists()) {
            strm = new FileInputStream(file);
        } else {
            String resName = "/midavia/dbres/midaViaLog.properties";
            strm = AppLogger.class.getResourceAsStream(resName);
            if (strm == null) {
                throw new RuntimeException("logResourceName:" + resName + " is UNKNOWN!");
            }
        }
        Properties props = new Properties();
        try {
            // Reads through a UTF-8 reader rather than Properties.load(InputStream), which assumes
            // ISO-8859-1.
            props.load(new InputStreamReader(strm, Charset.forName("UTF-8")));
        } finally {
            if (strm != null) {
                try {
                    strm.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return props;
    }

    /**
     * The .level value can be a name or a number that Level.parse accepts, such as FINE or 500; a
     * missing or unparsable value gives INFO, which drops debug output.
     */
    private void configureLevel(Logger lgr, Properties props) {
        Level level = null;
        String levelName = props.getProperty(".level");
        level = parseLevel(levelName);
        if (level == null) {
            level = Level.INFO;
        }
        lgr.setLevel(level);
    }

    /**
     * Returns false, after printing the cause, when no handler could be added or when building one
     * throws; handlers added before such an exception stay attached.
     */
    private boolean checkHandlers(Logger lgr, Properties props) {
        boolean ready = false;
        try {
            int count = 0;
            String listKey = "handlers";
            count = addHandlers(lgr, props, listKey);
            if (count == 0) {
                throw new IllegalArgumentException(listKey + " ABSENT!");
            }
            ready = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ready;
    }

    /**
     * Each comma-separated name is configured from keys prefixed with that name, such as
     * java.util.logging.FileHandler.level, .formatter, .pattern, .limit, .count and .append.
     * Returns the number of handlers actually attached.
     */
    private int addHandlers(Logger lgr, Properties props, String nameListKey) throws IOException {
        String nameList = props.getProperty(nameListKey);
        String[] handlerNames = CommonUtil.splitComma(nameList);
        int hcount = (handlerNames == null) ? 0 : handlerNames.length;
        int added = 0;
        for (int ndx = 0; ndx < hcount; ndx++) {
            String hndlname = handlerNames[ndx];
            // A missing or unparsable handler level lets the handler pass everything; the logger's
            // own level still filters records first.
            Level level = parseLevel(props.getProperty(hndlname + ".level"));
            if (level == null) {
                level = Level.ALL;
            }
            String formatterName = props.getProperty(hndlname + ".formatter");
            Formatter format = null;
            if (CommonUtil.isNotEmpty(formatterName)) {
                // Any name containing LogFormatter is built directly. Other names go through
                // instantiate, and a null result falls back to SimpleFormatter, while a loaded
                // class that is not a Formatter throws ClassCastException up to checkHandlers.
                if (formatterName.indexOf("LogFormatter") >= 0) {
                    format = new LogFormatter();
                } else {
                    format = (Formatter) instantiate(formatterName);
                }
            }
            if (format == null) {
                format = new SimpleFormatter();
            }
            Handler hndler = null;
            // A name containing FileHandler is built from its pattern, limit, count and append
            // settings; any other name is loaded as a Handler class with a no-argument
            // constructor.
            boolean fileHandler = (hndlname != null && hndlname.indexOf("FileHandler") >= 0);
            if (fileHandler) {
                String pattern = props.getProperty(hndlname + ".pattern");
                if (CommonUtil.isBlank(pattern)) {
                    pattern = CommonUtil.getLogFilePath();
                }
                int limit = CommonUtil.toInt((Object) props.getProperty(hndlname + ".limit"));
                // The limit is a byte count per file, so any value below 100, for example 0, is
                // raised to 100.
                if (limit < 100) {
                    limit = 100;
                }
                int count = CommonUtil.toInt((Object) props.getProperty(hndlname + ".count"));
                // Rotation needs at least one file, so zero or negative counts become 1.
                if (count <= 0) {
                    count = 1;
                }
                String appnd = props.getProperty(hndlname + ".append");
                // Appending is the default; only a non-blank value is judged by CommonUtil.isYes.
                boolean append = (CommonUtil.isBlank(appnd)) ? true : CommonUtil.isYes(appnd);
                // Creates the parent directory so the file can be opened; the result is ignored,
                // and a failure shows up as an IOException from createFileHandler.
                ensureLogDir(pattern);
                hndler = createFileHandler(pattern, limit, count, append);
            } else {
                hndler = (Handler) instantiate(hndlname);
                // Handler classes that cannot be loaded or instantiated are skipped and not
                // counted.
                if (hndler == null) {
                    continue;
                }
            }
            hndler.setLevel(level);
            hndler.setFormatter(format);
            lgr.addHandler(hndler);
            added++;
        }
        return added;
    }

    /**
     * True when the parent directory exists or was made; false when the pattern has no parent path
     * or creating it fails or throws.
     */
    private boolean ensureLogDir(String pattern) {
        boolean ensured = false;
        String logDir = CommonUtil.getParentPath(pattern);
        if (CommonUtil.isBlank(logDir)) {
            ensured = false;
        } else {
            try {
                ensured = FileUtil.getInstance().makeDirs(logDir);
            } catch (Exception ex) {
                ensured = false;
            }
        }
        return ensured;
    }

    /**
     * On IOException it retries with a numbered name beside the original, using numbers 2 through
     * 9, so at most nine opens happen before the last IOException is rethrown. With helpers that
     * split logs/app.log into parent logs, base app and extension log, the second attempt opens
     * logs/app2.log.
     */
    private FileHandler createFileHandler(String logFile, int limit, int count, boolean append) throws IOException {
        FileHandler hndlr = null;
        int tries = 1;
        String pathLog = logFile;
        int maxTries = 10;
        while (true) {
            try {
                hndlr = new FileHandler(pathLog, limit, count, append);
                break;
            } catch (IOException ex) {
                tries++;
                if (tries < maxTries) {
                    pathLog = CommonUtil.getFileNameWithoutExtension(logFile) + Integer.toString(tries);
                    String ext = CommonUtil.getExtension(logFile);
                    if (CommonUtil.isNotEmpty(ext)) {
                        pathLog += ("." + ext);
                    }
                    String separator = CommonUtil.getFileSeparatorOf(logFile);
                    if (separator != null) {
                        pathLog = CommonUtil.getParentPath(logFile) + separator + pathLog;
                    }
                } else {
                    throw ex;
                }
            }
        }
        return hndlr;
    }

    /**
     * Loads the class through the system class loader and calls its no-argument constructor; any
     * failure gives null.
     */
    private Object instantiate(String className) {
        Class claszInterface = null;
        Object oInstance = null;
        try {
            claszInterface = ClassLoader.getSystemClassLoader().loadClass(className);
            oInstance = claszInterface.newInstance();
        } catch (Exception ex) {
            oInstance = null;
        }
        return oInstance;
    }

    /**
     * Null or empty names give null, as does any name that Level.parse rejects.
     */
    private Level parseLevel(String name) {
        Level level = null;
        try {
            if (!CommonUtil.isNotEmpty(name)) {
                level = null;
            } else {
                level = Level.parse(name);
            }
        } catch (Exception ex) {
            level = null;
        }
        return level;
    }

    /**
     * These checks use only the logger's level, not handler readiness or handler levels, and
     * return false before any AppLogger exists.
     */
    public boolean isFineEnabled() {
        return (logger != null) ? logger.isLoggable(Level.FINE) : false;
    }

    public boolean isInfoEnabled() {
        return (logger != null) ? logger.isLoggable(Level.INFO) : false;
    }

    public boolean isWarnEnabled() {
        return (logger != null) ? logger.isLoggable(Level.WARNING) : false;
    }

    public boolean isErrorEnabled() {
        return (logger != null) ? logger.isLoggable(Level.SEVERE) : false;
    }

    // Public Interface

    public void debug(String message) {
        // Debug goes out at FINE, so it appears only when .level is FINE or lower.
        message = "[" + this.owner + "] " + message;
        // When handlers are not ready, the message prints to System.out with a prefix naming its
        // level, as in the other three methods.
        if (isReady()) {
            logger.fine(message);
        } else {
            System.out.println("[LogNotReady:Debug]" + message);
        }
    }

    /**
     * The volatile read avoids locking once a result exists. Under the lock, handlers are attached
     * only if no other thread has done so and the logger exists; with no logger the state stays
     * null and is checked again on the next call.
     */
    private boolean isReady() {
        Boolean ready = handlersReady;
        if (ready == null) {
            synchronized (AppLogger.class) {
                if (handlersReady == null && logger != null) {
                    // A false result is kept, so later calls do not retry until closeHandlers
                    // clears it.
                    handlersReady = checkHandlers(logger, logProperties);
                }
                ready = handlersReady;
            }
        }
        return (ready != null && ready);
    }

    public void info(String message) {
        message = "[" + this.owner + "] " + message;
        if (isReady()) {
            logger.info(message);
        } else {
            System.out.println("[LogNotReady:Info]" + message);
        }
    }

    public void warn(String message) {
        message = "[" + this.owner + "] " + message;
        if (isReady()) {
            logger.warning(message);
        } else {
            System.out.println("[LogNotReady:Warn]" + message);
        }
    }

    public void error(String message) {
        message = "[" + this.owner + "] " + message;
        if (isReady()) {
            logger.severe(message);
        } else {
            System.out.println("[LogNotReady:Error]" + message);
        }
    }
}
