/*
 * Shows the image frames of a run: a table lists the frames, and selecting a row decodes that
 * frame on a low-priority worker thread. The frame appears in a scrollable, zoomable main view and
 * in an overview thumbnail, where a zoom box marks the visible part. Region rectangles come from
 * the analysis parameters, and optionally from a revised regions file, and are drawn over both
 * views. A tab built from another tab shares its utility objects, and the two keep row selection,
 * region and wash checkboxes, brightness and find markers in step. Only the tab without a slaveOf
 * link decodes images; it hands each result to its masterOf tab. Pixel clicks can request raw
 * flowgrams through RawFlowgramLoader, which reports back through setRawFlowgram.
 */
package com.melsato.analysis.gui.image;

import com.melsato.CollectionUtils;
import com.melsato.CollectionUtilsImpl;
import com.melsato.ProgressModel;
import com.melsato.SingleOfMultiProgressModel;
import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.gui.util.MarginPanel;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.PicturePanel;
import com.melsato.analysis.gui.util.SGScrollPane;
import com.melsato.analysis.gui.util.SavePngDialog;
import com.melsato.analysis.gui.util.SliderPanel;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.gui.util.TitledPanel;
import com.melsato.analysis.gui.util.ToolboxLayout;
import com.melsato.analysis.image.FrameRecord;
import com.melsato.analysis.image.ImageData;
import com.melsato.analysis.image.ImageScratchCache;
import com.melsato.analysis.image.ImageUtils;
import com.melsato.analysis.image.PiffHeader;
import com.melsato.analysis.image.PiffUtils;
import com.melsato.analysis.wells.RawFlowgramData;
import com.melsato.analysis.wells.RawFlowgramLoader;
import com.melsato.analysis.wells.SetRawFlowgrammable;
import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserFileException;
import com.melsato.parser.ParserGroup;
import com.melsato.parser.ParserKeyword;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BoundedRangeModel;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements Runnable so that run() can serve as the image-loading worker started by loadImage,
 * and SetRawFlowgrammable so that RawFlowgramLoader can hand its results back.
 */
public class ImageTab extends TitledPanel implements SetRawFlowgrammable, Runnable, Finalizable {

    private static final Log LOG = LogFactory.getLog(ImageTab.class);
    private static final Resources RESOURCES = ResourceFactory.get(ImageTab.class);
    /**
     * Appended to SGGlobal.runDirPath by getImagesDirectory, which hasData scans for frame files.
     */
    private static final String IMAGES_SUFFIX = "/rawImages";

    // constants
    protected static final int OVERVIEW_MARGIN = 4;
    /**
     * The slider spans INTENSITY_MIN to INTENSITY_MAX. imageUtils.getImage receives INTENSITY_MIN
     * as its low bound, the current slider setting as its high bound, and INTENSITY_STEPS as the
     * step count.
     */
    private static final int INTENSITY_MIN = 500;
    private static final int INTENSITY_MAX = 5000;
    private static final int INTENSITY_STEPS = 255;
    private static final int INTENSITY_PREFERRED_WIDTH = 140;

    /**
     * Preferred size given to the thumbnail in makeThumb; the zero width leaves the width to the
     * layout.
     */
    public static final Dimension HORIZONTAL_THUMB_SIZE = new Dimension(0, 200);
    public static final Dimension VERTICAL_THUMB_SIZE = new Dimension(140, 0);

    /**
     * Group and keyword names read from SGGlobal.analysisParms in setRegions; a region of type
     * "analysis" is relabelled "region" for the legend.
     */
    protected static final String regionsCollector = "regionsToProcess";
    protected static final String regionCollector = "region";
    protected static final String regionLocation = "location";
    protected static final String regionType = "type";
    protected static final String regionTypeAnalysis = "analysis";
    protected static final String regionTypeRegion = "region";
    protected static final String regionTypeBackground = "background";

    /**
     * User preference keys, each stored as the string "1" for on or "0" for off.
     */
    protected static final String UP_SHOW_REGION = "show regions";
    protected static final int defShowRegion = 1;         // 0-Hide, 1-Show

    protected static final String UP_SHOW_WASH = "show wash";
    protected static final int defShowWash = 0;           // 0-Hide, 1-Show

    protected static final String UP_CLICK_FLOWGRAM = "click flowgram";
    protected static final int defClickFlowgram = 1; // 0-Off, 1-On

    protected static final String UP_CLICK_FLOWGRAM_WELL = "click flowgram well";
    protected static final int defClickFlowgramWell = 1; // 0-Off, 1-On

    // Element instances
    protected ImageFileUtils iFileUtils;
    protected ImageUtils imageUtils;
    protected ImageData imageData;
    protected PiffUtils piffUtils;
    protected CollectionUtils collection;

    // Temporary stuff
    private int[] pixels; // size of this is the height * width of the current image

    protected BufferedImage image;                    // Start out with no image.
    /**
     * Set when the last load threw a RuntimeException and blankImage stands in for the frame;
     * cleared after a successful decode.
     */
    protected boolean imageBlankFlag = false;         // True when current position is blank due to missing file
    
    public BufferedImage blankImage = null;           // Blank image displayed at any position where image file is missing
    /**
     * Size of the previously shown image, so that showImage resizes the main view only when the
     * dimensions change.
     */
    protected Dimension oldImageSize = new Dimension(0,0);
    
    protected File imageDir;
    protected FrameTableModel frameTableModel;
    /**
     * Row index in the frame table, set by the selection listener.
     */
    protected int currentFrame;                // index of the current information record
    protected FrameRecord currentFrameRecord;  // current information record

    /**
     * Link fields: a tab made with ImageTab(other) holds other in slaveOf and sets amSlave, while
     * other's masterOf points back at it. Row changes on the slave are sent to slaveOf, which
     * loads the image and passes it to masterOf.
     */
    protected ImageTab slaveOf = null;
    protected boolean amSlave = false;
    protected ImageTab masterOf = null;

    // Thread for asynchronous image loading
    private Thread runningThread;

    // Window 1. This table shows a list of the files crossed with data about each.
    protected JTable table;
    protected JScrollPane tableScroller;
    // Window 2. wins holds all the panels; bigScroller scrolls the main image view bigView
    protected JPanel wins;
    protected BigImage bigView;
    protected SGScrollPane bigScroller;
    // Window 3. The overview: this shows a small version of the entire image along with a ZoomBox
    protected OverviewPanel thumb;
    // Window 4. The MouseTracker shows the current image-pixel coordinates of the mouse pointer
    //           over the bigView window.
    // Window 6. The legend gives the color-mapping for the regions drawn in main map windows
    protected JPanel optionsPanel;
    protected MouseTracker tracker;
    protected LegendPanel legend;
    protected JPanel toolbox;

    // Options
    protected JCheckBox showRegionSetter;
    protected JCheckBox showWashSetter;
    protected JCheckBox clickFlowgramSetter;
    protected JSlider intensitySlider;

    protected RawFlowgram rawFlowgram;

    /**
     * Makes the horizontal scroll listener centre the main view once, on the first event whose
     * visible extent is positive.
     */
    protected boolean firstTime = true;

    // The zoom box
    protected ColorRectangle zoomBox = new ColorRectangle(PicturePanel.zoomColor, new Rectangle(), "zoom");

    /**
     * False for a single-point flowgram and true for a difference of two points; passed to
     * RawFlowgram with the data.
     */
    private boolean showNegative = false;
    /**
     * Upper intensity bound for decoding, kept in step with the slider; it starts at 1000.
     */
    private int intensitySetting = 1000;
    
    // Regions drawn in both the thumb and bigView
    protected List<ColorRectangle> regionList;
    protected List<ColorRectangle> legendList;
    private String runDir;

    /**
     * Only records the run directory; initialize() must be called afterwards to create the
     * utilities and widgets.
     */
    public ImageTab(String runDir) {
        super(false, new Insets(0,0,0,0));
        this.runDir = runDir;
    }

    // Slave version, sharing the utilities of the given tab
    protected ImageTab(ImageTab slaveOf) {
        super(false, new Insets(0,0,0,0));

        this.slaveOf = slaveOf;
        amSlave = true;
        setTitle("<no image>");
        removeBorder();

        if (slaveOf != null) {
            collection = slaveOf.collection;
            piffUtils = slaveOf.piffUtils;
            imageUtils = slaveOf.imageUtils;
            iFileUtils = slaveOf.iFileUtils;
            imageDir = slaveOf.imageDir;
        }

        // Back-link so the tab being followed can pass images and selection changes to this one.
        if (slaveOf != null)
            slaveOf.masterOf = this;
    }

    /**
     * The utilities must exist before makeWidgets, because populateTable reads the frame list
     * through iFileUtils.
     */
    public void initialize() {
        setTitle("<no image>");
        removeBorder();

        collection = new CollectionUtilsImpl();
        piffUtils = new PiffUtils();
        imageUtils = new ImageUtils(piffUtils);
        iFileUtils = new ImageFileUtils();

        imageDir = iFileUtils.getImageDir(runDir);
        makeWidgets();
    }

    /**
     * True both before any image is loaded and while blankImage stands in for a missing frame.
     */
    public boolean isImageBlank() {
        return (image == null) || (imageBlankFlag == true);
    }

    /*
     *  Check for existence of run directory
     */
    public static boolean isRunDataAvailable(String runDirectory) {
        // Called from run() after a failed load, to tell a missing run directory apart from a
        // single missing frame.
        File testRun = new File(runDirectory);
        return testRun.exists();
    }

    /**
     * The order is fixed. makeMisc needs thumb and bigView, because populateOptions calls
     * setRegionVisible. setRegions then needs the showRegionSetter and legend created in makeMisc.
     */
    private void makeWidgets() {
        wins = new JPanel();
        wins.setLayout(new ImageTabLayout());
        setContent(wins);

        makeTable();
        makeBigView();
        makeThumb();
        makeMisc();
        makeTracker();
        makeToolbox();
        // The table is filled for a standalone tab, or for a slave that has a tab to follow; a
        // slave with no link keeps an empty table.
        if (!amSlave || slaveOf != null)
            populateTable();
        try {
            setRegions();
        } catch (ParserFileException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    public static String getImagesDirectory() {
        return SGGlobal.runDirPath + IMAGES_SUFFIX;
    }

    /**
     * True as soon as one entry in the images directory has a name ending in ".pif"; a missing
     * directory gives false.
     */
    public static boolean hasData() {
        boolean found = false;
        File dir = new File(getImagesDirectory());
        if (dir.exists()) {
            for (File file : dir.listFiles()) {
                if (file.getName().endsWith(".pif")) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Drops the links first so that linked tabs are no longer reached. If bigView is null the
     * widgets were never built, so only the image references are cleared before returning.
     */
    public void finalize() {
        masterOf = null;
        slaveOf = null;

        if (image != null)
            image.flush();
        image = null;
        if (bigView != null)
            bigView.setImage(null, true);
        if (thumb != null)
            thumb.setImage(null);

        if (bigView == null)
            return;

        iFileUtils = null;
        imageUtils = null;
        imageData = null;
        piffUtils = null;
        collection = null;
        imageDir = null;

        setVisible(false);
        removeAll();
        table.removeAll();
        table = null;
        wins.removeAll();
        wins = null;
        bigView.finalize();
        bigView = null;
        bigScroller.removeAll();
        bigScroller = null;
        thumb.finalize();
        thumb = null;
        optionsPanel.removeAll();
        optionsPanel = null;
        tracker.finalize();
        tracker = null;
        legend.finalize();
        legend = null;
        toolbox.removeAll();
        toolbox = null;
        if (rawFlowgram != null) {
            rawFlowgram.setVisible(false);
            rawFlowgram.finalize();
        }
        rawFlowgram = null;
        pixels = null;

        try {
            super.finalize();
        } catch (Throwable t) {
            LOG.error(t.getMessage(), t);
        }
    }

    /**
     * Rebuilds regionList from the regionsToProcess group, replaces the analysis regions with
     * revised ones when that file has any, orders the list and refreshes the legend. Location
     * values are one-based: "location 1 1 100 50" gives Rectangle(0, 0, 99, 49), because all four
     * values are reduced by 1.
     */
    private void setRegions() throws ParserFileException {
        regionList = new Vector<ColorRectangle>();
        ColorRectangle cr;
        Color c;
        String s;

        List<ColorRectangle> justRegions = new Vector<ColorRectangle>();

        // Without analysis parameters, or without their regionsToProcess group, there are no
        // regions.
        if (SGGlobal.analysisParms == null ||
            SGGlobal.analysisParms.getFirstGroup(regionsCollector) == null) {
            populateLegend();
            return;
        }

        ParserGroup parseRegions = SGGlobal.analysisParms.getFirstGroup(regionsCollector);
        boolean regionFlag;
        ParserGroup parseOne = parseRegions.getFirstSubGroup(regionCollector);
        // Each subgroup becomes one rectangle. The loop stops at the first subgroup that lacks a
        // type or a location keyword, and later subgroups are not read.
        do {
            if (parseOne != null) {
                ParserKeyword pk = parseOne.getFirstKeyword(regionType);
                if (pk == null) break;
                s = pk.getArgumentString(0);
                regionFlag = false;
                // Only analysis-type regions go into justRegions, so that revised regions can
                // replace exactly those.
                if (s.equals(regionTypeAnalysis)) {
                    c = Colors454.regionAnalysis;
                    s = regionTypeRegion;
                    regionFlag = true;
                }
                else if (s.equals(regionTypeBackground)) {
                    c = Colors454.regionBackground;
                }
                else {
                    // Any other type is drawn in pink and keeps its own type string as its label.
                    c = Color.pink;
                }
                pk = parseOne.getFirstKeyword(regionLocation);
                if (pk == null) break;
                Point pt1 = new Point(pk.getArgumentInt(0)-1, pk.getArgumentInt(1)-1);
                Point extent = new Point(pk.getArgumentInt(2)-1, pk.getArgumentInt(3)-1);
                Rectangle r = new Rectangle(pt1.x, pt1.y, extent.x, extent.y);
                cr = new ColorRectangle(c, r, s);
                regionList.add(cr);
                if (regionFlag)
                    justRegions.add(cr);
            }
            parseOne = parseRegions.getNextSubGroup(regionCollector);
        } while (parseOne != null);
        
        // reading revisedRegions.parse
        ParserFile revpf = ParserFile.parse(new File(SGGlobal.analysisDirPath, "revisedRegions.parse"), false);
        if (revpf != null) {
            List<ColorRectangle> revRegions = new Vector<ColorRectangle>();
            parseRegions = revpf.getFirstGroup();
            do {
                ParserKeyword pk = parseRegions.getFirstKeyword(regionLocation);
                if (pk == null) break;
                Point pt1 = new Point(pk.getArgumentInt(0)-1, pk.getArgumentInt(1)-1);
                Point extent = new Point(pk.getArgumentInt(2)-1, pk.getArgumentInt(3)-1);
                Rectangle r = new Rectangle(pt1.x, pt1.y, extent.x, extent.y);
                cr = new ColorRectangle(Colors454.regionAnalysis, r, regionTypeRegion);
                revRegions.add(cr);
                parseRegions = revpf.getNextGroup();
            } while (parseRegions != null);
            
            // Revised regions replace the analysis regions
            if(revRegions.size() > 0) {
                for (ColorRectangle justRegion : justRegions) {
                    regionList.remove(justRegion);
                }
    
                // Finally adding revised regions
                for (ColorRectangle revRegion : revRegions) {
                    regionList.add(revRegion);
                }
            }
        }

        // Background regions go first, zoom-colored ones last
        for (int j = 0; j < regionList.size(); j++) {
            cr = regionList.get(j);
            if (cr.color.equals(Colors454.regionBackground)) {
                regionList.remove(cr);
                regionList.add(0, cr);
            }
            else if (cr.color.equals(Colors454.zoomColor)) {
                regionList.remove(cr);
                regionList.add(cr);
            }
        }

        // Applies the current checkbox state to both views and stores it as a preference.
        setRegionVisible(showRegionSetter.isSelected());
       
        populateLegend();
    }

    /**
     * The zoom box comes first, then the first rectangle of each label not yet listed. For
     * example, two background rectangles and three region rectangles give the legend entries zoom,
     * background and region. With no regions, only the zoom box is listed.
     */
    private void populateLegend() {
        legendList = new ArrayList<ColorRectangle>();
        legendList.add(zoomBox);
        if (regionList != null) {
            for (ColorRectangle region : regionList) {
                boolean already = false;
                for (ColorRectangle cr : legendList) {
                    if (cr.label.equals(region.label))
                        already = true;
                }
                if (!already)
                    legendList.add(region);
            }
        }

        legend.setColorRectangles(legendList);
    }

    /*
     * The list here (which will be either regionList or null)
     * is used by both the thumb and bigView
     */
    private void replaceRectList(OverviewPanel op, List<ColorRectangle> rList) {
        op.clearRects();
        if (rList != null) {
            for (ColorRectangle rect : rList) {
                op.addRect(rect);
            }
        }

        if (op != bigView)
            op.addRect(zoomBox);
    }

    // Make the FrameTableModel listing the images of the current run.
    // Used as an argument to table.setModel(model), it makes the table
    // display a row for each image.
    public FrameTableModel makeFrameTableModel() {
        if (iFileUtils == null) {
            wins.remove(tableScroller);
            return null;
        }

        List<FrameRecord> frameList = iFileUtils.getFrameList(SGGlobal.runDir);
        return new FrameTableModel(frameList);
    }

    public List<FrameRecord> getFrameList() {
        return frameTableModel.getFrameList();
    }

    protected void populateTable() {
        frameTableModel = makeFrameTableModel();
        if (frameTableModel == null) return;

        table.setModel(frameTableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        ListSelectionModel lsm = table.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while the selection is still being dragged, so a frame
                // loads only once per final choice.
                if (e.getValueIsAdjusting()) return;

                ListSelectionModel lsm = (ListSelectionModel) e.getSource();

                if (!lsm.isSelectionEmpty()) {
                    // Find out which indexes are selected.
                    currentFrame = lsm.getMinSelectionIndex();
                    currentFrameRecord = frameTableModel.getFrameRecord(currentFrame);

                    // A slave does not load; it selects the same row in the tab it follows, whose
                    // listener then loads. The follower gets the row as well. A row that is
                    // already selected raises no new event in the default selection model, so the
                    // tabs stop after one round.
                    if (slaveOf != null) {
                        slaveOf.getTable().changeSelection(currentFrame, 0, false, false);
                    }
                    else {
                        loadImage();
                    }
                    if (masterOf != null)
                        masterOf.getTable().changeSelection(currentFrame, 0, false, false);
                    repaint();
                }
            }
        });

        // The wash state can only be applied once frameTableModel exists, and only where a wash
        // checkbox was created.
        if (showWashSetter != null)
            setWashVisible(showWashSetter.isSelected());
        // Selecting row 0 fires the listener above, which loads the first frame.
        table.changeSelection(0, 0, false, false);
    }

    // Allocate the pixels array used as the buffer for the readin image
    private void realloc(PiffHeader header) {
        // The buffer only grows: a 200 by 100 frame allocates 20000 ints, and a later 50 by 50
        // frame reuses that array.
        int numPixels = header.getWidth() * header.getHeight();
        if (pixels == null || pixels.length < numPixels) {
            pixels = new int[numPixels];
        }
    }

    // Query the current value for a pixel
    public int getPixelValue(int px, int py) {
        // A slave reads from the tab it follows, because only that tab decodes image data.
        // Integer.MAX_VALUE means no image is loaded.
        if (slaveOf != null) {
            if (slaveOf.image == null || slaveOf.getImageData() == null)
                return Integer.MAX_VALUE;
            return slaveOf.getImageData().getPixel(px, py);
        } else {
            if (image == null || imageData == null)
                return Integer.MAX_VALUE;
            return imageData.getPixel(px, py);
        }
    }

    // The caller may need to know what we are
    // currently displaying.
    public int getStep() {
        // Returns 1 before any frame has been selected.
        if (currentFrameRecord == null)
            return 1;
        return currentFrameRecord.getStep();
    }

    public BufferedImage getImage() {
        // Returns null once finalize has cleared the views.
        if (bigView == null)
            return null;
        else
            return image;
    }

    public OverviewPanel getThumb() {
        return thumb;
    }

    public JTable getTable() {
        return table;
    }

    public ImageData getImageData() {
        return imageData;
    }

    /**
     * Load new data
     */
    public void loadImage() {
        // Interrupt the old thread, if any
        if (runningThread != null && runningThread.isAlive()) {
            try {
                runningThread.interrupt();
                runningThread.join();
            } catch (InterruptedException ie) {
            }
        }

        // Start the worker thread
        runningThread = new Thread(this);
        runningThread.setPriority(Thread.MIN_PRIORITY);
        runningThread.start();
    }

    /**
     * The worker thread: load the data and display it.
     */
    public void run() {
        // A fresh key makes each load its own entry in the shared progress model.
        final Object progressKey = new Object();
        AllGlobal.progressModel.start(progressKey, false);
        AllGlobal.progressModel.setProgress(progressKey, 0.0);
        AllGlobal.progressModel.setText(progressKey, RESOURCES.getString("IMAGE"));

        // The old size is recorded before the reference is dropped, so showImage can tell whether
        // the next frame changes the layout.
        if (image != null) {
            oldImageSize.width = image.getWidth();
            oldImageSize.height = image.getHeight();

            image.flush();
        }
        image = null;
        // The slave shares this image, so its reference is cleared too; otherwise it would keep
        // drawing a flushed image. What the views show and read changes on the event thread only.
        SwingUtilities.invokeLater(() -> {
            if (masterOf != null)
                masterOf.image = null;
        });
        
        AllGlobal.progressModel.setText(progressKey, RESOURCES.getString("IMAGE"));
        AllGlobal.progressModel.setProgress(progressKey, 0.1);
        // Shows an empty view with the current title while decoding runs.
        SwingUtilities.invokeLater(() -> showImage(null, currentFrameRecord));

        try {
            // The header is read first so that the pixel buffer is large enough before the data is
            // decoded into it.
            PiffHeader header = piffUtils.getHeader(currentFrameRecord.getFile());
            realloc(header);

            AllGlobal.progressModel.setText(progressKey, RESOURCES.getString("IMAGE"));
            AllGlobal.progressModel.setProgress(progressKey, 0.2);
            ImageData newImageData = imageUtils.getImageData(currentFrameRecord.getFile(), pixels);
            ImageScratchCache imageScratchCache = new ImageScratchCache();

            BufferedImage newImage = imageUtils.getImage(INTENSITY_MIN,
                intensitySetting, INTENSITY_STEPS, newImageData, imageScratchCache);

            // Fields change only after decoding and rendering both succeed.
            imageData = newImageData;
            image = newImage;
            imageBlankFlag = false;

        } catch (RuntimeException e) {
            SwingUtilities.invokeLater(() -> setTitle(RESOURCES.getString("IM_STEP") + ' ' +
                currentFrameRecord.getStep() + ' ' + currentFrameRecord.getName() + " - " +
                RESOURCES.getString("IMAGE_FILE_MISSING")));
            image = blankImage;
            imageBlankFlag = true;

            if (!isRunDataAvailable(SGGlobal.runDirPath)) {
                JOptionPane.showMessageDialog(AllGlobal.mainFrame,
                    SGGlobal.runDirPath + " " + RESOURCES.getString("RUN_NOT_EXISTS"),
                    "", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            // Other exceptions are only logged, and image stays null, so an empty view is shown.
            LOG.error(e);
        } finally {
            AllGlobal.progressModel.finish(progressKey);
            // Whatever image holds now, whether new, blank or null, is shown on the event thread.
            SwingUtilities.invokeLater(() -> showImage(image, currentFrameRecord));
        }

        AllGlobal.progressModel.setText(progressKey, RESOURCES.getString("IMAGE"));
        AllGlobal.progressModel.setProgress(progressKey, 1.0);
        // Passes the result to the following tab, which draws the same image without decoding it
        // again.
        SwingUtilities.invokeLater(() -> {
            if (masterOf != null) {
                masterOf.image = image;
                masterOf.showImage(image, currentFrameRecord);
            }
        });
    }

    /**
     * Display the raw flowgram for this x,y point
     */
    public void showRawFlowgram(final int x, final int y) {
        // Only a tab that decodes its own images loads flowgrams; a slave returns at once.
        if (slaveOf != null) return;

        Object progressKey = new Object();
        ProgressModel progressAdapter = new SingleOfMultiProgressModel(AllGlobal.progressModel, progressKey);
        progressAdapter.start(false);
        progressAdapter.setText(RESOURCES.getString("RAWFLOWGRAM_LOADING"));
        showNegative = false;

        // The loader gets the full frame list, reports through a per-request progress adapter and
        // calls setRawFlowgram on this tab when it is done.
        RawFlowgramLoader loader = new RawFlowgramLoader(x, y, getFrameList(), progressAdapter, this);
        loader.start();
    }

    public void setRawFlowgram(RawFlowgramData pyroData) {
        // Called on the loader's thread; the window is built and changed on the event thread.
        SwingUtilities.invokeLater(() -> {
            // The first result creates the flowgram window; later results replace its data,
            // together with the current showNegative mode.
            if (rawFlowgram == null) {
                String parentTitle = UIUtilities.getFrameTitle(this);
                rawFlowgram = new RawFlowgram(parentTitle, pyroData, showNegative);
            } else {
                rawFlowgram.setData(pyroData, showNegative);
            }
        });
    }

    /**
     * Display the difference of the raw flowgrams for the points x0,y0 and x1,y1
     */
    public void subtractFlowgrams(final int x0, final int y0, final int x1, final int y1) {
        // Same flow as showRawFlowgram, but for two points, with showNegative set so the window
        // can show negative differences.
        if (slaveOf != null) return;

        Object progressKey = new Object();
        ProgressModel progressAdapter = new SingleOfMultiProgressModel(AllGlobal.progressModel, progressKey);
        progressAdapter.start(false);
        progressAdapter.setText(RESOURCES.getString("RAWFLOWGRAM_LOADING"));
        showNegative = true;

        RawFlowgramLoader loader = new RawFlowgramLoader(x0, y0, x1, y1, getFrameList(), progressAdapter, this);
        loader.start();
    }

    /**
     * The image parameter hides the field of the same name. The main view gets a new preferred
     * size only when the dimensions differ from the last image; for example, two 1000 by 800
     * frames in a row do not trigger a revalidate.
     */
    protected void showImage(BufferedImage image, FrameRecord frameRec) {
        resetTitle();

        if (bigView != null)
            bigView.setImage(image, true);
        if (thumb != null)
            thumb.setImage(image, true);

        if (image != null) {
            Dimension imageSize = new Dimension(image.getWidth(), image.getHeight());
            if ((imageSize.width != oldImageSize.width ||
                 imageSize.height != oldImageSize.height) &&
                bigView != null) {
                bigView.setPreferredSize(imageSize);
                bigScroller.revalidate();
            }
            oldImageSize.width = imageSize.width;
            oldImageSize.height = imageSize.height;
        }

        repaint();
    }

    /**
     * Three titles: no frame selected, a frame that is missing or blank, or a frame that loaded,
     * showing its step and name.
     */
    protected void resetTitle() {
        if (currentFrameRecord == null) {
            setTitle(RESOURCES.getString("IM_STEP") + " ? - " + RESOURCES.getString("IMAGE_FILE_MISSING"));
        }
        else if (image == null || imageBlankFlag) {
            setTitle(RESOURCES.getString("IM_STEP") + " " + currentFrameRecord.getStep() + " " +
                currentFrameRecord.getName() + " - " + RESOURCES.getString("IMAGE_FILE_MISSING"));
        }
        else {
            setTitle(RESOURCES.getString("IM_STEP") + " " + currentFrameRecord.getStep() + " " +
                currentFrameRecord.getName());
        }
    }

    private void makeTable() {
        table = new JTable();
        table.setVisible(true);
        tableScroller = new SGScrollPane(table);
        wins.add(tableScroller, "TABLE");
    }

    /**
     * Protected; overriding it replaces the component that makeBigView wraps in the scroller.
     */
    protected void makeBigComponent() {
        bigView = new BigImage(this, (BufferedImage) null, 2, 0);
    }

    private void makeBigView() {
        makeBigComponent();
        bigScroller = new SGScrollPane(bigView);
        bigView.setBackground(Color.black);
        bigView.setScrollPane(bigScroller);
        wins.add(bigScroller, "BIG");

        JScrollBar scrollBar = bigScroller.getHorizontalScrollBar();
        AdjustmentListener al = new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent ae) {
                // Runs once: when the horizontal extent first becomes positive, the view is
                // centred. For a maximum of 3000 and an extent of 1000, the value is set to (3000
                // - 1000) / 2 = 1000.
                if (firstTime) {
                    BoundedRangeModel brm = ((JScrollBar) ae.getSource()).getModel();
                    if (brm.getExtent() > 0) {
                        int defWhere = (brm.getMaximum() - brm.getExtent()) / 2;
                        brm.setValue(defWhere);
                        firstTime = false;
                    }
                }
                // The zoom box is recomputed only when scrolling settles, not on each drag step.
                if (!ae.getValueIsAdjusting())
                    updateZoom();
            }
        };
        scrollBar.addAdjustmentListener(al);

        AdjustmentListener val = new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent ae) {
                if (!ae.getValueIsAdjusting())
                    updateZoom();
            }
        };
        scrollBar = bigScroller.getVerticalScrollBar();
        scrollBar.addAdjustmentListener(val);
    }

    public void findXY(int x, int y) {
        // Find markers are mirrored into both linked tabs so that the same point is marked
        // everywhere.
        bigView.addFindMarker(x, y);
        if (slaveOf != null)
            slaveOf.bigView.addFindMarker(x, y);
        if (masterOf != null)
            masterOf.bigView.addFindMarker(x, y);
    }

    public void findXYDialog() {
        // Old markers are cleared in every linked tab before the prompt, which reports the chosen
        // point back through findXY.
        bigView.clearFindMarker();
        if (slaveOf != null)
            slaveOf.bigView.clearFindMarker();
        if (masterOf != null)
            masterOf.bigView.clearFindMarker();
        bigView.repaint();

        FindXYDialog.promptXY(this);
    }

    private void updateZoom() {
        Rectangle zoomBoxRect = zoomBox.rectangle;
        JViewport viewPort = bigScroller.getViewport();
        Dimension viewPortSize = viewPort.getSize();
        // The scale is the displayed width over the image width. For a preferred width of 2000 and
        // an image width of 1000 the scale is 2, so a view at (400, 300) of size 600 by 500 gives
        // a zoom box of (200, 150, 300, 250). A zero scale returns before the divisions.
        float scale = ((float) bigView.getPreferredSize().width) / bigView.getImageSize().width;
        if (scale == 0) return;

        Point position = viewPort.getViewPosition();
        zoomBoxRect.x = Math.round(position.x / scale);
        zoomBoxRect.y = Math.round(position.y / scale);
        zoomBoxRect.width = Math.round(viewPortSize.width / scale);
        zoomBoxRect.height = Math.round(viewPortSize.height / scale);
        thumb.repaint();
    }

    protected void makeThumb() {
        // The thumbnail gets the zoom box at once; replaceRectList adds it again after each region
        // change.
        thumb = new OverviewPanel(this, (BufferedImage) null, 0, OVERVIEW_MARGIN);
        thumb.setBackground(Color.black);
        thumb.setPreferredSize(HORIZONTAL_THUMB_SIZE);
        thumb.setBorder(AllGlobal.border);
        thumb.setVisible(true);
        thumb.addRect(zoomBox);
        wins.add(thumb, "THUMB");
    }


    public void overviewClick(int lx, int ly) {
        // Converts a click from thumbnail pixels to image coordinates, then to main-view pixels,
        // and centres the main view there.
        lx = thumb.p2wx(lx);
        ly = thumb.p2wy(ly);
        lx = bigView.w2px(lx);
        ly = bigView.w2py(ly);
        bigView.scrollCenter(lx, ly);
    }

    public void overviewZoombox(Rectangle mouseBox) {
        // Both corners are converted so that width and height are in image coordinates. The
        // caller's rectangle is changed in place and passed to bigView.zoomWorld.
        int zx = thumb.p2wx(mouseBox.x);
        int zy = thumb.p2wy(mouseBox.y);
        int zx2 = thumb.p2wx(mouseBox.x + mouseBox.width);
        int zy2 = thumb.p2wy(mouseBox.y + mouseBox.height);
        mouseBox.x = zx;
        mouseBox.y = zy;
        mouseBox.width = zx2 - zx;
        mouseBox.height = zy2 - zy;
        bigView.zoomWorld(mouseBox);
    }

    protected void makeTracker() {
        MarginPanel mTracker = new MarginPanel(true, 1);
        mTracker.setBorder(AllGlobal.border);
        wins.add(mTracker, "TRACKER");

        // The tracker follows the main view and also listens on the thumbnail.
        tracker = new MouseTracker(bigView, 12);
        tracker.addListeners(thumb);
        mTracker.setContent(tracker);
        mTracker.setName("style:RocheWhiteBackground");
    }

    /**
     * populateOptions fills the options panel from row 0. The legend is created here, before
     * setRegions fills it.
     */
    protected void makeMisc() {
        MarginPanel marginPanel = new MarginPanel(true, 4);
        marginPanel.setBorder(AllGlobal.border);
        wins.add(marginPanel, "OPTIONS");

        optionsPanel = new JPanel();
        optionsPanel.setName("style:RocheWorkingArea");
        TableLayout tl = new TableLayout();
        tl.setPadY(0);
        optionsPanel.setLayout(tl);
        marginPanel.setContent(optionsPanel);

        populateOptions(0);

        legend = new LegendPanel(RESOURCES.getString("LEGEND"), 4);
        wins.add(legend, "LEGEND");
    }

    protected static TableLayoutConstraint getTableLayoutConstraint(int row, int col) {
        return new TableLayoutConstraint(row, col);
    }

    /**
     * Passes regionList when the regions are shown, or null so that only the zoom box remains, to
     * both views, and stores the choice as a preference.
     */
    protected void setRegionVisible(boolean b) {
        // set visibility in the main display window
        List<ColorRectangle> replist = null;
        String store;
        if (b) {
            replist = regionList;
            store = "1";
        }
        else
            store = "0";
        replaceRectList(thumb, replist);
        replaceRectList(bigView, replist);
               
        AllGlobal.userPrefs.setString(UP_SHOW_REGION, store);
        AllGlobal.userPrefs.storeStrings();
        
        // Updates the checkbox only when it differs, which also stops the item listener from
        // calling back in a loop.
        if (b != showRegionSetter.isSelected()) {
            showRegionSetter.setSelected(b);
        }
    }

    // Show or hide the wash frames in the table
    protected void setWashVisible(boolean b) {
        // Needs frameTableModel, so it is called only after populateTable has built the model. The
        // TableModelEvent tells the table that its whole content has changed.
        frameTableModel.setShowWash(b);
        table.tableChanged(new TableModelEvent(frameTableModel));
        table.invalidate();
        repaint();
        
        String store = "0";
        if (b)
            store = "1";
        AllGlobal.userPrefs.setString(UP_SHOW_WASH, store);
        AllGlobal.userPrefs.storeStrings();
        
        // Sets the checkbox only when it differs, so the item listener is not called again.
        if (b != showWashSetter.isSelected()) {
            showWashSetter.setSelected(b);
        }
    }

    /**
     * Builds the options column, taking a new row for each component: the region checkbox, the
     * wash checkbox where a table exists, and the brightness slider in a SliderPanel. The region
     * state is applied before its listener is added.
     */
    protected void populateOptions(int row) {
        boolean bpref;
        int userPref = AllGlobal.userPrefs.getInt(UP_SHOW_REGION, defShowRegion);
        bpref = (userPref == 1);
        showRegionSetter = new JCheckBox(RESOURCES.getString("SHOW_REGION"), bpref);
        // Called before the item listener is added, so setting the starting state does not echo
        // to linked tabs.
        setRegionVisible(bpref);
        optionsPanel.add(showRegionSetter, getTableLayoutConstraint(row++, 0));

        ItemListener cl = new ItemListener() {
            public void itemStateChanged(ItemEvent ce) {
                // The change goes to both linked tabs. Their setRegionVisible updates their
                // checkbox only when it differs, so the round trip ends.
                final boolean b = ((JCheckBox) ce.getSource()).isSelected();
                setRegionVisible(b);
                repaint();
                if (slaveOf != null) {
                    slaveOf.setRegionVisible(b);
                }
                if (masterOf != null) {
                    masterOf.setRegionVisible(b);
                }
            }
        };
        showRegionSetter.addItemListener(cl);
        
        userPref = AllGlobal.userPrefs.getInt(UP_SHOW_WASH, defShowWash);
        bpref = (userPref == 1);
        // The wash checkbox exists only for tabs that fill a table: a standalone tab, or a slave
        // linked to another tab.
        if (!amSlave || slaveOf != null) {
            showWashSetter = new JCheckBox(RESOURCES.getString("SHOW_WASH"), bpref);
            optionsPanel.add(showWashSetter, getTableLayoutConstraint(row++, 0));

            showWashSetter.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ce) {
                    final boolean b = ((JCheckBox) ce.getSource()).isSelected();
                    setWashVisible(b);
                    if (slaveOf != null) {
                        slaveOf.setWashVisible(b);
                    }
                    if (masterOf != null) {
                        masterOf.setWashVisible(b);
                    }
                }
            });
        }

        // Snapping to ticks with a minor spacing of 50 from a minimum of 500 keeps the values on
        // multiples of 50; a drag ending at 1037 snaps to 1050.
        intensitySlider = new JSlider();
        intensitySlider.setMinimum(INTENSITY_MIN);
        intensitySlider.setMaximum(INTENSITY_MAX);
        intensitySlider.setMajorTickSpacing(1500);
        intensitySlider.setMinorTickSpacing(50);
        intensitySlider.setPaintLabels(true);
        intensitySlider.setPaintTicks(false);
        intensitySlider.setValue(intensitySetting);
        intensitySlider.setSnapToTicks(true);
        intensitySlider.setOpaque(false);
        // A reload starts only on a mouse release or click, not during each drag step.
        intensitySlider.addMouseListener(new MouseAdapter() {
            public void doIt(JSlider slider) {
                intensitySetting = slider.getValue();

                // A slave passes the setting to the tab it follows and has that tab reload. The
                // following tab only redraws with the image reference it holds now.
                if (slaveOf != null) {
                    slaveOf.intensitySetting = intensitySetting;
                    // The linked tab is updated to the same brightness and, as for a row, does the
                    // loading and hands its image on to this tab.
                    slaveOf.intensitySlider.setValue(intensitySetting);
                    slaveOf.loadImage();
                } else {
                    loadImage();
                }
                if (masterOf != null) {
                    masterOf.intensitySetting = intensitySetting;
                    masterOf.intensitySlider.setValue(intensitySetting);
                    masterOf.showImage(image, currentFrameRecord);
                }

                repaint();
            }

            public void mouseReleased(MouseEvent mouseEvent) {
                doIt(intensitySlider);
            }

            public void mouseClicked(MouseEvent mouseEvent) {
                doIt(intensitySlider);
            }
        });

        // Only the preferred width is overridden; the height stays as the slider computes it.
        Dimension d = intensitySlider.getPreferredSize();
        d.width = INTENSITY_PREFERRED_WIDTH;
        intensitySlider.setPreferredSize(d);

        try {
            // Looks up setIntensity by reflection for the SliderPanel. Class.getMethod finds only
            // public methods, so setIntensity must stay public with a single int parameter.
            Method setIntensityM = this.getClass().getMethod("setIntensity",
                    new Class[]{int.class});
            SliderPanel sp = new SliderPanel(intensitySlider, "",
                    RESOURCES.getString("IM_INTENSITY_LABEL") + ' ', setIntensityM, this);
            sp.setName("style:RocheWorkingArea");

            JLabel label = new JLabel(" ");
            optionsPanel.add(label, getTableLayoutConstraint(row++, 0));

            label = new JLabel(RESOURCES.getString("IM_BRIGHTNESS_LABEL"),  JLabel.CENTER);
            optionsPanel.add(label, getTableLayoutConstraint(row++, 0));

            optionsPanel.add(sp, getTableLayoutConstraint(row++, 0));
        } catch (Exception e) {
            LOG.error("Error wrapping ImageTab intensity slider: " + e, e);
        }
        JLabel label = new JLabel(" ");
        optionsPanel.add(label, getTableLayoutConstraint(row++, 0));
        
        // Writes "1" to one of the two click-flowgram keys each time the options are built, chosen
        // by whether this tab is a slave.
        if (amSlave)
            AllGlobal.userPrefs.setString(UP_CLICK_FLOWGRAM_WELL, "1");
        else
            AllGlobal.userPrefs.setString(UP_CLICK_FLOWGRAM, "1");
        AllGlobal.userPrefs.storeStrings();
    }

    /**
     * Only stores the value; a reload happens through the slider's mouse listener.
     */
    public void setIntensity(int i) {
        intensitySetting = i;
    }

    private void makeToolbox() {
        toolbox = new JPanel();
        toolbox.setVisible(true);
        toolbox.setLayout(new ToolboxLayout(toolbox, BoxLayout.Y_AXIS));
        toolbox.setName("style:RocheWorkingArea");

        // Each button pairs a tooltip, an icon name, a target object and the name of a method on
        // that target; findXYDialog and pngOutputPlot are targets on this tab.
        addButton(RESOURCES.getString("FIT_BUTTON_TOOLTIP"), "fit", bigView, "fit");
        addButton(RESOURCES.getString("ZOOM_IN_BUTTON_TOOLTIP"), "zoomin", bigView, "zoomIn");
        addButton(RESOURCES.getString("ZOOM_OUT_BUTTON_TOOLTIP"), "zoomout", bigView, "zoomOut");
        addButton(RESOURCES.getString("FINDXY_BUTTON_TOOLTIP"), "findxy", this, "findXYDialog");

        // space
        JLabel separator = new JLabel(" ");
        toolbox.add(separator);

        toolbox.add(Utilities.createButton(RESOURCES.getString("PNG_PLOT_TOOLTIP"),
            RESOURCES.getIcon("pngsnapshot"), this, "pngOutputPlot"));
        wins.add(toolbox, "TOOLBOX");
    }

    protected void addButton(String label, String imageName, Object target, String methodName) {
        AbstractButton button = Utilities.createButton(label, imageName, target, methodName);
        toolbox.add(button);
    }

    public void pngOutputPlot() {
        // The suggested name joins step and frame name with no separator: step 3 and name "A" give
        // "img_3A.png". A frame must be selected, and the snapshot covers the main view's visible
        // viewport.
        String suggest = "img_" + currentFrameRecord.getStep() + currentFrameRecord.getName() + ".png";
        new SavePngDialog(RESOURCES.getString("PNG_PLOT_PROMPT"), suggest, bigScroller.getViewport());
    }

    public String toString() {
        return "ImageTab[]";
    }

}
