package com.melsato.analysis;

import com.melsato.Configuration;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handle the basics of getting a file chooser default root that falls back on the user's home directory.
 */
public final class FileChooserRootManager {
    private static final Log LOG = LogFactory.getLog(FileChooserRootManager.class);

    private final String key;
	private Configuration config;

    /**
     * @param config configuration holding the stored root
     * @param key Key to look up in the configuration.
     */
    public FileChooserRootManager(Configuration config, String key) {
    	this.config = config;
        this.key = key;
    }

    /**
     * @return a root for a file chooser.  If the stored value is a directory, it will be used.
     * Otherwise, the user's home directory will be used.
     */
    public File getRoot() {
        // If the key has no stored value and getItem returns null, new File(null) throws a
        // NullPointerException instead of falling back to the home directory.
        String pref = config.getItem(key);
        File prefFile = new File(pref);
        // A missing path, or one that names a regular file, falls through to the user's home
        // directory.
        if (prefFile.isDirectory()) {
            return prefFile;
        } else {
            String msg = "Unexpected: TransientConfig value for '" + key + "' is supposed to be a directory but found instead: " + prefFile;
            LOG.debug(msg);
            return com.melsato.Utilities.getUserHome();
        }
    }

    /** Saves the parent directory of the given file.  Nothing is saved
     * when the parent is missing or not a directory.
     *
     * @param file a file or a directory
     */
    public void storeNewRoot(File file) {
    	// Only the parent is stored, so passing a directory saves the directory above it; a file
    	// with no parent saves nothing.
    	File parent = file.getParentFile();
    	if (parent != null && parent.isDirectory()) {
			String parentFullPath = null;
			try {
				// Canonical form is preferred; if it cannot be resolved, the absolute path is
				// stored so a root is still remembered.
				parentFullPath = parent.getCanonicalPath();
			} catch (IOException ioException) {
				LOG.warn("Unable to get parent canonical path", ioException);
				parentFullPath = parent.getAbsolutePath();
			}
			config.saveItem(key, parentFullPath);
		}
    }
}
