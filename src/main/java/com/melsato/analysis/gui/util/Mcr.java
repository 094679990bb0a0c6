package com.melsato.analysis.gui.util;

/**
 * Double bounding rectangle with lower corner (lx, ly) and upper corner (ux, uy); the world limits
 * of the plots. {@link IMcr} is its integer twin.
 */
public class Mcr
{
    /**
     * No invariant keeps lower at or below upper: an empty Mcr has them reversed and negative
     * lengths.
     */
    public double lx, ly, ux, uy;

    /**
     * Empty rectangle: lower above upper, so growMcr with any rectangle or point yields exactly
     * that rectangle or point.
     */
    public Mcr()
    {
        lx = Double.MAX_VALUE;
        // -MAX_VALUE rather than Double.MIN_VALUE, which is the smallest positive double and would
        // lose to negative coordinates.
        ux = -Double.MAX_VALUE;
        ly = Double.MAX_VALUE;
        uy = -Double.MAX_VALUE;
    }

    public Mcr(Mcr m)
    {
        setFrom(m);
    }

    public void setFrom(Mcr m)
    {
        setMcr(m.lx, m.ly, m.ux, m.uy);
    }

    public void setMcr(double lx, double ly, double ux, double uy)
    {
        this.lx = lx;
        this.ly = ly;
        this.ux = ux;
        this.uy = uy;
    }

    /**
     * Grows this rectangle to the union with m.
     */
    public void growMcr(Mcr m)
    {
        // Growing by an empty m changes nothing, since none of its bounds can win a min or max.
        lx = Math.min(lx, m.lx);
        ly = Math.min(ly, m.ly);
        ux = Math.max(ux, m.ux);
        uy = Math.max(uy, m.uy);
    }

    /**
     * Grows this rectangle to include the point (x, y).
     */
    public void growMcr(double x, double y)
    {
        lx = Math.min(lx, x);
        ly = Math.min(ly, y);
        ux = Math.max(ux, x);
        uy = Math.max(uy, y);
    }

    public double getLenX()
    {
        // For an empty rectangle this is -MAX_VALUE - MAX_VALUE, which overflows to negative
        // infinity.
        return ux - lx;
    }

    public double getLenY()
    {
        return uy - ly;
    }
}
