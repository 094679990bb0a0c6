/*
 * Holds an integer axis-aligned rectangle by its lower (lx, ly) and upper (ux, uy) corners, and
 * tests or merges it against others. A new instance starts inverted, so the first growMcr call
 * simply takes the other rectangle's bounds. intersectMcr and crossMcr compute the overlap the
 * same way and treat shared edges as disjoint.
 */
package com.melsato.analysis.gui.util;

public class IMcr
{
    public int lx, ly, ux, uy;

    public IMcr()
    {
	setNullMcr();
    }

    public void setNullMcr()
    {
	// Inverted bounds make the rectangle empty: no point passes isInside, and growMcr with any
	// real rectangle replaces all four fields.
	lx = Integer.MAX_VALUE;
	ux = -Integer.MAX_VALUE;
	ly = Integer.MAX_VALUE;
	uy = -Integer.MAX_VALUE;
    }

    public void setFrom(IMcr m)
    {
	lx = m.lx;
	ly = m.ly;
	ux = m.ux;
	uy = m.uy;
    }

    public int getCenterX()
    {
	// Integer division truncates toward zero; on an empty rectangle the sum is MAX_VALUE plus its
	// negative, which gives a centre of 0.
	return (lx + ux) / 2;
    }

    public int getCenterY()
    {
	return (ly + uy) / 2;
    }

    public static final int MCR_DISJOINT = 0;
    public static final int MCR_CONTAINS = 1;
    public static final int MCR_CONTAINEDBY = 2;
    public static final int MCR_INTERSECT = 3;

    // return 0 if disjoint, 1 if contains m, 2 if contained by m,
    // 3 if they only intersect
    public int intersectMcr(IMcr m, IMcr crossm)
    {
	if (crossm == null)
	{
	    crossm = new IMcr();
	}
	crossm.ux = (ux < m.ux) ? ux : m.ux;
	crossm.lx = (lx > m.lx) ? lx : m.lx;
	crossm.uy = (uy < m.uy) ? uy : m.uy;
	crossm.ly = (ly > m.ly) ? ly : m.ly;
	// Zero-width overlap counts as disjoint: x ranges 0..5 and 5..9 give ux 5 and lx 5.
	if (crossm.ux <= crossm.lx)
	{
	    return MCR_DISJOINT;
	}
	if (crossm.uy <= crossm.ly)
	{
	    return MCR_DISJOINT;
	}
	// crossm is filled even when the result is disjoint, so a caller-supplied crossm always
	// receives the clipped bounds.
	if (crossm.ux == m.ux && crossm.uy == m.uy && crossm.lx == m.lx
		&& crossm.ly == m.ly)
	{
	    return MCR_CONTAINS;
	}
	if (crossm.ux == ux && crossm.uy == uy && crossm.lx == lx
		&& crossm.ly == ly)
	{
	    return MCR_CONTAINEDBY;
	}
	return MCR_INTERSECT;
    }

    // return true if intersect with m, else false
    public boolean crossMcr(IMcr m)
    {
	int cux, cuy, clx, cly;

	cux = (ux < m.ux) ? ux : m.ux;
	clx = (lx > m.lx) ? lx : m.lx;
	if (cux <= clx)
	{
	    return false;
	}
	cuy = (uy < m.uy) ? uy : m.uy;
	cly = (ly > m.ly) ? ly : m.ly;
	if (cuy <= cly)
	{
	    return false;
	}
	return true;
    }

    public boolean isInside(int x, int y)
    {
	// Points on an edge are excluded here; isInsideOrOn includes them.
	if (ux > x && lx < x && uy > y && ly < y)
	{
	    return true;
	}
	return false;
    }

    public boolean isInsideOrOn(int x, int y)
    {
	if (ux >= x && lx <= x && uy >= y && ly <= y)
	{
	    return true;
	}
	return false;
    }

    public void growMcr(IMcr m)
    {
	ux = (ux > m.ux) ? ux : m.ux;
	lx = (lx < m.lx) ? lx : m.lx;
	uy = (uy > m.uy) ? uy : m.uy;
	ly = (ly < m.ly) ? ly : m.ly;
    }

    public String toString()
    {
	return "IMcr[" + lx + "," + ly + "," + ux + "," + uy + ']';
    }
}
