package com.melsato.analysis.gui.plotsum;

import static com.melsato.analysis.SampleRun.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.SampleRun;
import com.melsato.analysis.plot.HistoPlot;
import com.melsato.analysis.wells.WellDataRecord;
import com.melsato.analysis.wells.WellHistogramData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The signals tab on the sample: per key 40 library wells (one failed), 8 control TF1 wells, 12 wells
 * without key; flows 0-1 are PPI (100 in every well); library flows 2-9 are 100 or 10, flow 10 is
 * 200; TF1 flows are 100 per base, else 5.
 */
public class SignalsTabTest
{
    /** @return the summary: title with total, column heads, then bin and wells of each non-empty bin */
    private static List<String> summary(SignalsTab tab)
    {
        List<String> texts = new ArrayList<>();
        for (JLabel label : all(tab, JLabel.class))
        {
            // Labels before the first "Total wells" title are skipped.
            if (texts.isEmpty() && !label.getText().startsWith("Total wells"))
            {
                continue;
            }
            texts.add(label.getText());
        }
        // At most five labels are kept: the title, two heads and one bin, with fewer if the
        // summary is shorter.
        return texts.subList(0, Math.min(texts.size(), 5));
    }

    @Test
    public void eachKeyAndSignalHistogramOfTheChosenFlowWithSummaryFitAndZoom() throws Exception
    {
        SignalsTab tab = SampleRun.tab(SignalsTab.class);
        List<String> seen = new ArrayList<>();
        double[] uy = new double[4];
        SwingUtilities.invokeAndWait(() -> {
            List<JRadioButton> radios = all(tab, JRadioButton.class);
            // There are six choices, raw, filtered and key normalised, for each of the two keys.
            assertEquals(6, radios.size());
            JTable table = all(tab, JTable.class).get(0);
            table.setRowSelectionInterval(3, 3); // fourth row, flow 3 (A) of the wells
            assertEquals("Step 13 A", tab.getTitle());
            for (JRadioButton radio : radios)
            {
                // Each choice rebuilds the summary, which is read straight after the click.
                radio.doClick();
                seen.addAll(summary(tab));
            }
            HistoPlot plot = all(tab, HistoPlot.class).get(0);
            tab.fitDefault();
            uy[0] = plot.getCurLims().uy;
            plot.fit();
            uy[1] = plot.getCurLims().uy;
            plot.zoomInY();
            uy[2] = plot.getCurLims().uy;
            plot.zoomOutY();
            uy[3] = plot.getCurLims().uy;
        });
        assertEquals(Arrays.asList(
                "Total wells 40", "Intensity", "Wells", "0", "40", // TCAG raw, 10 -> bin 0
                "Total wells 38", "Intensity", "Wells", "0", "38", // filtered: the failed well is left out
                "Total wells 38", "Bases", "Wells", "0.1", "38", // key normalised 10 / 100
                "Total wells 8", "Intensity", "Wells", "100", "8", // ATGC raw
                "Total wells 8", "Intensity", "Wells", "100", "8",
                "Total wells 8", "Bases", "Wells", "1", "8"), seen);
        // default: two thirds of the mean highest bin of flows 6-9 (8 wells each), rounded; fit shows all 8
        assertEquals(5.4, uy[0], 1e-6);
        assertTrue(uy[1] >= 8);
        // Zooming in divides the upper limit by 1.5, and zooming out multiplies it back.
        assertEquals(uy[1] / 1.5, uy[2], 1e-6);
        assertEquals(uy[1], uy[3], 1e-6);
    }

    private static String bins(int combo, int flow)
    {
        StringBuilder s = new StringBuilder();
        for (WellDataRecord r : SGGlobal.wells.getHistogram(combo, flow).getData())
        {
            // Null and empty bins are left out of the string.
            if (r != null && r.getHeight() > 0)
            {
                s.append(String.format(" %.2f:%d", r.getX(), r.getHeight()));
            }
        }
        return s.toString().trim();
    }

    @Test
    public void binsAreCentredOnTheirValueAndASecondTabDoesNotCountAgain() throws Exception
    {
        SampleRun.tab(SignalsTab.class);
        // combos: TCAG raw 0, filtered 1, key 2; ATGC raw 3, filtered 4, key 5
        assertEquals("100.00:40", bins(0, 2));
        assertEquals("200.00:40", bins(0, 10));
        assertEquals("0.00:40", bins(0, 13)); // signal 0
        // Flow 10's 200 over the key average 100 gives 2, for the 38 filtered wells.
        assertEquals("2.00:38", bins(2, 10));
        // The control key's empty flow gives 5 / 100 = 0.05.
        assertEquals("0.05:8", bins(5, 2));
        assertEquals("2.00:8", bins(5, 15));
        // With bins 100 wide, 50 and 149 share bin 100 and 151 goes to bin 200.
        WellHistogramData h = new WellHistogramData(100f);
        for (float v : new float[] {-1f, 49f, 50f, 149f, 151f})
        {
            h.add(v);
        }
        StringBuilder s = new StringBuilder();
        for (WellDataRecord r : h.getData())
        {
            if (r != null)
            {
                s.append(" ").append(r.getX()).append(':').append(r.getHeight());
            }
        }
        assertEquals("0.0:1 100.0:2 200.0:1", s.toString().trim());

        // Building a second tab must not add to the shared histograms, so the count stays 40 and
        // not 80.
        SwingUtilities.invokeAndWait(() -> new SignalsTab(null));
        assertEquals("100.00:40", bins(0, 2));
    }
}
