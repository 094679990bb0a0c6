/*
 * Adapts a table header to MouseTrackable. Text queries (line count, prefix, p2s) go to the
 * wrapped MouseTrackable table, while mouse listeners are attached to the JTableHeader, so
 * tracking over the header reports the table's text.
 */
package com.melsato.analysis.gui.util;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.table.JTableHeader;

public class MTrackTableHeader implements MouseTrackable
{
	private MouseTrackable table;
	private JTableHeader header;

	public MTrackTableHeader(MouseTrackable table, JTableHeader header)
	{
		this.table = table;
		this.header = header;
	}

	public String p2s(int nline, int px, int py)
	{
		return table.p2s(nline, px, py);
	}

	public int getNLines()
	{
		return table.getNLines();
	}

	public String getPrefix(int nline)
	{
		return table.getPrefix(nline);
	}

	public void addMouseMotionListener(
			MouseMotionListener mouseMotionListener)
	{
		header.addMouseMotionListener(mouseMotionListener);
	}

	public void addMouseListener(MouseListener mouseListener)
	{
		header.addMouseListener(mouseListener);
	}
}
