/*
 * Each constant holds one fixed AWT Color, built once and returned by getColor.
 */
package com.melsato.ui;

import java.awt.Color;

/**
 * Corporate colours used for highlights.
 */
public enum RocheColor
{
    /**
     * Components are red, green and blue, each from 0 to 255.
     */
    Blue(new Color(0, 110, 199));

    private final Color color;

    RocheColor(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }
}
