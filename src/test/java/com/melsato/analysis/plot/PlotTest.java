/*
 * Tests for the plotting classes on small hand-built inputs. They cover histogram height lookup,
 * scrolling of a HistoPlot's view and the scrollbar model derived from it, and label overlap on a
 * horizontal axis. They also cover a category axis given mismatched or single-entry arrays, and
 * the line count of an unstacked clump plot.
 */
package com.melsato.analysis.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.gui.util.Mcr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Plots, axes and histogram data on small made-up figures.
 */
public class PlotTest
{
    /**
     * Arguments come in x, height pairs, and each pair becomes one HistoRec; an odd count makes
     * the last pair read past the array end.
     */
    private static HistoData data(float... xHeights)
    {
        List<HistoRec> bars = new ArrayList<>();
        for (int i = 0; i < xHeights.length; i += 2)
            bars.add(new HistoRec(xHeights[i], xHeights[i + 1]));
        return new HistoData(bars, 1f);
    }

    @Test
    public void barsWithoutALookupSlotReadAsZero()
    {
        // a bar left of zero
        HistoData d = data(-1f, 3f, 2f, 5f);
        assertEquals(5f, d.getHeight(2f), 0f);
        assertEquals(0f, d.getHeight(-1f), 0f);
        // a forced maximum below the last bar
        d = data(0f, 3f, 8f, 5f);
        // Setting the maximum to 4 leaves the bar at x 8 outside the range, so its lookup below
        // returns 0.
        d.setXmax(4f);
        assertEquals(3f, d.getHeight(0f), 0f);
        assertEquals(0f, d.getHeight(8f), 0f);
    }

    @Test
    public void scrollingDownLowersTheView()
    {
        HistoPlot plot = new HistoPlot(data(0f, 10f, 1f, 20f));
        plot.setCurLimitsY(4, 6);
        plot.scrollLims(2);
        assertEquals(2.0, plot.getCurLims().ly, 1e-9);
        plot.scrollLims(3);
        assertEquals(4.0, plot.getCurLims().ly, 1e-9);
    }

    @Test
    public void scrollModelCoversAViewBeyondTheData()
    {
        HistoPlot plot = new HistoPlot(data(0f, 10f, 1f, 20f));
        Mcr t = new Mcr(plot.getTrueLims());
        // w and h are the data's full width and height in the plot's own units.
        double w = t.ux - t.lx, h = t.uy - t.ly;
        // the view starts half way into the data and ends one data width past it
        plot.setCurLimitsX(t.lx + w / 2, t.ux + w);
        plot.setCurLimitsY(t.ly + h / 2, t.uy + h);
        AxisRangeModel x = new AxisRangeModel(plot, AxisRangeModel.XAXIS);
        // Data and view together run from lx to ux + w, that is 2w. The view starts w/2 in (a
        // quarter, 25) and spans 1.5w (three quarters, 75), which fits a 0-100 scale over that
        // union.
        assertEquals(25, x.getValue());
        assertEquals(75, x.getExtent());
        assertEquals(0, new AxisRangeModel(plot, AxisRangeModel.YAXIS).getValue());
    }

    @Test
    public void aLabelStartingBeforeTheLastOnesEndIsNotDrawn()
    {
        String wide = "WWWWWWWW";
        HorizAxis axis = new HorizAxis()
        {
            @Override
            protected void calcTicks(double wx0, double wx1, int px0, int px1)
            {
                // Two identical wide labels are placed only 10 apart, far less than their width,
                // so the second would overlap the first.
                ticks = new Vector<>(Arrays.asList(new AxisTick(100, wide), new AxisTick(110, wide)));
            }
        };
        axis.setMcr(new Mcr());
        // The white background makes any drawn pixel show up as non-white in the scan below.
        BufferedImage image = new BufferedImage(300, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 40);
        g.setColor(Color.black);
        axis.paint(g, true, new Rectangle(0, 0, 300, 40));
        // half is half the label's drawn width in the axis font; the scan assumes labels centred
        // on their tick positions.
        int half = g.getFontMetrics(axis.getFont()).stringWidth(wide) / 2;
        // only the second label would reach right of the first one's end
        for (int x = 100 + half + 2; x < 110 + half - 1; x++)
            for (int y = axis.tickLength + 1; y < 40; y++)
                assertEquals("ink at " + x + "," + y, Color.white.getRGB(), image.getRGB(x, y));
    }

    @Test
    public void categoryAxisKeepsItsCategoriesAndSpacingOnOddInput()
    {
        HorizCategoryAxis axis = new HorizCategoryAxis();
        axis.setCategories(new float[] {0, 1}, new String[] {"T", "A"});
        // arrays of differing lengths are refused
        axis.setCategories(new float[] {0, 1, 2}, new String[] {"T"});
        // The earlier two categories survive the refused call.
        assertEquals(2, axis.getX().length);
        axis.getPreferredWidth(new JLabel());
        assertTrue(axis.justVisibleWpp() > 0);
        // one category has no spacing to fit the labels to
        axis.setCategories(new float[] {0}, new String[] {"T"});
        assertTrue(Double.isNaN(axis.justVisibleWpp()));
    }

    @Test
    public void unstackedClumpsMakeRoomForTheFirstClumpsBars()
    {
        List<HistoDatable> clumps = new ArrayList<>();
        clumps.add(data(0f, 1f, 0f, 2f, 0f, 3f));
        // The first clump has three bars, all at x 0, and the second has one.
        clumps.add(data(1f, 4f));
        HistoClumpPlot plot = new HistoClumpPlot(clumps, new float[] {0, 1}, new String[] {"a", "b"},
                new String[] {"", "", "", ""});
        // the category line and one line per bar of the widest clump
        assertEquals(4, plot.getMyNLines());
    }
}
