/*
 * Lays out a container holding one JLabel title and one other component, registered under the
 * constraint strings TITLE and BIG. The layout keeps both components in its own fields, so one
 * instance serves only one container. layoutContainer stretches the title across the full width at
 * its preferred height and gives the component everything below it. stackedSize works out minimum
 * and preferred sizes with the same stacking rule.
 */
package com.melsato.analysis.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Point;

import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* This class is a layout manager that simply places the title above the component.
*/

public class TitledPanelLayout implements LayoutManager2 {

    private static final Log log = LogFactory.getLog(TitledPanelLayout.class);
    public static final String TITLE = "TITLE";
    public static final String BIG = "BIG";

    private JLabel title;
    private Component component;
    private int interMargin = 2;

// METHODS

    public void addLayoutComponent(String string, Component component) {
        if (string.equals(TITLE)) {
            // The cast throws ClassCastException if the TITLE component is not a JLabel; a later
            // TITLE add replaces the one stored before.
            title = (JLabel)component;
        }
        else if (string.equals(BIG)) {
            this.component = component;
        }
        else {
            // An unknown constraint is only logged, so the component stays in the container but
            // this layout never sets its bounds.
            log.error( "TitledPanelLayout doesn't understand " + string +
                       " for component " + component);
        }
    }

    public void addLayoutComponent(Component component, Object object) {
        // The constraint must be a String; a null constraint makes the equals call fail with
        // NullPointerException.
        addLayoutComponent( (String)object, component);
    }

    public float getLayoutAlignmentX(Container container) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container container) {
        return 0.5f;
    }

    public void invalidateLayout( Container container) {
    }

    public void layoutContainer(Container container) {
        Dimension size = container.getSize();
        Dimension titleSz = null;
        if (title != null)  {
            titleSz = title.getPreferredSize();
        }
        Point loc = new Point(0, 0);

        if (component == null) {
            if (title == null)  {
                return;
            }
            // With only a title, it keeps its preferred size and Geometry.centerIn positions it in
            // the container.
            loc = Geometry.centerIn( titleSz, size);
            title.setBounds( loc.x, loc.y, titleSz.width, titleSz.height);
            return;
        }

        // titleSz is null only when there is no title, so the component fills the whole container.
        if (titleSz == null)  {
            component.setBounds( 0, 0, size.width, size.height);
            return;
        }

        title.setBounds( loc.x, loc.y, size.width, titleSz.height);
        // Example: a 300x200 container with a title 16 high puts the title at (0,0,300,16) and the
        // component at y=18, sized 300x182.
        loc.y += titleSz.height + interMargin;
        component.setBounds( loc.x, loc.y, size.width - loc.x, size.height - loc.y);
    }

    public Dimension maximumLayoutSize(Container container) {
        // The maximum is the current size, so this layout never asks the parent for more space.
        return container.getSize();
    }
    public Dimension minimumLayoutSize(Container container) {
        return stackedSize( (title == null) ? null : title.getMinimumSize(),
                            (component == null) ? null : component.getMinimumSize());
    }
    public Dimension preferredLayoutSize(Container container) {
        return stackedSize( (title == null) ? null : title.getPreferredSize(),
                            (component == null) ? null : component.getPreferredSize());
    }

    /**
     * The title above the component, as layoutContainer places them: the wider of the two, and
     * their heights plus interMargin between them.
     */
    private Dimension stackedSize(Dimension titleSz, Dimension componentSz) {
        // With neither component present the result is 0x0.
        Dimension size = new Dimension();
        if (titleSz != null) {
            size.setSize( titleSz);
        }
        if (componentSz != null) {
            size.width = Math.max( size.width, componentSz.width);
            // Example: a title of 80x16 and a component of 120x50 give 120 wide and 16+50+2 = 68
            // high.
            size.height += componentSz.height + ((titleSz == null) ? 0 : interMargin);
        }
        return size;
    }

    public void removeLayoutComponent(Component component) {
        // Components are matched by identity; removing any other component changes nothing.
        if (component == this.component) {
            this.component = null;
        }
        else if (component == title) {
            title = null;
        }
    }

}
