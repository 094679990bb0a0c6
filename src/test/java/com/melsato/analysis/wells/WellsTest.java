package com.melsato.analysis.wells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.SampleRun;

import org.junit.Test;

/**
 * How the loaded wells are classified (key pass, control fragment) and how density is averaged
 * per region.
 */
public class WellsTest
{
    private static Well at(Wells wells, WellStatus s, int x, int y)
    {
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
        assertEquals(8, wells.getWells(WellStatus.ControlDNA).size());
        // the library-key well whose trim end is 0
        at(wells, WellStatus.Failed, 21, 8);
        at(wells, WellStatus.Failed, 65, 8);
        assertEquals(100f, at(wells, WellStatus.PassedFilter, 5, 8).getKeyAverage(), 1e-3);
        for (Well w : wells.getWells(WellStatus.ControlDNA))
        {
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
            assertEquals(2 / (2 * box), wells.getKeypassDensity(1), 1e-9);
            assertEquals(1 / box, wells.getKeypassDensity(2), 1e-9);
            // a well's own density counts the wells within 11 of it, itself included
            assertEquals(2 / box, at(wells, WellStatus.NoKey, 2, 2).getRawWellDensity(), 1e-6);
            assertEquals(1 / box, at(wells, WellStatus.NoKey, 2, 2).getKeypassDensity(), 1e-6);
        }
        finally
        {
            AllGlobal.numRegions = SGGlobal.wells.getNumRegions();
        }
    }
}
