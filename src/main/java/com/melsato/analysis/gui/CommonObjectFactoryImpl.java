/*
 * Builds the progress model, a fixed-width progress component, a modal-mode model and a modal
 * glass pane, wires them together, and returns them behind the ProgressObjects view. Progress
 * events flow from the progress model through a Swing-thread listener into a filtering listener.
 * That filtering listener fans them out to the listeners collected through a shared closure, and
 * both the progress component and the modal-mode model register there. The glass pane's visibility
 * follows the modal-mode model through a change listener and is also set once at creation. Each
 * call builds a new, separate set of objects.
 */
package com.melsato.analysis.gui;

import com.melsato.Closure;
import com.melsato.DefaultMultiProgressModel;
import com.melsato.FilteredMultiProgressListener;
import com.melsato.MultiProgressListener;
import com.melsato.MultiProgressModel;
import com.melsato.ui.DefaultModalModeModel;
import com.melsato.ui.ModalMode;
import com.melsato.ui.ModalModeModel;
import com.melsato.ui.SmallMultiProgressComponent;
import com.melsato.ui.SwingMultiProgressListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * {@link CommonObjectFactoryImpl} is a {@link CommonObjectFactory}.
 */
public final class CommonObjectFactoryImpl implements CommonObjectFactory {
    /**
     * Synchronize the UI component with the model state.
     * 
     * @param model
     *            the modal mode model
     * @param glassPane
     *            the UI component that shall reflect the model state
     */
    private static void syncModalGlassPane(final ModalModeModel model, final JComponent glassPane) {
        // Only visibility is synchronized here, and any mode other than NOT_MODAL shows the pane,
        // so MODAL and MODAL_INVISIBLE differ only through the pane's own painting and mouse
        // handling.
        if (model.getMode() == ModalMode.NOT_MODAL) {
            glassPane.setVisible(false);
        }
        else {
            glassPane.setVisible(true);
        }
    }

    /**
     * Create a modal mode syncer.
     * 
     * @param model
     *            a modal mode model
     * @param glassPane
     *            a UI component
     * @return a modal mode syncer
     */
    private static ChangeListener getModalModeListener(final ModalModeModel model, final JComponent glassPane) {
        // The event itself is ignored and the model is re-read, so the result depends only on the
        // current mode, not on which change fired.
        final ChangeListener listener = new ChangeListener() {
            /** {@inheritDoc} */
            @Override
            public void stateChanged(final ChangeEvent event) {
                syncModalGlassPane(model, glassPane);
            }
        };
        return listener;
    }

    /** {@inheritDoc} */
    @Override 
    public ProgressObjects getProgressObjects(final Container contentPane, final JComponent exitComponent) {
        final MultiProgressModel progressModel = new DefaultMultiProgressModel();

        // The same list object goes both to the closure below and to the
        // FilteredMultiProgressListener, which is how listeners registered through the closure
        // reach the progress events.
        final Collection<MultiProgressListener> filteredListeners = new LinkedList<MultiProgressListener>();

        final Closure<MultiProgressListener> addProgressListener = new Closure<MultiProgressListener>() {
            /** {@inheritDoc} */
            @Override
            public void execute(final MultiProgressListener listener) {
                filteredListeners.add(listener);
            }
        };

        // The component gets the closure rather than registering on the model directly, so its
        // listeners go into the shared filtered list.
        final JComponent progressComponent = new SmallMultiProgressComponent(progressModel, addProgressListener);

        // Width is fixed at 200 pixels while height keeps the component's own preferred height;
        // equal minimum, preferred and maximum sizes stop layouts from stretching or shrinking it.
        final Dimension progressDimensions = new Dimension(200, progressComponent.getPreferredSize().height);
        progressComponent.setMinimumSize(progressDimensions);
        progressComponent.setPreferredSize(progressDimensions);
        progressComponent.setMaximumSize(progressDimensions);

        final ModalModeModel modalModeModel = new DefaultModalModeModel(addProgressListener, progressModel);

        // Only these two stay usable while the pane is modal; the exit component is included so
        // the application can still be closed during modal work.
        final Collection<JComponent> allowedComponents = new LinkedList<JComponent>();
        allowedComponents.add(progressComponent);
        allowedComponents.add(exitComponent);

        // forward progress events to the filtered listeners on the Swing thread
        final MultiProgressListener filteredListener = new FilteredMultiProgressListener(filteredListeners, progressModel);
        progressModel.addMultiProgressListener(new SwingMultiProgressListener(filteredListener));

        final JComponent glassPane = new ModalGlassPane(modalModeModel, contentPane, allowedComponents);
        modalModeModel.addListener(getModalModeListener(modalModeModel, glassPane));

        // force the initial state when creating the UI
        syncModalGlassPane(modalModeModel, glassPane);

        // The getters return the captured locals, so every call hands back the same instances
        // built above.
        final ProgressObjects progressObjects = new ProgressObjects() {
            /** {@inheritDoc} */
            @Override
            public MultiProgressModel getProgressModel() {
                return progressModel;
            }

            /** {@inheritDoc} */
            @Override
            public ModalModeModel getModalModeModel() {
                return modalModeModel;
            }

            /** {@inheritDoc} */
            @Override
            public JComponent getProgressComponent() {
                return progressComponent;
            }

            /** {@inheritDoc} */
            @Override
            public Component getModalGlassPane() {
                return glassPane;
            }
        };
        return progressObjects;
    }
}
