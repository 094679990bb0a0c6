/*
 * Extends a mouse tracker for a clumped histogram with a legend column: it inserts a new column 0
 * and puts one colored bar swatch there for each bar of the first clump. Swatch i goes on row i+1,
 * leaving row 0 without a swatch. A plot with no clumps keeps the tracker unchanged.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.gui.util.LegendBar;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.analysis.plot.HistoDatable;

import java.util.List;

public class HistoClumpCategoryMouseTracker extends MouseTracker {

    public HistoClumpCategoryMouseTracker(
        HistoClumpPlot picture, int maxDigits 
    ) {   
        super( picture, maxDigits );
        
        // sprinkle the traces into the existing MouseTracker
        List<HistoDatable> histoDatas = picture.getClumps();
        // A plot with no clumps gets no legend column.
        if ( histoDatas.isEmpty() ) return;
        // Colors come from the first clump only.
        HistoDatable hd = histoDatas.get(0);
        
        TableLayout tl = (TableLayout) getLayout();
        // The new column pushes the tracker's existing cells one column right.
        tl.insertColumn( 0 );
        for ( int i = 0; i < hd.getNumBars(); i++ ) {
            LegendBar lb = new LegendBar( hd.getBarColor(i), picture );
            add( lb, tlc( i+1, 0 ) );
        }
    }

    @Override
    protected TableLayoutConstraint tlc( int row, int col ) {
        return new TableLayoutConstraint( row, col );
    }
    
    @Override
    public String toString() { 
        return "HistoClumpCategoryMouseTracker[]";
    }
}
