/*
 * Builds the mapping tab: a summary table read from the runMapRegions folder of the analysis
 * directory, a bar plot of percent mapped per region, a mouse tracker for the plot, and two
 * toolboxes of save buttons, each added to one panel under a name string. The summary must be
 * built first because the plot is made from its data. The plot must exist before the toolbox,
 * because the fit button targets it. hasData lets callers check for results before building the
 * tab.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.WriteTSVable;
import com.melsato.analysis.gui.util.MarginPanel;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.SGScrollPane;
import com.melsato.analysis.gui.util.SavePngDialog;
import com.melsato.analysis.gui.util.SaveTSVDialog;
import com.melsato.analysis.gui.util.TitledPanel;
import com.melsato.analysis.gui.util.ToolboxLayout;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserFileException;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MappingTab extends TitledPanel
{
    private final Resources resources = ResourceFactory.get(getClass());

    private static final Resources RESOURCES_ANALYSIS = ResourceFactory.get(Utilities.class);

    private static final String MAPPING_SUFFIX = "/runMapRegions";

    private JPanel wins;

    private MapTabSum sumTable;

    private JScrollPane sumScroller;

    private HistoClumpPlot plot;

    private MouseTracker tracker;

    public MappingTab() {
        super(false, MarginPanel.noInsets);
        removeBorder();
        setTitle(RESOURCES_ANALYSIS.getString("MAPPING"));
        wins = new JPanel();
        wins.setLayout(new PlotSumTabLayout());
        setContent(wins);
        // Reads and lays out every results file in one step.
        sumTable = new MapTabSum(MappingTab.getMappingDirectory());
        sumScroller = new SGScrollPane(sumTable);
        wins.add(sumScroller, "SUMMARY");
        makePlotAndTracker();
        makeTool();
    }

    public static String getMappingDirectory() {
        return SGGlobal.analysisDirPath + MAPPING_SUFFIX;
    }

    /**
     * Parses every .txt file without stopping at the first match and returns true if any has a
     * results group; a missing or unlistable directory gives false.
     */
    public static boolean hasData() {
        boolean found = false;
        try {
            File dir = new File(getMappingDirectory());
            if (!dir.exists()) {
                return false;
            }
            File[] list = dir.listFiles();
            if (list == null) {
                return false;
            }
            for (File file : list) {
                if (file.getName().endsWith(".txt")) {
                    ParserFile pfile = ParserFile.parse(file, false);
                    if (pfile.getFirstGroup("results") != null) {
                        found = true;
                    }
                }
            }
        } catch (ParserFileException e) {
            // a parse failure reports what was found so far
        }
        return found;
    }

    @SuppressWarnings("serial")
    private void makeTool() {
        JPanel toolbox = new JPanel();
        toolbox.setVisible(true);
        toolbox.setLayout(new ToolboxLayout(toolbox, BoxLayout.Y_AXIS));
        toolbox.setName("style:RocheWorkingArea");
        wins.add(toolbox, "TOOLBOX");
        toolbox.add(Utilities.createButton(resources.getString("FIT_BUTTON_TOOLTIP"), AllGlobal.fitButtonIcon, plot,
                "fit"));

        toolbox.add(Utilities.createButton(resources.getString("PNG_PLOT_TOOLTIP"), AllGlobal.pngButtonIcon, this,
                "pngOutputPlot"));

        JPanel toolbox2 = new JPanel();
        toolbox2.setVisible(true);
        toolbox2.setLayout(new ToolboxLayout(toolbox2, BoxLayout.Y_AXIS));
        toolbox2.add(Utilities.createButton(resources.getString("PNG_SUM_TOOLTIP"), AllGlobal.pngButtonIcon, this,
                "pngOutputSummary"));
        toolbox2.add(Utilities.createButton(resources.getString("TSV_SUM_TOOLTIP"), AllGlobal.tsvButtonIcon, this,
                "tsvOutputSummary"));
        wins.add(toolbox2, "TOOLBOX2");
    }

    /**
     * The summary table's layout is cast to WriteTSVable, so that layout must implement the
     * interface or this call throws ClassCastException.
     */
    public void tsvOutputSummary() {
        new SaveTSVDialog(this, resources.getString("TSV_SUM_PROMPT"), getTitle(), Utilities.getLocComments(),
                "mapping_sum.xls", (WriteTSVable) sumTable.getLayout());
    }

    public void pngOutputPlot() {
        new SavePngDialog(resources.getString("PNG_PLOT_PROMPT"), "mapping_plot.png", plot);
    }

    public void pngOutputSummary() {
        new SavePngDialog(resources.getString("PNG_SUM_PROMPT"), "mapping_sum.png", sumTable);
    }

    /**
     * The legend bars are added last, once the plot exists, since each one is given the plot.
     */
    private void makePlotAndTracker() {
        plot = makeHistoPlot();
        plot.addMouseListeners();
        if (plot == null) {
            return;
        }
        plot.setBorder(AllGlobal.border);
        wins.add(plot, "PLOT");

        tracker = new HistoClumpCategoryMouseTracker(plot, 5);
        MarginPanel mtracker = new MarginPanel(true, 8);
        mtracker.setBorder(AllGlobal.border);
        mtracker.setContent(tracker);
        mtracker.setName("style:RocheWhiteBackground");
        wins.add(mtracker, "TRACKER");
        sumTable.addLegendHistos(plot);
    }

    /**
     * Java evaluates arguments left to right, so getClumps fills categoryX and categories before
     * their getters read them; if these arguments are reordered, the plot receives nulls.
     */
    private HistoClumpPlot makeHistoPlot() {
        HistoClumpPlot plot = new HistoClumpPlot(sumTable.getClumps(), sumTable.getCategoryX(),
                sumTable.getCategories(), sumTable.getMouseLabels());

        plot.setAxisLabels(resources.getString("L_REGION"), resources.getString("M_PLOT_YAXIS"), true);
        plot.setGridLines(true, false);
        plot.setBackground(Color.white);
        return plot;
    }

}
