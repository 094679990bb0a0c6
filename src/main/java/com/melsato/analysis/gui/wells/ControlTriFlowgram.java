/*
 * Shows three flowgram plots for one control fragment in a full-screen frame: the ideal flowgram,
 * the consensus flowgram for the selected region, and ideal minus consensus. A set of region radio
 * buttons sits beside them. The constructor builds the TriFlowgram first, while frame is still
 * null, then wraps it in an SGFrame and adds the options. Picking a region calls setShowRegion,
 * which reruns setData to reload the consensus and difference plots, the titles and the y-limits,
 * and to bring the frame forward. Subclasses can add option rows through makeOptionsInsert and can
 * override makeData and setYLimits.
 */
package com.melsato.analysis.gui.wells;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.MarginPanel;
import com.melsato.analysis.gui.util.SGFrame;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.wells.ControlFragment;
import com.melsato.analysis.wells.ControlFragments;
import com.melsato.analysis.wells.WellFlowgram;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* This class displays three flowgrams related to the
* control fragment:
* ideal, consensus, and ideal minus consensus.
*/
public class ControlTriFlowgram {

	private static final Log LOG = LogFactory.getLog(ControlTriFlowgram.class);

	private static final Resources RESOURCES = ResourceFactory.get( ControlTriFlowgram.class);

    private final int SHOW_WHICH_PLOT = 0;
    protected final String parentTitle; // message displayed in title
    protected ControlFragment controlFragment;
    protected WellFlowgram idealFlowgram;    // ideal control fragment
    protected WellFlowgram consensusFlowgram;    // consensus control fragment
    protected WellFlowgram diffFlowgram;
    /**
     * Region index passed to getConsensusFlowgram; index 0 is labelled as all regions in
     * resetPlotTitles.
     */
    protected int showWhichRegion = 0;
    protected String fragName;
    private final String titleConstant;
    protected SGFrame frame;
    protected TriFlowgram tripanel;

// METHODS

    /**
    * Constructor.
    * @param parentTitle   Title of higher level object.
    * @param fragName      Name of control fragment.
    * @param cf            Data related to control fragment.
    */
    public ControlTriFlowgram(String parentTitle, String fragName,
            String titleConstant, ControlFragment cf) {
        this.parentTitle = parentTitle;
        this.fragName = fragName;
        this.titleConstant = titleConstant;
        controlFragment = cf;

        // makeTripanel runs before the frame exists, so TriFlowgram receives a null frame and the
        // setData call inside it skips toFront.
        makeTripanel();
        frame = new SGFrame("", tripanel, SGFrame.FULL_SCREEN);
        // Called again now that frame is set, because the earlier call from setData could not set
        // the frame title.
        resetTitle(fragName);
        tripanel.setToRepaint( tripanel);
        makeOptions();
        tripanel.invalidate();
        tripanel.doLayout();
        // One flowgram set per plot, indices 0 to 2.
        for (int i = 0; i < 3; i++) {
            Flowgram.synJButtonColors( tripanel.getSet( i).getToolbox());
        }
        tripanel.setSplitBackground();

    }

    static protected TableLayoutConstraint tlc( int row, int col) {
        return new TableLayoutConstraint( row, col);
    }

    /**
     * Allows for added flexibility in option panel, in certain subclasses.
     */
    protected int makeOptionsInsert( JPanel options, int row) {
        // The default adds nothing and returns the first free row, which makeOptionsRegion then
        // starts from.
        return row;
    }

    private void makeOptions() {
        MarginPanel moptions = new MarginPanel (true, 4);
        moptions.setBorder( AllGlobal.border);
        tripanel.add( moptions, "OPTIONS");
        JPanel options = new JPanel();
        TableLayout tl = new TableLayout();
        tl.setPadY( 0);
        options.setLayout( tl);
        moptions.setContent( options);

        int row = 0;

        // Rows added by a subclass go above the region rows.
        row = makeOptionsInsert( options, row);

        // REGION
        makeOptionsRegion( options, row);

        tripanel.addOptions( options);
        options.setVisible( true);
    }

    /**
     * Returns the row after the trailing blank spacer label, so callers can keep appending rows.
     */
    protected int makeOptionsRegion( JPanel options, int rowMaster ) {
        int row = rowMaster;

        options.add( new JLabel(RESOURCES.getString("TF_CONSENSUS_REGION"), JLabel.LEFT),
                     tlc( row, 0));
        ++row;

        final ControlFragments masterfrag = SGGlobal.controlFragments;
        // One button per region plus index 0 for all regions.
        final int numOptions = masterfrag.getNumRegions() + 1;
        int rrow = 0;
        int rcol = 0;
        JPanel radioPanel;
        // With more than four regions, the buttons go into a nested two-column panel; otherwise
        // each takes its own row directly in options.
        if (masterfrag.getNumRegions() > 4) {
            radioPanel = new JPanel();
            radioPanel.setLayout(new TableLayout( false, false, 0,0, 2, 0));
        }
        else {
            radioPanel = options;
            rrow = row;
        }
        final ButtonGroup whichPlotRadioGroup = new ButtonGroup();
        JRadioButton whichPlotRadios[] = new JRadioButton[numOptions];
        for (int i = 0 ; i < numOptions; ++i) {
            whichPlotRadios[i] = new JRadioButton( ControlFragments.getRegionName( i));
            whichPlotRadioGroup.add( whichPlotRadios[i]);
            // A region with no consensus flowgram gets a disabled button; if it was the current
            // region, the selection falls back to index 0, which is selected whether or not index
            // 0 itself is available.
            if (controlFragment.getConsensusFlowgram( i).isFlowgramAvailable()) {
                if( i == showWhichRegion) {
                    whichPlotRadios[i].setSelected( true);
                }
                else {
                    whichPlotRadios[i].setSelected( false);
                }
            }
            else {
                if (i == showWhichRegion) {
                    showWhichRegion = 0;
                    whichPlotRadios[showWhichRegion].setSelected( true);
                }
                whichPlotRadios[i].setEnabled( false);
            }
            final int finali = i;
            ActionListener cl = new ActionListener() {
                public void actionPerformed( ActionEvent ae) {
                    // Only a button that ends up selected triggers a reload; the ButtonGroup
                    // clears the previous choice.
                    boolean b = ( (JRadioButton) ae.getSource()).isSelected();
                    if ( b) {
                        setShowRegion( finali);
                    }
                }
            };
            whichPlotRadios[i].addActionListener( cl);
            // Index 0 always sits in column 0; in the nested panel rcol is still 0 at that point
            // anyway.
            if (i == 0) {
                radioPanel.add( whichPlotRadios[i], tlc( rrow, 0));
            }
            else {
                radioPanel.add( whichPlotRadios[i], tlc( rrow, rcol));
            }
            ++rrow;
            // Example: 6 regions give numOptions 7 and half 3, so indices 0 to 3 fill rows 0 to 3
            // of column 0, then rrow drops to 1 and indices 4 to 6 fill rows 1 to 3 of column 1.
            if (radioPanel != options && i == numOptions/2) {
                rrow -= numOptions/2;
                rcol = 1;
            }
        }
        // In the single-column case the buttons already used rows of options, so row moves past
        // them.
        if (radioPanel == options) {
            row = rrow;
        }
        else {
            options.add( radioPanel, tlc( row, 0));
            ++row;
        }
        options.add( new JLabel( " "),
                     tlc( row, 0));
        ++row;
        return row;
    } // end makeOptionsRegion

    /**
     * Reloads the whole display for region i; the radio buttons are not updated here.
     */
    public void setShowRegion( int i) {
        showWhichRegion = i;
        setData( fragName, controlFragment);
    }

    public void setVisible(boolean b) {
        frame.setVisible( b);
    }

    /**
     * Passes an empty label list and a zero-filled flow-number array sized to the flowgram; set 0
     * is used only once it exists.
     */
    protected HistoData makeData(WellFlowgram wfg) {
        List<String> vCatLabels = new Vector<String>();
        int[] flownums = new int[wfg.getNumFlows()];
        FlowgramSet flowset = null;
        // On the first call, from makeTripanel, tripanel is still null, so flowset stays null.
        if (tripanel != null  &&  tripanel.getSet(0) != null) {
            flowset = tripanel.getSet(0);
        }
        return Flowgram.makeHistoData(
				flowset, wfg, vCatLabels, flownums, Flowgram.SHOW_NUMBASE);
    }

    private void makeTripanel() {
        // This consensus is replaced by the region-specific one when setData runs below.
        consensusFlowgram = controlFragment.getConsensusFlowgram();
        idealFlowgram = controlFragment.getIdealFlowgram();
        diffFlowgram =
            ControlFragment.subFlowgram( idealFlowgram, consensusFlowgram, false);

        HistoData data = makeData( idealFlowgram);
        int numFlows = idealFlowgram.getNumFlows();
        // Flow numbering covers whichever of ideal and consensus has more flows.
        if (consensusFlowgram.getNumFlows() > numFlows) {
            numFlows = consensusFlowgram.getNumFlows();
        }
        int[] flownums = Flowgram.makeDefaultFlowNums(numFlows, true);
        tripanel = new TriFlowgram (fragName, data, frame,
                                    Utilities.getLocComments(), false,
                                    WellFlowgram.FLOW_LABELS, flownums,
                                    Colors454.baseBarColors, Colors454.baseLineColors,
                                    idealFlowgram);
        setData( fragName, controlFragment);
        setYLimits( idealFlowgram, consensusFlowgram);
        tripanel.setIntYAxis( false);

        // The close button goes on set 0's toolbox after a blank spacer label, with this object
        // and the method name closeWindow passed to createButton.
        JPanel toolbox = tripanel.getSet(0).getToolbox();
        JLabel separator = new JLabel( " ");
        toolbox.add( separator);
        toolbox.add( Utilities.createButton(
			RESOURCES.getString("WELLS_FLOWGRAM_CLOSE_TOOLTIP"),
			AllGlobal.closeButtonIcon, this, "closeWindow"));
        resetPlotTitles();
    }

    private void resetPlotTitles() {
        tripanel.getPlot(0).setYAxisLabel(
                RESOURCES.getString("TF_FLOWGRAM_IDEAL")
                +' '+fragName+" - "
                +RESOURCES.getString("WELLS_FLOWGRAM_YAXIS_NUMBASE"));
        String prefix;
        // Region 0 is titled as the consensus of all regions; any other region is titled with its
        // number.
        if ( showWhichRegion == 0) {
            prefix = RESOURCES.getString("TF_FLOWGRAM_CONSENSUS_ALL");
        }
        else {
            prefix = RESOURCES.getString("TF_FLOWGRAM_CONSENSUS_REGION")
                + ' ' + showWhichRegion;
        }
        tripanel.getPlot(1).setYAxisLabel(prefix);
        tripanel.getPlot(2).setYAxisLabel(
                RESOURCES.getString("TF_FLOWGRAM_IDEAL")
                +' '+RESOURCES.getString("TF_FLOWGRAM_MINUS")
                +" "+RESOURCES.getString("TF_FLOWGRAM_CONSENSUS"));
    }

    public void closeWindow() {
        frame.setVisible( false);
    }

    protected void setYLimits(WellFlowgram flowgram1, WellFlowgram flowgram2) {
        // Both plots share a y-range from 0 to the larger maximum signal; for example maxima of
        // 3.2 and 4.1 give 0 to 4.1. flowgram2 is null when no consensus exists.
        float max = flowgram1.getMaxFlowgramSignal();
        if (flowgram2 != null) {
            float tent = flowgram2.getMaxFlowgramSignal();
            if (tent > max) {
                max = tent;
            }
        }
        tripanel.setThirdLimits();
        tripanel.setYLimits( 0, max);
    }

    private void resetTitle(String fragName) {
        this.fragName = fragName;
        if (frame != null) {
            // The title reads titleConstant, then the fragment name, then " - " and the parent
            // title.
            String title = titleConstant+" "+fragName+" - "+parentTitle;
            frame.setTitle( title);
        }
    }



    public void setData( String fragname, ControlFragment cf) {
        // The panel stays hidden while its plots are replaced and is shown again once the update
        // is done.
        tripanel.setVisible(false);
        fragName = fragname;
        controlFragment = cf;

        consensusFlowgram = cf.getConsensusFlowgram( showWhichRegion);
        idealFlowgram = cf.getIdealFlowgram();
        tripanel.resetPlotStyle();

        tripanel.getPlot(0).setData( makeData( idealFlowgram));
        // Without a consensus there is no difference either, so both dependent plots are cleared.
        if (consensusFlowgram == null) {
            tripanel.getPlot(1).clear();
            diffFlowgram = null;
            tripanel.getPlot(2).clear();
        }
        else {
            tripanel.getPlot(1).setData( makeData( consensusFlowgram));
            diffFlowgram = ControlFragment.subFlowgram( idealFlowgram,
                  consensusFlowgram, false);
            tripanel.getPlot(2).setData( makeData( diffFlowgram));
        }
        resetTitle( fragname);
        setYLimits( idealFlowgram, consensusFlowgram);

        resetPlotTitles();
        tripanel.setStemName(fragname);
        tripanel.setVisible(true);
        // frame is null only during construction, when this runs from makeTripanel.
        if (frame != null) {
            frame.toFront();
            frame.setVisible(true);
        }
    }

    /**
     * Hides the frame, drops the flowgram references and finalizes the TriFlowgram. Any Throwable
     * from the superclass finalize is logged instead of being passed on.
     */
    public void finalize() {
        frame.setVisible( false);
        idealFlowgram = null;
        consensusFlowgram = null;
        diffFlowgram = null;
        if (tripanel != null) {
            tripanel.finalize();
        }
        frame = null;
        try {
            super.finalize();
        }
        catch (Throwable t) {
            LOG.error(t.getMessage(), t);
        }
    }

}
