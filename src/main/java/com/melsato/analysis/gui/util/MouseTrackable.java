/*
 * Supplies per-line text for a pointer position through getNLines, getPrefix and p2s, and accepts
 * mouse and mouse-motion listeners.
 */
package com.melsato.analysis.gui.util;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public interface MouseTrackable
{
    public int getNLines();

    public String p2s(int nline, int px, int py);

    public String getPrefix(int nline);

    public void addMouseMotionListener(
	    MouseMotionListener mouseMotionListener);

    public void addMouseListener(MouseListener mouseListener);
}
