/*
 * Builds the mapping summary panel. Every .txt file in the mapping directory that parses and has a
 * results group becomes one MapTabSumSequence, and their tables are laid out one below another in
 * a TableLayout. The same sequences feed the bar plot through getClumps, which puts one bar per
 * sequence under each region and under the total. getCategoryX and getCategories return null until
 * getClumps has run, and each later call replaces their arrays. addLegendHistos relies on the
 * tables already being written, because it reads the row each sequence saved.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.LegendBar;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoDatable;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserFileException;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapTabSum extends JPanel {
    private static final Log LOG = LogFactory.getLog(MapTabSum.class);

    private static final Resources RESOURCES = ResourceFactory.get(MapTabSum.class);

    /**
     * Bar colours per sequence, cycled by getColor; the first two come from the shared category
     * palette.
     */
    public static Color[] MAP_BAR_COLORS = { Colors454.barCatColors[0], Colors454.barCatColors[1],
            new Color(219, 149, 149), new Color(180, 135, 199), new Color(119, 150, 199) };

    /**
     * Row labels of each sequence table; the constants below index both these labels and the rows
     * of MapTabSumSequence.tabledata, so the two must stay in step.
     */
    public static final String[] COLUMN_0 = { RESOURCES.getString("L_TOTAL_WELLS"),
            RESOURCES.getString("L_KEYPASS_WELLS"), RESOURCES.getString("M_MAPPED_WELLS"),
            RESOURCES.getString("M_PERCENT_KEYPASS"), RESOURCES.getString("M_PERCENT_MAPPED") };

    public static final int TOTAL_WELLS = 0;

    public static final int KEYPASS_WELLS = 1;

    public static final int MAPPED_WELLS = 2;

    public static final int PERCENT_KEYPASS = 3;

    public static final int PERCENT_MAPPED = 4;

    private List<MapTabSumSequence> seqTables;

    private float[] categoryX;

    private String[] categories;

    /**
     * Reading must finish before writing, since writeThem walks the list that readThem fills.
     */
    public MapTabSum(String mappingDirectory) {
        setBackground(Color.white);
        setLayout(new TableLayout(true, false, ParamLookup.OUT_MARGIN_X, ParamLookup.OUT_MARGIN_Y, ParamLookup.PAD_X, ParamLookup.PAD_Y));
        seqTables = new Vector<MapTabSumSequence>();
        readThem(mappingDirectory);
        writeThem();

    }

    /**
     * Files are taken in listFiles order, which sets both the table order and the bar colour
     * order. A file that fails to parse is logged and skipped; one without a results group is
     * skipped without a message.
     */
    private void readThem(String mappingDirectory) {
        File dir = new File(mappingDirectory);
        // listFiles returns null when the directory is missing or unreadable; there is then
        // nothing to read.
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.getName().endsWith(".txt")) {
                try {
                    ParserFile pfile;
                    pfile = ParserFile.parse(file, false);
                    if (pfile.getFirstGroup("results") != null) {
                        MapTabSumSequence one = new MapTabSumSequence(pfile);
                        seqTables.add(one);
                    }
                } catch (ParserFileException e) {
                    LOG.warn(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Each sequence returns the next free row, and a blank row separates consecutive sequences but
     * none follows the last. Example: two sequences of eight rows each take rows 0-7, blank row 8,
     * then rows 9-16.
     */
    private void writeThem() {
        int row = 0;
        for (int i = 0; i < seqTables.size(); i++) {
            MapTabSumSequence one = seqTables.get(i);
            row = one.output(row, this);
            if (i < seqTables.size() - 1) {
                ParamLookup.blankLine(this, row);
                row++;
            }
        }
    }

    public Color getColor(int sequenceNumber) {
        // Example: with five colours, sequence 6 gets colour 1.
        int cid = sequenceNumber % MAP_BAR_COLORS.length;
        return MAP_BAR_COLORS[cid];
    }

    /**
     * Slot 0 is the region label, then one slot per sequence in list order, matching the bar order
     * inside each clump; each name is cut before its first match of .fna.
     */
    public String[] getMouseLabels() {
        String[] answer = new String[1 + seqTables.size()];
        answer[0] = RESOURCES.getString("L_REGION") + " = ";
        for (int i = 0; i < seqTables.size(); i++) {
            MapTabSumSequence mtss = seqTables.get(i);
            answer[1 + i] = mtss.sequenceName.split(".fna")[0] + " = ";
        }
        return answer;
    }

    public List<HistoDatable> getClumps() {
        // The clump count is the largest column count of any sequence, so the total column of
        // every sequence can share the last clump.
        int numClumps = 0;
        for (MapTabSumSequence one : seqTables) {
            if (one.dataCols > numClumps) {
                numClumps = one.dataCols;
            }
        }
        categoryX = new float[numClumps];
        categories = new String[numClumps];
        List<HistoDatable> clumps = new Vector<HistoDatable>(numClumps);

        for (int i = 0; i < numClumps; i++) {
            clumps.add(new HistoData(null, 1.0f));
        }

        for (int seq = 0; seq < seqTables.size(); seq++) {
            MapTabSumSequence oneSeq = seqTables.get(seq);
            float[][] seqdata = oneSeq.tabledata;
            int dataCols = oneSeq.dataCols;
            for (int clump = 0; clump < numClumps; clump++) {
                HistoDatable hd = clumps.get(clump);
                float height;
                // Region columns keep their own clump, the last clump gets each sequence's total,
                // and clumps beyond a narrower sequence's regions get a zero bar, so every clump
                // holds one bar per sequence. Example: widths 4 and 3 give 4 clumps; the 3-wide
                // sequence fills clumps 0-1, puts 0 in clump 2 and its total in clump 3. Later
                // sequences overwrite the category names of the clumps they share.
                if (clump < dataCols - 1) {
                    height = seqdata[PERCENT_MAPPED][clump];
                    categories[clump] = oneSeq.getTableColumnName(clump);
                } else if (clump == numClumps - 1) {
                    height = seqdata[PERCENT_MAPPED][dataCols - 1];
                    categories[numClumps - 1] = RESOURCES.getString("L_TOTAL");
                } else {
                    height = 0;
                }
                // Categories sit at x = 1, 2, 3 and so on, one unit apart.
                categoryX[clump] = 1 + clump;
                HistoRec bar = new HistoRec(categoryX[clump], height, getColor(seq));
                ((HistoData) hd).addBar(bar);
            }

        }

        // update runs only after every bar is in place.
        for (HistoDatable clump : clumps) {
            clump.update();
        }

        return clumps;
    }

    /**
     * getClumps runs again here, which also rebuilds categoryX and categories. Clump 0 holds one
     * bar per sequence in list order, so bar i's colour matches sequence i; each legend bar goes
     * in the column after the table's last, on that sequence's percent-mapped row.
     */
    public void addLegendHistos(HistoClumpPlot plot) {
        List<HistoDatable> clumps = getClumps();
        if (clumps == null || clumps.size() == 0) {
            return;
        }
        TableLayout tl = (TableLayout) getLayout();
        int col = tl.getLastCol() + 1;
        HistoDatable clump = clumps.get(0);
        for (int i = 0; i < clump.getNumBars(); i++) {
            LegendBar lb = new LegendBar(clump.getBarColor(i), plot);
            MapTabSumSequence mtss = seqTables.get(i);
            add(lb, new TableLayoutConstraint(mtss.savePlotDataRow, col));
        }

    }

    /**
     * @return the categoryX
     */
    public float[] getCategoryX() {
        return categoryX;
    }

    /**
     * @return the categories
     */
    public String[] getCategories() {
        return categories;
    }

    @Override
    public String toString() {
        return "TestTabSum[]";
    }

}
