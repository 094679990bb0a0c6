package com.melsato.analysis.gui.util;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JViewport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This panel displays an image.  It provides these coordinate conversion methods:
 * <ul>
 * <li>{@link #w2px(int)}</li>
 * <li>{@link #w2py(int)}</li>
 * <li>{@link #p2wx(int)}</li>
 * <li>{@link #p2wy(int)}</li>
 * </ul>
 * <p/>
 * An additional method specifies the number of pixels of margin
 * before the image is displayed.  This can be used for constructs such as
 * a red selection rectangle where information is needed outside the bounds
 * of the picture.
 */

@SuppressWarnings({"HardCodedStringLiteral"})
public class PicturePanel extends JPanel implements Finalizable {

    private static final Log LOG = LogFactory.getLog(PicturePanel.class);


    private static final Resources resources = ResourceFactory.get(PicturePanel.class);
    /**
     * Color used to show the zoom box.
     */
    public static final Color zoomColor = Colors454.zoomColor;

    // Scaling options; any value other than FIXED_SIZE and FIXED_SPLASH is drawn scaled to the
    // destination size.
    public static final int SCALE_ASPECT = 0;
    public static final int FIXED_SIZE = 1;
    public static final int NO_FIT = 2;
    public static final int FIXED_SPLASH = 3;

    protected Image image = null;
    /**
     * Size of the image.
     */
    protected Dimension imgSize = new Dimension(100, 100);
    protected int margin = 0;
    /**
     * One of SCALE_ASPECT, FIXED_SIZE, NO_FIT, FIXED_SPLASH
     */
    protected int scaleOption;
    /**
     * If the image is visible, the scaling factor for the image
     */
    protected double scale;
    protected Point offset = new Point();

    /**
     * Construct a picture panel that will load the specified image.  The ResourceFactory
     * will be used to get the image, so you may supply a string resource name or a specific image path.
     *
     * @param imagePath     Resource name to get image from, set to null if image should be loaded later
     * @param scalingOption scalingOption One of SCALE_ASPECT, FIXED_SIZE, NO_FIT, FIXED_SPLASH
     * @param margin        number of pixels of margin
     */
    public PicturePanel(String imagePath, int scalingOption, int margin) {
        scaleOption = scalingOption;
        this.margin = margin;
        // A null path is handed to the resource lookup; setImage keeps the old size when it gets
        // null.
        setImage(resources.getImage(imagePath));
    }

    /**
     * Construct a picture panel that will load the specified image.
     *
     * @param image         A buffered image to display, may be null initially
     * @param scalingOption scalingOption One of SCALE_ASPECT, FIXED_SIZE, NO_FIT, FIXED_SPLASH
     * @param margin        number of pixels of margin
     */
    public PicturePanel(BufferedImage image, int scalingOption, int margin) {
        scaleOption = scalingOption;
        this.margin = margin;
        setImage(image);
    }

    /**
     * Construct a picture panel that will load the specified image.
     *
     * @param imagePath     Resource name or image path to get image from, set to null if image should be loaded later
     * @param scalingOption scalingOption One of SCALE_ASPECT, FIXED_SIZE, NO_FIT, FIXED_SPLASH
     */
    public PicturePanel(String imagePath, int scalingOption) {
        this(imagePath, scalingOption, 0);
    }

    /**
     * Construct a picture panel that will load the specified image, scaling if necessary.
     *
     * @param imagePath Resource name or image path to get image from, set to null if image should be loaded later
     */
    public PicturePanel(String imagePath) {
        this(imagePath, SCALE_ASPECT, 0);
    }

    /**
     * Flushes the image and breaks references to the size and offset.
     */
    public void finalize() {
        if (image != null) {
            image.flush();
        }
        // Later calls to toString, the conversions or paintComponent would throw
        // NullPointerException once these are cleared.
        imgSize = null;
        offset = null;
        try {
            super.finalize();
        } catch (Throwable t) {
            LOG.warn(t.getMessage(), t);
        }
    }

    /**
     * Set the image for this panel to use.  The reference to the image is
     * kept, but it is never modified, so others may safely refer to it.
     *
     * @param image The new image, may be null.
     */
    public void setImage(Image image) {
        this.image = image;
        if (image != null) {
            // getWidth and getHeight return -1 while the image is still loading, and this panel is
            // the observer that is told when they are known.
            imgSize.width = image.getWidth(this);
            imgSize.height = image.getHeight(this);
        }
    }

    /**
     * Specifies the new width and height of the image, for drawing without actually
     * having a real image.
     *
     * @param w the width
     * @param h the height
     */
    public void setImageSize(int w, int h) {
        imgSize.width = w;
        imgSize.height = h;
    }

    public void setMargin(int i) {
        margin = i;
    }

    public Dimension getImageSize() {
        return imgSize;
    }

    public Image getImage() {
        return image;
    }

    public double getScale() {
        return scale;
    }

    ///////////////////////////
    // painting and coordinate conversion
    ///////////////////////////
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // available size excludes the margins
        Dimension outsize = new Dimension(getSize());
        // The margin is taken off both sides, e.g. a 300-pixel-wide panel with margin 10 leaves
        // 280.
        outsize.width -= 2 * margin;
        outsize.height -= 2 * margin;

        if (image != null) {
            // This aliases imgSize, so scalesize is the image size unless SCALE_ASPECT replaces
            // it.
            Dimension scalesize = imgSize;

            // scale holds the factor used by the coordinate conversions; 1 until the image is drawn
            scale = 1.0;
            if (scaleOption == SCALE_ASPECT) {
                scalesize = Geometry.scaleIn(imgSize, outsize);
            }

            // where to put image?
            offset = Geometry.centerIn(scalesize, outsize);
            // also put margin
            offset.x += margin;
            offset.y += margin;

            // clip to place for drawing (margin excluded), within the area being repainted; the
            // clip is given back after drawing, for the border, children and overlays
            Shape clip = g.getClip();
            if (!(getParent() instanceof JViewport)) { // viewports do their own clipping
                g.clipRect(margin, margin, outsize.width, outsize.height);
            }

            if (scaleOption == FIXED_SIZE) {
                g.drawImage(image, offset.x, offset.y, this);
                scale = 1.0;
            } else if (scaleOption == FIXED_SPLASH) {
                // The splash is placed 50 pixels above the bottom edge, keeping its centred x.
                g.drawImage(image, offset.x, getSize().height - 50 - imgSize.height, this);
                scale = 1.0;
            } else {
                g.drawImage(image, offset.x, offset.y, offset.x + scalesize.width, offset.y + scalesize.height,
                        0, 0, imgSize.width, imgSize.height, this);
                // scaleIn keeps the aspect ratio, so the width ratio gives the scale
                scale = (double) scalesize.width / imgSize.width;
            }
            g.setClip(clip);
        }
        // no image, scale the nominal image width to the panel width so p2wX() will work
        else {
            // E.g. no image, 100 nominal width and 280 available width gives a scale of 2.8.
            scale = (double) outsize.width / imgSize.width;
        }
    }


    /**
     * Used for tracking mouseMoved, etc. Convert panel coordinate into a
     * "world" (data) coordinate but watch for overflow: (px-offset.x)/scale.
     *
     * @param px x-coord of point in this PicturePanel
     * @return the x coordinate relative to the image in the PicturePanel
     */

    public final int p2wx(int px) {
        // A zero scale returns the coordinate unchanged instead of dividing by zero; the inner
        // round gives a long, the outer round turns it back to an int, saturating at the int
        // range. E.g. offset 20 and scale 0.5 map px 120 to 200.
        return (scale == 0.0 ? px : Math.round(Math.round((px - offset.x) / scale)));
    }

    /**
     * Used for tracking mouseMoved, etc. Convert panel coordinate into a
     * "world" (data) coordinate but watch for overflow: (py-offset.y)/scale.
     *
     * @param py y-coord of point in this PicturePanel
     * @return the y coordinate relative to the image in the PicturePanel
     */

    public final int p2wy(int py) {
        return (scale == 0.0 ? py : Math.round(Math.round((py - offset.y) / scale)));
    }

    /**
     * Used for painting the image. Convert a "world" (data) coordinate into a
     * panel coordinate but watch for overflow: offset.x+Math.round(x*scale).
     *
     * @param wx x coord relative to the drawn image
     * @return the x coordinate of the point in the PicturePanel
     */

    public final int w2px(int wx) {
        // E.g. wx 200, scale 0.5 and offset 20 give 120, the reverse of p2wx.
        return (scale == 0.0 ? wx : offset.x + Math.round(Math.round(wx * scale)));
    }

    /**
     * Used for painting the image. Convert a "world" (data) coordinate into a
     * panel coordinate but watch for overflow: offset.y+Math.round(y*scale).
     *
     * @param wy y coord relative to the drawn image
     * @return the y coordinate of the point in the PicturePanel
     */

    public final int w2py(int wy) {
        return (scale == 0.0 ? wy : offset.y + Math.round(Math.round(wy * scale)));
    }

    /**
     * Convert a point in panel coordinates to a point in world coordinates
     *
     * @param pt point in panel
     */

    public final void p2wpt(Point pt) {
        // The point is changed in place.
        pt.x = p2wx(pt.x);
        pt.y = p2wy(pt.y);
    }

    ///////////////////////////
    // miscellaneous
    ///////////////////////////

    /**
     * Return this panel as a string.
     *
     * @return Information on the panel as a String
     */
    public String toString() {
        return "PicturePanel[imgSize=" + imgSize.width + 'x' + imgSize.height + ']';
    }
}
