/*
 * Holds one well's flowgram: its position, rank, flow order, one signal per flow, and a key
 * average used to normalise the signals. Signals come from setSignals, from addSignals, or from
 * the well's region .wells file. addSignals sums several key-normalised reads. In the file, the
 * well's record at its offset is 8 header bytes followed by one little-endian float per flow.
 * numFlows must be set before setFlowChars, setSignals or addSignals, which otherwise log and
 * change nothing. Signal getters divide by the number of summed reads, and flowgram values also
 * divide by the key average.
 */
package com.melsato.analysis.wells;

import com.melsato.analysis.AllGlobal;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WellFlowgram implements Cloneable {

  private static final Log LOG = LogFactory.getLog(WellFlowgram.class);

  public static final int NUM_FLOWS = 5;
  /**
   * The labels follow the indices that getFlowIndex returns: T 0, A 1, C 2, G 3, and 4 for any
   * other character.
   */
  public static final String[] FLOW_LABELS = { "T", "A", "C", "G", "PPI" };
  private int rank;
  private int x, y;
  private float keyAverage;
  private int numFlows;
  private char[] flowOrder;
  private float[] signals;
  private int numSignals;   // Normally just used 1, but allow multiple sums.
  private boolean flowgramAvailable = false;

  /**
   * numFlows of -1 marks the flow count as unset, so the array setters refuse input until
   * setNumFlows runs.
   */
  public WellFlowgram() {

    rank = -1;
    numFlows = -1;
    keyAverage = 1.0f;	// Never divide by zero.
    flowgramAvailable = false;
    numSignals = 0;
  }

  public WellFlowgram(Wells wells, Well well) {
    this();
    // The well is read from <analysis directory>/regions/<region>.wells.
    String path = wells.getAnalysisDirectory() + "/regions/" + well.getRegion() + ".wells";
    readPath(wells, well, path);
  }
  /**
   * This constructor does not call this(), so keyAverage stays 0 for NoKey wells and
   * getFlowgramSignal then returns 0. setNumFlows must run before the two array setters.
   */
  public WellFlowgram(int rank, int x, int y, WellStatus statusType,
      float keyAverage, int numFlows, char[] flowChars, float[] signals) {
    setRank(rank);
    setX(x);
    setY(y);
    if (statusType != WellStatus.NoKey) {
      setKeyAverage(keyAverage);
    }
    setNumFlows(numFlows);
    setFlowChars(flowChars);
    setSignals(signals);
  }

  /**
   * After release, getFlowChar returns '\0' and the signal getters return 0.
   */
  public void release() {
    flowOrder = null;
    signals = null;
  }

  /**
   * Both arrays are copied so the clone's signals and flow order change independently; every other
   * field is a primitive copied by super.clone.
   */
  public Object clone() {
    try {
      WellFlowgram theClone = (WellFlowgram) super.clone();

      if (flowOrder != null) {
        theClone.flowOrder = flowOrder.clone();
      }

      if (signals != null) {
        theClone.signals = signals.clone();
      }

      return theClone;
    } catch (CloneNotSupportedException e) {
      LOG.error(e.getMessage(), e);
    }

    return null;
  }

  /**
   * Copies the fields from the Well and Wells objects first, then reads this well's record.
   */
  private void readPath(Wells wells, Well well, String path) {
    setRank(well.getRank());
    setX(well.getLocationX());
    setY(well.getLocationY());
    setNumFlows(wells.getNumFlows());

    // Only keyed wells set a key average, which also marks the flowgram available. NoKey wells
    // keep the keyAverage of 1 from the default constructor.
    if (well.getStatusType() != WellStatus.NoKey) {
      setKeyAverage(well.getKeyAverage());
    }

    setFlowChars(wells.getFlowChars());

    // Sized for the wells' flows: 8 header bytes and 4 bytes per flow.
    float[] signalReads = new float[wells.getNumFlows()];

    byte[] readBuffer = new byte[8 + 4 * wells.getNumFlows()];
    ByteBuffer bb = ByteBuffer.wrap(readBuffer);
    bb.order(ByteOrder.LITTLE_ENDIAN);

    FileInputStream is = null;
    try {
      is = new FileInputStream(path);

      // Moves to this well's record inside the region file.
      is.getChannel().position(well.getFileOffset());

      int numWellBytes = 4 * 2 + 4 * wells.getNumFlows();

      // A short read is logged, and decoding still runs over the buffer, whose unread bytes stay
      // zero.
      if (is.read(readBuffer, 0, numWellBytes) != numWellBytes) {
        LOG.error("Unable to read flowgram signal data.");
      }

      // Flow n is read as a little-endian float at byte 8 + 4n.
      int i = 0, pos = 8;
      while (i < wells.getNumFlows()) {
        signalReads[i] = bb.getFloat(pos); i++; pos += 4;
      }

      setSignals(signalReads);
    } catch (Exception e) {
      // On any failure before setSignals, signals stay null, so the signal getters return 0.
      LOG.error("Unable to read flowgram signal data.", e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          LOG.error(e.getMessage(), e);
        }
      }
    }
  }

  public int getRank() {
    return rank;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  public int getX() {
    return x;
  }

  public void setX(int x) {
    this.x = x;
  }

  public int getY() {
    return y;
  }

  public void setY(int y) {
    this.y = y;
  }

  public String getAccno() {
    return "None";
  }

  public int getNumFlows() {
    return numFlows;
  }

  public void setNumFlows(int numFlows) {
    this.numFlows = numFlows;
  }

  public float getKeyAverage() {
    return keyAverage;
  }

  public void setKeyAverage(float keyAverage) {
    flowgramAvailable = true;
    this.keyAverage = keyAverage;
  }

  public boolean isRealFlow(int i) {
    return true;
  }

  public char getFlowChar(int i) {
    if (flowOrder == null || i < 0 || i >= numFlows) {
      return '\0';
    }

    return flowOrder[i];
  }

  public char[] getFlowChars() {
    return flowOrder;
  }

  /**
   * Needs flowOrder set. A numFlows of 0 gives an empty array.
   */
  public int[] getFlowIndex() {
    int[] ans = new int[numFlows];
    for (int i=0; i<numFlows; i++){
      int one;
      switch (flowOrder[i]) {
        case 'A': one=1; break;
        case 'C': one=2; break;
        case 'G': one=3; break;
        case 'T': one=0; break;
        default: one=4;
      }
      ans[i] = one;
    }
    return ans;
  }

  public void setFlowChars(char[] settingFlowOrder) {
    if (numFlows < 0) {
      LOG.error("WellFlowgram.setFlowChars called before numFlows set.");
      return;
    }
    // Only the first numFlows characters are copied; a shorter input makes arraycopy throw.
    flowOrder = new char[numFlows];
    System.arraycopy(settingFlowOrder, 0, flowOrder, 0, numFlows);
  }

  public float getFlowSignal(int i) {
    if (signals == null || i < 0 || i >= numFlows) {
      return 0;
    }

    // The summed value is divided by the number of reads: two reads summing to 6 give 3.
    return signals[i]/numSignals;
  }

  public float getMaxFlowSignal() {
    if (signals == null) {
      return 0;
    }

    // Float.MIN_VALUE is the smallest positive float, so when no signal is positive the result is
    // that tiny value divided by numSignals.
    float max = Float.MIN_VALUE;

    for (float signal : signals) {
      if (signal > max) {
        max = signal;
      }
    }

    return max/numSignals;
  }

  public boolean isFlowgramAvailable() {
    return flowgramAvailable;
  }

  public float getFlowgramSignal(int i) {
    if (signals == null || i < 0 || keyAverage == 0.0f
            || i >= numFlows) {
      return 0;
    }

    // Example: a raw signal of 150 with a key average of 100 and one read gives 1.5.
    return (signals[i]/numSignals) / keyAverage;
  }

  public float getMaxFlowgramSignal() {
    return getMaxFlowSignal() / keyAverage;
  }

  public void setSignals(float[] updatedSignals) {
    if (numFlows < 0) {
      LOG.error("WellFlowgram.setFlowChars called before numFlows set.");
      return;
    }
    signals = new float[numFlows];
    System.arraycopy(updatedSignals, 0, signals, 0, numFlows);
    // This replaces any earlier sum, so the count of reads restarts at 1.
    numSignals = 1;
  }
  
  public void addSignals(float addSignals[], float addKeyAverage) {
    if (numFlows < 0) {
      LOG.error("WellFlowgram.setFlowChars called before numFlows set.");
      return;
    }
    // With no earlier signals, the sum starts from zeros.
    if (signals == null) { signals = new float[numFlows]; }
    
    for (int i=0; i<numFlows; i++) {
      // Each read is divided by its own key average before summing, the sum so far by the current
      // one (1 once a read was added), and keyAverage becomes 1 so the mean is not rescaled later.
      signals[i] = signals[i] / keyAverage + (addSignals[i] / addKeyAverage);
    }
    // Example: signal 4 with keyAverage 2, plus 6 with key 3, stores 4/2 + 6/3 = 4 and numSignals
    // 2, so getFlowSignal returns 2.
    numSignals += 1;
    setKeyAverage(1.0f);	// Normalized by key / keep gaining beads.
  }

  public String toString() {
    StringBuilder strBuilder = new StringBuilder(256);

    strBuilder.append("WellFlowgram[isFlowgramAvailable=")
              .append(flowgramAvailable).append(",numFlows=").append(numFlows);

    if (signals == null) {
      strBuilder.append("; signals=null");
    } else {
      // Shows at most the first 14 stored signals, not divided by numSignals.
      for (int i=0; i<14;i++) { 
	if ( i>= signals.length) break;
        strBuilder.append("; ").append(AllGlobal.dfmt3.format(signals[i]));
      }
    }
    strBuilder.append("; ...]");

    return strBuilder.toString();
  }
}
