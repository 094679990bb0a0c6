/*
 * Holds the application's shared colors as public static fields, most of them mutable, so an
 * assignment anywhere changes what every later reader gets. Several fields alias earlier ones and
 * take that Color object at class initialization, so reassigning a palette field afterwards does
 * not change its aliases. The FLOW_ indices select matching entries in the base bar and line
 * arrays, and toHTMLval turns a color into a hex string for HTML.
 */
package com.melsato.analysis.gui.util;

import java.awt.Color;

/** Inventory all the different colors
    used for the application 
*/
public class Colors454
{   
    public static Color TABLE_DATA_BG         = Color.white;  
    public static Color TABLE_DATA_FG         = Color.black;  
    
    /**
     * Palette entries that later fields alias; they must stay above those fields, since a static
     * field read by simple name before its declaration will not compile.
     */
    public static Color ROCHECOLOR14_ROCHEBLUE      = new Color(   0, 110, 199);   
    public static Color ROCHECOLOR12_MIDDLEBLUE     = new Color( 111, 179, 231);    
    public static Color ROCHECOLOR11_LIGHTBLUE      = new Color( 193, 212, 230);    
    public static Color ROCHECOLOR13_ICEBLUE        = new Color( 209, 223, 236);    
    
    public static Color ROCHECOLOR01_BRIGHT_GRAY    = new Color( 247, 247, 247);    
    public static Color ROCHECOLOR02_BLACK          = new Color(   0,   0,   0);    
    public static Color ROCHECOLOR03_MIDDLEGRAY     = new Color( 135, 140, 145);   
                                                         
                                                         
    public static      Color TABLE_DATA_SELECT    = ROCHECOLOR14_ROCHEBLUE;
    public static      Color WORKING_AREA         = ROCHECOLOR11_LIGHTBLUE;
    /**
     * Same values as the middle blue, written out rather than aliased.
     */
    public static      Color TABLE_HEADER         = new Color(111, 179, 231);
    public static      Color ERROR_LABEL          = new Color(255, 103, 103);
                                                  
    public static      Color AMPRANGE_SEQ          = ROCHECOLOR12_MIDDLEBLUE;
    public static      Color CURRENT_NUC_COLOR     = ROCHECOLOR13_ICEBLUE;
    public static      Color AMPRANGE_PRIMER_MATCH = new Color(255, 255, 153);
    public static      Color AMPRANGE_PRIMER_MISMATCH = new Color(255, 204, 204);
    
    
    public static      Color ROCHE_TABLE_HEADER    = ROCHECOLOR12_MIDDLEBLUE;

    public static      Color VARACT_DELETE         = new Color(204, 204, 204);
    /**
     * Insert, replace and match reuse the amplicon sequence, mismatch and match colors, so these
     * edits share shades with the amplicon range colors.
     */
    public static      Color VARACT_INSERT         = AMPRANGE_SEQ;
    public static      Color VARACT_REPLACE        = AMPRANGE_PRIMER_MISMATCH;
    public static      Color VARACT_MATCH          = AMPRANGE_PRIMER_MATCH;
    
    /** 
     Pastels and muted colors 
    */
    public static   Color PALE1       = new Color(236, 214, 175);   
    public static   Color PALE2       = new Color(184, 195, 146); 
    public static   Color PALE3       = new Color(191, 164,  93);
    public static   Color PALE4       = new Color(226, 222, 206);
    public static   Color DARK1       = new Color( 86,  89,  92); 
    public static   Color DARK2       = new Color( 33,  55,  45);
    public static   Color DARK3       = new Color( 94,   6,  30);
    
    public static   Color LOADER_YELLOW = new Color(231, 231, 122);    
    public static   Color WARNING_YELLOW= new Color(245, 220, 110);
    
    public static   Color zoomColor        = Color.yellow;
    public static   Color regionBackground = new Color(175,  0,  51);
   
    public static   Color regionAnalysis   = new Color(  0,153,  51);
    public static   Color legendTitle      = new Color(153,153, 153);
    /**
     * Text colors reuse the dark muted shades, so highlighted text is the deep red DARK3 and
     * dimmed text the gray DARK1.
     */
    public static   Color highlightText    = DARK3;
    public static   Color dimmedText       = DARK1;
    public static   Color badEntryText     = new Color(153,  0,   0);
    public static   Color specialText      = new Color(  0, 85,  30);
    
    public static   Color progressBack     = new Color(128, 41, 67);
    public static   Color progressBar      = new Color(189, 15, 67);
    public static   Color progressLines    = Color.black;
    
    public static   Color defBarColor      = new Color(  89, 189,  119);
    public static   Color defLineColor     = new Color(  0, 130, 25);
    
    public static   Color gridColor        = new Color(204, 204, 204);
            
    /**
     * Parallel three-entry arrays paired by index: each line color is a darker shade of the bar
     * color at the same position.
     */
    public static   Color[]    lineCatColors = {new Color(  25, 110,  25), new Color(156, 116, 25), new Color(148, 10, 49)};
    public static   Color[]    barCatColors  = {new Color(  119, 199,163), new Color(212, 183,127), new Color(189, 75, 108)};    
    
    /**
     * Indices 0 to 7 into baseBarColors and baseLineColors, whose eight entries follow this order;
     * an index outside that range throws ArrayIndexOutOfBoundsException.
     */
    public static final int FLOW_T    = 0;
    public static final int FLOW_A    = 1;
    public static final int FLOW_C    = 2;
    public static final int FLOW_G    = 3;   
    public static final int FLOW_PPI  = 4;
    public static final int FLOW_WASH = 5;
    public static final int FLOW_SUB  = 6;
    public static final int FLOW_NA   = 7;
    
    public static   Color[]    baseBarColors = {     new Color(255,   0,   0),      // T
                                                     new Color(  0, 255,   0),      // A
                                                     new Color(  0,   0, 255),      // C
                                                     Color.black,      // G
                                                     new Color(204, 153, 255),      // PPI
                                                     new Color(153, 204, 255),      // WASH
                                                     new Color(102, 153, 204),      // SUB
                                                     new Color(204, 204, 204)};     // n/a
    /**
     * Line entries are darker versions of the bar entries at the same index, e.g. T is 255,0,0 for
     * bars and 204,0,0 for lines; G is black in both.
     */
    public static   Color[]    baseLineColors= {     new Color(204,   0,   0),      // T
                                                     new Color(  0, 204,   0),      // A
                                                     new Color(  0,   0, 204),      // C
                                                     Color.black,      // G
                                                     new Color(153, 102, 204),      // PPI
                                                     new Color(102, 153, 204),      // WASH
                                                     new Color( 51, 102, 153),      // SUB
                                                     new Color(153, 153, 153)};     // n/a
                                                     
    public  static final Color AMP_REFERENCE_DARK    = new Color(  0, 75,  0);
    public  static final Color AMP_DIFF_CELL_BACK    = new Color(255,255, 204);
    public  static final Color AMP_NODIFF_CELL_BACK  = new Color(225, 235, 230);  
    public  static final Color AMP_FILTER            = Color.cyan;
    /**
     * Not final, unlike the constants above, so it starts as the no-difference cell background but
     * can be reassigned on its own.
     */
    public  static       Color histoShadedBgColor    = AMP_NODIFF_CELL_BACK;
    
    /**
    Get the hexadecimal value for a java.awt.Color
    Handy to use in code for making html
    @param c  Color to convert
    @return   Hex string value with leading # like "#ffffff"
    */
    public static String toHTMLval(Color c)
    {
        // getRGB packs alpha, red, green and blue into one int; for an opaque color the hex form
        // has eight digits and substring(2) drops the alpha pair, e.g. Color(0,110,199) gives
        // ff006ec7 and then #006ec7.
        int i = c.getRGB();
        return ("#" + Integer.toHexString(i).substring(2));
    }                                              
}
