package com.melsato.analysis.plot;

import com.melsato.analysis.gui.util.Finalizable;

import java.awt.Color;

/**
 * Plottable histogram functions.
 */
public interface HistoDatable extends Finalizable {

    float getMaxHeight();

    float getMinHeight();

    int getNumBars();

    /**
     * Height of a bar.
     *
     * @param i index of bar, starting with 0
     * @return value in y axis at given column
     */
    float getBarHeight(int i);

    /**
     * Lookup actual X position of given column.
     *
     * @param i which column
     * @return X of the column
     */
    float getBarX(int i);

    Color getBarColor(int i);

    /**
     * Get characteristic of bar
     *
     * @param i index of bar, starting with 0
     * @return code specific to this plotter
     */
    int getDrawCode(int i);

    /**
     * Get X axis position for a given column.
     *
     * @param atX requested X
     * @return X of the nearest bar position
     */
    float getX(float atX);

    /**
     * Get Y axis value for a given distance along X axis. Automatically lookup appropriate
     * column information.
     *
     * @param atX requested X
     * @return 0 if out of range, otherwise the value
     */
    float getHeight(float atX);

    /**
     * Plain sum of every bar's height, including negative ones; 0 when there are no bars.
     */
    float getSumHeight();

    float getMaxX();

    float getMinX();

    /**
     * Delta in X value between bars
     *
     * @return "separation" as indicator of bar separation
     */
    float getBarDelta();

    /**
     * Space above each bar
     *
     * @return value of spacing above each bar.
     */
    float getBarSpace();

    /**
     * Spacing value only; no layout is redone by this call.
     */
    void setBarSpace(float space);

    void setBarDelta(float delta);

    /**
     * Allow dynamic outside changes to HistoData
     *
     * @param i index of bar
     * @param c java color
     */
    void setBarColor(int i, Color c);

    void setBarHeight(int i, float f);

    void setBarX(int i, float f);

    /**
     * Recalculate ranges for actual data values - do this if values change.
     */
    void update();
}
