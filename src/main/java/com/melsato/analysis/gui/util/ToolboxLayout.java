package com.melsato.analysis.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JButton;

/**
* This class is a modified BoxLayout. When the components placed with it
* don't fit vertically, ToolboxLayout hides the components that don't fit
* and shortens the size of the toolbox accordingly.
*
* NOTE that ONLY ONE COLUMN may be used.
*/

public class ToolboxLayout extends BoxLayout {

    private int margin = 4;

// METHODS

    public ToolboxLayout(Container target, int axis) {
        super(target, axis);
    }


    public Dimension preferredLayoutSize(Container container) {
        // Visibility must be "turned on" for this to work right
        Component comps[] = container.getComponents();
        for (Component comp : comps) {
            comp.setVisible( true);
        }
        Dimension defaultSize = super.preferredLayoutSize( container);
        defaultSize.height += margin;
        return defaultSize;
    }

    /**
     * This function is the calculation portion, not the actual layout portion,
     * which is left to the super BoxLayout class.
     */
    public void layoutContainer(Container container) {
        Dimension size = container.getSize();
        int height = 0;
        // Margin pixels are reserved at the bottom, e.g. a 100-pixel container leaves 96 for
        // components.
        final int maxHeight = size.height - margin;
        boolean restOff = false;
        int lastOn = -1;

        Component comps[] = container.getComponents();
        // Visibility must be "turned on" for this to work right
        for (Component comp : comps) {
            comp.setVisible( true);
        }

        for (int i = 0; i < comps.length; i++) {
            int thisHeight = comps[i].getPreferredSize().height;
            // Once one component fails to fit, all later ones are hidden even if they are shorter.
            if (!restOff  &&  height + thisHeight <= maxHeight) {
                height += thisHeight;
            }
            else {
                comps[i].setVisible( false);
                if ( ! restOff) {
                    // Records the last component that fit; stays -1 if all fit or if the very
                    // first one does not fit.
                    lastOn = i - 1;
                }
                restOff = true;
            }
        }

        // If components were cut off, the last shown one is hidden as well
        // unless it is a JButton.
        if (lastOn  >=  0) {
            // A non-button last visible item (such as a separator label) is dropped too, so a
            // cut-off toolbox does not end on a lone separator.
            if ( !( comps[lastOn] instanceof JButton)) {
                height -= comps[lastOn].getPreferredSize().height;
                comps[lastOn].setVisible( false);
            }
        }
        size.height = height + margin;
        // The container is shrunk to the height actually used before BoxLayout lays out the
        // remaining visible components.
        container.setSize( size);
        super.layoutContainer( container);
    }
}
