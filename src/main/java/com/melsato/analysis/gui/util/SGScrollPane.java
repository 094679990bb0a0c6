package com.melsato.analysis.gui.util;

import com.melsato.analysis.AllGlobal;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * JScrollPane using the application's common border.
 */
public class SGScrollPane extends JScrollPane {
    /**
     * SGScrollPane constructor.
     */
    public SGScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
        // Every scroll pane made here gets the shared border from AllGlobal.
        setBorder(AllGlobal.border);
    }

    /**
     * SGScrollPane constructor. Creates a scroll pane with both horizontal and
     * vertical scroll bars as needed. Under most conditions, you want to invoke
     * this constructor.
     *
     * @param view - the component to put in the scroll pane
     */
    public SGScrollPane(Component view) {
        this(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * ToString.
     *
     * @return Information on the scroll pane as a String
     */
    public String toString() {
        // Shows the first component in the viewport, or an empty string if there is none.
        return "ScrollPane[comp=" + (getViewport().getComponentCount() > 0 ? getViewport().getComponent(0) : "")
                + ']';
    }
}
