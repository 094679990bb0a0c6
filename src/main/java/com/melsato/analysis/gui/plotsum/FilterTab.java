/*
 * Builds a Swing tab for filter metrics that holds a summary table, a histogram clump plot drawn
 * from that table's data, a mouse tracker for the plot, an options panel and export toolboxes. The
 * constructor creates the table first and then builds the plot from the table's clumps, category
 * positions and category names. Options and tools are built after the plot. Picking a sequence
 * radio button or toggling a region checkbox calls setShowWhat, which passes the choice to the
 * table, links the legend again and gives the plot new clumps and a new y-axis label. The field
 * showWhatSequence indexes seqKeys and is shared by the options, the plot labels and the suggested
 * export file names.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.WriteTSVable;
import com.melsato.analysis.gui.util.MarginPanel;
import com.melsato.analysis.gui.util.SGScrollPane;
import com.melsato.analysis.gui.util.SavePngDialog;
import com.melsato.analysis.gui.util.SaveTSVDialog;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.gui.util.TitledPanel;
import com.melsato.analysis.gui.util.ToolboxLayout;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.analysis.plot.HistoDatable;
import com.melsato.analysis.wells.SequenceKey;
import com.melsato.analysis.wells.SequenceKeys;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Draws the filter metrics tab, with a plot and the summary table.
 */

public class FilterTab extends TitledPanel {


    private final Resources resources = ResourceFactory.get(getClass());

    /**
     * Parent of every sub-panel; each child is added with a name string ("SUMMARY", "PLOT",
     * "TRACKER", "OPTIONS", "TOOLBOX", "TOOLBOX2") that PlotSumTabLayout receives as its
     * constraint.
     */
    private JPanel wins;
    private FilterTabSum sumTable;
    private JScrollPane sumScroller;

    private HistoClumpPlot plot;
    private HistoClumpCategoryMouseTracker tracker;

    private JPanel options;
    /**
     * Region checkboxes in region order; box i supplies showTitrations[i] in setShowWhat.
     */
    private List<JCheckBox> titrationCBoxes = new Vector<>();

    /**
     * Fetched once when the tab is built; radio button i and showWhatSequence both index this
     * array.
     */
    private SequenceKey[] seqKeys = SequenceKeys.getInstance().getSequenceKeyList();

    /**
     * Starts at 0, so the first radio button begins selected and the first key names the initial
     * axis label and file names.
     */
    private int showWhatSequence;


    public FilterTab() {
        super(false, MarginPanel.noInsets);

        removeBorder();

        setTitle(resources.getString("FILTER_METRICS_TOOLTIP"));

        wins = new JPanel();
        wins.setLayout(new PlotSumTabLayout());

        setContent(wins);

        sumTable = new FilterTabSum();
        sumScroller = new SGScrollPane(sumTable);
        wins.add(sumScroller, "SUMMARY");

        // makePlot reads the table's clumps and categories, so sumTable must already exist;
        // makePlot also assigns the plot field itself.
        plot = makePlot();
        if (plot != null) {
            plot.setBorder(AllGlobal.border);
            wins.add(plot, "PLOT");

            tracker = new HistoClumpCategoryMouseTracker(plot, 5);
            MarginPanel mtracker = new MarginPanel(true, 8);
            mtracker.setBorder(AllGlobal.border);
            mtracker.setContent(tracker);
            mtracker.setName("style:RocheWhiteBackground");
            wins.add(mtracker, "TRACKER");

            // Links the table's legend to the plot's histograms. This only happens when a plot was
            // built; setShowWhat links it again after each rebuild of the table.
            sumTable.addLegendHistos(plot);
        }

        // These run after the plot exists because the fit button targets plot and the option
        // listeners call setShowWhat, which uses plot.
        makeOptions();
        makeTools();
    }

    /**
     * Static, so callers can check for loaded filter metrics before building a tab.
     */
    public static boolean hasData() {
        return SGGlobal.filterMetricsMap != null;
    }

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
        ButtonGroup optionRadioGroup = new ButtonGroup();
        options.add(new JLabel(resources.getString("WELLS_SHOW_SHOW"), JLabel.LEFT), new TableLayoutConstraint(row, 0));
        row += 1;
        for (int i = 0; i < seqKeys.length; i++) {
            JRadioButton option = new JRadioButton(seqKeys[i].getFullNameLabel());
            optionRadioGroup.add(option);
            if (i == showWhatSequence) {
                option.setSelected(true);
            } else {
                option.setSelected(false);
            }
            // Copies the loop index into a final local so that each listener keeps its own
            // sequence index.
            final int seqIndex = i;
            ActionListener cl = new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Acts only when the source button is selected after the event.
                    if (((JRadioButton) ae.getSource()).isSelected()) {
                        setShowWhat(seqIndex, titrationCBoxes);
                    }
                }
            };
            option.addActionListener(cl);
            options.add(option, new TableLayoutConstraint(row, 0));
            row += 1;
        }

        // When no region count is stored globally, it is taken from the table's region list and
        // stored for later use. For example, numRegions 0 and three regions give numRegions 3 and
        // the boxes "Region 1" to "Region 3".
        if (AllGlobal.numRegions <= 0 && sumTable.getRegion() != null)
            AllGlobal.numRegions = sumTable.getRegion().size();

        // The heading lines are added only when at least one region checkbox will follow.
        if (AllGlobal.numRegions > 0) {
            options.add(new JLabel(" "), new TableLayoutConstraint(row, 0));
            row += 1;
            options.add(new JLabel("Select regions to"), new TableLayoutConstraint(row, 0));
            row += 1;
            options.add(new JLabel(resources.getString("FM_EVAL_TITRATION")),
                    new TableLayoutConstraint(row, 0));
            row += 1;
        }
        for (int i = 0; i < AllGlobal.numRegions; i++) {

            JCheckBox titrationCBox = new JCheckBox("Region " + (i + 1));
            options.add(titrationCBox, new TableLayoutConstraint(row, 0));
            titrationCBoxes.add(titrationCBox);
            row += 1;
            ChangeListener cl = new ChangeListener() {
                public void stateChanged(ChangeEvent ce) {
                    // Reads showWhatSequence when the event fires, so toggling a region keeps the
                    // sequence that is currently shown.
                    setShowWhat(showWhatSequence, titrationCBoxes);
                }
            };
            titrationCBox.addChangeListener(cl);
        }

    }

    /**
     * Hides wins while the table and plot are rebuilt and shows it again at the end. Region
     * checkboxes are enabled only for library-type keys, but their selections are read and passed
     * to the table in every case.
     */
    private void setShowWhat(int newShowSeq, List<JCheckBox> titrationBoxes) {
        wins.setVisible(false);
        this.showWhatSequence = newShowSeq;
        for (JCheckBox checkBox : titrationBoxes) {
            checkBox.setEnabled(seqKeys[showWhatSequence].getType() == SequenceKey.Type.library);
        }

        String  seq = seqKeys[showWhatSequence].getFullName();
        boolean[] showTitrations = new boolean[titrationBoxes.size()];
        // For example, three boxes with only Region 2 checked give {false, true, false}.
        for (int i = 0; i < titrationBoxes.size(); i++) {
            showTitrations[i] = (titrationBoxes.get(i)).isSelected();
        }
        sumTable.setShow(showWhatSequence, showTitrations);
        // setShow rebuilds the table, so the legend is linked to the plot again here.
        sumTable.addLegendHistos(plot);

        List<HistoDatable> clumps = sumTable.getClumps();
        plot.setClumps(clumps);
        plot.setAxisLabels(resources.getString("L_REGION"),
                resources.getString("FM_YAXIS") + " - " + seq,
                true);
        wins.setVisible(true);
    }

    /**
     * Uses the table's current clumps together with the category x positions and names, which are
     * read only here. setShowWhat later replaces only the clumps and labels.
     */
    private HistoClumpPlot makePlot() {
        List<HistoDatable> clumps = sumTable.getClumps();
        float[] categoryX = sumTable.getCategoryX();
        String[] categories = sumTable.getCategories();
        plot = new HistoClumpPlot(clumps, categoryX, categories, FilterTabSum.MOUSE_LABELS);
        String seq = seqKeys[showWhatSequence].getFullName();
        plot.setAxisLabels(resources.getString("L_REGION"),
                resources.getString("FM_YAXIS") + " - " + seq,
                true);
        plot.setGridLines(true, false);
        plot.setBackground(Color.white);
        plot.addMouseListeners();
        return plot;
    }

    /**
     * Builds two toolboxes. The first acts on the plot (fit and plot PNG); the second exports the
     * summary table. Each button is given a target and a method name string ("fit" on plot, the
     * export methods below on this tab), so those names must match the methods.
     */
    private void makeTools() {
        JPanel toolbox = new JPanel();
        toolbox.setVisible(true);
        toolbox.setLayout(new ToolboxLayout(toolbox, BoxLayout.Y_AXIS));
        toolbox.setName("style:RocheWorkingArea");
        wins.add(toolbox, "TOOLBOX");
        toolbox.add(Utilities.createButton(resources.getString("FIT_BUTTON_TOOLTIP"),
                AllGlobal.fitButtonIcon, plot, "fit"));
        toolbox.add(Utilities.createButton(resources.getString("PNG_PLOT_TOOLTIP"),
                AllGlobal.pngButtonIcon, this, "pngOutputPlot"));
        JPanel toolbox2 = new JPanel();
        toolbox2.setVisible(true);
        toolbox2.setLayout(new ToolboxLayout(toolbox2, BoxLayout.Y_AXIS));
        toolbox2.add(Utilities.createButton(resources.getString("PNG_SUM_TOOLTIP"),
                AllGlobal.pngButtonIcon, this, "pngOutputSummary"));
        toolbox2.add(Utilities.createButton(resources.getString("TSV_SUM_TOOLTIP"),
                AllGlobal.tsvButtonIcon, this, "tsvOutputSummary"));
        wins.add(toolbox2, "TOOLBOX2");
    }

    /**
     * Returns a builder so each caller can add its own suffix. For example, a full name "X" gives
     * "filter_X", and pngOutputPlot turns it into "filter_X_plot.png".
     */
    private StringBuilder subName() {
        StringBuilder suggestedFileName = new StringBuilder();
        suggestedFileName.append("filter_");
        suggestedFileName.append(seqKeys[showWhatSequence].getFullName());
        return suggestedFileName;
    }

    public void pngOutputPlot() {
        // The dialog is created only for its effect; no reference to it is kept.
        new SavePngDialog(resources.getString("PNG_PLOT_PROMPT"), subName().append("_plot.png").toString(), plot);
    }

    public void pngOutputSummary() {
        new SavePngDialog(resources.getString("PNG_SUM_PROMPT"), subName().append("_sum.png").toString(), sumTable);
    }

    public void tsvOutputSummary() {
        // The table's layout manager is passed as the TSV writer, so it must implement
        // WriteTSVable or the cast throws ClassCastException.
        new SaveTSVDialog(this, resources.getString("TSV_SUM_PROMPT"), getTitle(), Utilities.getLocComments(),
                subName().append("_sum.xls").toString(), (WriteTSVable) sumTable.getLayout());
    }

}
