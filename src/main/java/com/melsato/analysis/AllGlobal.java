/*
 * Holds the program-wide shared state in public static fields: the main window, tab manager,
 * status panel, progress and modal models, navigation history, fonts, invalid-data markers, icon
 * names and number formats. The UI fields have no initializer here, so they stay null until other
 * code assigns them. getLocComments depends on statusPanel being set first. The static block runs
 * once, when the class loads, so all four DecimalFormat fields are ready before any code can read
 * them.
 */
package com.melsato.analysis;

import com.melsato.MultiProgressModel;
import com.melsato.ui.ModalModeModel;
import com.melsato.ui.StatusAreaPanel;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.border.Border;

public class AllGlobal
{
    // global variables referenced in this app  

    public static JFrame mainFrame;
    public static TabManager tabManager;
    public static StatusAreaPanel statusPanel;
    public static MultiProgressModel progressModel;
    
    public static ModalModeModel modalModeModel;
    
    /**
     * Starts at -1, which no real count equals, so an unassigned value can be told apart from zero
     * regions.
     */
    public static int numRegions = -1;
    public static NavigationHistory<String> navigationHistory = new NavigationHistory<String>();
    
    // fonts used in this program
    
    public static Font smallestFont = new Font("arial", Font.PLAIN, 9);
    public static Font smallFont = new Font("arial", Font.PLAIN, 11);
    public static Font normalFont = new Font("arial", Font.PLAIN, 12);
    public static Font boldFont = new Font("arial", Font.BOLD, 12);
    public static Font italicFont = new Font("arial", Font.ITALIC, 12);
    
    // space in pixels to leave between info fields and the plot border
    
    public static final int infoMargin = 4;
    
    // marker values for invalid data

    public static final double INVALID = Double.MAX_VALUE;
    /**
     * Each marker is its type's maximum, so compare against the one that matches the value's type:
     * a float holding INVALID_FLOAT, once widened, does not equal INVALID.
     */
    public static final float INVALID_FLOAT = Float.MAX_VALUE;
    public static final int INVALID_INT = Integer.MAX_VALUE;
    public static final Border border = BorderFactory.createLineBorder(Color.DARK_GRAY);
    
    /**
     * Not final and has no initializer, so it reads 0 until assigned.
     */
    public static int SPLIT_TOP;
    public static final int SPLIT_BAR_WIDTH = 11;
    
    // names of more commonly used buttons
    public static String zoomInButtonIcon = "zoomin";
    public static String zoomOutButtonIcon = "zoomout";
    public static String fitButtonIcon = "fit";
    public static String fitdefaultButtonIcon = "fitdefault";
    public static String findxyButtonIcon="findxy";
    public static String closeButtonIcon = "close";
    public static String tsvButtonIcon = "tsv";
    public static String plotRangeIcon = "plotrangemarker";
    public static String curPosIcon = "curposmarker";    
    public static String pngButtonIcon = "pngsnapshot";
    public static String zoomLabelsIcon="zoomlabels";
    
    // decimal formats
    
    public static DecimalFormat dfmt0 = new DecimalFormat();
    /**
     * Built in the static block below. Each keeps the default DecimalFormat rounding, so with 2
     * fraction digits 3.14159 formats as 3.14.
     */
    public static DecimalFormat dfmt1;
    public static DecimalFormat dfmt2;
    public static DecimalFormat dfmt3;
    
    // static code block

    static {
       dfmt0.setMaximumFractionDigits(0);
       dfmt1 = new DecimalFormat();
       dfmt1.setMaximumFractionDigits(1);
       dfmt2 = new DecimalFormat();
       dfmt2.setMaximumFractionDigits(2);
       dfmt3 = new DecimalFormat();
       dfmt3.setMaximumFractionDigits(3);
    }
    /**
     * 
     * @return an array of two strings that describe the current x and y cursor 
     *                                   locations in the status area
     */
    public static String[] getLocComments() {
         
        // Reads status slots 0 and 1, joining each label to its value with one space.
        return new String[]{statusPanel.getLabel(0) + " " + statusPanel.getValue(0),
        statusPanel.getLabel(1) + " " + statusPanel.getValue(1)
        };
    
    }
    
    @Deprecated
    public static UserPrefs userPrefs;
    
}
