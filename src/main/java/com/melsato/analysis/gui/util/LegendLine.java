/*
 * Paints a legend sample for a line series: a horizontal line at mid-height in the given colour
 * and stroke width, with a LinePlot marker at the left or right end. The preferred size is an
 * explicitly set size if there is one, otherwise five markers wide by one marker high, otherwise
 * 26 by 12.
 */
package com.melsato.analysis.gui.util;

import com.melsato.analysis.plot.LinePlot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class LegendLine extends JComponent
{
	private float lineWidth;
	private Color color;
	private int markerSize;
	private Dimension prefSize;
	private boolean markerLeft;

	public LegendLine(float lineWidth, Color c, int markerSize)
	{
		markerLeft = true;
		this.lineWidth = lineWidth;
		color = c;
		this.markerSize = markerSize;
	}

	public Dimension getPreferredSize()
	{
		if (prefSize != null)
		{
			return prefSize;
		}
		// A marker size of 8 gives 40 by 8; a zero or negative size falls back to 26 by 12.
		if (markerSize > 0)
		{
			return new Dimension(markerSize * 5, markerSize);
		}
		return new Dimension(26, 12);
	}

	public void setPreferredSize(Dimension d)
	{
		prefSize = d;
		super.setPreferredSize(d);
	}

	public void setMarkerLeft(boolean b)
	{
		markerLeft = b;
	}

	public void paintComponent(Graphics g)
	{
		Dimension size = getSize();
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(new BasicStroke(lineWidth));
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(lineWidth));
		g2.setColor(color);
		int w = markerSize / 2;
		if (markerLeft)
		{
			LinePlot.paintMarker(g2, markerSize, w, size.height / 2);
		}
		else
		{
			LinePlot.paintMarker(g2, markerSize, size.width - w - 1,
					size.height / 2);
		}
		// The line stops w+1 pixels short of the right edge, whichever side the marker is on.
		g2.drawLine(0, size.height / 2, size.width - w - 1, size.height / 2);
	}

	public String toString()
	{
		return "LegendLine[color=" + color + ']';
	}
}
