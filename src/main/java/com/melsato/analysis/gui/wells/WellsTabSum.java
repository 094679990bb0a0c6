/*
 * Builds a white table of the raw and keypass well densities for each region of the shared wells,
 * shown as percentages, with a total column that averages them over the regions that have data.
 * The table is built once in the constructor from SGGlobal.wells and stays empty when that is
 * null, so a later load appears only in a new panel. Its TableLayout is also the TSV source for
 * the wells summary export.
 */
package com.melsato.analysis.gui.wells;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

//-------------------------------------------------------------------|

public class WellsTabSum extends JPanel
{

    /**
     * Density fractions are multiplied by this for display, so 0.4 shows as 40 in the two-decimal
     * format.
     */
    private static final int PERCENT_100 = 100;
    private static final Resources RESOURCES = ResourceFactory.get(WellsTabSum.class);

    public WellsTabSum()
    {
        setBackground(Color.white);
        setLayout(new TableLayout(true, false, 20, 12, 16, 2));
        outputTable();
    }

    private void outputTable()
    {
        // With no wells loaded, the panel is left with no labels at all.
        if (SGGlobal.wells == null)
        {
            return;
        }

        JLabel label = null;
        int row = 0;
        // One column per region plus the label column at index 0. With 3 regions this is 4:
        // regions use columns 1 to 3 and the total goes in column 4.
        final int dataCols = SGGlobal.wells.getNumRegions() + 1;

        label = new JLabel(RESOURCES.getString("L_REGION"), SwingConstants.CENTER);
        // The region heading starts at column 1 and gets dataCols-1, the region count, as its
        // third constraint argument.
        add(label,  new TableLayoutConstraint(row, 1, dataCols-1));
        ++row;

        label = new JLabel(RESOURCES.getString("WTS_AVERAGE_DENSITY"), SwingConstants.LEFT);
        add(label,  new TableLayoutConstraint(row, 0));

        for (int i = 0; i < (dataCols-1); ++i)
        {
            // The headers number regions from 1, matching the 1-based region index passed to the
            // density getters below.
            label = new JLabel("" + (i + 1), SwingConstants.CENTER);
            add(label,  new TableLayoutConstraint(row, i + 1));
        }

        label = new JLabel(RESOURCES.getString("L_TOTAL"), SwingConstants.CENTER);
        add(label,  new TableLayoutConstraint(row, dataCols));

        ++row;
        // Row 2 holds raw densities and row 3 keypass densities; each pass of the loop writes one
        // cell in both rows.
        label = new JLabel(RESOURCES.getString("WTS_RAW_WELL_DENSITY"), SwingConstants.RIGHT);
        add(label,  new TableLayoutConstraint(row, 0));

        label = new JLabel(RESOURCES.getString("WTS_KEYPASS_DENSITY"), SwingConstants.RIGHT);
        add(label,  new TableLayoutConstraint(row + 1, 0));

        double keySum = 0.0;
        double rawSum = 0.0;
        int numNonzeroRegions = 0;

        double keypassDensity;
        double wellDensity;
        for (int i = 0; i < SGGlobal.wells.getNumRegions(); ++i)
        {
            wellDensity = SGGlobal.wells.getRawWellDensity(i + 1);
            rawSum += wellDensity;
            label = new JLabel(AllGlobal.dfmt2.format(wellDensity * PERCENT_100),
                               SwingConstants.RIGHT);
            add(label,  new TableLayoutConstraint(row, i + 1));

            keypassDensity = SGGlobal.wells.getKeypassDensity(i + 1);
            keySum += keypassDensity;
            label = new JLabel(AllGlobal.dfmt2.format(keypassDensity * PERCENT_100),
                               SwingConstants.RIGHT);
            add(label,  new TableLayoutConstraint(row + 1, i + 1));

            // A region counts toward the averages when either of its densities is positive, as it
            // then adds to the sums.
            if (wellDensity > 0 || keypassDensity > 0.0)
            {
                ++numNonzeroRegions;
            }
        }
        
        // A region with both densities 0 is left out of the count. For example, raw
        // densities of 0.4, 0.6 and 0.0 with keypass densities of 0.2, 0.3 and 0.0 count two
        // regions, giving totals of 50.00 and 25.00 percent. With no counted region, the totals
        // are 0 rather than the result of dividing by zero.
        if (numNonzeroRegions > 0)
        {
            wellDensity = rawSum / numNonzeroRegions;
            keypassDensity = keySum / numNonzeroRegions;
        }
        else
        {
            wellDensity = 0.0;
            keypassDensity = 0.0;
        }
        
        // Print density values as percentage up to two decimal places
        label = new JLabel(AllGlobal.dfmt2.format(wellDensity * PERCENT_100),
                           SwingConstants.RIGHT);
        add(label,  new TableLayoutConstraint(row, dataCols));
        label = new JLabel(AllGlobal.dfmt2.format(keypassDensity * PERCENT_100),
                           SwingConstants.RIGHT);
        add(label,  new TableLayoutConstraint(row + 1, dataCols));
    }
}
