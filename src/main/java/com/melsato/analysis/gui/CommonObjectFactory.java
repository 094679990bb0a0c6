package com.melsato.analysis.gui;

import com.melsato.MultiProgressModel;
import com.melsato.ui.ModalModeModel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * An {@link CommonObjectFactory} creates a set of common objects.
 */
public interface CommonObjectFactory {

    /**
     * A set of common objects.
     */
    interface ProgressObjects {
        /**
         * Shared by the progress component, the modal mode model and the glass pane, so all three
         * see the same progress state.
         */
        MultiProgressModel getProgressModel();
        /**
         * Drives the glass pane's visibility and whether it blocks or forwards mouse input.
         */
        ModalModeModel getModalModeModel();
        JComponent getProgressComponent();
        /**
         * Meant to be installed as the frame's glass pane; it starts with the visibility that
         * matches the model's current mode.
         */
        Component getModalGlassPane();
    }

    /**
     * Create a set of common objects.
     * 
     * @param contentPane
     *            the content-pane
     * @param exitComponent
     *            the UI object that closes the application
     * @return a set of common objects
     */
    ProgressObjects getProgressObjects(Container contentPane, JComponent exitComponent);
}
