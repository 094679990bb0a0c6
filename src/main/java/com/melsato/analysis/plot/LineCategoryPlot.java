/*
 * Line plot whose x axis is a HorizCategoryAxis: the constructor hands the category axis to
 * LinePlot, then stores the category positions and labels and recomputes the limits. calcSize
 * takes the x limits from the category axis's padded span and rounds only the y limits. The
 * preferred width comes from the category axis's label-based estimate.
 */
package com.melsato.analysis.plot;

import java.awt.Dimension;
import java.util.List;

/**
 * A special case of LinePlot where the X axis is constrained by categories.
 */
public class LineCategoryPlot extends LinePlot {

//---------------------------------- FIELDS ----------------------------------

    protected HorizCategoryAxis cataxis;
    
    
//---------------------------- PUBLIC METHODS ----------------------------------

    public LineCategoryPlot(final List<DataTrace> traces, final boolean drawMarkers, final float[] catX, final String[] catLabel) {
        super(traces, drawMarkers, new HorizCategoryAxis(), new VertAxis());
        
        this.cataxis = (HorizCategoryAxis)xaxis;
        cataxis.setCategories(catX, catLabel);
        calcSize();
    }

    public Dimension getPreferredSize() {
        Dimension d = new Dimension(super.getPreferredSize());
        // Width becomes (categories+1) times (longest label + minLabelSpacing); e.g. 3 categories,
        // a 40 px label and spacing 10 give 4*50 = 200.
        d.width = cataxis.getPreferredWidth(this);
        return d;
    }
    
    
    protected void calcSize() {
        // While the LinePlot constructor runs, cataxis is still null, so this override returns;
        // the constructor calls it again once categories are set.
        if (cataxis == null) return;
        tickfm = getFontMetrics(cataxis.tickFont);

        growLims();
        // The x range grown from the traces is replaced by the category span padded by half a
        // spacing each side.
        trueLims.lx =  cataxis.getMinX();
        trueLims.ux = cataxis.getMaxX();
        
        trueLims.ly = roundLim(trueLims.ly, trueLims.uy);
        trueLims.uy = roundLim(trueLims.uy, trueLims.ly);
        
        curLims.setFrom(trueLims);
        
        // figure how much room the axis would want
        yaxisWidth = ((VertAxis)yaxis).getPreferredWidth(this);
        xaxisHeight = ((HorizAxis)xaxis).getPreferredHeight(this);

        calcSizeDone = true;
    }

    public String toString() {
        return "LineCategoryPlot[traces=" + getData().size() + ", lims=" + trueLims + ']';
    }
    
    
}
