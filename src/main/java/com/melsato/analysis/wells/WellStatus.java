/*
 * Sorts wells into four statuses and gives each a localized legend label, a second localized
 * status label and a fixed display color. getWellColorChoices joins each status's color and legend
 * label into one choice per status.
 */
package com.melsato.analysis.wells;

public enum WellStatus {

    PassedFilter, NoKey, Failed, ControlDNA;

    private static final com.melsato.ui.Resources RESOURCES = com.melsato.ui.ResourceFactory.get(WellStatus.class);

    /**
     * Display colors, one per status; getColor returns these same shared instances instead of
     * building new ones.
     */
    private static final java.awt.Color FILTERED_COLOR = new java.awt.Color(0, 230, 92);
    private static final java.awt.Color NOKEY_COLOR = new java.awt.Color(186, 0, 230);
    private static final java.awt.Color FAILED_COLOR = new java.awt.Color(230, 34, 0);
    private static final java.awt.Color CONTROL_DNA_COLOR = new java.awt.Color(0, 186, 255);


    public String getLabel() {
        switch (this) {
            case PassedFilter:
                return RESOURCES.getString("WELLS_TYPE_FILTERED");
            case NoKey:
                return RESOURCES.getString("WELLS_TYPE_NOKEY");
            case Failed:
                return RESOURCES.getString("WELLS_TYPE_FAILED");
            case ControlDNA:
                return RESOURCES.getString("WELLS_TYPE_TF");
            // Not reached by the four current constants; a constant added without a case here gets
            // an empty label.
            default:
                return "";
        }
    }


    public java.awt.Color getColor() {

        switch (this) {

            case PassedFilter:
                return FILTERED_COLOR;

            case NoKey:
                return NOKEY_COLOR;

            case Failed:
                return FAILED_COLOR;

            case ControlDNA:
                return CONTROL_DNA_COLOR;
        }

        // Reached only by a constant with no case above, which is then drawn black.
        return java.awt.Color.BLACK;
    }



    public static com.melsato.analysis.gui.wells.WellColorChoice[] getWellColorChoices() {
        // Sized by the constant count and filled by ordinal, so entries follow declaration order:
        // PassedFilter at index 0, ControlDNA at index 3.
        com.melsato.analysis.gui.wells.WellColorChoice[] colorChoices = new com.melsato.analysis.gui.wells.WellColorChoice[WellStatus.values().length];
        for (WellStatus statusType : WellStatus.values()) {
            colorChoices[statusType.ordinal()] = new com.melsato.analysis.gui.wells.WellColorChoice(statusType, statusType.getColor(), statusType.getLabel(), true);
        }
        return colorChoices;
    }


    /**
     * Reads the WELLS_MOUSE_STAT keys, a separate set from getLabel's keys; an unmatched constant
     * falls through to an empty string.
     */
    public String getStatusLabel() {
        switch (this) {
            case PassedFilter:
                return RESOURCES.getString("WELLS_MOUSE_STAT_FILTERED");
            case NoKey:
                return RESOURCES.getString("WELLS_MOUSE_STAT_NOKEY");
            case Failed:
                return RESOURCES.getString("WELLS_MOUSE_STAT_FAILED");
            case ControlDNA:
                return RESOURCES.getString("WELLS_MOUSE_STAT_TF");
        }

        return "";
    }

}
