package com.melsato.analysis.plot;

import au.com.bytecode.opencsv.CSVWriter;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.gui.util.Mcr;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Histogram of flows on a category axis, where each bar index maps to a flow number in
 * flowNumbers. It also draws a current-position marker above the plot.
 */
public class FlowHistoPlot extends HistoCatPlot {

	private final Log log = LogFactory.getLog(getClass());

	private static final Resources RESOURCES = ResourceFactory
			.get(FlowHistoPlot.class);

	private static final int MINIMUM_HEIGHT = 100;
	private static final int CURRENT_POS_ICON_MARGIN = 3;
	private static final int CURRENT_POS_ICON_OFF_AXIS = 30;
	private static final Image CURRENT_POS_ICON = RESOURCES
			.getImage(AllGlobal.curPosIcon);
	private static final Dimension CURRENT_POS_ICON_SIZE = new Dimension(7, 4);
	/**
	 * Indexed by bar index. It is read by p2s and writeData, so it must be set through
	 * setHorizAxis before either runs and must hold at least getNumBars() entries.
	 */
	private int[] flowNumbers;
	/**
	 * A negative value means no current position, so no marker is drawn.
	 */
	private int currentPosition = -1;

	public FlowHistoPlot(HistoData data) {
		super(data);
	}

	@Override
	public void paintData(Graphics g) {
		super.paintData(g);
		int py = this.getIconPy(this, CURRENT_POS_ICON_SIZE.height,
				CURRENT_POS_ICON_MARGIN);
		// The marker is left out of snapshot output and is drawn only once a position has been
		// set.
		if (!this.getSnapshotFlag() && this.currentPosition >= 0) {
			paintAMarker(g, this, CURRENT_POS_ICON, this.currentPosition, py);
		}
		// The x limits are painted after the marker, so they are drawn on top of it.
		this.paintXLimits(g);
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void scrollToCurrentPosition() {
		// This works on a copy, so the plot's limits change only through setCurLimitsX below.
		Mcr curLims = new Mcr(this.getCurLims());
		double center = this.currentPosition;
		double dx = curLims.ux - curLims.lx;
		// Centres a window of the same width on the current position. For example, a width of 20
		// at position 50 gives 40..60, and at position 5 gives -5, which is clamped to
		// trueLims.lx.
		double newlow = center - dx / 2.0;
		curLims.lx = newlow < this.trueLims.lx ? this.trueLims.lx : newlow;
		// If the window would now extend beyond the upper limit, shift it
		// back so that its upper edge lands on the limit.
		if (curLims.lx + dx > this.trueLims.ux) {
			// If the window is wider than the true range, this can set lx below trueLims.lx. The
			// width dx is kept either way.
			curLims.lx = this.trueLims.ux - dx;
		}
		curLims.ux = curLims.lx + dx;
		this.setCurLimitsX(curLims.lx, curLims.ux);
	}

	/**
	 * Paints a vertical bar (the current position). The bar is actually a
	 * picture of a fat vertical line, offset to the side if off-screen. the bar
	 * is located at world x coordinate <b>wx</b>, and at screen y coordinate
	 * <b>py</b>.
	 * 
	 * @param g
	 *            Graphics Object to paint onto
	 * @param plot
	 *            Plot object (window)
	 * @param icon
	 *            Picture of a vertical bar (without its outer margin)
	 * @param wx
	 *            World x value where current pos is located, most times is
	 *            position in data set
	 * @param py
	 *            Screen coordinate y value of top edge of icon
	 */
	public static void paintAMarker(Graphics g, GenericPlot plot, Image icon,
			double wx, int py) {
		// The plot's horizontal axis must be a HorizCategoryAxis, or this cast throws
		// ClassCastException.
		HorizCategoryAxis cataxis = (HorizCategoryAxis) plot.getHorizAxis();
		int px;
		// A position left of the visible window is drawn a fixed distance outside the left edge of
		// the drawing area. A position right of it is drawn the same distance outside the right
		// edge, so the user can see which way it lies.
		if (wx < plot.curLims.lx) {
			px = plot.drawp0.x - CURRENT_POS_ICON_OFF_AXIS;
		} else if (wx > plot.curLims.ux) {
			px = plot.drawp1.x + CURRENT_POS_ICON_OFF_AXIS;
		} else {
			px = cataxis.w2p(wx);
		}
		// center icon on pixel location
		px -= CURRENT_POS_ICON_SIZE.width / 2;
		// Clips to the icon and its one-pixel margin, then gives the caller's clip back.
		Shape clip = g.getClip();
		g.setClip(px - 1, py - 1, CURRENT_POS_ICON_SIZE.width + 2,
				CURRENT_POS_ICON_SIZE.height + 2);
		g.drawImage(icon, px, py, plot);
		g.setClip(clip);
	}

	public void setHorizAxis(HorizCategoryAxis catAxis, int[] flowNumbers) {
		this.flowNumbers = flowNumbers;
		// Each call replaces flowNumbers, whose indices must line up with the axis categories.
		catAxis.setMinLabelSpacing(1); // want every category to have a label
		catAxis.setTickFont(AllGlobal.smallestFont);
		this.setHorizAxis(catAxis);
		// Set after the axis is installed on the plot.
		catAxis.setAllOrNothingLabels(true);
	}

	@Override
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		// Only the height is forced. The width comes from the superclass.
		d.height = MINIMUM_HEIGHT;
		return d;
	}

	private boolean equalDouble(double a, double b) {
		return Math.abs((a - b) / (a + b)) < 0.0001;
	}

	@Override
	public String p2s(int nline, int px, int py) {
		String ans = "";
		// Pixels outside the current x limits give an empty tooltip.
		double wx = this.xaxis.p2w(px);
		if (wx < this.curLims.lx) {
			return ans;
		}
		if (wx > this.curLims.ux) {
			return ans;
		}
		if (nline == 0) {
			// Rounds the world x to the nearest bar index. Index -1 or the array length and beyond
			// give an empty first line.
			int which = Math.round(Math.round(wx));
			if (which >= 0 && which < this.flowNumbers.length) {
				// The first line is the flow number followed by the category text from the
				// superclass. Other lines are passed through unchanged.
				ans = this.flowNumbers[which] + " "
						+ super.p2s(nline, px, py);
			}
		} else {
			ans = super.p2s(nline, px, py);
		}
		return ans;
	}

	@Override
	protected void writeData(PrintWriter opw) {
		int numlines = this.data.getNumBars();
		HorizCategoryAxis cataxis = (HorizCategoryAxis) this.xaxis;
		for (int i = 0; i < numlines; i++) {
			String flow = cataxis.getCategory(i);
			flow = filterPPI(flow);
			// Each row is flow number, category and bar height, matching the "flow / base / count"
			// header.
			opw.println(this.flowNumbers[i] + this.delimiter + flow
					+ this.delimiter + this.dfmt.format(this.getData().getBarHeight(i)));
		}
	}
	private static String filterPPI(String flow) {
		// Only the exact label "P" is widened to "PPI". All other labels pass through as they are.
		return "P".equals(flow) ?"PPI":flow;
	}

	@Override
	protected void writeData(CSVWriter csvwriter) {
			log.debug("writeData-csv");
		int numlines = this.data.getNumBars();
		HorizCategoryAxis categoryAxis = (HorizCategoryAxis) this.xaxis;
		for (int i = 0; i < numlines; i++) {
			String flow = categoryAxis.getCategory(i);
			flow = filterPPI(flow);
			// Same column order as the delimited export.
			String[] row = new String[] {
					String.valueOf(this.flowNumbers[i]),flow,
					dfmt.format(data.getBarHeight(i)),
			};
			csvwriter.writeNext(row);
			}
	}

	@Override
	protected void writeHeaders(PrintWriter opw) {
		opw.println("flow" + this.delimiter + "base" + this.delimiter
				+ "count");
	}

	@Override
	protected void writeHeaders(CSVWriter csvwriter) {
		// The column titles come from the mouse prefixes of lines 0 and 1, and the middle column
		// is always "base".
		String header1 = assignHeader(this.getPrefix(0));
		String header2 = assignHeader(this.getPrefix(1));

		csvwriter.writeNext(new String[] { header1, "base", header2 });
	}

	private static String assignHeader(String header) {
		String modifiedHeader = header;
		if(modifiedHeader.contains("=")){
			// Keeps the text up to, but not including, the character just before the last '='. For
			// example, "Count =x" becomes "Count".
			modifiedHeader = modifiedHeader.substring(0,modifiedHeader.lastIndexOf('=')-1);
		}
		// If cutting leaves nothing, the unmodified header is used.
		if(modifiedHeader.isEmpty()){
			modifiedHeader = header;
		}
		return modifiedHeader;
	}

}
