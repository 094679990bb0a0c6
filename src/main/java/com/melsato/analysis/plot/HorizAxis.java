package com.melsato.analysis.plot;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Code to draw an horizontal axis.
 */
public class HorizAxis extends Axis {

//---------------------------------- FIELDS ----------------------------------

    private static final Log log = LogFactory.getLog(HorizAxis.class);
    
    // packed this data for calcTicks for efficiency, only recalculate ticks if new data
    protected double lastwx0, lastwx1;
    /**
     * Cache key for calcTicks: ticks are rebuilt only when one of these four values differs from
     * the last call.
     */
    protected int lastpx0, lastpx1;
    
    // y coord of axis line in pixels
    protected int axisy;
    
    // minimum number of pixels between minor tick marks
    public int minTickSpacing = 4;
    
    // minimum distance between labels
    public int minLabelSpacing = 10;
    
    protected DecimalFormat dfmt; // for formatting tick labels
    
    
//---------------------------- PUBLIC METHODS ----------------------------------
    
    public HorizAxis() {
        
        // Pixel gap between the tick mark end and its label; getPreferredHeight and getHorizTickY
        // both add it.
        labelToTick = 2;
        
        dfmt = new DecimalFormat();
        // Starting precision only; calcTicks resets the fraction digits on every recalculation.
        dfmt.setMaximumFractionDigits(2);
    }
    
    // how close together are allowed to be these internal auto ticks?
    public void setMinTickSpacing(final int i) {
        minTickSpacing = i;
    }
    
    // how close together are allowed to be the tick labels?
    public void setMinLabelSpacing(final int i) {
        minLabelSpacing = i;
    }
    
    
    // minimum preferred height of this component, in order to draw map
    public int getPreferredHeight(JComponent owner) {

        if (!showTicks) {
            // Without ticks only the axis line needs room, plus one pixel.
            return axisWidth+1;
        }
        // Caches the metrics in tickfm, which getHorizTickY later reads.
        tickfm = owner.getFontMetrics(tickFont);
        return tickfm.getHeight() + labelToTick + tickLength + axisWidth;
    }
    

    // need to set the long label manually here
    public void setLongLabel(final String label) {
        this.longLabel = label;
    }
    
    
    // return the pixel location of this horizontal axis line
    public int getAxisPValue() {
        return axisy;
    }
    
    /**
     * bottomFlag puts the axis line at the top edge of where, with ticks hanging downward;
     * otherwise the line sits at the bottom edge and ticks point up.
     */
    public void paint(final Graphics g, final boolean bottomFlag, final Rectangle where) {

        double lowx = mcr.lx;
        double highx = mcr.ux;

        // draw axis line
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setStroke(new BasicStroke(axisWidth));
        int x0 = where.x;
        int xend = where.x+where.width;
        int y0 = where.y;
        int yend = where.y+where.height;
        // p0 and p1 record the pixel span so other code can ask for the axis ends.
        p0 = x0;
        p1 = xend;
        if (bottomFlag) axisy = y0;
        else axisy = yend;
        g2.drawLine(x0, axisy, xend, axisy);
        g2.setStroke(new BasicStroke((float)1.));
        
        // Must run before calcTicks and paintTicks, which measure labels with tickfm.
        tickfm = g.getFontMetrics(tickFont);

        // draw axis ticks
        // calculate auto ticks to draw, deal with decimal cases
        calcTicks(lowx, highx, x0, xend);

        // draw ticks
        if (showTicks) {
            // Ticks are still computed when hidden, so w2p and p2w stay valid for plotting data.
            paintTicks(g, bottomFlag, x0, xend);
        }
    }
    
    protected void paintTicks(final Graphics g, final boolean bottomFlag, final int x0, final int xend) {

        // Starting at -10 keeps the first tick and label from being skipped by the spacing checks
        // for pixels near zero.
        int lastDrawnTick = -10;  // pixel value
        int lastDrawnLabel = -10;  // pixel value
        
        g.setFont(tickFont);
        
        if (ticks == null) return;
        
        int tickbegin = axisy;
        int tickend = getTickEnd(bottomFlag);
        int sy = getHorizTickY(bottomFlag);
        
        for (AxisTick at : ticks) {
            // Tick values are pixel positions; ticks outside the painted span are skipped.
            if (at.value < x0 || at.value > xend) continue;
            // enforce min tick spacing
            if (Math.abs(at.value-lastDrawnTick) <= minTickSpacing)
                continue;
            // Spacing is measured from the last drawn tick, not the last candidate, so a run of
            // close ticks thins out evenly.
            lastDrawnTick = at.value;

            // draw tick mark lines
            g.drawLine(at.value, tickbegin, at.value, tickend);

            // draw tick label
            if (at.label != null) {
                // center string at tick
                int w = tickfm.stringWidth(at.label) / 2;
                // Example: a 30 px wide label at pixel 100 starts at 85.
                int sx = at.value - w;

                // enforce min spacing of labels too
                if (sx-lastDrawnLabel >= minLabelSpacing) { 
                    // this string doesn't come too close to last one
                    lastDrawnLabel = sx+(w*2);
                    // lastDrawnLabel holds the right edge, so the next label's left edge is
                    // checked against it.
                    g.drawString(at.label, sx, sy);
                }
            }
        }
    }
    
    public int getTickEnd(final boolean bottomFlag) {
        // location of far end of tick marks
        int tickend;
        if (bottomFlag) tickend = axisy + tickLength;
        else tickend = axisy - tickLength;
        return tickend;
    }
    
    public int getHorizTickY(final boolean bottomFlag) {
        // y location of horizontal tick label
        int sy;
        int yoff = tickfm.getAscent();
        int tickend = getTickEnd(bottomFlag);
        if (bottomFlag) {
            // Below the axis the baseline drops by the ascent so the glyph tops clear the tick
            // end.
            sy = tickend + labelToTick + yoff;
        }
        else {
            // Above the axis the baseline sits just over the tick end; descenders may touch the
            // ticks.
            sy = tickend-labelToTick;
        }
        return sy;
    }
    
    /**
     * Builds ticks at rounded world values. Precondition: px1 != px0, or wpp becomes infinite or
     * NaN.
     */
    protected void calcTicks(final double wx0, final double wx1, final int px0, final int px1) {

        // if ticks already calculated, return without recalulation
        if (ticks!=null) {
            if (lastwx0==wx0 && lastwx1==wx1 &&
                    lastpx0==px0 && lastpx1==px1) {
                // Exact double equality is intended; any change in range rebuilds the ticks.
                return;
            }
        }

        lastpx0 = px0;
        lastpx1 = px1;
        lastwx0 = wx0;
        lastwx1 = wx1;

        // Example: world 0..100 over pixels 50..250 gives wpp 0.5.
        wpp = (wx1-wx0)/(px1-px0);  //wy units per pixel

        // clear the old ticks and (re)calculate new ticks
        if (ticks == null) ticks = new Vector<AxisTick>(10, 10);
        else ticks.clear();

        // figure auto ticks to points on screen
        double twy1 = p2w(px0);
        // tick_spacing pixels past the left edge sets the approximate world step between ticks.
        double twy2 = p2w(px0+tick_spacing);
        
        twy1 = RoundUtil.round(twy1, twy1-twy2);

        // mark off at human-visible levels:
        // first logically compute tick spacing then how many sig digits to get
        // then make string through NumberFormat
        twy2 = p2w(w2p(twy1)+tick_spacing);
        // Round the second tick again, computed from the rounded first tick's pixel, so both share
        // one grid.
        twy2 = RoundUtil.round(twy2, twy1-twy2);
        
        double twydelta = RoundUtil.round(twy2-twy1, twy2-twy1);
        // The step can come out negative, so its sign is dropped before it is added.
        twydelta = Math.abs(twydelta);  // depending on log vs linear screen trails up or down
        twy2 = twy1+twydelta;
        twydelta = RoundUtil.truncVal(twydelta, 1);
        // Significant digits are chosen from the range start, range end and step so labels differ
        // at the step's scale.
        int tick_sigdigitsY = RoundUtil.sigdigits(twy1, p2w(lastpx1), twydelta);
        twy1 = RoundUtil.truncVal(twy1, tick_sigdigitsY);
        twy2 = RoundUtil.truncVal(twy2, tick_sigdigitsY);

        int fracdigits;
        // Integer axes show no decimals once the step is at least one unit.
        if (intAxis && twydelta >= 1.) fracdigits = 0;
        else fracdigits = RoundUtil.fracDigitsFor(lastwx0, lastwx1);
        dfmt.setMaximumFractionDigits(fracdigits);

        // first point point onscreen
        if (w2p(twy1) >= px0) {
            String ls = dfmt.format(twy1);
            ticks.add(new AxisTick(w2p(twy1), ls));
        }
        // The first comparison always passes; the loop then requires pixel positions to strictly
        // increase.
        double lastW2pTwy2 = w2p(twy2)-1000;  // decreasing on screen means we went over already
        // Stops past the right edge, at pixel 0, or when rounding fails to move the tick forward.
        while (w2p(twy2) <= px1 && w2p(twy2) != 0 && w2p(twy2) > lastW2pTwy2) {
            // infinite loop protection above
            lastW2pTwy2 = w2p(twy2);
            if (w2p(twy2) >= px0) {
                // second point onscreen
                twy2 = RoundUtil.truncVal(twy2, tick_sigdigitsY);
                // Truncation can collapse two ticks to one value; the duplicate is skipped.
                if (twy2 != twy1) {
                    String ls = dfmt.format(twy2);
                    ticks.add(new AxisTick(w2p(twy2), ls));
                    twy1 = twy2;
                }
            }

            // calculate next auto tick
            twy2 += twydelta;
        }

        // this means we stopped too early -- check parameters passed to calcTicks
        if (w2p(twy2) <= lastW2pTwy2) {
            // Only logged; the ticks found so far are kept.
            log.debug("Prematurely terminated  calcTicks loop with wx0=" + wx0
            + ", wx1=" + wx1 + ", px0=" + px0 + ", px1=" + px1
            + ", w2p(twy2)=" + w2p(twy2) + "lastW2pTwy2=" + lastW2pTwy2);
        }
    }
    
    /** 
     * Converts World points to Pixel points on the HorizAxis.
     * @param wx X value in world coordinates
     * @return X value in pixel coordinates
     */
    public int w2p(final double wx) {
        // The inner round gives a long; the outer Math.round(float) narrows it to int.
        return lastpx0+Math.round(Math.round((wx-lastwx0)/wpp));
    }
    
    /** 
     * Converts Pixel points to a World coordinate value on the HorizAxis.
     * @param px X value in pixel coordinates
     * @return X value in world coordinates
     */
    public double p2w(final int px) {
        // Inverse of w2p, apart from the rounding to whole pixels.
        return lastwx0+(px-lastpx0)*wpp;
    }
    
}
