package com.melsato.analysis.gui.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * JPanel that fills its whole area with its color before painting its children
 * and its border.  This is an alternative to using JPanel.setBackground with setOpaque.
 * <p/>
 * setBackground() only changes the fill color.
 */
public class PaintedPanel extends JPanel {
    /**
     * The fill color; setBackground writes here instead of to JPanel's own background.
     */
    Color color;

    public PaintedPanel(Color color) {
        this.color = color;
    }

    public void setBackground(Color c) {
        color = c;     // JPanels are opaque by default
    }

    /**
     * This paints over the whole area, children and border, but never calls paintComponent, so any
     * UI delegate background is skipped.
     */
    public void paint(Graphics g) {
        Dimension sz = getSize();
        g.setColor(color);
        g.fillRect(0, 0, sz.width, sz.height);
        paintChildren(g);
        paintBorder(g);
    }
}
