/*
 * Builds a Swing panel that tabulates per-region filtering counts for one sequence key and can
 * attach plot legends beside that table. lookupData reads the shared filter metrics map into
 * tabledata, a grid of line constants by region columns plus a final totals column, and then
 * derives totals and percentages. outputTable turns that grid into labels in a TableLayout and
 * records savePlotDataRow. getClumps and getTraces read the dots/mixed and filtered percentage
 * lines of the same grid, and getCategoryX and getCategories supply the category axis. lookupData
 * must run before outputTable and the plot helpers, and outputTable must run before the legend
 * methods.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.LegendBar;
import com.melsato.analysis.gui.util.LegendLine;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.plot.DataTrace;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoDatable;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.plot.LinePlot;
import com.melsato.analysis.wells.SequenceKey;
import com.melsato.analysis.wells.SequenceKeys;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Summarize the filtering result of a sequence key.
 */
public class FilterTabSum extends JPanel {
    private static final Log log = LogFactory.getLog( FilterTabSum.class );
    private static final Resources RESOURCES = ResourceFactory.get( FilterTabSum.class );
    private static final Resources RESOURCES_ANALYSIS = ResourceFactory.get( Utilities.class );

    /**
     * Bar spacing given to every HistoData built by the instance getClumps.
     */
    private static float BAR_DELTA = 1f;
    
    /**
     * Used in two ways: the number of label columns to the left of the first data column in the
     * layout, and in the static getClumps the row offset into allTableData for trace 0.
     */
    private static final int TABLE_OFFSET = 2; 
    /**
     * Layout row of the PERCENT_DOTS_MIXED line, set by outputTable; the legend methods place
     * their first entry here and their second two rows lower, beside PERCENT_FILTERED.
     */
    private int savePlotDataRow;    
    
    /**
     * Titration thresholds, loaded by resolveTitrationParams from user preferences just before the
     * titration line is evaluated.
     */
    private float tinMaxKeypassRegion;    
    private float tinMaxBeadsPlate; 
    private float tinRecoveryRate;   
    private float tinMinGoodRecovery;   
    private float tinMinPassFilter;    
    private float tinMaxMixedDot;       
    
    /**
     * setShow takes an index into this list, and the constructor uses entry 0, so the list must
     * hold at least one key.
     */
    private SequenceKey[] seqKeys  = SequenceKeys.getInstance().getSequenceKeyList();
    /**
     * Labels indexed by the row constants TOTAL_WELLS to PERCENT_FILTERED; EVAL_TIN has no entry
     * here because its line gets its own label.
     */
    public static final String[] LINE_LABELS = new String[] {
        RESOURCES_ANALYSIS.getString("L_TOTAL_WELLS"),        
        RESOURCES_ANALYSIS.getString("FM_KEYPASS_WELLS"),        
        RESOURCES_ANALYSIS.getString("FM_FAILED_DOT"),        
        RESOURCES_ANALYSIS.getString("FM_FAILED_MIXED"),        
        RESOURCES_ANALYSIS.getString("FM_FAILED_SHORT_QUAL"),        
        RESOURCES_ANALYSIS.getString("FM_FAILED_SHORT_PRIMER"),        
        RESOURCES_ANALYSIS.getString("FM_FILTERED_WELLS"),        
        RESOURCES_ANALYSIS.getString("FM_PERCENT_DOTS_MIXED"),        
        RESOURCES_ANALYSIS.getString("FM_PERCENT_SHORT"),        
        RESOURCES_ANALYSIS.getString("FM_PERCENT_FILTERED")
    };
    /**
     * Entry 0 prefixes the category line of the mouse tracker; entries 1 and 2 label the
     * dots/mixed and filtered traces built by getTraces.
     */
    public static final String [] MOUSE_LABELS = new String [] {
        UIUtilities.toPrompt(RESOURCES.getString("TF_PLOT_XTRACKER")),
        UIUtilities.toPrompt(RESOURCES.getString("FM_PERCENT_DOTS_MIXED_TRACKER")),
        UIUtilities.toPrompt(RESOURCES.getString("FM_PERCENT_FILTERED_TRACKER"))
    };
    /**
     * Row indexes into tabledata; the order must match LINE_LABELS.
     */
    private static final int TOTAL_WELLS = 0;
    private static final int KEYPASS_WELLS = 1;
    private static final int FAILED_DOT = 2;
    private static final int FAILED_MIXED = 3;
    private static final int FAILED_SHORT_QUAL = 4;
    private static final int FAILED_SHORT_PRIMER = 5;
    private static final int FILTERED_WELLS = 6;
    private static final int PERCENT_DOTS_MIXED = 7;
    private static final int PERCENT_SHORT = 8;
    private static final int PERCENT_FILTERED = 9;
    /**
     * Filled only while outputTable evaluates titration columns.
     */
    private static final int EVAL_TIN = 10;
    
    /**
     * One row for each index from TOTAL_WELLS to EVAL_TIN.
     */
    private int dataLines = 11;
    /**
     * Region count plus one totals column; zero until lookupData finds a region list.
     */
    private int dataCols;
    /**
     * Indexed [row constant][display column]; the last column holds totals, and Float.MAX_VALUE
     * marks a cell with no data, shown as "-".
     */
    private float [][] tabledata;
    private List<String> region;
    /**
     * colPerturb[i] is the index into region of the region shown in display column i.
     */
    private int [] colPerturb;
    
    /**
     * Builds the table for the first key with no titration line; setShow later replaces it.
     */
    public FilterTabSum() { 
        setBackground( Color.white );
        setLayout( new TableLayout(
            true, false, ParamLookup.OUT_MARGIN_X, ParamLookup.OUT_MARGIN_Y, ParamLookup.PAD_X, ParamLookup.PAD_Y
        ));        
    
        // If the metrics hold no region list, lookupData returns early and region stays null, so
        // outputTable lays out the row labels with no values.
        lookupData( seqKeys[0].getFullName() );
        outputTable(seqKeys[0].getFullName(), null, false);
    }
    
    /**
     * showTitration flags, by display column, which regions count as titration columns; the
     * evaluation line appears only for library keys with at least one flag set.
     */
    public void setShow( int showWhatSequence, boolean [] showTitration ) {
        // Hidden while every label is rebuilt, then shown again once the new table is complete.
        setVisible( false );
        removeAll();                                          
        ( (TableLayout) getLayout() ).removeAllComponents();
        String seq = seqKeys[showWhatSequence].getFullName();
        
        lookupData( seq );                                                                       
        outputTable(
            seq, 
            showTitration, 
            seqKeys[showWhatSequence].getType() == SequenceKey.Type.library
        );

        setVisible( true );    
    }
    
    /**
     * Adds one colored bar swatch per bar of the first clump, in the column right of the table;
     * does nothing when there are no data columns.
     */
    public void addLegendHistos( HistoClumpPlot plot ) {
        List<HistoDatable> clumps = getClumps();
        if ( clumps == null || clumps.size() == 0 ) return;

        TableLayout tl = (TableLayout) getLayout();
        int col = tl.getLastCol() + 1;
        HistoDatable clump = clumps.get( 0 );
        for ( int i = 0; i < clump.getNumBars(); i++ ) {
            LegendBar lb = new LegendBar( clump.getBarColor( i ), plot );
            int row;
            // With the two bars of the instance getClumps, bar 0 sits beside the dots/mixed row
            // and bar 1 two rows lower beside the filtered row.
            if ( i == 0 ) row = savePlotDataRow;
            else row = savePlotDataRow + 2;
            add( lb, tlc( row, col ) );
        }
    }
        
    /**
     * Adds a line swatch for each trace from getTraces, placed on the same rows as the bar legend;
     * uses the plot's line width and marker size so the swatches match the drawn lines.
     */
    public void addLegendLines( LinePlot plot ) {
        List<DataTrace> traces = getTraces();
        TableLayout tl = (TableLayout) getLayout();
        int col = tl.getLastCol() + 1;

        for ( int i = 0; i < traces.size(); i++ ) {
            DataTrace trace = traces.get( i );
            float lineWidth = plot.getLineWidth();
            int markerSize = plot.getMarkerSize();
            LegendLine ll = new LegendLine( lineWidth, trace.color, markerSize );
            ll.setMarkerLeft( false );

            int row;
            if ( i == 0 ) row = savePlotDataRow;
            else row = savePlotDataRow + 2;
            add( ll, tlc( row, col ) );            
        }
    }

    protected TableLayoutConstraint tlc( int row, int col ) {
        return new TableLayoutConstraint( row, col );
    }    
    
    /**
     * Builds one HistoData per column with numTraces bars; bar i of column j takes its height from
     * allTableData row i+TABLE_OFFSET, so trace 0 reads row 2.
     */
    public static List<HistoData> getClumps(
        int numTraces, 
        int dataCols,
        float barDelta,
        float [] x, 
        float [][] allTableData
    ) {
        List<HistoData> answer = new Vector<HistoData>( dataCols );
        for ( int i = 0; i < dataCols; i++ ) {
            List<HistoRec> recs = new Vector<HistoRec>( numTraces );
            for ( int j = 0; j < numTraces; j++ ) {
                recs.add( new HistoRec( 0f, 0f ) );
            }
            answer.add( new HistoData( recs, barDelta ) );
        }
        
        // fill data into histos
        for ( int i = 0; i < numTraces; i++ ) {
            for ( int j = 0; j < dataCols; j++ ) {
                HistoData ahd = answer.get(j);
                ahd.setBarHeight( i, allTableData[i+TABLE_OFFSET][j] );
                // A no-data sentinel becomes a zero-height bar rather than a bar of
                // Float.MAX_VALUE.
                if ( ahd.getBarHeight( i ) == Float.MAX_VALUE ) ahd.setBarHeight( i, 0 );
                ahd.setBarX( i, x[j] );
                ahd.setBarColor( i, Colors454.barCatColors[ i ] );
            }            
        }
        // update runs only after every bar of every clump has its height, position and color.
        for ( int j = 0; j < dataCols; j++ ) {
            HistoData ahd = answer.get(j);
            ahd.update();         
        }
        return answer;
    }

    /**
     * Builds one two-bar clump per column: bar 0 holds the dots/mixed percentage and bar 1 the
     * filtered percentage, both placed at the column's x from getCategoryX.
     */
    public List<HistoDatable> getClumps() {
        int numTraces = 2;
        List<HistoDatable> answer = new Vector<HistoDatable>( dataCols );
        for ( int i = 0; i < dataCols; i++ ) {
            List<HistoRec> recs = new Vector<HistoRec>( numTraces );
            for ( int j = 0; j < numTraces; j++ ) {
                recs.add( new HistoRec( 0f, 0f ) );
            }
            answer.add( new HistoData( recs, BAR_DELTA ) );
        }
        
        // fill data into histos
        float [] x = getCategoryX();
        for ( int i = 0; i < numTraces; i++ ) {
            for ( int j = 0; j < dataCols; j++ ) {
                // select relevant table rows for each trace
                int row;
                if ( i == 0 ) row = PERCENT_DOTS_MIXED;
                else row = PERCENT_FILTERED;

                HistoDatable ahd = answer.get(j);
                ahd.setBarHeight( i, tabledata[row][j] );
                ahd.setBarX( i, x[j] );
                // Bar 1 gets color 0 and bar 0 gets color 1, which is also what addLegendHistos
                // shows.
                Color c = Colors454.barCatColors[ 0 ];
                if ( i == 0 ) c = Colors454.barCatColors[ 1 ];
                ahd.setBarColor( i, c );
            }            
        }
        for ( int j = 0; j < dataCols; j++ ) {
            HistoDatable ahd = answer.get(j);
            ahd.update();         
        }
        return answer;
    } 
    
    /**
     * Builds two traces over all columns, including totals: trace 0 from the dots/mixed
     * percentages, trace 1 from the filtered percentages.
     */
    private List<DataTrace> getTraces() {
        int numTraces = 2;
        List<DataTrace> answer = new Vector<DataTrace>( numTraces );
        float [] x = getCategoryX();
                
        for ( int i = 0; i < numTraces; i++ ) {
            float [] y = new float[ dataCols ];
            for ( int j = 0; j < dataCols; j++ ) {
                // select relevant table rows for each trace
                int row;
                if ( i == 0 ) row = PERCENT_DOTS_MIXED;
                else row = PERCENT_FILTERED;
                y[ j ] = tabledata[row][j];
            }            

            Color c = Colors454.barCatColors[ 0 ];
            if ( i == 0 ) c = Colors454.barCatColors[ 2 ];
            // MOUSE_LABELS is shifted by one because entry 0 labels the category line of the
            // tracker.
            answer.add( new DataTrace( c, MOUSE_LABELS[ i+1 ], x, y ) );
        }
        return answer;
    }

    /**
     * Category positions start at 1; with dataCols 3 the result is {1, 2, 3}.
     */
    public float [] getCategoryX() {
        float [] x = new float[ dataCols ];
        for ( int i = 0; i < dataCols; i++ ) x[i] = 1+i;
        return x;
    }

    /**
     * Region names in display order, then the totals label; with region ["A", "B"] and colPerturb
     * {1, 0} the result is {"B", "A", total}.
     */
    public String [] getCategories() {
        String [] ans = new String[ dataCols ];
        for ( int i = 0; i < dataCols-1; i++ ) ans[i] = region.get(colPerturb[i]);
        if ( dataCols > 0 ) ans[ans.length-1] = RESOURCES.getString("L_TOTAL");
        return ans;
    }
    
    /**
     * Fills tabledata for key seq from SGGlobal.filterMetricsMap; if the map yields no region
     * names, every other field keeps its previous value.
     */
    private void lookupData( String seq ) {
        // lookup the needed data from the metrics
        Map<String,Object> fMap = SGGlobal.filterMetricsMap;
        
        region = ParamLookup.getStrings( fMap, "region", "name" );
        if ( region == null ) return;
        
        colPerturb = ParamLookup.perturbSort( region );
        // One column per region plus the totals column.
        dataCols = region.size() + 1;    
        tabledata = new float[dataLines][dataCols];
        for ( int i = 0; i < dataLines; i++ ) {
            for ( int j = 0; j < dataCols; j++ ) {
                // Starts every cell as no-data so that rows the lookups leave unset show "-" and
                // are skipped by totals and percentages.
                tabledata[i][j] = Float.MAX_VALUE;
            }
        }
        List<String> svals;
        svals = ParamLookup.getStrings(fMap, "region", "totalRawWells");
        ParamLookup.stuffARow(tabledata, TOTAL_WELLS, svals, colPerturb);

        // Each of these lookups passes seq, so these rows depend on the selected key, while the
        // TOTAL_WELLS row above does not.
        svals = ParamLookup.getStringsCond(
            fMap, "region", "key", "keySequence", seq, "numKeyPass", 3
        );
        ParamLookup.stuffARow(tabledata, KEYPASS_WELLS, svals, colPerturb);

        svals = ParamLookup.getStringsCond(
            fMap, "region", "key", "keySequence", seq, "numDotFailed", 3
        );
        ParamLookup.stuffARow(tabledata, FAILED_DOT, svals, colPerturb);

        svals = ParamLookup.getStringsCond(
            fMap, "region", "key", "keySequence", seq, "numMixedFailed", 3
        );
        ParamLookup.stuffARow(tabledata, FAILED_MIXED, svals, colPerturb);

        svals = ParamLookup.getStringsCond(
            fMap, "region", "key", "keySequence", seq, "numTrimmedTooShortQuality", 3
        );
        ParamLookup.stuffARow(tabledata, FAILED_SHORT_QUAL, svals, colPerturb);

        svals = ParamLookup.getStringsCond(
            fMap, "region", "key", "keySequence", seq, "numTrimmedTooShortPrimer", 3
        );
        ParamLookup.stuffARow(tabledata, FAILED_SHORT_PRIMER, svals, colPerturb);

        svals = ParamLookup.getStringsCond(
            fMap, "region", "key", "keySequence", seq, "totalPassedFiltering", 3
        );
        ParamLookup.stuffARow(tabledata, FILTERED_WELLS, svals, colPerturb);

        // totals
        for ( int row = KEYPASS_WELLS; row <= FILTERED_WELLS; row++ ) {
            float sum = 0f;
            for ( int col = 0; col < dataCols-1; col++ ) {
                if ( tabledata[row][col] != Float.MAX_VALUE ) sum += tabledata[row][col];
            }
            tabledata[row][dataCols-1] = sum;
        }
                
        // derived metrics: % wells that are filtered
        for ( int col = 0; col < dataCols; col++ ) {
            // Runs after the totals, so the totals column gets a percentage of the sums. Zero
            // key-pass wells give 0, missing inputs leave no-data, otherwise 150 filtered of 200
            // key-pass gives 75.
            if ( tabledata[KEYPASS_WELLS][col] == 0f ) tabledata[PERCENT_FILTERED][col] = 0f;
            else if ( 
                   tabledata[KEYPASS_WELLS][col] == Float.MAX_VALUE
                || tabledata[FILTERED_WELLS][col] == Float.MAX_VALUE
            ) continue;
            else {
                tabledata[PERCENT_FILTERED][col] = 100f * tabledata[FILTERED_WELLS][col] 
                    / tabledata[KEYPASS_WELLS][col];
            }
        }        
        
        // derived metric: % wells that are mixed dots
        for ( int col = 0; col < dataCols; col++ ) {
            // Dot failures plus mixed failures over key-pass wells: 10 and 20 over 200 give 15;
            // the same zero and no-data rules as the filtered percentage apply.
            if ( tabledata[KEYPASS_WELLS][col] == 0f ) tabledata[PERCENT_DOTS_MIXED][col] = 0f;
            else if ( tabledata[KEYPASS_WELLS][col] == Float.MAX_VALUE ) continue;
            else if ( 
                   tabledata[FAILED_DOT][col] == Float.MAX_VALUE
                || tabledata[FAILED_MIXED][col] == Float.MAX_VALUE            
            ) continue;
            else {
                tabledata[PERCENT_DOTS_MIXED][col] = 100f * ( 
                    tabledata[FAILED_DOT][col] + tabledata[FAILED_MIXED][col] 
                ) / tabledata[KEYPASS_WELLS][col];
            }
        }
        
        // derived metric: % wells that are too short
        for ( int col = 0; col < dataCols; col++ ) {
            // Quality-short plus primer-short over key-pass wells: 6 and 4 over 200 give 5.
            if ( tabledata[KEYPASS_WELLS][col] == 0f ) tabledata[PERCENT_SHORT][col] = 0f;
            else if ( tabledata[KEYPASS_WELLS][col] == Float.MAX_VALUE ) continue;
            else if ( 
                   tabledata[FAILED_SHORT_QUAL][col] == Float.MAX_VALUE
                || tabledata[FAILED_SHORT_PRIMER][col] == Float.MAX_VALUE     
            ) continue;
            else {
                tabledata[PERCENT_SHORT][col] = 100f * ( 
                    tabledata[FAILED_SHORT_QUAL][col] + tabledata[FAILED_SHORT_PRIMER][col] 
                ) / tabledata[KEYPASS_WELLS][col];
            }
        }
    }    
    
    /** debug */
    private void dumpInternalTable() {
        StringBuilder message = new StringBuilder();
        for ( int i = 0; i < dataLines; i++ ) {
            for ( int j = 0; j < dataCols; j++ ) { 
                message.append( tabledata[i][j] ).append( ", " );
            }
        }
        if ( message.length() > 0 ) message.setLength( message.length() - 2 );
        message.insert( 0, "table: " );
        log.debug( message );
    }
   
    /**
     * Lays out a region header, the region names, the count lines with blank separators, the three
     * percentage lines, the optional titration line, and the key name.
     */
    private void outputTable( String seq, boolean [] showTitrations, boolean showTCA ) {
        int row = 0;
        DecimalFormat intfmt = new DecimalFormat();
        intfmt.setMaximumFractionDigits( 0 );
        
        // region headers
        JLabel label = new JLabel( RESOURCES.getString("L_REGION"), JLabel.CENTER );
        // The header starts at the first data column, to the right of the label columns.
        add( label, new TableLayoutConstraint( row, TABLE_OFFSET, dataCols-1 ) );
        row++;

        // region names
        outputHeaders( row, region, colPerturb );
        row++;
        
        // all tabledata lines rows less than the plot ones
        for ( int i = 0; i <= FILTERED_WELLS; i++ ) {
            outputLine( row, i, intfmt );
            row++;
            // Blank rows after KEYPASS_WELLS and FAILED_SHORT_PRIMER group the count lines; with
            // the two header rows, PERCENT_DOTS_MIXED lands on row 12 and PERCENT_FILTERED on row
            // 14.
            if ( i == KEYPASS_WELLS || i == FAILED_SHORT_PRIMER ) {
                ParamLookup.blankLine( this, row );
                row++;
            }
        }
        ParamLookup.blankLine( this, row );
        row++;

        // Recorded so the legend methods can line up with the plotted percentage lines.
        savePlotDataRow = row;
        // plot data
        for ( int i = PERCENT_DOTS_MIXED; i <= PERCENT_FILTERED; i++ ) {
            outputLine( row, i, AllGlobal.dfmt2 );
            row++;
        }
               
        // eval through titration columns 
        boolean showTs = false;
        // Any single true flag is enough to show the titration line.
        if ( showTitrations != null ) {
            for ( boolean showTitration : showTitrations ) {
                if ( showTitration ) {
                    showTs = true;
                    break;
                }
            }
        }
        if ( showTCA & showTs ) {
            resolveTitrationParams();
            
            // line label
            ParamLookup.blankLine( this, row );
            row++;
            label = new JLabel( RESOURCES.getString( "FM_EVAL_TITRATION_LINELABEL" ), JLabel.LEFT );
            add( label, new TableLayoutConstraint( row, 0, 2 ) );

            int bestColumn = -1;
            double bestValue = -1D;
            
            // line info
            for ( int col = 0; col < dataCols; col++ ) {
                boolean goodFlag = false;

                // The totals column and regions with zero key-pass wells never get an estimate.
                if ( 
                       col == dataCols-1 // totals col 
                    || tabledata[KEYPASS_WELLS][col] == 0f // 0 wells that pass
                ) {
                    tabledata[EVAL_TIN][col] = Float.MAX_VALUE; // not a col we can use
                } else if ( 
                       showTitrations == null
                    || !showTitrations[ col ] // not a titration col  
                    || tabledata[KEYPASS_WELLS][col] == Float.MAX_VALUE // no data
                    || tabledata[PERCENT_FILTERED][col] == Float.MAX_VALUE
                    || tabledata[PERCENT_DOTS_MIXED][col] == Float.MAX_VALUE
                ) {
                    tabledata[EVAL_TIN][col] = Float.MAX_VALUE;
                } else {
                    // Scales key-pass wells to a plate estimate: 50000 wells with max keypass
                    // region 100000, max beads plate 2000000 and recovery rate 0.5 give 500000.
                    float expect = tabledata[KEYPASS_WELLS][col] / tinMaxKeypassRegion * tinMaxBeadsPlate * tinRecoveryRate;
                    
                    // The table holds percentages, so dividing by 100 compares them with
                    // fractional thresholds: 75 percent filtered becomes 0.75.
                    goodFlag = 
                           expect > tinMinGoodRecovery
                        && tabledata[PERCENT_FILTERED][col] / 100D >= tinMinPassFilter
                        && tabledata[PERCENT_DOTS_MIXED][col] / 100D <= tinMaxMixedDot
                    ;                        
                    if ( goodFlag ) {
                        if ( bestColumn < 0 ) {
                            bestColumn = col;
                            bestValue = tabledata[PERCENT_FILTERED][col];
                        } else if ( tabledata[PERCENT_FILTERED][col] > bestValue ) {
                            bestColumn = col;
                            bestValue = tabledata[PERCENT_FILTERED][col];
                        }
                    }
                    // Stored whether or not the column passes; the color shows the result.
                    tabledata[EVAL_TIN][col] = expect;
                }
                                
                String s;
                if ( tabledata[EVAL_TIN][col] == Float.MAX_VALUE ) s = "-";
                else s = AllGlobal.dfmt0.format( tabledata[EVAL_TIN][col] );
                
                label = new JLabel( s, JLabel.RIGHT );
                // Good-value color only when all three tests passed; "-" cells use the bad-value
                // color.
                label.setForeground( goodFlag ? ParamLookup.GOOD_VALUE_C : ParamLookup.BAD_VALUE_C );
                add( label, new TableLayoutConstraint( row, col + TABLE_OFFSET ) );
            }
            row++;
        }
        
        ParamLookup.blankLine( this, row );
        row++;
        label = new JLabel( "Key = " + seq, JLabel.LEFT );
        add( label, new TableLayoutConstraint( row, 0 ) );
    }
    
    /**
     * @param row table row to output
     * @param i table line to get data from
     */
    private void outputLine( int row, int i, DecimalFormat fmt ) {
        JLabel label;
        // The FAILED_DOT line carries both a group heading in column 0 and its own label in column
        // 1; the following failure lines show only the column 1 label, indented under that
        // heading.
        if ( i == FAILED_DOT ) {
            JLabel label1 = new JLabel( RESOURCES.getString("FM_FAILED"), JLabel.LEFT);
            add( label1, new TableLayoutConstraint( row, 0 ) );            
            label1 = new JLabel( RESOURCES.getString("FM_FAILED_DOT"), JLabel.LEFT);
            add( label1, new TableLayoutConstraint( row, 1 ) );            
        } else if ( i > FAILED_DOT && i <= FAILED_SHORT_PRIMER ) {
            JLabel label1 = new JLabel( LINE_LABELS[i], JLabel.LEFT);
            add( label1, new TableLayoutConstraint( row, 1 ) );            
        } else {
            label = new JLabel( LINE_LABELS[i], JLabel.LEFT);
            add( label, new TableLayoutConstraint( row, 0, 2 ) );
        }
        // output data values
        for ( int col = 0; col < dataCols; col++ ) {
            String s;
            if ( tabledata[i][col] == Float.MAX_VALUE ) s = "-";
            else if ( tabledata[i][col] == Float.MAX_VALUE ) s = "-";
            else s = fmt.format( tabledata[i][col] );
            
            label = new JLabel( s, JLabel.RIGHT );
            // Table values always use the good-value color; only the titration line varies.
            label.setForeground( ParamLookup.GOOD_VALUE_C );
            add( label, new TableLayoutConstraint( row, col + TABLE_OFFSET ) );
        }
    }
    
    /**
     * Region names go in display order from column TABLE_OFFSET; the totals label at dataCols+1 is
     * the same as (dataCols-1)+TABLE_OFFSET, the totals column.
     */
    private void outputHeaders( int row, List<String> titles, int [] colPerturb ) {
        for ( int col = 0; colPerturb != null && col < colPerturb.length; col++ ) {
            JLabel label = new JLabel( titles.get( colPerturb[col] ), JLabel.CENTER );
            add( label, new TableLayoutConstraint( row, col + TABLE_OFFSET ) );
        }
        
        JLabel label = new JLabel( RESOURCES.getString("L_TOTAL"), JLabel.RIGHT );
        add( label, new TableLayoutConstraint( row, dataCols+1 ) );
    }
    
    /**
     * Each threshold comes from user preferences, with the default parsed from the resource text;
     * a resource string that is not a number throws NumberFormatException.
     */
    private void resolveTitrationParams() {
        Float defaultValue = new Float( RESOURCES.getString("FM_TITRATION_MAX_KEYPASS_REGION") );
        tinMaxKeypassRegion = AllGlobal.userPrefs.getFloat("FM_TITRATION_MAX_KEYPASS_REGION", defaultValue );
        defaultValue = new Float( RESOURCES.getString("FM_TITRATION_MAX_BEADS_PLATE") );
        tinMaxBeadsPlate = AllGlobal.userPrefs.getFloat("FM_TITRATION_MAX_BEADS_PLATE", defaultValue );
        defaultValue = new Float( RESOURCES.getString("FM_TITRATION_RECOVERY_RATE") );
        tinRecoveryRate = AllGlobal.userPrefs.getFloat("FM_TITRATION_RECOVERY_RATE", defaultValue );
        defaultValue = new Float( RESOURCES.getString("FM_TITRATION_MIN_GOOD_RECOVERY") );
        tinMinGoodRecovery = AllGlobal.userPrefs.getFloat("FM_TITRATION_MIN_GOOD_RECOVERY", defaultValue );
        defaultValue = new Float( RESOURCES.getString("FM_TITRATION_MIN_PASS_FILTER") );
        tinMinPassFilter = AllGlobal.userPrefs.getFloat("FM_TITRATION_MIN_PASS_FILTER", defaultValue );
        defaultValue = new Float( RESOURCES.getString("FM_TITRATION_MAX_MIXED_DOT") );
        tinMaxMixedDot = AllGlobal.userPrefs.getFloat("FM_TITRATION_MAX_MIXED_DOT", defaultValue );
    }
    
    /**
     * Null until metrics with a region list have been read.
     */
    public List<String> getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return "FilterTabSum[]";
    }

}
