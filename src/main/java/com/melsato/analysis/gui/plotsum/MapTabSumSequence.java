/*
 * Holds one sequence's mapping results taken from a parsed file: its region names, a five-row
 * table of counts and percents per region plus a total column, and the order in which columns are
 * shown. The constructor fills the table; output then writes two header rows and the table rows
 * into a TableLayout panel and records the row for the legend. Float.MAX_VALUE marks a cell with
 * no value, which is shown as a dash. MapTabSum reads dataCols, tabledata, sequenceName and
 * savePlotDataRow directly.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.parser.ParserFile;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapTabSumSequence {
    private static final Log log = LogFactory.getLog(MapTabSumSequence.class);

    private static final Resources RESOURCES = ResourceFactory.get(MapTabSumSequence.class);

    String sequenceName;

    int dataCols;

    /**
     * Row count, one row per MapTabSum row constant.
     */
    int dataLines = 5;

    /**
     * Row of the percent-mapped line, set by output; 0 until then.
     */
    int savePlotDataRow = 0;

    float[][] tabledata;

    List<String> region;

    /**
     * Maps display position to region index: column i shows region colPerturb[i].
     */
    int[] colPerturb;

    public MapTabSumSequence(ParserFile pfile) {
        lookupData(pfile);
    }

    /**
     * Writes the headers, then the table, and returns the next free row; with the blank row before
     * the percent rows, one call uses eight rows.
     */
    public int output(int row, JPanel sumPanel) {
        row = outputHeaders(sumPanel, row, region, colPerturb);
        row = outputTable(sumPanel, row);
        return row;
    }

    @SuppressWarnings("unchecked")
    private void lookupData(ParserFile pfile) {
        Map<String, Object> flatMap = ParamLookup.getParserFlatMap(pfile);
        region = ParamLookup.getStrings(flatMap, "results", "region", "name");
        sequenceName = ParamLookup.lookup(flatMap, "results", "name");

        colPerturb = ParamLookup.perturbSort(region);
        // One column per region plus the total column at index dataCols - 1.
        dataCols = region.size() + 1;
        tabledata = new float[dataLines][dataCols];
        // Every cell starts at the no-value marker, so stuffElement can tell a total not yet begun
        // from a sum of zero.
        for (int i = 0; i < dataLines; i++) {
            for (int j = 0; j < dataCols; j++) {
                tabledata[i][j] = Float.MAX_VALUE;
            }
        }

        List<String> vals = ParamLookup.getStrings(flatMap, "results", "region", "totalWells");
        ParamLookup.stuffARow(tabledata, MapTabSum.TOTAL_WELLS, vals, colPerturb);

        vals = ParamLookup.getStrings(flatMap, "results", "region", "keypassWells");
        // Each value is a count, a comma and a percent ending in %; for example 1200,85.5% puts
        // 1200 in the count row and 85.5 in the percent row, both in display column i, and each
        // part adds into its row's total.
        for (int i = 0; i < vals.size(); i++) {
            String two = vals.get(colPerturb[i]);
            String[] splat = two.split(",");
            stuffElement(MapTabSum.KEYPASS_WELLS, i, splat[0]);
            splat = splat[1].split("%");
            stuffElement(MapTabSum.PERCENT_KEYPASS, i, splat[0]);
        }

        vals = ParamLookup.getStrings(flatMap, "results", "region", "mappedWells");
        for (int i = 0; i < vals.size(); i++) {
            String two = vals.get(colPerturb[i]);
            String[] splat = two.split(",");
            stuffElement(MapTabSum.MAPPED_WELLS, i, splat[0]);
            splat = splat[1].split("%");
            stuffElement(MapTabSum.PERCENT_MAPPED, i, splat[0]);
        }
        // The total column holds summed percents, so dividing by the region count gives a plain
        // mean. Example: 80 and 90 become 170/2 = 85. A total that no value reached keeps its
        // Float.MAX_VALUE marker and shows as "-".
        if (tabledata[MapTabSum.PERCENT_KEYPASS][dataCols - 1] != Float.MAX_VALUE) {
            tabledata[MapTabSum.PERCENT_KEYPASS][dataCols - 1] /= region.size();
        }
        if (tabledata[MapTabSum.PERCENT_MAPPED][dataCols - 1] != Float.MAX_VALUE) {
            tabledata[MapTabSum.PERCENT_MAPPED][dataCols - 1] /= region.size();
        }
    }

    /**
     * Counts print with dfmt0 and the two percent rows with dfmt2, after a blank row that sets
     * them apart from the counts.
     */
    private int outputTable(JPanel sumPanel, int row) {
        for (int i = 0; i < MapTabSum.COLUMN_0.length; i++) {
            DecimalFormat fmt;
            if (i < MapTabSum.PERCENT_KEYPASS) {
                fmt = AllGlobal.dfmt0;
            } else {
                fmt = AllGlobal.dfmt2;
            }
            if (i == MapTabSum.PERCENT_KEYPASS) {
                ParamLookup.blankLine(sumPanel, row);
                row++;
            }
            row = outputLine(sumPanel, row, i, fmt);
        }
        // The last line written is the percent-mapped one, whose values MapTabSum plots, so the
        // legend bar lands beside it.
        savePlotDataRow = row - 1;
        return row;
    }

    /**
     * Takes a display column and returns the name of the region shown there.
     */
    public String getTableColumnName(int columnId) {
        return region.get(colPerturb[columnId]);
    }

    private int outputLine(JPanel sumPanel, int row, int i, DecimalFormat fmt) {
        JLabel label;
        label = new JLabel(MapTabSum.COLUMN_0[i], SwingConstants.LEFT);
        sumPanel.add(label, new TableLayoutConstraint(row, 0));
        // Values go in columns 1 to dataCols, since column 0 holds the row label.
        for (int col = 0; col < dataCols; col++) {
            String s;
            if (tabledata[i][col] == Float.MAX_VALUE) {
                s = "-";
            } else {
                s = fmt.format(tabledata[i][col]);
            }
            label = new JLabel(s, SwingConstants.RIGHT);
            label.setForeground(ParamLookup.GOOD_VALUE_C);
            sumPanel.add(label, new TableLayoutConstraint(row, col + 1));
        }
        row++;
        return row;
    }

    public int outputHeaders(JPanel sumpanel, int row, List<String> titles, int[] colPerturb) {
        JLabel label;
        label = new JLabel(sequenceName, SwingConstants.LEFT);
        label.setForeground(Colors454.specialText);
        sumpanel.add(label, new TableLayoutConstraint(row, 0));
        label = new JLabel(RESOURCES.getString("L_REGION"), SwingConstants.CENTER);
        // The region heading starts in column 1 and is given dataCols - 1, the region count, as
        // its third argument.
        sumpanel.add(label, new TableLayoutConstraint(row, 1, dataCols - 1));
        row++;

        for (int col = 0; col < colPerturb.length; col++) {
            label = new JLabel(titles.get(colPerturb[col]), SwingConstants.CENTER);
            sumpanel.add(label, new TableLayoutConstraint(row, col + 1));
        }
        // Total sits in column dataCols, above the total values that outputLine writes there.
        label = new JLabel(RESOURCES.getString("L_TOTAL"), SwingConstants.RIGHT);
        sumpanel.add(label, new TableLayoutConstraint(row, dataCols));

        row++;
        return row;
    }

    /**
     * Stores the parsed value in its cell and adds it to the row's total, treating the marker as
     * zero first. Example: values 80 then 90 leave the total at 170. If parsing fails, the warning
     * is logged and both the cell and the total stay unchanged.
     */
    private void stuffElement(int row, int col, String sval) {
        try {
            float sum = tabledata[row][dataCols - 1];
            if (sum == Float.MAX_VALUE) {
                sum = 0;
            }
            float val = new Float(sval);
            sum += val;
            tabledata[row][col] = val;
            tabledata[row][dataCols - 1] = sum;
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
    }

    /**
     * Logs every cell row by row at debug level, comma separated, with the trailing separator cut
     * off.
     */
    private void dumpInternalTable() {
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
        log.debug(message);
    }

}
