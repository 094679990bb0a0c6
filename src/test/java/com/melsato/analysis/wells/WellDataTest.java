/*
 * Tests for the wells data classes, using small metric and parameter files written to a temporary
 * folder and parsed with ParserFile. They check control fragment totals weighted by region well
 * counts, and the region count ControlFragments reads from the static analysis parameters. They
 * also check flowgram signals averaged over added reads and histogram text output.
 */
package com.melsato.analysis.wells;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.gui.plotsum.ParamLookup;
import com.melsato.parser.ParserFile;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The figures the wells data classes compute: control fragment totals, flowgram signals and
 * histograms.
 */
public class WellDataTest
{
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void fragmentTotalsWeighEachLineByTheRegionsThatHaveIt() throws Exception
    {
        File f = dir.newFile("metrics.txt");
        // TF1 has three wellsAtQuality lines of four arguments each; TF2 has none.
        Files.write(f.toPath(), ("sequence { name = TF1; wellsAtQuality = 100, 50, 80.0, 80;"
                + " wellsAtQuality = 98, 50, 90.0, 90; wellsAtQuality = 95, 50, 100.0, 100; }\n"
                + "sequence { name = TF2; }\n").getBytes());
        ParserFile metrics = ParserFile.parse(f, true);
        ControlFragment tf1 = new ControlFragment("TF1", 3);
        tf1.setMatch(0, new ControlFragmentMatchData(metrics.getFirstGroup("sequence"), tf1, 0));
        // region 2 (300 wells) has a value in the first line only
        tf1.getMatchData(1).setBPfrom(tf1.getMatchData(0));
        // getMatch returns the row itself, so this write changes region 1's first value in place.
        tf1.getMatch(1, 50)[0] = 40f;
        tf1.setNumWells(1, 300);
        tf1.weightTotals();
        // Region 0's line is weighted by 100 and region 1's by 300 against their sum 400: (8000 +
        // 12000) / 400 = 50. The other two lines exist only in region 0 and keep 90 and 100 in the
        // totals row, region 2.
        assertArrayEquals(new float[] {(80 * 100 + 40 * 300) / 400f, 90f, 100f}, tf1.getMatch(2, 50), 1e-4f);
        // a fragment without match lines has none
        ControlFragment tf2 = new ControlFragment("TF2", 3);
        assertEquals(0, new ControlFragmentMatchData(metrics.getNextGroup("sequence"), tf2, 0).getNumBP());
    }

    @Test
    public void fragmentsOfAnAnalysisWithoutRegionsToProcessKeepTwoRegions() throws Exception
    {
        File f = dir.newFile("analysisParms.parse");
        Files.write(f.toPath(), "sequencesToSearchFor { sequence = 2, ATGCAATTGGCC, ATGC, TF1; }\n".getBytes());
        // Both are static fields, so what is set here stays in place for any test that runs
        // afterwards; the parameters contain no regionsToProcess group.
        SGGlobal.analysisParms = ParserFile.parse(f, true);
        SGGlobal.analysisMap = ParamLookup.getParserFlatMap(SGGlobal.analysisParms);
        assertEquals(2, new ControlFragments().getNumRegions());
    }

    @Test
    public void addedReadsAndTheFirstAreEachScaledByTheirKey()
    {
        WellFlowgram unread = new WellFlowgram();
        assertEquals(0f, unread.getMaxFlowgramSignal(), 0f);
        WellFlowgram wf = new WellFlowgram(1, 0, 0, WellStatus.PassedFilter, 2f, 2, "TA".toCharArray(), new float[] {4f, 2f});
        wf.addSignals(new float[] {6f, 3f}, 3f);
        // (4/2 + 6/3) / 2 and (2/2 + 3/3) / 2
        assertEquals(2f, wf.getFlowgramSignal(0), 1e-6);
        assertEquals(1f, wf.getFlowgramSignal(1), 1e-6);
    }

    @Test
    public void histogramTextSkipsEmptyBins()
    {
        WellHistogramData h = new WellHistogramData(1f);
        h.add(1.0);
        h.add(4.0);
        h.add(5.0);
        // Values 1, 4 and 5 leave the bins between 1 and 4 empty, and the text must show the 4:1
        // entry directly after a separator.
        assertTrue(h.toString(), h.toString().contains(" ,4:1"));
    }
}
