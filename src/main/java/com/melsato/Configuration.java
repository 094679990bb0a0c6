package com.melsato;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Application-wide key/value store that outlives dialogs and sessions: values are kept in memory
 * and written to a properties file in the user's home directory on every save.
 * The keys in use (e.g. app.save.text.dir, app.save.image.dir) all name directories.
 */
public final class Configuration
{
    private static final Log log = LogFactory.getLog(Configuration.class);

    /** Name of the file, in the user's home directory, that holds the values. */
    private static final String FILE_NAME = ".analysis-configuration.properties";

    /**
     * Built when the class loads, so the file is read only once. Changes made to the file
     * afterwards are not seen by this process.
     */
    private static final Configuration SINGLETON = new Configuration(new File(Utilities.getUserHome(), FILE_NAME));

    private final File file;
    private final Properties props = new Properties();

    private Configuration(final File file)
    {
        this.file = file;
        // A missing file is normal on first use. Any read failure leaves the store empty instead
        // of failing class loading.
        try (InputStream in = new FileInputStream(file))
        {
            props.load(in);
        }
        catch (final IOException e)
        {
            // no file yet (or unreadable): start empty
            log.debug("no configuration read from " + file + ": " + e);
        }
    }

    /**
     * @return the one shared configuration
     */
    public static Configuration getSingleton()
    {
        return SINGLETON;
    }

    /**
     * @param key the item's name
     * @return the saved value; for a key never saved, the user's home directory, so callers
     *         always get a usable directory
     */
    public synchronized String getItem(final String key)
    {
        // The default is computed on each call and never stored, so it is not written to the file.
        return props.getProperty(key, Utilities.getUserHome().getPath());
    }

    /**
     * Remember a value and persist it. A null value (e.g. a cancelled dialog) keeps the old one.
     *
     * @param key the item's name
     * @param value the new value, or null
     */
    public synchronized void saveItem(final String key, final String value)
    {
        // Returning before setProperty keeps the old value and skips rewriting the file.
        if (value == null)
        {
            return;
        }
        props.setProperty(key, value);
        // Every save rewrites the whole file. A failed write is only logged, and the new value
        // still stays in memory for this run.
        try (OutputStream out = new FileOutputStream(file))
        {
            props.store(out, null);
        }
        catch (final IOException e)
        {
            log.warn("could not save configuration to " + file, e);
        }
    }
}
