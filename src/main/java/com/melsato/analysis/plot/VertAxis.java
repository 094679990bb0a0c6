package com.melsato.analysis.plot;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// a top to bottom vertical axis
public class VertAxis extends Axis {
    private static final Log log = LogFactory.getLog(VertAxis.class);

    private String defLongLabel = "5,000";
    // make way for this many characters
    private String longLabel = defLongLabel;

    protected double lastwy0, lastwy1;
    protected int lastpy0, lastpy1;

    // absolute location (in pixels) of this axis;
    // this was computed from the plot x0 & width on
    // last paint
    protected int axisx;

    protected DecimalFormat dfmt = new DecimalFormat();

    public VertAxis()
    {
        dfmt.setMaximumFractionDigits(2);
    }

    public void setShowTicks(boolean b)
    {
        showTicks = b;
    }

    // space needed for ticks labels, etc
    public int getPreferredWidth(JComponent owner)
    {
        if (!showTicks)
            return axisWidth + 1;
        FontMetrics fm = owner.getFontMetrics(tickFont);
        return fm.stringWidth(longLabel) + labelToTick + tickLength +
                axisWidth;
    }

    public void setLongLabel(String label, JComponent owner)
    {
        FontMetrics fm = owner.getFontMetrics(tickFont);
        // The default label sets the smallest width, so the axis never narrows below it.
        if (fm.stringWidth(label) > fm.stringWidth(defLongLabel)) {
            longLabel = label;
        }
        else {
            longLabel = defLongLabel;
        }
    }

    // absolute location (in pixels) of axis
    public int getAxisPValue()
    {
        return axisx;
    }

    public void paint(Graphics g, boolean leftFlag, Rectangle where)
    {
        paint(g, leftFlag, where, mcr.ly, mcr.uy);
    }

    public void paint(Graphics g, boolean leftFlag, Rectangle where,
            double lowy, double highy)
    {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
                );
        g2.setStroke(new BasicStroke(axisWidth));
        int x0 = where.x;
        int xend = where.x + where.width;
        int y0 = where.y;
        int yend = where.y + where.height;
        // just draw the axis
        p0 = y0;
        p1 = yend;
        // A left axis sits on the right edge of its area so labels grow leftward, a right axis on
        // the left edge.
        if (leftFlag) {
            axisx = xend;
        }
        else {
            axisx = x0;
        }
        g2.drawLine(axisx, y0, axisx, yend);
        // restore
        g2.setStroke(new BasicStroke(1.0f));

        tickfm = g.getFontMetrics(tickFont);
        g.setFont(tickFont);
        calcTicks(lowy, highy, y0, yend);

        // draw tick labels
        if (showTicks && ticks != null) {
            int tickbegin = axisx, tickend;
            if (leftFlag) {
                tickend = axisx - tickLength;
            }
            else {
                tickend = axisx + tickLength;
            }
            // move the label down x points so that it's vertically centered at
            // the tick
            // half of ascent doesn't take non-capitalized characters into
            // account,
            // but looks better than half of total height. Weight this in favor
            // of
            // the ascent to look better.
            int yoff = tickfm.getAscent() / 2 - 1;
            g.setFont(tickFont);
            for (AxisTick tick : ticks) {
                // draw tick
                g.drawLine(tickbegin, tick.value, tickend, tick.value);
                // draw label
                if (tick.label == null)
                    continue;
                int sx;
                if (leftFlag) {
                    int w = tickfm.stringWidth(tick.label);
                    sx = tickend - labelToTick - w;
                }
                else {
                    sx = tickend + labelToTick;
                }
                g.drawString(tick.label, sx, tick.value + yoff);
            }
        }
    }

    // calculate the value of each tick in a vertical axis just once
    // don't return anything since we're storing the value on this
    protected void calcTicks(double wy0, double wy1, int py0, int py1)
    {
        // Ticks are cached and rebuilt only when the world range or pixel span changes.
        if (
                ticks != null && lastwy0 == wy0 && lastwy1 == wy1 &&
                        lastpy0 == py0 &&
                        lastpy1 == py1)
            return;
        lastpy0 = py0;
        lastpy1 = py1;
        lastwy0 = wy0;
        lastwy1 = wy1;

        // world units per pixel
        wpp = (wy1 - wy0) / (py1 - py0);
        if (ticks == null) {
            ticks = new Vector<AxisTick>(10, 10);
        }
        else {
            ticks.clear();
        }
        double twy1 = p2w(py0);
        double twy2 = p2w(py0 + tick_spacing);
        // The first tick is the top value rounded to the spacing of one tick gap; the negative
        // step rounds it down so it stays inside the axis.
        twy1 = RoundUtil.round(twy1, twy1 - twy2);

        twy2 = p2w(w2p(twy1) + tick_spacing);
        twy2 = RoundUtil.round(twy2, twy1 - twy2);
        double twydelta = (twy2 - twy1);
        twydelta = RoundUtil.round(twydelta, twydelta);

        // twy2-twy1 will correctly be negative for y (origin upside down)
        twydelta = -Math.abs(twydelta);

        twy2 = twy1 + twydelta; // in case rounding changed it
        twydelta = RoundUtil.truncVal(twydelta, 1);
        int tick_sigdigitsY = RoundUtil.sigdigits(twy1, p2w(lastpy1), twydelta);
        // Truncation to the needed digits removes floating noise so tick labels like 0.30000000004
        // cannot appear.
        twy1 = RoundUtil.truncVal(twy1, tick_sigdigitsY);
        twy2 = RoundUtil.truncVal(twy2, tick_sigdigitsY);

        // calc the # of fraction digits needed for each tick label
        int fracdigits;
        // if interval size is an integer, then we know no fracdigits are needed
        if (intAxis && (twydelta >= 1)) {
            fracdigits = 0;
        }
        else {
            fracdigits = RoundUtil.fracDigitsFor(lastwy0, lastwy1);
        }

        dfmt.setMaximumFractionDigits(fracdigits);

        if (w2p(twy1) >= py0) {
            AxisTick at = new AxisTick(w2p(twy1), dfmt.format(twy1));
            ticks.add(at);
        }

        // stop once the pixel position no longer advances
        double lastW2pTwy2 = w2p(twy2) - 1000;
        for (
                ;
                w2p(twy2) <= py1 && w2p(twy2) != 0 && w2p(twy2) > lastW2pTwy2; 
                twy2 += twydelta
            ) {
            lastW2pTwy2 = w2p(twy2);
            // only ticks inside the axis
            if (w2p(twy2) >= py0) {
                twy2 = RoundUtil.truncVal(twy2, tick_sigdigitsY);
                // Equal values are skipped so no label repeats, and an integer axis takes only
                // whole values.
                if (twy2 != twy1 && (!intAxis || (intAxis && twy2 % 1 == 0))) {
                    AxisTick at = new AxisTick(w2p(twy2), dfmt.format(twy2));
                    ticks.add(at);
                    twy1 = twy2;
                }
            }
        }
        if (w2p(twy2) <= lastW2pTwy2) { // DEBUG
            log.debug("Prematurely terminated  calcTicks loop with wy0="
                    + wy0 + ", wy1=" + wy1 + ", py0=" + py0 + ", py1=" + py1
                    + ", w2p(twy2)=" + w2p(twy2) + "lastW2pTwy2="
                    + lastW2pTwy2);
        }
    }

    // convert from world to pixel coordinates
    protected int w2p(double wy)
    {
        return lastpy0 + Math.round(Math.round((lastwy1 - wy) / wpp));
    }

    // convert from pixel to world coordinates
    public double p2w(int py)
    {
        return lastwy1 - (py - lastpy0) * wpp;
    }

}
