/*
 * Draws a two-axis plot as a Swing component. Each paint lays out a data rectangle between margins
 * and axis strips, then paints the background, axes, optional grid, subclass data, an optional
 * overlay plot, the labels and the child components. Two limit objects carry the world ranges:
 * curLims, the visible range that both axes reference, and trueLims, the bound for scrolling and
 * zooming. Dragging the mouse draws an XOR rubber-band box, and releasing it zooms to the box,
 * treats a small box as a click, or zooms out for any other button. drawp0 and drawp1 hold (0,0)
 * until the first paint computes them, so pixel conversions and cropping depend on a paint having
 * run.
 */
package com.melsato.analysis.plot;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.FileFormat;
import com.melsato.analysis.WriteTSVable;
import com.melsato.analysis.WriteTextable;
import com.melsato.analysis.gui.Writable;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.gui.util.Mcr;
import com.melsato.analysis.gui.util.MemCleaner;
import com.melsato.analysis.gui.util.MouseTrackable;
import com.melsato.collections.registry.FileFilterPlugin;
import com.melsato.ui.RocheColor;

import java.awt.Adjustable;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Through getNLines, getPrefix and p2s, the plot supplies hover tracker text: one x line and one y
 * line, then any overlay lines.
 */
public class GenericPlot extends JComponent implements MouseTrackable, Finalizable, Writable, WriteTextable, WriteTSVable {

	private static final Log log = LogFactory.getLog(GenericPlot.class);
	// DATA AREA
	protected OverlayPlot overlay = null;
	/**
	 * When true, the overlay is painted after this plot's data and outside the data clip; when
	 * false, it is painted first, under the data and inside the clip.
	 */
	protected boolean isOverlay;

	// HIDDEN SCROLL BARS
	protected JScrollBar scrollX, scrollY;
	/**
	 * Fraction of the visible range that one scroll step moves: 1.0 moves a full page and 0.5
	 * moves half a page.
	 */
	protected float scrollPercent = 1.0f;

	// CONFIGURATION
	public boolean debugFlag = false;

	// STATIC SNAPSHOT CONTROL
	private static boolean snapshotFlag = false; // snap and then set false for
													// next time

	// SIZE
	protected int outerMargin = 16; // spacing between outer edge and anything
									// (including tick labels)
	protected int rightMargin = 40; // wider to make room for corner tag

	// DRAWING
	protected int yaxisWidth, xaxisHeight;
	/**
	 * drawp0 is the top-left and drawp1 the bottom-right pixel corner of the data rectangle; paint
	 * recomputes both, and clipping, grid, labels, cropping and zoom read them.
	 */
	protected Point drawp0 = new Point();
	protected Point drawp1 = new Point();

	protected Axis yaxis, xaxis;

	/**
	 * The constructor hands this same object to both axes, so axis conversions follow changes made
	 * to it in place.
	 */
	protected Mcr curLims; // world coordinates of two corners
	protected Mcr trueLims; // maximum limits allowed for scrolling

	/**
	 * Reused buffer that scrollLims fills with the union of the true, current and axis limits.
	 */
	private Mcr superLims = new Mcr(); // union of all current limits

	protected Color gridColor = Colors454.gridColor;
	protected static final String VERSUS = " vs. ";
	protected boolean horizGridFlag = false;
	protected boolean vertGridFlag = false;

	protected String yaxisLabel = null;
	protected String xaxisLabel = null;
	protected String xtrackerLabel = null, ytrackerLabel = null;
	protected boolean vsLabelFlag = false;

	protected Font axisFont = AllGlobal.normalFont;

	protected FontMetrics axisfm, tickfm;
	protected boolean calcSizeDone = false;

	protected boolean xorOn = false;
	/**
	 * Records whether the rubber-band box is currently on screen; xorMouseBox draws only when the
	 * requested state differs, because a second XOR draw of the same rectangle erases it.
	 */
	private boolean lastXorOn = false;

	// MOUSE
	private MouseAdapter mousePressedListener;
	private MouseAdapter mouseReleasedListener;
	private MouseMotionAdapter mouseDraggedListener;
	/**
	 * Anchored at the press point; during a drag its size is the pointer offset, so width and
	 * height go negative when dragging up or left.
	 */
	private Rectangle mouseBox = new Rectangle(); // can be neg. height or
													// widths

	private int clickTolerance = 10; // if both corners close, it's just a click
	/**
	 * Each zoom-out grows both ranges by this factor around their centre, so 1.5 adds half the
	 * width.
	 */
	protected float zoomOutFactor = 1.5f;
	protected float panFactor = 0.5f;

	private boolean squareAspect = false;
	/**
	 * When true, newlimsToTrue leaves new limits untouched, so zooming and scrolling may go beyond
	 * trueLims.
	 */
	private boolean zoomPastTrue = false;

	protected DecimalFormat dfmt;

	/**
	 * Transparent child panel that paint places exactly over the clipped data rectangle on every
	 * pass.
	 */
	protected DataAreaPanel dataArea; // used with transparent color for data
										// highlighting

	// CONSTRUCTOR
	public GenericPlot(Axis xaxis, Axis yaxis) {
		setDoubleBuffered(true);

		this.xaxis = xaxis;
		this.yaxis = yaxis;

		// Both axes receive the same curLims object, so later in-place edits to curLims move both
		// axes at once.
		this.curLims = new Mcr();
		this.trueLims = new Mcr();

		xaxis.setMcr(this.curLims);
		yaxis.setMcr(this.curLims);

		dfmt = new DecimalFormat();
		// Two fraction digits are used for tracker values and for the long y-axis label measured
		// in paint.
		dfmt.setMaximumFractionDigits(2);

		makeScrollers();
	}

	protected void makeScrollers() {
		scrollX = new JScrollBar(Adjustable.HORIZONTAL);
		scrollY = new JScrollBar(Adjustable.VERTICAL);
		dataArea = new DataAreaPanel();
		// Transparent, so the data painted under it stays visible.
		dataArea.setOpaque(false);

		add(scrollX);
		add(scrollY);
		add(dataArea);

		// The layout positions the scroll bars and the data panel; paint calls doLayout before it
		// measures their sizes.
		setLayout(new GenericPlotLayout(this));
		// The range models tie each scroll bar's position to its axis range; setCurLimitsX and
		// setCurLimitsY refresh them.
		scrollX.setModel(new AxisRangeModel(this, AxisRangeModel.XAXIS));
		scrollY.setModel(new AxisRangeModel(this, AxisRangeModel.YAXIS));

		AdjustmentListener al = new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent ae) {
				// A repaint happens only after the thumb is released, not on every intermediate
				// drag step.
				if (!ae.getValueIsAdjusting()) {
					repaint();
				}
			}
		};
		scrollX.addAdjustmentListener(al);
		scrollY.addAdjustmentListener(al);
	}

	/**
	 * Gives the top y pixel for an icon placed at the bottom of the plot. For a height of 300, an
	 * icon of 16 and a margin of 4, the result is 300-1-16-4=279, or 262 when a 17-pixel
	 * horizontal scroll bar is visible.
	 */
	public static int getIconPy(GenericPlot plot, int iconHeight, int iconMargin) {
		Dimension size = plot.getSize();
		int py = size.height - 1 - iconHeight - iconMargin;
		JScrollBar scroll = plot.getScrollerX();
		if (scroll != null && scroll.isVisible()) {
			py -= scroll.getSize().height;
		}
		return py;
	}

	// directions 0 and 1 scroll horizontally, any other scrolls vertically
	public void scrollLims(int direction) {
		// The component is hidden while limits change and shown again at the end.
		setVisible(false);
		superLims.setFrom(this.trueLims);
		superLims.growMcr(this.curLims);
		superLims.growMcr(this.xaxis.mcr);
		superLims.growMcr(this.yaxis.mcr);
		// Vertical branch: direction 2 lowers the window, and every value other than 0, 1 or 2
		// raises it. With y 0..10 and scrollPercent 1, direction 2 gives -10..0 and direction 3
		// gives 10..20, both before clamping into trueLims.
		if (direction != 0 && direction != 1) {
			Mcr newLims = new Mcr(this.yaxis.mcr);
			double height = newLims.getLenY();
			double delta = height * scrollPercent;
			if (direction != 2) {
				delta = -delta;
			}

			newLims.ly = newLims.ly - delta;
			newLims.uy = newLims.ly + height;
			newlimsToTrue(newLims);
			newlimsToTrue(newLims);
			Mcr lims = this.yaxis.mcr;
			// The y axis's limit object and curLims are both written, so the two agree even when
			// they are separate objects.
			this.curLims.ly = lims.ly = newLims.ly;
			this.curLims.uy = lims.uy = newLims.uy;
		} else {
			Mcr newLims = new Mcr(this.xaxis.mcr);
			double width = newLims.getLenX();
			double delta = width * scrollPercent;
			// Direction 0 moves left and 1 moves right. With x 0..5, trueLims x 0..20 and
			// scrollPercent 1, direction 0 gives -5..0, which the clamp turns back into 0..5.
			if (direction == 1) {
				delta = -delta;
			}
			newLims.lx = newLims.lx - delta;
			newLims.ux = newLims.lx + width;
			newlimsToTrue(newLims);
			Mcr lims = this.xaxis.mcr;
			this.curLims.lx = lims.lx = newLims.lx;
			this.curLims.ux = lims.ux = newLims.ux;
		}
		setVisible(true);

	}

	/**
	 * Releases the axes and drops the axis and limit references, so the plot cannot paint
	 * afterward; a failure from the superclass finalize is logged rather than thrown.
	 */
	@Override
	public void finalize() {
		if (yaxis != null) {
			yaxis.finalize();
		}
		yaxis = null;
		if (xaxis != null) {
			xaxis.finalize();
		}
		xaxis = null;
		curLims = null;
		trueLims = null;

		try {
			super.finalize();
		} catch (Throwable t) {
			log.warn(t.getMessage(), t);
		}
	}

	public JScrollBar getScrollerX() {
		return scrollX;
	}

	public JScrollBar getScrollerY() {
		return scrollY;
	}

	public void removeScrollerX() {

		// After removal scrollX is null; paint, getIconPy and setCurLimitsX all check for null.
		remove(this.scrollX);
		this.scrollX = null;
	}

	public Mcr getCurLims() {
		return curLims;
	}

	public Mcr getTrueLims() {
		return trueLims;
	}

	public int getOuterMargin() {
		return outerMargin;
	}

	/**
	 * Runs once from the first paint with a nonzero size. It resets both limit objects to the unit
	 * square 0..1 (separate objects holding equal values), measures the axis strips and caches the
	 * axis font metrics. The casts require a VertAxis for y and a HorizAxis for x.
	 */
	protected void calcSize() {
		this.trueLims.lx = 0;
		this.trueLims.ly = 0;
		this.trueLims.ux = 1;
		this.trueLims.uy = 1;
		this.curLims.setFrom(this.trueLims);

		yaxisWidth = ((VertAxis) yaxis).getPreferredWidth(this);
		xaxisHeight = ((HorizAxis) xaxis).getPreferredHeight(this);

		axisfm = getFontMetrics(axisFont);
		calcSizeDone = true;

	}

	// LABELS
	public void setAxisLabels(String xLabel, String yLabel, boolean vsLabelFlag) {
		// vsLabelFlag asks paintLabels to add a "y vs. x" title when both labels are set and there
		// is room for it.
		xaxisLabel = xLabel;
		yaxisLabel = yLabel;
		this.vsLabelFlag = vsLabelFlag;
	}

	public void setXAxisLabel(String xl) {
		xaxisLabel = xl;
	}

	public void setYAxisLabel(String yl) {
		yaxisLabel = yl;
	}

	public void setTrackerLabels(String xLabel, String yLabel) {
		// These replace the tracker prefixes verbatim; getMyPrefix appends no " = " to them.
		xtrackerLabel = xLabel;
		ytrackerLabel = yLabel;
	}

	// GRID NET
	public void setGridLines(boolean horizFlag, boolean vertFlag) {
		horizGridFlag = horizFlag;
		vertGridFlag = vertFlag;
	}

	public Axis getVertAxis() {
		return yaxis;
	}

	public Axis getHorizAxis() {
		return xaxis;
	}

	public void setGridColor(Color c) {
		gridColor = c;

	}

	public void setTrueLimits(double lx, double ly, double ux, double uy) {
		// Copies the values into the existing object, while the Mcr overload below adopts the
		// caller's object, so later changes the caller makes to that object change the bounds.
		this.trueLims.setMcr(lx, ly, ux, uy);
	}

	public void setTrueLimits(Mcr mcr) {
		this.trueLims = mcr;
	}

	public void setCurLimits(double lx, double ly, double ux, double uy) {
		setCurLimitsX(lx, ux);
		setCurLimitsY(ly, uy);
	}

	public void setCurLimitsX(double lx, double ux) {
		// Equal ends are rejected and nothing changes; reversed ends are not checked. The block
		// increment becomes the model extent times scrollPercent, so an extent of 200 with
		// scrollPercent 1 pages by 200.
		if (lx == ux) {
			return; // empty range not allowed
		}
		this.curLims.lx = lx;
		this.curLims.ux = ux;

		this.xaxis.mcr.lx = lx;
		this.xaxis.mcr.ux = ux;

		if (scrollX != null) {
			AxisRangeModel range = ((AxisRangeModel) (this.scrollX.getModel()));
			range.update();
			scrollX.setBlockIncrement(Math.round(Math.round(range.getExtent() * scrollPercent)));
		}
	}

	/**
	 * Same steps as setCurLimitsX, applied to the y range, the y axis and the vertical scroll bar.
	 */
	public void setCurLimitsY(double ly, double uy) {
		if (ly == uy) {
			return;
		}
		this.curLims.ly = ly;
		this.curLims.uy = uy;

		this.yaxis.mcr.ly = ly;
		this.yaxis.mcr.uy = uy;
		if (scrollY != null) {
			AxisRangeModel range = ((AxisRangeModel) (this.scrollY.getModel()));
			range.update();
			scrollY.setBlockIncrement(Math.round(Math.round(range.getExtent() * scrollPercent)));
		}
	}

	public void setCurLimitsCopy(Mcr mcr) {
		// Copies the values and keeps the plot's own object, and it also refreshes the scroll
		// models; setCurLimits(Mcr) below instead makes the caller's object the limits shared with
		// both axes and leaves the models untouched.
		setCurLimits(mcr.lx, mcr.ly, mcr.ux, mcr.uy);
	}

	public void setCurLimits(Mcr mcr) {
		this.curLims = mcr;
		xaxis.setMcr(this.curLims);
		yaxis.setMcr(this.curLims);

	}

	public OverlayPlot getOverlayPlot() {
		return overlay;
	}

	public void setOverlayPlot(OverlayPlot op, boolean onTop) {
		overlay = op;
		isOverlay = onTop; // true paints the overlay data after this plot's data
	}

	public static void setSnapshotFlag(boolean b) {
		// Static, so the flag affects every plot: while it is set, paint ignores scroll bar space
		// and skips painting children. The caller resets it after the snapshot.
		snapshotFlag = b;
	}

	public static boolean getSnapshotFlag() {
		return snapshotFlag;
	}

	public Point getDrawP0() {
		return drawp0;
	}

	public Point getDrawP1() {
		return drawp1;
	}

	// ACTUAL DRAWING
	@Override
	public void paint(Graphics g) {
		// Layout runs first so the scroll bar sizes read below are current.
		doLayout();
		Dimension sz = getSize();
		// A zero-sized component returns before calcSize, so sizing waits for a real size.
		if (sz.height == 0 || sz.width == 0) {
			return;
		}

		if (!calcSizeDone) {
			calcSize();
		}
		if (axisfm == null) {
			axisfm = this.getFontMetrics(axisFont);
		}

		( (VertAxis) this.yaxis).setLongLabel("" + dfmt.format(this.curLims.uy), this);
		// The formatted upper y limit is given as the longest label before the width is measured,
		// so the axis strip widens to fit large values.
		this.yaxisWidth = ( ((VertAxis) this.yaxis).getPreferredWidth(this));

		Dimension size = getSize();
		// For a 500x400 component with margin 16, y-axis width 50, right margin 40 and x-axis
		// height 30, drawp0 is (66,16) and drawp1 is (460,354); a visible 17-pixel horizontal
		// scroll bar moves drawp1.y up to 337.
		this.drawp0.x = outerMargin + yaxisWidth;
		this.drawp0.y = outerMargin;
		this.drawp1.x = size.width - rightMargin;
		this.drawp1.y = size.height - outerMargin - xaxisHeight;

		// corner stays all zero unless scroll bars are visible. The first fill then leaves out the
		// scroll bar strips, and the second fills only the square where the two bars meet.
		Rectangle corner = new Rectangle();
		if (!snapshotFlag) {
			if (scrollX != null && scrollX.isVisible()) {
				this.drawp1.y -= scrollX.getHeight();
				corner.y = scrollX.getY();
				corner.height = scrollX.getHeight();
			}
			if (scrollY != null && scrollY.isVisible()) {
				corner.x = scrollY.getX();
				corner.width = scrollY.getWidth();
			}
		}
		g.setColor(this.getBackground());
		g.fillRect(0, 0, size.width - corner.width, size.height - corner.height);
		g.fillRect(corner.x, corner.y, corner.width, corner.height);

		if (overlay != null) {
			// The overlay's right axis takes its width out of the data rectangle.
			this.drawp1.x -= overlay.getRightAxis().getPreferredWidth(this);
		}
		if (xaxisLabel != null) {
			// Makes room for one line of x-label text below the x-axis strip.
			this.drawp1.y -= axisfm.getAscent();
		}
		if (yaxisLabel != null) {
			// Makes room above the data for the row that holds the y label and the title.
			this.drawp0.y += xaxis.labelToTick + axisfm.getHeight();
		}

		// Axes are painted before the clip is narrowed, so they can draw outside the data
		// rectangle.
		paintAxes(g);

		Rectangle saveClip = g.getClipBounds();
		if (saveClip == null) {
			saveClip = new Rectangle(0, 0, size.width, size.height);
		}

		// With clip (0,0,500,400), drawp0 (66,16) and drawp1 (460,337), the data clip is x 67, y
		// 16, width 393 and height 321, starting one pixel right of drawp0.x.
		Rectangle clipClip = new Rectangle(saveClip);
		clipClip.x = Math.max(this.drawp0.x + 1, saveClip.x);
		clipClip.y = Math.max(this.drawp0.y, saveClip.y);
		int end = saveClip.x + saveClip.width;
		int altEnd = this.drawp1.x;
		clipClip.width = Math.min(end, altEnd) - clipClip.x;
		end = saveClip.y + saveClip.height;
		altEnd = this.drawp1.y;
		clipClip.height = Math.min(end, altEnd) - clipClip.y;
		g.setClip(clipClip);

		// The panel's bounds follow the clip, so highlight rectangles are in panel coordinates
		// with the origin at the clip's top-left.
		dataArea.setBounds(clipClip);

		paintGrid(g);
		if (overlay != null) {
			if (!isOverlay) {
				overlay.paintData(g);
			}
		}

		paintData(g);

		// The old clip is restored before an on-top overlay paints, so that overlay is not
		// confined to the data rectangle.
		g.setClip(saveClip);
		if (overlay != null) {
			if (isOverlay) {
				overlay.paintData(g);
			}
		}

		paintLabels(g);
		paintBorder(g);

		if (!snapshotFlag) {
			// In snapshot mode the scroll bars and the data panel are left out of the image.
			paintChildren(g);
		}

		// A full paint has wiped any XOR box from the screen, so the state is reset and the next
		// box draw really draws.
		lastXorOn = false;
	}

	public static void drawLine(Graphics2D g2, int px0, int py0, int px1, int py1) {
		g2.drawLine(px0, py0, px1, py1);

	}

	/**
	 * Under AWT rules, drawRect covers pw+1 by ph+1 pixels while fillRect covers pw by ph.
	 */
	public static void drawOrFillRect(Graphics g, boolean fill, int px0, int py0, int pw, int ph) {
		if (fill) {
			g.fillRect(px0, py0, pw, ph);
		} else {
			g.drawRect(px0, py0, pw, ph);
		}
	}

	public static void drawRect(Graphics g, int px0, int py0, int pw, int ph) {
		drawOrFillRect(g, false, px0, py0, pw, ph);
	}

	public static void fillRect(Graphics g, int px0, int py0, int pw, int ph) {
		drawOrFillRect(g, true, px0, py0, pw, ph);
	}

	/**
	 * Hook with an empty body here; paint calls it with the clip set to the data rectangle.
	 */
	public void paintData(Graphics g) {
	}

	public void paintAxes(Graphics g) {
		Dimension size = getSize();

		g.setColor(getForeground());
		Rectangle yaxisArea = getYAxisArea();
		yaxis.paint(g, true, yaxisArea);
		Rectangle xaxisArea = getXAxisArea();
		xaxis.paint(g, true, xaxisArea);

		if (overlay != null) {
			// The overlay axis fills the strip from drawp1.x to the right edge, spanning the data
			// height and using the overlay's own current range.
			yaxisArea = new Rectangle(this.drawp1.x, this.drawp0.y, size.width - this.drawp1.x, this.drawp1.y
					- this.drawp0.y);
			overlay.getRightAxis().paint(g, false, yaxisArea, this.overlay.curmin, this.overlay.curmax);
		}
	}

	public Rectangle getXAxisArea() {
		// The strip directly below the data rectangle: as wide as the data and xaxisHeight tall.
		return (new Rectangle(this.drawp0.x, this.drawp1.y, this.drawp1.x - this.drawp0.x, xaxisHeight));
	}

	public Rectangle getYAxisArea() {
		// The strip from the outer margin to the left edge of the data, spanning the data height.
		return (new Rectangle(outerMargin, this.drawp0.y, this.drawp0.x - outerMargin, this.drawp1.y - this.drawp0.y));
	}

	public void paintGrid(Graphics g) {
		// Returning here also skips the zero line and the top and right border lines drawn below.
		if (!vertGridFlag && !horizGridFlag) {
			return;
		}
		g.setColor(gridColor);

		if (horizGridFlag) {
			// Tick values are pixel positions, compared with the pixel where the x axis line sits.
			int avoidValue = (xaxis.getAxisPValue()); // skip the line where the
														// axis itself is drawn
			List<AxisTick> ticks = yaxis.getTicks();
			for (AxisTick tick : ticks) {
				if (tick.value != avoidValue) {
					g.drawLine(this.drawp0.x, tick.value, this.drawp1.x, tick.value);
				}
			}
		}

		if (vertGridFlag) {
			List<AxisTick> ticks = xaxis.getTicks();
			int avoidValue = (yaxis.getAxisPValue()); // skip the line where the
														// axis itself is drawn

			for (AxisTick tick : ticks) {
				if (tick.value != avoidValue) {
					g.drawLine(tick.value, this.drawp0.y, tick.value, this.drawp1.y);
				}
			}
		}

		// redraw the zero line over the grid
		int y0 = yaxis.w2p(0.0);
		// The zero line is drawn only when world y 0 maps inside the data rectangle.
		if (y0 <= this.drawp1.y && y0 >= this.drawp0.y) {
			g.setColor(getForeground());
			g.drawLine(this.drawp0.x, y0, this.drawp1.x, yaxis.w2p(0.0));
		}

		g.setColor(getForeground());

		// draw the top and right border lines outside the current clip
		Rectangle yaxisArea = getYAxisArea();
		Rectangle xaxisArea = getXAxisArea();
		Rectangle trueclip = g.getClipBounds();
		Dimension size = getSize();
		// The border lines lie on the edges of the data clip, so the clip is widened to the whole
		// component and restored afterward.
		g.setClip(0, 0, size.width, size.height);
		g.drawLine(xaxisArea.x, yaxisArea.y, xaxisArea.x + xaxisArea.width, yaxisArea.y);
		g.drawLine(xaxisArea.x + xaxisArea.width, yaxisArea.y, xaxisArea.x + xaxisArea.width, yaxisArea.y
				+ yaxisArea.height);
		g.setClip(trueclip);
	}

	public String getTitle() {

		// Gives "y vs. x" when both labels are set, the one set label otherwise, and null when
		// neither is set.
		if (yaxisLabel == null) {
			return (xaxisLabel);
		}
		if (xaxisLabel == null) {
			return (yaxisLabel);
		}
		return (yaxisLabel + VERSUS + xaxisLabel);
	}

	public void paintXLimits(Graphics g, String labelx0, String labelx1) {

		if (xaxis == null) {
			return;
		}
		// Only category x axes get limit labels; every other axis returns here.
		if (!(xaxis instanceof HorizCategoryAxis)) {
			return;
		}
		if (tickfm == null) {
			tickfm = xaxis.tickfm;
		}

		g.setColor(getForeground());
		g.setFont(xaxis.getFont());
		// Clearing the clip lets the labels fall outside the data rectangle, and g stays unclipped
		// after this call.
		g.setClip(null);
		int py = ( (HorizCategoryAxis) xaxis).getHorizTickY(true);
		// The labels go one text line lower when ticks exist, below the tick labels.
		if (xaxis.getTicks() != null && xaxis.getTicks().size() != 0) {
			py += tickfm.getHeight();
		}

		int offset = 2;
		// Each label is centred on its data edge and pushed 2 pixels outward; a 30-pixel label at
		// drawp0.x 66 starts at 66-15-2=49.
		int px = this.drawp0.x - tickfm.stringWidth(labelx0) / 2 - offset;
		g.drawString(labelx0, px, py);
		px = this.drawp1.x - tickfm.stringWidth(labelx1) / 2 + offset;
		g.drawString(labelx1, px, py);

	}

	protected void paintXLimits(Graphics g) {
		String labelx0 = "";
		int offset = 2;
		// A side gets a label only when the view is cut short of the true limit on that side; the
		// value is read 2 pixels inside the edge and comes back empty outside trueLims.
		if (getTrueLims().lx != getCurLims().lx) {
			labelx0 = p2s(0, getDrawP0().x + offset, getDrawP1().y);
		}
		String labelx1 = "";
		if (getTrueLims().ux != getCurLims().ux) {
			labelx1 = p2s(0, getDrawP1().x - offset, getDrawP1().y);
		}
		labelx0 = stripBlank(labelx0);
		labelx1 = stripBlank(labelx1);

		paintXLimits(g, labelx0, labelx1);
	}

	private String stripBlank(String s) {
		// Joins the first two space-separated pieces and drops the rest: "1 234" becomes "1234"
		// and "a b c" becomes "ab"; an empty string stays empty.
		String[] splat = s.split(" ");
		if (splat.length == 1) {
			return (splat[0]);
		} else {
			return (splat[0] + splat[1]);
		}
	}

	public void paintLabels(Graphics g) {
		boolean doVs = vsLabelFlag;


		int wx = 0, wy = 0, wv = 0; // label widths in pixels

		g.setColor(getForeground());
		g.setFont(axisFont);

		String vsLabel = null;
		if (xaxisLabel != null) {
			wx = axisfm.stringWidth(xaxisLabel);
		}
		if (yaxisLabel != null) {
			wy = this.yaxis.tickLength + axisfm.stringWidth(yaxisLabel);
		}
		if (doVs && yaxisLabel != null && xaxisLabel != null) {
			vsLabel = getTitle();
			wv = axisfm.stringWidth(vsLabel);
		}

		int pw = this.drawp1.x - this.drawp0.x;
		int widthsum = wy + outerMargin + wv;
		// One baseline, tickLength above the data top, is shared by the y label, the title and the
		// overlay labels.
		int vy = this.drawp0.y - this.xaxis.tickLength;

		if (overlay != null && overlay.getRightAxisLabel() != null) {
			widthsum += outerMargin + axisfm.stringWidth(overlay.getRightAxisLabel());
		}

		if (doVs && vsLabel != null) {
			// The title is drawn only if the y label, margins, title and any right-axis label
			// together are narrower than the data width.
			doVs = (widthsum < pw);
			if (doVs) {
				int vx = (pw - wv) / 2;
				int endy = drawp0.x + wy;
				// With pw 394 and wv 100, vx is 147; with drawp0.x 66 and wy 80, endy is 146, and
				// since 147-146 is below 16 the title moves to vx 294, ending at the right edge of
				// the data.
				if (vx - endy < outerMargin) {
					vx = (pw - wv);
				}


				g.drawString(vsLabel, this.drawp0.x + vx, vy);
			}
		}
		if (yaxisLabel != null) {
			g.drawString(yaxisLabel, this.drawp0.x + yaxis.tickLength, vy);
		}
		// RIGHT SIDE LABELS
		if (overlay != null) {
			overlay.paintLabels(g, this.drawp1.x, vy);
		}
		if (xaxisLabel != null) {

			int vx = (pw - wx) / 2;
			// The x label baseline sits below the x-axis strip, in the ascent that paint reserved.
			vy = drawp1.y + xaxisHeight + axisfm.getAscent();

			g.drawString(xaxisLabel, this.drawp0.x + vx, vy);
		}

	}

	public int getMyNLines() {
		return (2);
	}

	@Override
	public int getNLines() {
		int num = getMyNLines();
		if (overlay != null) {
			num += overlay.getMyNLines();
		}
		return (num);
	}

	// for hover tool tip control gui
	public String getMyPrefix(int nline) {
		if (nline == 0) {
			if (xtrackerLabel != null) {
				return (xtrackerLabel);
			}
			if (xaxisLabel == null) {
				return ("x = ");
			} else {
				return (xaxisLabel + " = ");
			}
		}

		if (ytrackerLabel != null) {
			return (ytrackerLabel);
		}
		if (yaxisLabel == null) {
			return ("y = ");
		} else {
			return (yaxisLabel + " = ");
		}
	}

	@Override
	public String getPrefix(int nline) {
		if (nline < getMyNLines()) {
			return (getMyPrefix(nline));
		} else if (this.overlay != null) {
			return (overlay.getMyPrefix(nline - getMyNLines()));
		} else {
			return ("* unknown *");
		}
	}

	@Override
	public String p2s(int nline, int px, int py) {
		// Values outside trueLims give an empty string. With x bounds 0..10, 12.5 gives "" and
		// 3.14159 gives "3.14".
		if (nline == 0) {
			double val = xaxis.p2w(px);
			if (val < this.trueLims.lx) {
				return ("");
			} else if (val > this.trueLims.ux) {
				return ("");
			} else {
				return ("" + dfmt.format(val));
			}
		} else if (nline == 1) {
			double val = yaxis.p2w(py);
			if (val < this.trueLims.ly) {
				return ("");
			} else if (val > this.trueLims.uy) {
				return ("");
			} else {
				return ("" + dfmt.format(val));
			}
		} else {
			return ("");
		}
	}

	@Override
	public void writeTSV(PrintWriter pw) throws IOException {
		// The data are written as in the text save, tab separated; the caller wrote the header.
		write(pw, FileFormat.TSV, null);
	}

	@Override
	public void write(InjectableParameters params) throws IOException {
		log.info("write.IP does nothing");
		// Only logs; when an overlay is set it also writes one blank line.
		if (overlay != null) {
			params.getPrintWriter().println();
		}
	}

	@Override
	public void write(PrintWriter pw, FileFormat format, List<String> header) throws IOException {
		log.info("write.pw does nothing");
		if (overlay != null) {
			pw.println();
		}
	}

	@Override
	public String toString() {
		return "GenericPlot[lims=" + trueLims + ']';
	}

	// MOUSE STUFF
	public void addMouseListeners() {
		// The constructor does not install these listeners; mouse zooming works only after this
		// method is called.
		mousePressedListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (isEnabled()) {
					mouseBox.x = e.getX();
					mouseBox.y = e.getY();
					mouseBox.width = 0;
					mouseBox.height = 0;

					// Marking the box as drawn lets the first drag's erase call run while the box
					// is still zero-sized.
					lastXorOn = true;
				}
			}
		};
		addMouseListener(mousePressedListener);

		mouseDraggedListener = new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (isEnabled()) {
					synchronized (mouseBox) {
						// The old box is XOR-drawn again to erase it, resized, and then drawn at
						// its new size.
						xorOn = false;
						xorMouseBox(xorOn);
						setSquareMouseBox(e.getX(), e.getY());
						xorOn = true;
						xorMouseBox(xorOn);
					}
				}
			}
		};
		addMouseMotionListener(mouseDraggedListener);

		mouseReleasedListener = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (isEnabled()) {
					xorOn = false;
					xorMouseBox(xorOn);
					// Any modifier set other than exactly the left button, such as the right
					// button or shift with the left button, zooms out and skips box handling.
					if (e.getModifiers() != MouseEvent.BUTTON1_MASK) {
						zoomOut();
						return;
					}

					Dimension size = getSize();
					// A release inside the component zooms or clicks. A release outside flashes a
					// box around the whole plot for about 30 ms and does not zoom; the repaint
					// clears it.
					if (e.getX() <= size.width && e.getY() <= size.height && e.getX() >= 0 && e.getY() >= 0) {
						zoom();
					} else {
						// released outside the plot: flash a box around the whole plot
						mouseBox.x = 3;
						mouseBox.y = 3;
						mouseBox.width = size.width - 4;
						mouseBox.height = size.height - 4;
						xorOn = true;
						xorMouseBox(xorOn);
						MemCleaner.nap(30);
					}
					repaint();
				}
			}
		};
		addMouseListener(mouseReleasedListener);
	}

	/**
	 * Negative sizes are normalized for drawing: x 100 with width -40 draws from 60 with width 40,
	 * and mouseBox itself is left unchanged.
	 */
	private synchronized void xorMouseBox(boolean on) {
		if (on && lastXorOn) {
			return;
		}
		if (!on && !lastXorOn) {
			return;
		}

		lastXorOn = on;
		Graphics g = getGraphics();
		g.setXORMode(Color.cyan);

		int x1, w, y1, h;
		if (mouseBox.width >= 0) {
			x1 = mouseBox.x;
			w = mouseBox.width;
		} else {
			w = Math.abs(mouseBox.width);
			x1 = mouseBox.x - w;
		}
		if (mouseBox.height >= 0) {
			y1 = mouseBox.y;
			h = mouseBox.height;
		} else {

			h = Math.abs(mouseBox.height);
			y1 = mouseBox.y - h;
		}

		g.drawRect(x1, y1, w, h);
		g.setPaintMode();
	}

	/**
	 * In free mode the box size is the pointer offset. In square mode both sides take the smaller
	 * magnitude and keep their signs, so dx 50 and dy -20 give a size of (20,-20).
	 */
	private void setSquareMouseBox(int mousex, int mousey) {
		int dx = mousex - mouseBox.x;
		int dy = mousey - mouseBox.y;

		if (!squareAspect) {
			mouseBox.setSize(dx, dy);
		} else {
			int signx = (dx >= 0) ? 1 : -1, signy = (dy >= 0) ? 1 : -1;
			dx = Math.abs(dx);
			dy = Math.abs(dy);
			if (dx > dy) {
				dx = dy;
			}
			mouseBox.setSize(dx * signx, dx * signy);
		}
	}

	/**
	 * Moves the origin so the sizes become positive (x 100 with width -40 becomes x 60 with width
	 * 40), then crops the box to the data rectangle.
	 */
	private void orderMouseBox() {
		if (mouseBox.width < 0) {
			mouseBox.width = -mouseBox.width;
			mouseBox.x -= mouseBox.width;
		}
		if (mouseBox.height < 0) {
			mouseBox.height = -mouseBox.height;
			mouseBox.y -= mouseBox.height;
		}
		cropToNeatline(mouseBox);
	}

	/**
	 * Crops the rectangle in place. A rectangle wholly outside the data ends with zero or negative
	 * size, which zoom then treats as a click.
	 */
	public void cropToNeatline(Rectangle r) {
		if (r.x < this.drawp0.x) {
			int diff = this.drawp0.x - r.x;
			r.x = this.drawp0.x;
			r.width -= diff;
		}
		if (r.x + r.width > this.drawp1.x) {
			r.width = this.drawp1.x - r.x;
		}

		if (r.y < this.drawp0.y) {
			int diff = this.drawp0.y - r.y;
			r.y = this.drawp0.y;
			r.height -= diff;
		}
		if (r.y + r.height > this.drawp1.y) {
			r.height = this.drawp1.y - r.y;
		}

	}

	public void fit() {
		// Resets the view to the full true limits and refreshes the axes and the scroll models.
		setCurLimits(this.trueLims.lx, this.trueLims.ly, this.trueLims.ux, this.trueLims.uy);
		repaint();
	}

	public void zoomOut(double zoomOutFactor) {

		// Each range grows by the factor around its centre. x 0..10 at 1.5 gives -2.5..12.5, and
		// with trueLims 0..20 the clamp shifts it to 0..15. A factor below 1 shrinks the range.
		double ww = this.curLims.ux - this.curLims.lx;
		double dwx = ww * zoomOutFactor;
		dwx -= ww;
		dwx /= 2;

		ww = this.curLims.uy - this.curLims.ly;
		double dwy = ww * zoomOutFactor;
		dwy -= ww;
		dwy /= 2;

		this.curLims.setMcr(this.curLims.lx - dwx, this.curLims.ly - dwy, this.curLims.ux + dwx, this.curLims.uy + dwy);

		newlimsToTrue(this.curLims);
		setCurLimits(this.curLims.lx, this.curLims.ly, this.curLims.ux, this.curLims.uy);
		Rectangle r = getBounds();
		setBounds(r.x, r.y, r.width, r.height);
		repaint();
	}

	public void zoomOut() {
		zoomOut(this.zoomOutFactor);
	}

	// zoom only if both mouse box dimensions reach clickTolerance,
	// otherwise treat as a click
	public void zoom() {
		// The box is ordered and cropped first, so the tolerance test sees real sizes; an 8x50 box
		// counts as a click.
		orderMouseBox();
		if (mouseBox.width < clickTolerance || mouseBox.height < clickTolerance) {
			onClick(mouseBox);
		} else {
			onZoom(mouseBox);
		}
	}

	/**
	 * Hook with an empty body here; it receives the ordered, cropped box.
	 */
	public void onClick(Rectangle mouseBox) {
	}

	public void zoomToLabels() {
		Mcr newLims = new Mcr(getCurLims());
		((HorizCategoryAxis) getHorizAxis()).toJustVisibleLabels(newLims);
		newlimsToTrue(newLims);
		setCurLimitsCopy(newLims);
		repaint();
	}

	// clamps newlims into trueLims, keeping its size where possible
	public void newlimsToTrue(Mcr newlims) {
		// Works on a copy of trueLims and edits newlims in place. With true x 0..10, 8..14 shifts
		// to 4..10, and -5..25, wider than the bound, shrinks to 0..10.
		Mcr useTrue = new Mcr(this.trueLims);
		if (!zoomPastTrue) {
			double dx = newlims.ux - newlims.lx;
			double truedx = useTrue.ux - useTrue.lx;
			if (truedx < dx) {
				dx = truedx;
			}
			if (newlims.ux > useTrue.ux) {
				newlims.ux = useTrue.ux;
				newlims.lx = useTrue.ux - dx;
			} // shifted and squished
			if (newlims.lx < useTrue.lx) {
				newlims.lx = useTrue.lx;
			}
			newlims.ux = newlims.lx + dx;

			double dy = newlims.uy - newlims.ly;
			double truedy = useTrue.uy - useTrue.ly;
			if (truedy < dy) {
				dy = truedy;
			}
			if (newlims.uy > useTrue.uy) {
				newlims.uy = useTrue.uy;
				newlims.ly = useTrue.uy - dy;
			} // shifted and squished
			if (newlims.ly < useTrue.ly) {
				newlims.ly = useTrue.ly;
			}
			newlims.uy = newlims.ly + dy;
		}
	}

	public void onZoom(Rectangle mouseBox) {
		Mcr newlims = new Mcr();
		newlims.lx = p2wx(mouseBox.x);
		// The bottom pixel edge (y + height) is converted for ly and the top edge for uy.
		newlims.ly = p2wy(mouseBox.y + mouseBox.height);
		newlims.ux = p2wx(mouseBox.x + mouseBox.width);
		newlims.uy = p2wy(mouseBox.y);
		// keep within trueLims
		newlimsToTrue(newlims);

		setCurLimits(newlims.lx, newlims.ly, newlims.ux, newlims.uy);
		repaint();
	}

	public double p2wx(int px) {
		return (xaxis.p2w(px));
	}

	public double p2wy(int py) {
		return (yaxis.p2w(py));
	}

	public void setSquareAspect(boolean b) {
		// Affects only the rubber-band shape in setSquareMouseBox.
		squareAspect = b;
	}

	public void setZoomPastTrue(boolean b) {
		zoomPastTrue = b;
	}

	@Override
	public void setSelectedOutputFormat(FileFilterPlugin newPluginType) {
		log.error("setSelectedOutputFormat-unimplemented:" + newPluginType.getDescription());
	}

	public DataAreaPanel getDataArea() {
		return this.dataArea;
	}

	/**
	 * Transparent overlay that paints one highlight rectangle at half opacity in panel
	 * coordinates. The default empty rectangle paints nothing, and setters take effect at the next
	 * repaint.
	 */
	public class DataAreaPanel extends JPanel {

		private Rectangle highlight = new Rectangle();
		private Color highlightColor = RocheColor.Blue.getColor();

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g;
			// The previous composite is restored so the half-opacity setting does not carry over
			// to later painting with the same Graphics.
			Composite oldComp = g2d.getComposite();
			Composite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
			g2d.setComposite(alphaComp);
			g2d.setColor(highlightColor);
			g2d.fillRect(highlight.x, highlight.y, highlight.width, highlight.height);
			g2d.setComposite(oldComp);
		}

		public void setHighlight(Rectangle highlight) {
			this.highlight = highlight;
		}

		public void setHighlightColor(Color color) {
			this.highlightColor = color;
		}
	}

}
