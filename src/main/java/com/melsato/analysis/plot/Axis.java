package com.melsato.analysis.plot;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.gui.util.Mcr;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Axis represents either the X (horizontal) or Y (vertical) axis.
 * It draws the axis trace and the tick marks.
 */
public abstract class Axis implements Finalizable
{
    private static final Log log = LogFactory.getLog( Axis.class );

    protected Mcr mcr;
    /**
     * The widest expected label, used to size the space for tick labels.
     */
    protected String longLabel = "500,000"; // long string for sizing the labels
    public int tickLength = 4;              // # pixels for tick marks
    protected int axisWidth = 1;            // stroke width for axis
    public int labelToTick = 8;             // # pixels between tick marks & labels

    protected int tick_spacing = 60; //resolution of ticks in pixels

    protected List<AxisTick> ticks;

    /**
     * World units per pixel, used by the w2p and p2w conversions.
     */
    protected double wpp; /* world per pixel, unit2pixel conversion factor */

    protected Font tickFont = AllGlobal.smallFont;

    protected FontMetrics tickfm;

    protected boolean intAxis = false;
    protected boolean showTicks = true;
    protected int p0;
    protected int p1;


    public Axis()
    {
    }

    public void setMcr( final Mcr pMcr )
    {
        mcr = pMcr;
    }

    public Mcr getMcr()
    {
        return mcr;
    }


    /**
     * Clears the tick list and lets the superclass finalizer run; a failure there is only logged.
     */
    public void finalize()
    {
        if ( ticks != null ) {
            ticks.clear();
        }
        try {
            super.finalize();
        } catch ( Throwable t ) {
            log.warn( t.getMessage(), t );
        }
    }

    public List<AxisTick> getTicks()
    {
        return ticks;
    }

    public void setShowTicks( final boolean b )
    {
        showTicks = b;
    }

    /* pixel value of axis (y value of X axis, x value of Y axis) */

    public abstract int getAxisPValue();

    public void setIntAxis( final boolean b )
    {
        intAxis = b;
    }

    public Font getFont()
    {
        return tickFont;
    }

    public void setTickFont( final Font font )
    {
        tickFont = font;
    }

    public void setAxisWidth( final int i )
    {
        axisWidth = i;
    }

    public abstract void paint( final Graphics g,
                                final boolean pLeftOrBottom,
                                final Rectangle bounds );

    public int getAxisP0()
    {
        return p0;
    }

    public int getAxisP1()
    {
        return p1;
    }

    /**
     * Computes ticks for the world range pL0..pL1 drawn across pixels pP0..pP1.
     */
    protected abstract void calcTicks( final double pL0,
                                       final double pL1,
                                       final int pP0,
                                       final int pP1 );

    protected abstract int w2p( final double inworld );

    public abstract double p2w( final int inpixel );
}
