package com.melsato.analysis.gui.image;

import com.melsato.analysis.gui.util.MemCleaner;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**  A specialization of {@link OverviewPanel} that supports "full resolution" image viewing.
 *  Controlled by a {@link ImageTab}.
 *  
 */

public class BigImage extends OverviewPanel {
	/**
	 * Side length in pixels of the two square markers drawn for a subtract selection.
	 */
	private static final int SUBTRACT_MARKER_SIZE = 6;

    /**
     * Build a BigImage from the specified image file.  Set the scale accordingly.
     *
     * @param fileName      Reference to the image; file name as a string.
     * @param driver        Controlling window for this image.
     * @param scalingOption 0 = image size determines panel size, with no scaling
     *                          1 = image is scaled to fit the specified panel size
     *                          2 = image is sized to fill the panel completely -- some
     *                          parts at edges may not be visible
     * @param margin        Margin passed on to the overview panel.  Zero for none.
     */
    public BigImage(ImageTab driver, String fileName, int scalingOption, int margin) {
        super(driver, fileName, scalingOption, margin);
    }

    /**
     * Build a BigImage from an existing BufferedImage.  Set the scale accordingly.
     *
     * @param image         Existing image.
     * @param driver        Controlling window for this image.
     * @param scalingOption 0 = image size determines panel size, with no scaling
     *                          1 = image is scaled to fit the specified panel size
     *                          2 = image is sized to fill the panel completely -- some
     *                          parts at edges may not be visible
     * @param margin        Margin passed on to the overview panel.  Zero for none.
     */
    public BigImage(ImageTab driver, BufferedImage image, int scalingOption, int margin) {
        super(driver, image, scalingOption, margin);
    }

    /**
     * Build a BigImage from the specified image file.
     *
     * @param driver        Controlling window for this image.
     * @param scalingOption 0 = image size determines panel size
     *                          1 = image is scaled to fit the specified panel size
     *                          2 = image is sized to fill the panel completely -- some
     *                          parts at edges may not be visible
     * @param fileName      Reference to the image; file name as a string.
     */
    public BigImage(ImageTab driver, String fileName, int scalingOption) {
        this(driver, fileName, scalingOption, 0);
    }

    /**
     * Build a BigImage from the specified image file.
     *
     * @param driver   Controlling window for this image.
     * @param fileName Reference to the image; file name as a string.
     */
    public BigImage(ImageTab driver, String fileName) {
        this(driver, fileName, 0, 0);
    }

    /**
     * Destructor.
     */
    public void finalize() {
        // Drops the scroll pane reference before the parent finalizer runs.
        scrollPane = null;
        super.finalize();
    }

    /**
     * Must be called before fit, the zoom methods, onZoom or scrollCenter, which all read the
     * viewport from this pane.
     */
    public void setScrollPane(JScrollPane sp) {
        scrollPane = sp;
    }

    /**
     * Fit the image to the available panel size.
     */
    public void fit() {
        JViewport vp = scrollPane.getViewport();
        Dimension expanded = new Dimension(vp.getSize());
        Dimension imageSz = getImageSize();
        // Takes the larger of the two ratios, so the image fills the viewport and may overflow on
        // one axis. Example: viewport 800x600 and image 400x400 give ratios 2.0 and 1.5; 2.0 is
        // used, giving 800x800.
        double xratio = (double) expanded.width / imageSz.width;
        double yratio = (float) expanded.height / imageSz.height;
        double ratio = (xratio > yratio) ? xratio : yratio;
        expanded.width = Math.round(Math.round(ratio * imageSz.width));
        expanded.height = Math.round(Math.round(ratio * imageSz.height));
        setPreferredSize(expanded);
        revalidate();
        // Resets the scroll to the top left, since the old position means nothing at the new size.
        vp.setViewPosition(ORIGIN_POINT);
        vp.setViewSize(expanded);
        vp.setExtentSize(vp.getSize());
    }

    /**
     * Zoom out by the specified factor, or fit if the panel is already showing
     * all of the image.
     *
     * @param zoomOutFactor how much to zoom out (1.0 = none)
     */
    public void zoomOut(float zoomOutFactor) {
        JViewport vp = scrollPane.getViewport();
        Dimension expanded = new Dimension(vp.getViewSize());
        Point loc = new Point(vp.getViewPosition());
        Dimension extent = new Dimension(vp.getExtentSize());
        // If the whole image already shows on either axis, it snaps to fit before scaling.
        if (extent.width >= expanded.width || extent.height >= expanded.height) {
            fit();
        }

        // resize panel
        expanded.width *= zoomOutFactor;
        // The int fields are multiplied by a float and truncated. Example: 1000 * 0.6666667
        // becomes 666.
        expanded.height *= zoomOutFactor;
        setPreferredSize(expanded);
        revalidate();
        // if larger than available window, fiskit
        if (extent.width >= expanded.width || extent.height >= expanded.height) {
            // Zooming out below the viewport size would leave empty margins, so the result is
            // fitted instead.
            fit();
        }
        // center under center of window before zoom
        loc.x += extent.width / 2;
        loc.y += extent.height / 2;
        loc.x = Math.round(loc.x * zoomOutFactor);
        loc.y = Math.round(loc.y * zoomOutFactor);
        loc.x -= extent.width / 2;
        loc.y -= extent.height / 2;
        // sanity check
        if (loc.x < 0) loc.x = 0;
        if (loc.y < 0) loc.y = 0;
        vp.setViewSize(expanded);
        vp.setViewPosition(loc);
    }

    /**
     * Event handler for "zoom out" button.
     */
    public void zoomOut() {
        // Reciprocal of the 1.5 zoom-in factor, so zooming out undoes one zoom in.
        zoomOut(0.6666667f);
    }

    /**
     * Zoom in by 50%.
     */
    public void zoomIn() {
        zoomOut(1.5f);
    }

    public void onClick(Rectangle mouseBox, int clickCount) {
        // Only a double click opens the raw flowgram, at the clicked point converted to world
        // coordinates.
        if (clickCount == DOUBLE_CLICK) {
            driver.showRawFlowgram(p2wx(mouseBox.x), p2wy(mouseBox.y));
        } // end if
    }

    /**
     * Show an image magnification say, full size, fitting the specified rectangle
     * in the view rectangle.
     *
     * @param r Region to fit.
     */
    public void zoomWorld(Rectangle r) {
        JViewport vp = scrollPane.getViewport();
        Dimension vsize = vp.getSize();
        Dimension extent = new Dimension();
        Dimension imgSize = getImageSize();
        // get the smallest of zoom factor in x or y that will keep rectangle r in view; scale counts
        // image pixels per view pixel, so that is the larger ratio
        double xscale = (double) r.width / vsize.width;
        double yscale = (double) r.height / vsize.height;
        scale = (xscale > yscale) ? xscale : yscale;
        // An empty rectangle gives a zero scale, which would divide by zero below, so nothing
        // changes.
        if (scale == 0.0) return;
        Dimension expanded = new Dimension();
        // Dividing by the scale enlarges the image. Example: scale 0.5 doubles a 1000-pixel width
        // to 2000.
        expanded.width = Math.round(Math.round(imgSize.width / scale));
        expanded.height = Math.round(Math.round(imgSize.height / scale));
        extent.width = Math.round(Math.round(r.width / scale));
        extent.height = Math.round(Math.round(r.height / scale));
        setPreferredSize(expanded);
        revalidate();
        // set scroll position accordingly
        Point loc = new Point();
        loc.x = Math.round(Math.round(r.x / scale));
        loc.y = Math.round(Math.round(r.y / scale));
        vp.setViewSize(expanded);
        vp.setExtentSize(extent);
        vp.setViewPosition(loc);
    }

    // subtract (one or a rectangular region of) flowgrams
    private void subtractFlowgrams() {
        Point start = new Point(p2wx(mouseBox.x), p2wy(mouseBox.y));
        Point end = new Point(p2wx(mouseBox.width), p2wy(mouseBox.height));
        // A press and release on the same world point subtracts nothing.
        if (start.x == end.x && start.y == end.y) return;
        driver.subtractFlowgrams(start.x, start.y, end.x, end.y);
    }

    protected final static Point ORIGIN_POINT = new Point(0, 0);
    protected final static int DOUBLE_CLICK = 2;

    protected JScrollPane scrollPane;


    /**
     * Add local mouse-related button handlers.
     */
    protected void addMouseListeners() {
        // Slave images keep the parent's mouse handling and always draw a real XOR box.
        if (driver.slaveOf != null) {
            // I'm a slave image -- use the standard mouse behavior
            super.addMouseListeners();
            xorBoxFlag = true;
            return;
        }

        mousePressedListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                mouseBox.x = e.getX();
                mouseBox.y = e.getY();
                // plain left button == zoom, anything else == subtract
                xorBoxFlag = (e.getModifiers() == InputEvent.BUTTON1_MASK);
                if (xorBoxFlag) {
                    mouseBox.width = 0;
                    mouseBox.height = 0;
                } else {
                    // In subtract mode both corners start at the press point.
                    mouseBox.width = mouseBox.x;
                    mouseBox.height = mouseBox.y;
                } // end else
            }

            public void mouseReleased(MouseEvent e) {
                // XOR drawing a second time erases the box drawn during the drag.
                xorMouseBox();
                if (xorBoxFlag) {
                    Dimension size = getSize();
                    // Releasing outside the panel flashes an outline inset from the panel border
                    // instead of zooming.
                    if (e.getX() > size.width || e.getY() > size.height || e.getX() < 0 || e.getY() < 0) {
                        mouseBox.x = 3;
                        mouseBox.y = 3;
                        mouseBox.width = size.width - 4;
                        mouseBox.height = size.height - 4;
                        // Drawn once and left on screen for about 30 ms; it is not erased here.
                        xorMouseBox();
                        MemCleaner.nap(30);
                    } else {
                        zoom(e.getClickCount());
                    }
                } else {
                    // Erases the corner markers a second time before subtracting.
                    xorMouseBox();
                    subtractFlowgrams();
                } // end else
            } // end method mouseReleased
        };
        addMouseListener(mousePressedListener);

        mouseDraggedListener = new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // Erase, update, then redraw, so XOR leaves no trail.
                xorMouseBox();
                if (xorBoxFlag) {
                    setSquareMouseBox(e.getX(), e.getY());
                } else {
                    // Stores the current point as the second corner.
                    mouseBox.setSize(e.getX(), e.getY());
                } // end else
                xorMouseBox();
            } // end method mouseDragged
        };
        addMouseMotionListener(mouseDraggedListener);
    }

    /**
     * Display new image window, set scale accordingly.
     *
     * @param where Where to zoom to.
     * @param count Number of click registered with this event.
     */
    public void onZoom(Rectangle where, int count) {
        JViewport vp = scrollPane.getViewport();
        Point loc = new Point(vp.getViewPosition());
        Dimension extent = new Dimension(vp.getExtentSize());
        int wasExtentWidth = extent.width;
        int wasExtentHeight = extent.height;
        // Despite its name, this is the height/width ratio of the current extent. The new extent
        // keeps that ratio using where.height.
        double widthPercent = (double) extent.height / extent.width;
        // keep the aspect ratio of the current extent
        extent.width = where.width;
        extent.height = Math.round(Math.round(widthPercent * where.height));
        // calculate new scale, first for x, then for y
        scale = (float) extent.width / wasExtentWidth;

        Dimension expanded = new Dimension(vp.getViewSize());
        expanded.width = (int) (expanded.width / scale);
        scale = (float) extent.height / wasExtentHeight;
        expanded.height = (int) (expanded.height / scale);
        setPreferredSize(expanded);
        revalidate();
        // set scroll position accordingly
        loc.x = Math.round(Math.round(where.x / scale));
        loc.y = Math.round(Math.round(where.y / scale));
        vp.setViewSize(expanded);
        vp.setExtentSize(extent);
        vp.setViewPosition(loc);
    }

    /**
     * Draw the image and the annotation.
     *
     * @param g Graphics specification.
     */
    public void paint(Graphics g) {
        Dimension size = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);
        Dimension prefSize = getPreferredSize();
        // the width of this panel should be the pixel size of the image:
        scale = (double) prefSize.width / getImageSize().width;
        if (image != null) {
            // The source rectangle is the image region that maps onto the panel size at this
            // scale.
            g.drawImage(image, 0, 0, size.width, size.height, 0, 0,
                    Math.round(Math.round(size.width / scale)),
                    Math.round(Math.round(size.height / scale)), this);
        }
        paintAnnotation(g);
        drawFindMarker(g);
        paintBorder(g);
    } // end method paint

    public final int w2p(int w) {
        // A zero scale means no scaling has been set yet, so world values pass through unchanged.
        return (scale == 0.0) ? w : Math.round(Math.round(w * scale));
    }

    public final void w2ppt(Point pt) {
        pt.x = w2px(pt.x);
        pt.y = w2py(pt.y);
    }

    // this may be a kluge, but it works:
    public void scrollCenter(int vx, int vy) {
        JViewport vp = scrollPane.getViewport();
        Dimension extents = vp.getExtentSize();
        // Converts the centre point to a top-left position, then clamps it so the view stays
        // inside the panel.
        vx -= extents.width / 2;
        vy -= extents.height / 2;
        Dimension prefSize = getPreferredSize();
        if (vx < 0) vx = 0;
        if (vy < 0) vy = 0;
        // The extra -1 keeps the right and bottom edges strictly inside the preferred size.
        if (vx + extents.width > prefSize.width) vx = prefSize.width - extents.width - 1;
        if (vy + extents.height > prefSize.height) vy = prefSize.height - extents.height - 1;
        vp.setViewPosition(new Point(vx, vy));
    }

    /**
     * The marker is stored in world coordinates so it stays in the right place after a zoom; the
     * view scrolls to centre it.
     */
    public void addFindMarker(int wx, int wy) {
        if (findMarker == null) {
            findMarker = new Point();
        }
        findMarker.x = wx;
        findMarker.y = wy;
        int px = w2px(findMarker.x);
        int py = w2py(findMarker.y);
        // center find marker
        scrollCenter(px, py);
        repaint();
    }

    public void drawFindMarker(Graphics g) {
        if (findMarker == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(new BasicStroke(3));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(zoomColor);
        int r = 3;
        int px = w2px(findMarker.x);
        int py = w2py(findMarker.y);
        // The box starts at px-r and spans 3r, so its centre is offset from (px,py) by r/2.
        g2.drawOval(px - r, py - r, 3 * r, 3 * r);
    }

    /**
     * Does not repaint; the marker disappears at the next paint.
     */
    public void clearFindMarker() {
        findMarker = null;
    }

    // based on xorBoxFlag:  true = actual XOR'd box display,
    // false = just draws small squares at (x, y) and (width, height).
    protected void xorMouseBox() {
        // Paints outside paint(). In XOR mode a second identical call erases the first.
        Graphics g = getGraphics();
        g.setXORMode(zoomColor);
        int x1, y1, w, h;  // top left corner
        if (xorBoxFlag) {
            if (mouseBox.width >= 0) {
                x1 = mouseBox.x; // normal case -- dragged right
                w = mouseBox.width;
            } else {
                w = Math.abs(mouseBox.width);
                x1 = mouseBox.x - w; // dragged left, so recompute starting point
            } // end else
            if (mouseBox.height >= 0) {
                y1 = mouseBox.y; // normal case -- dragged down
                h = mouseBox.height;
            } else {
                h = Math.abs(mouseBox.height);
                y1 = mouseBox.y - h; // dragged up, so recompute starting point
            } // end else
            g.drawRect(x1, y1, w, h);
            // and again, to make it thicker...
            g.drawRect(x1 + 1, y1 + 1, w - 2, h - 2);
        } // end if xorBoxFlag
        else {
            int half = SUBTRACT_MARKER_SIZE / 2;
            g.fillRect(mouseBox.x - half, mouseBox.y - half, SUBTRACT_MARKER_SIZE, SUBTRACT_MARKER_SIZE);
            g.fillRect(mouseBox.width - half, mouseBox.height - half, SUBTRACT_MARKER_SIZE, SUBTRACT_MARKER_SIZE);
        } // end if...else
        g.setPaintMode();

    }

    /**
     * Display image parameters.
     *
     * @return String Info string.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("BigImage");
        buf.append('[');
        buf.append("imgSize=" + imgSize.width + "x" + imgSize.height);
        buf.append(',');
        buf.append("scale=" + scale);
        buf.append(']');
        return buf.toString();
    }

    private boolean xorBoxFlag;
    protected Point findMarker;
}  // end class BigImage
