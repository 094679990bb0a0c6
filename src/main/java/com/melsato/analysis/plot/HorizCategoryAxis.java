package com.melsato.analysis.plot;

import com.melsato.analysis.gui.util.Mcr;

import java.util.Vector;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Code to draw an horizontal axis based on certain set categories.
 */
public class HorizCategoryAxis extends HorizAxis {

//---------------------------------- FIELDS ----------------------------------

    private static final Log log = LogFactory.getLog(HorizCategoryAxis.class);
    
    // category names, corresponding to x values
    private float[] catX;
    /**
     * Parallel to catX: catLabel[i] names the category at catX[i].
     */
    private String[] catLabel;
    private float minX = 0;
    private float maxX = 0;
    /**
     * Half the mean category span; pads both range ends and bounds the hit distance in p2category.
     */
    private float space;  // this implementation has data points centered on category ticks, single ended viz margin
    
    
    /**
     * When true, one colliding label clears every tick, leaving ticks null.
     */
    protected boolean allOrNothingLabels = false;
    
    
//---------------------------- PUBLIC METHODS ----------------------------------
    
    /** True to draw all axis labels or none.  False is mostly visible labels. */
    public void setAllOrNothingLabels(final boolean b) {
        this.allOrNothingLabels = b;
    }
    
    public double getMinX() {
        return minX;
    }
    
    public double getMaxX() {
        return maxX;
    }
    
    public String getCategory(final int index) {
        return catLabel[index]; 
    }
    
    public float getX(final int index) {
        return catX[index]; 
    }
    
    public float[] getX() { return catX; }
    
    // category names
    public String[] getCategories() { return catLabel; }
    
    public void setCategories(final float[] x, final String[] labels) {
        
        // Null input keeps the previous categories and limits.
        if (x == null || labels == null) return;
        
        // Rejected arrays are not stored, so the categories, minX, maxX and space keep their old
        // values.
        if (x.length == 0 || x.length != labels.length) {
            log.warn("HorizCategoryAxis sent mismapping between x and category");
            return;
        }
        catX = x;
        catLabel = labels;
        
        space = 0;
        minX = x[0]; maxX = x[0];
        for (int i = 1; i < x.length; ++i) {
            if (x[i] < minX) minX = x[i];
            if (x[i] > maxX) maxX = x[i];
        }
        // Example: x 0..9 with 10 entries gives 0.9, halved to 0.45, so limits are -0.45..9.45.
        space = (maxX-minX)/x.length;  // half because single ended
        space /= 2;
        // A single category or equal x values would give zero width; half a unit each side is used
        // instead.
        if (space == 0) space = .5f;
        minX -= space;
        maxX += space;
    }
    
    /** How much might a given X value be allowed to be, in either direction?
     */
    public void setSpace(final float d) {
        space = d;
    }
    
    public void setLongLabel() {
        // find the longest label
        int longest = 0;
        String longestLabel = "";
        for (String aCatLabel : catLabel) {
            // Needs tickfm set first, for instance by getPreferredWidth.
            int one = tickfm.stringWidth(aCatLabel);
            if (one > longest) {
                longest = one;
                longestLabel = aCatLabel;
            }
        }
        setLongLabel(longestLabel);  // global label is the longest tickmark label
    }

    /** Estimate how much width is needed for this category axis.
     */
    public int getPreferredWidth(final JComponent owner) {
        // what is preferred width, based strictly on axis?
        // need horizontal space of: longest string, times number of data points,
        // plus margins for each viz.
        // this number is therefore likely to be wrong, would need to be set from
        // outside to avoid cascading errors.

        // first the longest string, plus margins
        tickfm = owner.getFontMetrics(tickFont);
        setLongLabel();
        int longest = tickfm.stringWidth(longLabel)+minLabelSpacing;

        // each data point and spaces for seperation
        return (catX.length+1)*longest;
    }
    
    /** Determine if two X ranges come closer than the minimum label spacing. 
     */
    public boolean cross(final int x00,final int x01,final int x10,final int x11) {
        // First range ends a full spacing before the second starts: no overlap.
        if (x01+minLabelSpacing <= x10) return false;
        if (x11+minLabelSpacing > x00) return true;
        return false;
    }
    
    /** Change, if possible, the world limits of the MCR to include just the maximum number
     * of the data points' labels.  Where there not enough of the data points can
     * fit in the MCR, will remain unchanged and labels may be hidden.
     */
    public void toJustVisibleLabels(final Mcr mcr) {

        // search for the limits we'd like to use
        double newWpp = justVisibleWpp();
        // Leaves mcr unchanged when no spacing could be found.
        if (Double.isNaN(newWpp)) return;

        // otherwise reset the MCR and ticks
        // can clamp this again for labels, to cover the new labels?
        int pwidth = lastpx1-lastpx0;
        double wwidth = newWpp * pwidth;
        // Rescales around the current center so the view stays centered.
        double center = (mcr.ux+mcr.lx)/2;
        mcr.lx = center-wwidth/2;
        mcr.ux = center+wwidth/2;
        // Recomputes with the new range; the changed lx and ux defeat the tick cache.
        calcTicks(mcr.lx, mcr.ux, lastpx0, lastpx1);
    }
    
    /** Get the width per pixel that'd give just enough room for the labels.
     * @return the new WPP value, or NaN if no search possible.
     */
    public double justVisibleWpp() {

        // A single category has no spacing to search.
        if (catX.length < 2) return Double.NaN;
        // examine the wpp where just enough room for the labels.
        int widest = 0;
        double dx = 0;
        for (int i=0; i<catX.length; ++i) {
            // The spacing next to the widest label sets the scale.
            int w = tickfm.stringWidth(catLabel[i]);
            if (w > widest) {
                widest = w;
                if (i>0) dx=getX(i)-getX(i-1);
                else dx=getX(i+1)-getX(i);
            }
        }
        widest += minLabelSpacing;
        // Assigns the shared wpp before the limits are changed; the caller recomputes it in
        // calcTicks.
        wpp = dx/widest;
        return wpp;
    }
    
    protected void calcTicks(final double wx0, final double wx1, final int px0, final int px1) {

        // if ticks already calculated, return without recalulation
        if (ticks != null) {
            if (lastwx0 == wx0 && lastwx1 == wx1 &&
                    lastpx0 == px0 && lastpx1 == px1) { return; }
        }

        lastpx0 = px0;
        lastpx1 = px1;
        lastwx0 = wx0;
        lastwx1 = wx1;

        // Same mapping as the linear axis; ticks are placed only at category x values.
        wpp = (wx1 - wx0) / (px1 - px0);  //wy units per pixel

        // clear the old ticks and (re)calculate new ticks
        if (ticks == null) ticks = new Vector<AxisTick>(10, 10);
        else ticks.clear();

        int lastLabelBegin = 0;
        int lastLabelEnd = 0;
        for (int i = 0; i < catX.length; ++i) {
            int px = w2p(catX[i]);
            // Only categories left of pixel 0 are dropped; ones past the right edge still get
            // ticks.
            if (px < 0) continue;
            AxisTick at = new AxisTick(px, "");
            
            int w = tickfm.stringWidth(catLabel[i]);
            w /= 2;
            int labelBegin = px-w;
            int labelEnd = px+w;
            // lastLabelEnd of 0 marks that no label has been placed yet.
            if (lastLabelEnd == 0) {
                at.label = catLabel[i];
                lastLabelBegin = labelBegin;
                lastLabelEnd = labelEnd;
            }
            else if (!cross(labelBegin, labelEnd, lastLabelBegin, lastLabelEnd)) {
                at.label = catLabel[i];
                lastLabelBegin = labelBegin;
                lastLabelEnd = labelEnd;
            }
            else if (allOrNothingLabels) { ticks.clear(); ticks=null; return; }
            // The tick is kept even when its label was dropped; its label stays empty.
            ticks.add(at);
        }
    }
    
    /** Which index of the category matches the given pixel value?
     * @return The index value
     */
    public int p2category(final int px) {
        
        double wx = p2w(px); 
        double smallDist = Double.MAX_VALUE;
        int closest = -1;
        for (int i = 0; i < catX.length; ++i) {
            double dist = Math.abs(catX[i]-wx);
            // Only categories within two spaces of the pointer count; otherwise -1 is returned.
            if (dist < smallDist && dist < 2*space) {
                smallDist = dist;
                closest = i;
            }
        }
        return closest;
    }
}
