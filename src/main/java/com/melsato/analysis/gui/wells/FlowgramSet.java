package com.melsato.analysis.gui.wells;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.gui.plotsum.PlotSumTabLayout;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.gui.util.GetTitleable;
import com.melsato.analysis.gui.util.MarginPanel;
import com.melsato.analysis.gui.util.Mcr;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.SavePngDialog;
import com.melsato.analysis.gui.util.SaveTSVDialog;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.gui.util.ToolboxLayout;
import com.melsato.analysis.plot.FlowHistoPlot;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoDatable;
import com.melsato.analysis.plot.HistoLegend;
import com.melsato.analysis.plot.HistoPlot;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.plot.HorizCategoryAxis;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlowgramSet
    implements Finalizable
{

  private static final Log LOG = LogFactory.getLog(Flowgram.class);
  private static final Resources RESOURCES = ResourceFactory.get(FlowgramSet.class);

  /** Button key. */
  public static final String BUTTON_FIT_DEFAULT = "fitDefault";
  /** Button key. */
  public static final String BUTTON_FIT = "fit";
  /** Button key. */
  public static final String BUTTON_ZOOM_IN_Y = "zoomInY";
  /** Button key. */
  public static final String BUTTON_ZOOM_OUT_Y = "zoomOutY";
  /** Button key. */
  public static final String BUTTON_ZOOM_TO_LABELS = "zoomToLabels";
  public static final String BUTTON_PNG_OUTPUT = "pngOutput";
  public static final String BUTTON_TSV_OUTPUT = "tsvOutput";
  public static final String BUTTON_CLOSE_WINDOW = "closeWindow";
  private static String [] zoomButtonConstants =
  {
      BUTTON_FIT_DEFAULT, BUTTON_FIT, BUTTON_ZOOM_IN_Y, BUTTON_ZOOM_OUT_Y, BUTTON_ZOOM_TO_LABELS
  };

  /** the actual plot for the flowgram graph. */
  private FlowHistoPlot plot;

  private JPanel toolbox;
  private ButtonGroup styleRadioGroup;
  /** the radio buttons in styleRadioGroup */
  private JRadioButton[] styleRadios = null;
  /** mapping from BUTTON_* constant String to actual JButton */
  private Hashtable<String, AbstractButton> buttons;
  private JLabel separator;

  /** low and high Y used with fitDefault button */
  private float fitDefLowY = 0.0f;
  private float fitDefHighY = 0.0f;

  /** suggested default name used for output files. */
  private String tsvName = "flowgram";

  /** the window holding the plot - not always a JFrame */
  private GetTitleable frame;

  /** the width used for barcharts */
  public static float BAR_WIDTH = 1.00f;

  /** SHOW_BAR means to show the flow data as a bar chart */
  public static final int SHOW_BAR = 0;
  /** SHOW_LINE means to show the flow data in a line style graph */
  public static final int SHOW_LINE = 1;
  /** SHOW_LOLLIPOP means to show the flow data in a lollipop style graph */
  public static final int SHOW_LOLLIPOP = 2;
  /** the bar width used for line styles */
  public static final int LINE_BAR_WIDTH = 2;

  /** controls whether we show flow measurements as lines or bars */
  private static boolean showLines = false;
  /** if true, the data are show as lollipop charts (only when showLines is true) */
  private static boolean showLollipops = false;

  /** the minimum BarChart width (in pixels) at the time the plot was made (before line
      style got set) */
  private static int saveMinBarWidth;

  /** radio button labels */
  public static final String[] showPlotStyleLabels =
  {
      RESOURCES.getString("WELLS_FLOWGRAM_SHOW_BAR"),
      RESOURCES.getString("WELLS_FLOWGRAM_SHOW_LINE"),
      RESOURCES.getString("WELLS_FLOWGRAM_SHOW_LOLLIPOP")
  };

  /**
   * 
   * @param data
   * @param frame
   * @param incClose whether the close button is included
   * @param incSeparator whether the separator is included (only used if incClose or incOutputs is true)
   * @param incToLabel whether the zoom to labels button should be included
   * @param incOutputs whether png and tsv buttons should be included
   */
  public FlowgramSet(HistoData data, GetTitleable frame, String [] locComments,
      boolean incClose, boolean incSeparator, boolean incToLabel, boolean incOutputs)
  {
    this.frame = frame;
    makePlot(data);
    makeTools(false, incClose, incSeparator, incToLabel, incOutputs);
  }

  /**
   * Constructor that also adds a fitDefault button..
   * @param data
   * @param frame
   * @param fitDefLowY 
   * @param fitDefHighY
   * @param incClose whether the close button is included
   * @param incSeparator whether the separator is included (only used if incClose or incOutputs is true)
   * @param incToLabel whether the zoom to labels button should be included
   * @param incOutputs whether png and tsv buttons should be included
   */
  public FlowgramSet(HistoData data, GetTitleable frame, String [] locComments,
      float fitDefLowY, float fitDefHighY,
      boolean incClose, boolean incSeparator, boolean incToLabel, boolean incOutputs)
  {
    this.frame = frame;
    this.fitDefLowY = fitDefLowY;
    this.fitDefHighY = fitDefHighY;
    makePlot(data);
    makeTools(true, incClose, incSeparator, incToLabel, incOutputs);
  }

  @Override
  public void finalize()
  {
    // The plot and toolbox are released here, so the plot, toolbox and button methods must not be
    // used after this call.
    plot.finalize();
    plot = null;
    toolbox.removeAll();
    toolbox = null;
    try
    {
      super.finalize();
    }
    catch (Throwable e)
    {
      LOG.error(e.getMessage(), e);
    }
  }

  /** changes the default Y limits used by the fitDefault button */
  public void setFitDefaultY(float low, float high)
  {
    fitDefLowY = low;
    fitDefHighY = high;
  }

  /** sets the suggested default filename for the output buttons. */
  public void setTSVName(String sugName)
  {
    tsvName = sugName;
  }

  /** sets the window holding the plot */
  public void setTitleable(GetTitleable container)
  {
    frame = container;
  }

  public FlowHistoPlot getPlot()
  {
    return plot;
  }

  public JPanel getToolbox()
  {
    return toolbox;
  }

  public static boolean isShowLines()
  {
    return showLines;
  }

  /**
   * Makes a HistoLegend that explains what bar colors mean.
   * @return the legend
   */
  public HistoLegend makeLegend(String[] labels, Color[] colors)
  {
    Vector<HistoRec> legendVec = new Vector<HistoRec>(labels.length);
    float barSpacing = 2.0f;
    float vertOffset = 0.0f;
    float barX = 2.0f;
    float barHigh = 4f;
    for (int i = 0; i < labels.length; ++i)
    {
      float barY;
      // Odd entries sit at half height and even ones at full height, giving a staggered legend;
      // with vertOffset 0 and barHigh 4 the odd bars are at 2 and the even bars at 4. Bars step 2
      // units along x starting at 2.
      if (i % 2 == 1)
      {
        barY = (vertOffset + barHigh) / 2f;
      }
      else
      {
        barY = barHigh;
      }
      // colors must have at least as many entries as labels or this throws.
      HistoRec histogramRecord = new HistoRec(barX, barY, colors[i]);
      legendVec.add(histogramRecord);
      barX += barSpacing;
    }

    HistoData histoData = new HistoData(legendVec, BAR_WIDTH);
    HistoLegend legend = new HistoLegend(histoData, plot, labels,
        RESOURCES.getString("WELLS_FLOWGRAM_LEGEND"));
    legend.setFixedWidth(plot.getBarPixelWidth());
    legend.setBackground(Color.white);
    legend.setBorder(AllGlobal.border);
    return legend;
  }

  public MarginPanel makeTracker()
  {
    MouseTracker tracker = new MouseTracker(plot, 9);

    MarginPanel mtracker = new MarginPanel(true, 8);
    mtracker.setBorder(AllGlobal.border);
    mtracker.setContent(tracker);
    mtracker.setName("style:RocheWhiteBackground");
    return mtracker;
  }

  /** adds the plot's listeners to the given tracker */
  public void addToTracker(MouseTracker tracker)
  {
    tracker.addListeners(plot);
  }

  /**
   * 
   * @param options - the panel to add the style radio buttons to
   * @param toRepaint - what gets repainted (all parents of each plot are invalidated, and those
   *      with a PlotSumTabLayout get doLayout called)
   * @param legend
   * @param plots
   * @param barColors - the bar color array
   * @param lineColors - the line color array
   * @param useSetVisibleFlag - if false, we just do a repaint instead of setting it visible (false
   *   then true)
   */
  public void addPlotStyleOptions(JPanel options, final GetTitleable toRepaint, HistoLegend legend,
      final HistoPlot[] plots,
      final Color[] barColors, final Color[] lineColors, final boolean useSetVisibleFlag)
  {
    // The panel is hidden while rows are added and shown again at the end, so the layout is only
    // shown once every row is in place.
    options.setVisible(false);
    TableLayout tl = (TableLayout) options.getLayout();
    // New rows are appended after the last existing row, so options must already use a TableLayout
    // or the cast fails.
    int row = tl.getLastRow() + 1;

// menu headings
    JLabel alabel = new JLabel(RESOURCES.getString("WELLS_FLOWGRAM_SHOW_PLOTSTYLE"), SwingConstants.LEFT);
    alabel.setToolTipText(RESOURCES.getString("WELLS_FLOWGRAM_SHOW_PLOTSTYLE_TOOLTIP"));
    options.add(alabel, tlc(row, 0));
    options.doLayout();
    ++row;

    styleRadioGroup = new ButtonGroup();
    final int numOptions = showPlotStyleLabels.length;
    styleRadios = new JRadioButton[numOptions];
    for (int i = 0; i < numOptions; ++i)
    {
      JRadioButton option = new JRadioButton(showPlotStyleLabels[i]);
      option.setToolTipText(RESOURCES.getString("WELLS_FLOWGRAM_SHOW_PLOTSTYLE_TOOLTIP"));
      styleRadioGroup.add(option);
      styleRadios[i] = option;
      // Case 1 is selected whenever lines are on and case 2 also when lollipops are on; because
      // the buttons share a ButtonGroup, the later selection wins, so lollipop style ends up with
      // only the third button selected.
      switch (i)
      {
        case 0:
          option.setSelected(!showLines);
          break;
        case 1:
          option.setSelected(showLines);
          break;
        case 2:
          option.setSelected(showLollipops && showLines);
          break;
        default:
          break;
      }
      final int styleIndex = i;

      ActionListener cl = new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          // Radio buttons also fire on a click that leaves them selected; only the selected state
          // triggers restyling.
          boolean b = ((JRadioButton) ae.getSource()).isSelected();
          if (b)
          {
            for (HistoPlot plot : plots)
            {
              setPlotStyle(styleIndex, plot);
              // Compared by reference: when the caller passes the same array for both, the bar
              // colors are left alone and only the widths change.
              if (lineColors != barColors)
              {
                // need to adjust colors as well...
                if (styleIndex == 0)
                {
                  // need to go back to barColors from lineColors...
                  replaceColors(plot.getData(), lineColors, barColors);
                }
                else
                {
                  replaceColors(plot.getData(), barColors, lineColors);
                }
              }

// go up the whole parent chain, invalidating each parent and re-laying out those with a
// PlotSumTabLayout, so that we can see the legend if it extends out the bottom...
              Container parent = plot.getParent();
              // Every ancestor is invalidated and those with a PlotSumTabLayout are laid out again
              // at once, so a legend that grows below the plot stays visible.
              while (parent != null)
              {
                parent.invalidate();
                if (parent.getLayout() instanceof PlotSumTabLayout)
                {
                  // then do doLayout...
                  parent.doLayout();
                }
                parent = parent.getParent();
              }
            }
            // now set up the legend
            setPlotStyle(FlowgramSet.getPlotStyle(), legend);
            if (useSetVisibleFlag)
            {
              // Hiding and reshowing forces a full relayout of the window; otherwise only a
              // repaint is done.
              toRepaint.setVisible(false);
              toRepaint.setVisible(true);
            }
            else
            {
              toRepaint.repaint();
            }
          }
        }
      };
      option.addActionListener(cl);
      options.add(option, tlc(row, 0));
      ++row;
    }

    options.setVisible(true);
  }

  protected static TableLayoutConstraint tlc(int row, int col)
  {
    return new TableLayoutConstraint(row, col);
  }

  public static void replaceColors(HistoDatable data, Color[] fromColors, Color[] toColors)
  {
    int numBars = data.getNumBars();
    for (int i = 0; i < numBars; ++i)
    {
      for (int j = 0; j < fromColors.length; ++j)
      {
        // Colors are matched by identity, not equals, so only bars holding the exact Color objects
        // from fromColors are recolored; an equal but distinct Color stays unchanged. Both arrays
        // are indexed by j, so toColors must be at least as long as fromColors.
        if (data.getBarColor(i) == fromColors[j])
        {
          data.setBarColor(i, toColors[j]);
        }
      }
    }
  }

  public void setupAxes(HistoData histoData, Vector<String> vCatLabels, int[] flowNums,
      String xTrackerLabel, String yTrackerLabel, String xAxisLabel, String yAxisLabel,
      MouseTracker tracker)
  {
    // Categories are placed at x = 0, 1, 2 ... one per bar; vCatLabels is expected to hold one
    // label per bar.
    float[] catx = new float[histoData.getNumBars()];
    for (int i = 0; i < catx.length; ++i)
    {
      catx[i] = i;
    }
    HorizCategoryAxis catAxis = new HorizCategoryAxis();
    String[] catlabels = new String[vCatLabels.size()];
    vCatLabels.toArray(catlabels);
    catAxis.setCategories(catx, catlabels);
    plot.setHorizAxis(catAxis, flowNums);
    plot.setBackground(Color.white);

    plot.setTrackerLabels(xTrackerLabel, yTrackerLabel);
    // The tracker prefix is refreshed after the tracker labels change.
    if (tracker != null)
    {
      tracker.updatePrefix();
    }
    plot.setAxisLabels(xAxisLabel, yAxisLabel, true);

  }

  public static int getPlotStyle()
  {
    if (showLines)
    {
      return showLollipops ? SHOW_LOLLIPOP : SHOW_LINE;
    }
    return SHOW_BAR;
  }

  public void setPlotStyle(int which, HistoLegend legend)
  {
    if (styleRadios != null)
    {
      // which indexes styleRadios directly, so it must be SHOW_BAR, SHOW_LINE or SHOW_LOLLIPOP
      // once the radios exist.
      styleRadios[which].setSelected(true);
    }
    setPlotStyle(which, plot);
    if (legend != null)
    {
      legend.setFixedWidth(plot.getBarPixelWidth());
      replaceLegendColors(which, legend);
    }
  }

  /** valid for either lollipop, line, or bar styles */
  private static void replaceLegendColors(int whichStyle, HistoLegend legend)
  {
    // replace colors
    Color[] fromColors;
    Color[] toColors;
    if (whichStyle == SHOW_BAR)
    {
      // then we changed from line style to bar style
      fromColors = Colors454.baseLineColors;
      toColors = Colors454.baseBarColors;
    }
    else
    {
      // then we changed from bar style to line style
      fromColors = Colors454.baseBarColors;
      toColors = Colors454.baseLineColors;
    }
    HistoDatable data = legend.getData();
    for (int b = 0; b < data.getNumBars(); ++b)
    {
      for (int c = 0; c < fromColors.length; ++c)
      {
        // Matched by identity against the Colors454 arrays, so legend bars built with other Color
        // instances keep their color.
        if (data.getBarColor(b) == fromColors[c])
          data.setBarColor(b, toColors[c]);
      }
    }
  }

  /**
   * fiddle with data widths in HistoPlot to show a plot as either bar, line, or lollipop style (see
   * class constants)
   */
  public static void setPlotStyle(int which, HistoPlot plot)
  {
    // hide the plot while its bar widths are changed
    plot.setVisible(false);
    // calcSize below resets the visible limits; copying them first lets the user's current zoom
    // survive a style change.
    Mcr saveLims = new Mcr(plot.getCurLims());
    // The style flags are static, so switching one plot's style changes the style every later
    // FlowgramSet starts with (makePlot reads them) and what getPlotStyle reports for all plots.
    switch (which)
    {
      case SHOW_BAR:
        showLines = false;
        showLollipops = false;
        plot.showLollipops = false;
        plot.getData().setBarSpace(0.0f);
        // saveMinBarWidth is static and is overwritten by every makePlot, so returning to bar
        // style uses the minimum bar width of the most recently built plot, not necessarily of
        // this one.
        plot.forceBarWidth(saveMinBarWidth, true);
        break;
      case SHOW_LINE:
        showLines = true;
        showLollipops = false;
        plot.showLollipops = false;
        plot.getData().setBarSpace(1.0f);
        plot.forceBarWidth(LINE_BAR_WIDTH, false);
        break;
      case SHOW_LOLLIPOP:
        showLines = true;
        showLollipops = true;
        plot.showLollipops = true;
        plot.getData().setBarSpace(1.0f);
        plot.forceBarWidth(LINE_BAR_WIDTH, false);
        break;
    }
    plot.calcSize();
    // restore the limits the plot was using before calcSize
    plot.setCurLimitsCopy(saveLims);
    plot.setVisible(true);
  }

  private void makePlot(HistoData hd)
  {
    plot = new FlowHistoPlot(hd);
    plot.setBorder(AllGlobal.border);
    // Recorded before any line-style width is forced, so bar style can later restore it.
    saveMinBarWidth = plot.getMinBarWidth();
    plot.setGridLines(true, false);
    plot.getVertAxis().setIntAxis(false);
    plot.addMouseListeners();
    // A new plot takes whatever style the static flags currently hold, so it matches the last
    // style chosen on any plot.
    if (showLines)
    {
      plot.forceBarWidth(LINE_BAR_WIDTH, false);
      hd.setBarSpace(1.0f);
    }
    else
    {
      hd.setBarSpace(0.0f);
    }
    plot.showLollipops = showLollipops;
  }

  public JButton getButton(String buttonConstant)
  {
    // Returns null for a button key that was not included when the toolbox was built.
    return (JButton) buttons.get(buttonConstant);
  }

  public AbstractButton[] getZoomButtons()
  {
    Vector<AbstractButton> ans = new Vector<AbstractButton>();
    for (int i = 0; i < zoomButtonConstants.length; ++i)
    {
      JButton button = getButton(zoomButtonConstants[i]);
      if (button != null)
      {
        ans.add(button);
      }
    }
    // Only the zoom buttons that were actually created are returned, in the order of
    // zoomButtonConstants.
    return ans.toArray(new JButton[0]);
  }

  /**
   * Makes the toolbox containing zoom tools and close window button.
   * @param incFitDefault whether to include the fit default button (uses fitDefLowY and
   *      fitDefHighY to set the plot lims for the fitDefault button)
   * @param includeClose whether to include the close button
   * @param incSeparator whether to include the separator (ignored if both includeClose and
   *      includeOutputs are false)
   * @param incToLabel whether to include the zoom to labels button
   * @param includeOutputs whether to include png and tsv output buttons
   * @return the toolbox JPanel
   */
  private JPanel makeTools(boolean incFitDefault, boolean includeClose, boolean incSeparator,
      boolean incToLabel, boolean includeOutputs)
  {
    buttons = new Hashtable<String, AbstractButton>();
    toolbox = new JPanel();
    toolbox.setVisible(true);
    toolbox.setLayout(new ToolboxLayout(toolbox, SwingConstants.VERTICAL));
    toolbox.setName("style:RocheWorkingArea");

    AbstractButton button;
    if (incFitDefault)
    {
      // Buttons whose target is this invoke the method of the given name on this class; the others
      // invoke it on the plot.
      toolbox.add(button = Utilities.createButton(
          RESOURCES.getString("FITDEFAULT_BUTTON_TOOLTIP"), AllGlobal.fitdefaultButtonIcon, this,
          "fitdefault"));
      buttons.put(BUTTON_FIT_DEFAULT, button);
    }
    toolbox.add(button = Utilities.createButton(RESOURCES.getString("FIT_BUTTON_TOOLTIP"),
        AllGlobal.fitButtonIcon, plot, "fit"));
    buttons.put(BUTTON_FIT, button);
    toolbox.add(button = Utilities.createButton(RESOURCES.getString("ZOOM_IN_BUTTON_TOOLTIP"),
        AllGlobal.zoomInButtonIcon, plot, "zoomInY"));
    buttons.put(BUTTON_ZOOM_IN_Y, button);
    toolbox.add(button = Utilities.createButton(RESOURCES.getString("ZOOM_OUT_BUTTON_TOOLTIP"),
        AllGlobal.zoomOutButtonIcon, plot, "zoomOutY"));
    buttons.put(BUTTON_ZOOM_OUT_Y, button);
    if (incToLabel)
    {
      toolbox.add(button = Utilities.createButton(RESOURCES.getString("ZOOM_LABELS_TOOLTIP"),
          AllGlobal.zoomLabelsIcon, this, "zoomToLabels"));
      buttons.put(BUTTON_ZOOM_TO_LABELS, button);
    }
    // The separator is added only when something follows it, that is output or close buttons.
    if ((includeOutputs || includeClose) && incSeparator)
    {
      separator = new JLabel(" ");
      toolbox.add(separator);
    }
    if (includeOutputs)
    {
      toolbox.add(button = Utilities.createButton(RESOURCES.getString("PNG_PLOT_TOOLTIP"),
          AllGlobal.pngButtonIcon, this, "pngOutput"));
      buttons.put(BUTTON_PNG_OUTPUT, button);
      toolbox.add(button = Utilities.createButton(RESOURCES.getString("TSV_PLOT_TOOLTIP"),
          AllGlobal.tsvButtonIcon, this, "tsvOutput"));
      buttons.put(BUTTON_TSV_OUTPUT, button);
    }
    if (includeClose)
    {
      toolbox.add(button = Utilities.createButton(
          RESOURCES.getString("WELLS_FLOWGRAM_CLOSE_TOOLTIP"), AllGlobal.closeButtonIcon, this,
          "closeWindow"));
      buttons.put(BUTTON_CLOSE_WINDOW, button);
    }

    return toolbox;
  }

  public void zoomToLabels()
  {
    plot.zoomToLabels();
    Container goup = plot.getParent();
    while (goup != null)
    {
      if (goup.getLayout() instanceof PlotSumTabLayout)
      {
        goup.doLayout();
      }
      goup = goup.getParent();
    }
  }

  public void fitdefault()
  {
    // The limits object is fetched before fit() and edited in place after it, so the fitted limits
    // are overridden only if fit() keeps the same object that getCurLims returned.
    Mcr curLims = plot.getCurLims();
    plot.fit();
    // when negative values are shown only the top limit is set
    if (plot.showNegative)
    {
      // With negative values shown only the top limit is set, to the span of the default range;
      // for example defaults 1.5 and 4.0 give uy = 2.5.
      curLims.uy = fitDefHighY - fitDefLowY;
    }
    else
    {
      curLims.uy = fitDefHighY;
      curLims.ly = fitDefLowY;
    }
    plot.repaint();
  }

  public void closeWindow()
  {
    // Only a JFrame is hidden; other windows holding the plot are left open.
    if (frame instanceof JFrame)
    {
      frame.setVisible(false);
    }
  }

  /** allow the user to save the current plot to a PNG file */
  public void pngOutput()
  {
    new SavePngDialog(RESOURCES.getString("PNG_PLOT_PROMPT"), tsvName + ".png", plot);
  }

  /** allow the user to save the plot data to a TSV file */
  public void tsvOutput()
  {
    new SaveTSVDialog(plot, RESOURCES.getString("TSV_PLOT_PROMPT"), frame.getTitle(),
        Utilities.getLocComments(), tsvName + ".xls", plot);
  }

}
