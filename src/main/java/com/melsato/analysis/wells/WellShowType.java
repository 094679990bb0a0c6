package com.melsato.analysis.wells;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

/**
 * Available values for mapping status overlay for a well.
 */
public enum WellShowType {
    Status, DNA, RawWellDensity, KeyPassDensity, Incomplete, CarryForward;

    private static final Resources RESOURCES = ResourceFactory.get(WellShowType.class);

    /* display label of this show type */
    private String getLabel() {
        switch(this)
        {
            case Status: return RESOURCES.getString("WELLS_SHOW_STATUS");
            case DNA: return RESOURCES.getString("WELLS_SHOW_CDNA");
            case RawWellDensity: return RESOURCES.getString("WELLS_SHOW_RDENSITY");
            case KeyPassDensity: return RESOURCES.getString("WELLS_SHOW_KDENSITY");
            case Incomplete: return RESOURCES.getString("WELLS_SHOW_IC");
            case CarryForward: return RESOURCES.getString("WELLS_SHOW_CF");
        }
        // Every constant is handled above; the empty string is reached only if a constant has no
        // case.
        return "";
    }

    /* the Show list displays the label */
    @Override
    public String toString() { return getLabel(); }

    /**
     * Get the label for a well when the mouse hovers over a cell on the image.
     * @return the status label
     */
    public String getStatusLabel() {
        switch(this)
        {
            case DNA: return RESOURCES.getString("WELLS_MOUSE_STATUS");
            case KeyPassDensity: return RESOURCES.getString("WELLS_MOUSE_KDENSITY");
            case RawWellDensity: return RESOURCES.getString("WELLS_MOUSE_RDENSITY");
            case Incomplete: return RESOURCES.getString("WELLS_MOUSE_IC");
            case CarryForward: return RESOURCES.getString("WELLS_MOUSE_CF");
            // The tracker lays its prompt column out once, with this first label, so the other
            // labels must be no wider.
            case Status: return RESOURCES.getString("WELLS_MOUSE_STATUS");
        }
        return "";
    }
}
