/*
 * Accepts directories and files whose lowercased names end with any of a set of extensions, and
 * carries a default extension and a file format for a save dialog to use. The set always holds the
 * lowercased default extension, plus any extra ones, with duplicates dropped.
 */
package com.melsato.analysis.gui.util;

import com.melsato.analysis.FileFormat;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for save dialogs, accepting directories and files with one of the given extensions.
 */
public class SaveFileFilter extends FileFilter {
    private final String fileExt;
    private final Set<String> acceptableFileExtensions;
    private final String description;
    private final FileFormat format;

    public SaveFileFilter(String description, String ext, FileFormat format) {
        fileExt = ext;
        this.description = description;
        this.format = format;
        acceptableFileExtensions = new HashSet<String>(10);
        // Extensions are lowercased here and names in accept(), so matching ignores case; fileExt
        // keeps the caller's case.
        acceptableFileExtensions.add(ext.toLowerCase());
    }

    public SaveFileFilter(String description, String ext, Iterable<String> acceptableExt, FileFormat format) {
        this(description, ext, format);
        for (String aext : acceptableExt) {
            acceptableFileExtensions.add(aext.toLowerCase());
        }
    }

    public String getDefaultFileExt() {
        return fileExt;
    }

    public FileFormat getFileFormat() {
        return format;
    }

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String ext : acceptableFileExtensions) {
            // A plain suffix test: ".png" matches "a.png", but an extension given without a dot,
            // like "png", would also match "xpng".
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        String d = description;
        StringBuilder sb = new StringBuilder(200);
        for (String ext : acceptableFileExtensions) {
            sb.append('*').append(ext).append("; ");
        }
        // Drops the trailing "; ", so {".png"} gives "PNG image file (*.png)"; the set is never
        // empty, and the order of several extensions follows HashSet iteration.
        String sext = sb.substring(0, sb.length() - 2);
        return d + " (" + sext + ')';
    }
}
