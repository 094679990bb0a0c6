/*
 * Paints every well as a small colored square over the overview image, drawing through an
 * offscreen image sized to the panel. Each paintAnnotation call clears and redraws that image when
 * annotations are visible, asking WellsTab for each well's color and skipping wells with none.
 * interrupt() stops a redraw partway, and the half-drawn image is then not copied to the screen.
 */
package com.melsato.analysis.gui.wells;

import com.melsato.analysis.gui.image.OverviewPanel;
import com.melsato.analysis.wells.Well;
import com.melsato.analysis.wells.WellShowType;
import com.melsato.analysis.wells.WellStatus;
import com.melsato.analysis.wells.Wells;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.List;

public class WellOverviewPanel extends OverviewPanel
{

  private WellsTab wellsTab;
  private BufferedImage wellImage;
  private boolean needsRegeneration = true;
  private boolean interruptFlag = false;

  /**
   * The first three entries are copied from the base class labels in initMouse, and the fourth
   * names the view being shown.
   */
  public String[] mouseLabels = new String[4]; // length is 4, one more than base
  private boolean annotationVisible;

  public WellOverviewPanel(WellsTab driver, String imagePath, int scalingOption, int margin)
  {
    super(driver, imagePath, scalingOption, margin);
    wellsTab = driver;

    initMouse();
  }

  @Override
  public void finalize()
  {
    wellsTab = null;
    if (wellImage != null)
      wellImage.flush();
    wellImage = null;
    mouseLabels = null;
    super.finalize();
  }

  private void initMouse()
  {
    System.arraycopy(OverviewPanel.MOUSE_LABELS, 0, mouseLabels, 0, 3);
    setShowType(wellsTab.getShowType());
  }

  public void setShowType(WellShowType wellShowWhat)
  {
    mouseLabels[3] = wellShowWhat.getStatusLabel() + " = ";
  }

  public void setNeedsRegeneration(boolean b)
  {
    needsRegeneration = b;
  }

  private void checkWellImage()
  {
    Dimension size = getSize();

    // A new image is made only on first use or when the panel size changes.
    if (wellImage == null || wellImage.getWidth() != size.width || wellImage.getHeight() != size.height)
    {
      needsRegeneration = true;

      // Resizing will require a new image.
      if (wellImage != null)
      {
        wellImage.flush();
      }
      wellImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
    }
  }

  @Override
  public final void paintAnnotation(Graphics g)
  {
    if (!annotationVisible)
      return;
    // The flag is reset here, so only an interrupt that arrives during this paint cancels it.
    interruptFlag = false;

    checkWellImage();

    drawWells(wellImage.getGraphics());

    if (interruptFlag)
      return;

    g.drawImage(wellImage, 0, 0, this);
    super.paintAnnotation(g);
  }

  public void interrupt()
  {
    interruptFlag = true;
  }

  protected final void drawWells(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0, 0, wellImage.getWidth(), wellImage.getHeight());

    Wells wells = WellsTab.getWells();

    // scale the well proportional to the view (in zoom), at least 2 pixels.
    int wellPixelSize = w2px(WellsTab.WELL_DIAMETER) - w2px(0);
    if (wellPixelSize < 2) wellPixelSize = 2;
    
    int wellRadius = wellPixelSize / 2;
    // Wells are drawn status by status in enum order, so where squares overlap, a later status
    // covers an earlier one.
    for (WellStatus status : WellStatus.values())
    {
      List<Well> wellsByType = wells.getWells(status);
      for (Well well : wellsByType)
      {
        Color c = wellsTab.colorFor(well);
        // color is null when the well's color choice is not chosen.
        // Just don't paint it.
        if (c != null)
        {
          g.setColor(c);
          int px = w2px(well.getLocationX());
          int py = w2py(well.getLocationY());
          g.fillRect(px - wellRadius, py - wellRadius, wellPixelSize, wellPixelSize);
        }
        // Checked after each well so an interrupt ends the loop quickly, in which case
        // needsRegeneration stays as it was.
        if (interruptFlag)
          return;
      }
    }
    needsRegeneration = false;
  }

  /**
   * Sets whether the wells are painted as annotation.
   * 
   * @param visible 
   */
  public void setAnnotationVisible(boolean visible)
  {
    annotationVisible = visible;
  }
}
