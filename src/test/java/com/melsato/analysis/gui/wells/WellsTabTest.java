/*
 * Tests the wells tab that SampleRun.start builds on the sample run. It covers colouring by show
 * type and by the status boxes, the mouse tracker, wells without carry-forward data, the show
 * list's mapping, flowgram windows opened by double-clicks, the density summary, syncing with the
 * images tab, and picking wells from the quad tree. Most checks run on the event thread through
 * onEdt, which rethrows on the test thread whatever the job threw, so assertion failures reach
 * JUnit. All tests share one tab and SGGlobal.wells, so a test that changes a selection or a
 * global value sets it back before it ends.
 */
package com.melsato.analysis.gui.wells;

import static com.melsato.analysis.SampleRun.all;
import static com.melsato.analysis.SampleRun.find;
import static com.melsato.analysis.SampleRun.frame;
import static com.melsato.analysis.SampleRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.SampleRun;
import com.melsato.analysis.gui.image.ImageTab;
import com.melsato.analysis.gui.util.IMcr;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.plot.FlowHistoPlot;
import com.melsato.analysis.wells.Well;
import com.melsato.analysis.wells.WellFlowgram;
import com.melsato.analysis.wells.WellShowType;
import com.melsato.analysis.wells.WellStatus;
import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wells tab as the start builds it on the sample run (data.md §8): 60 wells, two regions.
 */
public class WellsTabTest
{
    @BeforeClass
    public static void start()
    {
        SampleRun.start();
    }

    private interface EdtJob
    {
        /**
         * Unlike Runnable, a job may throw checked exceptions; onEdt passes them on.
         */
        void run() throws Exception;
    }

    private static void onEdt(EdtJob job) throws Exception
    {
        // Collects whatever the job threw inside invokeAndWait. Errors, AssertionError among them,
        // are rethrown unchanged and anything else is rethrown as an Exception.
        Throwable[] failed = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                job.run();
            }
            catch (Throwable t)
            {
                failed[0] = t;
            }
        });
        if (failed[0] instanceof Error) throw (Error) failed[0];
        if (failed[0] != null) throw (Exception) failed[0];
    }

    private static WellsTab tab()
    {
        return SampleRun.tab(WellsTab.class);
    }

    private static Well well(int x, int y)
    {
        // Searches every status list in turn and returns the first well at (x,y). A missing well
        // fails the test with its coordinates.
        for (WellStatus s : WellStatus.values())
            for (Well w : SGGlobal.wells.getWells(s))
                if (w.getLocationX() == x && w.getLocationY() == y) return w;
        throw new AssertionError("no well " + x + "," + y);
    }

    /** Paints the big view once (which sorts the wells into its quad tree) and returns it. */
    private static WellBigImage big()
    {
        WellBigImage big = all(tab(), WellBigImage.class).get(0);
        // The paint goes into a throwaway image, which only supplies the Graphics the big view
        // needs.
        big.paint(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB).createGraphics());
        return big;
    }

    /** As a user double-clicks the well drawn at (x,y). */
    private static void doubleClick(int x, int y)
    {
        WellBigImage big = big();
        // w2px and w2py map well coordinates to pixels, and +1 moves the point one pixel in. The
        // rectangle has zero size and the second argument is the click count.
        big.onClick(new Rectangle(big.w2px(x) + 1, big.w2py(y) + 1, 0, 0), 2);
    }

    private static void click(AbstractButton b, int modifiers)
    {
        // Each listener is called directly, so the event carries the wanted modifier keys, which
        // doClick offers no way to set.
        for (ActionListener l : b.getActionListeners())
            l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "", modifiers));
    }

    private static float[] heights(FlowHistoPlot plot, int n)
    {
        float[] h = new float[n];
        // Reads the plot's data model rather than pixels, narrowed to float for compact comparison
        // strings.
        for (int i = 0; i < n; i++) h[i] = (float) plot.getData().getBarHeight(i);
        return h;
    }

    /** @return the column heads of the plot's TSV */
    private static String header(FlowHistoPlot plot) throws Exception
    {
        StringWriter text = new StringWriter();
        plot.write(new PrintWriter(text), FileFormat.TSV, null);
        // Returns the first line containing "base", which the flowgram TSV uses in its column
        // heads, or null if there is none.
        for (String line : text.toString().split("\n"))
            if (line.contains("base")) return line;
        return null;
    }

    @Test
    public void wellsAreColouredByTheChosenShowTypeAndTheChooserHidesThem() throws Exception
    {
        onEdt(() -> {
            WellsTab tab = tab();
            JComboBox<?> shows = all(tab, JComboBox.class).get(0);
            assertEquals(6, shows.getItemCount());
            // the list shows each view by its label
            @SuppressWarnings("unchecked")
            JLabel shown = (JLabel) ((ListCellRenderer<Object>) shows.getRenderer())
                    .getListCellRendererComponent(new JList<Object>(), shows.getItemAt(2), 2, false, false);
            // Entry 2 of the six is drawn as "Raw well density".
            assertEquals("Raw well density", shown.getText());
            // Going by the asserts below, (5,8) is a well that passed the filter and (5,40) is one
            // without the key.
            Well passed = well(5, 8), noKey = well(5, 40);

            shows.setSelectedItem(WellShowType.DNA);
            assertEquals(WellShowType.DNA, tab.getShowType());
            // Under the DNA view the passed well is drawn in the grey 204,204,204.
            assertEquals(new Color(204, 204, 204), tab.colorFor(passed));
            // carry-forward 0.01 falls in bin 11 of 40 over 0 - 3.5 %
            shows.setSelectedItem(WellShowType.CarryForward);
            assertEquals(new WellColor().getWellColorChoices(WellShowType.CarryForward)[11].getColor(),
                    tab.colorFor(passed));
            shows.setSelectedItem(WellShowType.Status);
            assertEquals(WellStatus.PassedFilter.getColor(), tab.colorFor(passed));

            // the tracker's 4th line names the well under the cursor
            WellBigImage big = big();
            int px = big.w2px(5) + 1, py = big.w2py(8) + 1;
            assertEquals("5", big.p2s(0, px, py));
            assertEquals(WellStatus.PassedFilter.getStatusLabel(), big.p2s(3, px, py));

            // shift sets the others like the clicked box, ctrl the opposite way
            List<JCheckBox> boxes = all(tab.wellColorChooser, JCheckBox.class);
            JCheckBox noKeyBox = boxes.get(WellStatus.NoKey.ordinal());
            // Worked sequence: a shift-click with NoKey unchecked turns every box off, so neither
            // well has a colour. A ctrl-click with NoKey checked turns the others off, so only
            // noKey is coloured. A final shift-click with NoKey checked turns all boxes on again,
            // which leaves the state the test found.
            noKeyBox.setSelected(false);
            click(noKeyBox, ActionEvent.SHIFT_MASK);
            assertNull(tab.colorFor(passed));
            assertNull(tab.colorFor(noKey));
            noKeyBox.setSelected(true);
            click(noKeyBox, ActionEvent.CTRL_MASK);
            assertNull(tab.colorFor(passed));
            assertEquals(WellStatus.NoKey.getColor(), tab.colorFor(noKey));
            click(noKeyBox, ActionEvent.SHIFT_MASK);
            assertEquals(WellStatus.PassedFilter.getColor(), tab.colorFor(passed));
        });
    }

    @Test
    public void trackerShowsEveryPromptAndValueInItsColumnForEveryShowType() throws Exception
    {
        WellsTab tab = tab();
        onEdt(() -> {
            all(tab, JComboBox.class).get(0).setSelectedItem(WellShowType.Status);
            // The tab is selected so the tracker gets laid out. waitFor then holds until the
            // tracker has a width and its second label has a position.
            SampleRun.select(tab);
        });
        MouseTracker tracker = all(tab, MouseTracker.class).get(0);
        waitFor(() -> tracker.getWidth() > 0 && tracker.getComponent(1).getX() > 0);
        onEdt(() -> {
            WellBigImage big = big();
            for (WellShowType type : WellShowType.values())
            {
                all(tab, JComboBox.class).get(0).setSelectedItem(type);
                for (WellStatus s : WellStatus.values())
                {
                    Well w = SGGlobal.wells.getWells(s).get(0);
                    // A mouse move one pixel inside the first well of each status updates the
                    // tracker for every pairing of view and status.
                    big.dispatchEvent(new MouseEvent(big, MouseEvent.MOUSE_MOVED, 0, 0,
                            big.w2px(w.getLocationX()) + 1, big.w2py(w.getLocationY()) + 1, 0, false));
                    // The tracker's labels alternate prompt and value, so i = 0, 2, 4, 6 covers
                    // its four lines.
                    for (int i = 0; i < 8; i += 2)
                    {
                        JLabel prompt = (JLabel) tracker.getComponent(i), value = (JLabel) tracker.getComponent(i + 1);
                        assertTrue(type + " " + prompt.getText(), prompt.getPreferredSize().width <= prompt.getWidth());
                        // The value's right edge comes from its text width and not its bounds, so
                        // text drawn past the tracker's width is caught.
                        int right = value.getX() + value.getFontMetrics(value.getFont()).stringWidth(value.getText());
                        assertTrue(type + " " + value.getText(), !value.getText().isEmpty() && right <= tracker.getWidth());
                    }
                }
            }
            // Resets the view to Status, the view the other tests start from.
            all(tab, JComboBox.class).get(0).setSelectedItem(WellShowType.Status);
        });
    }

    @Test
    public void aWellWithoutCarryForwardDataHasNoColourNorValueInThoseViews() throws Exception
    {
        List<String> errors = new ArrayList<>();
        // Collects every message WellColor logs during the views. The handler is removed in
        // finally so it cannot leak into later tests, and none may be logged.
        Logger log = Logger.getLogger(WellColor.class.getName());
        Handler handler = new Handler()
        {
            public void publish(LogRecord r) { errors.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        log.addHandler(handler);
        try
        {
            onEdt(() -> {
                WellsTab tab = tab();
                JComboBox<?> shows = all(tab, JComboBox.class).get(0);
                Well passed = well(5, 8), none = null;
                for (Well w : SGGlobal.wells.getWells(WellStatus.PassedFilter))
                    none = w.hasCafieData() ? none : w;
                assertEquals(2, none.getRegion());
                for (WellShowType type : new WellShowType[] {WellShowType.Incomplete, WellShowType.CarryForward})
                {
                    shows.setSelectedItem(type);
                    WellBigImage big = big();
                    assertNull(tab.colorFor(none));
                    // That well gets neither a colour nor tracker text in both views, while the
                    // well (5,8) still has both.
                    assertEquals("", big.p2s(3, big.w2px(none.getLocationX()) + 1, big.w2py(none.getLocationY()) + 1));
                    assertNotNull(tab.colorFor(passed));
                    assertFalse(big.p2s(3, big.w2px(5) + 1, big.w2py(8) + 1).isEmpty());
                }
                shows.setSelectedItem(WellShowType.Status);
            });
        }
        finally
        {
            log.removeHandler(handler);
        }
        assertEquals(new ArrayList<String>(), errors);
    }

    @Test
    public void showListMapsItsOwnEntriesWhenIncompleteIsMissing() throws Exception
    {
        onEdt(() -> {
            WellsTab tab = tab();
            JComboBox<?> shows = all(tab, JComboBox.class).get(0);
            // Index 4 is Incomplete while the list is full.
            shows.setSelectedIndex(4);
            assertEquals(WellShowType.Incomplete, tab.getShowType());
            SGGlobal.wells.setHaveIC(false);
            try
            {
                // With no incomplete data the rebuilt list drops an entry to leave 5, and index 4
                // must now map to CarryForward through the list's own entries.
                tab.disableShows();
                assertEquals(5, shows.getItemCount());
                shows.setSelectedIndex(4);
                assertEquals(WellShowType.CarryForward, tab.getShowType());
            }
            finally
            {
                // The incomplete data flag comes back and the list is rebuilt even when an
                // assertion fails, so later tests see all six views.
                SGGlobal.wells.setHaveIC(true);
                tab.disableShows();
                shows.setSelectedIndex(0);
            }
        });
    }

    @Test
    public void doubleClickOpensTheWellsFlowgramWithStyleZoomAndClose() throws Exception
    {
        onEdt(() -> {
            doubleClick(5, 8);
            Frame f = frame("Flowgram of well (5,8)");
            assertNotNull(f);
            FlowHistoPlot plot = all(f, FlowHistoPlot.class).get(0);
            // The first 14 of the 22 bars are compared, which covers the flows the test's own
            // comment names.
            assertEquals(22, plot.getData().getNumBars());
            // two PPI flows, then the key TCAG and the library
            assertEquals("[1.0, 1.0, 1.0, 0.1, 1.0, 0.1, 0.1, 1.0, 0.1, 1.0, 2.0, 1.0, 1.0, 0.0]",
                    java.util.Arrays.toString(heights(plot, 14)));

            assertEquals("\"Flow\"\t\"base\"\t\"Bases\"", header(plot));
            // Signal switches both the heights and the TSV head, so flow 3 reads 100 and the y
            // limit becomes 500. Number of bases then brings the limit back to 5.
            find(f, AbstractButton.class, "Signal").doClick();
            assertEquals(100f, heights(plot, 3)[2], 1e-4);
            assertEquals("\"Flow\"\t\"base\"\t\"Signal\"", header(plot));
            assertEquals(500.0, plot.getCurLims().uy, 1e-3);
            find(f, AbstractButton.class, "Number of bases").doClick();
            assertEquals(5.0, plot.getCurLims().uy, 1e-6);

            find(f, AbstractButton.class, "Lines").doClick();
            // The plot style lives statically on FlowgramSet, so Bars is pressed last to leave it
            // as it was for later windows.
            assertEquals(FlowgramSet.SHOW_LINE, FlowgramSet.getPlotStyle());
            find(f, AbstractButton.class, "Bars").doClick();
            assertEquals(FlowgramSet.SHOW_BAR, FlowgramSet.getPlotStyle());

            find(f, AbstractButton.class, "Zoom in").doClick();
            // Zooming in lowers the upper y limit, and fitting returns it to the default of 5.
            assertTrue(plot.getCurLims().uy < 5.0);
            find(f, AbstractButton.class, "Fit to the default limits").doClick();
            assertEquals(5.0, plot.getCurLims().uy, 1e-6);
            find(f, AbstractButton.class, "Close the window").doClick();
            assertFalse(f.isVisible());
        });
    }

    @Test
    public void aNewFlowgramWindowAfterOneOfAWellWithoutFlowgramShowsBases() throws Exception
    {
        onEdt(() -> {
            String title = UIUtilities.getFrameTitle(tab());
            Well noKey = well(5, 40), passed = well(5, 8);
            // The first window is for a well without the key and the second for the passed well.
            // The second must still open in Bases mode with a limit of 5.
            Flowgram first = new Flowgram(title, new WellFlowgram(SGGlobal.wells, noKey), noKey, "No key", SGGlobal.wells);
            Flowgram second = new Flowgram(title, new WellFlowgram(SGGlobal.wells, passed), passed, "Passed", SGGlobal.wells);
            Frame f = frame("Flowgram of well (5,8)");
            FlowHistoPlot plot = all(f, FlowHistoPlot.class).get(0);
            assertEquals("\"Flow\"\t\"base\"\t\"Bases\"", header(plot));
            assertEquals(5.0, plot.getCurLims().uy, 1e-6);
            assertTrue(find(f, AbstractButton.class, "Number of bases").isSelected());
            // Both windows are hidden at the end so later frame lookups do not find them.
            first.setVisible(false);
            second.setVisible(false);
        });
    }

    @Test
    public void controlWellOpensIdealConsensusAndWellWithItsRegionChoice() throws Exception
    {
        onEdt(() -> {
            doubleClick(1, 8);
            Frame f = frame("Well (1,8)");
            assertNotNull(f);
            // A control well opens a window of its own, titled with its status and ending in " - "
            // plus the tab's frame title.
            assertTrue(f.getTitle(), f.getTitle().contains("Status = Control (TF1)"));
            assertTrue(f.getTitle(), f.getTitle().endsWith(" - " + UIUtilities.getFrameTitle(tab())));
            TriFlowgram tri = all(f, TriFlowgram.class).get(0);
            // ideal TF1 has no T in flow 2; the well and consensus carry its 0.05 background
            assertEquals(0f, heights(tri.getPlot(0), 3)[2], 1e-6);
            assertEquals(0.05f, heights(tri.getPlot(1), 3)[2], 1e-4);

            find(f, AbstractButton.class, "Consensus and well").doClick();
            // After this switch plot 0 shows the consensus, which carries the same 0.05 background
            // as the well.
            assertEquals(0.05f, heights(tri.getPlot(0), 3)[2], 1e-4);
            assertTrue(tri.getPlot(0).getTitle().startsWith("Consensus, all regions"));
            find(f, AbstractButton.class, "Region of this well").doClick();
            // Choosing the well's region changes the consensus title to region 1. All regions is
            // then pressed again to leave the default.
            assertTrue(tri.getPlot(0).getTitle().startsWith("Consensus, region 1"));
            find(f, AbstractButton.class, "All regions").doClick();
            find(f, AbstractButton.class, "Close the window").doClick();
            assertFalse(f.isVisible());
        });
    }

    @Test
    public void summaryShowsRawAndKeypassDensityPerRegionAndTheirAverage() throws Exception
    {
        onEdt(() -> {
            List<String> texts = new ArrayList<>();
            for (JLabel l : all(all(tab(), WellsTabSum.class).get(0), JLabel.class))
                texts.add(l.getText());
            // Labels from index 5 on are the two heads, then raw and keypass density for region 1,
            // for region 2 and for their average.
            assertEquals("[Raw wells, Keypass wells, 29.78, 23.83, 29.78, 23.83, 29.78, 23.83]",
                    texts.subList(5, texts.size()).toString());
            // a region whose wells all lack the key still counts in both averages
            double keypass = SGGlobal.wells.getKeypassDensity(2);
            // Zeroing region 2's keypass density gives a keypass average of about half of 23.83,
            // shown as 11.91. Region 2 still counts in the average.
            SGGlobal.wells.setKeypassDensity(2, 0.0);
            texts.clear();
            // A new WellsTabSum is built so it reads the changed density. The old value is
            // restored before the assertion, so a failure cannot leave it changed.
            for (JLabel l : all(new WellsTabSum(), JLabel.class))
                texts.add(l.getText());
            SGGlobal.wells.setKeypassDensity(2, keypass);
            assertEquals("[29.78, 23.83, 29.78, 0, 29.78, 11.91]", texts.subList(7, texts.size()).toString());
        });
    }

    @Test
    public void frameRegionsAndWashFollowTheImagesTab() throws Exception
    {
        WellsTab tab = tab();
        ImageTab images = SampleRun.tab(ImageTab.class);
        onEdt(() -> tab.getTable().changeSelection(2, 0, false, false));
        // Selecting row 2 in the wells table must give the title "Step 11 T", the same image
        // object as the images tab, and the same row selected there.
        waitFor(() -> "Step 11 T".equals(tab.getTitle()) && tab.getImage() == images.getImage());
        assertEquals(2, images.getTable().getSelectedRow());
        onEdt(() -> {
            JTable table = tab.getTable();
            JCheckBox regions = find(tab, JCheckBox.class, "Show regions");
            JCheckBox imageRegions = find(images, JCheckBox.class, "Show regions");
            JCheckBox wash = find(images, JCheckBox.class, "Show wash images");
            boolean was = regions.isSelected(), washWas = wash.isSelected();
            // Toggling regions here toggles the images tab's box. Toggling wash there changes its
            // rows, which the wells table must match, and both boxes are put back.
            regions.setSelected(!was);
            assertEquals(!was, imageRegions.isSelected());
            wash.setSelected(!washWas);
            assertEquals(images.getTable().getRowCount(), table.getRowCount());
            regions.setSelected(was);
            wash.setSelected(washWas);
            assertEquals(images.getTable().getRowCount(), table.getRowCount());
        });
    }

    @Test
    public void brightnessSetInEitherTabReachesBothPictures() throws Exception
    {
        WellsTab tab = tab();
        ImageTab images = SampleRun.tab(ImageTab.class);
        waitFor(() -> tab.getImage() != null && tab.getImage() == images.getImage());
        // grey is the low byte of pixel (10,10) when the test starts.
        int grey = images.getImage().getRGB(10, 10) & 0xff;
        // Each pair holds a slider value and the tab whose slider moves: 0 for the wells tab, 1
        // for the images tab. The test takes 1000 as the value that gives back the starting grey
        // and 2000 as one that changes it.
        for (int[] change : new int[][] {{2000, 0}, {1000, 0}, {2000, 1}, {1000, 1}})
        {
            JSlider slider = all(change[1] == 0 ? tab : images, JSlider.class).get(0);
            onEdt(() -> {
                slider.setValue(change[0]);
                // A mouse release is dispatched after setValue, so the slider's release handling
                // runs as it would after a drag.
                slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
            });
            waitFor(() -> tab.getImage() != null && tab.getImage() == images.getImage()
                    && ((tab.getImage().getRGB(10, 10) & 0xff) == grey) == (change[0] == 1000));
            // The slider in the other tab must now show the same value.
            assertEquals(change[0], all(change[1] == 0 ? images : tab, JSlider.class).get(0).getValue());
        }
    }

    @Test
    public void everyWellIsPickableIncludingThoseLeftInTheRootQuad()
    {
        tab();
        Quad root = new Quad();
        List<Well> wells = new ArrayList<>();
        for (WellStatus s : WellStatus.values())
            wells.addAll(SGGlobal.wells.getWells(s));
        // a lone far well ends in a quadrant of 5 or fewer, whose leaves go back to the root
        wells.add(0, new Well(0, 3000, 3000));
        // The far well goes in first, followed by every well of every status.
        for (Well w : wells)
            root.addLeaf(w);
        root.subQuad();
        // The root keeps leaves because the far well's leaves go back to it, as the comment above
        // says.
        assertNotNull(root.getLeaves());
        // a tree of 20 or fewer wells is never split: all its wells sit in the root
        Quad small = new Quad();
        for (Well w : wells.subList(0, 20))
            small.addLeaf(w);
        small.subQuad();

        IMcr win = new IMcr();
        for (Well w : wells)
        {
            // The window runs from one below the well to two above it, so the well lies inside it
            // on both axes.
            win.lx = w.getLocationX() - 1;
            win.ly = w.getLocationY() - 1;
            win.ux = win.lx + 3;
            win.uy = win.ly + 3;
            Well got = root.pickWin(win, root);
            assertNotNull("well " + w, got);
            assertEquals(w.getLocationX(), got.getLocationX());
            assertEquals(w.getLocationY(), got.getLocationY());
            // Only the first 20 wells were put in the small tree, so only those are looked up
            // there.
            if (wells.indexOf(w) < 20) assertNotNull(small.pickWin(win, small));
        }
        // The test expects no well in this window along the top edge, so pickWin must return null
        // there.
        win.lx = 30;
        win.ly = 0;
        win.ux = 33;
        win.uy = 3;
        assertNull(root.pickWin(win, root));
    }
}
