package com.melsato.ui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status area: a row of fixed slots, each a label and a changing value (e.g. slot 0 = x and
 * slot 1 = y of the cursor).
 */
public class StatusAreaPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final JLabel[] labels;
    private final JLabel[] values;

    /**
     * @param slotLabels the label of each slot; values start empty
     */
    public StatusAreaPanel(final String... slotLabels)
    {
        // Two cells per slot, label then value, with a 4 pixel gap; e.g. two slots give one row of
        // four columns.
        super(new GridLayout(1, 2 * slotLabels.length, 4, 0));
        labels = new JLabel[slotLabels.length];
        values = new JLabel[slotLabels.length];
        for (int slot = 0; slot < slotLabels.length; slot++)
        {
            labels[slot] = new JLabel(slotLabels[slot]);
            values[slot] = new JLabel("");
            add(labels[slot]);
            add(values[slot]);
        }
    }

    /**
     * @return the slot's label
     */
    public String getLabel(final int slot)
    {
        // A slot outside 0 to slotLabels.length - 1 throws ArrayIndexOutOfBoundsException, here
        // and in the accessors below.
        return labels[slot].getText();
    }

    /**
     * @return the slot's current value
     */
    public String getValue(final int slot)
    {
        return values[slot].getText();
    }

    /**
     * @param slot the slot
     * @param value its new value
     */
    public void setValue(final int slot, final String value)
    {
        values[slot].setText(value);
    }
}
