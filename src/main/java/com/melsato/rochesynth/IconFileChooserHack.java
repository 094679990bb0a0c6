package com.melsato.rochesynth;

import javax.swing.JFileChooser;

/**
 * File chooser of the save dialogs.
 */
public class IconFileChooserHack extends JFileChooser
{
    /**
     * @param currentDirectoryPath start directory; null means the user's default directory
     */
    public IconFileChooserHack(String currentDirectoryPath)
    {
        super(currentDirectoryPath);
    }
}
