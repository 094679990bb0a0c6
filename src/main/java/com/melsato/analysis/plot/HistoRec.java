/*
 * Holds one bar: its x position, height, optional color (null with the two-argument constructor)
 * and a draw code; HistoPlot shades behind bars whose code is DRAW_SHADED_BG.
 */
package com.melsato.analysis.plot;

import java.awt.Color;

public class HistoRec
{
    public static final int DRAW_PLAIN = 0;
    public static final int DRAW_SHADED_BG = 1;

    protected float x, height;
    protected  Color color;
    /**
     * Defaults to plain drawing until setDrawCode changes it.
     */
    protected int drawCode = DRAW_PLAIN;

    public HistoRec(float x, float height)
    {
    this.x=x;
    this.height=height;
    this.color=null;
    }

    public HistoRec(float x, float height, Color c)
    {
    this.x=x;
    this.height=height;
    this.color=c;
    }

    public void setDrawCode(int i ){
        this.drawCode=i;
    }

    public int getDrawCode() {
        return drawCode;
    }

    public String toString()
    { return "HistoRec[x="+x+",h="+height+",c="+color+']'; }

    public float getX()
    { return x; }
    public void setX(float f)
    { x = f; }

    public float getHeight()
     { return height; }
    public void setHeight(float f)
     { height = f; }

    public Color getColor()
     { return color; }
    public void setColor(Color c)
     { color = c; }
}
