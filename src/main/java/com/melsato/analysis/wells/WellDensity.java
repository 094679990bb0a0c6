/*
 * Gives each well a local density and each region an average density. Wells are sorted into a 187
 * x 187 grid of 22-pixel square boxes. For each well, its own box and up to three neighbouring
 * boxes are scanned for wells within 11 pixels on both axes. That count, divided by the expected
 * number of wells in a 22 x 22 area, is stored on the well. Per-region tallies of wells and
 * occupied boxes then give region averages stored on the Wells object, and the shared progress
 * model is updated during the pass.
 */
package com.melsato.analysis.wells;

import com.melsato.analysis.AllGlobal;

import java.util.ArrayList;
import java.util.List;

public class WellDensity {

  private static final double WELL_HEIGHT = 3.1;

  private static final int BOX_SIZE = 22;
  private static final int BOX_HALF = BOX_SIZE / 2;

  // (BOX_SIZE^2) / (WELL_HEIGHT^2)
  private static final double BOX_MAX_BEADS = 50.364203954214354;

  private static final int IMAGE_SIZE = 4096;

  // Number of boxes along each side of the image.
  private static final int ROW_SIZE = 187;

  private final Wells wells;

  public WellDensity(Wells wells) {
    this.wells = wells;
  }

  // To simplify later calculations, split the wells into BOX_SIZE x BOX_SIZE device pixel boxes.
  private static void add(Well w, List<Well>[] boxes) {
    // The index runs box column by box column. Example: x = 100, y = 50 gives (4 * 187) + 2 = 750.
    // Coordinates must lie in 0..4113 or the index falls outside the 34969 boxes.
    int i = (w.getLocationX() / BOX_SIZE) * ROW_SIZE + w.getLocationY() / BOX_SIZE;
    boxes[i].add(w);
  }

  /**
   * The pass runs under its own progress key, and finish sits in a finally block so the progress
   * entry is closed even when the pass throws.
   */
  public void calculate(List<Well>[] boxes) {
    Object progressKey = new Object();
    AllGlobal.progressModel.start(progressKey, false);
    try {
      calculate(progressKey, boxes);
    } finally {
      AllGlobal.progressModel.finish(progressKey);
    }
  }

  @SuppressWarnings({ "unchecked" })
  private void calculate(Object progressKey, List<Well>[] boxes) {
    int numRegions = AllGlobal.numRegions;
    // Region ids index the count arrays directly, so the arrays hold numRegions + 1 entries, at
    // least 2.
    if (AllGlobal.numRegions < 1) {
      numRegions = 1;
    }
    int[] rawWellCounts = new int[numRegions + 1];
    int[] keypassCounts = new int[numRegions + 1];
    // 484 / 9.61 is about 50.36, the same value as BOX_MAX_BEADS. A density of 1.0 means that many
    // wells in a well's 23 x 23 pixel window.
    float expectedKeypass = (float) (Math.pow(BOX_SIZE, 2) / Math.pow(WELL_HEIGHT, 2));

    // The array is reused for every well; only the first numList slots are read, so entries left
    // from an earlier well are ignored.
    List<Well>[] boxList = new ArrayList[9];
    // Maximum 3x3 possible density boxes.

    long totalWork = (long)ROW_SIZE*ROW_SIZE;
    // 34969 / 10 = 3496, so progress is set at i = 0, 3496, ... 34960, giving 0.0 to 1.0 in steps
    // of 0.1.
    int tenPercent = (int) (totalWork/ 10L);	// 34969 / 10
    // Actually a 3x3 area based around box i.
    for (int boxX = 0; boxX < ROW_SIZE; boxX++) {
      for (int boxY = 0; boxY < ROW_SIZE; boxY++) {
        int i = boxX * ROW_SIZE + boxY;

        // Progress bar...
        if (i % tenPercent == 0) {
          AllGlobal.progressModel.setProgress(progressKey, (i / tenPercent)*0.1 );
        }

        int numWells = boxes[i].size();
        for (int j = 0; j < numWells; j++) {
          Well w = boxes[i].get(j);
          int wx = w.getLocationX();
          int wy = w.getLocationY();
          int numList = 0;		// We walk this_i and the 8 neighbors.

          // A well below the box midpoint pulls in the lower neighbour and one on or above it the
          // upper one, so at most 2 x 2 of the 9 slots are used. A well exactly on the midpoint
          // (offset 11) reaches the first pixel of the upper neighbour.
          int xMod = wx % BOX_SIZE;
          int yMod = wy % BOX_SIZE;
          boolean leftX = (boxX > 0) && (xMod < BOX_HALF);
          // Example: wx = 100 gives xMod 12, so the right column is added. The window 89..111
          // spans box 4 (88..109) and box 5 (110..131). Boxes on the grid edge skip the missing
          // neighbour.
          boolean rightX = (boxX < (ROW_SIZE -1)) && (xMod >= BOX_HALF);
          boolean upY = (boxY > 0) && (yMod < BOX_HALF);
          boolean downY = (boxY < (ROW_SIZE -1)) && (yMod >= BOX_HALF);

          // Addressing is boxes[ (x*187) + y ]   where x = image section ( == device pixels /BOX_SIZE)
          if (leftX && upY) {
            boxList[numList++] = boxes[((boxX - 1) * ROW_SIZE) + (boxY - 1)];
          }

          if (leftX) {
            boxList[numList++] = boxes[((boxX - 1) * ROW_SIZE) + (boxY)];
          }

          if (leftX && downY) {
            boxList[numList++] = boxes[((boxX - 1) * ROW_SIZE) + (boxY + 1)];
          }

          if (upY) {
            boxList[numList++] = boxes[((boxX) * ROW_SIZE) + (boxY - 1)];
          }

          // The well's own box is always scanned, so w counts itself and rawWellCount is at least
          // 1.
          boxList[numList++] = boxes[i];

          if (downY) {
            boxList[numList++] = boxes[((boxX) * ROW_SIZE) + (boxY + 1)];
          }

          if (rightX && upY) {
            boxList[numList++] = boxes[((boxX + 1) * ROW_SIZE) + (boxY - 1)];
          }

          if (rightX) {
            boxList[numList++] = boxes[((boxX + 1) * ROW_SIZE) + (boxY)];
          }

          if (rightX && downY) {
            boxList[numList++] = boxes[((boxX + 1) * ROW_SIZE) + (boxY + 1)];
          }
          int keypassCount = 0;
          int rawWellCount = 0;

          for (int k = 0; k < numList; k++) {
            int num = boxList[k].size();

            for (int l = 0; l < num; l++) {
              Well w2 = boxList[k].get(l);

              // An inclusive square of side 23 centred on the well.
              if ((w2.getLocationX() >= wx - BOX_HALF)
                  && (w2.getLocationX() <= wx + BOX_HALF)
                  && (w2.getLocationY() >= wy - BOX_HALF)
                  && (w2.getLocationY() <= wy + BOX_HALF)) {
                rawWellCount++;

                if (w2.getStatusType() != WellStatus.NoKey) {
                  keypassCount++;
                }
              }
            }

            // The density is set after each scanned box; the value left after the last box holds
            // the full counts.
            w.setKeypassDensity(keypassCount / expectedKeypass);
            w.setRawWellDensity(rawWellCount / expectedKeypass);
          }
          // Tally the per-region counts.

          int regionId = w.getRegion();
          // getRegion must lie in 0..numRegions or the tally indexes past the arrays.
          rawWellCounts[regionId]++;
          if (WellStatus.NoKey != w.getStatusType()) {
            keypassCounts[regionId]++;
          }
        }
      }
    }


    double[] numBoxes = new double[numRegions + 1];
    // A box is credited only to the region of its first well, so a box holding wells of two
    // regions counts once.
    for (List<Well> box : boxes) {
      if (box.size() > 0) {
        numBoxes[box.get(0).getRegion()]++;
      }
    }

    for (int r = 1; r <= numRegions; r++) {
      if (numBoxes[r] != 0) {
        // Example: 1000 keypass wells over 10 occupied boxes give 1000 / (50.36 * 10), about 1.99.
        double regionAverage = keypassCounts[r] / (BOX_MAX_BEADS * numBoxes[r]);
        wells.setKeypassDensity(r, regionAverage);
        regionAverage = rawWellCounts[r] / (BOX_MAX_BEADS * numBoxes[r]);
        wells.setRawWellDensity(r, regionAverage);
      } else {
        // Regions with no occupied box get 0 instead of dividing by zero.
        wells.setKeypassDensity(r, 0.0);
        wells.setRawWellDensity(r, 0.0);
      }
    }
  }

  @SuppressWarnings({"unchecked"})
  public void calculate() {
    // There is one empty list per box, 187 * 187 = 34969, so every index read in calculate is
    // non-null.
    List<Well>[] boxes = new ArrayList[ROW_SIZE * ROW_SIZE];
    for (int i=0; i<ROW_SIZE * ROW_SIZE; i++)
      boxes[i] = new ArrayList<Well>();
    // Every status type is loaded, so NoKey wells count toward the raw density.
    for (WellStatus statusType : WellStatus.values())
      for (Well well : wells.getWells(statusType))
        add(well, boxes);
    calculate(boxes);
  }
}
