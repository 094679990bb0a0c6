package com.melsato.collections.registry;

import java.io.File;
import java.io.Writer;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * An output format offered in a file chooser: a filter showing the files of the format plus the
 * action that writes it.
 */
public abstract class FileFilterPlugin extends FileFilter
{
    private final String typeAsStr;
    private final String preferredFileExtension;
    /**
     * Kept as given, not copied. Each entry needs its leading dot, because matching is a plain
     * suffix test.
     */
    private final Set<String> acceptableFileExtensions;

    /**
     * File chosen for the output, set when the user approves the chooser.
     */
    protected File targetOutputFile;

    /**
     * @param typeAsStr                name of the format, also the filter description
     * @param preferredFileExtension   extension with its dot, appended to names without an
     *                                 acceptable one
     * @param acceptableFileExtensions extensions (with dot) a file of this format may have
     */
    public FileFilterPlugin(String typeAsStr, String preferredFileExtension,
            Set<String> acceptableFileExtensions)
    {
        this.typeAsStr = typeAsStr;
        this.preferredFileExtension = preferredFileExtension;
        this.acceptableFileExtensions = acceptableFileExtensions;
    }

    /**
     * Writes the output to w.
     */
    public abstract void execute(Writer w);

    public String getTypeAsStr()
    {
        return typeAsStr;
    }

    public String getPreferredFileExtension()
    {
        return preferredFileExtension;
    }

    /**
     * True when the name of f ends with one of the acceptable extensions, ignoring case.
     */
    public boolean hasAcceptableFileExtention(File f)
    {
        // Both sides are lower-cased, so .TXT matches .txt. With an empty extension set, no file
        // matches.
        String name = f.getName().toLowerCase();
        for (String ext : acceptableFileExtensions)
        {
            // An extension given without its dot, such as txt, would also match a name like
            // reporttxt.
            if (name.endsWith(ext.toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }

    public void setTargetOutputFile(File f)
    {
        targetOutputFile = f;
    }

    @Override
    public boolean accept(File f)
    {
        // Directories always pass so that the user can move through folders in the chooser.
        return f.isDirectory() || hasAcceptableFileExtention(f);
    }

    @Override
    public String getDescription()
    {
        return typeAsStr;
    }
}
