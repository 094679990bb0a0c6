package com.melsato.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Flowgrams built from their fields (no sffinfo): trimming at the quality clip, ideal flowgrams of
 * a sequence, and looking flows up in an alignment.
 */
public class SffWellFlowgramTest
{
    /** Twelve TACG flows with the key TCAG. */
    private static SffWellFlowgram flowgram()
    {
        SffWellFlowgram f = new SffWellFlowgram("0_1_2");
        f.setNumFlows(12);
        f.setFlowChars("TACGTACGTACG".toCharArray());
        // Flows count from 1 here. Signals of 1 at flows 1, 3, 6 and 8 spell the key TCAG, and
        // flows 9 to 12 each carry one base.
        f.setSignals(new float[] {1, 0, 1, 0, 0, 1, 0, 1, 1, 1, 1, 1});
        f.setKeySequence("TCAG".toCharArray());
        return f;
    }

    private static float[] signals(SffWellFlowgram f)
    {
        float[] s = new float[f.getNumFlows()];
        for (int i = 0; i < s.length; i++)
        {
            s[i] = f.getFlowSignal(i);
        }
        return s;
    }

    @Test
    public void qualityClipCountsTheKey()
    {
        SffWellFlowgram f = flowgram();
        // key TCAG in flows 1, 3, 6, 8, then the read TACG in flows 9 to 12
        f.setUntrimmedNucToFlow(new int[] {1, 3, 6, 8, 9, 10, 11, 12});
        // clip after the key and the read's first two bases: untrimmed base 6 in flow 10
        f.setClipQualRight(6);
        // Trimming keeps all twelve flows and cuts only the base-to-flow map after base 6. Base 6
        // stays in flow 10, and base 7 gets -1.
        f.trimAtQualRight();
        assertEquals(12, f.getNumFlows());
        assertEquals(10, f.getFlowNum(6));
        assertEquals(-1, f.getFlowNum(7));
    }

    /**
     * The ten second limit turns a call that never returns on such bases into a failure.
     */
    @Test(timeout = 10000)
    public void idealFlowgramOfLowerCaseOrAmbiguousBases()
    {
        SffWellFlowgram f = flowgram();
        float[] upper = signals(f.makeIdealFlowgram("u", "TTAG", true));
        // Lower-case bases must give exactly the flowgram of upper-case ones (delta 0).
        assertArrayEquals(upper, signals(f.makeIdealFlowgram("l", "ttag", true)), 0f);
        // a base no flow carries, such as R, stands like N
        assertArrayEquals(signals(f.makeIdealFlowgram("n", "TNAG", false)),
                signals(f.makeIdealFlowgram("r", "TRAG", false)), 0f);
    }

    @Test
    public void alignedFlowsOfBothFlowgramsAreFoundAlike()
    {
        SffWellFlowgram f = flowgram();
        // A flowgram aligned with an identical copy maps each flow 1 to 12 to itself, both ways.
        FlowgramAlign align = new FlowgramAlign(f, flowgram(), true);
        for (int flow = 1; flow <= 12; flow++)
        {
            assertEquals(flow, align.findAlignedAFlow(flow));
            assertEquals(flow, align.findAlignedBFlow(flow));
        }
    }
}
