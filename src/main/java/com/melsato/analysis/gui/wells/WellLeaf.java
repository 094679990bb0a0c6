package com.melsato.analysis.gui.wells;

import com.melsato.analysis.wells.Well;

/**
 * Used in building a linked list of nearby wells.
 */
public class WellLeaf {
  /**
   * next is null at the end of the list.
   */
  public Well  well;
  public WellLeaf next;
  
  /**
   * Creates a leaf holding the given well, linked to the next leaf.
   */
  public WellLeaf(Well w, WellLeaf link) {
    super();
    
    well = w;
    next = link;
  }
}
