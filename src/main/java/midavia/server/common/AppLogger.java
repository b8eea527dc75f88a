/*
 * Wraps one shared java.util.logging Logger that is configured once, by whichever AppLogger is
 * created first, from a properties file on disk or from a bundled classpath resource. Each
 * instance only adds its own owner name as a "[owner] " prefix to its messages, so later instances
 * reuse the first logger's level and handlers. Configuration reads the logger level, then builds
 * each handler listed under "handlers" with its own level and formatter. It creates the log
 * directories before a FileHandler opens its file.
 */
package midavia.server.common;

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

    private static final boolean DEBUG = false;

    /**
     * Static and shared by every instance; it is set by the first constructor call and never
     * replaced afterwards, so the name passed first becomes the underlying Logger's name.
     */
    private static Logger logger = null;

    private String ownerName; //log owner, just for info

    /**
     * The explicit logOwner wins, and the class name is used only when logOwner is null, so
     * getLogger(C.class) in package p gives owner "p.C"; when both are null a NullPointerException
     * is thrown.
     */
    public static AppLogger getLogger(Class claszOwner, String logOwner) {
        final String myLogOwner;
        if (logOwner == null) {
            if (claszOwner == null) {
                throw(new NullPointerException("claszOwner and logOwner is unknown!"));
            }
            myLogOwner = claszOwner.getName();
        } else {
            myLogOwner = logOwner;
        }
        return(new AppLogger(claszOwner, myLogOwner)); 
    }

    public static AppLogger getLogger(Class claszOwner) {
        return(getLogger(claszOwner, null));
    }

    public static AppLogger getLogger(String logOwner) {
        return(getLogger(null, logOwner));
    }
    
    /**
     * claszOwner is not kept, only the resolved name; only the first instance reaches
     * createLogger, which fixes the shared logger's name and configuration.
     */
    private AppLogger(Class claszOwner, String loggerName) {
        this.ownerName = loggerName;
        if (logger == null) {
            this.logger = createLogger(loggerName);
        }
    }
    
    /**
     * Rechecks the shared field so that a caller which already passed the constructor's null test
     * gets the existing logger; any failure while loading or configuring is printed and rethrown
     * unchecked, so getLogger fails as well.
     */
    private Logger createLogger(String loggerName) {
      synchronized (AppLogger.class) {
        if (this.logger != null) {
            return(this.logger);
        }

        try {
            Logger newLogger = Logger.getLogger(loggerName);
            configure(newLogger, loadLogProperties());
            this.logger = newLogger;
            return(newLogger);
        } catch (Exception e) {
            e.printStackTrace();
            throw(new RuntimeException(e));
        }
      }
    }

    /**
     * Takes the file path from the config key "logPropertyFile" or a fixed relative default; when
     * that file does not exist, the bundled classpath resource is read instead, and a missing
     * resource is an error.
     */
    private Properties loadLogProperties() throws IOException {
        final String paramPathName = "logPropertyFile";
        String path = Util.getConfig(paramPathName);
        if (Util.isEmpty(path)) {
            path = "confSSql/ssqlDbServerLog.properties";
        }

        final File file = new File(path);

        InputStream ins;
        if (file.exists()) {
            ins = new FileInputStream(file);
        } else {
            final String resourceName = "/midavia/server/res/AppLog.properties";
            ins = AppLogger.class.getResourceAsStream(resourceName);
            if (ins == null) {
                throw(new RuntimeException("logResourceName:" + resourceName + " is UNKNOWN!"));
            }
        }

        final Properties result = new Properties();

        try {
            // Read as UTF-8 text, because Properties.load on a raw InputStream would assume
            // ISO-8859-1.
            final InputStreamReader inr = new InputStreamReader(ins, Charset.forName("UTF-8"));
            result.load(inr);
        } finally {
            // Closing the raw stream also runs when load fails; the reader only wraps this stream.
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }

        return(result);
    }

    /**
     * configure the logger, call by createLogger only
     */
    private void configure(Logger logger, Properties cfg) throws IOException {

        // The ".level" key sets the logger's threshold; a missing or unparsable value gives INFO.
        String level = cfg.getProperty(".level");
        Level parsedLevel = parseLevel(level);
        if (parsedLevel == null) {
            parsedLevel = Level.INFO;
        }
        logger.setLevel(parsedLevel);

        final String codeHandlers = "handlers";
        // If every listed handler fails to load, the count is zero, and this is treated as a
        // configuration error.
        int countHandler = addHandlers(logger, cfg, codeHandlers);
        if (countHandler == 0) {
            throw (new IllegalArgumentException(codeHandlers + " ABSENT!"));
        }
    } 

    /**
     * Each comma-separated name is both a class name and the prefix of its own keys, such as name
     * + ".level". Returns how many handlers were attached; names whose class cannot be loaded are
     * skipped and not counted.
     */
    private int addHandlers(Logger logger, Properties cfg, String codeHandler) throws IOException {

        final String[] handlerNames = Util.splitComma(cfg.getProperty(codeHandler)); //use the class name as the handler names
        int countHandler = (handlerNames == null ? 0 : handlerNames.length);

        int countInstanced = 0;
        for (int xh = 0; xh < countHandler; xh++) {
            final String handlerName = handlerNames[xh];
            final String toParse = cfg.getProperty(handlerName + ".level");
            Level level = parseLevel(toParse);
            if (level == null) {
                // With no level of its own, a handler passes everything, so the logger's level
                // does the filtering.
                level = Level.ALL;
            }

            // formatter: LogFormatter, a custom formatter class or SimpleFormatter
            final String formatterName = cfg.getProperty(handlerName + ".formatter");
            Formatter formatter = null;
            if (Util.isNotEmpty(formatterName)) {
                // Any name merely containing "LogFormatter" gets the built-in class without
                // loading anything; an unloadable custom class leaves formatter null, and
                // SimpleFormatter is used.
                if (formatterName.indexOf("LogFormatter") >= 0) {
                    formatter = new LogFormatter();
                } else {
                    formatter = (Formatter)instantiate(formatterName); //try to instance a custom formatter
                }
            }
            if (formatter == null) {
                formatter = new SimpleFormatter();
            }

            Handler handler;
            // A FileHandler is recognised by substring and built through its four-argument
            // constructor from this file's keys, not by class name.
            final boolean isFileHandler = (handlerName != null && handlerName.indexOf("FileHandler") >= 0);
            if (isFileHandler) { //FileHandler is an unsual class, which has many parameters
                String pattern = cfg.getProperty(handlerName + ".pattern");
                if (Util.isEmpty(pattern)) {
                    pattern = "confSSql/ssqlDbServer.log";
                }

                int limit = Util.toIntFromObject(cfg.getProperty(handlerName + ".limit"));
                // Any nonzero limit under 100 is raised to 100, so 50 becomes 100; zero stays unlimited.
                if (limit != 0 && limit < 100) {
                    limit = 100;
                }

                int count = Util.toIntFromObject(cfg.getProperty(handlerName + ".count"));
                // A zero or negative rotation count becomes 1, meaning a single file.
                if (count <= 0) {
                    count = 1;
                }

                final String sappend = cfg.getProperty(handlerName + ".append");
                // An absent append value means append; otherwise Util.isYes decides.
                final boolean append = (Util.isEmpty(sappend) ? true : Util.isYes(sappend));

                // Parent directories are made first so FileHandler can open the file.
                prepareFile(pattern);

                handler = new FileHandler(pattern, limit, count, append);
            } else {
                // Every other handler is created by class name through its no-argument
                // constructor.
                handler = (Handler)instantiate(handlerName);
                if (handler == null) {
                    continue;
                }
            }

            handler.setLevel(level);
            handler.setFormatter(formatter);
            logger.addHandler(handler);
            countInstanced++;
        }

        return(countInstanced);
    }

    /**
     * Returns false when the pattern has no parent directory part or when directory creation
     * throws; otherwise it returns makeDirectories' result.
     */
    private boolean prepareFile(String pattern) {
        boolean result = false;
        final String dirs = Util.getParentDirectory(pattern);
        if (Util.isEmpty(dirs)) {
            return(result);
        }

        try {
            result = FileUtils.getInstance().makeDirectories(dirs);
        } catch (Exception ignored) {
            result = false;
        }

        return(result);
    }

    /**
     * try to instance a handler / formatter. use the full quilified classnamea as handlerName
     */
    private Object instantiate(String handlerName) {
        // Loads through the system class loader and needs a public no-argument constructor; any
        // failure is reported on standard error and yields null, which callers treat as absent.
        Object result = null;
        try {
            Class clasz = ClassLoader.getSystemClassLoader().loadClass(handlerName);
            result = clasz.newInstance();
        } catch (Exception e) {
            System.err.println("Can't load the class: " + Util.quoteSingle(handlerName) + "Error: " + Util.describeExceptionDefault(e));
        }

        return(result);
    }

    /**
     * Returns null both for a missing level and for text Level.parse rejects, so callers supply
     * their own defaults: "FINE" gives Level.FINE, while an unknown word prints a message and
     * gives null.
     */
    private Level parseLevel(String level) {
        Level result = null;
        try {
            if (!Util.isNotEmpty(level)) { //no level given, the caller picks the default
                return(result);
            }

            result = Level.parse(level);
        } catch (Exception e) {
            System.err.println("Can't set level for " + level);
        }
        return(result);
    }

    public boolean isDebugEnabled() {
        // Debug maps to FINE here and in debug(), warn maps to WARNING, and error maps to SEVERE.
        return(logger != null && logger.isLoggable(Level.FINE));
    }

    public boolean isInfoEnabled() {
        return(logger != null && logger.isLoggable(Level.INFO));
    }

    public boolean isWarnEnabled() {
        return(logger != null && logger.isLoggable(Level.WARNING));
    }

    public boolean isErrorEnabled() {
        return(logger != null && logger.isLoggable(Level.SEVERE));
    }

    public void debug(String msg) {
        // Owner "Db" and msg "open" give "[Db] open".
        msg = "[" + ownerName + "] " + msg;
        // Without a logger, the message still appears on standard output with a level tag.
        if (logger == null) {
            System.out.println("[LogNotReady:Debug]" + msg);
        } else {
            logger.fine(msg);
        }
    }

    public void info(String msg) {
        msg = "[" + ownerName + "] " + msg;
        if (logger == null) {
            System.out.println("[LogNotReady:Info]" + msg);
        } else {
            logger.info(msg);
        }
    }
    public void warn(String msg) {
        msg = "[" + ownerName + "] " + msg;
        if (logger == null) {
            System.out.println("[LogNotReady:Warn]" + msg);
        } else {
            logger.warning(msg);
        }
    }

    public void error(String msg) {
        msg = "[" + ownerName + "] " + msg;
        if (logger == null) {
            System.out.println("[LogNotReady:Error]" + msg);
        } else {
            logger.severe(msg);
        }
    }
}
