package com.melsato.analysis;

import com.melsato.ExternalCommand;
import com.melsato.analysis.wells.WellFlowgram;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WellFlowgram object that loads signal values from sff file on demand.
 * The SFF file is assumed to contain flowgrams for each "Well" being analyzed,
 * and provides the means to extract that data on demand.
 */
public class SffWellFlowgram extends WellFlowgram implements Cloneable {

    private static final Log log =
        LogFactory.getLog(SffWellFlowgram.class);

    private static final Resources RESOURCES =
        ResourceFactory.get(SffWellFlowgram.class);

    private boolean isLoaded = false;
    private boolean isReverseComplement = false;
    private boolean [] realFlowMap;
    private String accno;
    private String untrimmedBases;
    private String sffFilePath;
    private int [] untrimmedNucToFlow;
    private char [] keySequence;
    private int clipQualRight;

    /**
     * Releases any data held within this object.
     */
    @Override
    public void release() {
        super.release();
        realFlowMap = null;
        accno = null;
        untrimmedBases = null;
        sffFilePath = null;
        untrimmedNucToFlow = null;
        keySequence = null;
    }

    /**
     * Constructs an empty SffWellFlowgram with the given name
     * @param accno
     */
    public SffWellFlowgram(String accno) {
        setAccno(accno);
    }

    /**
     * Constructs an empty SffWellFlowgram with the given name and
     * sff file
     * @param accno
     * @param sffFile
     */
    public SffWellFlowgram(String accno, File sffFile) {
        this(accno);
        setSffFilePath(sffFile.getAbsolutePath());
    }

    /**
     * Returns a copy of this SffWellFlowgram with its own copies of the
     * real flow map, the nucleotide to flow map and the key sequence.
     */
    @Override
    public Object clone() {
        SffWellFlowgram theClone = (SffWellFlowgram) super.clone();
        if (realFlowMap != null) {
            theClone.realFlowMap = realFlowMap.clone();
        }
        if (untrimmedNucToFlow != null) {
            theClone.untrimmedNucToFlow = 
                untrimmedNucToFlow.clone();
        }
        if (keySequence != null) {
            theClone.keySequence = keySequence.clone();
        }
        return theClone;
    }

    /**
     * Loads the well with the given name from the SFF file.
     * @param accno
     */
    public void load(String accno) {
        setAccno(accno);
        load();
    }

    /**
     * Loads the well with the name and sff file from the constructor
     */
    public void load() {
        // we'll use the sffinfo command to load the flowgram.
        int numBases = 0;

        setLoaded(false);

        String [] execArgs =  {
            ExternalCommand.resourceNameToFilePath(
                RESOURCES.getString("SFFINFO_CMD")
            ),
            // we don't want trimmed output
            "-notrim",
            getSffFilePath(),
            getAccno()
        };

        ExternalCommand loadCmdExec = new ExternalCommand(execArgs);

        try {

            loadCmdExec.run();

            BufferedReader lookupOutput = loadCmdExec.getCmdStdout();
            BufferedReader lookupError = loadCmdExec.getCmdStderr();

            String line;

            // wait until the command produces output on either stream
            while (!lookupError.ready() && !lookupOutput.ready());

            if (lookupError.ready()) {
                throw new IOException(
                        "Couldn't read sff file for " + getAccno());
            }

            while ( (line = lookupOutput.readLine()) != null) {
                // line will be one of these:
                // # of Flows: 400
                Matcher numFlowsMatcher = numFlowsPattern.matcher(line);
                Matcher flowCharsMatcher = flowCharsPattern.matcher(line);
                Matcher signalMatcher = signalPattern.matcher(line);
                Matcher indicesMatcher = indicesPattern.matcher(line);
                Matcher basesMatcher = basesPattern.matcher(line);
                Matcher baseNumMatcher = baseNumPattern.matcher(line);
                Matcher qualRightMatcher = clipQualRightPattern.matcher(line);
                Matcher keyMatcher = keyPattern.matcher(line);

                if (numFlowsMatcher.matches()) {
                    setNumFlows(Integer.parseInt(numFlowsMatcher.group(1)));
                } else if (flowCharsMatcher.matches()) {
                    setFlowChars(
                            flowCharsMatcher.group(1).toCharArray());
                } else if (baseNumMatcher.matches()) {
                    numBases = Integer.parseInt(baseNumMatcher.group(1));
                } else if (qualRightMatcher.matches()) {
                    setClipQualRight(Integer.parseInt(qualRightMatcher.group(1)));
                } else if (keyMatcher.matches()) {
                    setKeySequence(keyMatcher.group(1).toCharArray());
                } else if (signalMatcher.matches()) {
                    // Splits the signals into at most numFlows fields, so "# of Flows" has to be
                    // parsed before this line. If there are fewer fields, the remaining signals
                    // stay 0.
                    String [] signalStrings =
                        whitespacePattern.split(signalMatcher.group(1), getNumFlows());

                    float [] signals = new float [getNumFlows()];

                    for (int i = 0; i < signalStrings.length; i++) {
                        signals[i] = Float.parseFloat(signalStrings[i]);
                    }

                    setSignals(signals);

                } else if (indicesMatcher.matches()) {
                    String [] flowNumStrings =
                        whitespacePattern.split(indicesMatcher.group(1), numBases);

                    int [] nucToFlow = new int [numBases];

                    for (int i = 0; i < numBases; i++) {
                        nucToFlow[i] = Integer.parseInt(flowNumStrings[i]);
                    }

                    setUntrimmedNucToFlow(nucToFlow);
                } else if (basesMatcher.matches()) {
                    setUntrimmedBases(basesMatcher.group(1));
                    // Reading stops at the Bases line, so every field needed must appear before it
                    // in the sffinfo output.
                    break; // this should be the last field
                }
            } // end while loop over lines
            
            // the key signal strength is not read from the sff output,
            // so a fixed key average is used
            setKeyAverage(1.0f);
            // Marked loaded only when no IOException occurred. Other runtime exceptions, such as
            // parse errors, propagate and leave the flowgram marked not loaded.
            setLoaded(true);

        } catch (IOException e) {
            log.error(e.getMessage(), e);
        } finally {
            loadCmdExec.close();
        }
    }

    /**
     * Trims the right edge off of this flowgram at the clip_qual_right field 
     * specified in the flowgram data.
     */
    public void trimAtQualRight() {
        // Clip Qual Right counts bases including the key. Subtracting the key length here and
        // adding it back in trimAtBaseRight leaves the untrimmed base number unchanged.
        trimAtBaseRight(getClipQualRight() - getKeyLength());
    }

    /**
     * Trims the right edge of the given base number (1-based).
     * @param trimmedBaseNum
     */
    public void trimAtBaseRight(int trimmedBaseNum) {
        trimAtUntrimmedBaseRight(trimmedBaseNum + getKeyLength());
    }

    /**
     * Trims the right edge of the given untrimmed base number (1-based).
     * @param untrimmedBaseNum
     */
    public void trimAtUntrimmedBaseRight(int untrimmedBaseNum) {

        int endFlowFromBaseNum = getFlowNum(untrimmedBaseNum);

        log.debug("trim right - ubase:" + untrimmedBaseNum + " endFlow:" + endFlowFromBaseNum);

        // this means the end of the untrimmed base (untrimmedBaseNum) was
        // already trimmed off. The endFlowFromBaseNum will be -1 in
        // this case.
        if (endFlowFromBaseNum < 0) {
            log.error("trim right -trimmed- ubase:" + untrimmedBaseNum + " endFlow:" + endFlowFromBaseNum);
            return;
        }

        // This is an invalid value can only happen if base 1 was trimmed
        // (i.e. untrimmedBaseNum <= keyLength).
        // Don't bother doing it, cause it will just make an empty flowgram
        if (endFlowFromBaseNum == 0) {
            log.error("trim right - invalid - ubase:" + untrimmedBaseNum + " flow:" + endFlowFromBaseNum);
            return;
        }

        // as usual, this is 1 based, so zero it out
        int endFlowFromBaseOffset = endFlowFromBaseNum - 1;

        // in order to stick with complete flow nucleotide cycles, we round up
        // to the end of the current cycle.
        int remainder = endFlowFromBaseOffset % 4;
        // Rounds the end up to the last flow of its 4-flow cycle, so the new flow count is always
        // a multiple of 4. Example: end flow 10 gives offset 9, remainder 1, rounded offset 11, so
        // 12 flows are kept.
        int roundedBaseOffset = endFlowFromBaseOffset + (3 - remainder);

        boolean [] oldRealFlowMap = getRealFlowMap();

        boolean [] newRealFlowMap = new boolean [roundedBaseOffset + 1];
        float [] newSignals = new float [roundedBaseOffset + 1];

        for (int i = 0; i <= endFlowFromBaseOffset; i++) {
            // The kept flows retain their signals. A null map means every flow is real.
            newSignals[i] = getFlowSignal(i);
            newRealFlowMap[i] = 
                oldRealFlowMap == null ? true : oldRealFlowMap[i];
        }

        // Initialize the remaining flows to zero and not valid
        for (int i = endFlowFromBaseOffset + 1; i <= roundedBaseOffset; i++) {
            newSignals[i] = 0.0f;
            newRealFlowMap[i] = false;
        }

        int [] oldUntrimmedNucToFlow = getUntrimmedNucToFlow();

        // Marks every base after untrimmedBaseNum as trimmed, using -1. This edits the shared map
        // array in place.
        for (int n = (untrimmedBaseNum - 1) + 1;
             n < oldUntrimmedNucToFlow.length;
             n++) {
            // mark the trimmed base numbers as invalid...
            oldUntrimmedNucToFlow[n] = -1;
        }

        // Flow chars are not resized here. Only the count, the map and the signals shrink.
        setNumFlows(roundedBaseOffset + 1);
        setRealFlowMap(newRealFlowMap);
        setSignals(newSignals);
    }

    /**
     * Trims the left end of a flowgram so that the given trimmed base
     * number (1-based) is the first base.
     * @param trimmedBaseNum
     */
    public void trimAtBaseLeft(int trimmedBaseNum) {
        trimAtUntrimmedBaseLeft(trimmedBaseNum + getKeyLength());
    }

    /**
     * Trims off as much as needed to have the specified untrimmedBaseNum
     * be the first base in the flowgram.
     * @param untrimmedBaseNum
     */
    public void trimAtUntrimmedBaseLeft(int untrimmedBaseNum) {

        int flowFromBaseNum = getFlowNum(untrimmedBaseNum);

        log.debug("trim left - ubase:" + untrimmedBaseNum + " flow:" + flowFromBaseNum);

        // this means the untrimmedBaseNum was already trimmed off.
        // The flowFromBaseNum will be -1 in this case.
        if (flowFromBaseNum < 0) {
            log.error("trim left - trimmed - ubase:" + untrimmedBaseNum + " flow:" + flowFromBaseNum);
            return;
        }

        // This is an invalid value can only happen if base 1 was trimmed
        // (i.e. untrimmedBaseNum <= keyLength).
        // Don't bother doing it, cause it will just make an empty flowgram
        if (flowFromBaseNum == 0) {
            log.error("trim left - invalid - ubase:" + untrimmedBaseNum + " flow:" + flowFromBaseNum);
            return;
        }

        // as usual, this is 1 based, so zero it out
        int flowFromBaseOffset = flowFromBaseNum - 1;

        // When the base is already in the first flow, there is nothing to trim.
        if (flowFromBaseOffset == 0) {
            return;
        }

        int remainder = flowFromBaseOffset % 4;
        // Rounds the start down to the first flow of its 4-flow cycle, so the kept flows still
        // begin on a cycle boundary. Example: flow 10 gives offset 9, remainder 1, start offset 8,
        // so old flow 8 becomes new flow 0.
        int flowStartOffset = flowFromBaseOffset - remainder;

        log.debug("flow start offset:" + flowStartOffset);

        int newNumFlows = getNumFlows() - (flowStartOffset);

        // Guards against a start flow that lies past the last flow.
        if (newNumFlows <= 0) {
            log.error("flow start past num of flows start:" + flowStartOffset + " num flows:" + getNumFlows());
            return;
        }

        float [] newSignals = new float [newNumFlows];
        char [] newFlowChars = new char [newNumFlows];
        boolean [] newRealFlowMap = new boolean [newNumFlows];

        boolean [] oldRealFlowMap = getRealFlowMap();
        char [] oldFlowChars = getFlowChars();

        for (int i = 0; i < newNumFlows; i++) {
            // flowStartOffset + i is the old flow offset for this new flow
            int oldFlow = flowStartOffset + i;

            newFlowChars[i] = oldFlowChars[oldFlow];

            // Note that the flows that are before the
            // base being trimmed to are explicitly set to zero - in the 
            // event that there were junky signals in those flows, there 
            // is no reason not to trim them out for
            // display...
            if (oldFlow >= flowFromBaseOffset) {
                newSignals[i] = getFlowSignal(oldFlow);
                newRealFlowMap[i] = 
                    oldRealFlowMap == null ? true : oldRealFlowMap[oldFlow];
            } else {
                newSignals[i] = 0.0f;
                newRealFlowMap[i] = false;
            }
        }

        // Now trim the untrimmedNucToFlow map the appropriate offset
        int [] oldUntrimmedNucToFlow = getUntrimmedNucToFlow();

        for (int n = 0; n < (untrimmedBaseNum - 1); n++) {
            // mark the base numbers below untrimmedBaseNum as invalid...
            oldUntrimmedNucToFlow[n] = -1;
        }

        int oldNumBases = oldUntrimmedNucToFlow.length;
        for (int n = (untrimmedBaseNum - 1); n < oldNumBases; n++) {
            if (oldUntrimmedNucToFlow[n] != -1) {
                // Bases that are kept are renumbered so their flows count from the new first flow.
                oldUntrimmedNucToFlow[n] -= flowStartOffset;
            }
        }

        setNumFlows(newNumFlows);
        setSignals(newSignals);
        setRealFlowMap(newRealFlowMap);
        setFlowChars(newFlowChars);
        setKeyAverage(1.0f);
    }

    /**
     * Makes the current flowgram appear to be a reverse complement of itself.
     * Returns a value >= 0 if it's possible to reverse complement the 
     * flowgram by simply producing two repeat cycles of the FlowChar pattern 
     * and looking for the reverse complement of it in the resulting pattern.  
     * In this case, the number is the shift of the flowgram to produce 
     * nucleotides that would be the reverse complement.
     * 
     * If it's not possible to produce the simple reverse complement signals, 
     * a -1 is returned indicating that user's code should explicitly deal with 
     * converting each signal to it's reverse complement.
     */
    public int reverseComplement() {
        char [] rcCycle = new char [4];
        char [] doubleCycle = new char [8];

        for (int i = 0; i <= 3; i++) {
            char ithFlow = getFlowChar(3 - i);
            doubleCycle[7 - i] = ithFlow;
            doubleCycle[3 - i] = ithFlow;

            // Unknown characters leave '\0' in rcCycle, so indexOf cannot match and -1 is
            // returned.
            switch (ithFlow) {
                case 'A':
                    rcCycle[i] = 'T';
                    break;
                case 'C':
                    rcCycle[i] = 'G';
                    break;
                case 'G':
                    rcCycle[i] = 'C';
                    break;
                case 'T':
                    rcCycle[i] = 'A';
                    break;
                default:
            }
        }

        String rcCycleStr = new String(rcCycle);
        String doubleCycleStr = new String(doubleCycle);

        // The shift is the position of the complemented, reversed cycle inside two copies of the
        // cycle. If it is not found, for example because a flow character is not A, C, G or T, the
        // method returns -1 and leaves the flowgram unchanged.
        int rcShift = doubleCycleStr.indexOf(rcCycleStr);

        if (rcShift == -1) {
            return -1;
        }

        int numFlows = getNumFlows();

        // We add 4 new flows if the shift expands outside of the
        // positions of the actual flows.
        int newNumFlows = numFlows + (rcShift > 0 ? 4 : 0);

        int [] unTrimmedNucToFlow = getUntrimmedNucToFlow();
        float [] newSignals = new float [newNumFlows];

        int topFlowOffset = numFlows - 1;
        int swapIdx = topFlowOffset;

        for (int flowIdx = 0; flowIdx < numFlows / 2; flowIdx++, swapIdx--) {
            // we add the rcShift to align the reverse complement flows
            // with their corresponding nucleotides on the left side of
            // the flowgram
            newSignals[flowIdx + rcShift] = getFlowSignal(swapIdx);
            newSignals[swapIdx + rcShift] = getFlowSignal(flowIdx);
        }
        // we do a middle point swap (that will be the middle index
        // after the rcShift...)
        if (numFlows % 2 == 1) {
            newSignals[numFlows / 2 + rcShift] =
                getFlowSignal(numFlows / 2);
        }

        // fill in the shifted spots with zeroes...
        if (rcShift > 0) {
            for (int flowIdx = 0; flowIdx < rcShift; flowIdx++) {
                newSignals[flowIdx] = 0.0f;
            }
            // we need to add the rcShift to the upper field...
            for (int flowIdx = rcShift + numFlows; 
                 flowIdx < newNumFlows; 
                 flowIdx++) {
                newSignals[flowIdx] = 0.0f;
            }
        }
        
        // If the flowgram doesn't contain a real flow map
        // (which indicates real vs. synthetic flows) and the number of
        // flows doesn't change, no new map is needed
        boolean [] newRealFlowMap;
        if (numFlows == newNumFlows) {
            // When the count is unchanged, this reuses the same array, so the mirrored writes
            // below go into realFlowMap itself. The swap keeps the value in swapVal before
            // overwriting, so no entry is lost.
            newRealFlowMap = realFlowMap;
        } else {
            newRealFlowMap = new boolean [newNumFlows];
        }

        // New positions in the realFlowMap are invalid and hence are set to
        // false.
        if (newRealFlowMap != null) {
            if (realFlowMap == null) {
                for (int i = rcShift; i < rcShift + numFlows; i++) {
                    newRealFlowMap[i] = true;
                }
            } else {
                boolean swapVal;
                swapIdx = topFlowOffset;
                for (int i = 0; i < numFlows / 2; i++, swapIdx--) {
                    swapVal = realFlowMap[swapIdx];
                    // we add in the rcShift to account for the left shift...
                    newRealFlowMap[swapIdx + rcShift] = realFlowMap[i];
                    newRealFlowMap[i + rcShift] = swapVal;
                }
            }
            if (rcShift > 0) {
                // set the positions that are off the left edge of
                // the original sequence to set to false
                for (int i = 0; i < rcShift; i++) {
                    newRealFlowMap[i] = false;
                }
                // set the positions that are off the right edge of
                // the original sequence to set to false
                for (int i = rcShift + numFlows; i < newNumFlows; i++) {
                    newRealFlowMap[i] = false;
                }
                
                // A new map is only stored when the count grew. With no shift, the map was edited
                // in place, and a null map stays null.
                setRealFlowMap(newRealFlowMap);
            }
        }

        int nucIdx;
        for (nucIdx = 0; nucIdx < unTrimmedNucToFlow.length; nucIdx++) {
            if (unTrimmedNucToFlow[nucIdx] != -1) {
                // Mirrors each 1-based flow number across the flowgram and then adds the shift.
                // Example: with 400 flows, shift 1 and flow 1, the result is 1 + 400 - 1 + 1 =
                // 401. Entries already marked -1 by a trim are left as they are.
                unTrimmedNucToFlow[nucIdx] = 
                    rcShift + (topFlowOffset + 1) - unTrimmedNucToFlow[nucIdx] + 1;
            }
        }
        
        // If we increased the size of the flows we have to re-size
        // the flow chars to the newNumFlows
        if (numFlows != newNumFlows) {
            
            setNumFlows(newNumFlows);
            char[] flowChars = getFlowChars();
            char [] newFlowChars = new char[newNumFlows];
            
            System.arraycopy(flowChars, 0, newFlowChars, 0, numFlows);
            // The appended flows repeat the first cycle of flow characters. This assumes the
            // pattern is periodic with length 4 and that at least 4 flow chars exist.
            System.arraycopy(flowChars, 0, newFlowChars, numFlows, 4);
            
            setFlowChars(newFlowChars);
        }
        
        setReverseComplement(!isReverseComplement());
        setSignals(newSignals);
        
        // Whole cycles of leading zero flows, such as those produced by the shift, are removed
        // after the reverse complement.
        trimLeftFlows();
        
        return rcShift;
    }
    
    /*
     * Strip off leading flows removing entire zero cycles.
     */
    private void trimLeftFlows() {
        int zcount = 0;
        int fi;
        
        for (fi = 0; fi < getNumFlows(); fi++) {
            float sig = getFlowSignal(fi);
            if (sig != 0.0)
                break;
            zcount++;
        }
        
        log.debug("trimLeftFlow leading zeros:" + zcount);
        
        if (zcount > 0) {
            // Only complete 4-flow cycles are dropped, so the flow characters keep their phase.
            // Example: 6 leading zeros gives 1 cycle, which removes 4 flows and keeps 2 zeros.
            int cycles = zcount / 4;
            
            if (cycles > 0) {
                log.info("trimLeftFlow cycles:" + cycles);
                
                // skip ahead whole cycles of 4 flows
                int trimFlows = cycles * 4;
                
                int oldFlows = getNumFlows();
                boolean [] oldRealFlowMap = getRealFlowMap();
                
                int newNumFlows = oldFlows - trimFlows;

                // these are the new signals
                float [] signals = new float [newNumFlows];
                boolean [] rfmap = new boolean [newNumFlows];
                
                for (fi = 0; fi < newNumFlows; fi++) {
                    signals[fi] = getFlowSignal(fi + trimFlows);
                    rfmap[fi] = oldRealFlowMap == null ? true : oldRealFlowMap[fi + trimFlows];
                }
                
                setNumFlows(newNumFlows);
                setSignals(signals);
                setRealFlowMap(rfmap);
                
                char [] oldFlowChars = getFlowChars();
                char [] newFlowChars = new char [newNumFlows];
                // Copies from the start of the old flow chars, not from trimFlows. This is correct
                // only because whole cycles are removed and the pattern repeats every 4 flows.
                System.arraycopy(oldFlowChars, 0, newFlowChars, 0, newNumFlows); 
                setFlowChars(newFlowChars);

                // adjust untrimmedNucToFlow
                for (int bi = 0; bi < untrimmedNucToFlow.length; bi++) {
                    fi = untrimmedNucToFlow[bi];
                    // Only positive flow numbers are shifted. Entries of -1, meaning trimmed, and
                    // entries of 0 are left unchanged.
                    if (fi > 0) {
                        untrimmedNucToFlow[bi] = fi - (cycles * 4);
                    }
                }
            }
        }
    }

    /**
     * Using this Flowgram's keySequence and flowChar sequence, an 
     * ideal flowgram is produced that would align perfectly 
     * with the given sequence.  All existing signals are dropped.
     * @param accno
     * @param sequenceValue
     * @param addKey
     */
    public SffWellFlowgram makeIdealFlowgram(String accno, String sequenceValue, boolean addKey) {
        char [] baseFlows = getFlowChars();
        
        Vector<Float> newSignals = new Vector<Float>();
        
        StringBuilder theSequence = new StringBuilder(sequenceValue.length());

        // flowgrams on the left hand side of the well can have digestions that 
        // align with the key - don't count these against the user
        if (addKey) {
        	theSequence.append(getKeySequence());
        }
        
        theSequence.append(sequenceValue.toUpperCase());

        int seqPos = 0;
        int seqLen = theSequence.length();
        
        char currentNuc;
        char currFlowBase;
        float currSignal;

        // when we hit an N, we have to jump around and fill in 
        // previous flows to look like a complete cycle...
        char prevNuc = 0;
        int flowNum = 0;

        while (seqPos < seqLen) {
            newSignals.add(Float.valueOf(0));

            currentNuc = theSequence.charAt(seqPos);

            // hit an N (or any other base no flow carries) indicates complete digestion!
            if (currentNuc == 'N' || new String(baseFlows).indexOf(currentNuc) < 0) {
            	// N's that are between two non-N bases, should indicate that
            	// the region is fully digested.  
            	boolean flankedBySameBase = (seqPos + 1 < seqLen && 
            			              prevNuc == theSequence.charAt(seqPos + 1));
                seqPos++;

                if (flankedBySameBase) {
                	// in this case, we want to fill in the preceding flows 
                	// until we match the next base...
                	char nextBase = theSequence.charAt(seqPos);
                    // note: the prevNuc will indicate the outside of an N stretch
                    while (nextBase != baseFlows[(flowNum + 1) % baseFlows.length]) {
                        flowNum++;
                        newSignals.add(Float.valueOf(0));
                    }
                } else {
                	// when an N is around, no matter how big it is, it
                	// forces us to generate at least 3 zero flows before
                	// we can get to the next base...
                	flowNum += 3;
                	newSignals.add(Float.valueOf(0));
                	newSignals.add(Float.valueOf(0));
                	newSignals.add(Float.valueOf(0));
                }
            } else {
            	prevNuc = currentNuc;
            	currFlowBase = baseFlows[flowNum % baseFlows.length];
            
            	if (currentNuc == currFlowBase) {
            		currSignal = newSignals.get(flowNum);
            		// A homopolymer run adds 1 to the signal for each base. Example: "AAA" on an A
            		// flow gives a signal of 3.
            		do {
                		currSignal++;
                		seqPos++;
            		} while (seqPos < seqLen && 
            				 currFlowBase == theSequence.charAt(seqPos));
            		newSignals.set(flowNum, currSignal);
            	}
            }
            flowNum++;
        }
        
        // The ideal flowgram is padded with zero flows up to a whole 4-flow cycle.
        while ((flowNum % 4) != 0) {
        	newSignals.add(Float.valueOf(0));
        	flowNum++;
        }

        float [] newSignalsArray = new float [newSignals.size()];
        
        int signalCount = 0;
        for (float signal : newSignals) {
            newSignalsArray[signalCount++] = signal;
        }
       
        char [] newFlows = new char [signalCount]; 
        
        int remainingFlows = newFlows.length;
        int newFlowOffset = 0;
        int copyLength;
        // The flow characters repeat baseFlows for as many flows as were generated.
        while (remainingFlows > 0) {
        	copyLength = Math.min(baseFlows.length, remainingFlows);
        	System.arraycopy(baseFlows, 0, newFlows, newFlowOffset, copyLength);
        	newFlowOffset += copyLength;
        	remainingFlows -= copyLength;
        }
        
        SffWellFlowgram newFlowgram = new SffWellFlowgram(accno);
        
        newFlowgram.setNumFlows(signalCount);
        newFlowgram.setFlowChars(newFlows);
        newFlowgram.setSignals(newSignalsArray);
        newFlowgram.setKeyAverage(1.0f);
        
        return newFlowgram;
    }

    /**
     * Sets the flow map to the given map
     * @param map
     */
    public void setRealFlowMap(boolean [] map) {
        realFlowMap = map;
    }

    /**
     * Returns the flow map
     */
    public boolean [] getRealFlowMap() {
        return realFlowMap;
    }

    /**
     * The WellFlowgram interface asks this method to determine
     * whether a given flow is for real existing data or is maybe
     * an extrapolated (with a real range) flow generated for
     * synthetic flowgrams.
     * @param i
     */
    @Override
    public boolean isRealFlow(int i) {
        // A null map means every flow is treated as real.
        return (realFlowMap == null ? true : realFlowMap[i]);
    }

    public void roundSignals() {
        int numFlows = getNumFlows();
        float [] roundedSignals = new float[numFlows];
        for (int i = 0; i < numFlows; i++) {
            roundedSignals[i] = Math.round(getFlowSignal(i));
        }
        setSignals(roundedSignals);
    }

    @Override
    public String getAccno() {
        return accno;
    }

    public void setAccno(String accno) {
        this.accno = accno;
        // Only names of the form digits_digits_digits set the rank and x/y position. Any other
        // name keeps the previous values. A null accno throws.
        Matcher m = traditionalAccnoPattern.matcher(accno);
        if (m.matches()) {
            setRank(Integer.parseInt(m.group(1)));
            setX(Integer.parseInt(m.group(2)));
            setY(Integer.parseInt(m.group(3)));
        }
    }

    public String getSffFilePath() {
        return sffFilePath;
    }

    public void setSffFilePath(String sffFilePath) {
        this.sffFilePath = sffFilePath;
    }

    public int getKeyLength() {
        // Throws if the key sequence was never loaded.
        return getKeySequence().length;
    }

    public int getNumBases() {
        if (untrimmedNucToFlow == null) {
            return 0;
        }

        return untrimmedNucToFlow.length;
    }

    public int [] getUntrimmedNucToFlow() {
        return untrimmedNucToFlow;
    }

    public int getFlowNum(int nucNum) {
        // subtracting one, since we need 0 based
        return untrimmedNucToFlow[nucNum - 1];
    }

    public int getFlowNumFromTrimmedNuc(int trimmedNucNum) {
        // subtracting one, since we need 0 based
        return untrimmedNucToFlow[(trimmedNucNum - 1) + getKeyLength()];
    }

    public void setUntrimmedNucToFlow(int [] nucToFlow) {
        untrimmedNucToFlow = nucToFlow;
    }

    public char[] getKeySequence() {
        return keySequence;
    }

    public void setKeySequence(char[] keySequence) {
        this.keySequence = keySequence;
    }

    public boolean isReverseComplement() {
        return isReverseComplement;
    }

    public void setReverseComplement(boolean isReverseComplement) {
        this.isReverseComplement = isReverseComplement;
    }

    public int getClipQualRight() {
        return clipQualRight;
    }

    public void setClipQualRight(int clipQualRight) {
        this.clipQualRight = clipQualRight;
    }

    public String getUntrimmedBases() {
        return untrimmedBases;
    }

    public void setUntrimmedBases(String untrimmedBases) {
        this.untrimmedBases = untrimmedBases;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    // matches the "traditional" rank_x_y accession naming convention
    static final Pattern traditionalAccnoPattern = 
        Pattern.compile("(\\d+)_(\\d+)_(\\d+)");

    static final Pattern numFlowsPattern = 
        Pattern.compile("^\\s+# of Flows:\\s+(\\d+)");

    static final Pattern flowCharsPattern = 
        Pattern.compile("^\\s+Flow Chars:\\s+([A-Z]+)");

    static final Pattern signalPattern = 
        Pattern.compile("^Flowgram:\\s+(.*)");

    static final Pattern keyPattern = 
        Pattern.compile("^\\s+Key Sequence:\\s+(.*)");

    static final Pattern indicesPattern = 
        Pattern.compile("^Flow Indexes:\\s+(.*)");

    static final Pattern baseNumPattern = 
        Pattern.compile("^\\s+# of Bases:\\s+(\\d+)");

    static final Pattern basesPattern = 
        Pattern.compile("^Bases:\\s+(.*)");

    static final Pattern clipQualRightPattern = 
        Pattern.compile("^\\s+Clip Qual Right:\\s+(\\d+)");

    static final Pattern whitespacePattern = Pattern.compile("\\s+");

}
