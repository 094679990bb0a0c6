/*
 * Holds a fixed x value and an integer height that starts at 0 and grows with each addHeight call.
 */
package com.melsato.analysis.wells;

public class WellDataRecord {
   private final float x;
   private int height;

   public WellDataRecord(float x) {
      this.x = x;
   }

   public float getX() {
      return this.x;
   }

   public int getHeight() {
      return this.height;
   }

   public void addHeight(int addition) {
      this.height += addition;
   }
}
