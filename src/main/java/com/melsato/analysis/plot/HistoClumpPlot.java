package com.melsato.analysis.plot;

import au.com.bytecode.opencsv.CSVWriter;

import java.awt.Graphics;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A Generic HistoPlot with the ability to plot a stacked histogram (or
 * unstacked, bars side by side). There must be a VertAxis and a
 * HorizCategoryAxis.
 * 
 * 
 */

public class HistoClumpPlot extends HistoPlot {

	// width of a category position
	protected float cdx; // in units of plot.x.

	// half of cdx (makes calculation easier)
	protected float cdx2;

	// true if stacking bars on top of one another
	protected boolean stackFlag;

	// largest number of bars in any clump
	protected int maxCount = 1;

	// holds one histodatable object per category
	// one column in box plot, or one Histogram Bar on screen
	protected List<HistoDatable> histoDatas = null;

	// labels shown for each line while the mouse is over a bar
	private String[] catMouseLabels;

	/** Creates a clump plot with a category axis and a vertical axis. */
	public HistoClumpPlot(List<HistoDatable> histoDatas, float[] catX,
			String[] categories, String[] mouseLabels) {
		// The axes are created here, so the HorizCategoryAxis casts used elsewhere always hold.
		super(new HorizCategoryAxis(), new VertAxis());
		this.stackFlag = false;
		// Categories must be set before calcSize, because calcSize asks the axis for its preferred
		// height.
		this.setCategories(catX, categories);
		this.histoDatas = histoDatas;
		this.setMouseLabels(mouseLabels);
		// Sets trueLims, curLims, bar widths and maxCount, all of which painting and p2s read.
		this.calcSize();// this call is critical!
	}

	/**
	 * Sets labels to display while mouse is over bar.
	 * 
	 * @param labels
	 *            Array of labels to display while mouse is over bar
	 */
	public void setMouseLabels(String[] labels) {
		this.catMouseLabels = labels;
	}

	/**
	 * Sets categories displayed on horizontal axis.
	 * 
	 * @param catX
	 *            index of each label
	 * @param categories
	 *            Labels for each category. Must be same # as data sets.
	 */
	public void setCategories(float[] catX, String[] categories) {
		HorizCategoryAxis catxaxis = (HorizCategoryAxis) this.xaxis;
		catxaxis.setCategories(catX, categories);
	}

	/**
	 * Define the actual set of data sets to display. Recomputes the limits.
	 * 
	 * @param newdata
	 *            One data set for each category displayed in histo horiz axis.
	 *            Usually arranged in ascending order.
	 */

	public void setClumps(List<HistoDatable> newdata) {
		this.histoDatas = newdata;
		this.calcSize();
		// The limits changed, so the layout must be redone.
		this.invalidate();
	}

	/**
	 * <pre>
	 * compute the minimum, maximum, and preferred sizes of the plot
	 * Call parents routine to determine the sizes of labels,
	 * then add the heights, widths.
	 * </pre>
	 */
	@Override
	public void calcSize() {

		// Placeholder limits let the superclass size its axes before any data is known.
		this.trueLims.lx = 0; // for now a dummy
		this.trueLims.ly = 0;
		this.trueLims.ux = 1;
		this.trueLims.uy = 1;
		this.curLims.setFrom(this.trueLims);
		this.yaxisWidth = ((VertAxis) this.yaxis)
				.getPreferredWidth(this);
		this.xaxisHeight = ((HorizAxis) this.xaxis)
				.getPreferredHeight(this);
		this.axisfm = this.getFontMetrics(this.axisFont);
		this.calcSizeDone = true;

		super.calcSize();

		// With null or empty data, the placeholder limits of 0..1 remain.
		if (this.histoDatas == null) {
			return;
		}
		if (this.histoDatas.size() == 0) {
			return;
		}

		HistoDatable data = this.histoDatas.get(0);
		float minX = data.getMinX();
		float maxX = minX;
		// maxCount is counted again on every call. In stacked mode it stays 1, because stacks
		// occupy a single bar slot.
		this.maxCount = 1;
		double roundHeight;

		if (this.stackFlag) {
			roundHeight = data.getSumHeight();
		} else {
			roundHeight = data.getMaxHeight();
			this.maxCount = Math.max(1, data.getNumBars());
		}

		// The first data set's bar spacing is taken as the category width for all data sets.
		this.cdx = data.getBarDelta();
		this.cdx2 = this.cdx / 2;

		for (int i = 1; i < this.histoDatas.size(); i++) { // loop over plots
			data = this.histoDatas.get(i);
			float min = data.getMinX();
			if (min < minX) {
				minX = min;
			}
			// Both min and max of every data set widen the range, so data sets in any order work.
			if (min > maxX) {
				maxX = min;
			}
			float max = data.getMaxX();
			if (max < minX) {
				minX = max;
			}
			if (max > maxX) {
				maxX = max;
			}
			if (this.stackFlag) // if stackFlag is true
			{
				// determine maxheight of side by side stacked bars.
				double height = data.getSumHeight();
				if (height > roundHeight) {
					roundHeight = height;
				}
			} else {// count the bars in each clump.
				// determine height of largest bar in entire data set.
				int count = data.getNumBars(); // how many bars in this dataset
				if (count > this.maxCount) {
					this.maxCount = count;
				}
				// maxheight is the height of the tallest bar.
				double height = data.getMaxHeight();
				if (height > roundHeight) {
					roundHeight = height;
				}
			}
		}
		// now we know: minx,maxx,roundHeight,cdx,maxCount

		// *******************************

		// compute size of plot

		float dbars = (maxX - minX + this.cdx) / this.cdx;
		dbars *= this.maxCount + 1; // total #bars to draw, 1 overhead for
									// right side.
		// dbars includes margin for last bar.

		int sugWidth = this.suggestedPlotWidth - (2 * this.outerMargin
				+ this.yaxisWidth + this.yaxis.axisWidth);

		// we need 3 constraints: maxCount, minBarWidth, maxBarWidth.
		// first compute barWidth
		sugWidth = Math.round(Math.round(Math.floor(sugWidth / dbars)));

		// and then check constraints
		this.barWidth = sugWidth;
		// The clamp on the maximum width is applied last, so it wins if minBarWidth is greater
		// than maxBarWidth.
		if (sugWidth < this.minBarWidth) {
			this.barWidth = this.minBarWidth;
		}
		if (sugWidth > this.maxBarWidth) {
			this.barWidth = this.maxBarWidth;
		}

		this.barsWidth = Math
				.round(Math.round(dbars * this.barWidth));

		// width of a single bar in world coordinates
		if (this.maxCount == 1) {
			// A single bar takes half the category width. Otherwise the category is split into
			// maxCount+1 slots, one of which is a gap.
			this.dx = this.cdx / 2;
			this.dx2 = this.dx / 2;
		} else {
			this.dx = this.cdx / (this.maxCount + 1);
			this.dx2 = this.dx / 2;
		}

		// add some headroom above the tallest bar
		roundHeight = RoundUtil
				.round(roundHeight, 0.25 * roundHeight);
		int irh = Math.round(Math.round(roundHeight));
		// since vertaxis has perfect knowledge about scale & fm, this is
		// accurate.
		VertAxis vertAxis = (VertAxis) this.yaxis;
		// The long label is set from the value before the zero fallback below.
		vertAxis.setLongLabel(irh + "", this);

		if (roundHeight == 0) {
			// All-zero data would give a zero-height range, so a height of 5 is used instead.
			roundHeight = 5;
		} // dont want flat line.

		// Half a category of margin on each side keeps the end bars fully inside the limits.
		this.trueLims.lx = minX - this.cdx2;
		this.trueLims.ly = 0;
		this.trueLims.ux = maxX + this.cdx2;
		this.trueLims.uy = roundHeight;
		this.curLims.setFrom(this.trueLims);

		this.minWidth = 2 * this.outerMargin + this.yaxisWidth
				+ this.yaxis.axisWidth + this.barsWidth;

	}

	public List<HistoDatable> getClumps() { return histoDatas; }

	/**
	 * draw all of the bars on the Histogram - one bar for each histoData in the
	 * HistoClump
	 * 
	 * @param g
	 *            A Graphics object to draw on.
	 */
	@Override
	public void paintData(Graphics g) {

		if (this.histoDatas == null) {
			return;
		}

		boolean showZeros = isShowZeroHeightBars();

		for (HistoDatable hd : this.histoDatas) { // loop over column, and all
													// the colors

			int count = hd.getNumBars();

			if (this.stackFlag) {
				float sumHeight = 0; // total height so far
				for (int j = 0; j < count; j++) { // loop over colors for this
													// plot
					float thisHeight = hd.getBarHeight(j);
					// A skipped zero-height bar does not advance the stack. Drawn bars pile up
					// from the running sum.
					if (showZeros || thisHeight != 0) {
						this.drawBar(g, hd.getBarX(j), sumHeight, thisHeight
								+ sumHeight, hd.getBarColor(j),
								this.barEdgeColor);
						sumHeight += thisHeight;
					}
				} // end colors loop

			} else {
				// prepare the color loop
				float x0 = hd.getBarX(0) + this.dx2 - count * this.dx / 2;
				// this is the position of bar center in a clump
				for (int j = 0; j < count; j++) { // loop over colors for this
													// plot
					float thisHeight = hd.getBarHeight(j);
					if (showZeros || thisHeight != 0) {
						this.drawBar(g, x0, 0, thisHeight, hd.getBarColor(j),
								this.barEdgeColor);
					}
					// The slot advances even for skipped zero bars, so the colours keep their
					// positions.
					x0 += this.dx;
				} // color loop for this plot

			}
		}
	}

	/**
	 * returns the value of a given line at point px, py. An implementation of
	 * the GenericPlot abstract method.
	 */
	@Override
	public String p2s(int nline, int px, int py) {

		HorizCategoryAxis cataxis = (HorizCategoryAxis) this.xaxis;
		// set space to allow left and right of bar to be clickable.
		float newspace = this.maxCount * this.dx2;
		cataxis.setSpace(newspace);
		int index = cataxis.p2category(px);

		if (index < 0) {
			return "";
		}

		double wx = cataxis.p2w(px);
		if (wx < this.curLims.lx) {
			return "";
		}
		if (wx > this.curLims.ux) {
			return "";
		}

		if (nline == 0) {
			return cataxis.getCategory(index);
		}

		// Line n ≥ 1 shows bar n−1 of the category under the pointer. Lines past that clump's bar
		// count are empty.
		HistoDatable hd = this.histoDatas.get(index);
		if (nline - 1 >= hd.getNumBars()) {
			return "";
		}
		return this.dfmt.format(hd.getBarHeight(nline - 1));

	}

	@Override
	public String getPrefix(int nline) {
		// catMouseLabels must hold at least getMyNLines() entries.
		return this.catMouseLabels[nline];
	}

	@Override
	public int getMyNLines() {
		// One line for the category, plus one per bar in the widest clump.
		return this.maxCount + 1;
	}

	@Override
	protected void writeData(PrintWriter opw) {
		int numlines = this.histoDatas.size();
		HorizCategoryAxis cataxis = null;

		if (this.xaxis instanceof HorizCategoryAxis) {
			cataxis = (HorizCategoryAxis) this.xaxis;
		}

		for (int i = 0; i < numlines; i++) {

			HistoDatable hd = this.histoDatas.get(i);
			this.writeTSVLine(hd, i, cataxis, opw);
			// Ends the row that writeTSVLine leaves unterminated.
			opw.println();
		}

		return;
	}

	@Override
	protected void writeData(CSVWriter csvwriter) {
		int numlines = this.histoDatas.size();
		HorizCategoryAxis cataxis = null;

		if (this.xaxis instanceof HorizCategoryAxis) {
			cataxis = (HorizCategoryAxis) this.xaxis;
		}

		for (int i = 0; i < numlines; i++) {

			HistoDatable hd = this.histoDatas.get(i);
			this.writeTSVLine(hd, i, cataxis, csvwriter);

		}
	}

	protected void writeTSVLine(HistoDatable hd, int line,
			HorizCategoryAxis cataxis, CSVWriter csvwriter) {

		int numBars = hd.getNumBars();
		for (int j = 0; j < numBars; j++) {
			List<String> bdata = new ArrayList<String>();
			// Only the first row of each category carries the category label. Later rows hold the
			// height alone.
			if (j == 0) {
				if (this.xaxis != null) { // if has a horizcategoryaxis
					bdata.add(cataxis.getCategory(line));
				} else { // if has number xvalue
					bdata.add(this.dfmt.format(hd.getBarX(j)));
				}
			}
			bdata.add(this.dfmt.format(hd.getBarHeight(j)));
			csvwriter.writeNext(bdata.toArray(new String[]{}));
		}
	}

	protected void writeTSVLine(HistoDatable hd, int line,
			HorizCategoryAxis cataxis, PrintWriter opw) {

		int numBars = hd.getNumBars();
		for (int j = 0; j < numBars; j++) {
			if (j == 0) {
				if (this.xaxis != null) { // if has a horizcategoryaxis
					// Output is one delimited row per category, with a delimiter after every
					// field, including the last.
					opw.print(cataxis.getCategory(line) + this.delimiter);
				} else { // if has number xvalue
					opw.print(this.dfmt.format(hd.getBarX(j))
							+ this.delimiter);
				}
			}
			opw.print(this.dfmt.format(hd.getBarHeight(j)) + this.delimiter);
		}
	}

	@Override
	public String toString() {
		return "HistoClumpPlot[yaxis=" + this.yaxisLabel + ']';
	}

	private boolean showZeroHeightBars = true;

	/**
	 * determines if bars with 0 height should be drawn
	 * 
	 * @return <code>true</code> if 0 height bars should be drawn
	 */
	public boolean isShowZeroHeightBars() {
		return this.showZeroHeightBars;
	}

	/**
	 * determines if bars with 0 height should be drawn
	 * 
	 * @param showZeroHeightBars
	 *            <code>true</code> if 0 height bars should be drawn
	 */
	public void setShowZeroHeightBars(boolean showZeroHeightBars) {
		this.showZeroHeightBars = showZeroHeightBars;
	}

}
