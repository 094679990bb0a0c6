/*
 * Shows a palette of well color choices as a column of check boxes, each beside a round colored
 * icon. setWellColorChoices replaces all rows, and initialize, which is separate from the
 * constructor, sets the vertical layout and border. Clicking a box writes its state into the
 * choice object and can change every other row. It then calls the subclass's choiceMade on a later
 * pass of the Swing event queue.
 */
package com.melsato.analysis.gui.wells;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel of check boxes, one per well color choice, each with a colored icon.
 */
public abstract class WellColorChooser extends JPanel
{
  private static final Resources RESOURCES = ResourceFactory
      .get(WellColorChooser.class);

  private static int WELL_ICON_SIZE = 13;

  /**
   * Maps each choice to its check box so selectAll can update both the boxes and the choices. Keys
   * compare by identity, since WellColorChoice defines no equals.
   */
  private Map<WellColorChoice, JCheckBox> choosers;

  public WellColorChooser()
  {
    choosers = new HashMap<WellColorChoice, JCheckBox>(12);
  }

  public void initialize()
  {
    // Create a vertical container to hold the eventual type selections.
    BoxLayout layout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
    setLayout(layout);
    setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 4));
    setName("style:RocheWorkingArea");
  }

  public void setWellColorChoices(WellColorChoice[] colorChoices)
  {
    // Rows and the map are cleared together, so a new palette leaves no stale boxes behind.
    removeAll();
    choosers.clear();
    for (WellColorChoice colorChoice : colorChoices)
    {
      this.add(createColorChooser(colorChoice));
    }
  }

  protected abstract void choiceMade();

  private Component createColorChooser(final WellColorChoice colorChoice)
  {
    Icon icon = createWellColorImage(colorChoice.getColor());
    final JCheckBox colorChooser = new JCheckBox(colorChoice.getLabel());
    choosers.put(colorChoice, colorChooser);
    // The box starts with the choice's stored checked state.
    colorChooser.setSelected(colorChoice.isChoosen());
    colorChooser.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        boolean selected = colorChooser.isSelected();
        // Modifier "1" is shift: set all the others to the same state
        if ((1 & e.getModifiers()) > 0)
        {
          WellColorChooser.this.selectAll(selected, colorChooser);
        }
        // Modifier "2" is control: set all the others to the opposite state
        if ((2 & e.getModifiers()) > 0)
        {
          WellColorChooser.this.selectAll(!selected, colorChooser);
        }
        // This is written after selectAll so the clicked choice keeps its own box's state. With
        // both shift and control held, the others end up opposite to it.
        colorChoice.setChoosen(colorChooser.isSelected());
        // choiceMade is queued rather than called directly, so it runs after this action event has
        // finished.
        SwingUtilities.invokeLater(new Runnable(){
          public void run()
          {
            choiceMade();           
          }
        });
      }
    });

    String tooltip = RESOURCES.getString("WELL_COLOR_CHOOSER_TOOLTIP");
    
    JPanel composite = new JPanel(new FlowLayout(FlowLayout.LEFT));
    composite.setBorder(BorderFactory.createEmptyBorder());
    composite.add(new JLabel(icon));
    composite.add(colorChooser);
    composite.setOpaque(false);
    composite.setName("style:RocheWorkingArea");
    // Shrinks the row's preferred height by 3 pixels so the rows sit closer together.
    composite.setPreferredSize(new Dimension(composite.getPreferredSize().width, composite.getPreferredSize().height - 3));
    
    composite.setToolTipText(tooltip);
    colorChooser.setToolTipText(tooltip);
    return composite;
  }

  /**
   * Sets every box and its choice, except the clicked box, to the given state.
   */
  private void selectAll(boolean selected, JCheckBox changedCheckBox)
  {
    for (WellColorChoice choice : choosers.keySet())
    {
      JCheckBox checkBox = choosers.get(choice);
      if (checkBox != changedCheckBox)
      {
        checkBox.setSelected(selected);
        choice.setChoosen(selected);
      }
    }
  }

  /**
   * Draws a 13-pixel oval in the given color over a darker, half-transparent copy shifted one
   * pixel right and down. The image is 15 by 15 so the shadow fits.
   */
  private static Icon createWellColorImage(Color color)
  {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice gs = ge.getDefaultScreenDevice();
    GraphicsConfiguration gc = gs.getDefaultConfiguration();

    Rectangle drawRect = new Rectangle(0, 0, WELL_ICON_SIZE, WELL_ICON_SIZE);
    // Create an image that supports transparent pixels
    BufferedImage image = gc.createCompatibleImage((int) drawRect.getWidth() + 2, (int) drawRect.getHeight() + 2,
        Transparency.BITMASK);

    Graphics2D g2d = image.createGraphics();
    // Calls needed to get a nice edge on the shapes
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Drop shadow, kind of like 3D
    g2d.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 128).darker().darker());
    g2d.fillOval(1, 1, (int) drawRect.getWidth(), (int) drawRect.getHeight());
    
    g2d.setColor(color);
    g2d.fillOval(0, 0, (int) drawRect.getWidth(), (int) drawRect.getHeight());
    
    g2d.dispose();

    return new ImageIcon(image);
  }
}
