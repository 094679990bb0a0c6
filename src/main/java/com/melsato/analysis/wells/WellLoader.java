/*
 * Reads the region wells files of an analysis directory on a low-priority background thread and
 * fills a Wells collection with per-well records, per-flow signal histograms, or both. run lists
 * the files, parses each region number from its file name and passes one set of scratch buffers to
 * readARegion for every region. readARegion reads the header (well count, flow count, flow order),
 * opens the optional side files and reads them in step with each well record. addToWells decodes
 * each record's signals, classifies the well against the sequence keys, and adds it to the wells,
 * the control fragment consensus flowgrams and the histograms. cancel interrupts the thread, and
 * the region and well loops check for that. All binary values are read little-endian.
 */
package com.melsato.analysis.wells;

import com.melsato.MultiProgressModel;
import com.melsato.analysis.SGGlobal;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to read data from the wells files produced by data analysis.
 */
public class WellLoader extends Thread {
    private static final Log LOG = LogFactory.getLog(WellLoader.class);

    private static final Resources RESOURCES = ResourceFactory.get(WellLoader.class);

    /**
     * Signals at or above this limit are left out of the raw intensity and filter histograms,
     * though they still reach the key-normalized histograms through addASigVal.
     */
    private static final float GOOD_SIGNAL_LIMIT = 30000.0F;
    
    /**
     * Keys are tried in list order for every well, and the first key whose pattern matches decides
     * the well's status.
     */
    private final SequenceKey[] sequenceKeys = SequenceKeys.getInstance().getSequenceKeyList();
    
    private final WellLoader.Mode mode;

    private final Wells wells;
    
    /**
     * LoadWells builds Well records, LoadHistogramData fills the histograms, and LoadAll does
     * both; run drops whichever part the Wells object already holds.
     */
    public static enum Mode { LoadWells, LoadHistogramData, LoadAll };

    private MultiProgressModel progressModel;
    
    private Object progressKey;

    /**
     * Constructor for WellLoader.
     * @param wells
     * @param mode
     */
    public WellLoader(Wells wells, WellLoader.Mode mode) { 
        this.mode = mode;
        this.wells = wells;
        // Runs at minimum priority so the load competes less with other threads.
        setPriority(Thread.MIN_PRIORITY);
    }
    
    /**
     * Must be called before start for progress to be reported; with no model set, run logs the
     * elapsed time instead.
     */
    public void setProgress(MultiProgressModel progressModel, Object progressKey) {
        this.progressModel = progressModel;
        this.progressKey = progressKey;
    }

    /**
     * Stops the loading thread and marks its progress as finished.
     */
    public void cancel() {
        // The progress entry is finished here because a cancelled run returns before it reaches
        // its own finish call.
        if (progressModel != null) {
            progressModel.finish(progressKey);
        }
        interrupt();
    }
    
    /**
     * listFiles returns null when the regions directory is missing or unreadable, and that counts
     * as no data, just like an empty directory.
     */
    public static boolean isDataAvailable(String analysisDirectory) {
        File[] wellFiles = getWellsFiles(analysisDirectory);
        return ((wellFiles != null) && (wellFiles.length > 0));
     }
    
    private static File[] getWellsFiles(String directory) {
        String path = directory + "/regions/";
        File dir = new File(path);
        return dir.listFiles(new WellsSuffixFilter());
    }
    
    /**
     * Load well data from all region wells files of the analysis directory.
     */
    @Override
    public void run() {
        String dir = wells.getAnalysisDirectory();        
        
        /* Only load what is not already there */
        boolean loadWells = (mode == Mode.LoadWells || mode == Mode.LoadAll) && wells.getWellCount() == 0;

        boolean loadHisto = (mode == Mode.LoadHistogramData || mode == Mode.LoadAll) && ! wells.haveHistoData();

        // Nothing is left to load, so the thread returns at once without recalculating densities.
        if (!loadWells && !loadHisto) {
            return;  /* done */
        }

        // Scratch buffers reused for every well of every region to avoid per-well allocation; buf
        // must hold 8 + numFlows * 4 bytes, so both are sized for the largest flow count the
        // 2-byte header field holds, 0xFFFF.
        byte[]   buf    = new byte[8 + 4 * 0xFFFF];
        byte[]   trimBuf = new byte[2]; // used in trimInfo reads
        // Holds the decoded signals of one well, one float per flow.
        float[]  sigBuf = new float[0xFFFF];
        // Holds one 8-byte double read from the cfValues or incValues side file.
        byte[]   cafieBuf = new byte[8];
        // A single array serves every region, so histogram values from all region files accumulate
        // together; it is indexed by SignalKeyCombo ordinal and then by flow.
        WellHistogramData[][] signals = wells.getHistograms();

        int regionId = 0;
        
        long timeBegin = System.currentTimeMillis();

        File[] wellFiles = getWellsFiles(dir);
        if (wellFiles != null) {
        	for (File wellFile : wellFiles) {
        		// A cancelled loader reads no further region, and below leaves the region count,
        		// densities and progress alone.
        		if (isInterrupted()) {
        			return;
        		}
        		// For a file named 12.wells indexOf returns 2, and the substring before it gives
        		// region id 12.
        		int lastIdx = wellFile.getName().indexOf(".wells");
        		try {
        			regionId = Integer.parseInt(wellFile.getName().substring(0, lastIdx));
                    LOG.debug("Getting wells for region " + regionId);
                    readARegion(wellFile.getPath(), regionId, -1, loadWells, loadHisto, buf, trimBuf, sigBuf, cafieBuf, signals);
        		} catch (NumberFormatException ex) {
        			// A file whose name does not start with a number is skipped, and the remaining
        			// regions still load.
        			LOG.info("Could not parse region number from " + wellFile.getName());
        		}
        	}
        	// The region count is the number of files listed, not the highest parsed id; files
        	// 0.wells to 3.wells give 4, and a null listing leaves it at 0.
        	regionId = wellFiles.length;
        }
        if (isInterrupted()) {
        	return;
        }
        // A region count set by an earlier load is kept.
        if (wells.getNumRegions() < 1) {
        	wells.setNumRegions(regionId);
        }
        
        // Densities are computed only once every region has been added.
        WellDensity densityCalculator = new WellDensity(wells);
        densityCalculator.calculate();
        
        long timeEnd = System.currentTimeMillis();
        
        if (progressModel == null) {
            LOG.debug("elapsed seconds = " + (timeEnd - timeBegin)/1000);
        } else {
            progressModel.finish(progressKey);
        }
        LOG.debug("total number of wells:" + wells.getWellCount());
    }
    
    /**
     * Load well data from the wells file with the given path, without a well limit.
     * @param path
     * @return true for success
     */
    private boolean readOneRegion(String path, boolean loadWells, boolean loadHisto) {
        return readOneRegion(path, -1, loadWells, loadHisto);
    }
    
    /**
     * Allocates its own buffers so it can be called outside run; every well is given region 0, and
     * a positive maxWells caps how many records are read.
     */
    public boolean readOneRegion(String path, 
            int maxWells,
    		boolean loadWells, 
    		boolean loadHisto) {
    	byte[]   buf    = new byte[8 + 4 * 0xFFFF];
    	byte[]   trimBuf = new byte[2]; // used in trimInfo reads
    	float[]  sigBuf = new float[0xFFFF];
    	byte[]   cafieBuf = new byte[8];
    	WellHistogramData[][] signals = wells.getHistograms();
    	return readARegion(path, 0, maxWells, loadWells, loadHisto, buf, trimBuf, sigBuf, cafieBuf, signals);
    }


    /** returns true for success */
    private boolean readARegion(String path, 
    		int regionId, 
    		int maxWells, 
    		boolean loadWells, 
    		boolean loadHisto,
    		byte[] buf, 
    		byte[] trimBuf, 
    		float[] sigbuf, 
    		byte[] cafiebuf, 
    		WellHistogramData[][] signals) {
        // Each side stream stays null when its file cannot be opened, and the reads below then use
        // default values.
        FileInputStream trimsInput = null;
        FileInputStream cfis = null;
        FileInputStream input;

        try
        {
            // A missing main file returns false without logging and without touching the wells.
            input = new FileInputStream(path);
        }
        catch (Exception e)
        {
            return false;
        }
        
        try
        {
            String infopath = path + ".trimInfo";
            // Without a trimInfo file, every well keeps the default trim end, the last flow index.
            trimsInput      = new FileInputStream(infopath);
        }
        catch (Exception e)
        {
            LOG.warn(e.getMessage(), e);
        }
        
        if (loadWells)
        {
            try
            {
                String infopath = path + ".cfValues";
                // The cfValues and incValues files are opened only when wells are being built, and
                // the wells are flagged as having those values as soon as a file opens.
                cfis = new FileInputStream(infopath);
                wells.setHaveCF(true);
            }
            catch (Exception e)
            {
                LOG.warn(e.getMessage(), e);
            }
        }
        
        FileInputStream incis = null;
        if (loadWells)
        {
            try
            {
                String infopath = path + ".incValues";
                incis = new FileInputStream(infopath);
                wells.setHaveIC(true);
            }
            catch (Exception e)
            {
                LOG.warn(e.getMessage(), e);
            }
        }
        
        try
        {
            // The header is a 4-byte well count and a 2-byte flow count, followed by one flow
            // order character byte per flow.
            if (input.read(buf, 0, 6) != 6)
            {
                LOG.error("Unable to read wells file.");
                return false;
            }
                
            int numWells = byteToInt4(buf, 0);
            int numFlows = byteToInt2(buf, 4);
            // A file of 10000 wells read with maxWells 500 stops after 500 records.
            if (maxWells > 0 && maxWells < numWells) {
                numWells = maxWells;
            }
                
            if (input.read(buf, 0, numFlows) != numFlows)
            {
                LOG.error("Unable to read wells file.");
                return false;
            }
            
            char[] flowOrder = new char[numFlows];
            for (int j = 0; j < numFlows; j++)
            {
                flowOrder[j] = (char)buf[j];
            }
                
            // A negative flow count means no region has set one yet, so the first region to load
            // fixes the flow count and order, and ideal flowgrams are computed for every real
            // fragment that lacks one.
            if (wells.getNumFlows() < 0)
            {
                wells.setNumFlows(numFlows);
                wells.setFlowChars(flowOrder);
                
                if (SGGlobal.controlFragments != null)
                {
                    Collection<ControlFragment> controlFragments = SGGlobal.controlFragments.getFragments();
                    for (ControlFragment cf: controlFragments)
                    {
                        if ( ! (cf.getName().equals(ControlFragment.CF_NONE) || cf.getName().equals(ControlFragment.CF_ALL)) && ! cf.getIdealFlowgram().isFlowgramAvailable())
                        {
                            cf.computeIdealFlowgram(numFlows, flowOrder);
                        }
                    }
                }
                    
            }
                
            int     numCFSignals = 0;
            float[][] cfSignals = null;
            String[] cfNames = null;
            
            // Rows are allocated for every fragment, but None and All are skipped, so only the
            // first numCFSignals rows and names are filled.
            if (loadWells && (SGGlobal.controlFragments != null))
            {
                Collection<ControlFragment> controlFragments = SGGlobal.controlFragments.getFragments();
                
                cfSignals = new float[controlFragments.size()][numFlows];
                cfNames   = new String[controlFragments.size()];
                
                for (ControlFragment cf: controlFragments)
                {
                    if ( ! (cf.getName().equals(ControlFragment.CF_NONE) || cf.getName().equals(ControlFragment.CF_ALL)))
                    {
                        WellFlowgram wf = cf.getIdealFlowgram();
                        cfNames[numCFSignals] = cf.getName();

                        for (int x = 0; x < numFlows; x++)
                        {
                            cfSignals[numCFSignals][x] = wf.getFlowgramSignal(x);
                        }

                        numCFSignals++;
                    }
                }
            }
                
            // Well records start after the 6-byte header and the flow order bytes; with 100 flows
            // the first record is at byte 106.
            int initByteOffset = 6 + numFlows;
            // Each record is a 4-byte rank, 2-byte x, 2-byte y and one 4-byte float per flow; with
            // 100 flows that is 408 bytes.
            int numWellBytes = 8 + numFlows * 4;
                
            // With fewer than 10 wells this is 0, and only the initial zero progress is reported.
            int tenPercent = numWells / 10;

            int fileOffset = initByteOffset;
            
            String loadWhat = RESOURCES.getString("WELLS_REGION");
            
            if (mode == WellLoader.Mode.LoadHistogramData) {
                loadWhat = RESOURCES.getString("SIGNALS_LOADER_PROGRESS");
            }
            
            // Stops at the next well once the loader is cancelled.
            for (int i = 0; i < numWells && !isInterrupted(); i++)
            {
                if (progressModel != null) {
                    if (i == 0) {
                        progressModel.setText(progressKey, 
                                loadWhat + " " + regionId);
                        progressModel.setProgress(progressKey, 0.0);
                    } else if (tenPercent > 0 && i % tenPercent == 0) {
                        // With 1000 wells tenPercent is 100, so at well 300 progress is set to
                        // 0.3.
                        progressModel.setProgress(progressKey, 
                            (i/tenPercent) * 0.1);
                    }
                }

                // A short read ends the region but returns true, keeping the wells already added.
                if (input.read(buf, 0, numWellBytes) != numWellBytes)
                {
                    LOG.error("Unable to read wells file.");
                    return true;
                }
                    
                // trimInfo holds one 2-byte trim end per well, read in step with the well records.
                int trimEnd = numFlows - 1;
                if (trimsInput != null)
                {
                    if (trimsInput.read(trimBuf, 0, 2) != 2)
                    {
                        LOG.error("Cannot read trimInfo file.");
                        return true;
                    }
                        
                    trimEnd = byteToInt2(trimBuf, 0);
                }
        
                double cfval = 0.0;
                double incval = 0.0;
                
                if (cfis != null)
                {
                    // A short side-file read closes that stream, so later wells of the region get
                    // 0.0 for that value.
                    if (cfis.read(cafiebuf, 0, 8) != 8)
                    {
                        LOG.error("Cannot read cfValues file.");
                        cfis.close();
                        cfis = null;
                    }
                    else
                    {
                        cfval = byteToDouble(cafiebuf, 0);
                    }
                }
                
                if (incis != null)
                {
                    if (incis.read(cafiebuf, 0, 8) != 8)
                    {
                        LOG.error("Cannot read cfValues file.");
                        incis.close();
                        incis = null;
                    }
                    else
                    {
                        incval = byteToDouble(cafiebuf, 0);
                        // Values below 0.2 are replaced by 1.0; 0.1 becomes 1.0 while 0.25 is
                        // kept.
                        if (incval < 0.2)
                        {
                            incval = 1.0;
                        }
                    }
                }

                // The flag stays true while either side stream is open, so a failed stream
                // contributes 0.0 alongside the other's value.
                addToWells(loadWells, loadHisto, regionId, fileOffset, buf, trimEnd, numFlows, flowOrder, sigbuf, cfis != null || incis != null, cfval, incval, signals, numCFSignals, cfSignals, cfNames);
                // Keeps the stored file offset equal to the byte position of the next record.
                fileOffset += numWellBytes;
            }
        } catch (Exception e) {
        	LOG.error("Unable to read wells file end.", e);
        	return false;
        } finally {
        	// Each stream is closed in its own try so that one failing close does not leave the
        	// others open.
        	try
        	{
        		if(input != null) {
        			input.close();
        		}
        	}
        	catch (IOException e)
        	{
        		input = null;
        	}

        	try
        	{
        		if(trimsInput != null) {
        			trimsInput.close();
        		}
        	}
        	catch (IOException e)
        	{
        		trimsInput = null;
        	}

        	try
        	{
        		if(cfis != null) {
        			cfis.close();
        		}
        	}
        	catch (IOException e)
        	{
        		cfis = null;
        	}

        	try
        	{
        		if(incis != null) {
        			incis.close();
        		}
        	}
        	catch (IOException e)
        	{
        		incis = null;
        	}
        }
        return true;
    }

    /**
     * Decodes the record in buf, reusing sigbuf for its signals, and classifies the well as
     * ControlDNA, PassedFilter, Failed or NoKey.
     */
    private void addToWells(boolean loadWells,
    		boolean loadHisto,
    		int regionId, 
    		long fileOffset, 
    		byte[] buf, 
    		int trimEnd, 
    		int numFlows,
    		char[] flowOrder, 
    		float[] sigbuf,
    		boolean cafieFlag, 
    		double cfval, 
    		double incval, 
    		WellHistogramData[][] signals, 
    		int numCFSignals, 
    		float[][] cfSignals, 
    		String[] cfNames) {
    	Well w = null;
    	SequenceKey sequenceKey = null;
    	if (loadWells) {
    		// Rank comes from bytes 0 to 3, x from bytes 4 and 5, y from bytes 6 and 7.
    		int rank = byteToInt4(buf, 0);
    		int x    = byteToInt2(buf, 4);
    		int y    = byteToInt2(buf, 6);

    		w = new Well(rank, x, y);
    		w.setRegion(regionId);
    		w.setFileOffset(fileOffset);
    		if (cafieFlag) {
    			w.setCarryForward(cfval);
    			w.setIncompleteExtension(incval);
    		}
    	}
    	boolean useflag = true;

    	// Signals start at byte 8, four bytes per flow; zero and negative values are clamped to 0,
    	// and a NaN, infinite or over 300000 value makes useflag false, which skips key
    	// classification and histograms while the well is still added as NoKey.
    	for (int i = 0, offset = 8; i < numFlows; i++, offset += 4) {
    		sigbuf[i] = byteToFloat(buf, offset);

    		if (sigbuf[i] <= 0.0) {
    			sigbuf[i] = 0.0f;
    		}

    		if (Float.isNaN(sigbuf[i]) || Float.isInfinite(sigbuf[i]) || sigbuf[i] > 300000.0F) {
    			useflag = false;
    		}
    	}

    	WellStatus keyType = WellStatus.NoKey;
    	float keyAverage = 0.0f;
    	
    	// Each key's characters are matched in order against the flow order, so every flow whose
    	// base is the next key character is a key flow.
    	for (int i = 0; useflag && i < sequenceKeys.length; i++) {
    		char[] key = sequenceKeys[i].getFullName().toCharArray();
    		int pos = 0;
    		float keySum = 0.0f;
    		float minNonFlowSig = -1;
    		float maxNonFlowSig = -1;
    		float minFlowSig = -1;
    		float maxFlowSig = -1;

    		for (int flow = 0; flow < numFlows && pos < key.length; flow++) {
    			if (flowOrder[flow] == key[pos]) {
    				// The last key flow is left out of the sum; for a four-character key the first
    				// three matched flows are summed and divided by 3.
    				if (pos < key.length - 1) keySum += sigbuf[flow];  //last pos/flow not used in keySum

    				if (minFlowSig < 0 || sigbuf[flow] < minFlowSig) {
                        minFlowSig = sigbuf[flow];
    				}

    				if (maxFlowSig < 0 || sigbuf[flow] > maxFlowSig) {
                        maxFlowSig = sigbuf[flow];
    				}

    				pos++; // because key matches flow order
    			} else if (flowOrder[flow] != 'P') {    // ignore 'P' flows
    				if (minNonFlowSig < 0 || sigbuf[flow] < minNonFlowSig) {
                        minNonFlowSig = sigbuf[flow];
    				}

    				if (maxNonFlowSig < 0 || sigbuf[flow] > maxNonFlowSig) {
                        maxNonFlowSig = sigbuf[flow];
    				}
    			}
    		}

    		// keyAverage is overwritten for every key tried, so when none matches it holds the
    		// last key's value.
    		keyAverage = keySum / (key.length - 1);
    		double zerothresh = 0.6 * keyAverage;

    		// With a key average of 100 the threshold is 60, and the key matches when every
    		// non-key flow is below 60 and every key flow is at least 60; a well with no non-key
    		// flows passes the first test with -1.
    		if (maxNonFlowSig < zerothresh && minFlowSig >= zerothresh) {
    			if (sequenceKeys[i].getType() == SequenceKey.Type.control) {
    				keyType = WellStatus.ControlDNA;
    				sequenceKey = sequenceKeys[i];

    				break;
    			} else if (sequenceKeys[i].getType() == SequenceKey.Type.library) {
    				// A library key match passes the filter only when the trim end is positive.
    				keyType = trimEnd > 0 ? WellStatus.PassedFilter : WellStatus.Failed;
    				sequenceKey = sequenceKeys[i];

    				break;
    			}
    		}
    	}

    	if (loadWells) {
    		w.setStatusType(keyType);
    		w.setKeyAverage(keyAverage);
    		wells.add(w);

    		if (keyType == WellStatus.ControlDNA) {
    			for (int i = 0, offset = 8; i < numFlows; i++, offset += 4) {
    				sigbuf[i] = byteToFloat(buf, offset);

    				if (sigbuf[i] <= 0.0) {
    					sigbuf[i] = 0.0f;
    				}

    				if (Float.isNaN(sigbuf[i]) || Float.isInfinite(sigbuf[i]) || sigbuf[i] > 300000.0F) {
    					useflag = false;
    				}
    			}

    			if (useflag) {
    				// The name is None when no fragment scores below the diff limit.
    				String name = getBestCFMatch(numFlows, sigbuf, keyAverage, numCFSignals, cfSignals, cfNames);
    				w.setControlFragmentName(name);

    				// Without control fragments the name is None and there is no consensus to add to.
    				ControlFragment cf = SGGlobal.controlFragments != null ? SGGlobal.controlFragments.getFragment(name) : null;
    				if (cf != null && !cf.getName().equals(ControlFragment.CF_NONE)) {
    					// Signals are added to both the region's consensus and the overall
    					// consensus, each set up with the flow count and order on first use.
    					WellFlowgram flowgram = cf.getConsensusFlowgram(regionId);

    					if (!flowgram.isFlowgramAvailable()) {
                            flowgram.setNumFlows(numFlows);
                            flowgram.setFlowChars(flowOrder);
                        }

                        flowgram.addSignals(sigbuf, keyAverage);
                        flowgram = cf.getConsensusFlowgram();

                        if (!flowgram.isFlowgramAvailable()) {
                            flowgram.setNumFlows(numFlows);
                            flowgram.setFlowChars(flowOrder);
                        }

                        flowgram.addSignals(sigbuf, keyAverage);
    					SGGlobal.controlFragments.setHaveConsensusFlowgrams(true);
    				}
    			}
            }
    	}

    	// No histogram value is added for an unusable well, and NoKey wells add only nothing.
    	if (loadHisto) {
    		int numPpiFlows = 0;

    		for (int flow = 0; useflag && flow < numFlows; flow++) {
    			if (flowOrder[flow] == 'P') {
    				numPpiFlows++;
    			}

    			// ControlDNA, PassedFilter and Failed wells add to the raw intensity histogram;
    			// ControlDNA wells with a positive trim end and PassedFilter wells also add to the
    			// raw filter histogram.
    			if (sigbuf[flow] < GOOD_SIGNAL_LIMIT) {
    				if (keyType == WellStatus.ControlDNA) {
    					signals[SignalKeyCombo.ordinal(sequenceKey, SignalKeyCombo.SignalType.RawIntensity)][flow].add(sigbuf[flow]);

    					if (trimEnd > 0) {
    						signals[SignalKeyCombo.ordinal(sequenceKey, SignalKeyCombo.SignalType.RawFilter)][flow].add(sigbuf[flow]);
    					}
    				} else if (keyType == WellStatus.PassedFilter || keyType == WellStatus.Failed) {
    					signals[SignalKeyCombo.ordinal(sequenceKey, SignalKeyCombo.SignalType.RawIntensity)][flow].add(sigbuf[flow]);
    				}

    				if (keyType == WellStatus.PassedFilter) {
    					signals[SignalKeyCombo.ordinal(sequenceKey, SignalKeyCombo.SignalType.RawFilter)][flow].add(sigbuf[flow]);
    				}

    			}
                
                // The trim end is shifted by the 'P' flows met up to and including this flow; trim
                // end 50 with two 'P' flows so far gives 52.
                int lastFlow = trimEnd + numPpiFlows;
                
                if (trimEnd > 0) {
                	if (keyType == WellStatus.PassedFilter) {
                		addASigVal(flow, sigbuf, keyAverage, SignalKeyCombo.ordinal(sequenceKey, SignalKeyCombo.SignalType.KeyAverage), signals, flowOrder, lastFlow);
                	} else if (keyType == WellStatus.ControlDNA){
    					addASigVal(flow, sigbuf, keyAverage, SignalKeyCombo.ordinal(sequenceKey, SignalKeyCombo.SignalType.KeyAverage), signals, flowOrder, lastFlow);
    				}
                }
    		}
    	}
    }

    private void addASigVal(int flow,
    		float[] sigbuf,
    		double keyavg,
    		int whichComboIndex,
    		WellHistogramData[][] signals,
    		char[] flowOrder,
    		int lastFlow) {
    	// A zero key average makes the ratio infinite or NaN, which fails the test below, so the
    	// value is dropped.
    	double val = sigbuf[flow] / keyavg;
    	
        // Ratios of 30 or more are dropped, as are flows past lastFlow unless they are 'P' flows.
        if (val < 30.0 && (flowOrder[flow] == 'P' || flow <= lastFlow)) {
    		signals[whichComboIndex][flow].add(val);
    	}
    }

    /**
     * Buckets each flow's key-normalized signal and each ideal signal into below 0.6, 0.6 to 1.4,
     * and above, and counts diffs roughly as the difference in base count; a signal of 2.6 against
     * an ideal of 1.0 adds round(1.6), which is 2.
     */
    private String getBestCFMatch(int numFlows, 
    		float[] signals, 
    		float keyavg, 
    		int numCFSignals, 
    		float[][] cfSignals, 
    		String[] cfNames) {
    	int bestIndex = -1;
    	int bestScore = 0;
    	for (int i = 0; i < numCFSignals; i++) {
    		int matches = 0;
    		int diffs = 0;
    		for (int flow = 0; flow < numFlows; flow++) {
    			float sig = signals[flow] / keyavg;

    			if (sig < 0.6) {
    				if (cfSignals[i][flow] > 0.6) {
                        diffs += Math.round(cfSignals[i][flow]);
    				}
    			} else if (sig < 1.4) {
    				if (cfSignals[i][flow] < 0.6) {
                        diffs++;
    				} else if (cfSignals[i][flow] < 1.4) {
                        matches++;
    				} else {
                        matches++;
                        diffs += Math.round(cfSignals[i][flow] - 1.0);
    				}                   
    			} else {
    				if (cfSignals[i][flow] < 0.6) {
                        diffs += Math.round(sig);
    				} else if (cfSignals[i][flow] < 1.4) {
                        diffs += Math.round(sig - 1.0);
                        matches++;
    				} else {
                        matches++;
    				}                  
    			}
    		}
    		// Only fragments with fewer than 25 diffs qualify, and on a tie the earlier fragment
    		// is kept.
    		if (diffs < 25) {
    			if (bestIndex == -1 || diffs < bestScore) {
    				bestIndex = i;
    				bestScore = diffs; 
    			}
    		}
    	}

    	return bestIndex != -1 ? cfNames[bestIndex] : ControlFragment.CF_NONE;
    }

    /**
     * Builds a little-endian long and reinterprets its bits as an IEEE double.
     */
    private static double byteToDouble(byte[] buf, int offset) {
        return Double.longBitsToDouble(byteToLong8(buf, offset));
    }

    private static long byteToLong8(byte[] buf, int offset) {
        // The top byte is not masked because shifting it by 56 discards its sign-extended bits.
        return ((long) buf[offset + 7] << 56) +
              ((buf[offset + 6] & 0xFFL) << 48) +
              ((buf[offset + 5] & 0xFFL) << 40) +
              ((buf[offset + 4] & 0xFFL) << 32) +
              ((buf[offset + 3] & 0xFFL) << 24) +
              ((buf[offset + 2] & 0xFFL) << 16) +
              ((buf[offset + 1] & 0xFFL) << 8) +
              ((buf[offset] & 0xFFL));
    }

    private static float byteToFloat(byte[] buf, int offset) {
        return Float.intBitsToFloat(byteToInt4(buf, offset));
    }

    /**
     * Bytes 10 27 00 00 give 10000.
     */
    private static int byteToInt4(byte[] buf, int offset) {
        return ((buf[offset + 3] & 0xFF) << 24) +
               ((buf[offset + 2] & 0xFF) << 16) +
               ((buf[offset + 1] & 0xFF) << 8) +
              (buf[offset] & 0xFF);
    }

    /**
     * Convert 2 bytes to an integer using binary addition.
     * @param buf
     * @param offset
     * @return
     */
    private static int byteToInt2(byte[] buf, int offset) {
        // Returns an unsigned value from 0 to 65535; bytes E8 03 give 1000.
        int i = 0;
        int j = offset+1;
        i += ((buf[j--] & 0xFF) << 8);

         i += buf[j] & 0xFF;

        return i;
    }
    
    /**
     * Accepts any name ending in wells, not only .wells, while the side files ending in .trimInfo,
     * .cfValues and .incValues are never listed.
     */
    static class WellsSuffixFilter implements FilenameFilter {
        private static final String WELL_SUFFIX = "wells";

        @Override
        public boolean accept(File dir, String name) {
        	return name.endsWith(WELL_SUFFIX);
        }
    }
}
