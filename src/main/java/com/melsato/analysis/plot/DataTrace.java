/*
 * Groups a trace's color and label with its x and y float arrays, which are stored by reference as
 * passed.
 */
package com.melsato.analysis.plot;

import java.awt.Color;

// class for defining a data trace.

public class DataTrace
{
    public Color color;
    public String label;
    public float[] x;
    public float[] y;

    public DataTrace( final Color c,
                      final String label,
                      final float[] x,
                      final float[] y )
    {
        color = c;
        this.label = label;
        this.x = x;
        this.y = y;
    }
}
