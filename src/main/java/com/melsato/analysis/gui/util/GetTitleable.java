/*
 * Lets callers read a title, request a repaint and toggle visibility through one type.
 */
package com.melsato.analysis.gui.util;

public interface GetTitleable
{
    public String getTitle();

    public void repaint();

    public void setVisible(boolean flag);
}
