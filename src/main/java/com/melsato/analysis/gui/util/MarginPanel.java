/*
 * Wraps one content component in a panel laid out by MarginPanelLayout, which places it inside
 * fixed insets, either centred or stretched. setContent stores the component, copies its
 * background and adds it under the BIG constraint. getPreferredSize repeats the layout's rule of
 * content size plus insets. finalize drops the references and removes all children.
 */
package com.melsato.analysis.gui.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MarginPanel extends JPanel implements Finalizable
{

	private static final Log LOG = LogFactory.getLog(MarginPanel.class);
	public static final int defMargin = 10;
	public static final Insets defInsets = new Insets(10, 10, 10, 10); // top,
																		// left,
																		// bottom,
																		// right
	public static final Insets noInsets = new Insets(0, 0, 0, 0);

	private Insets insets;
	private Component component;

	private boolean center;

	public MarginPanel()
	{
		// The defaults are no centring and 10-pixel insets on every side; the shared defInsets
		// object is stored as given, not copied.
		this(false, defInsets);
	}

	public MarginPanel(boolean center)
	{
		this(center, defInsets);
	}

	public MarginPanel(boolean center, int margin)
	{
		this.center = center;
		insets = new Insets(margin, margin, margin, margin);
		init();
	}

	public MarginPanel(boolean center, Insets insets)
	{
		this.center = center;
		this.insets = insets;
		init();
	}

	private void init()
	{
		component = null;
		setLayout(new MarginPanelLayout(center, insets));
		setName("style:RocheWorkingArea");
	}

	@Override
	public void finalize()
	{
		insets = null;
		component = null;
		removeAll();
		try
		{
			super.finalize();
		}
		catch (Throwable t)
		{
			LOG.warn(t.getMessage(), t);
		}
	}

	public Component getContent()
	{
		return component;
	}

	public void setContent(Component c)
	{
		component = c;
		// c must be non-null, because its background is read before it is added.
		setBackground(component.getBackground());
		add(c, MarginPanelLayout.BIG);
	}

	public Dimension getPreferredSize()
	{
		Dimension dim;
		if (component != null)
		{
			dim = new Dimension(component.getPreferredSize());
		}
		else
		{
			// With no content, the preferred size is just the insets: 20 by 20 for the defaults.
			dim = new Dimension();
		}
		dim.height += insets.top + insets.bottom;
		dim.width += insets.left + insets.right;
		return dim;
	}
}
