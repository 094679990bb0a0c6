/*
 * Lays out an image tab through fixed named slots: each component is registered under one of the
 * string constants, stored in its own field, and positioned by hand in layoutContainer. A left
 * column holds the options box above the table. A central area holds big with its toolboxes and
 * summary, and the thumbnail, legend, colors and tracker sit beside it. Orientation is chosen from
 * the space left beside the left column. If that space is wider than the container is tall, those
 * boxes form a right-hand column; otherwise they go along the bottom right. Every size reported to
 * the container is just its current size.
 */
package com.melsato.analysis.gui.image;

import com.melsato.analysis.gui.util.PicturePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Point;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ImageTabLayout implements LayoutManager2 {
  private static final Log LOG = LogFactory.getLog(ImageTabLayout.class);
  public static final String TABLE = "TABLE";
  public static final String BIG = "BIG";
  public static final String THUMB = "THUMB";
  public static final String TOOLBOX = "TOOLBOX";
  public static final String OPTIONS = "OPTIONS";
  public static final String TRACKER = "TRACKER";
  public static final String LEGEND = "LEGEND";
  public static final String COLORS = "COLORS";
  public static final String SUMMARY = "SUMMARY";
  public static final String TOOLBOX2 = "TOOLBOX2";
  private static final int SUMMARY_HEIGHT_MINIMUM = 100;
  private Component table;
  private Component big;
  private PicturePanel thumb;
  private Component toolbox; // to left of big
  private Component options; // sits on top of table
  private Component tracker; // sits below thumb
  private Component legend; // sits below thumb
  private Component colors;
  private Component summary; // sits below big
  private Component toolbox2; // sits below big

  // spacing between components
  private static final int MARGIN = 10;
  
  private static final int TOOL_MARGIN = 4;

  public ImageTabLayout() {}

  /**
   * The constraint string selects the slot. A second component under the same name replaces the
   * first, an unknown name is logged and ignored, and a null name throws. THUMB must be a
   * PicturePanel because of the cast.
   */
  public void addLayoutComponent(String s, Component component) {
    if (s.equals(TABLE)) {
      table = component;
    } else if (s.equals(BIG)) {
      big = component;
    } else if (s.equals(THUMB)) {
      thumb = (PicturePanel) component;
    } else if (s.equals(TOOLBOX)) {
      toolbox = component;
    } else if (s.equals(OPTIONS)) {
      options = component;
    } else if (s.equals(TRACKER)) {
      tracker = component;
    } else if (s.equals(LEGEND)) {
      legend = component;
    } else if (s.equals(COLORS)) {
      colors = component;
    } else if (s.equals(SUMMARY)) {
      summary = component;
    } else if (s.equals(TOOLBOX2)) {
      toolbox2 = component;
    } else {
      LOG.error("ImageTabLayout does not understand " + s + " for component " + component);
    }
  }

  /**
   * Only seven slots are cleared here; toolbox, toolbox2 and summary keep their references after
   * removal.
   */
  public void removeLayoutComponent(Component component) {
    if (component == thumb) {
      thumb = null;
    } else if (component == table) {
      table = null;
    } else if (component == big) {
      big = null;
    } else if (component == options) {
      options = null;
    } else if (component == tracker) {
      tracker = null;
    } else if (component == legend) {
      legend = null;
    } else if (component == colors) {
      colors = null;
    }
  }

  /**
   * Returning the current size means this layout never asks the container to grow or shrink.
   */
  public Dimension preferredLayoutSize(Container container) {
    return container.getSize();
  }

  public Dimension minimumLayoutSize(Container container) {
    return container.getSize();
  }

  public void layoutContainer(Container container) {
    Dimension size = container.getSize();
    Dimension tableSize = new Dimension(0, 0);
    if ((table != null) && table.isVisible()) {
      tableSize = table.getPreferredSize();
    }
    // The left column's width is the table's preferred width capped at 120, with 0 (no visible
    // table) also becoming 120. Options and table then both take the wider of the two, e.g.
    // options at 150 widens the table to 150.
    if ((tableSize.width > 120) || (tableSize.width == 0)) {
      tableSize.width = 120;
    }

    Dimension optionsSize = new Dimension();
    if ((options != null) && options.isVisible()) {
      optionsSize = options.getPreferredSize();
    }
    if (optionsSize.width > tableSize.width) {
      tableSize.width = optionsSize.width;
    } else {
      optionsSize.width = tableSize.width;
    }

    Dimension ledgendSize = new Dimension();
    if ((legend != null) && legend.isVisible()) {
      ledgendSize = legend.getPreferredSize();
    }

    Dimension trackSize = new Dimension();
    if ((tracker != null) && tracker.isVisible()) {
      trackSize = tracker.getPreferredSize();
    }

    // align the sides
    if (trackSize.width < ledgendSize.width) {
      trackSize.width = ledgendSize.width;
    }
    if (ledgendSize.width < trackSize.width) {
      ledgendSize.width = trackSize.width;
    }

    // widthLeft > size.height is the landscape test used throughout the rest of the method.
    int widthLeft = size.width - tableSize.width - MARGIN;
    Dimension thumbSize = ImageTab.HORIZONTAL_THUMB_SIZE;

    // The thumb keeps the image's aspect ratio, e.g. a 400x300 image gives a ratio of 1.333, so a
    // 160-wide thumb gets height 120. thumbSize is the ImageTab Dimension object itself, so the
    // computed side stays stored in it after layout.
    if ((thumb != null) && (thumb.isVisible())) {
      float ratio = (float) thumb.getImageSize().width / (float) thumb.getImageSize().height;
      if (widthLeft > size.height) {
        thumbSize = ImageTab.VERTICAL_THUMB_SIZE;
        thumbSize.height = Math.round(thumbSize.width / ratio);
      } else {
        thumbSize = ImageTab.HORIZONTAL_THUMB_SIZE;
        thumbSize.width = Math.round(ratio * thumbSize.height);
      }
    }

    Dimension colorSize = new Dimension(0, 0);
    if ((colors != null) && (colors.isVisible())) {
      colorSize.width = colors.getPreferredSize().width;
      colorSize.height = colors.getPreferredSize().height;
    }

    Point loc = new Point(0, 0);
    int heightLeft = size.height;

    // top left of the screen, just below where the image axis panel would go
    // if it extended this far.
    if (options != null) {
      // Options are placed even when hidden; their height is then zero, so only MARGIN is
      // consumed.
      options.setBounds(loc.x, loc.y, optionsSize.width, optionsSize.height);
      heightLeft = heightLeft - optionsSize.height - MARGIN;
      loc.y += optionsSize.height + MARGIN;
    }

    // table sits on the left
    if ((table != null) && (tableSize.width > 0)) {
      // (loc.x, loc.y) is below options
      table.setBounds(loc.x, loc.y, tableSize.width, heightLeft);
    }

    loc.x += MARGIN + tableSize.width;

    // in the portrait layout the colors go in the left column above the table
    if ((colors != null) && (widthLeft <= size.height)) {
      // Colors take half the space below options, or their preferred height when that is smaller
      // or there is no table, and never more than heightLeft. E.g. heightLeft 610 and a colors
      // height of 200 give half = 200, so the table moves down to start 210 below loc.y with
      // height 400.
      int half = (heightLeft - MARGIN) / 2;
      if ((half > colorSize.height) || (table == null)) {
        half = colorSize.height;
      }
      if (half > heightLeft) {
        half = heightLeft;
      }
      int width = tableSize.width;
      if (table != null) {
        int tabHeight = heightLeft-half-MARGIN;
        table.setBounds(0, loc.y + half + MARGIN, width, tabHeight);
      }
      
      colors.setBounds(0, loc.y, tableSize.width, half);
    }
    
    // The right-hand boxes and big start again from the top, while loc.x stays at the right edge
    // of the left column.
    heightLeft = size.height;
    loc.y = 0;

    // next to big are the thumb, legend, color and tracking boxes
    int rightX = size.width - thumbSize.width;

    // landscape: thumb and side boxes in a column on the right
    if (widthLeft > size.height) {
      // starts at the top of the screen on the right-hand side
      int righty = 0;
      if (this.thumb != null) {
        // The thumb is inset by one pixel and shrunk by three in each direction.
        thumb.setBounds(rightX + 1, loc.y + 1, thumbSize.width - 3, thumbSize.height - 3);
        righty += loc.y + thumbSize.height + MARGIN;
      }

      // use 10 spacing as long as there is either a thumb or a tracker
      if ((this.thumb != null) || (tracker != null)) {
        // After this, widthLeft is the width available to big and its toolbox.
        widthLeft -= (MARGIN + thumbSize.width);
      }

      if (legend != null) {
        if(this.thumb == null){
          righty = 1;
        }else{
          // This overwrites the righty computed above, so the legend starts at thumbSize.height -
          // 3 rather than MARGIN below the thumb.
          righty = thumbSize.height-3;
        }
        legend.setBounds(rightX + 1, righty, thumbSize.width - 3, ledgendSize.height);
        righty += ledgendSize.height + MARGIN;
      }

      if (colors != null) {
        // Colors get what remains down the column after two margins, less the tracker's preferred
        // height with one MARGIN added back, and are clipped to it.
        heightLeft = size.height - 2 * MARGIN - righty;
        if ((tracker != null)) {
          heightLeft = heightLeft - tracker.getPreferredSize().height + MARGIN;
        }
        if (colorSize.height > heightLeft) {
          colorSize.height = heightLeft;
        }
        colors.setBounds(rightX, righty, thumbSize.width, colorSize.height);
        righty += colorSize.height + MARGIN;
      }

      if (tracker != null) {
        tracker.setBounds(rightX, righty, thumbSize.width, trackSize.height);
        righty += trackSize.height + MARGIN;
      }

      if (big != null) {
        int bigHeight = size.height;
        if (summary != null) {
          // SUMMARY_HEIGHT_MINIMUM plus MARGIN is reserved under big for the summary.
          bigHeight -= SUMMARY_HEIGHT_MINIMUM + MARGIN;
        }
        if (toolbox != null) {
          Dimension toolSize = toolbox.getPreferredSize();
          if (toolSize.height > bigHeight) {
            toolSize.height = bigHeight;
          }
          // The toolbox sits at big's left with its height clipped to big's, and pushes big right
          // by its width plus TOOL_MARGIN.
          toolbox.setBounds(loc.x, loc.y, toolSize.width, toolSize.height);
          loc.x = loc.x + toolSize.width + TOOL_MARGIN;
          widthLeft = widthLeft - toolSize.width - TOOL_MARGIN;
        }
        big.setBounds(loc.x, loc.y, widthLeft, bigHeight);
        loc.y = loc.y + bigHeight + MARGIN;
      }

      if (toolbox2 != null) {
        Dimension toolSize2 = toolbox2.getPreferredSize();
        if (toolSize2.height > SUMMARY_HEIGHT_MINIMUM) {
          toolSize2.height = SUMMARY_HEIGHT_MINIMUM;
        }
        // toolbox2 sits directly below big and ends TOOL_MARGIN before big's left edge. It is at
        // most SUMMARY_HEIGHT_MINIMUM tall.
        toolbox2.setBounds(loc.x - TOOL_MARGIN - toolSize2.width, loc.y, toolSize2.width,
            toolSize2.height);
      }

      if (summary != null) {
        // The summary shares big's left edge and width in the reserved strip.
        summary.setBounds(loc.x, loc.y, widthLeft, SUMMARY_HEIGHT_MINIMUM);
      }

    } else { // portrait: thumb and legend at the bottom right

      heightLeft = size.height;

      // righty starts at the bottom
      int rightY = size.height - thumbSize.height;
      if (this.thumb != null) {
        thumb.setBounds(rightX + 1, rightY, thumbSize.width - 3, thumbSize.height);
      }
      // put the legend to the left of the thumb
      int legtop = rightY + thumbSize.height;
      if (legend != null) {
        // With a thumb, the legend's right edge abuts the thumb's left; without one, the legend
        // takes the thumb's place at the right edge. Either way, its bottom aligns with the
        // thumb's.
        if (this.thumb != null)
          rightX = rightX - ledgendSize.width + 1;
        legtop = legtop - ledgendSize.height;
        legend.setBounds(rightX + 1, legtop, ledgendSize.width, ledgendSize.height);
      }
      // use 10 spacing as long as there is either a thumb, a legend, or a tracker
      if ((thumb != null) || (legend != null) || (tracker != null)) {
        // big gets the full height above the thumb row.
        heightLeft -= (thumbSize.height + MARGIN);
      }

      if (big != null) {
        if (toolbox != null) {
          Dimension toolSize = toolbox.getPreferredSize();
          if (toolSize.height > heightLeft) {
            toolSize.height = heightLeft;
          }
          toolbox.setBounds(loc.x, loc.y, toolSize.width, toolSize.height);
          loc.x = loc.x + toolSize.width + TOOL_MARGIN;
          widthLeft = widthLeft - toolSize.width - TOOL_MARGIN;
        }
        big.setBounds(loc.x, loc.y, widthLeft, heightLeft);
        loc.y = loc.y + heightLeft + MARGIN;
      }
      if (tracker != null) {
        // headroom is the space between the thumb's top and the legend's top, less MARGIN.
        int headroom = legtop - rightY - MARGIN;
        if (ledgendSize.width > trackSize.width)
          trackSize.width = ledgendSize.width;
        // When there is room above the legend the tracker is placed left of the thumb, or of its
        // place when there is no thumb; otherwise it stacks under big.
        if (headroom >= trackSize.height) {
          int trackX = ((thumb != null) ? thumb.getX() : rightX + 1) - trackSize.width;
          tracker.setBounds(trackX, loc.y, trackSize.width, trackSize.height);
        } else {
          tracker.setBounds(loc.x, loc.y, trackSize.width, trackSize.height);
          loc.y = loc.y + trackSize.height + MARGIN;
          heightLeft -= trackSize.height + MARGIN;
        }
      }

      if (toolbox2 != null) {
        // This reads big's bounds, so big must be registered whenever toolbox2 is; the summary
        // block below has the same requirement.
        loc.y = big.getY() + big.getHeight() + MARGIN;
        // Both toolbox2 and summary are limited to the part of the thumb row's height not covered
        // by the legend.
        int h = thumbSize.height - ledgendSize.height;
        Dimension toolSize = toolbox2.getPreferredSize();
        if (toolSize.height > h) {
          toolSize.height = h;
        }
        toolbox2.setBounds(big.getX()-TOOL_MARGIN-toolSize.width, loc.y,
            toolSize.width, toolSize.height);
      }

      if (summary != null) {
        // Summary fills the width between big's left edge and the tracker, or with no tracker the
        // thumb and legend.
        widthLeft = ((tracker != null) ? tracker.getX() : rightX) - big.getX() - MARGIN;
        // height is thumb height minus legend height
        int h = thumbSize.height - ledgendSize.height;
        summary.setBounds(loc.x, loc.y, widthLeft, h);
      }
    }
  }

  public void addLayoutComponent(Component component, Object object) {
    addLayoutComponent((String) object, component);
  }

  public Dimension maximumLayoutSize(Container container) {
    return container.getSize();
  }

  public float getLayoutAlignmentX(Container container) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container container) {
    return 0.5f;
  }

  public void invalidateLayout(Container container) {}
}
