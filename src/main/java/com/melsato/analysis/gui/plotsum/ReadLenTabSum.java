/*
 * Builds a Swing panel that shows a per-region table of well counts, base totals, average and
 * spread of read length or quality, and longest, shortest and median read length, with a total
 * column at the right. The numbers are gathered into the float grid tabledata, where rows are
 * metrics and columns are display columns. They come from the filter-metrics and base-caller data
 * in SGGlobal and from histograms supplied by ReadLenTab, and outputTable then turns the grid into
 * one JLabel per cell. A cell holding Float.MAX_VALUE has no value and prints as a dash, and -1
 * prints as blank. Value labels are grouped by column so mouse moves and clicks can highlight and
 * select a column, and each selection change is published as a SELECTED_COLUMN property change.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.wells.SequenceKey;
import com.melsato.analysis.wells.SequenceKeys;
import com.melsato.parser.ParserFile;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.RocheColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReadLenTabSum extends JPanel {
    private static final Log LOG = LogFactory.getLog(ReadLenTabSum.class);
    private static final Resources RESOURCES = ResourceFactory.get(ReadLenTabSum.class);
    
    /**
     * Label text for each table row, indexed by the row constants below. The array is static and
     * setShow rewrites some entries, so every instance sees the labels most recently set by any of
     * them.
     */
    public static final String[] lineLabels = new String[]{
        RESOURCES.getString("L_TOTAL_WELLS"), RESOURCES.getString("L_KEYPASS_WELLS"), RESOURCES.getString("L_FILTERED_WELLS"),
        RESOURCES.getString("L_TOTAL_BASES"), RESOURCES.getString("L_AVG_LENGTH"), RESOURCES.getString("L_STDDEV"),
        RESOURCES.getString("L_LONGEST_READS"), RESOURCES.getString("L_SHORTEST_READS"), RESOURCES.getString("L_MEDIAN_READS")};
    public static final String L_TOTAL = RESOURCES.getString("L_TOTAL");
    public static final String L_REGION = RESOURCES.getString("L_REGION");
    private static final int TOTAL_WELLS = 0;
    private static final int KEYPASS_WELLS = 1;
    private static final int FILTERED_WELLS = 2;
    private static final int TOTAL_BASES = 3;
    private static final int AVG_LENGTH = 4;
    /**
     * The quality metric reuses the average-length row, and STDDEV_QUAL below likewise reuses the
     * STDDEV row; setShow changes only the labels.
     */
    private static final int AVG_QUALITY = AVG_LENGTH;
    private static final int STDDEV = 5;
    private static final int STDDEV_QUAL = STDDEV;
    private static final int LONGEST_READS = 6;
    private static final int SHORTEST_READS = 7;
    private static final int MEDIAN_READS = 8;

    public List<String> getRegionNames() {
        return regionNames;
    }
    /**
     * The sequence keys are read once per panel; index 0 is shown at construction, and setShow
     * picks others by index.
     */
    private SequenceKey[] seqKeys = SequenceKeys.getInstance().getSequenceKeyList();
    /**
     * Matches the nine row indices TOTAL_WELLS through MEDIAN_READS.
     */
    private int dataLines = 9;
    private int dataCols;
    private float[][] tabledata;
    private List<String> regionNames;
    /**
     * colPerturb[j] is the index in regionNames of the region shown in display column j.
     */
    private int colPerturb[];
    private List<String> baseNames;
    private int basePerturb[];
    /**
     * baseColPerturb[j] is the index in baseNames that matches display column j, or -1 when no
     * base-caller region has that name.
     */
    private int baseColPerturb[];
    public static final String SELECTED_COLUMN = "SelectedColumn";
    /**
     * Value labels of each data column, keyed by column index from 0. outputTable rebuilds the
     * map, and it is used both for hit testing and for drawing the column boxes.
     */
    Map<Integer, List<Component>> columnComponents = new HashMap<Integer, List<Component>>();
    /**
     * A value of -1 means that no column is selected or highlighted.
     */
    int selectedColumn = -1;
    int highlightColumn = -1;
    
    public ReadLenTabSum(ReadLenTab readLenTab) {
        super();
        setBackground(Color.red);
        setLayout(new TableLayout(true, false, ParamLookup.OUT_MARGIN_X, ParamLookup.OUT_MARGIN_Y, ParamLookup.PAD_X, ParamLookup.PAD_Y));

        // The order matters: lookupData sets regionNames and sizes and fills tabledata, which
        // lookupReadLength and outputTable both need.
        lookupData();
        lookupReadLength(seqKeys[0].getName(), readLenTab);
        outputTable(seqKeys[0].getFullName(), seqKeys[0].getName());
        
        addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // Moving over no column gives -1, which clears the highlight.
                int column = getColumn(e.getPoint());
                if (column != highlightColumn) {
                    setHighlightColumn(column);
                }
            }
        });
        
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                int column = getColumn(e.getPoint());
                // A click outside every column keeps the current selection.
                if (column != selectedColumn && column != -1) {
                    setSelectedColumn(column);
                }
            }
        });
        
        // The total column sits after one column per region name, so it is selected at first;
        // without region names no column is.
        setSelectedColumn(getRegionNames() == null ? -1 : getRegionNames().size());
    }

    /**
     * Returns the first column whose box contains the point, or -1. Only value cells are grouped,
     * so headers and row labels never match.
     */
    private int getColumn(Point point) {
        for (int column = 0; column < columnComponents.size(); column++) {
            Rectangle box = getColumnBox(column);
            if (box.contains(point)) {
                return column;
            }
        }
        return -1;
    }
    
    /**
     * Repaints and notifies listeners with the old and new index.
     */
    public void setSelectedColumn(int newSelectedColumn) {
        int oldValue = selectedColumn;
        selectedColumn = newSelectedColumn;
        repaint();
        firePropertyChange(SELECTED_COLUMN, oldValue, selectedColumn);
    }
    
    public void setHighlightColumn(int highlightColumn) {
        this.highlightColumn = highlightColumn;
        repaint();
    }
    
    public int getSelectedColumn() {
        return selectedColumn;
    }

    public void setShow(int showWhatSeq, ReadLenTab.ShowMetric showWhatMetric, ReadLenTab readLenTab) {
        // Rebuilds the whole table for another sequence key and metric while the panel is hidden.
        // Labels are reset to the length text first, and the chosen metric then adjusts them. Read
        // length clears the three read-length rows to no-value and refills them from the
        // histograms, while quality blanks those rows and their labels with -1 and empty text.
        setVisible(false);
        removeAll();
        String seqFullName = seqKeys[showWhatSeq].getFullName();
        String seqName = seqKeys[showWhatSeq].getName();
        // Field name read from the base-caller data for the average and deviation rows.
        String metric = "averageLength";
        lineLabels[AVG_LENGTH] = RESOURCES.getString("L_AVG_LENGTH");
        lineLabels[STDDEV] = RESOURCES.getString("L_STDDEV");
        lineLabels[LONGEST_READS] = RESOURCES.getString("L_LONGEST_READS");
        lineLabels[SHORTEST_READS] = RESOURCES.getString("L_SHORTEST_READS");
        lineLabels[MEDIAN_READS] = RESOURCES.getString("L_MEDIAN_READS");
        switch (showWhatMetric) {
            case ReadLength: {
                for (int i = 0; i < dataCols; i++) {
                    tabledata[LONGEST_READS][i] = Float.MAX_VALUE;
                    tabledata[SHORTEST_READS][i] = Float.MAX_VALUE;
                    tabledata[MEDIAN_READS][i] = Float.MAX_VALUE;
                }
                lookupReadLength(seqName, readLenTab);
                break;
            }
            case Quality: {
                metric = "averageQuality";
                lineLabels[AVG_QUALITY] = RESOURCES.getString("L_AVG_QUALITY");
                lineLabels[STDDEV_QUAL] = RESOURCES.getString("L_STDDEV_QUAL");
                lineLabels[LONGEST_READS] = "";
                lineLabels[SHORTEST_READS] = "";
                lineLabels[MEDIAN_READS] = "";
                for (int i = 0; i < dataCols; i++) {
                    tabledata[LONGEST_READS][i] = -1;
                    tabledata[SHORTEST_READS][i] = -1;
                    tabledata[MEDIAN_READS][i] = -1;
                }
            }
        }
        lookupDependent(tabledata, seqFullName, seqName, metric);
        outputTable(seqFullName, seqName);
        setVisible(true);
    }

    /**
     * Links each display column to the base-caller region of the same name, so base-caller rows
     * land in the same column as filter-metrics rows. For example, if display column 0 shows
     * region "2" and "2" is entry 1 of baseNames, then baseColPerturb[0] becomes 1.
     */
    private void makeBaseColPerturb() {
        baseColPerturb = new int[colPerturb.length];
        for (int i = 0; i < baseColPerturb.length; i++) {
            // A value of -1 marks a column with no matching base-caller region.
            baseColPerturb[i] = -1;
        }
        // basePerturb is only set when the base-caller map exists; without it no column has a
        // base-caller row.
        if (basePerturb == null) {
            return;
        }
        for (int i = 0; i < basePerturb.length; i++) {
            String bmName = baseNames.get(i);
            if (bmName == null) {
                continue;
            }
            for (int j = 0; j < regionNames.size(); j++) {
                String fmName = regionNames.get(colPerturb[j]);
                if (fmName != null && bmName.equals(fmName)) {
                    baseColPerturb[j] = i;
                }
            }
        }
    }

    /**
     * Lookup information from the filterMetrics file.
     */
    private void lookupData() {
        Map<String, Object> fMap = SGGlobal.filterMetricsMap;
        // Without filter metrics or region names, regionNames stays null and tabledata is never
        // created. The later methods check regionNames, and outputTable then shows a not-available
        // label.
        if (fMap == null) {
            return;
        }
        regionNames = ParamLookup.getStrings(fMap, "region", "name");
        if (regionNames == null) {
            return;
        }
        colPerturb = ParamLookup.perturbSort(regionNames);
        Map<String, Object> bMap = SGGlobal.baseCallerMap;
        if (bMap != null) {
            baseNames = ParamLookup.getStrings(bMap, "regionKey", "region");
            basePerturb = ParamLookup.perturbSort(baseNames);
        }
        makeBaseColPerturb();
        // One column per region plus the total column, widened when the base-caller data names
        // more regions. For example, 4 region names and 6 base names give 7 columns.
        dataCols = regionNames.size() + 1;
        if (baseNames != null && baseNames.size() > regionNames.size()) {
            dataCols = baseNames.size() + 1;
        }
        tabledata = new float[dataLines][dataCols];
        // Every cell starts as Float.MAX_VALUE, so rows that are never filled print as dashes.
        for (int i = 0; i < dataLines; i++) {
            for (int j = 0; j < dataCols; j++) {
                tabledata[i][j] = Float.MAX_VALUE;
            }
        }
        List<String> values = ParamLookup.getStrings(fMap, "region", "totalRawWells");
        ParamLookup.stuffARow(tabledata, TOTAL_WELLS, values, colPerturb);
        // Fills the key-dependent rows for the first sequence key with the length metric, matching
        // the constructor's default view.
        lookupDependent(tabledata, seqKeys[0].getFullName(), seqKeys[0].getName(), "averageLength");
    }

    private void lookupDependent(float[][] tabledata, String keyFullName, String keyName, String metric) {
        // Refills the key-pass, filtered-wells, total-bases, average and deviation rows for one
        // sequence key. Filter-metrics rows are placed through colPerturb and base-caller rows
        // through baseColPerturb.
        if (regionNames == null) {
            return;
        }
        Map<String, Object> fMap = SGGlobal.filterMetricsMap;
        List<String> values = ParamLookup.getStringsCond(fMap, "region", "key", "keySequence", keyFullName, "numKeyPass", 3);
        ParamLookup.stuffARow(tabledata, KEYPASS_WELLS, values, colPerturb);
        values = ParamLookup.getStringsCond(fMap, "region", "key", "keySequence", keyFullName, "totalPassedFiltering", 3);
        ParamLookup.stuffARow(tabledata, FILTERED_WELLS, values, colPerturb);
        ParserFile pfb = SGGlobal.baseCaller;
        // Without base-caller data, the base, average and deviation rows keep whatever values they
        // already hold.
        if (pfb != null) {
            values = ParamLookup.getStringsCond(pfb, "regionKey", "key", keyName, "totalBases", 0);
            ParamLookup.stuffARow(tabledata, TOTAL_BASES, values, baseColPerturb);
            
            // weighted averages for AVG_LENGTH
            values = ParamLookup.getStringsCond(pfb, "regionKey", "key", keyName, metric, 0);
            ParamLookup.stuffARow(tabledata, AVG_LENGTH, values, baseColPerturb);
            float weightsum = 0;
            float sum = 0;
            // The total average is the per-region average weighted by filtered wells, skipping
            // regions whose filtered count is missing. For example, 100 wells at 200 and 300 wells
            // at 400 give (20000 + 120000) / 400 = 350.
            for (int i = 0; i < dataCols - 1; i++) {
                if (tabledata[FILTERED_WELLS][i] != Float.MAX_VALUE) {
                    sum += tabledata[FILTERED_WELLS][i] * tabledata[AVG_LENGTH][i];
                    weightsum += tabledata[FILTERED_WELLS][i];
                }
            }
            // With no counted wells this is 0 / 0, which gives NaN and is stored as no-value.
            sum = sum / weightsum;
            if (Float.isNaN(sum)) {
                sum = Float.MAX_VALUE;
            }
            tabledata[AVG_LENGTH][dataCols - 1] = sum;

            values = ParamLookup.getStringsCond(pfb, "regionKey", "key", keyName, metric, 1);
            ParamLookup.stuffARow(tabledata, STDDEV, values, baseColPerturb);
        }
        // No total is computed for the deviation, so its total cell always shows a dash.
        tabledata[STDDEV][dataCols - 1] = Float.MAX_VALUE;
    }

    public void setReadLengths(String seq, String region, float shortest, float longest, float median) {
        // Region "total" goes to the last column; any other region is parsed as a 1-based column
        // number, so region "3" goes to column 2. A non-numeric name throws NumberFormatException,
        // and the number is used directly rather than through colPerturb.
        int col = dataCols - 1;
        if (!"total".equals(region)) {
            col = Integer.parseInt(region) - 1;
        }
        tabledata[LONGEST_READS][col] = longest;
        tabledata[SHORTEST_READS][col] = shortest;
        // The median is truncated to a whole number before it is stored.
        tabledata[MEDIAN_READS][col] = (int) median;
    }

    public void lookupReadLength(String seq, ReadLenTab readLenTab) {
        // A totalShortest of 0 means not yet set, so the first region with bars sets it.
        float totalShortest = 0F;
        float totalLongest = 0F;
        float totalMedian = 0F;
        List<String> regionNames = getRegionNames();
        if (regionNames == null) {
            return;
        }
        for (String regionName : regionNames) {
            HistoData data = readLenTab.makeHistogramData("lengthHistogram", seq, "lengthCount", regionName);
            // A missing histogram counts as having no bars.
            int length = data == null ? 0 : data.getNumBars();
            if (length > 0) {
                // The first bar's x is taken as the shortest read and the last bar's x as the
                // longest.
                float shortest = data.getHistoBar(0).getX();
                if (totalShortest == 0F || totalShortest > shortest) {
                    totalShortest = shortest;
                }
                float longest = data.getHistoBar(length - 1).getX();
                if (totalLongest < longest) {
                    totalLongest = longest;
                }
                // The median is the length at which the running count of the region's reads
                // first reaches half of them.
                float reads = 0F;
                for (int i = 0; i < length; i++) {
                    reads += data.getHistoBar(i).getHeight();
                }
                // For bar heights 2, 3 and 5 (10 reads), count starts at 2, which is below 5, so
                // mid moves to 1 and count reaches 5; the median is then bar 1's x.
                int mid = 0;
                float count = data.getHistoBar(0).getHeight();
                while (count < reads / 2) {
                    count += data.getHistoBar(++mid).getHeight();
                }
                float median = data.getHistoBar(mid).getX();
                totalMedian = totalMedian + median;
                setReadLengths(seq, regionName, shortest, longest, median);
            } else {
                // Regions without bars show zeros.
                setReadLengths(seq, regionName, 0F, 0F, 0F);
            }
        }
        // The total median is the mean of the region medians. Regions without bars add nothing to
        // the sum but still count in the divisor, so medians 300 and 500 with one empty region
        // give 800 / 3, which is stored as 266.
        if (regionNames.size() > 0) {
            totalMedian /= regionNames.size();
        }
        setReadLengths(seq, "total", totalShortest, totalLongest, totalMedian);
    }

    private void outputTable(String keyLabel1, String keyLabel2) {
        // Adds labels for the whole table, assuming the panel was emptied first. Column 0 holds
        // the key labels, column 1 the row labels and columns 2 onward the data. The column groups
        // are rebuilt along with the labels, so hit testing matches the table that is shown.
        columnComponents.clear();
        int row = 0;
        JLabel label;
        if (regionNames == null) {
            label = new JLabel(RESOURCES.getString("RI_NOT_AVAILABLE"));
            add(label, new TableLayoutConstraint(0, 0));
            return;
        }
        if (dataCols < 1) {
            dataCols = 1;
        }
        label = new JLabel(L_REGION, SwingConstants.CENTER);
        add(label, new TableLayoutConstraint(row, 2, dataCols - 1));
        row++;
        outputHeaders(row, regionNames, colPerturb);
        row++;
        // Rows 0 to 2 are the three well counts, and the key label sits beside the key-pass row.
        for (int i = 0; i <= FILTERED_WELLS; i++) {
            if (i == KEYPASS_WELLS) {
                label = new JLabel(RESOURCES.getString("L_KEY") + " " + keyLabel1, SwingConstants.LEFT);
                add(label, new TableLayoutConstraint(row, 0));
            }
            outputLine(row, i, AllGlobal.dfmt0);
            row++;
        }
        // Blank lines separate the well counts, the base count and the length statistics.
        ParamLookup.blankLine(this, row);
        row++;
        label = new JLabel(RESOURCES.getString("L_KEY") + " " + keyLabel2, SwingConstants.LEFT);
        add(label, new TableLayoutConstraint(row, 0));
        outputLine(row, TOTAL_BASES, AllGlobal.dfmt0);
        row++;
        ParamLookup.blankLine(this, row);
        row++;
        outputLine(row, AVG_LENGTH, AllGlobal.dfmt2);
        row++;
        outputLine(row, STDDEV, AllGlobal.dfmt2);
        row++;
        outputLine(row, LONGEST_READS, AllGlobal.dfmt2);
        row++;
        outputLine(row, SHORTEST_READS, AllGlobal.dfmt2);
        row++;
        outputLine(row, MEDIAN_READS, AllGlobal.dfmt2);
    }

    private void outputLine(int row, int i, DecimalFormat fmt) {
        JLabel label;
        // Adds the row label, then one right-aligned value label per data column for tabledata row
        // i. Each value label is also recorded under its column for selection.
        label = new JLabel(ReadLenTabSum.lineLabels[i], SwingConstants.LEFT);
        add(label, new TableLayoutConstraint(row, 1));
        for (int col = 0; col < dataCols; col++) {
            String s;
            if (tabledata[i][col] == Float.MAX_VALUE) {
                s = "-";
            } else if (tabledata[i][col] == -1) {
                s = "";
            } else {
                s = fmt.format(tabledata[i][col]);
            }
            label = new JLabel(s, SwingConstants.RIGHT);
            label.setForeground(ParamLookup.GOOD_VALUE_C);
            add(label, new TableLayoutConstraint(row, col + 2));
            List<Component> components = columnComponents.get(col);
            if (components == null) {
                components = new ArrayList<Component>();
                columnComponents.put(col, components);
            }
            components.add(label);
        }
    }

    private void outputHeaders(int row, List<String> titles, int[] colPerturb) {
        for (int col = 0; col < colPerturb.length; col++) {
            // Titles follow colPerturb, so header j names the region whose values were placed in
            // data column j.
            JLabel label = new JLabel(titles.get(colPerturb[col]), SwingConstants.CENTER);
            add(label, new TableLayoutConstraint(row, col + 2));
        }
        JLabel label = new JLabel(L_TOTAL, SwingConstants.RIGHT);
        // dataCols + 1 is the layout column of the last data column, so the total header sits over
        // the total values.
        add(label, new TableLayoutConstraint(row, dataCols + 1));
    }

    @Override
    public String toString() {
        // Fixed text, independent of the table contents.
        return "ReadLenTabSum[]";
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(new BasicStroke(2f));
        // The highlight is drawn before the selection, so the selection box stays on top when both
        // are the same column. getColumnBox returns null for -1, which skips drawing.
        Rectangle box = getColumnBox(highlightColumn);
        if (box != null) {
            g.setColor(Color.LIGHT_GRAY);
            g2.draw3DRect(box.x, box.y, box.width, box.height, true);
        }
        box = getColumnBox(selectedColumn);
        if (box != null) {
            g.setColor(RocheColor.Blue.getColor());
            g.draw3DRect(box.x, box.y, box.width, box.height, true);
        }
    }
    
    private Rectangle getColumnBox(int column) {
        // Unions the bounds of a column's value labels. It starts from the first label grown by 2
        // horizontally and 1 vertically and shifted one pixel up and left. It returns null for any
        // index outside 0 to size - 1.
        Rectangle box = null;
        if (column >=0 && column < columnComponents.size()) {
            List<Component> components = columnComponents.get(column);
            for (Component component : components) {
                if (box == null) {
                    box = (Rectangle)component.getBounds().clone();
                    box.grow(2, 1);
                    box.translate(-1, -1);
                } else {
                    box.add(component.getBounds());
                }
            }
        }
        return box;
    }

    private void dumpInternalTable() {
        // Writes every cell row by row as one comma-separated debug line and trims the final
        // separator.
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < dataLines; i++) {
            for (int j = 0; j < dataCols; j++) {
                message.append(tabledata[i][j]).append(", ");
            }
        }
        if (message.length() > 0) {
            message.setLength(message.length() - 2);
        }
        message.insert(0, "table: ");
        LOG.debug(message);
    }
}
