package com.melsato.analysis.plot;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Shows auxillary information, with its own right axis, on another plot area.
 */
public abstract class OverlayPlot {
    
    // --------------------------------- FIELDS ----------------------------------
    
    protected VertAxis rightAxis;
    protected String[] mouseLabels;
    protected GenericPlot master;  // the rest of the plot
    
    protected String rightAxisLabel=null;// set by user
    
    // limits
    protected double truemin=0, truemax=1;  // min and max in Y
    /**
     * Set separately from the true limits so the view can zoom within them.
     */
    protected double curmin=0, curmax=1;    // the values on screen right now

    
    public OverlayPlot(final GenericPlot master, final VertAxis rightAxis, final String[] mouseLabels) {
        this.master=master; this.rightAxis=rightAxis; this.mouseLabels=mouseLabels;
    }
    
    public abstract void paintData(final Graphics g);
    
    public void setRightAxisLabel(final String s) { rightAxisLabel=s; }
    public String getRightAxisLabel() { return rightAxisLabel; }
    public void setMouseLabels(final String[] s) { mouseLabels=s; }
    public String[] getMouseLabels() { return mouseLabels; }
    public void setRightAxis(final VertAxis va) { rightAxis=va; }
    public VertAxis getRightAxis() { return rightAxis; }
    
    // set the min and max value possible for this overlay and the range currently seen
    public void setTrueLimits(final double min, final double max) { truemin=min;truemax=max; setCurLimits(min,max); }
    public void setCurLimits(final double min, final double max) { curmin=min;curmax=max; }
    
    // draw the right axis label, right-aligned at px
    public void paintLabels(final Graphics g, final int px, final int py) {
        
        if (rightAxisLabel == null) return;
        // Uses the master's metrics, so the master must already have painted.
        FontMetrics fm = master.axisfm;
        int w = fm.stringWidth(rightAxisLabel);
        
        g.setFont(master.axisFont);
        g.setColor(master.getForeground());
        g.drawString(rightAxisLabel, px-w, py);
    }
    
    public int getMyNLines() { return mouseLabels==null ? 0 : mouseLabels.length; }
    public String getMyPrefix(final int nline) {
        // Lines past the label array return an empty prefix.
        return mouseLabels!=null && nline < mouseLabels.length ? mouseLabels[nline] : "";
    }
    
    // return a string representation of the pixel location
    public String p2s(final int nline, final int px, final int py) {
        
        // did mouse pixel point exceed true mins or maxes?
        double val = rightAxis.p2w(py);
        // Values outside the true range show blank rather than an extrapolated number.
        if (val < truemin) return "";
        if (val > truemax) return "";
        return ""+master.dfmt.format(val);
    }
    
    public String toString() { return "OverlayPlot[lims=" + truemin + "," + truemax + ']'; }
    
}
