/*
 * Drives a three-plot flowgram viewer for one well. The top plot shows a reference flowgram, the
 * middle plot a second flowgram, and the bottom plot their difference, first minus second. A
 * Compare radio group picks the pair (ideal vs well, consensus vs well, or ideal vs consensus),
 * and a region radio group picks whether the consensus covers all regions or only the well's own
 * region. Every radio change updates state fields and then goes through setDataInternal, which
 * reloads the control fragment and rebuilds the plots, Y limits and titles. setData is the entry
 * point for switching to another well, and it resets the comparison to ideal versus well.
 */
package com.melsato.analysis.gui.wells;

import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.wells.ControlFragment;
import com.melsato.analysis.wells.Well;
import com.melsato.analysis.wells.WellFlowgram;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class ControlTriFlowgramWell extends ControlTriFlowgram {
    private static final Resources RESOURCES = ResourceFactory.get(ControlTriFlowgramWell.class);
    /**
     * makeOptionsInsert looks these labels up by Compare ordinal, so their order must stay IT, CT,
     * IC to match the enum.
     */
    private static final String[] compareChoice = new String[]{
            RESOURCES.getString("WELLS_TRIFLOWGRAM_COMPARE_IT"),
            RESOURCES.getString("WELLS_TRIFLOWGRAM_COMPARE_CT"),
            RESOURCES.getString("WELLS_TRIFLOWGRAM_COMPARE_IC"),
    };
    /**
     * These three fields keep the last inputs so that the radio listeners can redraw through
     * setDataInternal without being given them again.
     */
    private WellFlowgram wellFlowgram;
    private Well well;
    private String wellStatus;

    /**
     * Each constant names the plotted pair, top over middle: IT is ideal over well, CT is
     * consensus over well, IC is ideal over consensus.
     */
    private enum Compare {
        COMPARE_IT, COMPARE_CT, COMPARE_IC
    }

    private Compare showCompare = Compare.COMPARE_IT;
    /**
     * makeOptionsInsert fills this array, and setData dereferences it, so it must exist before
     * setData runs.
     */
    private JRadioButton[] whichPlotRadios;


    public ControlTriFlowgramWell(String parentTitle, Well well, WellFlowgram wellFlowgram, String wellStatus) {
        super(parentTitle, well.getControlFragmentName(), " ", SGGlobal.controlFragments.getFragment(well.getControlFragmentName()));
        this.wellFlowgram = wellFlowgram;
        this.well = well;
        this.wellStatus = wellStatus;
        resetTitle(well, wellStatus);
        // setData reads whichPlotRadios, so the options panel must already be built when this line
        // runs; setData also calls resetStemName itself.
        setData(wellFlowgram, well, wellStatus);
        resetStemName();
    }

    private void resetStemName() {
        // A well at (12, 40) gives the stem name "well_12_40".
        String wellName = "well_" + well.getLocationX() + '_' + well.getLocationY();
        tripanel.setStemName(wellName);
    }

    private void resetTitle(Well well, String wellStatus) {
        String title = RESOURCES.getString("WELLS_FLOWGRAM_TITLE") +
                " (" + well.getLocationX() + "," + well.getLocationY() + "), " + wellStatus + " - "
                + parentTitle;
        frame.setTitle(title);
    }

    @Override
    protected int makeOptionsRegion(JPanel options, int rowMaster) {
        int row = rowMaster;
        // The returned row is the next free grid row, so the caller can stack more options below.
        options.add(new JLabel(RESOURCES.getString("TF_CONSENSUS_REGION_FROM"), SwingConstants.LEFT), tlc(row, 0));
        row++;

        ButtonGroup whichPlotRadioGroup = new ButtonGroup();
        JRadioButton rb[] = new JRadioButton[2];

        rb[0] = new JRadioButton(RESOURCES.getString("TF_CONSENSUS_ALL"));
        rb[1] = new JRadioButton(RESOURCES.getString("TF_CONSENSUS_CURRENT"));
        for (int i = 0; i < 2; i++) {
            whichPlotRadioGroup.add(rb[i]);
            // Index 0 means all regions and index 1 means the current region; a button starts
            // checked only when showWhichRegion equals its index.
            if (i == showWhichRegion)
                rb[i].setSelected(true);
            else
                rb[i].setSelected(false);
            final int finali = i;

            ActionListener cl = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    if (((JRadioButton) ae.getSource()).isSelected()) {
                        // Only 0 or 1 is passed here; setShowRegion turns 1 into the well's real
                        // region number.
                        setShowRegion(finali);
                    }
                }
            };

            rb[i].addActionListener(cl);
            options.add(rb[i], tlc(row, 0));
            row++;
        }

        options.add(new JLabel(" "), tlc(row, 0));
        row++;
        return (row);

    }

    @Override
    protected int makeOptionsInsert(JPanel options, int rowCaller) {
        int row = rowCaller;
        whichPlotRadios = null;
        options.add(new JLabel(RESOURCES.getString("WELLS_TRIFLOWGRAM_COMPARE"), SwingConstants.LEFT), tlc(row, 0));
        row++;
        ButtonGroup whichPlotRadioGroup = new ButtonGroup();
        // The array is sized from the enum, so adding a constant also needs a matching
        // compareChoice label.
        whichPlotRadios = new JRadioButton[Compare.values().length];

        for (Compare compare : Compare.values()) {
            int i = compare.ordinal();
            whichPlotRadios[i] = new JRadioButton(compareChoice[i]);
            whichPlotRadioGroup.add(whichPlotRadios[i]);
            if (compare == showCompare) whichPlotRadios[i].setSelected(true);
            else whichPlotRadios[i].setSelected(false);

            final Compare finalCompare = compare;

            ActionListener cl = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Only the newly selected button triggers a redraw.
                    boolean b = ((JRadioButton) ae.getSource()).isSelected();
                    if (b) {
                        setShowCompare(finalCompare);
                    }
                }
            };

            whichPlotRadios[i].addActionListener(cl);
            options.add(whichPlotRadios[i], tlc(row, 0));
            row++;
        }

        options.add(new JLabel(" "), tlc(row, 0));
        row++;
        return row;
    }

    private void setShowCompare(Compare compareVal) {
        showCompare = compareVal;
        // The comparison change takes effect only through this full rebuild from the stored
        // inputs.
        setDataInternal(wellFlowgram, well, wellStatus);
    }

    @Override
    public void setShowRegion(int region) {
        // Region 0 means the consensus across all regions; any other argument selects the well's
        // own region, so a well in region 3 sets showWhichRegion to 3.
        if (region == 0) {
            showWhichRegion = region; // == 0
        } else {
            showWhichRegion = well.getRegion();
        }

        setDataInternal(wellFlowgram, well, wellStatus);
    }




  /* -----------------------------------------------
   * data setup
   * ----------------------------------------------- */

    // take inputs, save them, and set tripanel accordingly
    public void setData(WellFlowgram wellFlowgram, Well well, String wellStatus) {
        this.well = well;
        this.wellFlowgram = wellFlowgram;
        this.wellStatus = wellStatus;

        resetStemName();


        // Each new well starts with the ideal-versus-well comparison, and the matching radio is
        // checked to agree.
        showCompare = Compare.COMPARE_IT;
        whichPlotRadios[Compare.COMPARE_IT.ordinal()].setSelected(true);

        if(showWhichRegion != 0) {
          setShowRegion(1);
        }

        setDataInternal(wellFlowgram, well, wellStatus);
    }


    public void setDataInternal(WellFlowgram wellFlowgram, Well well, String wellStatus) {
        this.well = well;
        this.wellFlowgram = wellFlowgram;
        this.wellStatus = wellStatus;

        // The panel stays hidden while its plots are replaced and is shown again at the end.
        tripanel.setVisible(false);

        fragName = well.getControlFragmentName();
        // The fragment is fetched again on each call, so a changed control fragment name on the
        // well is picked up.
        controlFragment = SGGlobal.controlFragments.getFragment(fragName);

        // Consensus data from fragment

        if (showCompare != Compare.COMPARE_IT)
            consensusFlowgram = controlFragment.getConsensusFlowgram(showWhichRegion);
        // Only the flowgrams the current mode needs are loaded: the ideal is skipped in CT mode,
        // and in IT mode consensusFlowgram keeps its earlier value but is not used.
        if (showCompare != Compare.COMPARE_CT)
            idealFlowgram = controlFragment.getIdealFlowgram();

        // fg1 feeds the top plot and fg2 the middle plot.
        WellFlowgram fg1 = null, fg2 = null;
        switch (showCompare) {
            case COMPARE_IT:
                fg1 = idealFlowgram;
                fg2 = wellFlowgram;
                break;
            case COMPARE_CT:
                fg1 = consensusFlowgram;
                fg2 = wellFlowgram;
                break;
            case COMPARE_IC:
                fg1 = idealFlowgram;
                fg2 = consensusFlowgram;
                break;
            default:
                break;
        }

        tripanel.resetPlotStyle();

        tripanel.getPlot(0).setData(makeData(fg1));
        // When fg2 is null, the top plot is still drawn, but the middle plot and the difference
        // are cleared.
        if (fg2 == null) {
            tripanel.getPlot(1).clear();
            diffFlowgram = null;
            tripanel.getPlot(2).clear();
        } else {
            tripanel.getPlot(1).setData(makeData(fg2));
            // The difference is fg1 minus fg2, which is the same order botTitle uses in the bottom
            // label.
            diffFlowgram = ControlFragment.subFlowgram(fg1, fg2, false);
            tripanel.getPlot(2).setData(makeData(diffFlowgram));
        }

        resetTitle(well, wellStatus);
        // The Y limits are set from both flowgrams.
        setYLimits(fg1, fg2);

        resetPlotTitles();
        tripanel.setVisible(true);

        // The frame is brought forward only when it exists.
        if (frame != null) {
            frame.toFront();
            frame.setVisible(true);
        }

    }

    private String wellTitle() {
        return RESOURCES.getString("WELLS_FLOWGRAM_TITLE") + " (" + well.getLocationX() + ',' + well.getLocationY() + ')';
    }

    private String idealTitle() {
        return RESOURCES.getString("TF_FLOWGRAM_IDEAL") + ' ' + fragName;
    }

    private String consensusTitle() {
        // A region number is shown only when a single region is chosen and the mode uses the
        // consensus; region 3 gives the region label followed by " 3".
        if ((showWhichRegion == 0) || (showCompare == Compare.COMPARE_IT))
            return RESOURCES.getString("TF_FLOWGRAM_CONSENSUS_ALL");
        return RESOURCES.getString("TF_FLOWGRAM_CONSENSUS_REGION") + ' ' + showWhichRegion;
    }

    // customized for flowgram viewer. Hardcoded for specific order
    private static String botTitle(String s1, String s2) {
        // In IT mode this yields the ideal label, the minus word, then the well title.
        return s1 + ' ' + RESOURCES.getString("TF_FLOWGRAM_MINUS") + ' ' + s2;
    }

    private void resetPlotTitles() {   // forces plot titles for tf frame
        String topLabel = null;
        String midLabel = null;
        String botLabel = null;
        switch (showCompare) {
            case COMPARE_IT:
                topLabel = idealTitle();
                midLabel = wellTitle();
                botLabel = botTitle(RESOURCES.getString("TF_FLOWGRAM_IDEAL"), wellTitle());
                break;
            case COMPARE_CT:
                topLabel = consensusTitle();
                midLabel = wellTitle();
                botLabel = botTitle(consensusTitle(), wellTitle());
                break;
            case COMPARE_IC:
                topLabel = idealTitle();
                midLabel = consensusTitle();
                botLabel = botTitle(RESOURCES.getString("TF_FLOWGRAM_IDEAL"), consensusTitle());
                break;
            default:
                break;
        }

        // Only the top label gets the Y-axis unit suffix.
        topLabel += " - " + RESOURCES.getString("WELLS_FLOWGRAM_YAXIS_NUMBASE");

        tripanel.getPlot(0).setYAxisLabel(topLabel);
        tripanel.getPlot(1).setYAxisLabel(midLabel);
        tripanel.getPlot(2).setYAxisLabel(botLabel);

    }


}
