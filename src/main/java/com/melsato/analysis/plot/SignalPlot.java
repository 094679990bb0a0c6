package com.melsato.analysis.plot;

import java.awt.Color;
import java.awt.Graphics;
import java.text.DecimalFormat;

public class SignalPlot extends HistoPlot
{
  public SignalPlot(HistoDatable data)
  {
    super(data);
  }

  public void calcSize()
  {
    minHeight = 100;
    minWidth = 100;

    if (data == null)
      return;

    double maxX = data.getMaxX();
    double minX = data.getMinX();
    dx = data.getBarDelta();
    // number of bars, counting both ends
    double bars = (maxX - minX + dx) / dx;
    // From here dx is the drawn bar width, the delta less the gap between bars.
    dx = data.getBarDelta() - data.getBarSpace();
    // fall back to the full delta when the bars would have no width
    if (dx == 0) dx = data.getBarDelta();
    dx2 = dx / 2;

    int suggestBarsWidth = suggestedPlotWidth
      - (2 * outerMargin + yaxisWidth + yaxis.axisWidth);
    // Pixels per bar from the suggested plot width, floored so the bars never overrun it.
    int suggestBarWidth =
      Math.round(Math.round(Math.floor(suggestBarsWidth / bars)));
    barWidth = suggestBarWidth;
    int useMin = minBarWidth;
    if (data.getBarSpace() > 0) {
      // A positive bar space scales the pixel bounds; spaces below 1 enlarge them, e.g. a minimum
      // of 2 with space 0.5 becomes 4.
      useMin = Math.round(Math.round(useMin / data.getBarSpace()));
    }
    int useMax = maxBarWidth;
    if (data.getBarSpace() > 0) {
      useMax = Math.round(Math.round(useMax / data.getBarSpace()));
    }
    if (suggestBarWidth < useMin)
      barWidth = useMin;
    if (suggestBarWidth > useMax)
      barWidth = useMax;
    int calcBarWidth = barWidth;
    // Two-pixel bars are counted as four when sizing the bar area.
    if (barWidth == 2)
      calcBarWidth = 4;
    barsWidth = Math.round(Math.round(bars * calcBarWidth));

    double roundHeight = data.getMaxHeight();
    // The quarter of the height is the rounding step, so 87 rounds up to 100 on a step of 20.
    roundHeight = RoundUtil.round(roundHeight, .25 * roundHeight);

    if (recalcLims) {
      trueLims.lx = minX;
      trueLims.ux = maxX + dx;
      trueLims.ly = 0;
      trueLims.uy = roundHeight;
    }

    if (showNegative) {
      double roundLow = data.getMinHeight();
      // The minimum is negative here, so the negative step rounds it down, further below zero.
      roundLow = RoundUtil.round(roundLow, .25 * roundLow);
      if (recalcLims) {
        trueLims.ly = roundLow;
      }
    }

    setCurLimitsCopy(trueLims);

    minWidth = 2 * outerMargin + yaxisWidth + yaxis.axisWidth
      + barsWidth;

    if (dfmt == null) {
      dfmt = new DecimalFormat();
      // round to integers
      dfmt.setMaximumFractionDigits(0);
    }
    sigdig = 0;
    // Smaller bar widths show more fraction digits: below 1 two, below 0.1 three, below 0.01 four.
    if (data.getBarDelta() < 1) {
      sigdig = 2;
      if (data.getBarDelta() < .1) {
        sigdig = 3;
        if (data.getBarDelta() < .01) {
          sigdig = 4;
        }
      }
      dfmt.setMaximumFractionDigits(sigdig);
    }
    long irh = Math.round(Math.round(roundHeight));
    VertAxis vertAxis = (VertAxis) yaxis;
    // The widest label, the rounded top height, fixes the axis width before the layout is final.
    vertAxis.setLongLabel("" + dfmt.format(irh), this);
    yaxisWidth = vertAxis.getPreferredWidth(this);

    // xaxis height
    xaxisHeight = ((HorizAxis) xaxis).getPreferredHeight(this);
    axisfm = getFontMetrics(axisFont);
    calcSizeDone = true;
  }

  /* draw a single bar */
  public void drawBar(Graphics g, double x, double wy0, double height,
    Color color, Color edgeC)
  {
    int[] x0w = getBarX0width(x);
    int x0 = x0w[0];
    int pw = x0w[1];

    int y1 = yaxis.w2p(height);
    int y0 = yaxis.w2p(wy0); // base of the bar
    int ymax = yaxis.w2p(curLims.uy);

    // pixel origin is at the top, so clip bars taller than the upper limit
    boolean truncHeight = false;
    if (y1 < ymax) {
      y1 = ymax;
      truncHeight = true;
    }
    int ph = y0 - y1;
    boolean doty0 = false;
    // Bars under 2 pixels tall are drawn 1 pixel tall, unless negative bars are shown and this one
    // goes below its base.
    if (ph < 2) {
      if (showNegative && (ph < 0)) {
        // invert everything!
        int swap = y1;
        // disallow lollipops to hang off edge! (for negatives)
        if (y0 < drawp0.y)
          y0 = drawp0.y;
        y1 = y0;
        y0 = swap;
        ph = y0 - y1;
        doty0 = true;
      }
      else {
        ph = 1;
        y1 = y0 - ph;
      }
    }

    // if showLollipops is true, no lollipops when bar height is > curLims.uy
    boolean dotThem = (showLollipops && !truncHeight);

    g.setColor(color);
    fillRect(g, x0, y1, pw, ph);
    if (outlineFlag && pw > 3) {
      g.setColor(edgeC);
      drawRect(g, x0, y1, pw, ph);
    }
    if (dotThem) {
      g.setColor(color);
      // little square point at the end of the bar
      int y = y1;
      if (doty0)
        y = y0;
      // The dot is a square of the bar width plus 2, centred on the bar edge.
      fillRect(g, x0 - 1, y - 1, pw + 2, pw + 2);
    }
  }

  /* get the left x and the width in pixels for the bar at the wx value */
  private int[] getBarX0width(double wx)
  {
    int[] x0w = new int[2];
    int x0 = xaxis.w2p(wx - dx2);
    int x1 = xaxis.w2p(wx + dx2);
    int xcenter = xaxis.w2p(wx);
    int pw = x1 - x0;
    if (pw < 1)
      pw = 1;
    // enforce the smallest width; a fixed width when min and max are equal
    if (pw < minBarWidth)
      pw = minBarWidth;
    if (maxBarWidth == minBarWidth)
      pw = maxBarWidth;
    // start at the center when the left edge is more than a pixel away
    if (Math.abs(xcenter - x0) > 1)
      x0 = xcenter;
    x0w[0] = x0;
    x0w[1] = pw;
    return x0w;
  }

  private int sigdig;

  // method for getting from pixel to string representation of x,y pair
  public String p2s(int nline, int px, int py)
  {
    int val = Math.round(Math.round(xaxis.p2w(px)));
    // Shifting back half a delta maps the pixel onto the bar containing it.
    float dval = data.getX((float) xaxis.p2w(px) - data.getBarDelta() / 2);
    if (dval < data.getMinX() - data.getBarDelta() / 2)
      return "";
    if (dval > data.getMaxX() + data.getBarDelta() / 2)
      return "";
    double wx = xaxis.p2w(px);
    if (wx < curLims.lx) return "";
    if (wx > curLims.ux) return "";
    if (nline == 0) {
      if (getHorizAxis().intAxis) {
        return val + "";
      }
      else {
        return dfmt.format(dval)
          + " - "
          + dfmt.format(dval + data.getBarDelta()
            - Math.pow(10, (sigdig) * -1));
      }
    } else {
      dval = data.getHeight(dval);
      return dfmt.format(dval) + "";
    }
  }

}
