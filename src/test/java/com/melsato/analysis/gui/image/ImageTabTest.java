/*
 * Drives the images tab that the sample start builds: frame table selection, the wash and region
 * toggles with their stored preferences, brightness, zoom and overview navigation, the pixel
 * tracker, and the find dialog. It also covers raw flowgram windows opened by a double-click or a
 * right-button drag, PNG snapshots, painting and the portrait layout. All tests share one
 * ImageTab, so a test that moves its selection, zoom or the globals puts them back. Most checks go
 * through waitFor because frames load off the event thread. Modal dialogs are opened with
 * invokeLater and looked up from the test thread.
 */
package com.melsato.analysis.gui.image;

import static com.melsato.analysis.SampleRun.find;
import static com.melsato.analysis.SampleRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.SampleRun;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.image.FrameRecord;
import com.melsato.analysis.plot.HistoDatable;
import com.melsato.analysis.plot.HistoPlot;
import com.melsato.parser.ParserFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the images tab on the sample run, as the start builds it: 20 frames of 72x48 where
 * pixel (x, y) of frame k is 500 + 10k + x + 2y; the short list is frames 7, 8, 10, ..., 18.
 */
public class ImageTabTest
{
    /**
     * Shared by all tests; set once the program has started.
     */
    private static ImageTab tab;

    @BeforeClass
    public static void start() throws Exception
    {
        tab = SampleRun.tab(ImageTab.class);
        // Row 0 of the short list is frame index 7, step 8, so later tests start from a loaded
        // image.
        select(0, "Step 8 PPI");
    }

    /** Selects a row of the frame table and waits until its image is shown under the title. */
    private static void select(int row, String title) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> tab.getTable().setRowSelectionInterval(row, row));
        // The title is checked together with the image, so the wait ends only once the big view
        // shows the image just loaded.
        waitFor(() -> title.equals(tab.getTitle()) && !tab.isImageBlank() && tab.bigView.getImage() == tab.getImage());
    }

    private static String pref(String key) throws Exception
    {
        Properties props = new Properties();
        // The tab's stored preferences are read straight from this file in the test home.
        try (FileReader in = new FileReader(new File(SampleRun.HOME, "sgAnalysis.properties")))
        {
            props.load(in);
        }
        return props.getProperty(key);
    }

    private static void mouse(Component c, int id, int mods, int button, int x, int y, int clicks)
    {
        // Dispatches straight to the component, so its listeners run at once on the calling
        // thread; callers are on the event thread.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false, button));
    }

    /** Fits the big view and paints it, so its scale is known: @return view pixels per image pixel */
    private static double fit() throws Exception
    {
        // Painting right after the fit and validate makes the scale and the w2px and w2py mapping
        // current before tests use them.
        SwingUtilities.invokeAndWait(() -> {
            tab.bigView.fit();
            tab.bigScroller.validate();
            tab.bigView.paintImmediately(tab.bigView.getVisibleRect());
        });
        return tab.bigView.getScale();
    }

    /** @return the component of the type in the first modal dialog that shows one */
    private static <T> T inDialog(Class<T> type) throws Exception
    {
        Object[] hit = new Object[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
            {
                // The null check keeps the first match once one window has given it.
                if (w instanceof JDialog && w.isShowing() && hit[0] == null)
                {
                    hit[0] = find(w, type, null);
                }
            }
            return hit[0] != null;
        });
        return type.cast(hit[0]);
    }

    /** @return the raw flowgram window once its title starts with the text, wash flows hidden */
    private static Frame rawFlowgram(String title) throws Exception
    {
        waitFor(() -> SampleRun.frame(title) != null);
        // Runs nothing, but returns only after the events queued before it, so the window has
        // finished building.
        SwingUtilities.invokeAndWait(() -> { }); // the window is complete
        Frame f = SampleRun.frame(title);
        JCheckBox wash = find(f, JCheckBox.class, "Include wash flows");
        if (wash.isSelected())
        {
            // With washes hidden, the bars are the seven short-list frames.
            SwingUtilities.invokeAndWait(wash::doClick);
        }
        return f;
    }

    /** Waits for the bar heights of the window's plot to be the expected ones. */
    private static void assertBars(Frame f, float... expected) throws Exception
    {
        float[][] shown = new float[1][];
        waitFor(() -> {
            // Bar heights are read on the event thread, and the whole read repeats until they
            // match, since the plot fills in later.
            SwingUtilities.invokeAndWait(() -> {
                HistoDatable data = find(f, HistoPlot.class, null).getData();
                shown[0] = new float[data.getNumBars()];
                for (int b = 0; b < shown[0].length; b++)
                {
                    shown[0][b] = data.getBarHeight(b);
                }
            });
            return Arrays.equals(expected, shown[0]);
        });
    }

    @Test
    public void rowsLoadTheirFrameTitledWithStepAndFlowAndAMissingFileSaysSo() throws Exception
    {
        // Seven rows: frame indices 7, 8, 10, 12, 14, 16 and 18, so row 3 is index 12, step 13.
        assertEquals(7, tab.getTable().getRowCount());
        // the loading thread hands what the views show to the event thread
        select(0, "Step 8 PPI");
        JLabel title = find(tab, JLabel.class, tab.getTitle());
        boolean[] offEventThread = new boolean[1];
        // Records whether any title change ran off the event thread while row 3 loads.
        PropertyChangeListener titled = e -> offEventThread[0] |= !SwingUtilities.isEventDispatchThread();
        title.addPropertyChangeListener("text", titled);
        select(3, "Step 13 A");
        title.removePropertyChangeListener("text", titled);
        assertFalse(offEventThread[0]);
        assertEquals("00012.pif", tab.currentFrameRecord.getFile().getName());
        // Frame 12 at (10, 10) is 500 + 120 + 10 + 20 = 650; at the far corner (71, 47) it is 785.
        assertEquals(650, tab.getPixelValue(10, 10));
        assertEquals(500 + 120 + 71 + 94, tab.getPixelValue(71, 47));
        assertTrue(tab.getThumb().getImage() == tab.getImage() && tab.bigView.getImage() == tab.getImage());

        // Loaded by calling run on this thread; the empty invokeAndWait after it lets the hand-off
        // to the event thread finish before the title is read.
        tab.currentFrameRecord = new FrameRecord("G", new File(SGGlobal.runDir, "rawImages/gone.pif"), 17);
        tab.run();
        SwingUtilities.invokeAndWait(() -> { });
        // The title keeps the step and name and adds that the file is missing, and no image
        // reaches the big view.
        assertEquals("Step 17 G - image file missing", tab.getTitle());
        assertTrue(tab.isImageBlank());
        assertNull(tab.bigView.getImage());
        // Puts a loaded frame back for the other tests.
        select(0, "Step 8 PPI");
    }

    @Test
    public void washFramesShowAndHideAndTheChoiceIsKept() throws Exception
    {
        // the mouse over the box, pressed and let go outside it, changes nothing
        select(3, "Step 13 A");
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_EXITED,
                    MouseEvent.MOUSE_RELEASED})
            {
                mouse(tab.showWashSetter, id, InputEvent.BUTTON1_DOWN_MASK, 1, 5, 5, 1);
            }
        });
        assertFalse(tab.showWashSetter.isSelected());
        assertEquals(3, tab.getTable().getSelectedRow());
        select(0, "Step 8 PPI");

        SwingUtilities.invokeAndWait(() -> tab.showWashSetter.setSelected(true));
        // All 20 frames show, the first a WASH and the last step 20, and the choice is written as
        // 1, then as 0 when cleared.
        assertEquals(20, tab.getTable().getRowCount());
        assertEquals("WASH", tab.getTable().getValueAt(0, 1));
        assertEquals(20, tab.getTable().getValueAt(19, 0));
        assertEquals("1", pref("show wash"));

        SwingUtilities.invokeAndWait(() -> tab.showWashSetter.setSelected(false));
        assertEquals(7, tab.getTable().getRowCount());
        assertEquals("0", pref("show wash"));
    }

    @Test
    public void regionsOfTheAnalysisAreDrawnWithTheirLegendAndTheChoiceIsKept() throws Exception
    {
        // The sample's two regions. The legend holds a zoom entry before the region entry, and the
        // big view draws the same region list.
        assertEquals(new Rectangle(0, 0, 35, 47), tab.regionList.get(0).rectangle);
        assertEquals(new Rectangle(36, 0, 35, 47), tab.regionList.get(1).rectangle);
        assertEquals(2, tab.regionList.size());
        assertEquals("zoom", tab.legendList.get(0).label);
        assertEquals("region", tab.legendList.get(1).label);
        assertEquals(2, tab.legendList.size());
        assertEquals(tab.regionList, tab.bigView.colorRects);

        SwingUtilities.invokeAndWait(() -> tab.showRegionSetter.setSelected(false));
        assertTrue(tab.bigView.colorRects.isEmpty());
        assertEquals(1, tab.getThumb().colorRects.size()); // the zoom box stays
        assertEquals("0", pref("show regions"));
        SwingUtilities.invokeAndWait(() -> tab.showRegionSetter.setSelected(true));
        // Turned back on, the overview draws the zoom box and both regions again.
        assertEquals(3, tab.getThumb().colorRects.size());
        assertEquals("1", pref("show regions"));

        // revisedRegions.parse, when present, replaces the analysis regions
        Method setRegions = ImageTab.class.getDeclaredMethod("setRegions");
        setRegions.setAccessible(true);
        String analysis = SGGlobal.analysisDirPath;
        Files.write(new File(SampleRun.HOME, "revisedRegions.parse").toPath(),
                "r { location = 5, 5, 20, 30; }\nr { location = 40, 10, 25, 30; }\n".getBytes());
        SGGlobal.analysisDirPath = SampleRun.HOME.getPath();
        try
        {
            // Each of the four location numbers comes out one less: 5, 5, 20, 30 gives (4, 4, 19,
            // 29).
            setRegions.invoke(tab);
            assertEquals(Arrays.asList(new Rectangle(4, 4, 19, 29), new Rectangle(39, 9, 24, 29)),
                    Arrays.asList(tab.regionList.get(0).rectangle, tab.regionList.get(1).rectangle));
            assertEquals(2, tab.regionList.size());
        }
        finally
        {
            // Restores the path and recomputes, so later tests see the analysis regions again.
            SGGlobal.analysisDirPath = analysis;
            setRegions.invoke(tab);
        }

        // analysis parameters without a regionsToProcess group have no regions
        ParserFile params = SGGlobal.analysisParms;
        File noRegions = new File(SampleRun.HOME, "analysisParms.parse");
        Files.write(noRegions.toPath(), "sequencesToSearchFor { sequence = 1, TCAG, TCAG, TCAG-key; }\n".getBytes());
        SGGlobal.analysisParms = ParserFile.parse(noRegions, true);
        try
        {
            setRegions.invoke(tab);
            // Only the zoom legend entry remains.
            assertEquals(1, tab.legendList.size());
        }
        finally
        {
            SGGlobal.analysisParms = params;
            setRegions.invoke(tab);
        }
    }

    @Test
    public void brightnessSliderRedrawsTheFrameUpToItsValue() throws Exception
    {
        assertEquals(50, tab.getImage().getRGB(10, 10) & 0xff); // 600 between 500 and 1000
        SwingUtilities.invokeAndWait(() -> {
            tab.intensitySlider.setValue(2000);
            mouse(tab.intensitySlider, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_DOWN_MASK, 1, 5, 5, 1);
        });
        // The redraw follows the mouse release. With the top at 2000, a value of 600 gives grey
        // 16, matching 100 / 1500 * 254 rounded down, just as 100 / 500 * 254 gave 50.
        waitFor(() -> tab.getImage() != null && (tab.getImage().getRGB(10, 10) & 0xff) == 16);
        waitFor(() -> tab.masterOf.getImage() == tab.getImage()); // the wells view follows

        SwingUtilities.invokeAndWait(() -> {
            tab.intensitySlider.setValue(1000);
            mouse(tab.intensitySlider, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_DOWN_MASK, 1, 5, 5, 1);
        });
        waitFor(() -> tab.getImage() != null && (tab.getImage().getRGB(10, 10) & 0xff) == 50);

        // at its minimum every value above 500 is the brightest grey
        SwingUtilities.invokeAndWait(() -> {
            tab.intensitySlider.setValue(500);
            mouse(tab.intensitySlider, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_DOWN_MASK, 1, 5, 5, 1);
        });
        waitFor(() -> tab.getImage() != null && (tab.getImage().getRGB(10, 10) & 0xff) == 254);
        SwingUtilities.invokeAndWait(() -> {
            tab.intensitySlider.setValue(1000);
            mouse(tab.intensitySlider, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_DOWN_MASK, 1, 5, 5, 1);
        });
        // Back to 1000, so later tests see the starting greys.
        waitFor(() -> tab.getImage() != null && (tab.getImage().getRGB(10, 10) & 0xff) == 50);
    }

    @Test
    public void fitZoomDragABoxAndMoveFromTheOverview() throws Exception
    {
        double s = fit();
        JViewport vp = tab.bigScroller.getViewport();
        // The fitted scale is the larger of the viewport's width and height ratios to the 72x48
        // image, so the image fills the view in both directions.
        assertEquals(Math.max(vp.getWidth() / 72.0, vp.getHeight() / 48.0), s, 0.05);
        int fitted = tab.bigView.getPreferredSize().width;
        SwingUtilities.invokeAndWait(tab.bigView::zoomIn);
        // Each zoom step scales by 1.5, and zooming out undoes it.
        assertEquals(fitted * 1.5, tab.bigView.getPreferredSize().width, 1);
        SwingUtilities.invokeAndWait(tab.bigView::zoomOut);
        assertEquals(fitted, tab.bigView.getPreferredSize().width, 1);

        // a box dragged from image point (5, 5) to (15, 15) fills the view
        s = fit();
        // Both coordinates use the same value, since the box runs from (5, 5) to (15, 15); the
        // scale comes from a fresh fit.
        int x0 = (int) (5 * s), x1 = (int) (15 * s);
        SwingUtilities.invokeAndWait(() -> {
            mouse(tab.bigView, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 1, x0, x0, 1);
            mouse(tab.bigView, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, 1, x1, x1, 0);
            mouse(tab.bigView, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_DOWN_MASK, 1, x1, x1, 1);
            tab.bigScroller.validate();
        });
        double zoomed = tab.bigView.getPreferredSize().width / 72.0;
        // View pixels are divided by view pixels per image pixel: the view starts at image x 5 and
        // is 10 image pixels wide.
        assertEquals(5, vp.getViewPosition().x / zoomed, 0.5);
        assertEquals(10, vp.getWidth() / zoomed, 0.5);

        // a click in the overview centres the view there
        OverviewPanel thumb = tab.getThumb();
        SwingUtilities.invokeAndWait(() -> {
            // Painted first, as fit does for the big view, so the overview's scale is known before
            // w2px and w2py are used.
            thumb.paintImmediately(thumb.getVisibleRect());
            mouse(thumb, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 1, thumb.w2px(60), thumb.w2py(24), 1);
            mouse(thumb, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_DOWN_MASK, 1, thumb.w2px(60), thumb.w2py(24), 1);
            tab.bigScroller.validate();
        });
        Point centre = new Point(vp.getViewPosition().x + vp.getWidth() / 2, vp.getViewPosition().y + vp.getHeight() / 2);
        assertEquals(60, centre.x / zoomed, 1);
        assertEquals(24, centre.y / zoomed, 1);

        // a box from the overview shows whole, here a strip of the full width
        SwingUtilities.invokeAndWait(() -> {
            tab.bigView.zoomWorld(new Rectangle(0, 12, 72, 24));
            tab.bigScroller.validate();
        });
        zoomed = tab.bigView.getPreferredSize().width / 72.0;
        // At least the whole strip must be visible, which here means the full 72-pixel width.
        assertTrue(vp.getWidth() / zoomed >= 72 - 0.5);
        assertTrue(vp.getHeight() / zoomed >= 24 - 0.5);
        // Refitted, so later tests start from the fitted scale.
        fit();
    }

    @Test
    public void trackerShowsXYAndPixelValueUnderTheMouse() throws Exception
    {
        select(0, "Step 8 PPI");
        fit();
        String[] shown = new String[3];
        SwingUtilities.invokeAndWait(() -> {
            mouse(tab.bigView, MouseEvent.MOUSE_MOVED, 0, 0, tab.bigView.w2px(30), tab.bigView.w2py(20), 0);
            for (int i = 0; i < 3; i++)
            {
                // The tracker's values sit at child indices 1, 3 and 5; frame index 7 at (30, 20)
                // reads 500 + 70 + 30 + 40 = 640.
                shown[i] = ((JLabel) tab.tracker.getComponent(2 * i + 1)).getText();
            }
        });
        assertArrayEquals(new String[] {"30", "20", "640"}, shown);
    }

    @Test
    public void findMarksAnXYOrAWellOnBothViewsAndBadInputAsksAgain() throws Exception
    {
        JTextField well = new JTextField("000001_0005_0008"), x = new JTextField(), y = new JTextField();
        FindXYDialog.doAction(tab, well, x, y);
        // The well name's last two fields give x 5 and y 8, and the marker is set on the wells
        // view too.
        assertEquals(new Point(5, 8), tab.bigView.findMarker);
        assertEquals(new Point(5, 8), tab.masterOf.bigView.findMarker);

        // the last five letters of a read name are x * 4096 + y in base 36, A = 0 and 0 = 26
        FindXYDialog.doAction(tab, new JTextField("ABCDEFG01AAGLV"), x, y);
        // AAGLV is 0, 0, 6, 11, 21 in base 36, so 6 * 1296 + 11 * 36 + 21 = 8193 = 2 * 4096 + 1,
        // giving (2, 1).
        assertEquals(new Point(2, 1), tab.bigView.findMarker);
        FindXYDialog.doAction(tab, new JTextField(), new JTextField("40"), new JTextField("20"));
        assertEquals(new Point(40, 20), tab.bigView.findMarker);

        // the dialog comes back with the same fields, the bad one in red
        JTextField badX = new JTextField("4o");
        // invokeLater, because the modal dialog would block invokeAndWait until it closes; the
        // test finds the dialog from its own thread.
        SwingUtilities.invokeLater(() -> FindXYDialog.doAction(tab, new JTextField(), badX, new JTextField("20")));
        assertSame(badX, inDialog(JTextField.class));
        JDialog asked = (JDialog) SwingUtilities.getWindowAncestor(badX);
        assertEquals("Find Well", asked.getTitle());
        assertEquals(Colors454.badEntryText, badX.getForeground());
        // The bad entry leaves the earlier marker in place.
        assertEquals(new Point(40, 20), tab.bigView.findMarker);
        SwingUtilities.invokeAndWait(asked::dispose);
    }

    private static void doubleClick(int x, int y) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            int px = tab.bigView.w2px(x), py = tab.bigView.w2py(y);
            // A click count of 2 on both press and release makes this a double-click.
            mouse(tab.bigView, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 1, px, py, 2);
            mouse(tab.bigView, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_DOWN_MASK, 1, px, py, 2);
        });
    }

    @Test
    public void doubleClickShowsTheRawFlowgramOfThePointWithWashToggleAndClose() throws Exception
    {
        fit();
        doubleClick(10, 10);
        Frame f = rawFlowgram("Raw flowgram (10,10) - ");
        JCheckBox wash = find(f, JCheckBox.class, "Include wash flows");
        // frames 7, 8, 10, ..., 18: the 3x3 mean around (10, 10) is 530 + 10k
        assertBars(f, 600, 610, 630, 650, 670, 690, 710);
        SwingUtilities.invokeAndWait(wash::doClick);
        // Including washes gives every frame, k from 0 to 19.
        float[] all = new float[20];
        for (int k = 0; k < 20; k++)
        {
            all[k] = 530 + 10 * k;
        }
        assertBars(f, all);
        // Hides washes again, so the reused window starts from the short list.
        SwingUtilities.invokeAndWait(wash::doClick);

        // the window is reused for another point, and its saving suggests that point's name
        doubleClick(20, 30);
        assertSame(f, rawFlowgram("Raw flowgram (20,30) - "));
        // invokeLater, since the file chooser is modal; the suggested name carries the point's x
        // and y.
        SwingUtilities.invokeLater(() -> find(f, AbstractButton.class, "Save the plot data as TSV").doClick());
        JFileChooser chooser = inDialog(JFileChooser.class);
        assertEquals("rawflowgram_20_30.xls", chooser.getSelectedFile().getName());
        SwingUtilities.invokeAndWait(chooser::cancelSelection);

        SwingUtilities.invokeAndWait(() -> find(f, AbstractButton.class, "Close the window").doClick());
        assertFalse(f.isShowing());
    }

    @Test
    public void dragWithAnotherButtonComparesTwoPoints() throws Exception
    {
        fit();
        SwingUtilities.invokeAndWait(() -> {
            int mods = InputEvent.BUTTON3_DOWN_MASK;
            mouse(tab.bigView, MouseEvent.MOUSE_PRESSED, mods, 3, tab.bigView.w2px(10), tab.bigView.w2py(10), 1);
            mouse(tab.bigView, MouseEvent.MOUSE_DRAGGED, mods, 3, tab.bigView.w2px(30), tab.bigView.w2py(20), 0);
            mouse(tab.bigView, MouseEvent.MOUSE_RELEASED, mods, 3, tab.bigView.w2px(30), tab.bigView.w2py(20), 1);
        });
        Frame f = rawFlowgram("Raw flowgram (10,10) compare to (30,20) - ");
        // each point against its own frame 8 (610 and 650), less 495: 1000 * (frac1 - frac2)
        assertBars(f, -22, 0, 45, 90, 135, 180, 224);
        SwingUtilities.invokeAndWait(() -> find(f, AbstractButton.class, "Close the window").doClick());
    }

    @Test
    public void snapshotSavesTheImageViewAsPng() throws Exception
    {
        fit();
        File png = new File(SampleRun.HOME, "view.png");
        SwingUtilities.invokeLater(tab::pngOutputPlot);
        JFileChooser chooser = inDialog(JFileChooser.class);
        // The suggested name takes the step and name of the frame shown, step 8 PPI.
        assertEquals("img_8PPI.png", chooser.getSelectedFile().getName());
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(png);
            chooser.approveSelection();
        });
        waitFor(() -> png.length() > 0);
        // Lets the event thread finish after the file appears, before the file is read.
        SwingUtilities.invokeAndWait(() -> { });
        // The saved image is as wide as the viewport, not as wide as the whole zoomed view.
        assertEquals(tab.bigScroller.getViewport().getWidth(), ImageIO.read(png).getWidth());
    }

    @Test
    public void panelsLeaveTheGraphicsTheyPaintWithUsable() throws Exception
    {
        int[] after = new int[3];
        SwingUtilities.invokeAndWait(() -> {
            List<Consumer<Graphics>> panels = Arrays.asList(tab.getThumb()::paintComponent, tab.bigView::paint,
                    tab.legend::paintComponent);
            for (int i = 0; i < 3; i++)
            {
                // A fresh 300x300 image for each panel, so only that panel's painting can affect
                // the pixel at (20, 20).
                BufferedImage shot = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
                Graphics g = shot.getGraphics();
                panels.get(i).accept(g);
                // what is painted next with the same Graphics still shows
                g.setColor(Color.red);
                g.fillRect(20, 20, 1, 1);
                after[i] = shot.getRGB(20, 20);
            }
        });
        int red = Color.red.getRGB();
        assertArrayEquals(new int[] {red, red, red}, after);
    }

    @Test
    public void portraitLayoutPlacesTheTrackerWithoutAThumbAndTheSummaryWithoutATracker()
    {
        // ImageTabLayout is tried alone, with plain panels added under its constraint names.
        JPanel wins = new JPanel(new ImageTabLayout());
        JPanel big = new JPanel(), tracker = new JPanel(), summary = new JPanel();
        tracker.setPreferredSize(new Dimension(140, 60));
        wins.add(big, ImageTabLayout.BIG);
        wins.add(tracker, ImageTabLayout.TRACKER);
        wins.add(summary, ImageTabLayout.SUMMARY);
        // A tall 600x1000 area with no thumb added, the portrait case the test is named for.
        wins.setSize(600, 1000);
        wins.doLayout();
        // left of the thumb's place under the big view, the summary beside it
        assertEquals(big.getY() + big.getHeight() + 10, tracker.getY());
        assertEquals(tracker.getX() - 10, summary.getX() + summary.getWidth());
        int thumbX = tracker.getX() + tracker.getWidth();

        wins.remove(tracker);
        wins.doLayout();
        // Without a tracker, the summary's right edge moves to thumbX - 1 - 10: the tracker's
        // former right edge, less one pixel and the 10-pixel gap.
        assertEquals(thumbX - 1 - 10, summary.getX() + summary.getWidth());
    }
}
