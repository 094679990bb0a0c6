package com.melsato.analysis.gui.util;

/**
 * Gives the path last used by a save dialog.
 */
public interface SaveDialogPath {
    /**
     * Returns the directory of the file chosen last.
     */
    public String getSavedPath();
}
