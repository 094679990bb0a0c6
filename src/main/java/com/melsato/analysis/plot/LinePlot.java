package com.melsato.analysis.plot;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;
import java.util.Vector;

/**
 * The plotting panel for line plots.
 */
public class LinePlot extends GenericPlot {

//---------------------------------- FIELDS ----------------------------------

    private List<DataTrace> traces;
    /**
     * Markers are squares markerSize pixels wide around each point.
     */
    private boolean drawMarkers;  // true to mark data points
    private int markerSize = 7;
    private float lineWidth = 1.6f;
    
//--------------------------- CONSTRUCTORS ---------------------------------

    /**
     * Construct the plot with data traces.
     * @param traces the traces to display on the graph
     * @param drawMarkers true to mark data points
     */
    public LinePlot(final Vector<DataTrace> traces, final boolean drawMarkers) {

        super(new HorizAxis(), new VertAxis());
        this.traces = traces;
        // Every trace needs at least one y value, since the sort reads the last one.
        sortTraces();
        this.drawMarkers = drawMarkers;

        calcSize();
    }
    

    public LinePlot(final List<DataTrace> traces, final boolean drawMarkers, final Axis xaxis, final Axis yaxis) {
        super(xaxis, yaxis);
        this.traces = traces;
        sortTraces();
        this.drawMarkers = drawMarkers;

        calcSize();
    }
    
//---------------------------- PUBLIC METHODS ----------------------------------

    public void setLineWidth(final float f) { lineWidth = f; }
    public float getLineWidth() { return lineWidth; }

    public List<DataTrace> getData() { return traces; }
    
    public void setData(final Vector<DataTrace> dataTraces) {
        // The new traces are not sorted, unlike in the constructors and addTrace.
        this.traces = dataTraces;
        calcSize();
    }


    public void setMarkerSize(final int i) { markerSize = i; }
    public int getMarkerSize() { return markerSize; }


    // auto updates with new data
    public void addTrace(final DataTrace trace) {
        traces.add(trace);
        sortTraces();
        calcSize();
    }
    
    /**
     * Selection-style swap sort, O(n^2); the order sets paint order, so lower-ending traces draw
     * on top.
     */
    protected void sortTraces() {
        // sort traces by endpoint, highest last y value first.
        for (int i=0; i<traces.size()-1; ++i) {
            for (int j=i+1; j<traces.size(); ++j) {
                DataTrace dtj = traces.get(j);
                double yj = dtj.y[dtj.y.length-1];
                DataTrace dti = traces.get(i);
                double yi = dti.y[dti.y.length-1];
                if (yj > yi) {
                    DataTrace swap = dti;
                    traces.set(i,dtj);
                    traces.set(j,swap);
                }
            }
        }
    }
    
    public static double roundLim(final double unround, final double relTo) {
        // typically used for stretching our limits down to axis round numbers
        double delta = (unround-relTo)*0.15;
        return RoundUtil.round(unround, delta);
    }

    @Override
    protected void calcSize() {

        super.calcSize();
        
        // figure the axes have the same round numbers as the traces
        growLims();
        // Each bound is rounded against the other in order, so uy sees the already rounded ly.
        trueLims.lx = roundLim(trueLims.lx, trueLims.ux);
        trueLims.ly = roundLim(trueLims.ly, trueLims.uy);
        trueLims.ux = roundLim(trueLims.ux, trueLims.lx);
        trueLims.uy = roundLim(trueLims.uy, trueLims.ly);
        curLims.setFrom(trueLims);
        
    }


//--------------------------- INTERNAL METHODS ------------------------------


    // expands the true limits to include current dataset
    // subclasses should only call after creating the model (traces)
    protected void growLims() {
        
        // Called from the super constructor before traces is set, so null must be tolerated.
        if (traces == null) return;
        int nt = traces.size();
        for (int i = 0; i < nt; ++i) {
            DataTrace t = traces.get(i);
            int np = t.x.length;  // number of points
            for (int j = 0; j < np; ++j) {
                // Double.MAX_VALUE marks a missing point and is excluded from the limits.
                if (t.x[j] == Double.MAX_VALUE || t.y[j] == Double.MAX_VALUE) continue;
                trueLims.growMcr(t.x[j], t.y[j]);
            }
        }
    }
    
    public void paintData(final Graphics g) {
        paintData(g, traces, xaxis, yaxis, lineWidth, drawMarkers, markerSize);
    }

    public static void paintData(final Graphics g, final List<DataTrace> traces,
            final Axis xaxis, final Axis yaxis, final float lineWidth,
            final boolean drawMarkers, final int markerSize) {
        // actual paint points
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(lineWidth));
        
        // Return values are discarded.
        xaxis.getAxisP0();
        xaxis.getAxisP1();

        if (traces == null) return;

        int nt = traces.size();
        // draw each data vector
        for (int i = 0; i < nt; ++i) {

            DataTrace t = traces.get(i);
            g.setColor(t.color);

            // plot the pairs in the above line
            int np = t.x.length;  // number of points
            // Lines join consecutive valid points; missing points are bridged, not broken.
            int lastValid = -1;
            int lastpx = 0, lastpy = 0;  // placholder to draw line toward
            for (int j = 0; j < np; ++j) {
                if (t.x[j] == Double.MAX_VALUE || t.y[j] == Double.MAX_VALUE) continue;

                int px = xaxis.w2p(t.x[j]);
                int py = yaxis.w2p(t.y[j]);

                if (drawMarkers) paintMarker(g2, markerSize, px, py);

                // draw the line to the marker
                if (lastValid > -1) {
                    drawLine(g2, lastpx, lastpy, px, py);
                }
                lastValid = j;
                lastpx = px; lastpy = py;
            }
        }
    }

    public static void paintMarker(final Graphics g, final int markerSize, final int px, final int py) {
        // Integer halving; an even size puts the square one pixel right and down of center.
        int half = markerSize / 2;
        fillRect(g, px - half, py - half, markerSize, markerSize);
    }
    
    @Override
    public String toString() { return "LinePlot[traces=" + traces.size() + ", lims=" + trueLims + ']'; }
    
}
