/*
 * Holds the single settings instance: key=value pairs read from the ini file at Util.getIniPath,
 * with lines wrapped in braces decoded first. Setters change only the in-memory map and mark it
 * dirty. refreshIfChanged writes pending changes back and reloads whenever the map is dirty or the
 * file's timestamp has moved, then resets Util's cache. Saving merges into the existing file,
 * keeping its key order, comments and blank lines, marking bad lines and appending new keys.
 * Depending on the iniFileEncode setting, it may encode each line.
 */
package midavia.server.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

public class AppSettings {
    private static AppSettings instance;

    /**
     * Timestamp of the file at the last load; refreshIfChanged compares it to detect edits made
     * outside this class.
     */
    private long lastModified;
    private String path;
    private File file;
    private Properties properties;
    /**
     * Set by setValue and removeValue, and cleared only after a save completes.
     */
    private boolean dirty;
    /**
     * Keys removed by removeValue since the last save, so the save drops them from the file.
     */
    private final ArrayList removed = new ArrayList();

    private final String ENCODE_KEY = "iniFileEncode";

    private AppSettings() {
        try {
            dirty = false;
            reload();
        } catch (Exception e) {
            throw(new RuntimeException(e));
        }
    }

    /**
     * The first call loads the file and resets Util's cache; a load failure surfaces as a
     * RuntimeException from the constructor.
     */
    public synchronized static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
            instance.sync();
        }
        return(instance);
    }

    public String getPath() {
        return(path);
    }

    /**
     * Always starts from an empty map, so a missing file leaves no stale keys and returns false.
     * The split is at the first '=', so "k=v=w" gives key "k" and value "v=w"; lines starting with
     * '=' are skipped, and a later duplicate key overrides an earlier one.
     */
    private boolean loadProperties() throws IOException {
        if (this.properties == null) {
            this.properties = new Properties();
        } else {
            this.properties.clear();
        }

        if (this.path == null || this.file == null || !this.file.exists()) {
            return(false);
        }

        final ArrayList lines = FileUtils.getInstance().readFileLines(this.path);
        final int len = (lines == null ? 0 : lines.size());
        for (int ix = 0; ix < len; ix++) {
            String line = (String)lines.get(ix);
            line = Base64InputStream.decodeIfWrapped(line);
            if (Util.isEmpty(line)) {
                continue; //ignore the blank lines
            }
            if (line.startsWith("#")) {
                continue; //ignore the comment
            }

            final int pos = line.indexOf('=');
            if (pos <= 0) {
                continue; // no valid
            }
            final String key = Util.trimString(line.substring(0, pos));
            final String value = Util.trimString(line.substring(pos + 1));
            this.properties.put(key, value);
        }

        return(true);
    }

    /**
     * The path is resolved only once. Pending changes are saved before loading, because loading
     * clears the map and would otherwise drop them.
     */
    private void reload() throws IOException {
        if (file == null) {
            this.path = Util.getIniPath();
            this.file = new File(this.path);
        }

        if (this.dirty) {
            saveIfDirty();
        }

        loadProperties();
        // File.lastModified gives 0 for a missing file, so a file created later counts as a
        // change.
        this.lastModified = file.lastModified();
    }

    private void sync() {
        //sync the cache
        Util.resetCache();
    }
    
    private void refresh() throws IOException {
        reload();
        sync();
    }

    /**
     * if dirty or modified, save pending changes and reload the properties
     *
     * @return if reloaded
     */
    public synchronized boolean refreshIfChanged() throws IOException {
        // Dirty wins without checking the file; otherwise a changed timestamp triggers the reload.
        boolean result = this.dirty;
        if (!result) {
            result = this.lastModified != this.file.lastModified();
        }
        if (result) {
            refresh();
        }

        return(result);
    }

    public String getValue(String key) {
        if (Util.isEmpty(key) || this.properties == null) {
            return(null);
        }

        return(this.properties.getProperty(key));
    }

    /**
     * 
     * @return null if not change; the key if changed or added
     */
    public Object setValue(String key, String value) {
        // Returns the key only when the new value differs from the stored one, so an equal value
        // neither marks the map dirty nor reports a change; the named setters turn this into true
        // or false.
        Object result = null;

        if (this.properties == null || Util.isEmpty(key)) {
            return(result);
        }

        String orig = this.properties.getProperty(key);
        if (Util.isEqual(orig, value)) {
            return(result);
        } else {
            this.dirty = true;
            this.properties.setProperty(key, value);
            result = key;
        }

        return(result);
    }

    public Object removeValue(String key) {
         Object result = null;

         if (this.properties == null || Util.isEmpty(key)) {
             return(result);
         }

         // Marks the map dirty even when the key was absent, and returns the removed value or
         // null.
         this.dirty = true;
         this.removed.add(key);
         result = this.properties.remove(key);

         return(result);
    }

    public boolean isDirty() {
        return(this.dirty);
    }

    public Properties getProperties() {
        return(this.properties);
    }

    public boolean shouldEncode(String value) {
        // A non-negative DEFAULT_MODE forces the answer, with 0 meaning plain and 1 or more
        // meaning encoded; a negative mode encodes unless Util.isNo accepts the value.
        if(Util.DEFAULT_MODE >= 0) {
            return (Util.DEFAULT_MODE >= 1);
        } else {
            //Auto Detect
            return (!Util.isNo(value));
        }
    }

    /**
     * whether the settings file is encoded or not the key is decided by isNo method 'iniFileEncode=no'
     */
    public boolean isIniEncoded() {
        return(shouldEncode(getValue(ENCODE_KEY)));
    }

    public String getSignFirstCon() {
        return getValue("signFirstCon");
    }
    
    public boolean setSignFirstCon(String signFirstCon) {
        return setValue("signFirstCon", signFirstCon) != null;
    }

    public Date getLastDriverDownloadVersionTime() {
        return Util.parseDateAuto(getValue("lastDriverDownloadVersionTime"));
    }

    public Date getLastDeveloperDownloadVersionTime() {
        return Util.parseDateAuto(getValue("lastDeveloperDownloadVersionTime"));
    }

    public boolean setLastDriverDownloadVersionTime(String lastDriverDownloadVersionTime) {
        return setValue("lastDriverDownloadVersionTime", lastDriverDownloadVersionTime) != null;
    }

    public boolean setLastDeveloperDownloadVersionTime(String lastDeveloperDownloadVersionTime) {
        return setValue("lastDeveloperDownloadVersionTime", lastDeveloperDownloadVersionTime) != null;
    }

    public Date getCheckDriverDownloadVersionTime() {
        return Util.parseDateAuto(getValue("checkDriverDownloadVersionTime"));
    }

    public Date getCheckDeveloperDownloadVersionTime() {
        return Util.parseDateAuto(getValue("checkDeveloperDownloadVersionTime"));
    }

    public boolean setCheckDriverDownloadVersionTime(String lastDriverDownloadVersionTime) {
        return setValue("checkDriverDownloadVersionTime", lastDriverDownloadVersionTime) != null;
    }

    public boolean setCheckDeveloperDownloadVersionTime(String lastDeveloperDownloadVersionTime) {
        return setValue("checkDeveloperDownloadVersionTime", lastDeveloperDownloadVersionTime) != null;
    }

    /**
     * Called only from reload, which rebuilds the map afterwards; this method leaves properties
     * itself intact and works on a copy.
     */
    private boolean saveIfDirty() throws IOException {
        if (!this.dirty || this.properties == null) {
            return(false);
        }

        // Here is the dirty job.
        //  1. The file encode mode depends on the iniFileEncode key
        //  2. The key sequence and the key assignments (a=b) of the file are kept.
        //  3. Invalid lines are kept as comments marked with #!!!
        //  4. Entries missing in the file but present in the properties are appended
        ArrayList lines = null;
        final FileUtils fileUtils = FileUtils.getInstance();

        if (fileUtils.fileExists(this.path)) {
            lines = fileUtils.readFileLines(this.path);
        } else {
            fileUtils.makeDirectories(Util.getParentDirectory(this.path));
        }
        //some folders may be non-exists

        ArrayList holder = new ArrayList();
        final int len = (lines == null ? 0 : lines.size());
        // Encoding is on unless DEFAULT_MODE is 0, and an iniFileEncode entry met while writing
        // may switch it off; once off, it stays off.
        boolean modeNewSaved = (Util.DEFAULT_MODE != 0);

        final ArrayList writed = new ArrayList(); // remember the writed Keys, if find out a duplicated keys, then remove unseen ones

        for (int ix = 0; ix < len; ix++) {
            String line = (String)lines.get(ix);
            line = Base64InputStream.decodeIfWrapped(line);
            if (Util.isEmpty(line)) {
                holder.add(line);
                continue;
            } else if (line.startsWith("#")) { // the standard comment left alone
                holder.add(line);
                continue;
            }

            final int posEqual = line.indexOf("=");
            if (posEqual < 0) {
                // A line without '=' or with an empty key is kept as a comment, so "garbage"
                // becomes "#!!!garbage" and is ignored on the next load.
                final String cmt = "#!!!" + line;
                holder.add(cmt);
                continue;
            }

            final String key = Util.trimString(line.substring(0, posEqual));
            if (Util.isEmpty(key)) {
                final String cmt = "#!!!" + line;
                holder.add(cmt);
                continue;
            }

            if (!writed.contains(key)) {
                writed.add(key);
            } else { // duplicate key, so remove the former line, we remain the latter one
                // For "a=1", "b=2", "a=3" the earlier a line is dropped, leaving "b=2" followed by
                // one a entry at the later position.
                removeKeyLine(holder, key);
            }

            // The in-memory value replaces the file's value; a key found only in the file keeps
            // its file value.
            String value = properties.getProperty(key);
            if (value == null) {
                if(properties.containsKey(key) || removed.contains(key)) {
                    continue;
                } else {
                    value = Util.trimString(line.substring(posEqual + 1));
                }
            }
            final String entry = key + "=" + value;
            holder.add(entry);
            if (modeNewSaved && Util.isEqual(key, ENCODE_KEY)) {
                modeNewSaved = shouldEncode(value);
            }
        }

        // After this loop, whatever remains in pending is a key not yet in the file.
        final Properties pending = (Properties)this.properties.clone();
        for (int ix = 0; ix < writed.size(); ix++) { // remove the writed keys from properties
            pending.remove(writed.get(ix));
        }
        // now append the entries not yet written

        if (len >= 1 && pending.size() >= 1 && (Util.isNotEmpty((String)lines.get(len - 1)))) {
            // The separator is added only when the old file had lines, its last line is non-empty,
            // and new keys exist.
            holder.add(null); // separate the new entries and old ones with a blank line
        }

        // New keys follow the map's iteration order, not the order in which they were set.
        for (Iterator iter = pending.keySet().iterator(); iter.hasNext(); ) {
            String key = (String)iter.next();
            String value = pending.getProperty(key);
            final String entry = key + "=" + Util.nullToEmpty(value);
            holder.add(entry);
            if (modeNewSaved && Util.isEqual(key, ENCODE_KEY)) {
                modeNewSaved = shouldEncode(value);
            }
        }

        // write the fianl file
        StringBuffer buff = new StringBuffer();
        for (int ix = 0; ix < holder.size(); ix++) {
            String line = (String)holder.get(ix);
            if (Util.isNotEmpty(line)) {
                // Blank lines and the null separator skip encoding and become bare line
                // separators; comments and entries are encoded alike.
                if (modeNewSaved) {
                    line = Encoder.encode(line);
                }
                buff.append(line); //blank line should added, but no encoding performed
            }
            buff.append(Util.LINE_SEPARATOR);
        }

        fileUtils.writeFile(this.path, buff.toString());

        // The flag clears only after writeFile returns, so an exception leaves the settings dirty.
        this.dirty = false;
        this.removed.clear();
        return(true);
    }

    /**
     * Removes the first holder line starting with "key=" and returns its index, or -1 when none
     * matches; the '=' stops key "a" from matching "ab=...".
     */
    private int removeKeyLine(ArrayList holder, String key) {
        final String mark = key + "=";
        final int len = (holder == null ? 0 : holder.size());

        for (int ix = 0; ix < len; ix++) {
            Object obj = holder.get(ix);
            String line = Util.toDisplayString(obj);
            if (line != null && line.startsWith(mark)) {
                holder.remove(ix);
                return(ix);
            }
        }

        return(-1);
    } 
}
