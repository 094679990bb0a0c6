/*
 * Lays out a single component inside a container at fixed insets. The component placed is the last
 * one passed to either addLayoutComponent, and removing it clears it. In centred mode the
 * component keeps its preferred size, clipped to the container, and is centred. Otherwise it fills
 * the container minus the insets. The preferred size is the component's plus the insets, and the
 * minimum and maximum are the container's current size.
 */
package com.melsato.analysis.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MarginPanelLayout implements LayoutManager2 ,Finalizable
{
    private static final Log LOG = LogFactory
	    .getLog(MarginPanelLayout.class);
    public static final String BIG = "BIG";

    private Insets insets;
    private Component component;
    private boolean center;

    public MarginPanelLayout(boolean center, Insets insets)
    {
	this.center = center;
	this.insets = insets;
    }

    public void finalize()
    {
	insets = null;
	component = null;
	try
	{
	    super.finalize();
	}
	catch (Throwable t)
	{
	    LOG.warn(t.getMessage(), t);
	}
    }

    public void addLayoutComponent(String name, Component component)
    {
	// Replaces any previous component; only one is laid out, and earlier ones keep their last
	// bounds.
	this.component = component;
    }

    public void addLayoutComponent(Component component, Object object)
    {
	this.component = component;
    }

    public float getLayoutAlignmentX(Container container)
    {
	return 0.5f;
    }

    public float getLayoutAlignmentY(Container container)
    {
	return 0.5f;
    }

    public void invalidateLayout(Container container)
    {
    }

    public void layoutContainer(Container container)
    {
	if (component == null)
	{
	    return;
	}
	Dimension size = container.getSize();
	Dimension pref = new Dimension(component.getPreferredSize());
	pref.width += insets.left + insets.right;
	pref.height += insets.top + insets.bottom;
	// Clipping to the container makes centred content shrink rather than overflow: a container 100
	// wide, with content 120 wide and insets of 10 each side, gives width 80 at x 10.
	if (pref.width > size.width)
	{
	    pref.width = size.width;
	}
	if (pref.height > size.height)
	{
	    pref.height = size.height;
	}
	int x = insets.left;
	int y = insets.top;
	int width = pref.width - insets.left - insets.right;
	int height = pref.height - insets.top - insets.bottom;
	if (center)
	{
	    if (size.width > pref.width)
	    {
		// For a container 300 wide, with content 100 wide and insets of 10 each side, x = 10 +
		// (300 - 120) / 2 = 100.
		x += (size.width - pref.width) / 2;
	    }
	    if (size.height > pref.height)
	    {
		y += (size.height - pref.height) / 2;
	    }
	}
	else
	{
	    // Not centred: the content fills the container inside the insets.
	    width = size.width - insets.left - insets.right;
	    height = size.height - insets.top - insets.bottom;
	}
	component.setBounds(x, y, width, height);
    }

    public Dimension maximumLayoutSize(Container container)
    {
	return container.getSize();
    }

    public Dimension minimumLayoutSize(Container container)
    {
	return container.getSize();
    }

    public Dimension preferredLayoutSize(Container container)
    {
	if (component == null)
	{
	    // With no component, the preferred size is whatever size the container already has.
	    return container.getSize();
	}
	// Copy, since some components return their own stored size object.
	Dimension d = new Dimension(component.getPreferredSize());
	d.width += insets.left + insets.right;
	d.height += insets.top + insets.bottom;
	return d;
    }

    public void removeLayoutComponent(Component component)
    {
	if (component == this.component)
	{
	    this.component = null;
	}
    }
}
