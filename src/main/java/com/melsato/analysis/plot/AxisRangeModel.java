package com.melsato.analysis.plot;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Exposes a plot axis as a 0-100 percent scroll model. The union of the true data limits and the
 * current view limits maps to 0..100.
 */
public class AxisRangeModel extends DefaultBoundedRangeModel
{
    public static final int XAXIS = 0;
    public static final int YAXIS = 1;

    private GenericPlot plot;
    private int whichAxis;

    public AxisRangeModel( final GenericPlot pPlot,
                           final int pWhichAxis )
    {
        plot = pPlot;
        whichAxis = pWhichAxis;
    }

    private double getCurLower()
    {
        if ( whichAxis == XAXIS ) {
            return plot.getHorizAxis().mcr.lx;
        } else {
            return plot.getVertAxis().mcr.ly;
        }
    }

    private double getCurUpper()
    {
        if ( whichAxis == XAXIS ) {
            return plot.getHorizAxis().mcr.ux;
        } else {
            return plot.getVertAxis().mcr.uy;
        }
    }

    private double getTrueLower()
    {
        if ( whichAxis == XAXIS ) {
            return plot.getTrueLims().lx;
        } else {
            return plot.getTrueLims().ly;
        }
    }

    private double getTrueUpper()
    {
        if ( whichAxis == XAXIS ) {
            return plot.getTrueLims().ux;
        } else {
            return plot.getTrueLims().uy;
        }
    }

    /**
     * Example: true range 0..200 with view starting at 50 gives 25. For the Y axis the value is
     * mirrored so the top of the data is 0, since scrollbars grow downward.
     */
    public int getValue()
    {
        double low = getTrueLower();
        double posn = getCurLower() - low;
        if ( posn < 0 ) {
            low = getCurLower();
            posn = 0;
        }

        double range = Math.max( getTrueUpper(), getCurUpper() ) - low;
        if ( range == 0 ) {
            return 0;
        }

        int ans = Math.round( Math.round( ( posn / range ) * 100 ) );

        if ( whichAxis == YAXIS ) {
            ans = 100 - ( ans + getExtent() );
        }

        return ans;
    }

    /**
     * View width as a percent of the union of true and view ranges, never below 2 so the thumb
     * stays visible. An empty range counts as 100.
     */
    public int getExtent()
    {
        double lower = getTrueLower();
        double posnLow = getCurLower();
        if ( posnLow < lower ) {
            lower = posnLow;
        }

        double upper = getTrueUpper();
        double posnUpper = getCurUpper();
        if ( posnUpper > upper ) {
            upper = posnUpper;
        }

        double range = upper - lower;
        if ( range == 0 ) {
            return 100;
        }

        int extent = Math.round( Math.round( ( ( posnUpper - posnLow ) / range ) * 100 ) );
        if ( extent < 2 ) {
            return 2;  // force extent to be no smaller than 2 percent
        }

        return extent;
    }

    public void setValue( final int n )
    {
        if ( whichAxis == XAXIS ) {
            setValueX( n );
        } else {
            setValueY( n );
        }
    }

    // note: the slider value is a percentage in terms of 0-100,
    // the input value n is clipped to be within the proper range

    public void setValueX( final int sugN )
    {
        int n = sugN;
        // clip n to proper range
        if ( n < 0 ) {
            n = 0;
        }

        // Keeps value plus extent within 100 so the view cannot scroll past the end.
        if ( ( n + getExtent() ) > 100 ) {
            n = 100 - getExtent();
        }

        // get the range limits to set extender to
        double sugLow = 0;
        double sugEnd = 100;
        double lower = getTrueLower();
        lower = Math.min( lower, getCurLower() );

        double upper = getTrueUpper();
        upper = Math.max( upper, getCurUpper() );
        double refrange = upper - lower;

        if ( refrange == 0 ) {
            return;
        }

        double percent = n / 100.0;
        sugLow = lower + percent * refrange;

        // calc new 'upper' range

        double low = getTrueLower();
        double posn = getCurLower();
        if ( sugLow > posn ) {
            posn = sugLow; // use the new low val in range calculation
        }
        if ( posn - low < 0 ) {
            low = posn;
            posn = 0;
        }

        upper = getTrueUpper();
        percent = getExtent() / 100.0;
        sugEnd = sugLow + percent * refrange;

        double span = getTrueUpper() - sugEnd; // just use upper here

        if ( span < 0 ) {
            upper = sugEnd;
        }

        // The recomputed sugLow is not passed on; setCurLimitsX receives the earlier sugLow from
        // the unchanged range.
        refrange = upper - lower;
        percent = n / 100.0;
        sugLow = lower + percent * refrange;

        plot.setCurLimitsX( sugLow, sugEnd );
        super.setValue( n ); // update the actual bounded range model
    }


    public void setValueY( final int sugN )
    {
        int n = sugN;
        // clip n to proper range
        if ( n < 0 ) {
            n = 0;
        }

        if ( n + getExtent() > 100 ) {
            n = 100 - getExtent();
        }


        // get the range limits to set extender to

        double sugLow = 0;
        double sugEnd = 100;
        double lower = getTrueLower();
        lower = Math.min( lower, getCurLower() );

        double upper = getTrueUpper();
        upper = Math.max( upper, getCurUpper() );
        double refrange = upper - lower;

        if ( refrange == 0 ) {
            return;
        }

        double percent = n / 100.0;
        // Y runs top-down: n = 0 places the view top at the upper limit, and the view height is
        // kept.
        sugEnd = upper - percent * refrange;
        sugLow = sugEnd - ( getCurUpper() - getCurLower() );

        // handle the special case where the low range limit goes under the
        // true lower limit.  This is not allowed, and must be corrected for.

        if ( ( sugLow < getTrueLower() ) && ( getCurLower() > getTrueLower() ) ) {
            // insure that low end of the slider end at trueLower
            double delta = getTrueLower() - sugLow;

            sugLow = getTrueLower(); // same as changing sugLow by delta
            sugEnd += delta;  // now only move sugEnd by difference

            percent = ( upper - sugEnd ) / refrange;
            n = Math.round( Math.round( percent * 100 ) );  // corrected value for n
        }

        // calc new 'upper' range

        upper = getTrueUpper();
        upper = Math.max( upper, sugEnd ); // use the new high val in range calculation
        lower = getTrueLower();
        lower = Math.min( lower, sugLow );
        double newrange = upper - lower;

        plot.setCurLimitsY( sugLow, sugEnd );
        super.setValue( n );
    }

    public void update()
    {
        final int extent = getExtent();
        final int value = getValue();

        // Resyncs the scroll model from the plot limits without firing an adjusting change.
        setRangeProperties( value, extent, 0, 100, false );
    }

    public int getMinimum()
    {
        return 0;
    }

    public int getMaximum()
    {
        return 100;
    }
}
