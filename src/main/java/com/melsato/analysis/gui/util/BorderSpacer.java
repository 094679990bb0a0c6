package com.melsato.analysis.gui.util;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
Makes a spacer for use in a Swing border around the
border of a parent
*/
public class BorderSpacer
extends JComponent
{
    /**
     * Default preferred size of 28 by 28 used by the no-argument constructor.
     */
    private Dimension size = new Dimension(28,28);

    public BorderSpacer(int w, int h)
    {
        size.width = w;  size.height = h;
        // Not opaque, so the parent's background shows through the spacer.
        setOpaque(false);
    }

    public BorderSpacer()
    {
        setOpaque(false);
    }

    public Dimension getPreferredSize()
    {
        return size;
    }

}
