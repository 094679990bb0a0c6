/*
 * Stores up to three float values per base-pair length for one region of one control fragment, in
 * a table of at most twenty lengths. The constructor that takes a parser group fills the table
 * from consecutive "wellsAtQuality" keywords. While reading, it also pushes an estimated total
 * well count for the region into the owning ControlFragment. ControlFragment reads rows through
 * getMatch, and writes its weighted totals straight into the rows that getMatch returns.
 */
package com.melsato.analysis.wells;

import com.melsato.parser.ParserFileException;
import com.melsato.parser.ParserGroup;
import com.melsato.parser.ParserKeyword;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Match data of a control fragment: for each base-pair length, DATA_LINES values.
 */
public class ControlFragmentMatchData {
    private static final Log log = LogFactory.getLog(ControlFragmentMatchData.class);

    public static final int DATA_LINES = 3;
    private static final int NUMBER_OF_DIFFERENT_BP_MAX = 20;
    /**
     * Row i holds the values for length basePairCount[i]; Float.MAX_VALUE marks a missing value.
     */
    private float[][] oneCol;
    private int[] basePairCount;
    private int nBPlen = 0;

    public ControlFragmentMatchData(ParserGroup pgroup, ControlFragment fragment, int region) throws ParserFileException {
        this(); // call empty constructor
        lookupData(pgroup, fragment, region);
    }

    public ControlFragmentMatchData() {
        oneCol = new float[NUMBER_OF_DIFFERENT_BP_MAX][DATA_LINES];
        basePairCount = new int[NUMBER_OF_DIFFERENT_BP_MAX];
    }

    /**
     * Returns the backing array, not a copy, and it can be longer than the list, so callers must
     * stop at getNumBP() entries.
     */
    public int[] getBasePairList() {
        return basePairCount;
    }

    /**
     * Takes the length list of other with every value reset to Float.MAX_VALUE; oneCol shrinks to
     * exactly nBPlen rows, and the basePairCount array is shared with other rather than copied.
     */
    public void setBPfrom(ControlFragmentMatchData other) {
        nBPlen = other.getNumBP();
        oneCol = new float[nBPlen][DATA_LINES];
        for (int i = 0; i < nBPlen; i++) {
            for (int j = 0; j < DATA_LINES; j++) {
                oneCol[i][j] = Float.MAX_VALUE;
            }
        }
        basePairCount = other.basePairCount;
    }

    // sets the same three values for every base-pair length
    public void setBP(float global, float specific, float end) {
        for (int i = 0; i < nBPlen; i++) {
            oneCol[i][0] = global;
            oneCol[i][1] = specific;
            oneCol[i][2] = end;
        }
    }

    ///////////////////////////////////////////////////////////////
    // lookupData
    // "wellsAtQuality" = [# base pairs] [% wells] [# wells]
    ///////////////////////////////////////////////////////////////

    private void lookupData(ParserGroup pgroup, ControlFragment fragment, int region) throws ParserFileException {
        nBPlen = 0;
        int line = -1;
        int lastIndex = -1;
        ParserKeyword waq = pgroup.getFirstKeyword("wellsAtQuality");
        // A sequence without match lines has no data.
        if (waq == null) {
            return;
        }
        // Argument 1 gives the length, argument 2 the percentage and argument 3 the well count.
        // Consecutive keywords with the same length fill rows 0, 1 and 2 of that length, and later
        // lines are ignored; a change of length restarts at row 0, so a length that comes back
        // later overwrites its earlier values.
        do {
            int nbp = waq.getArgumentInt(1);
            int index = getIndexNBP(nbp);
            //detect a new block of values
            if (index != lastIndex) {
                line = -1;
                lastIndex = index;
            }
            line++;

            if (line < DATA_LINES) {
                oneCol[index][line] = Float.parseFloat(waq.getArgumentString(2));    //oneCol is numBasePair by 3 array
                int numAtQual = Integer.parseInt(waq.getArgumentString(3));
                if (numAtQual > 0) {
                    // Estimated region total is count divided by percent over 100: 50 wells at
                    // 25.0 percent gives round(5000 / 25.0) = 200; every stored line overwrites
                    // the region's count, so the last one decides it.
                    int nwells = Math.round(100 * numAtQual / oneCol[index][line]);
                    //estimate total wells from the count and its percentage
                    fragment.setNumWells(region, nwells);
                } else {
                    fragment.setNumWells(region, 0);
                }
            }
        } //end data loop
        while ((waq = pgroup.getNextKeyword("wellsAtQuality")) != null);
    }

    /**
     * Returns the stored row itself, so writes into it change this object; an unknown length gets
     * a fresh row of Float.MAX_VALUE whose changes are not kept.
     */
    public float[] getMatch(int nBasePair) {
        for (int i = 0; i < nBPlen; i++) {
            if (basePairCount[i] == nBasePair) {
                return oneCol[i];
            }
        }
        float[] ans = new float[DATA_LINES];
        for (int i = 0; i < DATA_LINES; i++) {
            ans[i] = Float.MAX_VALUE;
        }
        return ans;
    }

    public int getNumBP() {
        return nBPlen;
    }

    // Always finds the existing one if any, or creates the next 
    private int getIndexNBP(int nbp) {
        for (int i = 0; i < nBPlen; i++) {
            if (basePairCount[i] == nbp) {
                return i;
            }
        }
        // When all twenty rows are in use, the last row is relabelled with the new length and
        // keeps its old values until new lines overwrite them.
        if (nBPlen == NUMBER_OF_DIFFERENT_BP_MAX) {
            nBPlen--;
        }
        basePairCount[nBPlen] = nbp;
        nBPlen++;
        return nBPlen - 1;
    }

    public String toStringDump() {
        StringBuilder message = new StringBuilder(200);
        for (int i = 0; i < nBPlen; i++) {
            message.append("length ").append(basePairCount[i]);
            for (int j = 0; j < DATA_LINES; j++) {
                message.append(", ").append(oneCol[i][j]);
            }
        }
        if (nBPlen == 0) {
            log.error("(no match data)");
        }
        return message.toString();
    }
}
