/*
 * One selectable entry in a well color palette: an id matched against a well's status, fragment
 * name or bin index, plus its color, its label, and a mutable checked flag that the chooser sets
 * and WellColor reads.
 */
package com.melsato.analysis.gui.wells;

import java.awt.Color;

public class WellColorChoice
{
  private Object id;
  private Color color;
  private String label;
  
  private boolean choosen;

  public WellColorChoice(Object id, Color color, String label, boolean choosen)
  {
    this.id = id;
    this.color = color;
    this.label = label;
    this.choosen = choosen;
  }

  public final Object getId()
  {
    return id;
  }

  public final Color getColor()
  {
    return color;
  }

  public final String getLabel()
  {
    return label;
  }

  public final boolean isChoosen()
  {
    return choosen;
  }

  public final void setChoosen(boolean choosen)
  {
    this.choosen = choosen;
  }
}
