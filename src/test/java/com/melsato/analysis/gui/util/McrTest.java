/*
 * Checks how an Mcr bounding box grows from a new, empty Mcr, both by taking the union with other
 * boxes and by taking in single points.
 */
package com.melsato.analysis.gui.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class McrTest
{
    /**
     * A delta of 0 demands exact equality, which holds here because every bound is a small whole
     * number.
     */
    private static void assertMcr(double lx, double ly, double ux, double uy, Mcr m)
    {
        assertEquals(lx, m.lx, 0);
        assertEquals(ly, m.ly, 0);
        assertEquals(ux, m.ux, 0);
        assertEquals(uy, m.uy, 0);
    }

    @Test
    public void growMcrFromEmptyYieldsTheUnion()
    {
        Mcr m = new Mcr();
        Mcr a = new Mcr();
        a.setMcr(-1, 2, 3, 4);
        m.growMcr(a);
        assertMcr(-1, 2, 3, 4, m);

        Mcr b = new Mcr();
        b.setMcr(0, -5, 10, 3);
        m.growMcr(b);
        assertMcr(-1, -5, 10, 4, m);
        // The expected lengths equal the bounds' spans: 10 - (-1) = 11 along x and 4 - (-5) = 9
        // along y.
        assertEquals(11, m.getLenX(), 0);
        assertEquals(9, m.getLenY(), 0);
    }

    @Test
    public void growMcrWithPointsStartsFromThePoint()
    {
        Mcr m = new Mcr();
        // The first point fixes both corners, so the empty box's starting bounds must not show up
        // in the result.
        m.growMcr(2, -3);
        assertMcr(2, -3, 2, -3, m);
        // The point (-1,5) lowers lx to -1 and raises uy to 5, while ly and ux keep the first
        // point's values.
        m.growMcr(-1, 5);
        assertMcr(-1, -3, 2, 5, m);
    }
}
