package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.WriteTSVable;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.gui.util.MarginPanel;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.SGScrollPane;
import com.melsato.analysis.gui.util.SavePngDialog;
import com.melsato.analysis.gui.util.SaveTSVDialog;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.gui.util.TitledPanel;
import com.melsato.analysis.gui.util.ToolboxLayout;
import com.melsato.analysis.gui.wells.ControlTriFlowgram;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.analysis.wells.ControlFragment;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tab pairing a summary table of test fragments with a clump histogram plot, a mouse tracker,
 * radio-button options and a toolbox, all placed in one panel through PlotSumTabLayout under the
 * names SUMMARY, OPTIONS, PLOT, TRACKER, TOOLBOX and TOOLBOX2.
 */
public class TestTab extends TitledPanel implements Finalizable {

    private static final Log LOG = LogFactory.getLog(TestTab.class);
    private static final Resources resources = ResourceFactory.get(TestTab.class);
    /**
     * Container for every sub-panel; each add passes a name that PlotSumTabLayout uses for
     * placement.
     */
    private JPanel wins;
    private TestTabSum sumTable;
    private JScrollPane sumScroller;
    private HistoClumpPlot plot;
    private MouseTracker tracker;
    private JPanel options;
    private ControlTriFlowgram triframe;

    public static final int DEF_BASE_PAIRS = 100;

    /**
     * Kept alphabetically sorted with the special names first; makeOptions replaces the array with
     * a pruned copy.
     */
    private String[] fragmentNames;
    /**
     * Sorted largest first, so index 0 holds the largest base-pair count.
     */
    private int[] basePairs;
    /**
     * Static, so the current selection is shared by every TestTab instance and survives a new tab
     * being built; setWhich is the only method here that changes it after construction.
     */
    public static String whichFragment;
    public static int whichBasePairs;
    private JButton flowgramButton;
    public static final String triflowgramOnPath = "flowgrambutton";
    public static final String triflowgramOffPath = "flowgrambuttonoff";
    /**
     * Loaded lazily by addTriFlowgramButton and then shared by every button this class creates.
     */
    public static Icon triflowgramOnIcon = null;
    public static Icon triflowgramOffIcon = null;
    public static final Dimension smallButtonSize = new Dimension(24, 24);

    /**
     * The order of steps matters: the selection defaults are set before makeOptions so the
     * matching radio buttons start selected, and before makePlotAndTracker because makeHistoPlot
     * reads them; makeTool comes last because its fit button targets the plot.
     */
    public TestTab() {
        super(false, MarginPanel.noInsets); // no border, no margins
        removeBorder();
        setTitle(resources.getString("TEST_FRAGMENTS_TOOLTIP"));

        wins = new JPanel();
        wins.setLayout(new PlotSumTabLayout());
        setContent(wins);

        sumTable = new TestTabSum();
        fragmentNames = sumTable.getFragmentNames();
        sortAlphaFragNames(fragmentNames);
        basePairs = sumTable.getBasePairList();
        // With {50, 200, 100} this leaves {200, 100, 50}, so the default below is the largest
        // value, 200.
        sortDescendingBP(basePairs);
        if (fragmentNames != null && fragmentNames.length > 0) {
            // After sorting, CF_ALL comes first when present, so it becomes the default fragment.
            whichFragment = fragmentNames[0];
        }
        if (basePairs != null && basePairs.length > 0) {
            whichBasePairs = basePairs[0];
        }
        makeOptions();
        sumTable.outputTable();
        sumScroller = new SGScrollPane(sumTable);
        wins.add(sumScroller, "SUMMARY");

        makePlotAndTracker();
        makeTool();
    }

    @Override
    public void finalize() {
        if (triframe != null) {
            triframe.setVisible(false);
            triframe.finalize();
            triframe = null;
        }
        if (plot != null) {
            plot.finalize();
            plot = null;
        }
        if (options != null) {
            options.removeAll();
            options = null;
        }
        if (tracker != null) {
            tracker.finalize();
            tracker = null;
        }
        if (sumScroller != null) {
            sumScroller.removeAll();
            sumScroller = null;
        }
    }

    /**
     * The sorting repeats the constructor's, and the pruning drops fragments with no wells while
     * keeping the first (default) entry, so the default selection still has a radio button.
     */
    private void makeOptions() {
        // sort base pairs in descending order
        sortDescendingBP(basePairs);

        // prune the empty fragments, then sort
        fragmentNames = pruneEmpties(fragmentNames);
        sortAlphaFragNames(fragmentNames);

        // The options panel is wrapped in a 4-pixel margin panel, and it is the wrapper that goes
        // into the layout.
        MarginPanel moptions = new MarginPanel(true, 4);
        moptions.setBorder(AllGlobal.border);
        wins.add(moptions, "OPTIONS");

        options = new JPanel();
        TableLayout tl = new TableLayout();
        tl.setPadY(0); // no vertical space
        tl.setPadX(6); // 6-pixel space between cols
        options.setLayout(tl);
        moptions.setContent(options);
        options.setName("style:RocheWorkingArea");

        int row = 0;
        options.add(new JLabel(resources.getString("TF_FRAGMENT"), SwingConstants.LEFT), new TableLayoutConstraint(row, 0));
        // The flowgram button sits on the title row in column 1; addTriFlowgramButton can return
        // null if icon loading throws.
        flowgramButton = addTriFlowgramButton(true);
        options.add(flowgramButton, new TableLayoutConstraint(row, 1));
        row++;
        // ButtonGroup keeps the fragment buttons mutually exclusive; a new group is made for the
        // base-pair buttons so the two choices are independent.
        ButtonGroup optionRadioGroup = new ButtonGroup();
        for (String fragmentName : fragmentNames) {
            JRadioButton option = new JRadioButton(fragmentName);
            optionRadioGroup.add(option);
            if (fragmentName.equals(whichFragment)) {
                option.setSelected(true);
            } else {
                option.setSelected(false);
            }
            // The loop variable is copied to a final local so the anonymous listener can capture
            // it.
            final String finalFrag = fragmentName;
            ActionListener cl = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Only the button that became selected triggers an update; the base-pair
                    // choice is kept as it stands.
                    if (((JRadioButton) ae.getSource()).isSelected()) {
                        setWhich(finalFrag, whichBasePairs);
                    }
                }
            };
            option.addActionListener(cl);
            options.add(option, new TableLayoutConstraint(row, 0));
            row++;
        }
        // vertical space
        options.add(new JLabel(" "), new TableLayoutConstraint(row, 0));
        // title
        row++;
        options.add(new JLabel(resources.getString("TF_BASE_PAIRS"), SwingConstants.LEFT), new TableLayoutConstraint(row, 0));
        row++;
        // for bps as well
        optionRadioGroup = new ButtonGroup();
        for (int basePair : basePairs) {
            JRadioButton option = new JRadioButton(basePair + " bp");
            optionRadioGroup.add(option);
            if (basePair == whichBasePairs) {
                option.setSelected(true);
            } else {
                option.setSelected(false);
            }
            final int finalBP = basePair;
            ActionListener cl = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    if (((JRadioButton) ae.getSource()).isSelected()) {
                        // Mirrors the fragment listener: the fragment choice is kept and only the
                        // base-pair count changes.
                        setWhich(whichFragment, finalBP);
                    }
                }
            };
            option.addActionListener(cl);
            options.add(option, new TableLayoutConstraint(row, 0));
            row++;
        }
    }

    /**
     * Only one flowgram window is ever kept; the first call builds it and later calls reload it
     * with the new fragment's data.
     */
    public void showTriFlowgram(String fragname) {
        ControlFragment cf = SGGlobal.controlFragments.getFragment(fragname);
        if (triframe == null) {
            triframe = new ControlTriFlowgram(UIUtilities.getFrameTitle(this), fragname,
                    resources.getString("TF_FLOWGRAM_TITLE"), cf);
        } else {
            triframe.setData(fragname, cf);
        }
    }

    /**
     * Disables the button for CF_NONE and CF_ALL and when no consensus flowgram exists; otherwise
     * it sets the action command to the fragment name, which the button's listener passes to
     * showTriFlowgram.
     */
    public void updateFlowgramButtonStatus() {
        // update flowgram button
        String fragname = whichFragment;
        // never "None" nor "All"
        if (fragname.equals(ControlFragment.CF_NONE)
                || fragname.equals(ControlFragment.CF_ALL)) {
            // For the special names the action command and tooltip are left as they were.
            flowgramButton.setEnabled(false);
        } else {
            flowgramButton.setActionCommand(fragname);
            // compute tooltip
            String tooltip = resources.getString("TF_TOOLTIP_TRIFLOWGRAM") + " " + fragname;
            // Checks that any consensus flowgrams exist before looking at this fragment's own
            // flowgram.
            if (!SGGlobal.controlFragments.haveConsensusFlowgrams()) {
                tooltip += " " + resources.getString("TF_TOOLTIP_TRIFLOWGRAM_NONEA");
                // grey out button
                flowgramButton.setEnabled(false);
            } else {
                ControlFragment frag = SGGlobal.controlFragments.getFragment(fragname);
                // A null flowgram is checked first, so isFlowgramAvailable is only called on a
                // real object.
                if (frag.getConsensusFlowgram() == null
                    || !frag.getConsensusFlowgram().isFlowgramAvailable()) {
                    tooltip += " " + resources.getString("TF_TOOLTIP_TRIFLOWGRAM_NA");
                    // grey out button
                    flowgramButton.setEnabled(false);
                } else {
                    // highlight button
                    flowgramButton.setBackground(Colors454.PALE2);
                    flowgramButton.setEnabled(true);
                }
            }
            // The tooltip always starts with the fragment name and gets a reason appended whenever
            // the button is greyed out.
            flowgramButton.setToolTipText(tooltip);
        }
    }

    /**
     * The button starts disabled, so it stays greyed out until updateFlowgramButtonStatus enables
     * it; the constructor does not call that method.
     */
    private JButton addTriFlowgramButton(boolean withListener) {
        try {
            // Only the off icon is tested, so both icons are loaded together the first time and
            // reused afterwards.
            if (triflowgramOffIcon == null) {
                triflowgramOffIcon = resources.getIcon(triflowgramOffPath);
                triflowgramOnIcon = resources.getIcon(triflowgramOnPath);
            }
            JButton button = new JButton(triflowgramOnIcon);
            button.setDisabledIcon(triflowgramOffIcon);
            button.setPreferredSize(smallButtonSize);
            button.setEnabled(false);
            if (withListener) {
                button.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The action command carries the fragment name set by
                        // updateFlowgramButtonStatus.
                        showTriFlowgram(e.getActionCommand());
                    }

                });
            }
            return button;
        } catch (Exception e) {
            // Any failure is logged and null is returned instead of throwing out of construction.
            LOG.error("Error adding control tab triflowgram button : " + e, e);
        }
        return null;
    }

    /**
     * Hides the tab while the table, legend, clumps and axis labels are rebuilt, then shows it
     * again and repaints the tracker so the new data appears in one step.
     */
    private void setWhich(String fragname, int bp) {
        setVisible(false);
        whichFragment = fragname;
        whichBasePairs = bp;
        // repaints the table, with its legend
        sumTable.outputTable();
        // The legend is added again after outputTable, which redraws the table with its legend.
        sumTable.addLegendHistos(plot);
        plot.setClumps(sumTable.getClumps(whichFragment, whichBasePairs));
        // CF_NONE gets its own axis label and tracker prefixes; slots 1 to 3 are set, and slot 0
        // keeps whatever it held before.
        if (fragname.equals(ControlFragment.CF_NONE)) {
            // special label
            plot.setYAxisLabel("% " + ControlFragment.CF_NONE);
            tracker.setPrefix(1, "% = ");
            tracker.setPrefix(2, " ");
            tracker.setPrefix(3, " ");
        } else {
            plot.setYAxisLabel(resources.getString("TF_PERCENT_MATCH"));
            // For any other fragment all four tracker prefixes are copied from the plot.
            for (int i = 0; i < 4; i++) {
                tracker.setPrefix(i, plot.getPrefix(i));
            }
        }
        setVisible(true);
        tracker.repaint();
        // Runs last so the button reflects the fragment just chosen.
        updateFlowgramButtonStatus();
    }

    /**
     * In-place exchange sort, largest first: each position i takes the largest of the remaining
     * values; quadratic, which suits the short lists used here.
     */
    private void sortDescendingBP(int[] bp) {
        for (int i = 0; i < bp.length - 1; i++) {
            for (int j = i + 1; j < bp.length; j++) {
                if (bp[j] > bp[i]) {
                    int swap = bp[i];
                    bp[i] = bp[j];
                    bp[j] = swap;
                }
            }
        }
    }

    // drops fragments without wells, always keeping the first entry
    private String[] pruneEmpties(String[] names) {
        // Entries are collected in a list and then copied into an array sized to the number kept.
        List<String> notEmpty = new Vector<String>();
        // Index 0 is kept without a well check, which is why the loop starts at 1.
        notEmpty.add(names[0]); // original must have length>0
        // do not do zeroeth element
        for (int i = 1; i < names.length; i++) {
            ControlFragment frag
                    = sumTable.getFragment(names[i]);
            // A fragment stays only if its total well count is non-zero.
            if (frag.getTotalNumWells() != 0) {
                notEmpty.add(names[i]);
            }
        }
        String[] pruned = new String[notEmpty.size()];
        for (int i = 0; i < notEmpty.size(); i++) {
            pruned[i] = notEmpty.get(i);
        }
        return pruned;
    }

    // sorts into: CF_ALL, CF_NONE, then the rest case-insensitively
    public static void sortAlphaFragNames(String[] names) {
        // exchange sort
        for (int i = 0; i < names.length - 1; i++) {
            // Exchange sort driven by isSpecialLessThan; for example {"b", CF_NONE, "A", CF_ALL}
            // ends as {CF_ALL, CF_NONE, "A", "b"}.
            for (int j = i + 1; j < names.length; j++) {
                if (isSpecialLessThan(names[j], names[i])) {
                    String swap = names[i];
                    names[i] = names[j];
                    names[j] = swap;
                }
            }
        }
    }

    // SPECIAL LESSTHAN :
    // p(CF_ALL, x) -> true
    // p(CF_NONE, x) -> true unless x is CF_ALL
    // p(CF, CF_NONE) -> false
    // p(CF, CF_ALL) -> false
    private static boolean isSpecialLessThan(String a, String b) {
        // CF_ALL counts as less than anything, so it always moves to the front.
        if (a.equals(ControlFragment.CF_ALL)) {
            return true;
        }
        if (a.equals(ControlFragment.CF_NONE)) {
            // CF_NONE is less than everything except CF_ALL, which puts it second.
            return !b.equals(ControlFragment.CF_ALL);
        }
        // An ordinary name is never less than either special name.
        if (b.equals(ControlFragment.CF_ALL)) {
            return false;
        }
        if (b.equals(ControlFragment.CF_NONE)) {
            return false;
        }
        // normal compare
        return a.toUpperCase().compareTo(b.toUpperCase()) < 0;
    }

    /**
     * Builds two vertical toolboxes: the first holds the fit and plot-image buttons, the second
     * holds the summary image and TSV export buttons.
     */
    private void makeTool() {
        JPanel toolbox = new JPanel();
        toolbox.setVisible(true);
        toolbox.setLayout(new ToolboxLayout(toolbox, BoxLayout.Y_AXIS));
        toolbox.setName("style:RocheWorkingArea");
        wins.add(toolbox, "TOOLBOX");

        // The fit button targets the plot rather than this tab.
        toolbox.add(Utilities.createButton(resources.getString("FIT_BUTTON_TOOLTIP"), AllGlobal.fitButtonIcon, plot, "fit"));

        // The last argument matches the name of a public method on this class, pngOutputPlot.
        toolbox.add(Utilities.createButton(resources.getString("PNG_PLOT_TOOLTIP"), AllGlobal.pngButtonIcon, this, "pngOutputPlot"));

        JPanel toolbox2 = new JPanel();
        toolbox2.setVisible(true);
        toolbox2.setLayout(new ToolboxLayout(toolbox2, BoxLayout.Y_AXIS));

        // now, seperate
        toolbox2.add(Utilities.createButton(resources.getString("PNG_SUM_TOOLTIP"), AllGlobal.pngButtonIcon, this, "pngOutputSummary"));

        toolbox2.add(Utilities.createButton(resources.getString("TSV_SUM_TOOLTIP"), AllGlobal.tsvButtonIcon, this, "tsvOutputSummary"));

        wins.add(toolbox2, "TOOLBOX2");

    }

    public void tsvOutputSummary() {
        // The summary table's layout is cast to WriteTSVable, so that layout must implement the
        // interface or this throws ClassCastException.
        new SaveTSVDialog(this, resources.getString("TSV_SUM_PROMPT"), getTitle(), Utilities.getLocComments(),
              "control_dna.xls",
                (WriteTSVable) sumTable.getLayout());
    }

    public void pngOutputPlot() {
        // Saves the histogram plot as an image under a fixed default file name.
        new SavePngDialog(resources.getString("PNG_PLOT_PROMPT"), "control_dna_plot.png", plot);
    }

    public void pngOutputSummary() {
        // Saves the summary table itself as an image.
        new SavePngDialog(resources.getString("PNG_SUM_PROMPT"), "control_dna_sum.png", sumTable);
    }

    /**
     * Builds the plot, its border and the mouse tracker inside an 8-pixel margin panel, then adds
     * the legend from the summary table.
     */
    private void makePlotAndTracker() {
        plot = makeHistoPlot();
        plot.addMouseListeners();
        if (plot == null) {
            return;
        }
        plot.setBorder(AllGlobal.border);
        wins.add(plot, "PLOT");

        // The tracker follows the mouse over the plot and shows values using the prefixes that
        // setWhich updates.
        tracker = new HistoClumpCategoryMouseTracker(plot, 5);
        MarginPanel mtracker = new MarginPanel(true, 8);
        mtracker.setBorder(AllGlobal.border);
        mtracker.setContent(tracker);
        mtracker.setName("style:RocheWhiteBackground");
        wins.add(mtracker, "TRACKER");

        sumTable.addLegendHistos(plot);  // legend
    }

    private HistoClumpPlot makeHistoPlot() {
        // Uses the current static selection, so it must run after the constructor sets the
        // defaults.
        List clumps = sumTable.getClumps(whichFragment, whichBasePairs);

        float[] categoryX = sumTable.getCategoryX();
        String[] categories = sumTable.getCategories();
        // Category positions, names and mouse labels all come from the same summary table as the
        // clumps.
        HistoClumpPlot plot = new HistoClumpPlot(clumps, categoryX, categories, TestTabSum.mouseLabels);

        plot.setAxisLabels(resources.getString("L_REGION"), resources.getString("TF_PERCENT_MATCH"), true);
        plot.setGridLines(true, false);
        plot.setBackground(Color.white);

        return plot;
    }

    public static boolean hasData() {
        // True once the runtime metrics map exists.
        return SGGlobal.runtimeMetricsMap != null;
    }

}
