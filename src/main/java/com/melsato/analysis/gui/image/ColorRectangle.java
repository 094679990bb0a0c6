package com.melsato.analysis.gui.image;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Identify an area with a color.  For graphics.
 *
 */
public class ColorRectangle {
    /**
     * Fields are stored as given and stay public and mutable.
     */
    public ColorRectangle(Color color, Rectangle rectangle, String label) {
        this.color = color;
        this.rectangle = rectangle;
        this.label = label;
    } // end constructor

    /**
     * The colour is left out of the text.
     */
    public String toString() {
        return "ColorRectangle" + '[' +
                "label=" + label + ',' +
                "rect=" + rectangle +
                ']';
    } // end toString

    public Color color;
    public Rectangle rectangle;
    public String label;
}  // end class ColorRectangle
