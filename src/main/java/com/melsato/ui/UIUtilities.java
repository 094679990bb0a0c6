package com.melsato.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Small user-interface helpers. The class is also the owner of the shared YES, NO and OK strings.
 */
public final class UIUtilities
{
    private UIUtilities()
    {
    }

    /**
     * The tracker prefix of a label, e.g. "x" gives "x = ".
     */
    public static String toPrompt(String label)
    {
        return label + " = ";
    }

    /**
     * Title of the window that holds c (a window is not its own holder), or "" when there is none.
     */
    public static String getFrameTitle(Component c)
    {
        // Gives the enclosing window, not c itself, so a top-level window passed in gives "".
        Window w = SwingUtilities.getWindowAncestor(c);
        String title = null;
        if (w instanceof Frame)
        {
            title = ((Frame) w).getTitle();
        }
        else if (w instanceof Dialog)
        {
            title = ((Dialog) w).getTitle();
        }
        // A null title, or a window that is neither Frame nor Dialog, also gives "".
        return title == null ? "" : title;
    }
}
