/*
 * Shows the raw flowgram of one well as a bar plot inside an SGFrame window. makeHistoData turns
 * RawFlowgramData values into one bar and one category label per kept flow, and setupAxes maps
 * those labels to category positions and flow numbers. The constructor builds a FlowgramSet and
 * lays its plot, tracker, toolbox and legend, plus an options panel, into a PlotSumTabLayout
 * panel. showWash and showNegative are static, so they are shared by every instance. The wash
 * checkbox and external callers rebuild the plot through setData, which reuses the FlowgramSet,
 * panel and frame the constructor created.
 */
package com.melsato.analysis.gui.image;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.gui.plotsum.PlotSumTabLayout;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.gui.util.MarginPanel;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.SGFrame;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.gui.wells.Flowgram;
import com.melsato.analysis.gui.wells.FlowgramSet;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoLegend;
import com.melsato.analysis.plot.HistoPlot;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.plot.HorizCategoryAxis;
import com.melsato.analysis.wells.RawFlowgramData;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RawFlowgram implements Finalizable
 {
  private static final Log LOG = LogFactory.getLog(RawFlowgram.class);
  private static final Resources RESOURCES = ResourceFactory.get(RawFlowgram.class);

  /**
   * Bar height used in place of any flow value equal to RawFlowgramData.INVALID; such bars also
   * get the FLOW_INVALID color.
   */
  private static final int INVALID_HEIGHT = -1;

  private static final float PLOT_HEIGHT_DEFAULT = 2000;
  private static final float PLOT_BOTTOM_DEFAULT = 500;
  private static final float BAR_SPACING = 0;
  private static final float BAR_WIDTH = 1;

  /**
   * Static, so a checkbox change in one window affects the bars built by any later constructor or
   * setData call in every window.
   */
  private static boolean showWash = false;
  private static boolean showNegative = false;

  private final String parentTitle;

  private RawFlowgramData rawFlowgramData;

  private int pyroX;
  private int pyroY;

  private SGFrame frame;
  private FlowgramSet flowSet;

  private JPanel myPanel;
  private MouseTracker tracker;
  private HistoLegend legend;
  private JPanel options;
  private MarginPanel mtracker;

  // -------------------------------------------- constructor

  public RawFlowgram(String parentTitle, RawFlowgramData rawFlowgramData, boolean showNegative)
  {
    this.parentTitle = parentTitle;
    this.rawFlowgramData = rawFlowgramData;
    // Writes the shared static flag, not a per-window field.
    RawFlowgram.showNegative = showNegative;

    pyroX = rawFlowgramData.getX();
    pyroY = rawFlowgramData.getY();

    Vector<String> vCatLabels = new Vector<String>();

    // makeHistoData also fills vCatLabels with one label per bar, which setupAxes needs, so it
    // must run first.
    HistoData histoData = makeHistoData(rawFlowgramData, vCatLabels);
    flowSet = new FlowgramSet(histoData, frame, Utilities.getLocComments(),
        PLOT_BOTTOM_DEFAULT, PLOT_HEIGHT_DEFAULT,
        true, true, true, true);
    // Needs flowSet, so it has to follow the FlowgramSet construction.
    setTSVName();

    flowSet.getPlot().setShowNegative(showNegative);

    setupAxes(histoData, vCatLabels);

    myPanel = new JPanel();
    myPanel.setLayout(new PlotSumTabLayout());
    myPanel.add(flowSet.getPlot(), "PLOT");

    flowSet.setPlotStyle(FlowgramSet.getPlotStyle(), legend);

    mtracker = flowSet.makeTracker();
    tracker = (MouseTracker) mtracker.getContent();
    myPanel.add(mtracker, "TRACKER");

    myPanel.add(flowSet.getToolbox(), "TOOLBOX");

    legend = flowSet.makeLegend(RawFlowgramData.FLOW_LABELS, Colors454.baseBarColors);
    myPanel.add(legend, "LEGEND");

    // The frame is created only after the panel is filled; resetTitle needs it, so the title is
    // set afterwards.
    frame = new SGFrame("", myPanel, 2);
    flowSet.setTitleable(frame);
    resetTitle();

    makeOptions();
    myPanel.invalidate();
    myPanel.doLayout();
    flowSet.fitdefault();
    Flowgram.synJButtonColors(flowSet.getToolbox());
  }

  // -------------------------------------------- finalizable

  @Override
  public void finalize()
  {
    rawFlowgramData = null;
    frame.finalize();
    frame = null;
    flowSet.finalize();
    flowSet = null;
    myPanel.removeAll();
    myPanel = null;
    mtracker.removeAll();
    tracker.finalize();
    tracker = null;
    mtracker.finalize();
    legend.finalize();
    legend = null;
    options.removeAll();
    options = null;
    try {
      // Object.finalize declares Throwable, so it must be caught; failures are logged, not passed
      // to the caller.
      super.finalize();
    } catch (Throwable t) {
      LOG.warn(t.getMessage(), t);
    }
  }

  // -------------------------------------------- options

  protected TableLayoutConstraint tlc(int row, int col)
  {
    return new TableLayoutConstraint(row, col);
  }

  private void makeOptions()
  {
    MarginPanel moptions = new MarginPanel(true, 4);
    moptions.setBorder(AllGlobal.border);

    myPanel.add(moptions, "OPTIONS");

    options = new JPanel();
    TableLayout tl = new TableLayout();
    tl.setPadY(0);
    options.setLayout(tl);
    moptions.setContent(options);
    int row = 0;
    flowSet.addPlotStyleOptions(options, frame, legend, new HistoPlot[]
      {
          flowSet.getPlot()
      }, Colors454.baseBarColors, Colors454.baseLineColors, false);

    // The row is recomputed from the layout's last row, so the checkbox lands below however many
    // rows addPlotStyleOptions added.
    options.add(new JLabel(" "), tlc(row, 0));
    row = tl.getLastRow() + 1;
    final JCheckBox incWash = new JCheckBox(RESOURCES.getString("RAWFLOWGRAM_SHOW_WASH"), showWash);
    options.add(incWash, tlc(row, 0));
    row++;
    ChangeListener cl = new ChangeListener()
      {
        @Override
        public void stateChanged(ChangeEvent ce)
        {
          boolean b = ((JCheckBox) ce.getSource()).isSelected();
          // Swing change events also fire for rollover and pressed states, so data is rebuilt only
          // when the selection really changes.
          if (b == showWash) return;

          showWash = b;
          // Rebuilds from the current data with the static negative flag; setupAxes and
          // makeHistoData read the new showWash value.
          setData(rawFlowgramData, showNegative);
        }
      };
    incWash.addChangeListener(cl);

    options.setVisible(true);
  }

  // -------------------------------------------- public methods
  
  public void closeWindow()
  {
	  frame.setVisible(false);
  }

  /**
   * Builds e.g. "<title> (12,34) compare to (56,78) - parent"; the compare part appears only for
   * subtracted data.
   */
  private void resetTitle()
  {
    StringBuilder title = new StringBuilder();
    title.append(RESOURCES.getString("RAWFLOWGRAM_TITLE")).append(" (")
        .append(pyroX).append(',').append(pyroY).append(')');

    if (rawFlowgramData.isSubtract()) {
      title.append(" compare to (").append(rawFlowgramData.getX2()).append(',').append(
          rawFlowgramData.getY2()).append(')');
    }

    title.append(" - ").append(parentTitle);
    frame.setTitle(title.toString());

  }

  public void setData(RawFlowgramData rawflowgramData, boolean showNegative)
  {
    RawFlowgram.showNegative = showNegative;
    this.rawFlowgramData = rawflowgramData;

    pyroX = rawflowgramData.getX();
    pyroY = rawflowgramData.getY();
    setTSVName();

    // The panel stays hidden while plot data and axes are replaced and is shown again once fitting
    // is done.
    myPanel.setVisible(false);
    resetTitle();

    Vector<String> vCatLabels = new Vector<String>();
    HistoData histoData = makeHistoData(rawflowgramData, vCatLabels);

    flowSet.getPlot().setShowNegative(showNegative);
    flowSet.setPlotStyle(FlowgramSet.getPlotStyle(), legend);
    flowSet.getPlot().setData(histoData);

    // Applied after setData so the line style's bar width and spacing act on the new HistoData.
    if (FlowgramSet.isShowLines()) {
      flowSet.getPlot().forceBarWidth(2, false);
      histoData.setBarSpace(.5f);
    }

    setupAxes(histoData, vCatLabels);
    flowSet.fitdefault();
    myPanel.setVisible(true);
    frame.toFront();
    frame.setVisible(true);
  }

  private void setupAxes(HistoData histoData, Vector<String> vCatLabels)
  {

    // Category positions are 0..n-1, matching the bar x values that makeHistoData assigns.
    float[] catx = new float[histoData.getNumBars()];
    for (int i = 0; i < catx.length; i++)
      catx[i] = i;

    HorizCategoryAxis catAxis = new HorizCategoryAxis();

    String[] catlabels = vCatLabels.toArray(new String[0]);
    catAxis.setCategories(catx, catlabels);
    int[] flowNum;
    if (showWash) {
      flowNum = rawFlowgramData.getFlowNumbers();
    } else {
      flowNum = new int[catlabels.length];
      for (int i = 0; i < catlabels.length; i++) {
        if (catlabels.length < 360) {
          flowNum[i] = 9 + i * 2;
        } else {
          if (i == 0) {
            flowNum[i] = 5 + i;
          } else {
            flowNum[i] = 7 + i;
          }
        }
      }
    }
    flowSet.getPlot().setHorizAxis(catAxis, flowNum);
    flowSet.getPlot().setBackground(Color.white);
    flowSet.getPlot().setTrackerLabels(RESOURCES.getString("RAWFLOWGRAM_XTRACKER") + " = ",
        RESOURCES.getString("RAWFLOWGRAM_YTRACKER") + " = ");
    // In the constructor setupAxes runs before makeTracker, so tracker is still null there and the
    // refresh is skipped.
    if (tracker != null) tracker.updatePrefix(); // force trackable refresh
    flowSet.getPlot().setAxisLabels(RESOURCES.getString("RAWFLOWGRAM_XAXIS"),
        RESOURCES.getString("RAWFLOWGRAM_YAXIS"), true);

  }

  private HistoData makeHistoData(RawFlowgramData rawflowgramData, Vector<String> vCatLabels)
  {
    Vector<HistoRec> bars = new Vector<HistoRec>(rawflowgramData.getNumFlows());

    int numflow = rawflowgramData.getNumFlows();
    int[] flowsi = rawflowgramData.getFlowIndex();
    rawflowgramData.getFlowChars();

    // Flows whose index is at or above this limit get no bar and no label; without washes the
    // limit is NUM_BASES.
    int maxFlowIndex = (showWash ? RawFlowgramData.NUM_FLOWS : RawFlowgramData.NUM_BASES);

    Color[] useColors = Colors454.baseBarColors;
    // flowSet is null on the constructor's call, so the first build always uses bar colors; line
    // colors apply only in later setData calls.
    if (flowSet != null && FlowgramSet.isShowLines()) {
      useColors = Colors454.baseLineColors;
    }

    for (int i = 0; i < numflow; ++i) {
      if (flowsi[i] < maxFlowIndex) {
        // x comes from the count of bars kept so far, so skipped flows leave no gap: kept flows 0,
        // 1 and 3 get x = 0, 1, 2.
        float barx = bars.size() + BAR_SPACING;
        float bary = rawflowgramData.getValue(i);

        Color color = useColors[flowsi[i]];
        // marker value for a missing flow value
        if (bary == RawFlowgramData.INVALID) {
          bary = INVALID_HEIGHT;
          color = useColors[RawFlowgramData.FLOW_INVALID];
        }

        HistoRec hr = new HistoRec(barx, bary, color);
        bars.add(hr);
        // The label uses the same index i as the value, which keeps labels aligned with bars even
        // when flows are skipped.
        vCatLabels.add(rawflowgramData.getFlowChar(i) + "");
      }
    }

    return new HistoData(bars, BAR_WIDTH);
  }

  private void setTSVName()
  {
    // For the well at (12,34) the name is "rawflowgram_12_34".
    flowSet.setTSVName("rawflowgram_" + pyroX + '_' + pyroY);
  }

  // -------------------------------------------- public overrides

  public void setVisible(boolean b)
  {
    // frame is null after finalize, so the call does nothing then.
    if (frame != null) {
      frame.setVisible(b);
      frame.toFront();
    }
  }
}
