package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.plot.DataTrace;
import com.melsato.analysis.plot.LineCategoryPlot;

import java.util.List;

public class LineSumTabPlot extends LineCategoryPlot {

    private String [] trackerPrefix;

    public LineSumTabPlot(
        List<DataTrace> traces, 
        float [] x, 
        String [] categories,
        String [] mouseLabels
    ) {
        super( traces, true, x, categories ); 
        
        // mouseLabels needs at least traces.size()+1 entries, or filling trackerPrefix overruns
        // the array.
        trackerPrefix = new String[ mouseLabels.length ];
        trackerPrefix[0] = mouseLabels[0];
        
        for ( int i = 0; i < traces.size(); i++ ) {
            DataTrace dt = traces.get( i );
            // Trace labels replace the remaining mouse labels, so line i+1 is named after trace i.
            trackerPrefix[i+1] = dt.label;
        }
    }
    
    @Override
    public int getNLines() { 
        return 1 + getData().size();
    }    
    
    @Override
    public String getPrefix( int nline ) {
        return trackerPrefix[nline];
    } 
    
    @Override
    public String p2s( int nline, int px, int py ) {   
        int index = cataxis.p2category( px );
        // A cursor outside every category gives empty text.
        if ( index < 0 ) return "";
        
        if ( nline == 0 ) return cataxis.getCategory( index );
        
        DataTrace trace = getData().get( nline-1 );
        
        double val = trace.y[index];
        return "" + dfmt.format( val );
    }     
}
