/*
 * Layout manager that places up to eight components registered under fixed constraint names,
 * computing every position from the container size on each layoutContainer call. Options sit above
 * the table in a left column, and the toolbox sits right of that column. The plot fills the upper
 * area, and a bottom band holds the summary, tracker and legend, with its height capped at a
 * fraction of the container height. All three size queries report the container's current size.
 * signalsFlag changes how wide the summary is and lowers the bottom cap.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.plot.FlowHistoPlot;
import com.melsato.analysis.plot.HistoPlot;
import com.melsato.analysis.plot.LineCategoryPlot;
import com.melsato.analysis.plot.LinePlot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlotSumTabLayout implements LayoutManager2 {

	private static final Log log = LogFactory.getLog(PlotSumTabLayout.class);

	public final static String SUMMARY = "SUMMARY"; //$NON-NLS-1$
	public final static String PLOT    = "PLOT"; //$NON-NLS-1$
	public final static String TOOLBOX    = "TOOLBOX"; //$NON-NLS-1$
	public final static String OPTIONS    = "OPTIONS"; //$NON-NLS-1$
	public final static String TRACKER    = "TRACKER"; //$NON-NLS-1$
	public final static String LEGEND     = "LEGEND"; //$NON-NLS-1$
	public final static String TABLE      = "TABLE"; //$NON-NLS-1$
	public final static String TOOLBOX2   = "TOOLBOX2"; //$NON-NLS-1$

	/**
	 * layoutContainer overwrites this with signalsMaxToSummary once signalsFlag is set, and
	 * nothing restores it afterwards.
	 */
	private float maxToSummary = 0.6f; //upper limit on summary size

	private float signalsMaxToSummary = 0.2f; //upper limit on signals summary size

	private boolean signalsFlag = false; //set through setSignalsFlag

	/**
	 * Minimum width of the left column that holds options and table.
	 */
	private int suggestTableWidth = 120; //default table width suggestion

	private Component toolbox;
	private Component summary;
	private Component plot;
	private Component options;
	private Component tracker;
	private Component legend;
	private Component table;
	private Component toolbox2;

	private int margin     = 10; //spacing between boxes
	/**
	 * Gap between the toolbox and the plot, and between toolbox2 and the summary.
	 */
	private int toolmargin = 1; //toolbox1 to plot margin

	public void setSignalsFlag(boolean b) {
		signalsFlag = b;
	}

	/**
	 * Each name keeps one component; adding a second one under the same name replaces the
	 * reference without removing the first. Unknown names are logged and ignored.
	 */
	@Override
	public void addLayoutComponent(String string, Component component) {
		if (string.equals(SUMMARY)) {
			summary = component;
		} else if (string.equals(PLOT)) {
			plot = component;
		} else if (string.equals(TOOLBOX)) {
			toolbox = component;
		} else if (string.equals(TOOLBOX2)) {
			toolbox2 = component;
		} else if (string.equals(OPTIONS)) {
			options = component;
		} else if (string.equals(TRACKER)) {
			tracker = component;
		} else if (string.equals(LEGEND)) {
			legend = component;
		} else if (string.equals(TABLE)) {
			table = component;
		} else {
			log.error("PlotSumTabLayout doesn't understand " + string + " for component " + component); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void addLayoutComponent(Component component, Object object) {
		// The constraint must be one of the String names above; any other type throws
		// ClassCastException.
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

	@Override
	public void layoutContainer(Container container) {
		Dimension size = container.getSize();

		Dimension summSz = new Dimension(0, 0);
		if (summary != null) {
			// The summary must be a JScrollPane with a view. The band is sized to the view's
			// preferred size plus the scrollbar thickness and 4 pixels.
			JScrollPane scroller = (JScrollPane) summary;
			Component innards = scroller.getViewport().getView();
			innards.invalidate();
			summary.doLayout();
			summSz = innards.getPreferredSize();
			summSz.height += scroller.getHorizontalScrollBar().getHeight() + 4;
			summSz.width  += scroller.getVerticalScrollBar().getWidth();
		}

		Dimension opSz = new Dimension();
		if (options != null) {
			opSz = options.getPreferredSize();
		}

		Dimension tableSz = new Dimension();
		if (table != null) {
			tableSz = table.getPreferredSize();
		}

		int opOrTableW = 0;
		if (table != null || options != null) {
			if (table != null)
			    table.doLayout();
			// The table's own preferred width is ignored; for example, options 90 wide give a 120
			// column, and options 150 wide give 150.
			opOrTableW = opSz.width;
			if (suggestTableWidth > opOrTableW) {
			   opOrTableW = suggestTableWidth;
			}
			opSz.width    = opOrTableW;
			tableSz.width = opOrTableW;
		}

		Dimension legSz = new Dimension();
		if (legend != null)
			legSz = legend.getPreferredSize();

		Dimension toolSz = new Dimension();
		if (toolbox != null)
			toolSz = toolbox.getPreferredSize();

		Dimension toolSz2 = new Dimension();
		if (toolbox2 != null)
			toolSz2 = toolbox2.getPreferredSize();

		Dimension trackSz = new Dimension();
		if (tracker != null)
			trackSz = tracker.getPreferredSize();

		int widthLeft = size.width;
		Point loc = new Point(0, 0);
		int heightLeft = size.height;

		if (options != null) {
			options.setBounds(loc.x, loc.y, opSz.width, opSz.height);
			loc.y += opSz.height + margin;
			heightLeft -= loc.y;
		}

		if (table != null) {
			// Options take their preferred height at the top, and the table takes all the height
			// left below them.
			table.setBounds(loc.x, loc.y, tableSz.width, heightLeft);
		}

		if (table != null || options != null) {
			// For example, a 120 column gives x = 130 for everything to its right.
			loc.x     = opOrTableW + margin;
			widthLeft -= loc.x;
		}

		// The right-hand side starts again from the top at full height.
		heightLeft = size.height;
		loc.y = 0;
		
		if (toolbox != null) {
			toolbox.setBounds(loc.x, loc.y, toolSz.width, toolSz.height);
			loc.x     += toolSz.width + toolmargin;
			widthLeft -= toolSz.width + toolmargin;
		} else if (toolbox2 != null) {
			loc.x     += toolSz2.width + toolmargin;
			widthLeft -= toolSz2.width + toolmargin;
		}

		Dimension plotSz = new Dimension();
		JScrollPane plotScroller = null;

		Component actualPlot = null;
		if (plot != null) {
		    if (plot instanceof JScrollPane) {
				plotScroller = (JScrollPane) plot;
				actualPlot = plotScroller.getViewport().getView(); 
			}

             //line plots and split panes take all the remaining space;
			// histogram plots take their preferred width within it
			if (actualPlot != null && actualPlot.getClass() == LinePlot.class) {
				// This is an exact class test, so subclasses of LinePlot fall through to the later
				// branches.
				plotSz = new Dimension(widthLeft, heightLeft);
			} else if (actualPlot != null && actualPlot instanceof FlowHistoPlot) {
				plotSz = new Dimension(widthLeft, heightLeft);
				// The histogram is asked for its width within 8 pixels less and the 8 is added
				// back; for example, widthLeft 600 asks for 592.
				plotSz.width = 8 + ((FlowHistoPlot) actualPlot).getPreferredWidth(plotSz.width - 8);
			} else if (actualPlot != null && actualPlot instanceof HistoPlot) {
				plotSz = new Dimension(widthLeft, heightLeft);
				plotSz.width = 8 + ((HistoPlot) actualPlot).getPreferredWidth(plotSz.width - 8);
			} else if (actualPlot != null && actualPlot instanceof LineCategoryPlot) {
				plotSz = actualPlot.getPreferredSize();
				// Uses the full container size, not widthLeft, so this plot can be wider than the
				// scroll pane that shows it.
				plotSz.height = size.height;
				if (plotSz.width < size.width)
					plotSz.width = size.width;
			} else if (plot instanceof JSplitPane) {
				plotSz = new Dimension(widthLeft, heightLeft);
			} else
				plotSz = plot.getPreferredSize();
		}

		//bottom stuff height (B):  summary, tracker, legend

		//A: start with the summary height;
		//B: cap bottom stuff at maxToSummary of the height
		int bottomHeight = summSz.height;
 		if (signalsFlag) { //use the signals limit from now on
 			// Once set, this lowers the cap for every later layout, even if the flag is cleared
 			// again.
 			maxToSummary = signalsMaxToSummary;
 		}
		if ((float)bottomHeight/size.height > maxToSummary)
			bottomHeight = Math.round(maxToSummary * size.height);

		//C: with signals, the summary takes half the width, or what the tracker leaves
		if (signalsFlag) {
			summSz.width = widthLeft / 2;
			if (trackSz.width > summSz.width)
				summSz.width = widthLeft - trackSz.width - margin;
		}

		//D: If tracker and other bottom stuff are bigger than current B, reset B.
		int otherHeight = Math.max(trackSz.height, legSz.height);

		if (otherHeight > 0) //must show margin BETWEEN them
		       otherHeight += margin;

		if (otherHeight > bottomHeight)
			bottomHeight = otherHeight;

		//E: If B (is still) > maxToSummary, reduce again
		if ((float)bottomHeight/size.height > maxToSummary)
			bottomHeight = Math.round(maxToSummary * size.height);

		// main section
		int bigHeight = size.height;
		if (plot != null) {
			if (bottomHeight > 0)  //not if plot only
				bigHeight -= bottomHeight + margin; // reserve bottom region

			if (widthLeft > plotSz.width) {
				// Expand plot to use available space; a FlowHistoPlot
				// keeps its preferred width instead.
				if (actualPlot instanceof FlowHistoPlot)
					widthLeft = plotSz.width;
				else
					plotSz.width = widthLeft;
			}
			// The view is at least as tall as the plot area, so it never leaves a gap inside the
			// pane.
			if (plotSz.height < bigHeight)
				plotSz.height = bigHeight;
			
			if (actualPlot != null) { // tell plot about itself
				int miniMargin = 4;
				int horizBar = miniMargin;
				if (plotScroller != null) {
					horizBar += plotScroller.getHorizontalScrollBar().getSize().height; // scrollbar
				}
				// The view is sized 4 pixels narrower than plotSz and shorter by 4 plus the
				// horizontal scrollbar, then laid out right away so it matches its new size.
				actualPlot.setSize(plotSz.width-miniMargin, bigHeight - horizBar);
				actualPlot.doLayout();
			}
			
			// The pane gets the available area, while its view may be larger than that area.
			plot.setBounds(loc.x, loc.y, widthLeft, bigHeight);
			loc.y += bigHeight + margin;
		}

		int plotx = loc.x;
		int wider = Math.max(trackSz.width, legSz.width);
		// righty tracks the next free y in the right-hand column under the tracker.
		int righty = loc.y;
		
		if (legend != null) {
			// Beside a summary the legend goes in the right-hand column, under the tracker.
			if (summary != null)
				legend.setBounds(plotx + widthLeft - legSz.width,
						righty + (tracker != null ? trackSz.height + margin : 0), legSz.width, legSz.height);
			else
				legend.setBounds(plotx, loc.y, legSz.width, legSz.height);
		}
	
		if (tracker != null) {
			// The tracker is right-aligned under the plot; without a summary the legend is
			// left-aligned at the same y.
			tracker.setBounds(plotx + widthLeft - trackSz.width, loc.y, trackSz.width, trackSz.height);
			righty += trackSz.height + margin;
		}
	
		if (legend != null || tracker != null)
			widthLeft -= wider + margin;

		if (widthLeft < summSz.width)
			summSz.width = widthLeft;

		if (summary != null) {
            if (plot == null) { //center summary over available width
				// With no plot the band starts at y 0, and the summary is centred in widthLeft.
				loc.x = (widthLeft - summSz.width)/2;
			}
			summary.setBounds(loc.x, loc.y, summSz.width, bottomHeight);
		}

		if (toolbox2 != null) {
			// toolbox2 goes directly left of the summary, its height capped to the band.
			loc.x = loc.x - toolSz2.width - toolmargin;
			if (toolSz2.height > bottomHeight)
				toolSz2.height = bottomHeight;
	        toolbox2.setBounds(loc.x, loc.y, toolSz2.width, toolSz2.height);
		}
		
		if (toolbox != null) {
			// The toolbox keeps the position set earlier and is only shortened to the plot height.
			if (toolSz.height > bigHeight) {
				toolSz.height = bigHeight;
				toolbox.setBounds(toolbox.getX(), toolbox.getY(), toolSz.width, toolSz.height);
			}
		}
	}

	@Override
	public Dimension maximumLayoutSize(Container container) {
    	// The minimum, preferred and maximum sizes are all the current size, so the layout never
    	// asks the parent for more space.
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
		// Matching is by identity, and a component that was never registered is ignored.
		if (component == summary) {
			summary = null;
		} else if (component == options) {
			options = null;
		} else if (component == plot) {
			plot = null;
		} else if (component == options) {
			options = null;
		} else if (component == tracker) {
			tracker = null;
		} else if (component == legend) {
			legend = null;
		} else if (component == table) {
			table = null;
		} else if (component == toolbox) {
			toolbox = null;
		} else if (component == toolbox2) {
			toolbox2 = null;
		}
	}
}
