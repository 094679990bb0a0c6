package com.melsato.analysis.wells;

import com.melsato.analysis.AllGlobal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the wells of one analysis grouped by status, per-region densities, and per-flow signal
 * histograms.
 */
public class Wells implements com.melsato.analysis.gui.util.Finalizable {

    private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(Wells.class);

  /**
   * Histograms are allocated for this many flows up front, so numFlows beyond it would index past
   * the array.
   */
  private static final int MAX_NUM_FLOWS = 1000;

    private final String analysisPath;
    private int numRegions;
    private int numFlows;
    private char[] flowChars;
    private boolean haveICFlag;
    private boolean haveCFFlag;
    private boolean haveHistoFlag;

    private Map<WellStatus, List<Well>> wells;

    private WellHistogramData[][] signals;

    private double[] regionKeypassDensity;
    private double[] regionRawWellDensity;


    public Wells(String analysisDirectory) {
        haveICFlag = false;
        haveCFFlag = false;
        haveHistoFlag = false;
        this.analysisPath = analysisDirectory;
        numFlows = -1;
        numRegions = -1;
        regionKeypassDensity = null;
        regionRawWellDensity = null;
        // Every status gets its own list here, so add, getWells and getWellCount never see a
        // missing key.
        wells = new HashMap<>(WellStatus.values().length);
        for (WellStatus statusType : WellStatus.values()) {
            wells.put(statusType, new Vector<>());
        }
        initSignals();
    }


    private void initSignals() {
        // One histogram per signal combo and flow, built before numFlows is known.
        signals = new WellHistogramData[SignalKeyCombo.size()][MAX_NUM_FLOWS];
        for (int j=0; j < SignalKeyCombo.size(); j++) {
            for (int i=0; i < MAX_NUM_FLOWS; i++) {
                SignalKeyCombo.SignalType signalType = SignalKeyCombo.getSignalType(j);
                switch (signalType) {
                    case RawIntensity:
                    case RawFilter:
                        // Raw signals get a bin width of 100 while the others use 0.05.
                        signals[j][i] = new WellHistogramData(100.f);
                        break;
                    default:
                        signals[j][i] = new WellHistogramData(.05f);
                }
            }
        }
    }


    @Override
    public void finalize() {

        wells = null;

        if (signals != null) {
            for (WellHistogramData[] signal : signals) {
                for (WellHistogramData aSignal : signal) {
                    aSignal.finalize();
                }
            }
        }
        signals = null;

        flowChars = null;

        try {
            super.finalize();
        }
        catch (Throwable t) {
            LOG.warn(t.getMessage(), t);
        }
    }

    public boolean isIncompleteAvailable() {
        return haveICFlag;
    }


    public void setHaveIC(boolean havePair) {
        this.haveICFlag = havePair;
    }


    public boolean isCarryForwardAvailable() {
        return haveCFFlag;
    }


    public void setHaveCF(boolean haveCF) {
        haveCFFlag = haveCF;
    }


    public int getWellCount() {
        int count = 0;
        for (WellStatus statusType : WellStatus.values()) {
            count += wells.get(statusType).size();
        }
        return count;
    }


    public boolean haveHistoData() {
        return haveHistoFlag;
    }


    public void setHaveHistoData(boolean haveData) {
        haveHistoFlag = haveData;
    }


    /** @return Path to the analysis directory. */
    public String getAnalysisDirectory() {
        return analysisPath;
    }


    /** @return Number of flows in the analysis. */
    public int getNumFlows() {
        return numFlows;
    }


    /** @param numFlows Number of flows in the analysis. */
    public void setNumFlows(int numFlows) {
        this.numFlows = numFlows;
    }



    public char[] getFlowChars() {
        return flowChars;
    }



    /**
     * Copies exactly numFlows characters, so setNumFlows must come first and the source must hold
     * at least that many.
     */
    public void setFlowChars(char[] flowChars) {
        this.flowChars = new char[this.numFlows];
        System.arraycopy(flowChars, 0, this.flowChars, 0, this.numFlows);
    }



    /** @return Number of regions in the analysis. */
    public int getNumRegions() {
        return numRegions;
    }



    /** @param numRegions Number of regions in the analysis. */
    public void setNumRegions(int numRegions) {
        this.numRegions = numRegions;
        AllGlobal.numRegions = numRegions;
    }



    /**
     * @param regionId 1-relative
     * @return Density of keypass fraction in the given region.
     */
    public double getKeypassDensity(int regionId) {
        // Region ids run from 1 to numRegions; outside that, or before any density is set, 0 is
        // returned.
        if ((regionKeypassDensity == null) || ((regionId < 1) || (regionId > numRegions))) {
            return 0.0;
        }
        return regionKeypassDensity[regionId];
    }



    /**
     * @param regionId 1-relative
     * @param density Keypass fraction density in the given region.
     */
    public void setKeypassDensity(int regionId, double density) {
        // The array is made lazily with numRegions + 1 slots so 1-relative ids index directly;
        // e.g. 4 regions give length 5 with slot 0 unused.
        if (regionKeypassDensity == null) {
            // Calls made before numRegions is set are logged and dropped.
            if (numRegions < 1) {
                LOG.debug("Wells.setKeypassDensity called before numRegions set.\n");
                return;
            }
            regionKeypassDensity = new double[numRegions + 1];
        }
        // No range check is made here, so an id above numRegions throws.
        regionKeypassDensity[regionId] = density;
    }



    /**
     * @param regionId 1-relative
     * @return Raw well density in the given region.
     */
    public double getRawWellDensity(int regionId) {
        if ((regionRawWellDensity == null) || ((regionId < 1) || (regionId > numRegions))) {
            return 0.0;
        }
        return regionRawWellDensity[regionId];
    }



    /**
     * @param regionId 1-relative
     * @param density Raw well density in the given region.
     */
    public void setRawWellDensity(int regionId, double density) {
        if (regionRawWellDensity == null) {
            if (numRegions < 1) {
                LOG.debug("Wells.setNeighborDensity called before numRegions set.\n");
                return;
            }
            regionRawWellDensity = new double[numRegions + 1];
        }
        // No range check is made here, so an id above numRegions throws.
        regionRawWellDensity[regionId] = density;
    }


    /** Add a well to the appropriate group. */
    public void add(Well well) {
        // Goes into the list for the well's own status.
        wells.get(well.getStatusType()).add(well);
    }


    /** @return Wells of the given status type. */
    public List<Well> getWells(WellStatus statusType) {
        return wells.get(statusType);

    }


    /**
     * Get the histogram for a particular flow.
     * @param comboIndex The corresponding SignalKeyCombo index.
     * @param flow The specific flow.  0-relative.
     * @return Histogram data.  Null if the flow is out of range.
     */
    public WellHistogramData getHistogram(int comboIndex, int flow) {

        // Flows are checked against numFlows only, so out-of-range flows yield null, and before
        // numFlows is set every flow does.
        if ((flow < 0) || (flow >= numFlows)) {
            return null;
        }
        return signals[comboIndex][flow];
    }



    /**
     * Hands out the backing array itself, so changes made through it reach this object.
     */
    WellHistogramData[][] getHistograms() {
        return signals;
    }
}
