/*
 * Numbers every pairing of a sequence key with one of three signal types as one index, keyIndex *
 * 3 + type ordinal, e.g. index 7 is key 2 with RawFilter. The other methods take the key and type
 * back out of that index and use them to build axis labels, axis minima, titles and file-name
 * stems. The key array is read once when the class loads, so SequenceKeys must be initialized
 * before first use, and a later re-initialization is not seen here.
 */
package com.melsato.analysis.wells;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

public class SignalKeyCombo {
   public enum SignalType {
      RawIntensity("RAW_INTENSITY"), RawFilter("RAWFILTER"), KeyAverage("KEYAVG");

      private final String resourceKey;

      SignalType(String resourceKey) {
         this.resourceKey = resourceKey;
      }

      public String getResourceKey() {
         return this.resourceKey;
      }
   }

   private static final SequenceKey[] seqKeyList = SequenceKeys.getInstance().getSequenceKeyList();
   private static final Resources RESOURCES = ResourceFactory.get(SignalKeyCombo.class);

   public static int size() {
      // Returns 0 when there is no key array.
      return seqKeyList != null ? SignalType.values().length * seqKeyList.length : 0;
   }

   public static SignalType getSignalType(int ordinal) {
      return SignalType.values()[ordinal % SignalType.values().length];
   }

   public static SequenceKey getSequenceKey(int ordinal) {
      if (seqKeyList != null) {
         // An index at or past size() throws ArrayIndexOutOfBoundsException.
         return seqKeyList[ordinal / SignalType.values().length];
      } else {
         return null;
      }
   }

   public static int ordinal(int seqIndex, SignalType type) {
      return seqIndex * SignalType.values().length + type.ordinal();
   }

   public static int ordinal(SequenceKey seqKey, SignalType type) {
      // An unknown key makes indexOfList return -1, giving a negative index, e.g. -3 for
      // RawIntensity.
      return SequenceKeys.getInstance().indexOfList(seqKey) * SignalType.values().length + type.ordinal();
   }

   public static String getXLabel(int signalKeyComboIndex) {
      SequenceKey seqKey = getSequenceKey(signalKeyComboIndex);
      SignalType type = getSignalType(signalKeyComboIndex);
      // Appends the key name to a resource string chosen by type, e.g. "S_HISTO_XAXIS_RAWFILTER".
      return RESOURCES.getString("S_HISTO_XAXIS_" + type.getResourceKey()) + seqKey.getName();
   }

   public static String getYLabel(SignalType type) {
      switch (type) {
         case RawIntensity:
            return RESOURCES.getString("S_HISTO_YAXIS_KEYPASSED");
         case RawFilter:
            return RESOURCES.getString("S_HISTO_YAXIS_FILTERED");
         case KeyAverage:
            return RESOURCES.getString("S_HISTO_YAXIS_FILTERED");
         default:
            return "";
      }
   }

   public static float getXaxisMinLimit(int ordinal) {
      SignalType type = getSignalType(ordinal);
      // Both intensity types start their axis at 10000; KeyAverage starts at 5.
      float minxIntense = 1.0E4F;
      float minxNmer = 5.0F;
      switch (type) {
         case RawIntensity:
            return minxIntense;
         case RawFilter:
            return minxIntense;
         case KeyAverage:
            return minxNmer;
         default:
            return 0.0F;
      }
   }

   public static String getMouseTrackerXLabel(SignalType type) {
      switch (type) {
         case RawIntensity:
            return RESOURCES.getString("S_HISTO_XTRACKER_INTENSITY");
         case RawFilter:
            return RESOURCES.getString("S_HISTO_XTRACKER_INTENSITY");
         case KeyAverage:
            return RESOURCES.getString("S_HISTO_XTRACKER_BASES");
         default:
            return "";
      }
   }

   public static String getSuggestedName(int ordinal) {
      SignalType type = getSignalType(ordinal);
      SequenceKey seqKey = getSequenceKey(ordinal);
      switch (type) {
         case RawIntensity:
            return "intensity_" + seqKey.getName().toLowerCase();
         case RawFilter:
            return "intensity_filter_" + seqKey.getName().toLowerCase();
         case KeyAverage:
            return "nmer_" + seqKey.getName().toLowerCase();
         default:
            return "";
      }
   }

   public static String getTitle(SignalType type) {
      return RESOURCES.getString("S_SHOW_" + type.getResourceKey());
   }
}
