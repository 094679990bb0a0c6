package com.melsato.analysis.gui.wells;

import java.awt.Color;

/**
 * A Well Color Record holds the color assigned to a well.
 */
public class WellColorRecord {
  public Color color;
  
  /**
   * Only the color is kept; the name and selected flag are ignored.
   */
  public WellColorRecord(String colorname, Color c, boolean selected) {
    super();
    
    color = c;
  }
}
