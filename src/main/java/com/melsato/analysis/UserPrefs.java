package com.melsato.analysis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserPrefs {

    private static final Log log = LogFactory.getLog(UserPrefs.class);

    /**
     * The list of properties.
     */
    private Properties props;
    /**
     * The file this instance reads in loadProperties and writes to in storeStrings.
     */
    private String propsFileName;

    /** Saved for constructing the properties file. */
    private String commentString;

    /**
     * Construct a UserPrefs file. The properties file itself will be called name.properties, and will be stored in the directory given by
     * user.home.
     * @param appName name of the application for which to read.
     */
    public UserPrefs(String appName) {
        this(appName, appName);
    }

    /**
     * Construct a UserPrefs file. The properties file itself will be called name.properties, and will be stored in the directory given by
     * user.home.
     * @param appName       name of the application for which to read.
     * @param commentString the comment line for the properties file.
     */
    public UserPrefs(String appName, String commentString) {
        this.commentString = commentString;
        loadProperties(appName);
    }

    /**
     * Gets the transient props that is hopefully syncronised with the user's prefs
     * @return The result.
     */
    public Properties getProperties() {
        return props;
    }

    /**
     * Reading writes the value back, so any default asked for becomes a stored entry on the next
     * save.
     */
    public String getString(String key, String def) {
        String result = props.getProperty(key, def);
        props.setProperty(key, result);
        return result;
    }

    public int getInt(String key, int def) {
        // For example def 5 becomes "5", stored and parsed back to 5.
        String sdef = "" + def; //$NON-NLS-1$
        String result = props.getProperty(key, sdef);
        props.setProperty(key, result);
        // A stored value that is not a valid integer throws NumberFormatException even when a
        // default is given; the same holds for getDouble and getFloat.
        return Integer.parseInt(result);
    }

    public double getDouble(String key, double def) {
        String sdef = "" + def; //$NON-NLS-1$
        String result = props.getProperty(key, sdef);
        props.setProperty(key, result);
        return Double.parseDouble(result);
    }

    public float getFloat(String key, float def) {
        String sdef = "" + def; //$NON-NLS-1$
        String result = props.getProperty(key, sdef);
        props.setProperty(key, result);
        return Float.parseFloat(result);
    }

    /**
     * Get a preference value. Within the program, this should correspond to the value of some Resources.getString.
     * @param key the preference, by name.
     * @return the value of the preference, or null if it is not set.
     */
    public String getString(String key)
            throws MissingResourceException {
        return props.getProperty(key);
    }

    /**
     * Adds the entries of the provided properties that are not yet set to our private props.
     * @param props the default values
     */
    public void getStrings(Properties props) {
        // Entries already set keep their values; only missing keys take the given defaults.
        Enumeration enu = props.keys();
        while (enu.hasMoreElements()) {
            String akey = (String) enu.nextElement();
            getString(akey, props.getProperty(akey));
        }
    }

    /**
     * Set a preference value. With the resources in preferences like this we need to ensure that the corresponding call to MessageFormat.format
     * in the rest of the application will work.
     */
    public void setString(String key, String value) {
        props.setProperty(key, value);
    }

    /**
     * Unlike getStrings, these entries overwrite existing values.
     */
    public void setStrings(Properties props) {
        Enumeration enu = props.keys();
        while (enu.hasMoreElements()) {
            String akey = (String) enu.nextElement();
            setString(akey, props.getProperty(akey));
        }
    }

    /**
     * Update the underlying properties file, after copying in the given properties if any.
     */
    public void storeStrings(Properties theseProps) {
        if (theseProps != null) {
            setStrings(theseProps);
        }

        FileOutputStream fos = null;
        try {
            final File f = new File(this.propsFileName);
            // Opening the stream truncates the file before writing, so a failure partway can leave
            // it empty or partial.
            fos = new FileOutputStream(f);
            props.store(fos, commentString);
            fos.flush();
        } catch (Throwable t) {
            log.error("UserPrefs.storeStrings - error saving to  " + this.propsFileName +
                    " - " + t.toString(), t);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

    public void storeStrings() {
        storeStrings(null);
    }

    /**
     * Builds the path of the given file name in the directory given by user.home.
     */
    private static String getUserEntryFileName(final String n) {
        // A missing user.home gives a bare file name, which resolves against the working
        // directory.
        String s = System.getProperty("user.home");
        if (s != null && !s.endsWith(File.separator)) {
            s += File.separator;
        }
        if (s == null) {
            s = "";
        }
        s += n;
        return s;
    }

    private void loadProperties(String appName) {
        this.propsFileName = getUserEntryFileName(appName + ".properties");
        props = new Properties();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(this.propsFileName);
            // A failed load leaves props empty or partly filled, and the application runs on
            // defaults.
            props.load(fis);
        } catch (Throwable t) {
            // missing or unreadable file: go on with what was loaded
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

    public void dump() {
        for (Object key : this.props.keySet()) {
            // Logged at error level, presumably so it shows whatever the configured threshold is.
            log.error(key + " = " + this.props.getProperty(key.toString()));
        }
    }
    
}
