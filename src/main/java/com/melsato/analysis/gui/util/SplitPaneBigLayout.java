package com.melsato.analysis.gui.util;

import com.melsato.analysis.plot.FlowHistoPlot;
import com.melsato.analysis.plot.HistoPlot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SplitPaneBigLayout.java
 * 
 * Layout manager that places an options panel, a legend and a tracker in a
 * column on the left and the split pane in the remaining space. Optional
 * toolboxes are aligned vertically with their master components, between the
 * left column and the split pane.
 * 
 */

public class SplitPaneBigLayout implements LayoutManager2 {
	private static final Log log = LogFactory
			.getLog(SplitPaneBigLayout.class);

	// Possible children
	public static final String SPLITPANE = "SPLITPANE";
	public static final String OPTIONS = "OPTIONS";
	public static final String TRACKER = "TRACKER";
	public static final String LEGEND = "LEGEND";

	private static final int TOOL_MARGIN = 1;
	private static final int MARGIN = 10;
	private static final int OP_MARGIN = 4;
	private static final int TOOLBOXES_COUNT = 3;

	// Possible components (children)
	private Component splitPane;
	private Component options;
	private Component tracker;
	private Component legend;

	private Component[] toolbox = new Component[TOOLBOXES_COUNT]; // Aligned Colum
																// components
	private Component[] toolMaster = new Component[TOOLBOXES_COUNT]; // Master
																	// plot
																	// windows

	private List<HistoPlot> flowgrams = new Vector<HistoPlot>();

	// Variables shared between routines
	protected int toolsWidth;
	protected Dimension opSize;
	protected Dimension legendSize;
	protected Dimension trackerSize;
	protected Dimension opTrackSize; // Overall width of tracker & settings

	protected int legendY0;
	protected int trackerY0;

	// Plotting methods

	public void addPlot(HistoPlot flowPlot) {
		flowgrams.add(flowPlot);
	}

	public void clearPlots() {
		flowgrams.clear();
	}

	// LayoutManager2 methods

	@Override
	public void addLayoutComponent(String string, Component component) {
		if (string.equals(SPLITPANE)) {
			splitPane = component;
		} else if (string.equals(OPTIONS)) {
			options = component;
		} else if (string.equals(TRACKER)) {
			tracker = component;
		} else if (string.equals(LEGEND)) {
			legend = component;
		} else {
			log.error("SplitPaneBigLayout doesn't understand " + string
					+ " for component " + component);
		}
	}

	@Override
	public void addLayoutComponent(Component component, Object object) {
		// A null constraint adds nothing; any other non-String constraint throws
		// ClassCastException.
		if (object == null) {
			return;
		}
		addLayoutComponent((String) object, component);
	}

	@Override
	public float getLayoutAlignmentX(Container container) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container container) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container container) {
	}

	/**
	 * Computes the left column: sizes of options, legend and tracker, their shared width (the
	 * widest of the three) and the y origins of legend and tracker; also toggles legend
	 * visibility.
	 */
	protected void findOptionTrackSize(Dimension size, Component options,
			Component legend, Component tracker) {
		int nexty = 0;

		opSize = new Dimension();
		if (options != null) {
			opSize = options.getPreferredSize();
			nexty += opSize.height + OP_MARGIN;
		}
		legendY0 = nexty;

		legendSize = new Dimension();
		if (legend != null) {
			legendSize = legend.getPreferredSize();
			nexty += legendSize.height + OP_MARGIN;
		}
		trackerY0 = nexty;

		trackerSize = new Dimension();
		if (tracker != null) {
			trackerSize = tracker.getPreferredSize();
		}

		opTrackSize = new Dimension();
		opTrackSize.width = Math.max(opSize.width, legendSize.width);
		opTrackSize.width = Math.max(opTrackSize.width, trackerSize.width);

		// Show the legend, unless legend and tracker don't fit below the
		// options; then only the tracker is kept at the bottom
		if (legend != null) {
			legend.setVisible(true);
		}
		if (options != null) {
			// With options present, legend and tracker are stacked from the bottom edge up instead
			// of directly below the options, so the earlier legendY0 and trackerY0 values are
			// overwritten here.
			legendY0 = size.height - legendSize.height;
			trackerY0 = legendY0 - trackerSize.height;
			if (legend != null) {
				trackerY0 -= OP_MARGIN;
			}

			int shortStackHeight = legendSize.height;
			if ((legend != null) && (tracker != null)) {
				shortStackHeight += OP_MARGIN;
			}
			shortStackHeight += trackerSize.height;

			// If the bottom-aligned tracker would start above the end of the options panel plus
			// margin, the legend is hidden and only the tracker stays at the bottom.
			if (trackerY0 < opSize.height + OP_MARGIN) {
				if (legend != null) {
					legend.setVisible(false);
				}

				shortStackHeight = trackerSize.height;
				trackerY0 = size.height - shortStackHeight;
			}
		}
	}

	protected void findToolTrackSize() {
		toolsWidth = 0;
		for (int i = 0; i < TOOLBOXES_COUNT; i++) {
			if (toolbox[i] != null) {
				toolbox[i].invalidate();
				Dimension toolSize = toolbox[i].getPreferredSize();
				toolsWidth = Math.max(toolsWidth, toolSize.width);
			}
		}
	}

	/** Does all the necessary checks to do the setBounds() operation. */
	private void setToolBounds(Component compToolbox, int x, int y, int width,
			int height) {

		if (compToolbox == null) {
			return;
		}

		Container toolbox = (Container) compToolbox;
		toolbox.setVisible(true);
		toolbox.setBounds(x, y, width, height);
		toolbox.invalidate();
	}

	public void addToolbox(int which, Component box, Component master) {
		// Indexes outside 0..TOOLBOXES_COUNT-1 are logged and ignored.
		if ((which >= TOOLBOXES_COUNT) || (which < 0)) {
			log.error("Error : SplitPaneBigLayout.addToolbox: must be numbered 0 thru "
					+ (TOOLBOXES_COUNT - 1));
		} else {
			toolbox[which] = box;
			toolMaster[which] = master;
		}
	}

	// This is the meat of the layout: compute positions and sizes for
	//		the component subpanels (all abs. pixels)
	@Override
	public void layoutContainer(Container container) {
		Dimension size = container.getSize();
		Point loc = new Point(0, 0);

		findOptionTrackSize(size, options, legend, tracker);

		// With options present the left column starts at x = 0; without them the legend and
		// tracker are pushed to the right edge, e.g. width 800 and column 200 gives x = 600.
		if (options != null) {
			options.setBounds(loc.x, loc.y, opTrackSize.width, opSize.height);
		} else {
			loc.x = (size.width - opTrackSize.width);
		}
		if (legend != null) {
			legend.setBounds(loc.x, legendY0, opTrackSize.width,
					legendSize.height);
		}
		if (tracker != null) {
			tracker.setBounds(loc.x, trackerY0, opTrackSize.width,
					trackerSize.height);
		}

		int heightLeft = size.height;
		loc.y = 0;

		// we set the space left for the split pane as a whole, the
		// rules for how thick each subcomponent should be are later.
		int widthLeft = size.width;
		if (this.options == null) {
			loc.x = 0;
		} else {
			loc.x = opTrackSize.width + MARGIN;
		}

		// MARGIN is only reserved when the left column has a width; OP_MARGIN is always reserved.
		if (opTrackSize.width > 0) {
			widthLeft = size.width - (opTrackSize.width + MARGIN);
		}
		widthLeft -= OP_MARGIN;

		findToolTrackSize();
		// Toolboxes sit between the left column and the split pane, so their widest preferred
		// width plus TOOL_MARGIN shifts the pane right and narrows it.
		if (toolsWidth > 0) {
			loc.x += TOOL_MARGIN + toolsWidth;
			widthLeft -= (TOOL_MARGIN + toolsWidth);
		}

		int widePlot = 0;
		for (int i = 0; i < flowgrams.size(); i++) {
			HistoPlot plot = flowgrams.get(i);

			// Each plot is offered the space minus one more OP_MARGIN; a plot width is only
			// accepted if strictly smaller than that space, so an oversized plot never widens the
			// split pane.
			int inSpace = widthLeft - OP_MARGIN;
			int thisWidth;
			if (plot instanceof FlowHistoPlot) {
				thisWidth = plot.getPreferredWidth(inSpace);
			} else {
				thisWidth = plot.getPreferredWidth(inSpace);
			}

			if ((thisWidth > widePlot) && (thisWidth < inSpace)) {
				widePlot = thisWidth;
			}
		}

		// The split pane shrinks to the widest accepted plot; with no accepted plot it keeps all
		// remaining width.
		if (widePlot > 0) {
			if (widePlot < widthLeft) {
				widthLeft = widePlot;
			}
		} else {
			// Without plots, lay out the view of a scrolling split pane
			if (splitPane instanceof JScrollPane) {
				Component comp = ((JScrollPane) this.splitPane).getViewport()
						.getView();
				comp.doLayout();
			}
		}

		// The position of the splitPane depends on the options
		// & trackers regions.
		// The width is calculated above.
		if (splitPane != null) {
			// The OP_MARGIN subtracted from widthLeft earlier is added back here, so the pane
			// itself uses the full width left.
			splitPane.setBounds(loc.x, loc.y, widthLeft + OP_MARGIN,
					heightLeft);
			splitPane.doLayout();
		}

		// Toolbox placement needs screen coordinates, so it is skipped while the container is
		// hidden; a toolbox is then left at its previous bounds.
		if (container.isVisible()) {
			Point globalRef = getVisibleLocation(container);

			for (int i = 0; i < TOOLBOXES_COUNT; i++) {
				if (toolbox[i] != null) {
					Dimension toolSize = toolbox[i].getPreferredSize();

					// A toolbox is never taller than its master; each toolbox added through
					// addToolbox needs a non-null master or this line fails.
					int masterHeight = toolMaster[i].getSize().height;
					if (masterHeight < toolSize.height) {
						toolSize.height = masterHeight;
					}

					// The master's screen position minus the container's gives its y offset inside
					// this container, so the toolbox lines up with the master.
					Point globalMaster = getVisibleLocation(toolMaster[i]);
					globalMaster.x -= globalRef.x;
					globalMaster.y -= globalRef.y;

					toolbox[i].setBounds(loc.x - TOOL_MARGIN - toolsWidth,
							globalMaster.y, toolsWidth, toolSize.height);
				}
			}
		}
	}

	/** Find the upper-left corner of this container, relative to the screen */
	public Point getVisibleLocation(Component comp) {
		if (comp.isShowing()) {
			Point ans = comp.getLocationOnScreen();

			// Shift left by 2 pixels for each enclosing scroll pane
			Component vis = comp;
			while ((vis = vis.getParent()) != null) {
				if (vis instanceof JScrollPane) {
					// Each enclosing scroll pane moves the x result 2 pixels left.
					ans.x -= 2;
				}
			}
			return ans;
		}

		// search parents to find the component upper-left
		// corner position.
		Component vis = comp;
		Point offset = new Point(vis.getX(), vis.getY());
		while ((vis = vis.getParent()) != null) {
			if (vis.isShowing()) {
				break;
			}

			offset.x += vis.getX();
			offset.y += vis.getY();
		}

		// When no ancestor is showing, no screen position exists and a fixed point is returned.
		if (vis != null) {
			Point visOnScreen = vis.getLocationOnScreen();
			offset.x += visOnScreen.x;
			offset.y += visOnScreen.y;
			return offset;
		} else {
			return new Point(50, 50); // fail-safe, arbitrary
		}
	}

	/**
	 * All three size queries return the container's current size, so this layout never asks the
	 * parent for a different size.
	 */
	@Override
	public Dimension maximumLayoutSize(Container container) {
		return container.getSize();
	}

	@Override
	public Dimension minimumLayoutSize(Container container) {
		return container.getSize();
	}

	@Override
	public Dimension preferredLayoutSize(Container container) {
		return container.getSize();
	}

	@Override
	public void removeLayoutComponent(Component component) {
		if (component == splitPane) {
			splitPane = null;
		} else if (component == options) {
			options = null;
		} else if (component == tracker) {
			tracker = null;
		} else if (component == legend) {
			legend = null;
		} else {
			// A removed toolbox also drops its master so layoutContainer never reads a stale
			// master.
			for (int i = 0; i < TOOLBOXES_COUNT; i++) {
				if (toolbox[i] == component) {
					toolbox[i] = null;
					toolMaster[i] = null;
				}
			}
		}
	}
}
