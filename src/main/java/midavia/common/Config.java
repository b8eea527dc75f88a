/*
 * Holds key/value settings read from the ini file at CommonUtil.getIniFilePath. getInstance loads
 * them once, and reload reads them again. readProperties parses lines itself, so a line may be
 * brace-wrapped encoded text that Base64InputStream.decodeIfWrapped turns back into key=value
 * first.
 */
package midavia.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class Config {

    private static Config instance = null;

    private String path;
    private File file;
    private Properties properties = null;

    /**
     * A failed first load resets instance to null and wraps the cause in RuntimeException, so the
     * next call tries again.
     */
    public static synchronized Config getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new Config();
        try {
            instance.load();
        } catch (Exception ex) {
            instance = null;
            throw new RuntimeException(ex);
        }
        return instance;
    }


    private Config() {
        this.path = null;
        this.file = null;
    }

    private void load() throws IOException {
        reload();
        initDefaults();
    }

    /**
     * The path is fixed on the first call, and later reloads read the same file again;
     * initDefaults runs only from load, not here.
     */
    public void reload() throws IOException {
        if (this.file == null) {
            this.path = CommonUtil.getIniFilePath();
            this.file = new File(path);
        }
        readProperties();
    }

    /**
     * Clears existing values first, so a missing file leaves no settings and returns false. Blank
     * lines, # comments and lines where = is absent or first are skipped. For " a = b " the key a
     * maps to b, and a later duplicate key replaces an earlier one.
     */
    private boolean readProperties() throws IOException {
        ArrayList lines = null;
        String prop = null, pval = null;
        int ndx = 0;
        if (this.properties == null) {
            this.properties = new Properties();
        } else {
            this.properties.clear();
        }
        if (this.path != null && this.file != null && this.file.exists()) {
            lines = FileUtil.getInstance().readFileLines(this.path);
            int count = (lines == null) ? 0 : lines.size();
            for (int index = 0; index < count; index++) {
                String line = (String) lines.get(index);
                line = Base64InputStream.decodeIfWrapped(line);
                if (CommonUtil.isBlank(line)) {
                    continue;
                }
                if (line.startsWith("#")) {
                    continue;
                }
                ndx = line.indexOf('=');
                if (ndx <= 0) {
                    continue;
                }
                prop = line.substring(0, ndx);
                prop = CommonUtil.trimString(prop);
                pval = line.substring(ndx + 1);
                pval = CommonUtil.trimString(pval);
                this.properties.put(prop, pval);
            }
            return true;
        }
        return false;
    }

    private void initDefaults() {
        CommonUtil.resetCaches();
    }


    public String getValue(String propName) {
        if (CommonUtil.isBlank(propName) || this.properties == null) {
            return null;
        }
        return this.properties.getProperty(propName);
    }

    /**
     * CommonUtil.stateOn takes precedence over the file: 1 or more allows, 0 denies, and only a
     * negative value defers to the setting, which allows unless CommonUtil.isNo reports it as a
     * no.
     */
    public boolean isAllowed(String propName) {
        if (CommonUtil.stateOn >= 0) {
            return (CommonUtil.stateOn >= 1);
        }
        return !CommonUtil.isNo(getValue(propName));
    }

}
