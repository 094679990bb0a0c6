package com.melsato.analysis.plot;

import com.melsato.analysis.gui.util.Mcr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import javax.swing.JScrollBar;

/**
 * Layout manager that only shows, hides and positions the plot's two scrollbars. Other children
 * are not placed.
 */
public class GenericPlotLayout implements LayoutManager2 {

	/**
	 * Rebuilt on each layoutContainer call and kept only to avoid reallocating it.
	 */
	private GenericPlot plot;
	// union of the plot's true limits, current limits and axis limits
	private Mcr superLims = new Mcr();

	public GenericPlotLayout(GenericPlot plot) {
		this.plot = plot;
	}

	/**
	 * <pre>
	 * Does nothing
	 * </pre>
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
		// does nothing
	}

	/**
	 * <pre>
	 * Does nothing
	 * </pre>
	 */
	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
	}

	/**
	 * <pre>
	 * called by containing container, we returns 0.0f
	 * </pre>
	 */
	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.0f;
	}

	/**
	 * <pre>
	 * called by containing container, we returns 0.0f
	 * </pre>
	 */
	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.0f;
	}

	/**
	 * <pre>
	 * does nothing
	 * </pre>
	 */
	@Override
	public void invalidateLayout(Container target) {
	}

	private boolean axEqual(double a, double b) {
		// A relative tolerance of 1%. For example, 99 and 100 count as equal, since 1/199 is about
		// 0.005. When a equals -b the denominator is zero, which gives NaN or infinity, so the
		// comparison is not "equal".
		return Math.abs((a - b) / (a + b)) <= .01;
	}

	private void setScrollerVis(JScrollBar scroller, double curLower,
			double curUpper, double maxLower, double maxUpper) {
		if (scroller == null) {
			return;
		}
		((AxisRangeModel) scroller.getModel()).update();
		// An extent of 100 means the whole range is in view, so no scrollbar is needed.
		if (scroller.getModel().getExtent() == 100) {
			scroller.setVisible(false);
			return;
		}
		
		// The scrollbar is shown whenever either visible edge differs from the outer limit by more
		// than the tolerance.
		if (!this.axEqual(curLower, maxLower)) {
			scroller.setVisible(true);
			return;
		}
		if (!this.axEqual(curUpper, maxUpper)) {
			scroller.setVisible(true);
			return;
		}
		scroller.setVisible(false);
		return;
	}

	/**
	 * <pre>
	 * Place children of parent in their correct locations
	 * </pre>
	 */
	@Override
	public void layoutContainer(Container parent) {
		// if either not set, do nothing
		Mcr curLims = this.plot.getCurLims();
		Mcr trueLims = this.plot.getTrueLims();
		// Returns without any layout until both limit sets exist.
		if (curLims == null || trueLims == null) {
			return;
		}

		// grow superlimits
		this.superLims.setFrom(trueLims);
		// Outer range is the union of the true limits, the current limits and both axis ranges.
		// Scrollbar visibility is judged against this union.
		this.superLims.growMcr(curLims);
		this.superLims.growMcr(this.plot.getHorizAxis().mcr);
		this.superLims.growMcr(this.plot.getVertAxis().mcr);

		// set vertical and horizontal scrollbars
		// get lower and upper limits
		curLims = this.plot.getHorizAxis().mcr;
		this.setScrollerVis(this.plot.getScrollerX(), curLims.lx, curLims.ux,
				this.superLims.lx, this.superLims.ux);
		curLims = this.plot.getVertAxis().mcr;
		this.setScrollerVis(this.plot.getScrollerY(), curLims.ly, curLims.uy,
				this.superLims.ly, this.superLims.uy);

		// having made this decision, then position scrollbars
		Dimension size = parent.getSize();
		JScrollBar scrollx = this.plot.getScrollerX();
		JScrollBar scrolly = this.plot.getScrollerY();

		if (scrollx != null) {
			if (scrollx.isVisible()) {
				Dimension dim = scrollx.getPreferredSize();
				dim.width = size.width;
				if (scrolly != null && scrolly.isVisible()) {
					// Leaves a square corner for the vertical bar, using the horizontal bar's
					// thickness.
					dim.width -= dim.height;
				}
				// An inset of 2 pixels from the bottom and right edges.
				scrollx.setBounds(0, size.height - dim.height - 2,
						dim.width - 2, dim.height);
			}
		}
		if (scrolly != null) {
			if (scrolly.isVisible()) {
				Dimension dim = scrolly.getPreferredSize();
				dim.height =  size.height ;
				if (scrollx != null && scrollx.isVisible()) {
					// Leaves the same corner gap, using the vertical bar's thickness.
					dim.height -= dim.width;
				}
				scrolly.setBounds(size.width - dim.width - 2, 0, dim.width,
						dim.height - 2);
			}
		}
	}

	/**
	 * <pre>
	 * called to compute maximum Size. Returns the target's maximum size
	 * </pre>
	 */
	@Override
	public Dimension maximumLayoutSize(Container target) {
		return target.getMaximumSize();
	}

	/**
	 * <pre>
	 * called to compute Minimum Size. Returns a fixed size
	 * </pre>
	 */
	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return bogusAnswer;
	}
	
	/**
	 * A single shared instance is returned for both the minimum and the preferred size, so callers
	 * that change it change both.
	 */
	final Dimension bogusAnswer = new Dimension(100,100);

	/**
	 * <pre>
	 * called to compute preferredSize of container. Returns a fixed size
	 * </pre>
	 */
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return bogusAnswer;
	}

	/**
	 * <pre>
	 * does nothing
	 * </pre>
	 */
	@Override
	public void removeLayoutComponent(Component comp) {
	}

}
