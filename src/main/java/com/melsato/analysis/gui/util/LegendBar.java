/*
 * Paints a small filled bar in one colour as a legend swatch for a HistoPlot, outlining it in the
 * plot's edge colour when its edge flag is set; the preferred size is fixed at 26 by 12.
 */
package com.melsato.analysis.gui.util;

import com.melsato.analysis.plot.HistoPlot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class LegendBar extends JComponent
{
	private Color color;
	private HistoPlot histoPlot;
	private Dimension defSize;

	public LegendBar(Color c, HistoPlot plot)
	{
		defSize = new Dimension(26, 12);
		color = c;
		histoPlot = plot;
	}

	public Dimension getPreferredSize()
	{
		return defSize;
	}

	public void paintComponent(Graphics g)
	{
		Dimension size = getSize();
		g.setColor(color);
		int maxx = size.width - 1;
		// For a height of 12 the bar starts at y 3 and is 6 tall; very short components still get
		// 2.
		int midy = size.height / 4;
		if (midy < 2)
		{
			midy = 2;
		}
		int maxy = 2 * midy;
		g.fillRect(0, midy, maxx, maxy);
		if (histoPlot.getEdgeFlag())
		{
			g.setColor(histoPlot.getEdgeColor());
			g.drawRect(0, midy, maxx, maxy);
		}
	}

	public String toString()
	{
		return "LegendBar[color=" + color + ']';
	}
}
