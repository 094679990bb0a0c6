package com.melsato.analysis.gui.util;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class Geometry
{

    public static final int LARGE_POPUP_WIDTH = 475;
    public static final int LARGE_POPUP_HEIGHT = 400;

    /**
     * Center a component in another component.
     */
    public static Point centerIn(Dimension toCenter, Dimension within)
    {
	// Integer division floors the offset, e.g. 100 inside 301 gives 100.
	Point offset = new Point((within.width - toCenter.width) / 2,
		(within.height - toCenter.height) / 2);
	// A component larger than its container is pinned to the top-left corner instead of getting a
	// negative offset.
	if (offset.x < 0)
	{
	    offset.x = 0;
	}
	if (offset.y < 0)
	{
	    offset.y = 0;
	}
	return offset;
    }

    /**
     * Scale a component by the largest amount possible and fit into another
     * component.
     */
    public static Dimension scaleIn(Dimension toCenter, Dimension within)
    {
	Dimension answer = new Dimension(within);
	// A zero-sized source has no ratio; the container size is returned instead of dividing by
	// zero.
	if (toCenter.width == 0 || toCenter.height == 0)
	{
	    return answer;
	}
	float xratio = (float) within.width / toCenter.width;
	float yratio = (float) within.height / toCenter.height;
	// The smaller ratio keeps the aspect and fits both axes, e.g. 200x100 in 400x400 scales by 2
	// to 400x200.
	float scale = Math.min(xratio, yratio);
	// A zero or negative container dimension yields the container size unchanged.
	if (scale <= 0)
	{
	    return answer;
	}
	answer.width = Math.round(toCenter.width * scale);
	answer.height = Math.round(toCenter.height * scale);
	return answer;
    }

    /**
     * Caps the preferred width of the component at LARGE_POPUP_WIDTH.
     */
    public static void dialogSize(JComponent dialog)
    {
	Dimension preferred = dialog.getPreferredSize();
	if (preferred.width > Geometry.LARGE_POPUP_WIDTH)
	{
	    preferred.width = Geometry.LARGE_POPUP_WIDTH;
	    // Only set when capped, so an uncapped component keeps computing its own preferred size.
	    dialog.setPreferredSize(preferred);
	}
    }

    /**
     * Caps the width of the dialog at LARGE_POPUP_WIDTH.
     */
    public static void dialogSize(JDialog dialog)
    {
	Dimension preferred = dialog.getPreferredSize();
	if (preferred.width > Geometry.LARGE_POPUP_WIDTH)
	{
	    preferred.width = Geometry.LARGE_POPUP_WIDTH;
	    // This sets the actual size, not the preferred size, and only when the width exceeded the
	    // cap.
	    dialog.setSize(preferred);
	}
    }
}
