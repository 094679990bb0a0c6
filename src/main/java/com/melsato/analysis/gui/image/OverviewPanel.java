package com.melsato.analysis.gui.image;

import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.MemCleaner;
import com.melsato.analysis.gui.util.MouseTrackable;
import com.melsato.analysis.gui.util.PicturePanel;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Overview picture panel. This panel tracks mouse movements and click/zoom so on.. 
 *
 */
public class OverviewPanel extends PicturePanel implements MouseTrackable
 {

  private static final Resources RESOURCES = ResourceFactory.get(OverviewPanel.class);

  /**
   * If square box is smaller than this width by this height, then a click event (vs. a zoom event) is triggered.
   */
  protected static final int CLICK_TOLERANCE = 10;



  protected static final float ZOOM_OUT_FACTOR = 1.5f;

  /**
   * Labels for mouse tracker lines
   */
  public static final String[] MOUSE_LABELS =
    {
        RESOURCES.getString("IM_XTRACKER"), RESOURCES.getString("IM_YTRACKER"), RESOURCES.getString("IM_VTRACKER")
    };

  // ---------------------------------------------------- members

  /**
   * List of {@link ColorRectangle} currently being displayed.
   */
  protected Vector<ColorRectangle> colorRects = new Vector<ColorRectangle>();

  /**
   * Local rectangle reused for scaled coordinates.
   */
  private Rectangle sr = new Rectangle();

  /**
   * ImageTab driver to send events
   */
  protected ImageTab driver;

  /**
   * The mouse gestures are active/inactive.
   */
  private boolean activeMouse = false;

  /**
   * Listener reference so that it can be detached.
   */
  protected MouseListener mousePressedListener;

  /**
   * Listener reference so that it can be detached.
   */
  protected MouseMotionListener mouseDraggedListener;

  /**
   * The bounding box the mouse is currently using, with XOR properties.
   */
  protected Rectangle mouseBox = new Rectangle();

  /**
   * Initialize underlying image and create user interface.
   * @param driver owner ImageTab
   */
  public OverviewPanel(final ImageTab driver, final String imagePath, int scalingOption, int margin)
  {
    super(imagePath, scalingOption, margin);
    this.driver = driver;
    initialize();
  }

  /**
   * Initialize underlying image and create user interface.
   * @param driver owner ImageTab
   * @param image backing image
   */
  public OverviewPanel(final ImageTab driver, final BufferedImage image, int scalingOption, int margin)
  {
    super(image, scalingOption, margin);
    this.driver = driver;
    initialize();
  }

  private void initialize()
  {
    setDoubleBuffered(false);
    setName("style:RocheWorkingArea");
  }

  /**
   * Initialize underlying image and create user interface, with no margin.
   * @param driver owner ImageTab
   */
  public OverviewPanel(final ImageTab driver, final String imagePath, int scalingOption)
  {
    this(driver, imagePath, scalingOption, 0);
  }

  @Override
  public void finalize()
  {
    colorRects.removeAllElements();
    colorRects = null;
    driver = null;
    super.finalize();
  }

  /**
   * Returns the {@link ImageTab} that owns this panel.
   */
  public ImageTab getImageTab()
  {
    return driver;
  }

  /**
   * Attach a new image and optionally enable coordinate mapping.
   * @param image the new image
   * @param isPTP if true, this has coordinate mapping
   */
  public void setImage(final Image image, boolean isPTP)
  {
    super.setImage(image);
    if (isPTP) {
      enableMouseRegions();
    } else {
      disableMouseRegions();
    }
  }

  // -------------------------------------------------------------------------

  /**
   * Enable mouse regions for making ptpregions.
   * Reuses previously created listeners if present.
   */
  public void enableMouseRegions()
  {
    // The flag keeps listeners from being added twice, which would draw each XOR box twice and
    // cancel it.
    if (activeMouse) return;
    if (mousePressedListener != null && mouseDraggedListener != null) {
      addMouseListener(mousePressedListener);
      addMouseMotionListener(mouseDraggedListener);
    } else {
      addMouseListeners();
    }
    activeMouse = true;
  }

  /**
   * Replaceable method to add listeners.
   */
  protected void addMouseListeners()
  {
    mousePressedListener = new MouseAdapter()
      {
        @Override
        public void mousePressed(final MouseEvent e)
        {
          mouseBox.x = e.getX();
          mouseBox.y = e.getY();
          mouseBox.width = 0;
          mouseBox.height = 0;
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
          // The box drawn by the last drag is XORed once more to erase it before the panel zooms
          // or repaints.
          xorMouseBox(); // restore image
          // Any release other than a plain left button, including one with a modifier key held,
          // goes to zoomOut instead of zooming.
          if (e.getModifiers() != MouseEvent.BUTTON1_MASK) {
            zoomOut();
          } else {

            final Dimension size = OverviewPanel.this.getSize();
            // Only a release inside the panel bounds, edges included, zooms or clicks; the box
            // just erased was drawn relative to this panel.
            if (e.getX() <= size.width && e.getY() <= size.height && e.getX() >= 0 && e.getY() >= 0) {
              zoom(e.getClickCount());
            } else {
              // Released outside of the panel: flash a box around the panel instead of zooming.
              mouseBox.x = 3;
              mouseBox.y = 3;
              mouseBox.width = size.width - 4;
              mouseBox.height = size.height - 4;
              xorMouseBox();
              // The outline is drawn once and left on screen after the pause, since no second XOR
              // removes it.
              MemCleaner.nap(30);
            }
          }
        }
      };
    addMouseListener(mousePressedListener);

    mouseDraggedListener = new MouseMotionAdapter()
      {
        @Override
        public void mouseDragged(final MouseEvent e)
        {
          // XOR drawing is its own inverse: the first call erases the old box, and the second
          // draws the resized one.
          xorMouseBox();
          setSquareMouseBox(e.getX(), e.getY());
          xorMouseBox();
        }
      };
    addMouseMotionListener(mouseDraggedListener);

  }

  /**
   * Zooming capability, may be adjusted by subclass characteristics.
   */
  public void zoomOut()
  {
    // do nothing, not implemented
  }

  /**
   * Called when mouse click occurs
   * @param mousebox the bounding rectangle of the click event
   * @param clickCounts number of clicks, but not used at this time
   */
  public void onClick(final Rectangle mousebox, final int clickCounts)
  {
    if (driver != null) {
      // The click is reported at the box centre; for a box at (10,20) of size 6x4 that is (13,22).
      driver.overviewClick(mousebox.x + mousebox.width / 2, mousebox.y + mousebox.height / 2);
    }
  }

  /**
   * Called when mouse zoom region occurs.
   * Falls back to a click if the box is smaller than {@link #CLICK_TOLERANCE}.
   * @param mousebox the bounding rectangle of the zoom event
   */
  public void onZoom(final Rectangle mousebox, final int clickCount)
  {
    // This check repeats the one in zoom, so subclasses that call onZoom directly with a small box
    // still get a click.
    if (mousebox.height < CLICK_TOLERANCE || mousebox.width < CLICK_TOLERANCE)
      onClick(mousebox, clickCount);
    else
      driver.overviewZoombox(mousebox);
  }

  /**
   * Order the mouse box, and kick off a zoom or click listener.
   * Firing a zoom event occurs if the box size is relatively sizeable.
   * Otherwise a click event is fired.
   * @param clickCount number of clicks, but not used at this time
   */
  public void zoom(int clickCount)
  {
    // The box must have non-negative width and height before the size test and before it reaches
    // the driver.
    orderMouseBox();
    if (mouseBox.width >= CLICK_TOLERANCE && mouseBox.height >= CLICK_TOLERANCE) {
      onZoom(mouseBox, clickCount);
    } else {
      onClick(mouseBox, clickCount);
    }
  }

  /**
   * Draw (or erase) the updating mouse box.
   */
  protected void xorMouseBox()
  {
    Graphics g = getGraphics();
    // XOR mode lets the same call both draw and erase the box without repainting the image
    // underneath.
    g.setXORMode(Colors454.zoomColor);

    int x1, w;
    // A drag up or to the left leaves a negative width or height, which drawRect would not draw,
    // so the corner is moved instead.
    if (mouseBox.width >= 0) {
      x1 = mouseBox.x;
      w = mouseBox.width;
    } else {
      w = Math.abs(mouseBox.width);
      x1 = mouseBox.x - w;
    }
    int y1, h;
    if (mouseBox.height >= 0) {
      y1 = mouseBox.y;
      h = mouseBox.height;
    } else {
      h = Math.abs(mouseBox.height);
      y1 = mouseBox.y - h;
    }

    g.drawRect(x1, y1, w, h);
    // The inner rectangle, one pixel in, makes the outline two pixels thick.
    g.drawRect(++x1, ++y1, w - 2, h - 2);
    g.setPaintMode();
  }

  /**
   * Set the mouse box to the largest square allowed by dragging.
   * @param mousex new x value of mouse (from mouse dragging event)
   * @param mousey new y value of mouse (from mouse dragging event)
   */
  protected void setSquareMouseBox(final int mousex, final int mousey)
  {
    int dx = mousex - mouseBox.x;
    int dy = mousey - mouseBox.y;
    final int signx = (dx >= 0 ? 1 : -1);
    final int signy = (dy >= 0 ? 1 : -1);
    dx = Math.abs(dx);
    dy = Math.abs(dy);
    // The shorter side wins, keeping the box square while each side keeps its drag direction; a
    // drag of (+30,-12) gives size (12,-12).
    if (dx > dy) dx = dy;
    mouseBox.setSize(dx * signx, dx * signy);
  }

  /**
   * Make the width and height at least positive.
   * 
   */
  protected void orderMouseBox()
  {
    if (mouseBox.width < 0) {
      mouseBox.width = -mouseBox.width;
      // Width is already positive here, so subtracting it moves x to the left edge; x=50,
      // width=-20 becomes x=30, width=20.
      mouseBox.x -= mouseBox.width;
    }
    if (mouseBox.height < 0) {
      mouseBox.height = -mouseBox.height;
      mouseBox.y -= mouseBox.height;
    }
  }

  /**
   * Disable mouse regions. Remove listeners associated with region drawing.
   * Also clear any current color rectangles on display.
   */
  public void disableMouseRegions()
  {
    // Returning early keeps repeated calls from clearing rectangles or removing listeners that
    // were never added.
    if (!activeMouse) return;

    clearRects();
    if (mousePressedListener != null) {
      removeMouseListener(mousePressedListener);
    }
    if (mouseDraggedListener != null) {
      removeMouseMotionListener(mouseDraggedListener);
    }
    activeMouse = false;
  }

  // ---------------------------------------------------------------------------

  /**
   * Clear the well color rectangle list.
   * Does not disable them from being painted again by default.
   */
  public void clearRects()
  {
    // The list is emptied, but nothing is repainted here.
    colorRects.setSize(0);
  }

  /**
   * Add as current colored well rectangle.
   * @param rect {@link ColorRectangle} holder of well rectangle and a color.
   */
  public void addRect(ColorRectangle rect)
  {
    colorRects.add(rect);
  }

  // ---------------------------------------------------------------------------

  /**
   * Paint (or repaint) user-added annotation.
   * The default implementation paints the color rectangles.
   * If a new well rectangle is added then
   * #repaint is required to show it.
   * @param g the graphics context created from paintComponent
   */
  public void paintAnnotation(Graphics g)
  {
    if (colorRects.isEmpty()) return;

    final Dimension size = getSize();

    for (ColorRectangle cr : colorRects) {
      g.setColor(cr.color);
      sr.x = w2px(cr.rectangle.x);
      sr.y = w2py(cr.rectangle.y);
      // The rounded size is clamped so the rectangle stays at least 2 pixels inside the panel's
      // right and bottom edges.
      sr.width = Math.round(Math.round(cr.rectangle.width * scale)); // scale
      sr.height = Math.round(Math.round(cr.rectangle.height * scale)); // scale
      if (sr.x + sr.width >= size.width - 2) {
        sr.width = size.width - sr.x - 2;
      }
      if (sr.y + sr.height >= size.height - 2) {
        sr.height = size.height - sr.y - 2;
      }
      // Very small or clipped wells get a minimum of 4 pixels and are filled, so they stay visible
      // at low zoom.
      if (sr.width < 4) sr.width = 4;
      if (sr.height < 4) sr.height = 4;
      if (sr.width <= 4 || sr.height <= 4) g.fillRect(sr.x, sr.y, sr.width, sr.height);
      else {
        g.drawRect(sr.x, sr.y, sr.width - 1, sr.height - 1);
        // zoom rectangles get a double outline
        if (cr.color == Colors454.zoomColor) {
          g.drawRect(sr.x + 1, sr.y + 1, sr.width - 3, sr.height - 2);
        }
      }
    }

  }

  /**
   * Paints the image, then the annotation on top of it.
   * @param g the graphics object to paint upon.
   */
  @Override
  public void paintComponent(final Graphics g)
  {
    super.paintComponent(g);
    paintAnnotation(g);
  }

  // ---------------------------------------------------- MouseTrackable

  @Override
  public int getNLines()
  {
    return 3;
  }

  @Override
  public String p2s(int line, int px, int py)
  {
    switch (line) {
    case 0: // x coord
      return "" + p2wx(px);

    case 1: // y coord
      return "" + p2wy(py);

    case 2: // pixel value
      int ans = driver.getPixelValue(p2wx(px), p2wy(py));
      // Integer.MAX_VALUE from the driver means no pixel value, shown as an empty string.
      if (ans == Integer.MAX_VALUE) return "";
      return "" + ans;
    }
    return "";
  }

  @Override
  public String getPrefix(int line)
  {
    // Lines beyond the label array get an empty prefix instead of an index error.
    if (line < MOUSE_LABELS.length) return MOUSE_LABELS[line];
    return "";
  }

  /**
   * A concise descriptive meta-information about the overview panel.
   * @return image size.
   */
  @Override
  public String toString()
  {
    return "OverviewPanel[imgSize=" + imgSize.width + 'x' + imgSize.height + ']';
  }

}
