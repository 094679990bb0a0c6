/*
 * Tests the test-fragments tab on the sample. Each state of the fragment and length choices is
 * turned into one string holding the table's numbers and the plot's bar heights. The flowgram
 * button opens a window whose three panes (ideal, consensus, difference) and TSV export are
 * checked. All Swing work runs inside invokeAndWait. The opened window is inspected in a second
 * task, which runs after any work that the button click queued.
 */
package com.melsato.analysis.gui.plotsum;

import static com.melsato.analysis.SampleRun.all;
import static com.melsato.analysis.SampleRun.find;
import static com.melsato.analysis.SampleRun.legend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.SampleRun;
import com.melsato.analysis.gui.wells.TriFlowgram;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.analysis.plot.HistoDatable;

import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The test fragments tab on the sample: ATGC wells All 5,000 | 4,000, TF1 3,000 | 2,000 (from the
 * runtime metrics), and 4 TF1 wells per region in the wells files.
 */
public class TestTabTest
{
    /** @return the numbers of the table below its column heads, and the plot's bars per region */
    private static String shown(TestTab tab)
    {
        StringBuilder s = new StringBuilder();
        // The table's labels are collected in component order.
        List<JLabel> labels = all(all(tab, TestTabSum.class).get(0), JLabel.class);
        // The first five labels are the column heads and are skipped.
        for (JLabel label : labels.subList(5, labels.size()))
        {
            // Only labels that are plain numbers such as "5,000" or "57.78" are kept. Row names
            // and key names are dropped.
            if (label.getText().matches("[0-9,.]+"))
            {
                s.append(label.getText()).append(' ');
            }
        }
        s.append('|');
        for (HistoDatable clump : all(tab, HistoClumpPlot.class).get(0).getClumps())
        {
            for (int i = 0; i < clump.getNumBars(); i++)
            {
                // Heights are rounded to two decimals and listed clump after clump: region 1,
                // region 2, then the total.
                s.append(' ').append(Math.round(clump.getBarHeight(i) * 100) / 100f);
            }
        }
        return s.toString();
    }

    @Test
    public void fragmentAndLengthGiveMatchPercentagesPerRegionWithTheirPlot() throws Exception
    {
        TestTab tab = SampleRun.tab(TestTab.class);
        List<String> seen = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            List<String> names = new ArrayList<>();
            all(tab, JRadioButton.class).forEach(r -> names.add(r.getText()));
            // The radio buttons are read in layout order: the three fragment choices, then the two
            // lengths.
            assertEquals(Arrays.asList("All", "None", "TF1", "100 bp", "50 bp"), names);
            TestTabSum sum = all(tab, TestTabSum.class).get(0);
            // The key is captured once here and compared after each rebuild.
            List<String> legend = legend(sum);
            find(tab, JRadioButton.class, "All").doClick();
            find(tab, JRadioButton.class, "100 bp").doClick();
            seen.add(shown(tab));
            // the colour key stays beside the three match rows after each rebuild
            assertEquals(3, legend.size());
            assertEquals(legend, legend(sum));
            find(tab, JRadioButton.class, "None").doClick();
            seen.add(shown(tab));
            assertEquals(Arrays.asList("% None ATGC 16"), legend(sum)); // its one match row
            find(tab, JRadioButton.class, "TF1").doClick();
            find(tab, JRadioButton.class, "50 bp").doClick();
            seen.add(shown(tab));
            assertEquals(legend, legend(sum));
            HistoClumpPlot plot = all(tab, HistoClumpPlot.class).get(0);
            plot.zoomInY();
            plot.fit();
            // After zooming in, fitting restores an upper limit that covers the tallest bar, 95.
            assertTrue(plot.getCurLims().uy >= 95);
        });
        // For the 72.78 in the first string: (75 × 5,000 + 70 × 4,000) / 9,000 = 72.78.
        assertEquals(Arrays.asList(
                // wells weight the total: (60 * 5,000 + 55 * 4,000) / 9,000 = 57.78
                "200,000 180,000 380,000 5,000 4,000 9,000 60 55 57.78 75 70 72.78 85 80 82.78 "
                        + "| 60.0 75.0 85.0 55.0 70.0 80.0 57.78 72.78 82.78",
                // None = All - TF1, as % of All
                "5,000 4,000 9,000 2,000 2,000 4,000 40 50 44.44 | 40.0 0.0 0.0 50.0 0.0 0.0 44.44 0.0 0.0",
                "200,000 180,000 380,000 3,000 2,000 5,000 80 75 78 90 87.5 89 95 92.5 94 "
                        + "| 80.0 90.0 95.0 75.0 87.5 92.5 78.0 89.0 94.0"), seen);
    }

    private static String heights(TriFlowgram tri, int pane)
    {
        StringBuilder s = new StringBuilder();
        // The bar heights of one pane are returned rounded to two decimals and separated by
        // spaces.
        HistoDatable data = tri.getPlot(pane).getData();
        for (int i = 0; i < data.getNumBars(); i++)
        {
            s.append(' ').append(Math.round(data.getBarHeight(i) * 100) / 100f);
        }
        return s.toString().trim();
    }

    @Test
    public void flowgramButtonShowsIdealConsensusAndDifferenceOfTheFragment() throws Exception
    {
        TestTab tab = SampleRun.tab(TestTab.class);
        List<String> seen = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The first JButton in the tab is taken to be the flowgram button.
            JButton button = all(tab, JButton.class).get(0);
            find(tab, JRadioButton.class, "None").doClick();
            assertFalse(button.isEnabled()); // neither All nor None has flowgrams
            find(tab, JRadioButton.class, "TF1").doClick();
            assertTrue(button.isEnabled());
            button.doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            // The window opened by the click is found by its title.
            Frame window = SampleRun.frame("Flowgrams of fragment TF1");
            TriFlowgram tri = all(window, TriFlowgram.class).get(0);
            seen.add(heights(tri, 0));
            seen.add(heights(tri, 1));
            seen.add(heights(tri, 2));
            // Choosing region 2 retitles the consensus pane.
            find(window, JRadioButton.class, "2").doClick();
            seen.add(tri.getPlot(1).getTitle());
            StringWriter text = new StringWriter();
            // Only the first six TSV lines are kept: the title, the column heads and four flow
            // rows.
            tri.write(new PrintWriter(text), FileFormat.TSV, null);
            seen.addAll(Arrays.asList(text.toString().split("\n")).subList(0, 6));
            window.setVisible(false);
        });
        assertEquals(Arrays.asList(
                // TF1 ATGCAATTGGCC on the flows PP + TACG x 5: no base in the two PPI flows
                "0.0 0.0 0.0 1.0 0.0 0.0 1.0 0.0 0.0 1.0 0.0 0.0 1.0 0.0 0.0 2.0 0.0 0.0 2.0 0.0 0.0 2.0",
                // mean of the wells' signals over their key average 100: 100 in the PPI flows, 5 in the empty flows
                "1.0 1.0 0.05 1.0 0.05 0.05 1.0 0.05 0.05 1.0 0.05 0.05 1.0 0.05 0.05 2.0 0.05 0.05 2.0 0.05 0.05 2.0",
                // the PPI flows are left out of the difference
                "0.0 0.0 -0.05 0.0 -0.05 -0.05 0.0 -0.05 -0.05 0.0 -0.05 -0.05 0.0 -0.05 -0.05 0.0 -0.05 -0.05 0.0 -0.05 -0.05 0.0",
                "Consensus, region 2",
                "\"Ideal TF1 - Bases\"", "\"Flow\"\t\"base\"\t\"Bases\"", "\"9\"\t\"PPI\"\t\"0\"", "\"11\"\t\"PPI\"\t\"0\"",
                "\"13\"\t\"T\"\t\"0\"", "\"15\"\t\"A\"\t\"1\""),
                seen);
    }
}
