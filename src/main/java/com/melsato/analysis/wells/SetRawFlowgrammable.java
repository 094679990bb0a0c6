/*
 * Receives the finished RawFlowgramData from RawFlowgramLoader, on the loader's own thread.
 */
package com.melsato.analysis.wells;

public interface SetRawFlowgrammable {
   void setRawFlowgram(RawFlowgramData data);
}
