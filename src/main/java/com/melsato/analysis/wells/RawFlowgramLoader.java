/*
 * Reads one averaged 3x3 pixel value per flow at a well position from each frame's image file, on
 * a background thread, and hands the filled RawFlowgramData to the callback. With a second
 * position and subtraction on, both blocks are first scaled against reference values taken from
 * flow 8's image, and their difference is stored instead. The imageFile field is shared state: it
 * is set from the current frame just before getPixels opens it, so that order must hold. Progress
 * goes to the ProgressModel at about every tenth of the flows, and the main frame shows a wait
 * cursor for the whole run.
 */
package com.melsato.analysis.wells;

import com.melsato.ProgressModel;
import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.image.FrameRecord;
import com.melsato.analysis.image.PiffHeader;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Cursor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RawFlowgramLoader implements Runnable {
   private static final Log LOG = LogFactory.getLog(RawFlowgramLoader.class);
   private static final Resources RESOURCES = ResourceFactory.get(RawFlowgramLoader.class);
   /**
    * Pixel level treated as zero signal in normalize.
    */
   private static final int DC_OFFSET = 495;
   /**
    * Flow index used for the reference frame; with fewer than nine
    * frames there is no reference.
    */
   private static final int PPI_FLOW_NUM = 8;
   /**
    * FrameRecord entries indexed by flow number; the list size fixes the number of flows.
    */
   private List frames;
   private RawFlowgramData pyroData;
   private ProgressModel progressModel;
   private SetRawFlowgrammable callback;
   /**
    * Path that getPixels opens; when a frame has no file it keeps the previous frame's path.
    */
   private String imageFile;

   public RawFlowgramLoader(int x, int y, List frameList, ProgressModel progressModel, SetRawFlowgrammable callback) {
      this.init(x, y, frameList, progressModel, callback);
   }

   /**
    * Adds the second position, which is read only when pyroData.isSubtract() is true.
    */
   public RawFlowgramLoader(int x, int y, int x2, int y2, List frameList, ProgressModel progressModel, SetRawFlowgrammable callback) {
      this.init(x, y, frameList, progressModel, callback);
      this.pyroData.setX2(x2);
      this.pyroData.setY2(y2);
   }

   private void init(int x, int y, List frameList, ProgressModel progressModel, SetRawFlowgrammable callback) {
      this.frames = frameList;
      this.pyroData = new RawFlowgramData();
      this.progressModel = progressModel;
      this.callback = callback;
      this.pyroData.setX(x);
      this.pyroData.setY(y);
      this.pyroData.setNumFlows(frameList.size());
   }

   /**
    * Loading runs on a new thread, so the callback and progress updates also happen off the
    * caller's thread.
    */
   public void start() {
      Thread thread = new Thread(this);
      // At the lowest priority, loading yields to the UI thread.
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
   }

   public void run() {
      try {
         if (AllGlobal.mainFrame != null) {
            AllGlobal.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         }

         int numFlows = this.pyroData.getNumFlows();
         // At least 1, so fewer than ten flows report progress at every flow.
         int tenPercent = Math.max(1, numFlows / 10);
         int refPPI1 = 0;
         int refPPI2 = 0;
         // Reference values come from flow 8's image; if there is no flow 8 or that read fails they
         // stay 0 and normalize yields zero fractions.
         int flow = PPI_FLOW_NUM;
         FrameRecord frame;
         int[] pixels;
         try {
            frame = (FrameRecord)this.frames.get(flow);
            if (frame.getFile() != null) {
               this.imageFile = frame.getFile().getAbsolutePath();
            }

            // Starting one pixel up and left gives a block centred on the well, e.g. x=10, y=20
            // reads columns 9 to 11 and rows 19 to 21.
            pixels = this.getPixels(this.pyroData.getX() - 1, this.pyroData.getY() - 1, 3, 3);
            refPPI1 = average(pixels);
            if (this.pyroData.isSubtract()) {
               int[] pixels2 = this.getPixels(this.pyroData.getX2() - 1, this.pyroData.getY2() - 1, 3, 3);
               refPPI2 = average(pixels2);
            }
         } catch (Exception e) {
            LOG.warn(e.getMessage(), e);
         }

         for(flow = 0; flow < numFlows; ++flow) {
            if (flow % tenPercent == 0) {
               // Flow is cast to double before dividing, e.g. 120 flows gives tenPercent 12, and
               // flow 36 reports 36/12/10 = 0.3.
               double percent = (double)flow / tenPercent / 10.0D;
               this.progressModel.setProgress(percent);
            }

            try {
               frame = (FrameRecord)this.frames.get(flow);
               // An empty frame name throws here, so that flow is marked bad.
               this.pyroData.setFlowChar(flow, frame.getName().charAt(0));
               this.pyroData.setStepName(flow, flow + " " + frame.getName());
               if (frame.getFile() != null) {
                  this.imageFile = frame.getFile().getAbsolutePath();
               }

               pixels = this.getPixels(this.pyroData.getX() - 1, this.pyroData.getY() - 1, 3, 3);
               if (this.pyroData.isSubtract()) {
                  int[] pixels2 = this.getPixels(this.pyroData.getX2() - 1, this.pyroData.getY2() - 1, 3, 3);
                  // Normalize overwrites pixels in place, so the average below is taken over the
                  // scaled differences rather than the raw levels.
                  this.normalize(pixels, pixels2, refPPI1, refPPI2);
               }

               this.pyroData.setValue(flow, average(pixels));
            } catch (Exception e) {
               // Any failure for one flow, such as a missing file or a short read, marks only that
               // flow bad and the loop carries on.
               this.pyroData.setBad(flow);
            }
         }

         this.callback.setRawFlowgram(this.pyroData);
         this.progressModel.setText(RESOURCES.getString("IMAGE"));
         this.progressModel.setProgress(1.0D);
         this.progressModel.finish();
      } finally {
         if (AllGlobal.mainFrame != null) {
            AllGlobal.mainFrame.setCursor(Cursor.getDefaultCursor());
         }

      }

   }

   /**
    * Each pixel becomes 1000 times the difference of two fractions, (pixel - 495) / (reference -
    * 495), pairing the elements at the same index and stopping at the shorter array. Example:
    * ref1=1495 and pix1=1495 give 1.0; ref2=2495 and pix2=995 give 0.25; the stored value is 750.
    * A reference of 495 or less, including the default 0, makes that fraction 0.
    */
   private void normalize(int[] pix1, int[] pix2, int valPPI1, int valPPI2) {
      for(int i = 0; i < pix1.length && i < pix2.length; ++i) {
         double denom = valPPI1 - DC_OFFSET;
         double frac1;
         if (denom < 1.0D) {
              frac1 = 0.0D;
         } else {
              frac1 = (pix1[i] - DC_OFFSET) / denom;
         }

         denom = valPPI2 - DC_OFFSET;
         double frac2;
         if (denom < 1.0D) {
            frac2 = 0.0D;
         } else {
            frac2 = (pix2[i] - DC_OFFSET) / denom;
         }

         // The inner round yields a long; passing it to Math.round again widens it to float and
         // returns an int.
         pix1[i] = Math.round(Math.round(1000.0D * (frac1 - frac2)));
      }

   }

   /**
    * Rounds the mean to the nearest int, e.g. {1,2,2} gives 5/3 and then 2; an empty array gives
    * NaN, which rounds to 0.
    */
   private static int average(int[] vals) {
      double total = 0.0D;
      for (int val : vals) {
         total += val;
      }

      return Math.round(Math.round(total / vals.length));
   }

   /**
    * Reads a width by height block whose top-left corner is at column x, row y, decoding each
    * pixel from a low byte then a high byte. Opening a missing file throws FileNotFoundException
    * to the caller, whereas a later IOException is logged and shown in a dialog, and the array is
    * returned with the pixels not yet read left at 0.
    */
   public int[] getPixels(int x, int y, int width, int height) throws FileNotFoundException {
      int[] pixels = new int[width * height];
      RandomAccessFile raf = new RandomAccessFile(this.imageFile, "r");

      try {
         PiffHeader piffHeader = new PiffHeader(raf);
         int numRowBytes = width * (piffHeader.getBitsPerPixel() / 8);
         byte[] rowData = new byte[numRowBytes];
         int pixelIndex = 0;

         for(int i = y; i < y + height; ++i) {
            // Pixel data starts at byte 12 and rows are the image width long, e.g. width 1000 at
            // 16 bits, x=9 and row 19 seek to 12 + 19009 * 2 = 38030.
            raf.seek(12 + (piffHeader.getWidth() * i + x) * (piffHeader.getBitsPerPixel() / 8));
            raf.readFully(rowData);
            int byteIndex = 0;

            while(byteIndex < numRowBytes) {
               int low = unsignedByteToInt(rowData[byteIndex++]);
               int high = unsignedByteToInt(rowData[byteIndex++]);
               pixels[pixelIndex++] = (high << 8) + low;
            }
         }
      } catch (IOException e) {
         LOG.error(e.getMessage(), e);
         JOptionPane.showMessageDialog(AllGlobal.mainFrame, "Error to access the file: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      } finally {
         try {
            raf.close();
         } catch (IOException e1) {
            LOG.error(e1.getMessage(), e1);
         }

      }

      return pixels;
   }

   /**
    * Masks each nibble and recombines them, giving 0 to 255, e.g. byte -1 gives 15 and 15, so 255.
    */
   private static int unsignedByteToInt(byte unsignedByte) {
      int highBits = unsignedByte >> 4 & 15;
      int lowBits = unsignedByte & 15;
      return (highBits << 4) + lowBits;
   }
}
