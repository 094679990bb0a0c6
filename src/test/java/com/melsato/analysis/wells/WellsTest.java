/*
 * Tests for loading and classifying wells. Most start from SampleRun.start(), which fills static
 * state such as SGGlobal.wells and SGGlobal.controlFragments that the asserts then read. Other
 * tests build wells by hand or write a wells file to a temporary folder and drive WellLoader
 * directly. Tests that change shared statics put them back in finally blocks so that later tests
 * see the sample run's values.
 */
package com.melsato.analysis.wells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsato.DefaultMultiProgressModel;
import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.SampleRun;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * How the wells are loaded and classified (key pass, control fragment) and how density is averaged
 * per region.
 */
public class WellsTest
{
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    private static Well at(Wells wells, WellStatus s, int x, int y)
    {
        // A linear scan of one status list; a missing well fails the test with its status and
        // position in the message.
        for (Well w : wells.getWells(s))
            if (w.getLocationX() == x && w.getLocationY() == y) return w;
        throw new AssertionError("no " + s + " well at " + x + "," + y);
    }

    @Test
    public void wellsAreClassifiedByKeyTrimAndBestControlFragment()
    {
        SampleRun.start();
        Wells wells = SGGlobal.wells;
        assertEquals(60, wells.getWellCount());
        assertEquals(38, wells.getWells(WellStatus.PassedFilter).size());
        assertEquals(12, wells.getWells(WellStatus.NoKey).size());
        // 38 + 12 + 8 = 58 of the 60 wells; the remaining two are the Failed wells checked next.
        assertEquals(8, wells.getWells(WellStatus.ControlDNA).size());
        // the library-key well whose trim end is 0
        at(wells, WellStatus.Failed, 21, 8);
        at(wells, WellStatus.Failed, 65, 8);
        assertEquals(100f, at(wells, WellStatus.PassedFilter, 5, 8).getKeyAverage(), 1e-3);
        for (Well w : wells.getWells(WellStatus.ControlDNA))
        {
            // Control wells sit only at x = 1, 45, 89 and so on, 44 apart.
            assertEquals(0, (w.getLocationX() - 1) % 44);
            assertEquals("TF1", w.getControlFragmentName());
        }
        ControlFragment tf1 = SGGlobal.controlFragments.getFragment("TF1");
        assertTrue(tf1.getConsensusFlowgram(2).isFlowgramAvailable());
        assertEquals(1.0f, tf1.getConsensusFlowgram().getFlowgramSignal(3), 1e-4);
        // carry-forward comes from region 1's side file only
        assertTrue(wells.isCarryForwardAvailable());
        assertEquals(0.01, at(wells, WellStatus.PassedFilter, 5, 8).getCarryForward(), 1e-9);
    }

    @Test
    public void regionDensityIsWellsPerOccupiedBoxAndKeypassLeavesOutNoKey()
    {
        SampleRun.start();
        Wells wells = new Wells("unused");
        // setNumRegions may also change AllGlobal.numRegions, which the finally block resets from
        // the sample run's wells.
        wells.setNumRegions(2);
        try
        {
            Object[][] made = { {1, 1, 1, WellStatus.PassedFilter}, {1, 2, 2, WellStatus.NoKey},
                    {1, 30, 3, WellStatus.ControlDNA}, {2, 100, 100, WellStatus.Failed} };
            for (Object[] m : made)
            {
                Well w = new Well(0, (Integer) m[1], (Integer) m[2]);
                w.setRegion((Integer) m[0]);
                w.setStatusType((WellStatus) m[3]);
                wells.add(w);
            }
            new WellDensity(wells).calculate();
            double box = 22.0 * 22.0 / (3.1 * 3.1);
            // region 1 fills two boxes (x 0-21 and 22-43), region 2 one
            assertEquals(3 / (2 * box), wells.getRawWellDensity(1), 1e-9);
            // Only the NoKey well is left out of region 1's keypass count, so PassedFilter and
            // ControlDNA remain; in region 2 a Failed well still counts.
            assertEquals(2 / (2 * box), wells.getKeypassDensity(1), 1e-9);
            assertEquals(1 / box, wells.getKeypassDensity(2), 1e-9);
            // a well's own density counts the wells within 11 of it, itself included
            assertEquals(2 / box, at(wells, WellStatus.NoKey, 2, 2).getRawWellDensity(), 1e-6);
            // Of the wells within 11 of (2, 2), only (1, 1) and the well itself qualify, since
            // (30, 3) lies 28 away. That gives 2 raw; the NoKey well drops itself from keypass,
            // leaving 1.
            assertEquals(1 / box, at(wells, WellStatus.NoKey, 2, 2).getKeypassDensity(), 1e-6);
        }
        finally
        {
            AllGlobal.numRegions = SGGlobal.wells.getNumRegions();
        }
    }

    @Test
    public void aWellsFileOfMoreThan1000FlowsLoadsWithItsFlowgram() throws Exception
    {
        SampleRun.start();
        // one well of 1200 flows, all 1.0 but flow 1100
        ByteBuffer b = ByteBuffer.allocate(6 + 1200 + 8 + 4 * 1200).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1).putShort((short) 1200);
        for (int k = 0; k < 1200; k++) b.put((byte) "TACG".charAt(k % 4));
        b.putInt(0).putShort((short) 3).putShort((short) 4);
        for (int k = 0; k < 1200; k++) b.putFloat(k == 1100 ? 3.5f : 1f);
        File regions = dir.newFolder("regions");
        Files.write(new File(regions, "0.wells").toPath(), b.array());
        Wells wells = new Wells(dir.getRoot().getPath());
        assertTrue(new WellLoader(wells, WellLoader.Mode.LoadWells).readOneRegion(regions + "/0.wells", -1, true, false));
        Well w = at(wells, WellStatus.NoKey, 3, 4);
        // The odd value at flow 1100 shows that signals past flow 1000 are read at their own
        // positions.
        assertEquals(3.5f, new WellFlowgram(wells, w).getFlowSignal(1100), 1e-6);
    }

    @Test
    public void aLoaderCancelledWhileReadingARegionReadsNoFurtherWell() throws Exception
    {
        SampleRun.start();
        Wells wells = new Wells(SampleRun.ANALYSIS.getPath());
        final WellLoader loader = new WellLoader(wells, WellLoader.Mode.LoadWells);
        Object key = new Object();
        DefaultMultiProgressModel progress = new DefaultMultiProgressModel()
        {
            @Override
            public void setText(Object k, String text)
            {
                // told as the region's first well is read
                loader.cancel();
            }
        };
        progress.start(key, false);
        loader.setProgress(progress, key);
        loader.run();
        // The well being read when cancel came in is kept but no further well is read, and the
        // region count is never set from its initial -1.
        assertEquals(1, wells.getWellCount());
        assertEquals(-1, wells.getNumRegions());
    }

    @Test
    public void controlWellsLoadWithoutControlFragments()
    {
        SampleRun.start();
        ControlFragments fragments = SGGlobal.controlFragments;
        // The fragments are nulled on the shared static and restored in finally so other tests
        // still find them.
        SGGlobal.controlFragments = null;
        try
        {
            Wells wells = new Wells(SampleRun.ANALYSIS.getPath());
            new WellLoader(wells, WellLoader.Mode.LoadWells).run();
            assertEquals(60, wells.getWellCount());
            assertEquals(8, wells.getWells(WellStatus.ControlDNA).size());
            for (Well w : wells.getWells(WellStatus.ControlDNA))
            {
                assertEquals(ControlFragment.CF_NONE, w.getControlFragmentName());
            }
        }
        finally
        {
            SGGlobal.controlFragments = fragments;
        }
    }
}
