/*
 * Draws a titled legend of colored outline rectangles, each with a label in a small font, and
 * reports a preferred size that fits the longest label. The size is computed lazily and cached
 * until setColorRectangles supplies a new list. Painting recomputes it every time and centers the
 * content when the panel is larger than preferred.
 */
package com.melsato.analysis.gui.image;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.gui.util.Finalizable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LegendPanel extends JPanel implements Finalizable {
  private static final Log LOG = LogFactory.getLog(LegendPanel.class);

  private final String title;
  private final int margin;
  private List<ColorRectangle> list = null;
  private Dimension prefSize = new Dimension(20,20);
  private boolean calcFlag = false;
  private int fontHeight;
  private int advance;
  private int rectWidth = 16;
  private int rectHeight = 6;
  private int rect2label = 8;
  private FontMetrics fm;

  public LegendPanel(String title, int margin) {
    super();
    this.title = title;
    this.margin = margin;
    this.setName("style:RocheWorkingArea");
  }

  /**
   * Clears the list stored by setColorRectangles, which is the caller's own list object, not a
   * copy; any Throwable is logged rather than thrown.
   */
  public void finalize() {
    try {
      if (this.list != null) this.list.clear();
      this.list = null;
      this.prefSize = null;
      this.removeAll();
      super.finalize();
    } catch (Throwable t) {
      LegendPanel.LOG.warn(t);
    }
  }

  public void setColorRectangles(List<ColorRectangle> list) {
    this.list = list;
    this.calcFlag = false;
  }

  /**
   * This returns the same Dimension object on every call, and it stays 20x20 while no list has
   * been set.
   */
  public Dimension getPreferredSize() {
    if (!calcFlag) calcSize();
    return prefSize;
  }

  private void calcSize() {
    if (list == null)
      return;
    this.setFont(AllGlobal.smallFont);
    fm = getFontMetrics(AllGlobal.smallFont);
    int longest = 0;
    int len;
    for (ColorRectangle cr : list) {

      len = fm.stringWidth(cr.label);
      if (len > longest)
        longest = len;
    }
    fontHeight = fm.getAscent();
    advance = fontHeight + 4;
    int height = (list.size()+1)*advance;
    // E.g. margin 2 and a 50-pixel longest label give width 8 + 4 + 50 + 16 + 8 = 86. The height
    // counts one advance per item plus one for the title.
    prefSize.width = (4 * margin) + 4 + longest + rectWidth + rect2label;
    prefSize.height = (4 * margin) + height+ fm.getDescent();
    calcFlag = true;
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    calcSize();

    if (list == null)
      return;
    int x = margin;
    int y = margin;
    Dimension size = this.getSize();
    if (size.width > prefSize.width) {
      x += ((size.width - prefSize.width) / 2);
    }
    if (size.height > prefSize.height) {
      y += ((size.height - prefSize.height) / 2);
    }
    x = x + margin + 2;
    y = y + margin + fontHeight;
    g.drawString(title, x, y);
    y = y + advance;
    for (ColorRectangle colorRect: list) {
      g.setColor(Color.black);
      g.drawString(colorRect.label, x + rectWidth + rect2label, y);
      g.setColor(colorRect.color);
      // The rectangle's bottom edge sits one pixel above the label's baseline.
      g.drawRect(x, y - rectHeight - 1, rectWidth, rectHeight);
      y = y + advance;
    }
  }
}
