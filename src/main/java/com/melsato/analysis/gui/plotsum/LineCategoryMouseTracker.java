/*
 * Extends a mouse tracker for a category line plot with a legend column: it inserts a new column 0
 * and puts a line swatch on row i+1 for each trace i, leaving row 0 without a swatch. The swatches
 * use the plot's line width and marker size, so they match the drawn lines; the column is inserted
 * even when there are no traces.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.gui.util.LegendLine;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.plot.DataTrace;
import com.melsato.analysis.plot.LineCategoryPlot;

import java.util.List;

public class LineCategoryMouseTracker extends MouseTracker {

    public LineCategoryMouseTracker(
        LineCategoryPlot picture, int maxDigits 
    ) {   
        super( picture, maxDigits );
        
        // sprinkle the traces into the existing MouseTracker
        List<DataTrace> traces = picture.getData();
        
        TableLayout tl = (TableLayout) getLayout();
        tl.insertColumn( 0 );
        
        float lineWidth = picture.getLineWidth();
        int markerSize = picture.getMarkerSize();
        
        for ( int i = 0; i < traces.size(); i++ ) {
            DataTrace trace = traces.get( i );
            LegendLine ll = new LegendLine( lineWidth, trace.color, markerSize );
            add( ll, tlc( i+1, 0 ) );
        }
    }

    @Override
    protected TableLayoutConstraint tlc( int row, int col ) {
        return new TableLayoutConstraint( row, col );
    }
    
    @Override
    public String toString() {
        return "LineCategoryMouseTracker[]";
    }
}
