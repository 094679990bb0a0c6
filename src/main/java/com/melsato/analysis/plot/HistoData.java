package com.melsato.analysis.plot;

import com.melsato.analysis.gui.util.Finalizable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the collection of bars in a histogram. Includes min and max barHeight and x values.
 */
public class HistoData implements Finalizable, HistoDatable {
    private final Log log = LogFactory.getLog(getClass());

    private static final char PPI_FLOW_ID = 'P';

    private List<HistoRec> bars;
    /**
     * x range of the bars as values, pixels depend on width
     */
    protected float xmax = 1f, xmin;
    /**
     * height range of the bars
     */
    protected float heightmax = 1f, heightmin;
    protected float barDelta = 1f; // x range of a bar
    protected float barSpace; // space above each bar

    protected float[] heightLookup;

    protected float fixXmax = Float.MAX_VALUE;

    /**
     * Create histogram data with X factored by barDelta
     */
    public HistoData(List<HistoRec> bars, float barDelta) {
        this.bars = bars;
        this.barDelta = barDelta;
        update();
    }

    /**
     * tell all memory entries that garbage is coming
     */
    @Override
    public void finalize() {
        // Clearing also empties a list passed in by the caller, which any copy sharing that list
        // would see.
        bars.clear();
        heightLookup = null;
        try {
            super.finalize(); // not guaranteed to get invoked
        } catch (Throwable t) {
            log.warn(t.getMessage(), t);
        }
    }

    /**
     * Recomputes all ranges on every add, so each add costs time proportional to the bar count.
     */
    public void addBar(HistoRec bar) {
        if (bars == null) {
            bars = new Vector<>();
        }
        bars.add(bar);
        update();
    }

    @Override
    public float getHeight(float atX) {
        // The index rounds to the nearest multiple of barDelta, so with barDelta 2 an atX of 2.9
        // reads slot 1. Anything outside the table reads as 0.
        int id = Math.round(atX / barDelta);
        if (id < 0) {
            return 0f;
        }
        if (id >= heightLookup.length) {
            return 0f;
        }
        return heightLookup[id];
    }

    /**
     * Get X position of closest bar, based on barDelta as factor.
     */
    @Override
    public float getX(float atX) {
        // Snaps to the nearest multiple of barDelta: with barDelta 2, an atX of 2.9 gives 2.
        int mult = Math.round(atX / barDelta);
        return mult * barDelta;
    }

    @Override
    public float getMaxHeight() {
        return heightmax;
    }

    @Override
    public float getMinHeight() {
        return heightmin;
    }

    public void setMaxHeight(float val) {
        heightmax = val;
    }

    public void setMinHeight(float val) {
        heightmin = val;
    }

    @Override
    public float getSumHeight() {
        float sum = 0.0f;
        for (HistoRec histoRec : bars) {
            sum += histoRec.height;
        }
        return sum;
    }

    @Override
    public float getMaxX() {
        return (xmax);
    }

    @Override
    public float getMinX() {
        return (xmin);
    }

    @Override
    public float getBarDelta() {
        return (barDelta);
    }

    @Override
    public float getBarSpace() {
        return (barSpace);
    }

    /**
     * Only stores the value. Call update afterwards, or the lookup table still uses the old
     * spacing.
     */
    @Override
    public void setBarDelta(float delta) {
        barDelta = delta;
    }

    @Override
    public void setBarSpace(float space) {
        barSpace = space;
    }

    @Override
    public java.awt.Color getBarColor(int i) {
        return (getHistoBar(i).getColor());
    }

    /**
     * Retrieve draw code
     *
     * @param i which entry of plot
     * @return the draw code
     */
    @Override
    public int getDrawCode(int i) {
        return (getHistoBar(i).getDrawCode());
    }

    @Override
    public float getBarX(int i) {
        return (getHistoBar(i).getX());
    }

    @Override
    public float getBarHeight(int i) {
        return (getHistoBar(i).getHeight());
    }

    @Override
    public void setBarColor(int i, java.awt.Color c) {
        getHistoBar(i).setColor(c);
    }

    /**
     * Changing a bar does not refresh the ranges or the lookup table; update must be called.
     */
    @Override
    public void setBarHeight(int i, float f) {
        getHistoBar(i).setHeight(f);
    }

    @Override
    public void setBarX(int i, float f) {
        getHistoBar(i).setX(f);
    }

    @Override
    public int getNumBars() {
        return bars.size();
    }

    /**
     * HistoBar object for an entry.
     *
     * @param i entry
     * @return the HistoBar
     */
    public HistoRec getHistoBar(int i) {
        return (bars.get(i));
    }

    /**
     * Float.MAX_VALUE means not forced, so passing it releases a forced maximum.
     */
    public void setXmax(float forceX) {
        fixXmax = forceX;
        update(); // xmax changes
    }

    /**
     * update min, max values and other parms
     */
    @Override
    public void update() {
        // Float.MIN_VALUE is the smallest positive float, not the most negative. With only
        // negative x values xmax stays at that sentinel and is then reset to 1.
        xmax = Float.MIN_VALUE;
        xmin = Float.MAX_VALUE;
        // Heights start at 1 and 0, so heightmax is never below 1 and heightmin never above 0,
        // even for an empty or all-small list.
        heightmax = 1f;
        heightmin = 0f;
        heightLookup = null;

        // With no list the lookup table stays null, so getHeight throws until bars are set.
        if (bars == null) {
            return;
        }

        for (HistoRec bar : bars) {
            if (bar.x > xmax) {
                xmax = bar.x;
            }
            if (bar.x < xmin) {
                xmin = bar.x;
            }
            if (bar.height > heightmax) {
                heightmax = bar.height;
            }
            if (bar.height < heightmin) {
                heightmin = bar.height;
            }
        }
        if (xmin == Float.MAX_VALUE) {
            xmin = 0f;
        }
        if (xmax == Float.MIN_VALUE) {
            xmax = 1f;
        }
        // A forced xmax replaces the computed one even when it is below xmin. The swap that
        // follows then turns it into the minimum.
        if (fixXmax != Float.MAX_VALUE) // may force xmax
        {
            xmax = fixXmax;
        }
        if (xmax < xmin) {
            float swap = xmax;
            xmax = xmin;
            xmin = swap;
        }

        // explode out list by barDelta factor to provide rapid height lookup
        int explodeCount = 1 + Math.round(Math.round(Math.ceil(xmax / barDelta)));
        // The table spans index 0 to ceil(xmax/barDelta), so with xmax 7.5 and barDelta 2 it holds
        // 5 slots. A bar whose x is negative or beyond a forced xmax has no slot; getHeight reads
        // 0 there.
        heightLookup = new float[explodeCount];
        for (HistoRec bar : bars) {
            // Bars use floor here, but getHeight rounds, so a bar at x 2.9 with barDelta 1 fills
            // slot 2 while a query at 2.9 reads slot 3. When two bars land in one slot, the later
            // one in list order wins.
            int id = Math.round(Math.round(Math.floor(bar.x / barDelta)));
            if (id >= 0 && id < explodeCount) {
                heightLookup[id] = bar.height;
            }
        }
    }

    /**
     * Dump data to log
     */
    public void dump() {
        for (HistoRec bar : bars) {
            log.error(bar);
        }
    }

    /**
     * Copy of data; the bar objects themselves are shared with this instance.
     */
    public HistoData copy() {
        List<HistoRec> barClone = new ArrayList<>(getNumBars());
        for (int i = 0; i < getNumBars(); i++) {
            barClone.add(getHistoBar(i));
        }

        return new HistoData(barClone, getBarDelta());
    }

    /**
     * Subtract two histogram data sets, for example to show difference in height data between
     * two histograms desired for a horizontal axis.
     *
     * @param subtrahend the histogram data to be subtrahend
     * @param flowIds    for each bar a code indicating the process DNA or Protein; bars coded
     *                   as protein or beyond the array are copied unchanged
     * @return a new histogram containing the difference
     */
    public HistoData subtract(HistoData subtrahend, char[] flowIds) {
        List<HistoRec> subtractBars = new ArrayList<>(getNumBars());
        for (int i = 0; i < getNumBars(); i++) {
            // Only bars coded other than PPI_FLOW_ID and paired with a subtrahend bar at the same
            // index are differenced. Matching is by index, not by x.
            if ((i < flowIds.length) && (flowIds[i] != PPI_FLOW_ID)) {
                if ((subtrahend != null) && (i < subtrahend.getNumBars())) {
                    HistoRec hr = new HistoRec(getHistoBar(i).getX(),
                            (getHistoBar(i).getHeight() - subtrahend.getHistoBar(i).getHeight()), getBarColor(i));
                    subtractBars.add(hr);
                } else {
                    HistoRec hr = new HistoRec(getHistoBar(i).getX(), getHistoBar(i).getHeight(),
                            getBarColor(i));
                    subtractBars.add(hr);
                }
            } else {
                HistoRec hr = new HistoRec(getHistoBar(i).getX(), getHistoBar(i).getHeight(),
                        getBarColor(i));
                subtractBars.add(hr);
            }
        }
        // The result always uses a bar spacing of 1, whatever this instance's barDelta is. Draw
        // codes are not carried over.
        return new HistoData(subtractBars, 1f);
    }
}
