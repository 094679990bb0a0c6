/*
 * Shows a histogram of read lengths or quality values, read from the global base caller parse
 * file, next to a summary table, an options panel and toolbars that save the plot or the summary
 * as PNG or tab-separated files. The constructor builds the summary table, then the histogram for
 * the first sequence key over all regions, then the options and tools. Radio buttons and
 * summary-column selection all lead to showHistogram. It stores the chosen sequence index, metric
 * and region in fields, re-reads the data through makeHistogramData and getHistogramStrings, and
 * refreshes the labels and the summary. The save methods read those same fields to build suggested
 * file names and comments.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.WriteTSVable;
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
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoPlot;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.wells.SequenceKey;
import com.melsato.analysis.wells.SequenceKeys;
import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserFileException;
import com.melsato.parser.ParserGroup;
import com.melsato.parser.ParserKeyword;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Content sits in wins, laid out by PlotSumTabLayout under the names SUMMARY, PLOT, TRACKER,
 * OPTIONS, TOOLBOX and TOOLBOX2; PLOT and TRACKER are added only when a histogram could be built.
 */
public class ReadLenTab extends TitledPanel {
    private static final Log LOG = LogFactory.getLog(ReadLenTab.class);
    private static final Resources RESOURCES = ResourceFactory.get(ReadLenTab.class);

    private JPanel wins;
    private ReadLenTabSum sumTable;
    private JScrollPane sumScroller;
    private HistoPlot histogram;
    private MouseTracker tracker;
    private JPanel options;
    private JPanel toolbox;
    /**
     * Index into seqKeys of the sequence being shown. It starts at 0, the same sequence
     * makeHistogram uses, and is read by the file-name, comment and summary code.
     */
    private int showWhatSequence;
    private ShowMetric metricChoice = ShowMetric.ReadLength;
    /**
     * Loaded once in the constructor and used in order for the sequence radio buttons, so button i
     * selects seqKeys[i].
     */
    private SequenceKey[] seqKeys;
    
    /**
     * Each metric carries the resource key of its radio button label and the smallest upper x
     * limit the plot keeps: 100 for read length, 50 for quality.
     */
    public enum ShowMetric {
        ReadLength("L_SHOW_READLEN", 100),
        Quality("L_SHOW_QUALITY", 50);
        
        private final String labelResource;
        private final int minimumXLimit;

        private ShowMetric(final String labelResource, final int minimumXLimit) {
            this.labelResource = labelResource;
            this.minimumXLimit = minimumXLimit;
        }
        
        public String getLabel() {
            return RESOURCES.getString(labelResource);
        }

        public int getMinimumXLimit() {
            return minimumXLimit;
        }
    }

    /**
     * Region number as text, such as "2", or empty for all regions. It is matched against each
     * region group's region argument and appears in the x axis label.
     */
    private String selectedRegion = "";
    
    public ReadLenTab() {
        super(false, MarginPanel.noInsets);
        // Must be set before makeHistogram and makeOptions run, since both index it.
        seqKeys = SequenceKeys.getInstance().getSequenceKeyList();
        removeBorder();
        setTitle(RESOURCES.getString("READLEN_METRICS_TOOLTIP"));
        
        wins = new JPanel();
        wins.setLayout(new PlotSumTabLayout());
        setContent(wins);

        // Make and add summary table
        sumTable = new ReadLenTabSum(this);
        sumScroller = new SGScrollPane(sumTable);
        wins.add(sumScroller, "SUMMARY");

        // Make and add histogram
       histogram = makeHistogram();
        // The histogram is null when the base caller file has no usable data, and then the plot,
        // tracker and its mouse handling are left out, and showHistogram then rebuilds only the
        // summary.
        if (histogram != null) {
            histogram.setBorder(AllGlobal.border);
            wins.add(histogram, "PLOT");

            tracker = new MouseTracker(histogram, 7);
            MarginPanel mtracker = new MarginPanel(true, 4);
            mtracker.setBorder(AllGlobal.border);
            mtracker.setContent(tracker);
            mtracker.setName("style:RocheWhiteBackground");
            wins.add(mtracker, "TRACKER");
        }

        makeOptions();
        makeTools();

        // Clicking a summary column narrows the histogram to that region, keeping the current
        // sequence and metric. An index outside the region list, including -1 for no selection,
        // returns to all regions.
        sumTable.addPropertyChangeListener(
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        if (evt.getPropertyName().equals(ReadLenTabSum.SELECTED_COLUMN)) {
                            int column = sumTable.getSelectedColumn();
                            if(column < 0 || column >= sumTable.getRegionNames().size()) {
                                // Column selection was cleared
                                selectedRegion = "";
                            } else {
                                // Columns map to regions one-based: column 0 becomes region "1",
                                // column 2 becomes "3".
                                selectedRegion = ((column + 1) + "");
                            }
                            showHistogram(showWhatSequence, metricChoice, selectedRegion);
                        }
                    }
                }
        );

        // Deferred to the event queue so the scroll runs after the table has been laid out and the
        // scrollbar has its real range.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    // Scroll the summary table all the way to the right.
                    JScrollBar sb = sumScroller.getHorizontalScrollBar();
                    // The loop repeats because the maximum can grow as the table finishes laying
                    // out after the first setValue. The value stops at the maximum less the
                    // visible amount, so that is the end to reach.
                    while (sb.getValue() < sb.getMaximum() - sb.getVisibleAmount()) {
                        sb.setValue(sb.getMaximum());
                    }
                }
            }
        );
    }

    /**
     * True only when both the filter metrics map and the parsed base caller file are loaded; it
     * does not check that the file holds any histogram groups.
     */
    public static boolean hasData() {
        return (SGGlobal.filterMetricsMap != null)
                && (SGGlobal.baseCaller != null);
    }

    /**
     * Builds the plot toolbar (fit, zoom in and out on y, PNG and TSV of the plot) and a second
     * toolbar for PNG and TSV of the summary. The method-name strings given with this as target
     * match the public output methods below by name, so the two must change together.
     */
    private void makeTools() {
        toolbox = new JPanel();
        toolbox.setVisible(true);
        toolbox.setLayout(new ToolboxLayout(toolbox, BoxLayout.Y_AXIS));
        toolbox.setName("style:RocheWorkingArea");
        toolbox.add(Utilities.createButton(RESOURCES.getString("FIT_BUTTON_TOOLTIP"),
                AllGlobal.fitButtonIcon, histogram, "fit"));
        toolbox.add(Utilities.createButton(RESOURCES.getString("ZOOM_IN_BUTTON_TOOLTIP"),
                AllGlobal.zoomInButtonIcon, histogram, "zoomInY"));
        toolbox.add(Utilities.createButton(RESOURCES.getString("ZOOM_OUT_BUTTON_TOOLTIP"),
                AllGlobal.zoomOutButtonIcon, histogram, "zoomOutY"));
        // A blank label spaces the view controls from the export buttons.
        JLabel separator = new JLabel(" ");
        toolbox.add(separator);
        toolbox.add(Utilities.createButton(RESOURCES.getString("PNG_PLOT_TOOLTIP"),
                AllGlobal.pngButtonIcon, this, "pngOutputPlot"));
        toolbox.add(Utilities.createButton(RESOURCES.getString("TSV_PLOT_TOOLTIP"),
                AllGlobal.tsvButtonIcon, this, "tsvOutputPlot"));
        wins.add(toolbox, "TOOLBOX");

        JPanel toolbox2 = new JPanel();
        toolbox2.setVisible(true);
        toolbox2.setLayout(new ToolboxLayout(toolbox2, BoxLayout.Y_AXIS));
        toolbox2.add(Utilities.createButton(RESOURCES.getString("PNG_SUM_TOOLTIP"),
                AllGlobal.pngButtonIcon, this, "pngOutputSummary"));
        toolbox2.add(Utilities.createButton(RESOURCES.getString("TSV_SUM_TOOLTIP"),
                AllGlobal.tsvButtonIcon, this, "tsvOutputSummary"));
        wins.add(toolbox2, "TOOLBOX2");
    }

    /**
     * Builds two radio groups, one per ShowMetric and one per sequence key. Each listener passes
     * its own choice and the other current field, so switching metric keeps the sequence and
     * region, and switching sequence keeps the metric and region.
     */
    private void makeOptions() {
        MarginPanel moptions = new MarginPanel(true, 4);
        moptions.setBorder(AllGlobal.border);
        wins.add(moptions, "OPTIONS");
        options = new JPanel();
        TableLayout tl = new TableLayout();
        tl.setPadY(0);
        options.setLayout(tl);
        moptions.setContent(options);
        options.setName("style:RocheWorkingArea");

        int row = 0;
        options.add(new JLabel(RESOURCES.getString("WELLS_SHOW_SHOW"), JLabel.LEFT), new TableLayoutConstraint(row, 0));
        ++row;

        ButtonGroup optionRadioGroup = new ButtonGroup();
        for (final ShowMetric choice : ShowMetric.values()) {
            JRadioButton option = new JRadioButton(choice.getLabel());
            optionRadioGroup.add(option);
            if (choice == metricChoice) {
                option.setSelected(true);
            } else {
                option.setSelected(false);
            }
            ActionListener cl = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // A click on the already selected button also passes this check and rebuilds
                    // the same view.
                    if (((JRadioButton) ae.getSource()).isSelected()) {
                        showHistogram(showWhatSequence, choice, selectedRegion);
                    }
                }
            };
            option.addActionListener(cl);
            options.add(option, new TableLayoutConstraint(row, 0));
            ++row;
        }

        options.add(new JLabel(RESOURCES.getString("WELLS_SHOW_SHOW"), JLabel.LEFT), new TableLayoutConstraint(row, 0));
        ++row;

        optionRadioGroup = new ButtonGroup();
        for (int i = 0;  i < seqKeys.length;  ++i) {
            JRadioButton option = new JRadioButton(seqKeys[i].getFullNameLabel());
            optionRadioGroup.add(option);
            if (i == showWhatSequence) {
                option.setSelected(true);
            } else {
                option.setSelected(false);
            }
            // Copied to a final local so each listener keeps its own index.
            final int seqIndex = i;
            ActionListener cl = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (((JRadioButton) ae.getSource()).isSelected()) {
                        showHistogram(seqIndex, metricChoice, selectedRegion);
                    }
                }
            };
            option.addActionListener(cl);
            options.add(option, new TableLayoutConstraint(row, 0));
            ++row;
        }
    }

    /**
     * Stores the new choices in the fields before building, because setHistogramLabels,
     * setSugFileNameData and the summary read metricChoice and showWhatSequence from the fields
     * rather than from arguments.
     */
    private void showHistogram(int newShowSeq, ShowMetric newShowMetric, String region) {
        selectedRegion = region;
        if (histogram == null) {
            // Without a plot the choice only rebuilds the summary.
            showWhatSequence = newShowSeq;
            metricChoice = newShowMetric;
            sumTable.setShow(showWhatSequence, metricChoice, this);
            return;
        }
        // Hides the panel while data, limits and labels are swapped so no half-updated state is
        // painted; both are shown again at the end.
        wins.setVisible(false);
        histogram.setVisible(false);
        showWhatSequence = newShowSeq;
        metricChoice = newShowMetric;
        String seq = seqKeys[showWhatSequence].getName();
        String metric = "lengthHistogram";
        if (metricChoice == ShowMetric.Quality) {
            metric = "qualityHistogram";
        }

        // The metric picks both the subgroup name and the bin keyword read inside it:
        // lengthHistogram with lengthCount, or qualityHistogram with qualityBinCount.
        String binKeyword = "lengthCount";
        if (metricChoice == ShowMetric.Quality) {
            binKeyword = "qualityBinCount";
        }

        HistoData data = makeHistogramData(metric, seq, binKeyword, region);
        histogram.setData(data);
        // If the data ends below the metric's minimum, the x range is stretched to it. For read
        // length with bars up to 80, the data's xmax and the current upper limit both become 100,
        // so short data still draws on a readable axis.
        Mcr curLims = histogram.getCurLims();
        if (curLims.ux < metricChoice.getMinimumXLimit()) {
            data.setXmax(metricChoice.getMinimumXLimit());
            curLims.ux =  metricChoice.getMinimumXLimit();
        }

        setHistogramLabels(histogram, seqKeys[showWhatSequence], region);

        if (metricChoice == ShowMetric.ReadLength) {
            histogram.setTrackerLabels(UIUtilities.toPrompt(RESOURCES.getString("L_HISTO_XTRACKER")),
                    UIUtilities.toPrompt(RESOURCES.getString("L_HISTO_YTRACKER")));
        } else {
            histogram.setTrackerLabels(UIUtilities.toPrompt(RESOURCES.getString("L_HISTO_XTRACKER_QUAL")),
                    UIUtilities.toPrompt(RESOURCES.getString("L_HISTO_YTRACKER")));
        }
        // tracker is non-null here because the constructor creates it together with histogram; it
        // is updated after the tracker labels are set.
        tracker.updatePrefix();

        sumTable.setShow(showWhatSequence, metricChoice, this);

        histogram.setVisible(true);
        wins.setVisible(true);
    }

    /**
     * Builds the first plot for seqKeys[0], read length, all regions; metricChoice starts as
     * ReadLength, so the labels agree. Returns null whenever makeHistogramData does.
     */
    private HistoPlot makeHistogram() {
        HistoData data = makeHistogramData("lengthHistogram", seqKeys[0].getName(), "lengthCount", "");
        if (data == null) {
            return null;
        }
        HistoPlot plot = new HistoPlot(data);
        plot.setGridLines(true, false);
        plot.setBackground(Color.white);
        plot.addMouseListeners();

        setHistogramLabels(plot, seqKeys[0], "");
        plot.setTrackerLabels(UIUtilities.toPrompt(RESOURCES.getString("L_HISTO_XTRACKER")),
                UIUtilities.toPrompt(RESOURCES.getString("L_HISTO_YTRACKER")));

        return plot;
    }

    /**
     * The x label follows the metricChoice field, not an argument, so that field must already hold
     * the new metric. Read length with region "2" gives the read length axis text plus ", Region
     * 2"; an empty region gives ", Total". The y label says library or control reads by the key's
     * type.
     */
    private void setHistogramLabels(HistoPlot plot, SequenceKey seq, String region) {
        String xAxisLabel = (metricChoice == ShowMetric.ReadLength) ?
                RESOURCES.getString("L_HISTO_XAXIS") :
                RESOURCES.getString("L_HISTO_XAXIS_QUAL");
        if(region.length() > 0) {
            xAxisLabel += ", Region " + region;
        }
        else {
            xAxisLabel += ", Total";
        }

        String yAxisLabel = "Number of ";
        if (seq.getType() == SequenceKey.Type.library) {
            yAxisLabel += "Library Reads";
        } else {
            yAxisLabel += "Control Reads";
        }
        plot.setAxisLabels(xAxisLabel, yAxisLabel, true);
    }

    /**
     * Get data for histogram from the base caller file.
     *
     * @param histogram  Name of histogram, e.g. "lengthHistogram" or "qualityHistogram"
     * @param sequence   Name of sequence for histogram
     * @param binKeyword Name of bin keywords, e.g. "lengthCount" or "qualityBinCount"
     * @param region     Region to use, or empty for all regions
     *
     * @return HistoData with histogram for the given sequence, or null if there is no data
     */
    public HistoData makeHistogramData(String histogram, String sequence, String binKeyword, String region) {
        // The parse file is walked as groups named regionKey, each holding key keywords and
        // histogram subgroups.
        String regionKey = "regionKey";
        String keys = "key";

        List<String> raw = getHistogramStrings(SGGlobal.baseCaller, regionKey, histogram, keys, sequence, binKeyword, region);
        if (raw == null) {
            return null;
        }
        // Rows arrive as "x,count" strings. Rows with the same x text, from several regions or
        // several matching keys, are summed into one bar: "45,10" then "45,5" give one bar at 45
        // with height 15. Bars keep the order in which each x first appears, and matching is by
        // text, so "45" and "45.0" stay apart.
        List<HistoRec> bars = new Vector<HistoRec>(raw.size());
        Map<String, HistoRec> map = new HashMap<String, HistoRec>(raw.size());
        for (String s : raw) {
            String[] splat = s.split(",");
            float x = Float.parseFloat(splat[0]);
            float height = (float)Double.parseDouble(splat[1]);
            if (map.containsKey(splat[0])) {
                HistoRec hr = map.get(splat[0]);
                hr.setHeight(hr.getHeight() + height);
                continue;
            }
            HistoRec hr = new HistoRec(x, height);
            map.put(splat[0], hr);
            bars.add(hr);
        }
        map.clear();
        // The bar step is about one per hundred bars and never below 1: 250 bars give round(2.5) =
        // 3, and 40 bars give 0, raised to 1.
        int barDelta = Math.round(bars.size() / 100f);
        if (barDelta < 1) {
            barDelta = 1;
        }
        return new HistoData(bars, barDelta);
    }

    /**
     * Collects "x,count" strings for the given histogram and sequence from every regionKey group,
     * or only from groups whose region matches. Returns null when there is no file or a parser
     * error escapes the group loop. A file with no matching groups gives an empty list, which
     * makeHistogramData turns into empty data, not null.
     */
    private List<String> getHistogramStrings(ParserFile pfile, String regionKey, String histogram, String keys, String sequence, String binKeyword, String region) {
        if (pfile != null) {
            List<String> ans = new Vector<String>();
            try {
                ParserGroup parse1 = pfile.getFirstGroup(regionKey);
                if (parse1 != null) {
                    do {
                        // A continue in this do-while jumps to its condition, so a group that does
                        // not match, or has no region argument, is skipped and the next group is
                        // read. The comparison trims and ignores case.
                        if(region.length() > 0) {
                            try {
                                if (!parse1.getArgumentString("region").trim().equalsIgnoreCase(region)) {
                                    continue;
                                }
                            } catch (ParserFileException e) {
                                continue;
                            }
                        }

                        try {
                            // Key keywords and histogram subgroups are paired by position: the nth
                            // key names the sequence of the nth subgroup, so the subgroup cursor
                            // advances once per key whether or not the key matches.
                            ParserKeyword keyKeyword = parse1.getFirstKeyword(keys);
                            ParserGroup parse2;
                            boolean firstTime = true;
                            while (keyKeyword != null) {
                                String condValue = keyKeyword.getArgumentString(0);
                                if (firstTime) {
                                    parse2 = parse1.getFirstSubGroup(histogram);
                                    firstTime = false;
                                } else {
                                    parse2 = parse1.getNextSubGroup(histogram);
                                }
                                // A prefix match: a key counts when its first argument starts with
                                // the sequence name.
                                if (condValue.startsWith(sequence)) {
                                    boolean gotOne = true;
                                    do {
                                        ParserKeyword parse3 = parse2.getFirstKeyword(binKeyword);
                                        do {
                                            // Each bin keyword adds its first two arguments as
                                            // "x,count" until getNextKeyword returns null.
                                            ans.add(parse3.getArgument(0).getArgumentString() + ',' +
                                                    parse3.getArgument(1).getArgumentString());
                                        } while ((parse3 = parse2.getNextKeyword(binKeyword)) != null);
                                    } while (!gotOne && (parse2 = parse1.getNextSubGroup(histogram)) != null);
                                }
                                keyKeyword = parse1.getNextKeyword(keys);
                            }
                        } catch (Exception e) {
                            LOG.warn(e.getMessage(), e);
                        }
                    }
                    while ((parse1 = pfile.getNextGroup(regionKey)) != null);
                }
                return ans;
            } catch (Exception e) {
                LOG.warn(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Suggests a name such as readlen_ plus the full sequence name plus _plot.png, from the
     * current metric and sequence; the dialog renders the histogram.
     */
    public void pngOutputPlot() {
            StringBuilder buff = new StringBuilder();
            setSugFileNameData(buff);
            buff.append("_plot.png");
            new SavePngDialog(RESOURCES.getString("PNG_PLOT_PROMPT"),
                buff.toString(), histogram);
    }

    /**
     * Same naming as the plot, ending in _sum.png; the dialog renders the summary table.
     */
    public void pngOutputSummary() {
        StringBuilder buff = new StringBuilder();
        setSugFileNameData(buff);
        buff.append("_sum.png");
        new SavePngDialog(RESOURCES.getString("PNG_SUM_PROMPT"), buff.toString(), sumTable);
    }

    /**
     * Appends the metric prefix and the current sequence's full name; callers add the suffix and
     * extension.
     */
    private void setSugFileNameData(StringBuilder buffer) {
        switch (metricChoice) {
            case Quality:
                buffer.append("quality_");
                break;
            default:
                buffer.append("readlen_");
                break;
        }
        buffer.append(seqKeys[showWhatSequence].getFullName());
    }

    /**
     * The comment joins the tab title and the plot title; the file name ends in _plot.xls for the
     * tab-separated data.
     */
    public void tsvOutputPlot() {
        String comment = getTitle() + ", " + histogram.getTitle();
        StringBuilder suggestedFileName = new StringBuilder();
        setSugFileNameData(suggestedFileName);
        suggestedFileName.append("_plot.xls");
        new SaveTSVDialog(this, RESOURCES.getString("TSV_PLOT_PROMPT"),
                comment, Utilities.getLocComments(),
                suggestedFileName.toString(), histogram);
    }

    /**
     * Builds the name here instead of through setSugFileNameData so the same switch can add the
     * matching axis text to the comment. The summary table's layout is cast to WriteTSVable, so
     * that layout must implement it or the cast throws.
     */
    public void tsvOutputSummary() {
        StringBuilder comment = new StringBuilder();
        comment.append(getTitle()).append(", ");
        StringBuilder suggestedFileName = new StringBuilder();
        switch (metricChoice) {
            case Quality:
                suggestedFileName.append("quality_");
                comment.append(RESOURCES.getString("L_HISTO_XAXIS_QUAL")).append(", ");
                break;
            default:
                suggestedFileName.append("readlen_");
                comment.append(RESOURCES.getString("L_HISTO_XAXIS")).append(", ");
                break;
        }
        suggestedFileName.append(seqKeys[showWhatSequence].getFullName()
            + "_sum.xls");
        // The comment uses the sequence's short name, while the file name uses its full name.
        comment.append(seqKeys[showWhatSequence].getName());
        new SaveTSVDialog(this, RESOURCES.getString("TSV_SUM_PROMPT"),
                comment.toString(), Utilities.getLocComments(), suggestedFileName.toString(),
                (WriteTSVable) sumTable.getLayout());
    }

    public String toString() {
        return "ReadLenTab[]";
    }
}
