/*
 * Lists six constants, three measures each crossed with two suffixes; SignalKeyCombo declares its
 * own separate nested SignalType.
 */
package com.melsato.analysis.wells;

public enum SignalType {
   RawTCA, RawFilterTCA, KeyAverageTCA, RawATG, RawFilterATG, KeyAverageATG
}
