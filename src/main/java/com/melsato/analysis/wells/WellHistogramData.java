package com.melsato.analysis.wells;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.gui.util.Finalizable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A basic histogram implementation where the bin size and hence x
 * values of the histogram is fixed. It grows towards the +X direction
 * as necessary.
 */
public class WellHistogramData implements Finalizable {

   private static final Log LOG = LogFactory.getLog(WellHistogramData.class);

  private static final int RECORD_ARRAY_SIZE = 50;

  private final float binSize;

  private WellDataRecord[] data;
  private int dataLen = 0;

  public WellHistogramData(float binSize) {
    this.binSize = binSize;
    data = new WellDataRecord[RECORD_ARRAY_SIZE];
  }

  public void finalize() {
    data = null;

    try {
      super.finalize();
    } catch (Throwable t) {
      LOG.warn(t.getMessage(), t);
    }
  }

  public float getBinSize() {
    return binSize;
  }

  public void add(int value) {
    add(value, 1);
  }

  public void add(float value) {
    add(value, 1);
  }

  public void add(double value) {
    add(value, 1);
  }

  public void add(int value, int cnt) {
    add((double)value, cnt);
  }

  public void add(float value, int cnt) {
    add((double)value, cnt);
  }

  /**
   * Negative values are dropped. Bins are centred on multiples of binSize: with binSize 1, values
   * below 0.5 go to bin 0 and 0.5 to 1.5 go to bin 1.
   */
  public void add(double value, int cnt) {
    if (value < 0)
      return;

    int bin = (int)((value + binSize / 2) / binSize);
    if (bin < 0) bin = 0;

    _expand(bin);

    WellDataRecord d = data[bin];

    d.addHeight(cnt);
  }

  public int getMaxHeight() {
    int max = 0;

    for (WellDataRecord d : data) {
      if (d != null && d.getHeight() > max) {
	max = d.getHeight();
      }
    }

    return max;
  }

  private int getCount (double value) {
    if (value < 0)
      return 0;

    // Uses value times binSize, not the centred division that add uses.
    int bin = (int)(value * binSize);

    if (bin >= dataLen)
      return 0;

    WellDataRecord d = data[bin];
    if (d == null) return 0;

    return d.getHeight();
  }
  
  public WellDataRecord [] getData () {
    return data;
  }

  /**
   * Grows the array to bin + 50 when bin is past its end, so one large value allocates about that
   * many slots.
   */
  private void _expand(int bin){
    if (bin < dataLen || bin < data.length) {
    } else {
      int expandTo = bin + RECORD_ARRAY_SIZE;
      WellDataRecord[] newarray = new WellDataRecord[ expandTo ];

      System.arraycopy(data, 0, newarray, 0, data.length);
      data = newarray;
    }
    if (data[bin] == null) {
      // A record's x is its bin's centre, bin * binSize.
      data[bin] = new WellDataRecord(bin * binSize);
    }
    // dataLen holds the highest bin used, not one past it, so toString stops before that last bin.
    if (bin >= dataLen) dataLen = bin;
  }

  public String toString() {
    StringBuilder strBuffer = new StringBuilder(256);
    strBuffer.append("WellHistoData[num=").append(dataLen);
    for (int i=0; i<14; i++) {
      if (i>=dataLen) break;
      
      // Bins below dataLen that were never filled stay null and are skipped.
      WellDataRecord wdr = data[i];
      if (wdr == null) continue;
      
      strBuffer.append(" ,").append(AllGlobal.dfmt3.format(wdr.getX()))
      .append(':').append(wdr.getHeight());
      
    }
    strBuffer.append(", ...]");
      
    return strBuffer.toString();
  }

}
