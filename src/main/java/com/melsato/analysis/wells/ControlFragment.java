package com.melsato.analysis.wells;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

/**
 * Holds data associated with a "control fragment" related to a well.
 */
public class ControlFragment {

    // external references
    private static final Resources RESOURCES = ResourceFactory.get(ControlFragment.class);
    public static final String CF_ALL = RESOURCES.getString("CF_ALL");
    public static final String CF_NONE = RESOURCES.getString("CF_NONE");

    // data members
    private final String sequenceName;
    private String sequenceValue;
    /**
     * One slot per data column; the last index is the total across regions, the others are
     * per-region.
     */
    private final ControlFragmentMatchData[] matchData;
    /**
     * Integer.MAX_VALUE marks a region whose well count is not yet known; weightTotals and
     * setNumWells skip such entries.
     */
    private final int[] numWells;
    private final int dataCols;
    private final WellFlowgram idealFlowgram;
    private final WellFlowgram[] consensusFlowgram;

    //constructor
    public ControlFragment(String sequenceName, int dataCols) {
        this.sequenceName = sequenceName;

        //this next few lines set up for tracking by region
        this.dataCols = dataCols;
        matchData = new ControlFragmentMatchData[dataCols];
        // Only the total column is created up front; region columns stay null until set or fetched
        // through getMatchData.
        matchData[dataCols - 1] = new ControlFragmentMatchData(); // Total
        numWells = new int[dataCols];
        for (int i = 0; i < dataCols; i++) {
            numWells[i] = Integer.MAX_VALUE;
        }

        // The All and None fragments take their own name as sequence value; other fragments get
        // theirs later from setSequence.
        if (sequenceName.equals(CF_ALL)) {
            sequenceValue = sequenceName;
        }
        if (sequenceName.equals(CF_NONE)) {
            sequenceValue = sequenceName;
        }

        idealFlowgram = new WellFlowgram();
        consensusFlowgram = new WellFlowgram[dataCols];
        for (int i = 0; i < dataCols; i++) {
            consensusFlowgram[i] = new WellFlowgram();
        }
    }

    /**
     * @return  the "ideal" flowgram reference, not a copy
     * @see #computeIdealFlowgram(int, char[])
     */
    public WellFlowgram getIdealFlowgram() {
        return idealFlowgram;
    }

    /** 
     * Fills the ideal flowgram with the homopolymer counts of this fragment's
     * sequence for the given flow order. Does nothing for the All and None
     * fragments or when no sequence is set.
     * 
     * @param numFlows total number of flows
     * @param flowOrder  the flow order sequence
     */
    public void computeIdealFlowgram(int numFlows, char[] flowOrder) {
        WellFlowgram ideal = idealFlowgram;
        float[] signals = new float[numFlows];

        // Checked after the signals array is allocated, so an early return leaves the ideal
        // flowgram unchanged.
        if (sequenceName.equals(CF_ALL) || sequenceName.equals(CF_NONE) || sequenceValue == null)
            return;

        int pos = 0;
        int len = sequenceValue.length();
        for (int i = 0; i < numFlows; i++) {
            signals[i] = 0.0f;
            // Greedy homopolymer count: each flow takes as many consecutive matching bases as it
            // can. E.g. sequence "TTCA" with flow order T,A,C,G,T,A gives 2,0,1,0,0,1. Bases left
            // after numFlows are dropped.
            while (pos < len && flowOrder[i] == sequenceValue.charAt(pos)) {
                signals[i]++;
                pos++;
            }
        }

        ideal.setNumFlows(numFlows);
        ideal.setFlowChars(flowOrder);
        ideal.setKeyAverage(1.0f);
        ideal.setSignals(signals);
    }
    
    /**
     * @return the consensus flowgram of the first data column
     */
    public WellFlowgram getConsensusFlowgram() {
        return consensusFlowgram[0];
    }

    /**
     * @param regionId data column of the region
     * @return the consensus flowgram for that region
     */
    public WellFlowgram getConsensusFlowgram(int regionId) {
        return consensusFlowgram[regionId];
    }

    public int[] getNumWells() {
        return numWells;
    }

    /**
     * @return the number of wells in the last (total) column
     */
    public int getTotalNumWells() {
        return numWells[dataCols - 1];
    }

    /**
     * Sets the number of wells for a region and recomputes the total column as
     * the sum of the regions. The total is left unchanged when the sum is 0 and
     * some regions are still unset (Integer.MAX_VALUE).
     * @param region
     * @param number
     */
    public void setNumWells(int region, int number) {
        // Writes only to region columns; an index for the total column or out of range still
        // triggers the recompute below.
        if (region < numWells.length - 1 && region >= 0) {
            numWells[region] = number;
        }

        int sum = 0;
        int numInvalid = 0;
        for (int i = 0; i < numWells.length - 1; i++) {
            if (numWells[i] != Integer.MAX_VALUE) {
                sum = sum + numWells[i];
            } else {
                numInvalid++;
            }
        }
        // A zero sum while some regions are unset means nothing is known yet, so the total keeps
        // its old value instead of showing 0 wells. E.g. regions {MAX, 0} leave the total alone;
        // {MAX, 40} set it to 40.
        if (sum != 0 || numInvalid == 0) {
            numWells[numWells.length - 1] = sum;
        }
    }

    // Subtracts wf2 from wf1 flow by flow; 'P' flows are left at 0 unless incP is set
    public static WellFlowgram subFlowgram(WellFlowgram wf1, WellFlowgram wf2, boolean incP) {
        int nflows = wf1.getNumFlows();
        float[] signals = new float[nflows];
        for (int i = 0; i < nflows; i++) {
            // With incP false, 'P' flows of wf2 stay 0 because new float arrays start at zero.
            if (incP || wf2.getFlowChar(i) != 'P') {
                signals[i] = wf1.getFlowgramSignal(i) - wf2.getFlowgramSignal(i);
            }
        }
        return new WellFlowgram(1, wf1.getX(), wf1.getY(), WellStatus.PassedFilter, 1.0f, nflows,
                wf1.getFlowChars(), signals);
    }

    /**
     * Recomputes the total column as the well-count-weighted mean of the region columns, per
     * base-pair length and per data line.
     */
    public void weightTotals() {
        if (matchData[0] == null) {
            return;
        }

        // Determine matrix of base pairs that are in control fragment data - based on the first column
        int numBP = matchData[0].getNumBP();

        // Make sure the other columns have the same base-pair list as the first column
        for (int i = 1; i < matchData.length; i++) {
            if (matchData[i] == null) {
                matchData[i] = new ControlFragmentMatchData();     // case when sub-region doesn't have ANY actual data yet
            } else if (matchData[i].getNumBP() == 0) {
                matchData[i].setBPfrom(matchData[0]);
            }
        }

        // Recompute the "All Region" value for each value of base-pair lengths
        float[] weighted = new float[ControlFragmentMatchData.DATA_LINES];
        // One sum of wells per row, since a region may have a value in one row and not another.
        float[] weights = new float[ControlFragmentMatchData.DATA_LINES];
        int[] bplist = matchData[0].getBasePairList();
        for (int bp = 0; bp < numBP; bp++) {
            // zero out weighted
            for (int k = 0; k < weighted.length; k++) {
                weighted[k] = 0f;
            }
            for (int row = 0; row < ControlFragmentMatchData.DATA_LINES; row++) {
                weights[row] = 0f;
                for (int region = 0; region < dataCols - 1; region++) {
                    float[] oneCol = matchData[region].getMatch(bplist[bp]);
                    // A region counts only if both its value and its well count are known. E.g.
                    // regions with 100 and 300 wells and values 10 and 30 give (1000+9000)/400 =
                    // 25.
                    if ((oneCol[row] != Float.MAX_VALUE) && (numWells[region] != Integer.MAX_VALUE)) {
                        weights[row] = weights[row] + numWells[region];
                        weighted[row] = weighted[row] + (oneCol[row] * numWells[region]);
                    }
                }
            }
            for (int row = 0; row < weighted.length; row++) {
                float[] oneCol = matchData[dataCols - 1].getMatch(bplist[bp]);
                if (weights[row] > 0f) {
                    oneCol[row] = weighted[row] / weights[row];
                } else {
                    // Float.MAX_VALUE marks "no data", matching the marker used in the match data.
                    oneCol[row] = Float.MAX_VALUE;
                }
            }
        }
    } //end weightTotals()

    /**
     * Assumes every column is non-null; weightTotals or getMatchData must have filled them first.
     */
    public int[] getBasePairList() {
        // Take the longest base-pair list among all columns
        int longest = matchData[0].getNumBP();
        int[] buff = matchData[0].getBasePairList();
        for (int i = 1; i < matchData.length; i++) {
            if (matchData[i].getNumBP() > longest) {
                buff = matchData[i].getBasePairList();
                longest = matchData[i].getNumBP();
            }
        }
        int[] answer = new int[longest];
        // Copies only the used entries, since the backing array is sized for the maximum number of
        // lengths.
        System.arraycopy(buff, 0, answer, 0, longest);
        return answer;
    }

    public void setMatch(int regionCol, ControlFragmentMatchData md) {
        matchData[regionCol] = md;
    }

    public ControlFragmentMatchData getMatchData(int regionCol) {
        // Creates the column lazily, so callers always get an object they can fill.
        if (matchData[regionCol] == null){
            matchData[regionCol] = new ControlFragmentMatchData();
        }
        return matchData[regionCol];
    }

    public float[] getMatch(int regionCol, int basePairs) {
        if (matchData[regionCol] != null) {
            return matchData[regionCol].getMatch(basePairs);
        } else {
            return null;
        }
    }

    public String getName() {
        return sequenceName;
    }

    public String getSequence() {
        return sequenceValue;
    }

    public void setSequence(String seqval) {
        sequenceValue = seqval;
    }

    public String toStringDump() {
        StringBuilder message = new StringBuilder(200);
        message.append("sequence ").append(sequenceName);
        for (int i = 0; i < matchData.length; i++) {
            message.append("column ").append(i);
            message.append("wells=").append(numWells[i]);
            if (matchData[i] != null) {
                message.append(matchData[i].toStringDump());
            } else {
                message.append("col data for ").append(i).append(" is null");
            }
        }
        return message.toString();
    }

    @Override
    public String toString() {
        return "ControlFragment[name=" + this.sequenceName + ", value=" + this.sequenceValue + ']';
    }
}
