/*
 * Stores one well: a fixed rank and grid position, plus a status, region, file offset,
 * control-fragment name and measured values that callers set. Carry-forward and
 * incomplete-extension values are stored in one byte each, as a count of fixed steps (0.0025 and
 * 0.001). A count of 100 marks missing data, which is how a new Well starts.
 */
package com.melsato.analysis.wells;

public class Well {
   private static final double CF_INCREMENT = 0.0025D;
   private static final double IE_INCREMENT = 0.001D;
   /**
    * Also caps the step count, so any value needing 100 steps or more is stored as "no data".
    */
   private static final int NO_CAFIE_DATA = 100;
   private final int rank;
   private final short locationX;
   private final short locationY;
   private byte region;
   private WellStatus statusType;
   private byte carryForward;
   private byte incompleteExtension;
   private long fileOffset;
   private float keyAverage;
   private float keypassDensity;
   private float rawWellDensity;
   private String controlFragmentName;

   public Well(int rank, int x, int y) {
      this.rank = rank;
      // Coordinates are stored as short, so values outside its range wrap.
      this.locationX = (short)x;
      this.locationY = (short)y;
      this.statusType = WellStatus.NoKey;
      this.carryForward = NO_CAFIE_DATA;
      this.incompleteExtension = NO_CAFIE_DATA;
      this.fileOffset = 0L;
      this.keyAverage = 0.0F;
      this.keypassDensity = 0.0F;
      this.rawWellDensity = 0.0F;
      this.controlFragmentName = null;
   }

   public int getRank() {
      return this.rank;
   }

   public final int getLocationX() {
      return this.locationX;
   }

   public final int getLocationY() {
      return this.locationY;
   }

   public int getRegion() {
      return this.region;
   }

   public void setRegion(int region) {
      // Stored as a byte, so a region outside -128 to 127 wraps.
      this.region = (byte)region;
   }

   public long getFileOffset() {
      return this.fileOffset;
   }

   public void setFileOffset(long offset) {
      this.fileOffset = offset;
   }

   public WellStatus getStatusType() {
      return this.statusType;
   }

   public void setStatusType(WellStatus type) {
      this.statusType = type;
   }

   public String getControlFragmentName() {
      return this.controlFragmentName;
   }

   public void setControlFragmentName(String name) {
      this.controlFragmentName = name;
   }

   public boolean hasCafieData() {
      return this.carryForward != NO_CAFIE_DATA;
   }

   /**
    * With no data this returns 100 * 0.0025 = 0.25.
    */
   public double getCarryForward() {
      return this.carryForward * CF_INCREMENT;
   }

   /**
    * Counts steps until the running sum reaches cf, rounding up, e.g. 0.006 passes sums 0, 0.0025
    * and 0.005, so it stores 3 and reads back 0.0075. A cf of 0 or below stores 0.
    */
   public void setCarryForward(double cf) {
      int cnt = 0;

      for(double sum = 0.0D; cnt < NO_CAFIE_DATA && sum < cf; sum += CF_INCREMENT) {
         ++cnt;
      }

      this.carryForward = (byte)cnt;
   }

   public double getIncompleteExtension() {
      // With no data this returns 1 - 100 * 0.001 = 0.9.
      return 1.0D - this.incompleteExtension * IE_INCREMENT;
   }

   /**
    * Steps down from 1 until the sum is no longer above ie, e.g. 0.9975 gives sums 0.999, 0.998
    * and 0.997, storing 3. An ie of 1 or more stores 0; an ie of 0.9 or less reaches 100.
    */
   public void setIncompleteExtension(double ie) {
      int cnt = 0;
      double sum = 1.0D;

      while(cnt < NO_CAFIE_DATA && sum > ie) {
         sum -= IE_INCREMENT;
         ++cnt;
      }

      this.incompleteExtension = (byte)cnt;
   }

   public float getKeyAverage() {
      return this.keyAverage;
   }

   public void setKeyAverage(float avg) {
      this.keyAverage = avg;
   }

   public double getKeypassDensity() {
      return this.keypassDensity;
   }

   public void setKeypassDensity(float density) {
      this.keypassDensity = density;
   }

   public double getRawWellDensity() {
      return this.rawWellDensity;
   }

   public void setRawWellDensity(float density) {
      this.rawWellDensity = density;
   }

   public String toString() {
      return "Well[x=" + this.locationX + ",y=" + this.locationY + ",type=" + this.statusType + ']';
   }
}
