/*
 * Reads one well's flowgram from its region .wells file. The well's fields are copied onto a new
 * WellFlowgram, then the record at the well's file offset is decoded into its signals. That record
 * is 8 header bytes followed by one little-endian float per flow. Unlike the reading constructor
 * of WellFlowgram, a short read or any exception returns null instead of a flowgram without
 * signals.
 */
package com.melsato.analysis.wells;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WellFlowgramLoader {

   private static final Log LOG = LogFactory.getLog(WellFlowgramLoader.class);



   /**
    * Retrieve the flowgram for a particular well.
    */
   private static WellFlowgram getFlowgram(Wells wells, Well well) {
      WellFlowgram flowgram = new WellFlowgram();

      flowgram.setRank(well.getRank());
      flowgram.setX(well.getLocationX());
      flowgram.setY(well.getLocationY());
      flowgram.setNumFlows(wells.getNumFlows());

      // Only keyed wells set a key average and so become available; others keep 1.
      if (well.getStatusType() != WellStatus.NoKey)
	flowgram.setKeyAverage(well.getKeyAverage());

      flowgram.setFlowChars(wells.getFlowChars());



      String path = wells.getAnalysisDirectory() + "/regions/" + well.getRegion() + ".wells";

      // Sized for the wells' flows: 8 header bytes and 4 bytes per flow.
      float[] sigbuf = new float[wells.getNumFlows()];
      byte[] buf = new byte[8 + 4 * wells.getNumFlows()];
      ByteBuffer bb = ByteBuffer.wrap(buf);
      bb.order(ByteOrder.LITTLE_ENDIAN);
      
      FileInputStream is = null;
      
      try {
	 is = new FileInputStream(path);

	 is.getChannel().position(well.getFileOffset());

	 // For 400 flows this is 8 + 1600 = 1608 bytes.
	 int numWellBytes = 4 * 2 + 4 * wells.getNumFlows();

	 if (is.read(buf, 0, numWellBytes) != numWellBytes) {
	    LOG.error("Unable to read flowgram signal data.");
	    return null;
	 }

	 // Signals start after the 8-byte well header.
	 int i = 0, pos = 8;
	 while (i < wells.getNumFlows()) {
	    sigbuf[i] = bb.getFloat(pos);
	    i++;
	    pos += 4;
	 }

	 flowgram.setSignals(sigbuf);

	 return flowgram;

      } catch (Exception e) {
	 LOG.error("Unable to read flowgram signal data.", e);
      } finally {
	 // The stream is closed on every path, including the early null return.
	 if (is != null)
	    try {
	       is.close();
	    } catch (IOException e) {
	       LOG.error(e.getMessage(), e);
	    }
      }

      return null;
   }
   

}
