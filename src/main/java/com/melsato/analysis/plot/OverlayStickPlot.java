package com.melsato.analysis.plot;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

// a stick plot overlay drawn against its own vertical axis
public class OverlayStickPlot extends OverlayPlot
{

  private Vector<DataTrace> traces;

  // default marker options
  private boolean drawMarkers = false;
  private boolean drawSticks = true;
  private int markerSize = DEFAULT_MARKER_SIZE;
  private float lineWidth = 1.6f;

  public static final int DEFAULT_MARKER_SIZE = 4;

  public OverlayStickPlot(GenericPlot master, String[] mouseLabels)
  {
    // Each overlay gets its own vertical axis, so its y scale is independent of the master plot.
    super(master, new VertAxis(), mouseLabels);
  }

  public OverlayStickPlot(GenericPlot master)
  {
    super(master, new VertAxis(), null);
  }

  // set options
  public void setDrawMarkers(boolean draw, int size)
  {
    drawMarkers = draw;
    markerSize = size;
  }

  // the width argument is not used
  public void setDrawSticks(boolean draw, int width)
  {
    drawSticks = draw;
  }

  // replace the traces and recalculate the limits
  public void setData(Vector<DataTrace> data)
  {
    traces = data;
    calcSize();
  }

  public Vector<DataTrace> getData()
  {
    return traces;
  }

  // update the size of the underlying limits
  protected void calcSize()
  {
    // The range always includes 0 and 1, so the zero line is on the axis and an empty or missing
    // data set still gets the limits 0 to 1.
    truemin = 0;
    truemax = 1;
    growLims();
    // Each limit is rounded using the other as the step, making the span a tidy 1, 2 or 5 times a
    // power of ten.
    truemin = LinePlot.roundLim(truemin, truemax);
    truemax = LinePlot.roundLim(truemax, truemin);
    curmin = truemin;
    curmax = truemax;
  }

  // widen the limits to cover every valid y value of the traces
  protected void growLims()
  {
    if (traces == null)
      return;
    int nt = traces.size();
    for (int i = 0; i < nt; ++i) {
      DataTrace t = traces.get(i);
      // The y length bounds the loop, so x must hold at least as many values as y.
      int np = t.y.length;
      for (int j = 0; j < np; ++j) {
        // Double.MAX_VALUE in either coordinate marks a point with no value; it is skipped so it
        // cannot blow the limits up.
        if (t.x[j] == Double.MAX_VALUE
          || t.y[j] == Double.MAX_VALUE)
          continue;
        if (t.y[j] < truemin)
          truemin = t.y[j];
        if (t.y[j] > truemax)
          truemax = t.y[j];
      }
    }
  }

  // paint this plot's stick traces
  public void paintData(Graphics g)
  {
    paintData(g, traces, master.xaxis, rightAxis,
      lineWidth, drawSticks, drawMarkers, markerSize);
  }

  public static void paintMarker(Graphics g, int markerSize, int px, int py)
  {
    // The square is centred on the point; an odd size leaves the extra pixel on the right and
    // bottom, e.g. size 5 spans px-2 to px+2.
    int half = markerSize / 2;
    g.fillRect(px - half, py - half, markerSize, markerSize);
  }

  public void writeTSV(PrintWriter output) throws IOException
  {
    // writes nothing
  }

  // draw each trace as sticks from the zero line and/or markers at the values
  public void paintData(Graphics g, List<DataTrace> traces,
    Axis xaxis, Axis yaxis,
    float lineWidth, boolean drawSticks,
    boolean drawMarkers, int markerSize)
  {
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(
      RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON
    );
    // set width of lines
    g2.setStroke(new BasicStroke(lineWidth));
    if (traces == null)
      return;
    int nt = traces.size();
    for (int i = 0; i < nt; ++i) {
      DataTrace t = traces.get(i);
      g.setColor(t.color);
      int np = t.x.length;
      // Sticks start at the pixel row of world zero, not at the bottom of the plot.
      int py, zeroy = py = yaxis.w2p(0);
      for (int j = 0; j < np; ++j) {
        int px = xaxis.w2p(t.x[j]);
        py = yaxis.w2p(t.y[j]);
        // A point that lands on the zero row draws neither a stick nor a marker.
        if (py != zeroy) {
          if (drawMarkers) paintMarker(g2, markerSize, px, py);
          if (drawSticks) g2.drawLine(px, zeroy, px, py);
        }
      }
    }
  }

}
