/*
 * Line traces drawn over a master GenericPlot, sharing its x axis but scaled against their own
 * right VertAxis. setData stores the traces and calls calcSize, which resets the y range to 0..1,
 * widens it by each valid y value in growLims, rounds both ends, and copies them to the current
 * limits. paintData hands the traces to LinePlot.paintData with the master's x axis and this
 * overlay's right axis.
 */
package com.melsato.analysis.plot;

import java.awt.Graphics;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class OverlayLinePlot extends OverlayPlot {

    private Vector<DataTrace> traces;

    private boolean drawMarkers = false;
    private int markerSize = DEFAULT_MARKER_SIZE;
    private float lineWidth = 1.6f;

    public static final int DEFAULT_MARKER_SIZE = 4;
    
    
    public OverlayLinePlot(final GenericPlot master, final String[] mouseLabels) {
        super(master, new VertAxis(), mouseLabels);
    }
    
    public OverlayLinePlot(final GenericPlot master) {
        super(master, new VertAxis(), null);
    }
    
    /**
     * The marker size is only used when markers are drawn.
     */
    public void setDrawMarkers(final boolean b, final int size){ 
        drawMarkers=b; markerSize=size;
    }
    
    public boolean isDrawMarkers() { return drawMarkers; }
    
    
    public void setData(final Vector<DataTrace> v) {
        traces=v;
        calcSize();
    }
    
    public Vector<DataTrace> getData() { return traces; }

    protected void calcSize() {
        // Starting at 0 and 1 keeps that range inside the limits; e.g. y values 5..9 still give
        // truemin 0.
        truemin = 0;
        truemax = 1;
        
        growLims();
        // roundLim rounds with a delta of 15% of the span; truemax is rounded against the already
        // rounded truemin.
        truemin = LinePlot.roundLim(truemin, truemax);
        truemax = LinePlot.roundLim(truemax, truemin);
        curmin = truemin;
        curmax = truemax;
    }
    
    // expands the true limits to include current dataset
    // subclasses should only call after creating the model (traces)
    protected void growLims() {
        
        if (traces == null) return;
        int nt = traces.size();
        for (int i = 0; i < nt; ++i) {
            DataTrace t = traces.get(i);
            // The count comes from y, while x is indexed the same way.
            int np = t.y.length;  // number of points
            for (int j = 0; j < np; ++j) {
                // A Double.MAX_VALUE in either coordinate marks a gap point, left out of the
                // limits as it is in LinePlot.
                if (t.x[j] == Double.MAX_VALUE || t.y[j] == Double.MAX_VALUE) continue;
                
                // grow limits
                if (t.y[j] < truemin)
                    truemin = t.y[j];
                if (t.y[j] > truemax)
                    truemax = t.y[j];
            }
        }
    }

    public void paintData(final Graphics g) {
        // Using the master's x axis lines the overlay up horizontally with the main plot.
        LinePlot.paintData(g, traces, master.xaxis, rightAxis, lineWidth, drawMarkers, markerSize);
    }

    public void writeTSV(final PrintWriter output) throws IOException {
        
    }
}
