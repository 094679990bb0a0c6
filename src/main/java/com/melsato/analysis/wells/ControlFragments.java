/*
 * Builds the control fragments of an analysis, keyed by name, each with one column per region plus
 * a final total column. The All and None fragments are always added. Each "sequence" entry of the
 * "sequencesToSearchFor" group then adds a fragment, unless its name ends in "-key". The region
 * count must be known before any fragment is created, so findNumRegions runs first in the
 * constructor. Once region counts and match data have been filled in, tallyNone derives the None
 * fragment from All and the others.
 */
package com.melsato.analysis.wells;

import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.gui.plotsum.ParamLookup;
import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserGroup;
import com.melsato.parser.ParserKeyword;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @brief Parser reads parms file and stores each sequence name and values from file
 *        in a hash map, with name as key and sequence as corresponding value.
 */
public class ControlFragments {
    private static final Log log = LogFactory.getLog(ControlFragments.class);

    // control fragment related data members
    private static final int MAP_SIZE = 10;
    /**
     * Unknown names resolve to None through getFragment, so None must stay in the table.
     */
    private final Map<String, ControlFragment> controlFragmentTable;
    private int numRegions;
    private boolean haveConsensusFlowgrams = false;

    /**
     * Constructor
     */
    public ControlFragments() {
        // Uses the parameter file and region maps held in SGGlobal at the time of the call; with a
        // null parameter file, only All and None are created.
        this(SGGlobal.analysisParms, SGGlobal.analysisMap, SGGlobal.runtimeMetricsMap);
    }

    /**
     * @param analysisParms
     * @param analysisMap
     * @param runtimeMetricsMap
     */
    private ControlFragments(ParserFile analysisParms, Map<String, Object> analysisMap, Map<String, Object> runtimeMetricsMap) {
        controlFragmentTable = new Hashtable<>(MAP_SIZE);
        // Must come before any fragment is built, since each one gets numRegions + 1 columns.
        findNumRegions(analysisMap, runtimeMetricsMap);
        // numRegions+1 because of the extra total column
        controlFragmentTable.put(ControlFragment.CF_ALL, new ControlFragment(ControlFragment.CF_ALL, numRegions + 1));
        controlFragmentTable.put(ControlFragment.CF_NONE, new ControlFragment(ControlFragment.CF_NONE, numRegions + 1));
        lookupData(analysisParms);
    }

    /**
     * Computes the None fragment's well counts as All minus every other fragment,
     * and sets its match data to the percentage of All wells.
     */
    public void tallyNone() {
        ControlFragment noneCF = getFragment(ControlFragment.CF_NONE);
        ControlFragment allCF = getFragment(ControlFragment.CF_ALL);
        Collection<ControlFragment> fragvec = getFragments();
        int dataCols = getNumRegions() + 1;
        // In each column, None starts as All's count, and the count of every other fragment is
        // subtracted: All at 1000 with fragments at 300 and 200 gives None 500. Counts still at
        // Integer.MAX_VALUE are skipped. For the last column, setNumWells stores nothing directly
        // and only recomputes the total from the regions.
        for (int r = 0; r < dataCols; r++) {
            int num = allCF.getNumWells()[r];
            if (num != Integer.MAX_VALUE)
                noneCF.setNumWells(r, num);
            for (ControlFragment foundCF : fragvec) {
                if (foundCF != noneCF && foundCF != allCF) {
                    num = foundCF.getNumWells()[r];
                    if (num != Integer.MAX_VALUE)
                        noneCF.setNumWells(r, noneCF.getNumWells()[r] - num);
                }
            }
        }
        for (int i = 0; i < dataCols; i++) {
            // setBPfrom makes None share All's length array for this column and resets its values
            // before setBP fills them.
            ControlFragmentMatchData cfmd = noneCF.getMatchData(i);
            cfmd.setBPfrom(allCF.getMatchData(i));
            // None's share of All as a percentage goes into the first value of every length, and
            // the other two values are set to 0; with the example above, 500 / 1000 gives 50.0.
            float percentNone = 100.0f * (((float) noneCF.getNumWells()[i]) / ((float) allCF.getNumWells()[i]));
            cfmd.setBP(percentNone, 0f, 0f);
        }
    }

    public void setHaveConsensusFlowgrams(boolean b) {
        haveConsensusFlowgrams = b;
    }

    public boolean haveConsensusFlowgrams() {
        return haveConsensusFlowgrams;
    }

    /**
     * Names not in the table return the None fragment rather than null.
     */
    public ControlFragment getFragment(String name) {
        ControlFragment ans = controlFragmentTable.get(name);
        if (ans == null) {
            ans = controlFragmentTable.get(ControlFragment.CF_NONE);
        }
        return ans;
    }

    public Collection<ControlFragment> getFragments() {
        // A new list, so callers can change it without altering the table.
        return new ArrayList<>( controlFragmentTable.values() );
    }


    ////////////////////////////////////////////////////////////
    // lookupData
    // Walk through analysisParms and for each "sequence" block, create
    // a control fragment, which itself holds all data related to fragment
    ////////////////////////////////////////////////////////////

    private void lookupData(ParserFile analysisParms) {
        String collectorKey = "sequencesToSearchFor";
        String itemKey = "sequence";
        String containsKey = "-key";
        if (analysisParms != null) {
            try {
                ParserGroup searchlist = analysisParms.getFirstGroup(collectorKey);
                // Argument 1 is the sequence and argument 3 the fragment name. When a name
                // repeats, the first sequence is kept, and a different second sequence is only
                // logged.
                for (ParserKeyword sequence = searchlist.getFirstKeyword(itemKey); sequence != null;
                     sequence = searchlist.getNextKeyword(itemKey)) {
                    String seqValue = sequence.getArgumentString(1); // sequence
                    String seqKey = sequence.getArgumentString(2); // TCAG
                    String seqName = sequence.getArgumentString(3); // 1-4 or name
                    if (!seqName.endsWith(containsKey)) { //using seqName as pct name *only* if not the key
                        //ensure no redundant pct fragement names
                        if (controlFragmentTable.containsKey(seqName)) {
                            ControlFragment prev = controlFragmentTable.get(seqName);
                            compareAndComplain(seqName, prev.getSequence(), seqValue);
                        } else {
                            ControlFragment newbie = new ControlFragment(seqName, numRegions + 1);
                            newbie.setSequence(seqValue);
                            controlFragmentTable.put(seqName, newbie);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the scan, and fragments added before it stay in the table.
                log.warn(e.getMessage(), e);
            }
        }
    }

    /** Helper function for {@link #lookupData(ParserFile)} */
    private void compareAndComplain(String seqName, String firstSeq, String newSeq) {
        // Identical sequences log nothing. Sequences of different lengths are logged with their
        // lengths; otherwise the first differing position is logged, so TCAG against TCGG reports
        // position 2.
        if (firstSeq.equals(newSeq))
            return;
        String basePlaint = "ControlFragments load ignoring second value for fragment "
                + seqName;
        if (firstSeq.length() != newSeq.length()) {
            log.error(basePlaint);
            log.error("because lengths don't match:");
            log.error("1: " + firstSeq + ", length=" + firstSeq.length());
            log.error("2: " + newSeq + ", length=" + newSeq.length());
            return;
        } //else emits log message indicating mismatched DNA bases
        for (int i = 0; i < firstSeq.length(); i++) {
            if (firstSeq.charAt(i) != newSeq.charAt(i)) {
                log.error(basePlaint);
                log.error("mismatch at position " + i);
                log.error("1: " + firstSeq);
                log.error("2: " + newSeq);
                return;
            }
        }
    }

    private void findNumRegions(Map<String, Object> analysisMap, Map<String, Object> runtimeMetricsMap) {
        // Used when neither map yields a list of region names.
        numRegions = 2; //default value to start
        String name = "name";
        List<String> analysisList = ParamLookup.getStrings(analysisMap, "regionsToProcess", "analysisSet", name);
        List<String> runtimeList = null;
        if (runtimeMetricsMap != null) {
            runtimeList = ParamLookup.getStrings(runtimeMetricsMap, "region", name);
        }

        if (analysisList != null) {
            numRegions = analysisList.size();
        }
        if (runtimeList != null) {
            numRegions = runtimeList.size();  //last recorded numRegions prevails
        }
    }

    public int getNumRegions() {
        return numRegions;
    }

    /**
     * Index 0 is named with the All label and any other index by its number, so 3 gives "3".
     */
    public static String getRegionName(int i) {
        if (i == 0)
            return ControlFragment.CF_ALL;
        return "" + i;
    }

}
