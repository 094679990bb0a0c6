/*
 * Builds a Swing panel that shows a histogram of well signal values for one flow and one signal
 * combination, together with a summary of its non-empty bars, a flow table, radio buttons for the
 * signal type and a toolbox. Construction first loads histogram data on the calling thread, then
 * creates the plot before the summary, table, options and toolbox, because those later panes read
 * or target the plot. Choosing a table row changes currentFrame, and choosing a radio button
 * changes currentSignalKeyCombo. Both paths go through setNewData, which rebuilds the histogram
 * data, labels, default limits and summary. Per-combo default y limits are computed once and
 * reused on every data change and by fitDefault.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.gui.image.FrameTableModel;
import com.melsato.analysis.gui.image.ImageTab;
import com.melsato.analysis.gui.util.MarginPanel;
import com.melsato.analysis.gui.util.Mcr;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.SGScrollPane;
import com.melsato.analysis.gui.util.SavePngDialog;
import com.melsato.analysis.gui.util.SaveTSVDialog;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.gui.util.TitledPanel;
import com.melsato.analysis.gui.util.ToolboxLayout;
import com.melsato.analysis.gui.wells.WellsTab;
import com.melsato.analysis.image.FrameRecord;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoDatable;
import com.melsato.analysis.plot.HistoPlot;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.plot.RoundUtil;
import com.melsato.analysis.wells.SequenceKey;
import com.melsato.analysis.wells.SequenceKeys;
import com.melsato.analysis.wells.SignalKeyCombo;
import com.melsato.analysis.wells.WellDataRecord;
import com.melsato.analysis.wells.WellHistogramData;
import com.melsato.analysis.wells.WellLoader;
import com.melsato.analysis.wells.Wells;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SignalsTab extends TitledPanel {
    private final Resources resources = ResourceFactory.get(getClass());
    private static final Resources RESOURCES_ANALYSIS = ResourceFactory.get(Utilities.class);
    private final ImageTab imageTab;
    /**
     * Row index in the flow table, also used as the flow index when histograms are fetched; starts
     * at 0 to match the row the table selects first.
     */
    private int currentFrame = 0;
    /**
     * Ordinal from SignalKeyCombo.ordinal(sequenceKeyIndex, signalType), used to index
     * yaxisDefaultLimit and to pick labels and histograms.
     */
    private int currentSignalKeyCombo = 0;
    /**
     * Data most recently handed to the plot; defaultLimits may raise its x maximum, so it must be
     * set before defaultLimits runs.
     */
    private HistoData currentData;
    /**
     * One upper y limit per signal combo ordinal, sized SignalKeyCombo.size(); stays null until
     * makeHisto first calls findDefaultYLims.
     */
    private float yaxisDefaultLimit[] = null;
    // y-axis limit used when there are too few flows to compute a default
    private final float yaxisDunno = 1000.0f;

    private JPanel wins;
    private HistoPlot histoplot;
    private MouseTracker trackerTop;
    private JTable table;
    private FrameTableModel tableModel;
    private SGScrollPane tableScroller;

    private JPanel options;
    private ButtonGroup optionRadioGroup;

    private JPanel toolbox;

    private JPanel sumTable;
    private SGScrollPane sumScroller;
    public SignalsTab(ImageTab imageTab) {
        super(false, MarginPanel.noInsets);
        this.imageTab = imageTab;
        setTitle(RESOURCES_ANALYSIS.getString("SIGNALS"));
        removeBorder();
        init();
    }

    private void init() {
        // Panes: histogram plot, frame table, summary, options and toolbox.
        {  // Load the histogram data.
            // Fresh object used only as the key that identifies this load in the shared progress
            // model.
            Object loadProgressKey = new Object();
            WellLoader wellLoader = new WellLoader(SGGlobal.wells, WellLoader.Mode.LoadHistogramData);
            AllGlobal.progressModel.start(loadProgressKey, false);
            AllGlobal.progressModel.setText(loadProgressKey, resources.getString("SIGNALS_LOADER_PROGRESS"));
            AllGlobal.progressModel.setProgress(loadProgressKey, 0.0);
            wellLoader.setProgress(AllGlobal.progressModel, loadProgressKey);
            // run() is called directly rather than on another thread, so the constructor blocks
            // until loading ends; only then is the wells object marked as having histogram data.
            wellLoader.run();
            SGGlobal.wells.setHaveHistoData(true);
        }

        wins = new JPanel(); // to hold the individual windows
        PlotSumTabLayout pstl = new PlotSumTabLayout();
        pstl.setSignalsFlag(true);
        wins.setLayout(pstl);
        setContent(wins);
        
        // Histogram Plot
        histoplot = makeHisto(currentSignalKeyCombo, currentFrame);
        if (histoplot != null) {
            histoplot.setBorder(AllGlobal.border);
            wins.add(histoplot, "PLOT");

            trackerTop = new MouseTracker(histoplot, 6);
            MarginPanel mtracker = new MarginPanel(true,8);
            mtracker.setBorder(AllGlobal.border);
            mtracker.setContent(trackerTop);
            mtracker.setName("style:RocheWhiteBackground");
            wins.add(mtracker, "TRACKER");
        }
        // Summary
        sumTable = new JPanel();
        sumTable.setBackground(Color.white);
        sumScroller = new SGScrollPane(sumTable);
        wins.add(sumScroller, "SUMMARY");
        populateSummary();
        // Dataset Table
        makeTable();
        tableScroller = new SGScrollPane(table);
        wins.add(tableScroller, "TABLE");
        // Options
        // if we haven't seen the reference file, we need to set this default here.
        if (AllGlobal.numRegions < 0) {
            AllGlobal.numRegions = SGGlobal.wells.getNumRegions();
        }
        makeOptions();
        makeTools();
    }

    /**
     * Delegates entirely to WellsTab, so this tab has data exactly when the wells tab does.
     */
    static public boolean hasData() {
        return WellsTab.isDataAvailable();
    }

    private void makeOptions() {
        MarginPanel mOptions = new MarginPanel(true,4);
        mOptions.setBorder(AllGlobal.border);
        wins.add(mOptions,"OPTIONS");
        options = new JPanel();
        TableLayout tl = new TableLayout();
        tl.setPadY(0);
        options.setLayout(tl);
        mOptions.setContent(options);
        options.setName("style:RocheWorkingArea");
        int row = 0;
        // Every label and radio button takes the next row in column 0, so the row counter advances
        // on each add.
        options.add(new JLabel(resources.getString("S_SHOW_SHOW"), SwingConstants.LEFT), tlc(row++, 0));
        optionRadioGroup = new ButtonGroup();
        
        // one radio button per sequence key and signal type
        SequenceKey seqKeyList [] = SequenceKeys.getInstance().getSequenceKeyList();
        // For each sequence key this adds a blank spacer row, a centred key label, then one radio
        // button per signal type. All buttons share one ButtonGroup, so only one can be selected
        // across all keys.
        for(int i=0;i<seqKeyList.length; ++i) {
            options.add(new JLabel(" ", SwingConstants.LEFT), tlc(row++, 0)); 
            options.add(new JLabel(seqKeyList[i].getFullNameLabel(), SwingConstants.CENTER), tlc(row++, 0));
            for (SignalKeyCombo.SignalType sigType : SignalKeyCombo.SignalType.values()) {
                JRadioButton option = new JRadioButton(SignalKeyCombo.getTitle(sigType));
                optionRadioGroup.add(option);
                if (SignalKeyCombo.ordinal(i, sigType) == currentSignalKeyCombo) {
                    option.setSelected(true);
                } else {
                    option.setSelected(false);
                }
                // Copied into a final local so the anonymous listener can capture this button's
                // combo ordinal.
                final int comboIndex = SignalKeyCombo.ordinal(i, sigType);
                ActionListener cl = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // Only a button that ends up selected triggers a data change.
                        if (((JRadioButton)ae.getSource()).isSelected()) {
                            setSignalType(comboIndex);
                        }
                    }       
                };
                option.addActionListener(cl);
                options.add(option, tlc(row++, 0));
            }
        }
    }

    /**
     * Refits the plot to its data, then overrides the upper y limit through the plot's limits
     * object with the stored default for the current combo, so the y range matches the initial
     * view while x follows the data.
     */
    public void fitDefault() {
        Mcr curLims = histoplot.getCurLims();
        histoplot.fit();
        curLims.uy = yaxisDefaultLimit[currentSignalKeyCombo];
        histoplot.repaint();
    }

    private void makeTools() {
        toolbox = new JPanel();
        toolbox.setVisible(true);
        toolbox.setLayout(new ToolboxLayout(toolbox, BoxLayout.Y_AXIS));
        toolbox.setName("style:RocheWorkingArea");
        
        // Each button names its target method as a string, so the public methods fitDefault,
        // pngOutputPlot and tsvOutput must keep these exact names.
        toolbox.add(Utilities.createButton(resources.getString("FITDEFAULT_BUTTON_TOOLTIP"), 
                AllGlobal.fitdefaultButtonIcon, this, "fitDefault"));
        // zoom/default
        toolbox.add(Utilities.createButton(resources.getString("FIT_BUTTON_TOOLTIP"), 
                AllGlobal.fitButtonIcon, histoplot, "fit"));
        toolbox.add(Utilities.createButton(resources.getString("ZOOM_IN_BUTTON_TOOLTIP"), 
                AllGlobal.zoomInButtonIcon, histoplot, "zoomInY"));
        toolbox.add(Utilities.createButton(resources.getString("ZOOM_OUT_BUTTON_TOOLTIP"), 
                AllGlobal.zoomOutButtonIcon, histoplot, "zoomOutY"));
        // Blank label that visually separates the view buttons from the output buttons.
        JLabel separator = new JLabel(" ");
        toolbox.add(separator);
        // output
        toolbox.add(Utilities.createButton(resources.getString("PNG_PLOT_TOOLTIP"), 
                AllGlobal.pngButtonIcon,this,"pngOutputPlot"));
        toolbox.add(Utilities.createButton(resources.getString("TSV_PLOT_TOOLTIP"), 
                AllGlobal.tsvButtonIcon,this,"tsvOutput"));
        wins.add(toolbox, "TOOLBOX");
    }

    private void makeTable() {
        table = new JTable();
        table.setVisible(true);
        JScrollPane scroller = new SGScrollPane(table);
        wins.add(scroller, "TABLE");
        populateTable();
    }
    
    /**Generates a list of FrameRecord objects from the flow characters of the loaded wells data.**/
    private List<FrameRecord> makeFrameList() {
        List<FrameRecord> frameList = new ArrayList<FrameRecord>();
        char[] flowChars = WellsTab.getWells().getFlowChars();
        // fewer than 250 flows is treated as a GS20 run
        boolean isGS20 = false;
        // Numbering: with 250 or more flows, numbers start at 5 and rise by 1, except a 'P' flow
        // numbered below 10 adds 3. Flows P,T,A get 5, 8, 9. With fewer flows, numbers start at 9
        // and rise by 2, so P,T,A get 9, 11, 13.
        int flowNum = 5;
        if (flowChars.length < 250) {
            isGS20 = true;
            flowNum = 9;
        }
        for (char fChar : flowChars) {
            String flowName;
            // A 'P' flow is named "PPI"; any other flow character is used as its own name.
            if (fChar == 'P') {
                flowName = "PPI";
            } else {
                flowName = ""+fChar;
            }
            FrameRecord frame = new FrameRecord(flowName,null,flowNum);
            frameList.add(frame);
            if (!isGS20 && fChar == 'P' && flowNum<10) {
                flowNum += 3;
            } else if (!isGS20) {
                ++flowNum; 
            } else {
                flowNum += 2;
            }
        }
        return frameList;
    }

    protected void populateTable() {
        List<FrameRecord> frameList = null;
        // The image tab's frame list is preferred. One is built from the flow characters when
        // there is no image tab or it returns no list.
        if (imageTab != null) {
            frameList = imageTab.getFrameList();
        }
        if (frameList == null) {
            frameList = makeFrameList();
        }
        tableModel = new FrameTableModel(frameList);
        tableModel.setShowWash(false);
        table.setModel(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Row 0 is selected and used for the title, which requires the frame list to have at least
        // one entry.
        table.changeSelection(0, 0, false, false);
        FrameRecord frameRec = tableModel.getFrameRecord(0);
        setTitle(resources.getString("IM_STEP") + ' ' + frameRec.getStep() + ' ' + frameRec.getName());
        
        ListSelectionModel lsm = table.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag are ignored, so the histogram is rebuilt once
                // per final selection.
                if (e.getValueIsAdjusting()) { return; }
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (!lsm.isSelectionEmpty()) {
                    // With single selection, the minimum selected index is the selected row, taken
                    // directly as the flow index.
                    currentFrame = lsm.getMinSelectionIndex();
                    setSignalFlow(currentFrame);
                }
            }
        });
    }

    /**
     * Public entry to show another flow with the current signal combo; the table listener also
     * calls it.
     */
    public void setSignalFlow(int which) {
        currentFrame = which;
        HistoData newdata = makeHistoData(currentSignalKeyCombo, currentFrame);
        setNewData(newdata);
    }

    /**
     * Public entry to show another signal combo for the current flow; the radio buttons call it.
     */
    public void setSignalType(int signalKeyComboIndex) {
        currentSignalKeyCombo = signalKeyComboIndex;
        HistoData newdata = makeHistoData(currentSignalKeyCombo, currentFrame);
        setNewData(newdata);
    }

    private void setNewData(HistoData newdata) {
        // The summary and plot are hidden while data, labels, limits and summary are replaced,
        // then shown again at the end.
        sumTable.setVisible(false);
        histoplot.setVisible(false);
        histoplot.setData(newdata);
        currentData = newdata;
        FrameRecord frameRec = tableModel.getFrameRecord(currentFrame);
        setTitle(resources.getString("IM_STEP") + ' ' + frameRec.getStep() + ' ' + frameRec.getName());
        histoplot.setAxisLabels(SignalKeyCombo.getXLabel(currentSignalKeyCombo), 
                 SignalKeyCombo.getYLabel(SignalKeyCombo.getSignalType(currentSignalKeyCombo)), true); 
        histoplot.setTrackerLabels(
                 UIUtilities.toPrompt(SignalKeyCombo.getMouseTrackerXLabel(SignalKeyCombo.getSignalType(currentSignalKeyCombo))),
                 UIUtilities.toPrompt(resources.getString("S_HISTO_YTRACKER"))); 
        defaultLimits(histoplot);
        // Run after the plot's tracker labels change so the tracker shows the new prefixes.
        trackerTop.updatePrefix();
        populateSummary();
        sumTable.setVisible(true);
        histoplot.setVisible(true);
    }

    /**
     * Makes the x upper limit at least the combo's minimum, raising both the data's x maximum and
     * the current limit. If ux is 50 and the minimum is 100, both become 100. The y upper limit is
     * always reset to the stored default.
     */
    private void defaultLimits(HistoPlot plot) {
        Mcr curLims = plot.getCurLims();
        if (curLims.ux < SignalKeyCombo.getXaxisMinLimit(currentSignalKeyCombo)) {
            currentData.setXmax(SignalKeyCombo.getXaxisMinLimit(currentSignalKeyCombo));
            curLims.ux = SignalKeyCombo.getXaxisMinLimit(currentSignalKeyCombo);
        }
        curLims.uy = yaxisDefaultLimit[currentSignalKeyCombo];
    }

    private HistoData makeHistoData(int whichPlot, int whichFlow) {
        Wells wells = WellsTab.getWells();
        // Returns null when no wells are loaded; callers pass this result straight to the plot.
        if (wells == null) { // this might happen if we try to draw before WellsTab data is available
            return null;
        }
        WellHistogramData whd = wells.getHistogram(whichPlot, whichFlow);

        // Capacity comes from the full record array, but null records are skipped, so the vector
        // may hold fewer bars.
        Vector<HistoRec> bars = new Vector<HistoRec>(whd.getData().length);
        for (WellDataRecord wellData : whd.getData()) {
            if (wellData != null) {
                bars.add(new HistoRec(wellData.getX(), wellData.getHeight()));
            }
        }
        return new HistoData(bars, whd.getBinSize());
    }

    // Default y-axis limit per signal combo: two thirds of the average
    // maximum histogram height over flows 6 to 9, rounded.
    private void findDefaultYLims() {
        int startFlow = 6;
        int numToAvg = 4;
        yaxisDefaultLimit = new float[SignalKeyCombo.size()];
        for (int comboIndex = 0; comboIndex < SignalKeyCombo.size(); comboIndex++) {

            // With fewer than 10 flows, flows 6 to 9 cannot all be read, so every combo gets the
            // fixed fallback of 1000.
            if (SGGlobal.wells.getNumFlows() < (startFlow + numToAvg)) {
                yaxisDefaultLimit[comboIndex] = yaxisDunno;
            } else {
                float sum = 0.0f;
                // Example: maximum heights 300, 330, 270 and 300 average 300. Two thirds of that
                // gives 200, which is then rounded by RoundUtil with a tolerance of 5% of the
                // value, here 10.
                for (int flow = startFlow; flow < (startFlow + numToAvg); flow++) {
                    WellHistogramData hd = SGGlobal.wells.getHistogram(comboIndex, flow);
                    sum += hd.getMaxHeight();
                }
                sum /= numToAvg;
                sum *= 0.666666666666666667;
                yaxisDefaultLimit[comboIndex] = RoundUtil.round(sum, 0.05f*sum);
                // We end up with a value of 0.0 in some cases:
                if (yaxisDefaultLimit[comboIndex] < 1.0f) {
                    yaxisDefaultLimit[comboIndex] = 1.0f;
                }
            }
        }
    }

    private HistoPlot makeHisto(int whichPlot, int whichFlow) {

        // The limits are computed lazily on the first plot build and then reused for every later
        // data change.
        if (yaxisDefaultLimit == null) {
            findDefaultYLims();
        }

        HistoData histoData = makeHistoData(whichPlot,whichFlow);
        HistoPlot plot = new HistoPlot(histoData);
        
        plot.addMouseListeners();
        // The x axis is not forced to integer ticks, since bar positions are signal values.
        plot.getHorizAxis().setIntAxis(false);
        plot.setAxisLabels(SignalKeyCombo.getXLabel(currentSignalKeyCombo), 
                 SignalKeyCombo.getYLabel(SignalKeyCombo.getSignalType(currentSignalKeyCombo)), true);
        plot.setTrackerLabels(
                 UIUtilities.toPrompt(SignalKeyCombo.getMouseTrackerXLabel(SignalKeyCombo.getSignalType(currentSignalKeyCombo))),
                 UIUtilities.toPrompt(resources.getString("S_HISTO_YTRACKER"))); 

        plot.setGridLines(true, false);
        plot.setBackground(Color.white);
        currentData = histoData;
        defaultLimits(plot);
        return plot;
    }   
    
    /**
     * Rebuilds the summary from scratch. It shows a title row spanning two columns, a header row,
     * then one row per bar with positive height. Zero bars before the first data are skipped
     * silently. A run of zero bars after data becomes a single blank row before the next data row,
     * so heights 0,2,0,0,3 give rows for bars 1 and 4 with one blank row between them.
     */
    private void populateSummary() {
        sumTable.removeAll();
        sumTable.setLayout(new TableLayout(true, false, 20, 2, 12, 0));
        sumTable.invalidate();
        int row = 0;
        JLabel label = new JLabel(resources.getString("S_SUM_TITLE"), SwingConstants.RIGHT);
        // The title label is kept so the total of all listed heights can be appended once the loop
        // ends.
        JLabel saveFirstLine = label;
        sumTable.add(label, new TableLayoutConstraint(row,0,2));
        row++;
        label = new JLabel(SignalKeyCombo.getMouseTrackerXLabel(SignalKeyCombo.getSignalType(currentSignalKeyCombo)), SwingConstants.RIGHT);
        sumTable.add(label, tlc(row,0));
        label = new JLabel(resources.getString("S_HISTO_YTRACKER"), SwingConstants.RIGHT);
        sumTable.add(label, tlc(row,1));
        row++;
        boolean needBlankLine = false;
        boolean haveFirstData = false;
        // Reads the bars back from the plot rather than from currentData, so the plot must already
        // hold the new data.
        HistoDatable hd = histoplot.getData();
        DecimalFormat dfmt = histoplot.getDecimalFormat();
        double total = 0.0;
        for (int i=0; i<hd.getNumBars(); i++) {
            if (hd.getBarHeight(i) > 0.0f) {
                haveFirstData = true;
                if (needBlankLine) {
                    label = new JLabel(" ");
                    sumTable.add(label, tlc(row,0));
                    row++;
                    needBlankLine = false;
                }
                label = new JLabel(dfmt.format(hd.getBarX(i)),SwingConstants.RIGHT);
                sumTable.add(label, tlc(row,0));
                label = new JLabel(dfmt.format(hd.getBarHeight(i)),SwingConstants.RIGHT);
                sumTable.add(label, tlc(row,1));
                total += hd.getBarHeight(i);
                row++;
            } else {
                if (haveFirstData) {
                    needBlankLine = true;
                }
            }
        }
        saveFirstLine.setText(saveFirstLine.getText() + ' ' + dfmt.format(total));
    }

    protected TableLayoutConstraint tlc(int row, int col) {
        return new TableLayoutConstraint(row,col);
    }

    /**
     * Appends the combo's suggested name fragment to the caller's builder.
     */
    private void setWhatSubstring(StringBuilder sugName) {
        sugName.append(SignalKeyCombo.getSuggestedName(currentSignalKeyCombo));
    }
    
    public void tsvOutput() {
        // The file header comment combines the section name, this tab's title (step and flow name)
        // and the plot title.
        String comment = RESOURCES_ANALYSIS.getString("SIGNALS") + ", " + getTitle() + ", " + histoplot.getTitle();
        StringBuilder sugName = outputName();
        // The suggested file name ends in ".xls" even though the dialog writes tab-separated data.
        sugName.append(".xls");
        new SaveTSVDialog(this, resources.getString("TSV_PLOT_PROMPT"), 
                comment, 
                Utilities.getLocComments(), 
                sugName.toString(),
                histoplot);
    }

    /**
     * Builds "sig_" + step + flow name + "_" + combo name fragment from the currently selected
     * row. Step 5 with flow "T" gives "sig_5T_" followed by the fragment. A builder is returned so
     * callers can append their own extension.
     */
    public StringBuilder outputName() {
        StringBuilder buff = new StringBuilder("sig_");
        FrameRecord frameRec = tableModel.getFrameRecord(currentFrame);
        buff.append(frameRec.getStep()).append(frameRec.getName()).append("_");
        setWhatSubstring(buff); 
        return buff;
    }
            
    public void pngOutputPlot() {
        StringBuilder buff = outputName();
        buff.append(".png");
        new SavePngDialog(resources.getString("PNG_PLOT_PROMPT"), buff.toString(), histoplot);
    }
    
	/**
	 * Returns a fixed string with no state, so two instances print the same.
	 */
	@Override
	public String toString() {
		return "SignalsTab[]";
	}

    
}
