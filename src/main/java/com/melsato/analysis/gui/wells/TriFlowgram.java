/*
 * Stacks three FlowgramSet plots in nested vertical split panes and keeps them in step. The
 * constructor builds all three from the same initial data and uses the WellFlowgram's flow
 * characters as x category labels. One mouse tracker, made by the first set, serves all three
 * plots, and the first plot's x limits are handed to the other two. Only the first set's PNG and
 * TSV buttons are rewired, so that they export the whole trio; zoom, scroll and mouse-release
 * events on any plot repaint all three. The y-limit setters refit plots 0 and 1 together, while
 * plot 2 gets a range symmetric around zero.
 */
package com.melsato.analysis.gui.wells;

import com.melsato.Configuration;
import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.FileFormat;
import com.melsato.analysis.WriteTextable;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.ConsequenceSplitPane;
import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.gui.util.GetTitleable;
import com.melsato.analysis.gui.util.MarginPanel;
import com.melsato.analysis.gui.util.Mcr;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.analysis.gui.util.SaveImageDialog;
import com.melsato.analysis.gui.util.SaveTextDialog;
import com.melsato.analysis.gui.util.SplitPaneBigLayout;
import com.melsato.analysis.plot.FlowHistoPlot;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoLegend;
import com.melsato.analysis.plot.HistoPlot;
import com.melsato.analysis.wells.WellFlowgram;
import com.melsato.io.csv.CSVWriterWrapper;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Three flowgrams in separate panes, performed from a 3-element grid FlowgramSet[3].
 */
public class TriFlowgram extends JPanel implements WriteTextable, Finalizable, GetTitleable {
    private static final Log log = LogFactory.getLog(TriFlowgram.class);

    private static final Resources RESOURCES = ResourceFactory.get(TriFlowgram.class);

    /**
     * Indexed by showWhichPlot, so that field must be 0 or 1: the number-of-bases label comes
     * first, then the signal label.
     */
    private static final String[] yAxisLabels = { RESOURCES.getString("WELLS_FLOWGRAM_YAXIS_NUMBASE"),
            RESOURCES.getString("WELLS_FLOWGRAM_YAXIS_SIGNAL") };

    /**
     * Same indexing as yAxisLabels; the appended " = " lets the tracker show each entry as label =
     * value.
     */
    private static final String[] yTrackerLabels = { RESOURCES.getString("WELLS_FLOWGRAM_YTRACKER_NUMBASE") + " = ",
            RESOURCES.getString("WELLS_FLOWGRAM_YTRACKER_SIGNAL") + " = " };

    private static final int NUM_FLOWSETS = 3;

    private final String[] locComments;

    private final FlowgramSet[] flowSet;

    private final HistoLegend legend;

    private final Color[] lineColors;

    private final Color[] barColors;

    private String stemName;

    private MouseTracker tracker;

    private MarginPanel mouseTracker;

    private GetTitleable frame;

    private JSplitPane splitTop, split;

    /**
     * Lower bound on the half-range of plot 2's symmetric y axis; it is set by
     * setThirdLimits(double) and used as the floor by setThirdLimits().
     */
    private double thirdMaximum = 1.0;

    /**
     * Chooses the y label pair; the constructor and setYTitles read it, so changing it afterwards
     * affects only later setYTitles calls.
     */
    private int showWhichPlot = Flowgram.SHOW_NUMBASE;

    /**
     * Only set 0 gets the close button (when incClose is true) and the three extra true flags, and
     * only it makes the tracker and the legend.
     */
    public TriFlowgram(String stemName, HistoData initData, GetTitleable frame, String[] locComments, boolean incClose,
                       String[] flowLabels, int[] flownums, Color[] flowColorsBar, Color[] flowColorsLine,
                       WellFlowgram aFlowgram) {
        this.stemName = stemName;
        this.locComments = locComments;
        this.frame = frame;
        barColors = flowColorsBar;
        lineColors = flowColorsLine;
        setOpaque(true);

        SplitPaneBigLayout splay = new SplitPaneBigLayout();
        setLayout(splay);

        flowSet = new FlowgramSet[NUM_FLOWSETS];
        // Filled only on the first pass of the loop and reused for sets 1 and 2, so set 0 must be
        // built first.
        Vector<String> vcatlabels = new Vector<String>();

        for (int i = 0; i < NUM_FLOWSETS; i++) {
            boolean wantClose = i == 0 && incClose;
            flowSet[i] = new FlowgramSet(initData, frame, locComments, wantClose, i == 0, i == 0, i == 0);
            flowSet[i].getToolbox().setVisible(true);
            flowSet[i].getPlot().setBorder(AllGlobal.border);

            if (i == 0) {
                // The tracker must exist before setupAxes runs for set 0, because it is passed
                // into that call.
                mouseTracker = flowSet[0].makeTracker();
                add(mouseTracker, "TRACKER");
                tracker = (MouseTracker) mouseTracker.getContent();
                // Each flow character becomes one x category label, e.g. flow characters T, A, C,
                // G give the labels "T", "A", "C", "G".
                char[] flowsc = aFlowgram.getFlowChars();
                for (char aFlowsc : flowsc) {
                    vcatlabels.add(String.valueOf(aFlowsc));
                }
            }
            flowSet[i].setupAxes(initData, vcatlabels, flownums, RESOURCES.getString("WELLS_FLOWGRAM_XTRACKER") + " = "
                    , yTrackerLabels[showWhichPlot], null, yAxisLabels[showWhichPlot], tracker);
            // Set 0 made the tracker; sets 1 and 2 are attached to it so one readout covers all
            // three plots.
            if (i != 0)
                flowSet[i].addToTracker(tracker);
            flowSet[i].getPlot().setBackground(Color.white);
            flowSet[i].getPlot().setVisible(true);
            splay.addPlot(flowSet[i].getPlot());
        }

        // Runs after the loop because it reaches into all three sets' buttons and scrollbars.
        adjustListeners();

        // Plot 1 receives plot 0's current and true limits, while plot 2 takes only the current
        // limits on its horizontal axis, leaving its y range to setThirdLimits.
        Mcr xMcr = flowSet[0].getPlot().getCurLims();
        flowSet[1].getPlot().setCurLimits(xMcr); // Triple synchrony.
        flowSet[2].getPlot().getHorizAxis().setMcr(xMcr); // Triple synchrony.
        xMcr = flowSet[0].getPlot().getTrueLims();
        flowSet[1].getPlot().setTrueLimits(xMcr); // Triple synchrony.

        // Plots 0 and 1 share the top split evenly; the outer split gives about two thirds of any
        // extra height to that pair and one third to plot 2.
        splitTop = makeASplit(flowSet[0].getPlot(), flowSet[1].getPlot());
        splitTop.setResizeWeight(0.5);
        split = makeASplit(splitTop, flowSet[2].getPlot());
        split.setResizeWeight(0.67);

        add(split, "SPLITPANE");

        // Set 0's toolbox is anchored to the top split and set 2's to plot 2; set 1's toolbox is
        // made visible but never added to this panel.
        SplitPaneBigLayout trilay = (SplitPaneBigLayout) getLayout();
        add(flowSet[0].getToolbox());
        trilay.addToolbox(0, flowSet[0].getToolbox(), splitTop);
        add(flowSet[2].getToolbox());
        trilay.addToolbox(2, flowSet[2].getToolbox(), flowSet[2].getPlot());

        legend = flowSet[0].makeLegend(flowLabels, barColors);
        legend.setVisible(true);
        add(legend, "LEGEND");

        setVisible(true);
    }

    /**
     * Returning false tells Swing that children may overlap, here the toolboxes over the plots, so
     * painting takes every child into account.
     */
    @Override
    public boolean isOptimizedDrawingEnabled() { return false; }

    @Override public String getTitle() { return ""; }

    /**
     * Replaces only the frame whose title becomes the comment in tsvOutput and which is passed to
     * addOptions.
     */
    public void setToRepaint(GetTitleable frame) {
        this.frame = frame;
    }

    /**
     * Removes every action listener now on the button, including any set up by FlowgramSet, before
     * new ones are attached.
     */
    private static void stripListeners(AbstractButton button) {
        ActionListener alist[] = button.getActionListeners();
        for (ActionListener anAlist : alist)
            button.removeActionListener(anAlist);
    }

    /**
     * Same for adjustment listeners; a null array is skipped.
     */
    private static void stripListeners(JScrollBar scroller) {
        AdjustmentListener list[] = scroller.getAdjustmentListeners();
        if (list != null) {
            for (AdjustmentListener aList : list)
                scroller.removeAdjustmentListener(aList);
        }
    }

    private void repaintPlots() {
        for (int i = 0; i < NUM_FLOWSETS; i++) {
            getPlot(i).repaint();
        }
    }

    /**
     * Routes the export buttons and every zoom, scroll and mouse-release event through this panel
     * so all three plots redraw together.
     */
    private void adjustListeners()
    // Toolbuttons are in only flowSet[0].
    {
        JButton pngButton = flowSet[0].getButton(FlowgramSet.BUTTON_PNG_OUTPUT), tsvButton = flowSet[0].getButton(FlowgramSet.BUTTON_TSV_OUTPUT);
        // Anonymous listeners need this reference, because inside them "this" would mean the
        // listener.
        final TriFlowgram trigram = this;
        stripListeners(pngButton);
        stripListeners(tsvButton);
        pngButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { trigram.pngOutput(); }
        });
        tsvButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { trigram.tsvOutput(); }
        });

        ActionListener doRepaint = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                repaintPlots();
            }
        };

        // Attached only to set 0's first zoom button, so that button also refits plot 2.
        ActionListener fitplot3 = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getPlot(2).fit();
            }
        };

        // A drag-zoom on one plot ends with a release, and repainting all three then shows the
        // shared limits everywhere.
        MouseListener mouseReleasedListener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // 2-way synchrony.
                repaintPlots();
            }
        };

        // Repaints once when the drag ends rather than on every intermediate scrollbar value.
        AdjustmentListener adjustListener = new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent ae) {
                if (!ae.getValueIsAdjusting())
                    repaintPlots();
            }
        };

        for (int i = 0; i < NUM_FLOWSETS; i++) {
            AbstractButton zooms[] = flowSet[i].getZoomButtons();
            // 2-way synchrony for (re)scaling buttons.
            if (i == 0)
                zooms[0].addActionListener(fitplot3);
            for (AbstractButton zoom : zooms)
                zoom.addActionListener(doRepaint);
        }

        // Only plot 2 keeps a horizontal scrollbar, so x scrolling is done from the bottom plot;
        // plots 0 and 1 keep their vertical scrollbars with rewired listeners, while plot 2's
        // vertical scrollbar keeps its own.
        for (int i = 0; i < NUM_FLOWSETS; i++) {
            flowSet[i].getPlot().addMouseListener(mouseReleasedListener);
            if (i == 2) {
                JScrollBar scroller = flowSet[i].getPlot().getScrollerX();
                stripListeners(scroller);
                scroller.addAdjustmentListener(adjustListener);
            } else
                flowSet[i].getPlot().removeScrollerX();
            if (i < 2) {
                JScrollBar scroller = flowSet[i].getPlot().getScrollerY();
                stripListeners(scroller);
                scroller.addAdjustmentListener(adjustListener);
            }
        }
    }

    /**
     * i must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    public FlowHistoPlot getPlot(int i) { return flowSet[i].getPlot(); }

    public FlowgramSet getSet(int i) {
        return flowSet[i];
    }

    public void setShowWhichPlot(int which) {
        showWhichPlot = which;
    }

    public void setSplitBackground() {
        split.setBackground(Colors454.PALE4);
        split.setOpaque(true);
    }

    public void setIntYAxis(boolean b) {
        for (int i = 0; i < NUM_FLOWSETS; i++) {
            flowSet[i].getPlot().getVertAxis().setIntAxis(b);
        }
    }

    /**
     * Applies the style held statically by FlowgramSet to every set, updating the shared legend.
     */
    public void resetPlotStyle() {
        for (FlowgramSet aFlowset : flowSet) {
            aFlowset.setPlotStyle(FlowgramSet.getPlotStyle(), legend);
        }
    }

    /**
     * newYLims[0] is the low and [1] the high bound, so the array needs two elements; sets 0 and 1
     * return to these defaults, while plot 2 is only refit.
     */
    public void setYLimits(float[] newYLims) {
        for (int i = 0; i < NUM_FLOWSETS; i++) {
            flowSet[i].setFitDefaultY(newYLims[0], newYLims[1]);
            if (i < 2)
                flowSet[i].fitdefault();
            else
                flowSet[i].getPlot().fit();
        }
    }

    /**
     * Refits all three plots from their data first, then writes low and high into plot 0's true
     * limits. It then refits plots 0 and 1 with recalcLims false so they keep those stored limits;
     * plot 2 stays in recalculating mode.
     */
    public void setYLimits(float low, float high) {
        for (int i = 0; i < NUM_FLOWSETS; i++) {
            flowSet[i].getPlot().recalcLims = true;
            flowSet[i].getPlot().fit();
        }
        Mcr mcr = flowSet[0].getPlot().getTrueLims();
        mcr.ly = low;
        mcr.uy = high;
        for (int i = 0; i < NUM_FLOWSETS - 1; i++) {
            flowSet[i].getPlot().recalcLims = false;
            flowSet[i].getPlot().fit();
        }
    }

    /**
     * Same sequence as setYLimits(float, float), but it also stores low and high as plot 0's data
     * minimum and maximum heights.
     */
    public void setSpecificYLimits(float low, float high) {
        for (int i = 0; i < NUM_FLOWSETS; i++) {
            flowSet[i].getPlot().recalcLims = true;
            flowSet[i].getPlot().fit();
        }
        Mcr mcr = flowSet[0].getPlot().getTrueLims();
        mcr.ly = low;
        mcr.uy = high;
        ((HistoData) getPlot(0).getData()).setMinHeight(low);
        ((HistoData) getPlot(0).getData()).setMaxHeight(high);
        for (int i = 0; i < NUM_FLOWSETS - 1; i++) {
            flowSet[i].getPlot().recalcLims = false;
            flowSet[i].getPlot().fit();
        }
    }

    /**
     * Sets plot 2 to a range symmetric about zero, e.g. 2.5 gives -2.5 to 2.5, and remembers the
     * value as the floor for setThirdLimits().
     */
    public void setThirdLimits(double thirdMax) {
        thirdMaximum = thirdMax;
        getPlot(2).showNegative = true;
        float dy = (float) thirdMax;
        ((HistoData) getPlot(2).getData()).setMaxHeight(dy);
        ((HistoData) getPlot(2).getData()).setMinHeight(-dy);
        getPlot(2).fit();
    }

    public void setThirdLimits() {
        getPlot(2).showNegative = true;
        Mcr thirdLims = getPlot(2).getVertAxis().getMcr();
        // Takes the larger magnitude of the current axis ends, rounded: an axis from -3.4 to 7.6
        // gives 8.
        float dy = Math.round(java.lang.Math.max(java.lang.Math.abs(thirdLims.ly), java.lang.Math.abs(thirdLims.uy)));
        // Never below the stored floor: with thirdMaximum 1.0 the 8 stays, giving -8 to 8, while a
        // floor of 9.6 would give -10 to 10.
        dy = Math.round(java.lang.Math.max(thirdMaximum, dy));
        ((HistoData) getPlot(2).getData()).setMaxHeight(dy);
        ((HistoData) getPlot(2).getData()).setMinHeight(-dy);
        getPlot(2).fit();
    }

    // Y titles have " - " separating the description.
    public void setYTitles(String[] whichData)
    {
        for (int i = 0; i < NUM_FLOWSETS; i++) {
            String yLabel = yAxisLabels[showWhichPlot] + " - " + whichData[i];
            flowSet[i].getPlot().setAxisLabels(null, yLabel, false);
        }
    }

    public void addOptions(JPanel options) {
        // The options panel is built through set 2, but it is given all three plots and applies
        // its style settings to each of them.
        flowSet[2]
                .addPlotStyleOptions(options, frame, legend,
                        new HistoPlot[] { flowSet[0].getPlot(), flowSet[1].getPlot(), flowSet[2].getPlot() },
                        barColors, lineColors, true);
    }

    private static JSplitPane makeASplit(JComponent top, JComponent bottom) {
        JSplitPane split = new ConsequenceSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
        split.setOneTouchExpandable(true);
        // Neutral default; both callers override the weight.
        split.setResizeWeight(0.0);
        split.setDividerSize(11);
        return split;
    }

    public void setStemName(String stemName) { this.stemName = stemName; }

    /**
     * The dialog is given the outer split, so the saved image holds all three plots; the chosen
     * folder is stored for the next save.
     */
    public void pngOutput() {
        java.util.List<SaveFileFilter> filters = new ArrayList<SaveFileFilter>();
        SaveFileFilter PngFileFilter = new SaveFileFilter("PNG image file (*.png)", ".png", FileFormat.PNG);
        filters.add(PngFileFilter);
        String savePath = Configuration.getSingleton().getItem("app.save.image.dir");

        SaveImageDialog sd = new SaveImageDialog(
                split,
                RESOURCES.getString("PNG_PLOT_PROMPT"), "flowgrams_" + stemName, savePath, filters, split);

        savePath = sd.getSavedPath();
        Configuration.getSingleton().saveItem("app.save.image.dir", savePath);
    }

    /**
     * The frame title becomes the comment and the main window title becomes the file title; the
     * chosen folder is stored for the next save.
     */
    public void tsvOutput() {
        String comment = frame.getTitle();
        java.util.List<FileFilter> filters = new ArrayList<FileFilter>(2);
        filters.add(SaveTextDialog.CSV_FILE_FILTER);
        filters.add(SaveTextDialog.TSV_FILE_FILTER);
        String savePath = Configuration.getSingleton().getItem("app.save.text.dir");
        String title = AllGlobal.mainFrame.getTitle();
        SaveTextDialog sd = new SaveTextDialog(
                this,
                RESOURCES.getString("TSV_PLOT_PROMPT"), true,
                comment, title,
                locComments, "flowgrams_" + stemName, savePath, filters, this);
        savePath = sd.getSavedPath();
        Configuration.getSingleton().saveItem("app.save.text.dir", savePath);
    }

    /**
     * Header lines are printed as they are, then each plot's title, data and a blank line; an
     * IOException on one plot is logged and the next plot is still written.
     */
    public void writeOld(PrintWriter opw, FileFormat format, java.util.List<String> header) {
        if (header != null) {
            for (String hs : header)
                opw.println(hs);
        }
        List<String> emptyHeader = new ArrayList<String>();
        for (int i = 0; i < NUM_FLOWSETS; i++) {
            try {
                opw.println(flowSet[i].getPlot().getTitle());
                flowSet[i].getPlot().write(opw, format, emptyHeader);
                opw.println();
            } catch (IOException e) {
                log.warn(e.getMessage(), e);
            }
        }
    }

    /**
     * Header and title rows go through the CSV wrapper using the first character of the format's
     * delimiter, while each plot writes its data straight to the same PrintWriter.
     */
    @Override
    public void write(PrintWriter opw, FileFormat format, java.util.List<String> header) {
        CSVWriterWrapper wrapper = new CSVWriterWrapper(opw, format.getDelimiter().charAt(0));
        if (header != null) {
            for (String s : header)
                wrapper.writeNext(new String[] { s });
        }
        List<String> emptyHeader = new ArrayList<String>();
        for (int i = 0; i < NUM_FLOWSETS; i++) {
            try {
                wrapper.writeNext(new String[] { flowSet[i].getPlot().getTitle() });
                flowSet[i].getPlot().write(opw, format, emptyHeader);
                wrapper.writeNext(new String[] { "" });
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        }
    }

    @Override public String toString() {
        return "TriFlowgram[]";
    }

    /**
     * Releases the layout's plot list, the three sets, the tracker, the legend and both splits;
     * after it the tracker and split fields are null.
     */
    @Override
    public void finalize() {
        SplitPaneBigLayout splay = (SplitPaneBigLayout) getLayout();
        splay.clearPlots();
        if (flowSet != null) {
            for (FlowgramSet aFlowset : flowSet)
                aFlowset.finalize();
        }
        mouseTracker.removeAll();
        tracker.finalize();
        mouseTracker = null;
        tracker = null;
        legend.finalize();
        frame = null;
        splitTop.removeAll();
        split.removeAll();
        splitTop = null;
        split = null;
        // A Throwable from the superclass is logged rather than rethrown.
        try {
            super.finalize();
        } catch (Throwable t) {
            log.error(t.getMessage(), t);
        }
    }
}
