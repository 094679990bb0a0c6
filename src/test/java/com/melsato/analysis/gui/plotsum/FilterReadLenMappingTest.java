/*
 * Tests drive the filter-metrics, read-length and mapping tabs of the sample run. They read each
 * summary table as the sequence of its JLabel texts and check the bar heights of its plot. Every
 * Swing call goes through onEdt, which runs the work on the event thread and hands back its result
 * or failure to the test thread. Several tests swap a shared SGGlobal static or a user preference
 * and put the saved value back afterwards, because the tabs read those globals while they build.
 * Some tests click "TCAG (library)" again at their end, which returns the tab to that key.
 */
package com.melsato.analysis.gui.plotsum;

import static com.melsato.analysis.SampleRun.all;
import static com.melsato.analysis.SampleRun.find;
import static com.melsato.analysis.SampleRun.legend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.SampleRun;
import com.melsato.analysis.plot.GenericPlot;
import com.melsato.analysis.plot.HistoDatable;
import com.melsato.analysis.plot.HistoPlot;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.analysis.plot.HorizAxis;
import com.melsato.parser.ParserFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Filter metrics, read length and mapping tabs on the sample run, as the start builds them.
 */
public class FilterReadLenMappingTest
{
    @Test
    public void filterTableAndPercentPlotPerKeyWithTracker() throws Exception
    {
        final FilterTab tab = SampleRun.tab(FilterTab.class);
        List<String> t = texts(find(tab, FilterTabSum.class, null));
        // assertRow checks the three texts after the label: region 1, region 2, then the total,
        // e.g. 200,000 + 180,000 = 380,000.
        assertRow(t, "Total wells", "200,000", "180,000", "380,000");
        assertRow(t, "Mixed", "18,000", "15,000", "33,000");
        assertRow(t, "Passed filter wells", "91,000", "76,000", "167,000");
        assertRow(t, "% Dots and mixed", "20", "20", "20");
        assertRow(t, "% Short", "4.17", "4", "4.09");
        assertRow(t, "% Passed filter", "75.83", "76", "75.91");

        // the bars are drawn, and the tracker shows those of the region under the mouse
        final HistoClumpPlot plot = find(tab, HistoClumpPlot.class, null);
        // BufferedImage rejects a zero width or height, so the plot must have a size before it is
        // painted into an image of its own size.
        onEdt(() -> SampleRun.select(tab));
        Color drawn = onEdt(() -> {
            BufferedImage image = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
            plot.paint(image.getGraphics());
            // w2p maps the world x 1.0 to a pixel column. py lies 3 pixels above getDrawP1().y,
            // inside the drawn bars.
            int px = ((HorizAxis) plot.getHorizAxis()).w2p(1.0);
            int py = plot.getDrawP1().y - 3;
            // dispatchEvent delivers the move synchronously, so the tracker updates within this
            // same event-thread task.
            plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_MOVED, 0, 0, px, py, 0, false));
            // The colour is read from the image painted before the move, so anything the tracker
            // draws cannot change it.
            return new Color(image.getRGB(px + 3, py));
        });
        // The bar at x 1.0 is bar 1 of the first clump, and the pixel sampled 3 to its right must
        // carry that bar's colour.
        assertEquals(plot.getClumps().get(0).getBarColor(1), drawn);
        assertRow(texts(find(tab, HistoClumpCategoryMouseTracker.class, null)), "% Passed filter =", "75.83");

        // the colour key stands beside the plotted rows, at start and after every rebuild
        final FilterTabSum sum = find(tab, FilterTabSum.class, null);
        // The key is read on the event thread. Each entry is a row label followed by a number.
        List<String> legend = onEdt(() -> legend(sum));
        assertEquals(List.of("% Dots and mixed 16", "% Passed filter 16"), legend);
        click(tab, "ATGC (control)");
        assertRow(texts(find(tab, FilterTabSum.class, null)), "% Passed filter", "84", "85", "84.44");
        // Heights come in pairs, "% Dots and mixed" then "% Passed filter", for region 1, region 2
        // and the total. With the library key these match the table rows, e.g. 20, 75.83.
        assertHeights(plot, 10f, 84f, 10f, 85f, 10f, 84.44f);
        assertEquals(legend, onEdt(() -> legend(sum)));
        click(tab, "TCAG (library)");
        assertHeights(plot, 20f, 75.83f, 20f, 76f, 20f, 75.91f);
        // Ticking and then unticking Region 1 makes two more rebuilds, and the key must survive
        // both.
        setSelected((AbstractButton) find(tab, JComponent.class, "Region 1"), true);
        setSelected((AbstractButton) find(tab, JComponent.class, "Region 1"), false);
        assertEquals(legend, onEdt(() -> legend(sum)));
    }

    /**
     * The test needs the library key selected and both region boxes unticked at its start, and it
     * leaves them that way.
     */
    @Test
    public void titrationOfTickedRegionsIsJudgedWithTheLimitsInThePreferences() throws Exception
    {
        FilterTab tab = SampleRun.tab(FilterTab.class);
        AbstractButton region1 = (AbstractButton) find(tab, JComponent.class, "Region 1");
        AbstractButton region2 = (AbstractButton) find(tab, JComponent.class, "Region 2");
        setSelected(region1, true);
        // 120,000 / 100,000 max keypass x 2,000,000 beads x 0.5 recovery
        assertRow(texts(find(tab, FilterTabSum.class, null)), "Titration: expected recovery", "1,200,000", "-", "-");
        // The colour is taken from the label whose text is the value. With the default limits the
        // value counts as good.
        assertEquals(ParamLookup.GOOD_VALUE_C,
                find(find(tab, FilterTabSum.class, null), JComponent.class, "1,200,000").getForeground());

        // The preferences are changed in place, so each limit is restored before the next pass.
        Properties prefs = AllGlobal.userPrefs.getProperties();
        // Each pass makes exactly one limit stricter. Any one of them alone must mark both
        // regions' recovery as bad.
        for (String[] limit : new String[][] {{"FM_TITRATION_MIN_GOOD_RECOVERY", "1300000"},
                {"FM_TITRATION_MIN_PASS_FILTER", "0.8"}, {"FM_TITRATION_MAX_MIXED_DOT", "0.1"}})
        {
            String saved = prefs.getProperty(limit[0]);
            prefs.setProperty(limit[0], limit[1]);
            // Ticking Region 2 forces a rebuild that reads the changed preference. Its recovery of
            // 1,000,000 joins the row.
            setSelected(region2, true);
            FilterTabSum sum = find(tab, FilterTabSum.class, null);
            assertRow(texts(sum), "Titration: expected recovery", "1,200,000", "1,000,000", "-");
            // The limit's key is the assertion message, so a failure names the limit that did not
            // take effect.
            assertEquals(limit[0], ParamLookup.BAD_VALUE_C, find(sum, JComponent.class, "1,200,000").getForeground());
            assertEquals(limit[0], ParamLookup.BAD_VALUE_C, find(sum, JComponent.class, "1,000,000").getForeground());
            prefs.setProperty(limit[0], saved);
            // setSelected fires only when the state changes, so Region 2 is unticked here so that
            // the next pass's tick rebuilds again.
            setSelected(region2, false);
        }

        // a control key is not titrated
        click(tab, "ATGC (control)");
        // Under the control key the region box is disabled and the titration row is left out.
        assertFalse(region1.isEnabled());
        assertFalse(texts(find(tab, FilterTabSum.class, null)).contains("Titration: expected recovery"));
        click(tab, "TCAG (library)");
        setSelected(region1, false);
        assertFalse(texts(find(tab, FilterTabSum.class, null)).contains("Titration: expected recovery"));
    }

    @Test
    public void aRegionWithoutKeypassWellsHasZeroPercentages() throws Exception
    {
        SampleRun.start();
        Map<String, Object> saved = SGGlobal.filterMetricsMap;
        Map<String, Object> map = new HashMap<String, Object>();
        // The map mimics a parsed metrics file: two regions, each with one key, stored under
        // "::region(r)::key(0)::field" paths.
        map.put("::region:count", 2);
        map.put("::region::key:count", 1);
        // Each row holds a field name, then its value for region 0 and for region 1. v[r + 1]
        // picks the value for the current region.
        String[][] values = {{"keySequence", "TCAG", "TCAG"}, {"numKeyPass", "0", "100"}, {"numDotFailed", "0", "5"},
                {"numMixedFailed", "0", "15"}, {"numTrimmedTooShortQuality", "0", "4"},
                {"numTrimmedTooShortPrimer", "0", "1"}, {"totalPassedFiltering", "0", "60"}};
        for (int r = 0; r < 2; r++)
        {
            map.put("::region(" + r + ")::name", "" + (r + 1));
            map.put("::region(" + r + ")::totalRawWells", "1000");
            for (String[] v : values)
            {
                map.put("::region(" + r + ")::key(0)::" + v[0], v[r + 1]);
            }
        }
        // FilterTabSum reads SGGlobal.filterMetricsMap when it is constructed, so the map is
        // swapped in before construction and restored in finally.
        SGGlobal.filterMetricsMap = map;
        try
        {
            FilterTabSum sum = onEdt(() -> new FilterTabSum());
            // Region 1 has no keypass wells and shows 0 instead of failing. Region 2: (4 + 1)
            // short / 100 keypass = 5%. The total equals region 2 because region 1 adds nothing.
            assertRow(texts(sum), "% Short", "0", "5", "5");
            // Region 2: (5 dot + 15 mixed) / 100 = 20%, and 60 passed / 100 = 60%. Region 1's
            // clump shows zeros.
            assertHeights(sum.getClumps(), 0f, 0f, 20f, 60f, 20f, 60f);
        }
        finally
        {
            SGGlobal.filterMetricsMap = saved;
        }
    }

    @Test
    public void filterAndReadLengthTabsWithoutARegionListBuildAndFollowEveryChoice() throws Exception
    {
        SampleRun.start();
        Map<String, Object> saved = SGGlobal.filterMetricsMap;
        // a filter metrics file with no region groups yet
        SGGlobal.filterMetricsMap = new HashMap<String, Object>();
        try
        {
            // Both tabs are built from an empty metrics map and must still switch key and view
            // without throwing.
            FilterTab filter = onEdt(() -> new FilterTab());
            click(filter, "ATGC (control)");
            assertTrue(texts(find(filter, FilterTabSum.class, null)).contains("Key = ATGC"));
            ReadLenTab readLen = onEdt(() -> new ReadLenTab());
            click(readLen, "Quality");
            click(readLen, "ATGC (control)");
            // With no metrics the read-length summary holds a single label.
            assertEquals(List.of("Not available"), texts(find(readLen, ReadLenTabSum.class, null)));
        }
        finally
        {
            SGGlobal.filterMetricsMap = saved;
        }
    }

    @Test
    public void aKeyListedTwiceInARegionAddsBothOfItsHistograms() throws Exception
    {
        ReadLenTab tab = SampleRun.tab(ReadLenTab.class);
        HistoPlot plot = find(tab, HistoPlot.class, null);
        // two test fragments under the control key, each with its own histogram, then the library key
        File metrics = new File(SampleRun.HOME, "twoFragments.txt");
        // The control key is listed twice in one region, each time with its own histogram.
        Files.writeString(metrics.toPath(), "regionKey {\n region = 1;\n"
                + " key = ATGC;\n lengthHistogram {\n  lengthCount = 95, 1000;\n  lengthCount = 100, 2500;\n }\n"
                + " key = ATGC;\n lengthHistogram {\n  lengthCount = 100, 500;\n  lengthCount = 105, 700;\n }\n"
                + " key = TCAG;\n lengthHistogram {\n  lengthCount = 100, 10;\n }\n}\n");
        ParserFile saved = SGGlobal.baseCaller;
        SGGlobal.baseCaller = ParserFile.parse(metrics, false);
        try
        {
            click(tab, "ATGC (control)");
            // Length 100 appears in both ATGC histograms: 2,500 + 500 = 3,000. Lengths 95 and 105
            // each come from one histogram only.
            assertBars(plot, 95, 1000, 100, 3000, 105, 700);
        }
        finally
        {
            SGGlobal.baseCaller = saved;
            // The saved parser is restored first, so this click rebuilds from the sample data.
            click(tab, "TCAG (library)");
        }
    }

    @Test
    public void readLengthAndQualityPerKeyForAllRegionsOrTheClickedOne() throws Exception
    {
        ReadLenTab tab = SampleRun.tab(ReadLenTab.class);
        final ReadLenTabSum sum = find(tab, ReadLenTabSum.class, null);
        HistoPlot plot = find(tab, HistoPlot.class, null);
        assertBars(plot, 100, 11000, 150, 23000, 200, 39000, 250, 47000, 300, 30000, 350, 17000);
        List<String> t = texts(sum);
        assertRow(t, "Total bases", "22,750,000", "18,240,000", "40,990,000");
        // The total is weighted by reads: 22,750,000 / 250 = 91,000 and 18,240,000 / 240 = 76,000,
        // and 40,990,000 / 167,000 = 245.45.
        assertRow(t, "Average length", "250", "240", "245.45");
        // The total column shows "-" for the standard deviation.
        assertRow(t, "Standard deviation", "45.5", "50", "-");
        assertRow(t, "Longest read", "350", "350", "350");
        assertRow(t, "Shortest read", "100", "100", "100");
        // half of each region's reads are at or below 250; the total is the regions' mean
        assertRow(t, "Median length", "250", "250", "250");

        // Choosing column 0 limits the plot to region 1. Column 2, the total, brings back the bars
        // of both regions.
        onEdt(() -> sum.setSelectedColumn(0));
        assertBars(plot, 100, 5000, 150, 12000, 200, 20000, 250, 26000, 300, 18000, 350, 10000);
        // The chosen column stays in force when the view changes to quality.
        click(tab, "Quality");
        assertBars(plot, 10, 100000, 20, 900000, 30, 12000000, 40, 9750000);
        assertRow(texts(sum), "Average quality", "29.5", "28.7", "29.14");
        onEdt(() -> sum.setSelectedColumn(2));
        assertBars(plot, 10, 220000, 20, 1900000, 30, 21500000, 40, 17370000);

        click(tab, "ATGC (control)");
        click(tab, "Read length");
        assertBars(plot, 95, 1800, 100, 4500, 105, 1300);
        t = texts(sum);
        assertRow(t, "Average length", "100", "100", "100");
        assertRow(t, "Median length", "100", "100", "100");

        click(tab, "Zoom in");
        // Zooming in lowers the shown upper limit below the data's upper limit, and fitting makes
        // them equal again.
        assertTrue(plot.getCurLims().uy < plot.getTrueLims().uy);
        click(tab, "Fit the plot to the data");
        assertEquals(plot.getTrueLims().uy, plot.getCurLims().uy, 0);
        click(tab, "TCAG (library)");
    }

    @Test
    public void aLaidOutReadLengthTabLeavesTheEventThreadFree() throws Exception
    {
        SampleRun.start();
        final JFrame frame = new JFrame();
        // Showing the frame lays the tab out on the event thread.
        onEdt(() -> {
            frame.add(new ReadLenTab());
            frame.setSize(1400, 1000);
            frame.setVisible(true);
            return null;
        });
        // the tab scrolls its summary to the right once laid out; this must end
        onEdt(() -> {
            // This task runs only after the event thread has finished the work already queued. If
            // the tab kept the thread busy, onEdt would time out after 20 seconds and fail the
            // test.
            frame.dispose();
            return null;
        });
    }

    @Test
    public void mappingTablePerReferenceAndMappedPercentPlot() throws Exception
    {
        MappingTab tab = SampleRun.tab(MappingTab.class);
        List<String> t = texts(find(tab, MapTabSum.class, null));
        assertTrue(t.contains("reference1.fna"));
        assertRow(t, "Total wells", "200,000", "180,000", "380,000");
        assertRow(t, "Keypass wells", "120,000", "100,000", "220,000");
        assertRow(t, "Mapped wells", "100,000", "81,000", "181,000");
        // totals: counts summed, percentages averaged
        assertRow(t, "% Keypass", "60", "55.6", "57.8");
        assertRow(t, "% Mapped", "83.3", "81", "82.15");
        HistoClumpPlot plot = find(tab, HistoClumpPlot.class, null);
        // The plot has one bar per clump: region 1, region 2, total.
        assertHeights(plot, 83.3f, 81f, 82.15f);
        // The prefix names the reference without its file extension.
        assertEquals("reference1 = ", plot.getPrefix(1));
    }

    @Test
    public void aMappingFolderThatIsMissingOrCannotBeListedHoldsNoMappingData() throws Exception
    {
        SampleRun.start();
        String saved = SGGlobal.analysisDirPath;
        // runMapRegions is a file here, so it cannot be listed
        File analysis = new File(SampleRun.HOME, "mapFile");
        // mkdir returns false if the folder already exists, which would fail this check.
        assertTrue(analysis.mkdir());
        Files.writeString(new File(analysis, "runMapRegions").toPath(), "");
        SGGlobal.analysisDirPath = analysis.getPath();
        try
        {
            assertFalse(MappingTab.hasData());
            // A summary built from a folder that does not exist adds no components.
            MapTabSum sum = onEdt(() -> new MapTabSum(new File(SampleRun.HOME, "missing").getPath()));
            assertEquals(0, sum.getComponentCount());
        }
        finally
        {
            SGGlobal.analysisDirPath = saved;
        }
    }

    @Test
    public void fitAndSaveButtonsReachTheirMethods() throws Exception
    {
        for (Class<? extends JComponent> type : new Class[] {FilterTab.class, MappingTab.class, ReadLenTab.class})
        {
            JComponent tab = SampleRun.tab(type);
            int saves = 0;
            List<AbstractButton> buttons = all(tab, AbstractButton.class);
            // Only buttons with a tooltip are counted as toolbox buttons.
            buttons.removeIf(b -> b.getToolTipText() == null);
            for (AbstractButton button : buttons)
            {
                for (ActionListener l : button.getActionListeners())
                {
                    // The method name and target are read by reflection from the listener's
                    // captured fields. A listener without them throws NoSuchFieldException.
                    String name = (String) captured(l, "val$methodName");
                    Object target = captured(l, "val$target");
                    // getMethod throws if the target has no public no-argument method of that
                    // name, so the check fails there and not on null.
                    assertNotNull(type.getSimpleName() + "." + name, target.getClass().getMethod(name));
                    // Each tab must offer at least three PNG or TSV save actions in all.
                    saves += name.startsWith("pngOutput") || name.startsWith("tsvOutput") ? 1 : 0;
                }
            }
            assertTrue(type.getSimpleName(), saves >= 3);
            Class<? extends GenericPlot> plotType = type == ReadLenTab.class ? HistoPlot.class : HistoClumpPlot.class;
            final GenericPlot plot = find(tab, plotType, null);
            // Halving the shown upper limit gives "Fit the plot to the data" something to undo.
            onEdt(() -> plot.getCurLims().uy = plot.getTrueLims().uy / 2);
            click(tab, "Fit the plot to the data");
            assertEquals(type.getSimpleName(), plot.getTrueLims().uy, plot.getCurLims().uy, 0);
        }
    }

    // ---- helpers

    private static void assertRow(List<String> texts, String label, String... values)
    {
        // indexOf finds the first label with this text, so a repeated label is checked at its
        // first place.
        int i = texts.indexOf(label);
        assertTrue(label + " in " + texts, i >= 0);
        // subList throws if fewer than values.length texts follow the label.
        assertEquals(label, List.of(values), texts.subList(i + 1, i + 1 + values.length));
    }

    private static void assertHeights(HistoClumpPlot plot, float... heights)
    {
        assertHeights(plot.getClumps(), heights);
    }

    private static void assertHeights(List<HistoDatable> clumps, float... heights)
    {
        List<Float> got = new ArrayList<Float>();
        for (HistoDatable clump : clumps)
        {
            for (int i = 0; i < clump.getNumBars(); i++)
            {
                // Heights are rounded to two decimals, e.g. 75.8333 becomes 7583.33, then 7583,
                // then 75.83.
                got.add(Math.round(clump.getBarHeight(i) * 100) / 100f);
            }
        }
        List<Float> want = new ArrayList<Float>();
        for (float h : heights)
        {
            want.add(h);
        }
        assertEquals(want, got);
    }

    private static void assertBars(HistoPlot plot, int... xy)
    {
        HistoDatable data = plot.getData();
        List<Integer> got = new ArrayList<Integer>();
        for (int i = 0; i < data.getNumBars(); i++)
        {
            // The casts truncate, so fractional x values or heights are compared as their integer
            // part.
            got.add((int) data.getBarX(i));
            got.add((int) data.getBarHeight(i));
        }
        List<Integer> want = new ArrayList<Integer>();
        for (int v : xy)
        {
            want.add(v);
        }
        assertEquals(want, got);
    }

    private static <T> T onEdt(Callable<T> call) throws Exception
    {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeLater(task);
        // A failure inside call surfaces as ExecutionException, and a stall as TimeoutException.
        // Calling this on the event thread itself would wait on a task that cannot start and would
        // time out.
        return task.get(20, TimeUnit.SECONDS);
    }

    private static void onEdt(final Runnable run) throws Exception
    {
        onEdt(() -> {
            run.run();
            return null;
        });
    }

    private static void click(final Component root, String textOrTooltip) throws Exception
    {
        // The button is looked up by its text or its tooltip. The cast fails if that component is
        // not a button.
        final AbstractButton button = (AbstractButton) find(root, JComponent.class, textOrTooltip);
        assertNotNull(textOrTooltip, button);
        // doClick runs the button's listeners on the event thread before onEdt returns.
        onEdt(() -> button.doClick());
    }

    private static void setSelected(final AbstractButton box, final boolean selected) throws Exception
    {
        onEdt(() -> box.setSelected(selected));
    }

    /**
     * Only direct JLabel children are read, in component order and trimmed. Buttons and nested
     * panels are skipped.
     */
    private static List<String> texts(Container table)
    {
        List<String> texts = new ArrayList<String>();
        for (Component c : table.getComponents())
        {
            if (c instanceof JLabel)
            {
                texts.add(((JLabel) c).getText().trim());
            }
        }
        return texts;
    }

    /** A value a toolbox button's listener captured from Utilities.createButton. */
    private static Object captured(Object listener, String field) throws Exception
    {
        // getDeclaredField looks only at the listener's own class, not its superclasses.
        Field f = listener.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(listener);
    }
}
