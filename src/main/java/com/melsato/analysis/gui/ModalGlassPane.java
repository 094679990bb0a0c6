package com.melsato.analysis.gui;

import com.melsato.Closure;
import com.melsato.CollectionUtils;
import com.melsato.CollectionUtilsImpl;
import com.melsato.ui.ModalMode;
import com.melsato.ui.ModalModeModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link ModalGlassPane} is a modal editor glass pane that can be applied to any {@link Container}. The glass pane is 
 * invisible, i.e. an invisible barrier, as long as the model {@link ModalModeModel} is not modal. When the state
 * changes to the model {@link ModalModeModel} changes to modal invisible, then the cursor shows as a wait cursor and 
 * mouse events are not redispatched. When the state changes to the model {@link ModalModeModel} changes to modal 
 * visible, then the user can only interact with the components the user is allowed to interact with.
 */
public final class ModalGlassPane extends JComponent {
    /**
     * Serialization id for this Swing component.
     */
    private static final long serialVersionUID = 4697562882401935473L;

    /**
     * {@link MyMouseInputListener} is a {@link MouseInputListener} that forwards all mouse events to the components
     * below the glass pane. 
     */
    private final class MyMouseInputListener implements MouseInputListener {
        /** {@inheritDoc} */
        @Override
        public void mouseClicked(final MouseEvent event) {
            // Every mouse listener method goes through redispatchMouseEvent, which drops the event
            // unless the mode and position allow it.
            redispatchMouseEvent(event);
        }

        /** {@inheritDoc} */
        @Override
        public void mousePressed(final MouseEvent event) {
            redispatchMouseEvent(event);
        }

        /** {@inheritDoc} */
        @Override
        public void mouseReleased(final MouseEvent event) {
            redispatchMouseEvent(event);
        }

        /** {@inheritDoc} */
        @Override
        public void mouseEntered(final MouseEvent event) {
            redispatchMouseEvent(event);
        }

        /** {@inheritDoc} */
        @Override
        public void mouseExited(final MouseEvent event) {
            redispatchMouseEvent(event);
        }

        /** {@inheritDoc} */
        @Override
        public void mouseDragged(final MouseEvent event) {
            redispatchMouseEvent(event);
        }

        /** {@inheritDoc} */
        @Override
        public void mouseMoved(final MouseEvent event) {
            // The cursor is updated on every move, so it switches between wait and default as the
            // pointer crosses an allowed component's edge.
            updateCursor(event.getPoint());
            redispatchMouseEvent(event);
        }
    }

    /**
     * {@link MyModalModeModelListener} listens to changes in the {@link ModalModeModel} and uses the new state to
     * change its own state.
     */
    private final class MyModalModeModelListener implements ChangeListener {
        /** {@inheritDoc} */
        @Override
        public void stateChanged(final ChangeEvent event) {
            // synchronize the glass pane with the model
            switch (_model.getMode()) {
                case NOT_MODAL:
                    // Detaching lets the pane, which is now hidden, stop taking mouse events.
                    detachMouseListener();
                    setDefaultCursor();
                    repaint();
                    break;
                case MODAL_INVISIBLE:
                    // Attaching makes the pane consume events; redispatchMouseEvent drops all of
                    // them in this mode, so the UI is fully blocked.
                    attachMouseListener();
                    setBusyCursor();
                    repaint();
                    break;
                case MODAL:
                    attachMouseListener();
                    // getMousePosition may return null when the pointer is outside the pane;
                    // isInSpotlight then gives false, and the busy cursor is shown.
                    updateCursor(getMousePosition());
                    // This mode alone paints the blurred mask, with gaps over the allowed
                    // components.
                    showOnlyAllowedComponents();
                    break;
                default:
                    break;
            }
        }
    }

    /** The log for this class. */
    private static final Log LOG = LogFactory.getLog(ModalGlassPane.class);

    /** The model that controls the state of this modal glass pane controller. */
    private final ModalModeModel _model;
    /** The container to which a modal glass pane is applied. */
    private final Container _contentPane;
    /** The components that are allowed during modal operation. */
    private final Collection<JComponent> _allowedComponents;

    /**
     * Used to apply closures to every element of a collection.
     */
    private final CollectionUtils _collectionUtils;
    /** A blur operation. */
    private final BufferedImageOp _blurOp;
    /** A click forwarder. */
    private final MouseInputListener _mouseListener;

    /** A collection of all allowed areas. */
    private Area _spotlightArea;
    /** A cached image of the glass pane. */
    private BufferedImage _cachedImage;
    /** The size of the background image. */
    private Dimension _cachedSize;

    /** Is the mouse listener attached. */
    private boolean _mouseListenerAttached;


    /**
     * Build an approximation of a 2D Gaussian blur, i.e. we put a square on the image 
     * and average it out, row and column wise.
     * 
     * @return a blur operation
     */
    private static BufferedImageOp getBlurOp() {
        // A 7x7 kernel with each weight 1/49, which sums to 1, so the overall alpha of the mask is
        // kept while its edges are softened.
        final int boxSize = 7;
        final int size = boxSize * boxSize;
        final float[] kernelData = new float[size];
        final float boxCoefficient = 1f / size;
        for (int kernelIndex = 0; kernelIndex < size; kernelIndex++) {
            kernelData[kernelIndex] = boxCoefficient;
        }
        final Kernel kernel = new Kernel(boxSize, boxSize, kernelData);
        // EDGE_NO_OP copies the 3-pixel border untouched, because the 7x7 kernel cannot be centred
        // there.
        return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
    }

    /**
     * Build a {@link ModalGlassPane}-controller.
     * 
     * @param model
     *            a model controlling the "mode" of this modal glass pane controller
     * @param contentPane
     *            a container to which we can attach a model glass pane
     * @param allowedComponents
     *            components that are ALLOWED when this glass pane is in the modal state
     */
    public ModalGlassPane(final ModalModeModel model, final Container contentPane, final Collection<JComponent> allowedComponents) {
        // store the model
        _model = model;
        // store the content-pane
        _contentPane = contentPane;
        // The collection is stored by reference, so later changes to it affect the next spotlight
        // rebuild. Listeners are only added to the components present at construction.
        _allowedComponents = allowedComponents;

        _collectionUtils = new CollectionUtilsImpl();

        // create the blur operation
        _blurOp = getBlurOp();

        // build a component listener
        final ComponentListener allowedComponentListener = new ComponentAdapter() {
            // When an allowed component moves, resizes or appears, its hole in the mask is out of
            // date, so the cache is dropped and rebuilt on the next paint.
            @Override
            public void componentMoved(final ComponentEvent event) {
                LOG.debug("Component moved");
                _cachedImage = null;
                repaint();
            }

            @Override
            public void componentResized(final ComponentEvent event) {
                LOG.debug("Component resized");
                _cachedImage = null;
                repaint();
            }

            @Override
            public void componentShown(final ComponentEvent event) {
                LOG.debug("Component shown");
                _cachedImage = null;
                repaint();
            }
        };

        final Closure<JComponent> closure = new Closure<JComponent>() {
            /** {@inheritDoc} */
            @Override
            public void execute(final JComponent component) {
                component.addComponentListener(allowedComponentListener);
            }
        };
        // Only the allowed components are watched; changes to other parts of the content pane do
        // not refresh the cache.
        _collectionUtils.forAllDo(allowedComponents, closure);

        // listen to changes in the modal mode
        model.addListener(new MyModalModeModelListener());

        // create a mouse input listener
        _mouseListener = new MyMouseInputListener();
    }

    /** Detach the mouse event forwarder. */
    private void detachMouseListener() {
        // The flag stops the same listener from being removed or added twice when a mode repeats.
        if (_mouseListenerAttached) {
            removeMouseListener(_mouseListener);
            removeMouseMotionListener(_mouseListener);
            _mouseListenerAttached = false;
        }
    }

    /** Attach the mouse event forwarder. */
    private void attachMouseListener() {
        if (!_mouseListenerAttached) {
            addMouseListener(_mouseListener);
            addMouseMotionListener(_mouseListener);
            _mouseListenerAttached = true;
        }
    }

    /** Set the default pointer for the mouse. */
    private void setDefaultCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /** Set the wait for the mouse pointer. */
    private void setBusyCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Is the position inside the area that may be clicked.
     * 
     * @param point
     *            the mouse position
     * @return true if the click is inside the area that may be clicked
     */
    private boolean isInSpotlight(final Point point) {
        // Before the first cache build, or with no pointer position, every point counts as
        // blocked.
        if (_spotlightArea == null || point == null) {
            return false;
        }

        // _spotlightArea is the screen minus the allowed rectangles, so a point outside it lies on
        // an allowed component.
        return !_spotlightArea.contains(point.x, point.y);
    }

    /**
     * Update the cursor given the mouse position.
     * 
     * @param point
     *            the mouse position
     */
    private void updateCursor(final Point point) {
        if (isInSpotlight(point)) {
            setDefaultCursor();
        }
        else {
            setBusyCursor();
        }
    }

    /**
     * Redispatch the mouse event to components used by this application when the mouse event is inside an area that
     * the user may interact with.
     * 
     * @param event
     *            the mouse event
     */
    private void redispatchMouseEvent(final MouseEvent event) {
        final Point point = event.getPoint();

        // MODAL_INVISIBLE swallows every event, even over allowed components.
        if (_model.getMode().equals(ModalMode.MODAL_INVISIBLE)) {
            return;
        }

        if (!isInSpotlight(point)) {
            return;
        }

        // find the component on which the event occurred
        final Component component = SwingUtilities.getDeepestComponentAt(_contentPane, point.x, point.y);
        // only forward the event if it occurred on a component
        if (component != null) {
            // The event is built again in the target's own coordinates; the glass pane is assumed
            // to share the content pane's origin.
            final Point componentPoint = SwingUtilities.convertPoint(_contentPane, point, component);
            component.dispatchEvent(new MouseEvent(component, event.getID(), event.getWhen(), event.getModifiers(),
                    componentPoint.x, componentPoint.y, event.getClickCount(), event.isPopupTrigger()));
        }
    }

    /** Force the cached spotlight image to be updated. */
    private void forceUpdateSpotlightsCache() {
        final Collection<Area> spotlights = new LinkedList<Area>();

        final Closure<JComponent> closure = new Closure<JComponent>() {
            /** {@inheritDoc} */
            @Override
            public void execute(final JComponent component) {
                // The bounds are converted into glass-pane coordinates, so the holes line up with
                // the components wherever they sit in the hierarchy.
                final Rectangle rectangle = new Rectangle(0, 0, component.getWidth(), component.getHeight());
                final Rectangle offsetRectangle = SwingUtilities.convertRectangle(component, rectangle, ModalGlassPane.this);
                final Area componentArea = new Area(offsetRectangle);
                spotlights.add(componentArea);
            }
        };
        _collectionUtils.forAllDo(_allowedComponents, closure);

        // The size is kept so updateSpotlightsCache can tell when the pane has been resized.
        _cachedSize = getSize();
        final int width = _cachedSize.width;
        final int height = _cachedSize.height;

        final Rectangle2D rect = new Rectangle2D.Double(0, 0, width, height);
        final Area screenArea = new Area(rect);

        // subtract all the spotlight areas from the screen
        final Closure<Area> areaClosure = new Closure<Area>() {
            /** {@inheritDoc} */
            @Override
            public void execute(final Area spotlightArea) {
                screenArea.subtract(spotlightArea);
            }
        };
        _collectionUtils.forAllDo(spotlights, areaClosure);

        // Must be set here, because isInSpotlight and cursor updates depend on it being rebuilt
        // together with the image.
        _spotlightArea = screenArea;

        // fill the modified area with a mask color
        final Color maskColor = new Color(0 / 255f, 0 / 255f, 0 / 255f, 0.12f);
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D imageGraphics = image.createGraphics();
        imageGraphics.setColor(maskColor);
        imageGraphics.fill(screenArea);

        // blur the image
        _cachedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // The blur writes to a separate image; ConvolveOp cannot filter an image onto itself.
        _blurOp.filter(image, _cachedImage);
    }

    /** Update the cached spotlight image. */
    private void updateSpotlightsCache() {
        // Rebuilt when the cache is empty or the pane size changed; the && order keeps _cachedSize
        // from being read before it is first set.
        if (_cachedImage == null || !_cachedSize.equals(getSize())) {
            forceUpdateSpotlightsCache();
        }
    }

    /**
     * Show the glass pane as a spotlight showing only the components that may safely be interacted with given the 
     * current state of the application. All the rendering to the Swing event thread is done by a event that will
     * be scheduled on the event thread. Nothing though guarantees that the event will be scheduled after the AWT 
     * repaints.
     */
    private void showOnlyAllowedComponents() {
        final Runnable runner = new Runnable() {
            public void run() {
                updateSpotlightsCache();
            }
        };
        // The rebuild is deferred to the event thread; the repaint below may still run first, and
        // paintSpotlights then rebuilds the cache itself.
        SwingUtilities.invokeLater(runner);

        repaint();
    }

    /**
     * Paint only the visible parts of the glass pane.
     * 
     * @param g
     *            the graphics context
     */
    private void paintSpotlights(final Graphics g) {
        updateSpotlightsCache();
        // Always drawn at the origin, since the image covers the whole pane.
        g.drawImage(_cachedImage, 0, 0, ModalGlassPane.this);
    }

    /** {@inheritDoc} */
    @Override
    protected void paintComponent(final Graphics g) {
        // Only MODAL paints; in the other modes the pane draws nothing, so it is transparent.
        switch (_model.getMode()) {
            case MODAL:
                paintSpotlights(g);
                break;
            default:
                break;
        }
    }
}
