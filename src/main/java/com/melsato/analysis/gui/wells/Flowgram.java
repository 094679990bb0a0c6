/*
 * Shows one well's flowgram in its own Swing window, as a bar per flow of either the number of
 * bases or the raw signal. The constructor derives a signal y-limit from a few sample wells,
 * builds the bars with makeHistoData and hands them to a FlowgramSet, which supplies the plot,
 * tracker, toolbox and legend, then wraps everything in an SGFrame and adds the plot-choice
 * radios. setData rebuilds the same window for another well, and the radios reach it through
 * setPlotType. The static showingWhichPlot is shared by every instance, and makeHistoData switches
 * it to signal when a well has no flowgram, so the axis labels chosen afterwards match the data
 * actually drawn.
 */
package com.melsato.analysis.gui.wells;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.gui.plotsum.PlotSumTabLayout;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.gui.util.MarginPanel;
import com.melsato.analysis.gui.util.Mcr;
import com.melsato.analysis.gui.util.MouseTracker;
import com.melsato.analysis.gui.util.SGFrame;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoLegend;
import com.melsato.analysis.plot.HistoPlot;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.wells.Well;
import com.melsato.analysis.wells.WellFlowgram;
import com.melsato.analysis.wells.WellStatus;
import com.melsato.analysis.wells.Wells;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Wells flowgram window.
 */
public class Flowgram
	implements Finalizable
{
	private static final Log LOG = LogFactory.getLog(Flowgram.class);
	
	private static final Resources RESOURCES = ResourceFactory.get(Flowgram.class);
	
	/** Number bases, based on camera layout numbering. */
	public final static int NUMBER_BY_CAMERA = 0;
	
	/** Number flows starting at 1, starting at first base flow. */
	public final static int NUMBER_FROM_1 = 1;
	
	/** Show which plot: 0 = number of bases flow (default), 1 = signal. */
	public final static int SHOW_NUMBASE = 0;
	
	/** Show the signal plot. */
	public final static int SHOW_SIGNAL = 1;
	
	/**
	 * Flowgram bars are formed adjacent, so spacing is 0 and width is 1 category x-value.
	 */
	public final static float BAR_SPACING = 0f;
	public final static float BAR_WIDTH = 1f;
	
	/**
	 * Upper y limit, in bases, of the number-of-bases plot; resetDefaultLims applies it.
	 */
	private final static int DEF_SIGNAL_MERS = 5;
	
	private final static float DEF_ONE_MER = 1500f; 
	
	/** The Y axis label. */
	public final static String[] yAxisLabels = {
		RESOURCES.getString("WELLS_FLOWGRAM_YAXIS_NUMBASE"),
		RESOURCES.getString("WELLS_FLOWGRAM_YAXIS_SIGNAL")
	};
	
	/** The Y tracker label. */
	public final static String[] yTrackerLabels = {
		RESOURCES.getString("WELLS_FLOWGRAM_YTRACKER_NUMBASE") + " = ",
		RESOURCES.getString("WELLS_FLOWGRAM_YTRACKER_SIGNAL") + " = ",
	};
	
	
	/** The plot choice labels. */
	public final static String[] showWhichPlotLabels = {
		RESOURCES.getString("WELLS_FLOWGRAM_SHOW_NUMBASE"),
		RESOURCES.getString("WELLS_FLOWGRAM_SHOW_SIGNAL")
	};
	
	/**
	 * showWhichPlot is this window's requested plot; the static showingWhichPlot below is what is
	 * actually drawn, reset from the request before each build and possibly forced to SHOW_SIGNAL
	 * by makeHistoData.
	 */
	private int showWhichPlot = SHOW_NUMBASE;
	public static int showingWhichPlot = SHOW_NUMBASE;
	
	/**
	 * Upper y limit of the signal plot, set once by setSignalHeight: five times a sampled key
	 * average, or 7500 when no sample is usable.
	 */
	private float signalLimY;
	
	private final String parentTitle;
	private WellFlowgram wellFlowgram;
	private Well well;
	private String wellStatus;
	
	private SGFrame frame; 
	private FlowgramSet flowSet;
	
	private JPanel mywin;
	private MarginPanel mtracker; 
	private MouseTracker tracker;
		
	private HistoLegend legend;
	
	private JPanel options;
	private ButtonGroup whichPlotRadioGroup;
	private JRadioButton whichPlotRadios[] = null;

	/**
	 * Finalizable.
	 */
	public void finalize() {
		
		// break cycles
		wellFlowgram = null;
		well = null;
		// The frame and flowSet are finalized before their references are dropped.
		frame.finalize();
		frame = null;
		
		flowSet.finalize();
		flowSet = null;
		
		mywin.removeAll();
		mywin = null;
		
		// The tracker is taken out of its MarginPanel and finalized before the panel itself is
		// finalized.
		mtracker.removeAll();
		tracker.finalize();
		tracker = null;
		mtracker.finalize();
		
		legend.finalize();
		legend = null;
		
		options.removeAll();
		options = null;
		
		
		try
		{
			// This is Object.finalize; any Throwable is logged and not rethrown, so finalize never
			// throws to its caller.
			super.finalize();
		}
		catch (Throwable t)
		{
			LOG.error(t.getMessage(), t);
		}
	}
	
	
	public Flowgram(String parentTitle, WellFlowgram wellFlowgram, Well well, String wellStatus, Wells wells) {
				
		this.parentTitle = parentTitle;
		this.wellFlowgram = wellFlowgram;
		this.well = well;
		this.wellStatus = wellStatus;
		
		// Must run before the FlowgramSet is created, because signalLimY is passed to it as the
		// initial upper y limit.
		setSignalHeight(wells);

		Vector<String> vcatlabels = new Vector<String>();
		// Sized to all flows, but makeHistoData fills only one entry per drawn bar, so trailing
		// entries stay 0 when flows are skipped.
		int[] flownums = new int[wellFlowgram.getNumFlows()];
		
		// flowSet and frame are still null here and in the constructor call below; whichPlotRadios
		// is also null, so syncOptionAvail returns at once. As in setData, the shared plot choice
		// starts from this window's, since another window may have left it at signal.
		showingWhichPlot = showWhichPlot;
		HistoData histoData = makeHistoData(flowSet, wellFlowgram, vcatlabels, flownums, showWhichPlot);
		syncOptionAvail();
		
		// The frame passed here is still null; the window is attached later through setTitleable
		// once the SGFrame exists.
		this.flowSet = new FlowgramSet(histoData,frame,
			Utilities.getLocComments(),
			0f,signalLimY,true,true,true,true);
		
		setTSVName();
		this.flowSet.setupAxes(histoData,vcatlabels,flownums,RESOURCES.getString("WELLS_FLOWGRAM_XTRACKER") + " = ",
				yTrackerLabels[showingWhichPlot],RESOURCES.getString("WELLS_FLOWGRAM_XAXIS"),
				yAxisLabels[showingWhichPlot],tracker);
		
		// Replaces the 0..signalLimY range with the limit for the plot actually shown, e.g. 0..5
		// for number of bases.
		resetDefaultLims();

		mywin = new JPanel();
		
		mywin.setLayout(new PlotSumTabLayout());
		mywin.add(flowSet.getPlot(),"PLOT");
		
		// set the style
		mywin.setName("style:RocheWorkingArea");

		flowSet.setPlotStyle(FlowgramSet.getPlotStyle(),legend);
		
		// make tracker
		mtracker = flowSet.makeTracker();
		tracker = (MouseTracker) mtracker.getContent();
		mywin.add(mtracker,"TRACKER");
		
		// toolbox
		mywin.add(flowSet.getToolbox(), "TOOLBOX");
		
		// legend
		legend = flowSet.makeLegend(WellFlowgram.FLOW_LABELS,Colors454.baseBarColors);
		mywin.add(legend,"LEGEND");
		
		// The radios are still null here, so this returns at once; makeOptions sets their first
		// selection from showingWhichPlot instead.
		syncOptionAvail();
		
		frame = new SGFrame(parentTitle,mywin,SGFrame.FIT_TO_SCREEN);
		flowSet.setTitleable(frame);
		resetTitle(well,wellStatus);
		
		makeOptions();
		
		mywin.invalidate();
		
		flowSet.fitdefault();
		mywin.doLayout();
		synJButtonColors(flowSet.getToolbox());                                        
	}
	
	protected static TableLayoutConstraint tlc(int row,int col) {
		return new TableLayoutConstraint(row,col);
	}
	
	/**
	 * Adds the OPTIONS area: a heading, one radio per plot choice, a blank spacer row, then the
	 * plot-style controls from FlowgramSet.
	 */
	private void makeOptions() {
		
		MarginPanel moptions = new MarginPanel(true,4);
		moptions.setBorder(AllGlobal.border);
		mywin.add(moptions,"OPTIONS");
		options = new JPanel();
		TableLayout tl = new TableLayout();
		tl.setPadY(0);
		options.setLayout(tl);			
		moptions.setContent(options);		
		options.setName("style:RocheWorkingArea");
		
		int row = 0;
		options.add(new JLabel(RESOURCES.getString("WELLS_FLOWGRAM_SHOW_WHICHPLOT"),JLabel.LEFT),
				tlc(row++,0));
		whichPlotRadioGroup = new ButtonGroup();
		int numOptions = showWhichPlotLabels.length;
		whichPlotRadios = new JRadioButton[numOptions];
		
		for (int i = 0; i < numOptions; i++) {
			whichPlotRadios[i] = new JRadioButton(showWhichPlotLabels[i]);
			whichPlotRadioGroup.add(whichPlotRadios[i]);
			
			// Selection follows what is drawn, so a well that fell back to signal starts with the
			// signal radio selected.
			if (i == showingWhichPlot)
				whichPlotRadios[i].setSelected(true);
			else
				whichPlotRadios[i].setSelected(false);
			
			final int finali = i;
			ActionListener cl = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Only the newly selected radio rebuilds the plot; events from a radio that is
					// not selected are ignored.
					if (((JRadioButton) ae.getSource()).isSelected())
						setPlotType(finali);
				}
			};
			whichPlotRadios[i].addActionListener(cl);
			options.add(whichPlotRadios[i], tlc(row++, 0));
		}
		
		options.add(new JLabel(" "), tlc(row++,0));
		
		// plot style options
		flowSet.addPlotStyleOptions(options,frame,legend,new HistoPlot[] {flowSet.getPlot()},
			Colors454.baseBarColors,Colors454.baseLineColors,false);
		
		options.setVisible(true);
	}
	
	public void setPlotType(int which) {
		
		// Both fields are set, so the choice survives the reset of showingWhichPlot done in
		// setData.
		showingWhichPlot = which;
		showWhichPlot = which;
		
		setData(this.wellFlowgram,this.well,this.wellStatus);
	}
	
	private void resetTitle(Well well, String wellStatus) {
		// For a well at (120,45) with status " Passed " the title reads "<title> (120,45), Passed
		// - <parent title>".
		String title = RESOURCES.getString("WELLS_FLOWGRAM_TITLE") + " (" + well.getLocationX() + ',' + well.getLocationY() +
			"), " + wellStatus.trim() + " - " + parentTitle;
		frame.setTitle(title);
	}
	
	private void setSignalHeight(Wells wells) {
		
		//we get the candidate wells
		List<Well> candidates = wells.getWells(WellStatus.ControlDNA);
		
		if(candidates.size()<3)
			candidates = wells.getWells(WellStatus.PassedFilter);
		
		if(candidates.size()<3)
		{
			this.signalLimY = 7500;
			return;
		}
		
		//we start in the middle of the candidates
		int mid = candidates.size()/2;
		
		//if the mid is close to the end, we take the first one
		if(mid+3>=candidates.size())
		{
			mid = 0;
		}
		float sumKeyAvg = 0;
		int divisor = 0;
		for (int i = mid; i < mid + 3; i++) 
		{
			Well w = candidates.get(i);
			WellFlowgram wf = new WellFlowgram(wells,w);
			// Wells without a flowgram are left out of both the sum and the divisor.
			if(wf.isFlowgramAvailable())
			{
				sumKeyAvg += wf.getKeyAverage();
				divisor ++;
			}
		}
		
		if(divisor==0)
		{
			this.signalLimY = 7500;
			return;
		}
			
		sumKeyAvg /= divisor;
		// E.g. key averages 1000 and 1200 with the third sample unavailable give 1100, so the
		// limit is 5500.
		this.signalLimY = sumKeyAvg*5;
	}
			
	public void setData(WellFlowgram wellFlowgram,Well well, String wellStatus) {
		
		this.wellFlowgram = wellFlowgram;
		this.well = well;
		this.wellStatus = wellStatus;
		
		// start invisible
		mywin.setVisible(false);
		resetTitle(well,wellStatus);
		
		// Starts from this window's request; makeHistoData may switch it to signal if the new well
		// has no flowgram.
		showingWhichPlot = showWhichPlot;
		
		Vector<String> vcatlabels = new Vector<String>();
		int[] flownums = new int[wellFlowgram.getNumFlows()];
		// Defaults to 1.0 when no plot exists yet; otherwise the current plot's spacing is carried
		// over.
		float saveBarSpace = 1.0f;
		
		if(flowSet.getPlot()!=null) {
				saveBarSpace = flowSet.getPlot().getData().getBarSpace();
		}
		
		HistoData histoData = makeHistoData(flowSet, wellFlowgram, vcatlabels, flownums, showWhichPlot);
		syncOptionAvail();
		
		// restore the bar spacing of the previous plot
		histoData.setBarSpace(saveBarSpace);
		
		flowSet.setPlotStyle(FlowgramSet.getPlotStyle(),legend);
		flowSet.getPlot().setData(histoData);
		
		// now setup side plots
		setTSVName();
		flowSet.setupAxes(histoData,vcatlabels,flownums,RESOURCES.getString("WELLS_FLOWGRAM_XTRACKER") + " = ",
				yTrackerLabels[showingWhichPlot],RESOURCES.getString("WELLS_FLOWGRAM_XAXIS"),
				yAxisLabels[showingWhichPlot],tracker);
		resetDefaultLims();
		
		syncOptionAvail();
		
		// update plot
		
		mywin.setVisible(true);
		resetDefaultLims();
		
		// final step: raise
		frame.toFront();
		frame.setVisible(true);
	}
	
	public void resetDefaultLims() {
		// keep scaled to no key norm intensity unless looking at raw.
		float high;
		// Number of bases uses the fixed DEF_SIGNAL_MERS; signal uses signalLimY from
		// setSignalHeight.
		if (showingWhichPlot == SHOW_NUMBASE)
			high = Flowgram.DEF_SIGNAL_MERS;
		else
			high = signalLimY;
		flowSet.setFitDefaultY(0,high);
		// Both the default fit and the current upper y limit are set before fitting, so fitdefault
		// ends on the new range.
		Mcr curLims = flowSet.getPlot().getCurLims();
		curLims.uy = high;
		flowSet.fitdefault();
	}
	
	private void setTSVName() {
		// E.g. a well at (120,45) gives "flowgram_120_45".
		flowSet.setTSVName("flowgram_" + well.getLocationX() + '_' + well.getLocationY());
	}
	
	/**
	 * Make the default flow numbers for the specified number of flows.
	 * @param numFlows number of flows.
	 * @param hasP true if zero mer is known
	 */
	public static int[] makeDefaultFlowNums(int numFlows,boolean hasP)
	{
		// Under 360 flows numbers step by 2 from 9, e.g. 9, 11, 13 (11, 13, 15 without hasP); from
		// 360 flows on they run 5, 8, 9, 10, so the second number jumps by 3.
		int[] ans = new int[numFlows];
		int offset = 0;
		if (!hasP)
			offset = 2;
		for (int i = 0; i < numFlows; i++) {
			if (numFlows < 360)
				ans[i] = 9 + i * 2 + offset;
			else {
				if (i == 0)
					ans[i] =  5 + i + offset;
				else
					ans[i] =  7 + i + offset;
				
			}
		}
		return ans;
	}
	
	public static HistoData makeHistoData(FlowgramSet flowset, 
			WellFlowgram wellFlowgram,
			List<String> vCatLabels,
			int[] flownums, 
			int showWhichPlot) {
		
		// Uses camera numbering.
		return makeHistoData(flowset,wellFlowgram,
				vCatLabels,flownums,
				showWhichPlot,Flowgram.NUMBER_BY_CAMERA);
		
	}
		
	/**
	 * Walks every flow, skips flows whose index is 5 or more, and adds one bar per kept flow at x
	 * = 0, 1, 2 in order, coloured by flow index from the bar or line palette depending on the
	 * plot style; flowNums and vCatLabels are filled per bar and must be sized for at least the
	 * kept flows.
	 */
	public static HistoData makeHistoData(FlowgramSet flowSet, 
			WellFlowgram wellFlowgram,
			List<String> vCatLabels,
			int[] flowNums, 
			int showWhichPlot,
			int numberingSystem) {
		
		Vector<HistoRec> bars = new Vector<HistoRec>(wellFlowgram.getNumFlows());
		
		int numflow = wellFlowgram.getNumFlows();
		int[] flowsi = wellFlowgram.getFlowIndex();
		char[] flowsc = wellFlowgram.getFlowChars();
		int maxFlowIndex = 5;
		
		Color[] useColors = Colors454.baseBarColors;
		if (FlowgramSet.getPlotStyle() > 0)
			useColors = Colors454.baseLineColors;
		int offset = 0;
		
		// An out-of-range first flow shifts all numbers by 2.
		if(flowsi[0]>=maxFlowIndex)
		{
			offset=2;
		}
		
		// Skipped flows add no bar; flowNums and vCatLabels are keyed by bar like the bars, so
		// each bar keeps the number and label of its own flow.
		for (int i = 0; i < numflow; i++) {
			if (flowsi[i] >= maxFlowIndex) // skip flows outside the base range
				continue;
			int bar = bars.size();
			float barx = 0.0f+bar;
			float bary;
			
			// Without flowgram info, fall back to the signal plot
			if (showWhichPlot == Flowgram.SHOW_NUMBASE &&
					wellFlowgram.isFlowgramAvailable())
				bary = wellFlowgram.getFlowgramSignal(i);
			else {
				bary = wellFlowgram.getFlowSignal(i);
				// Side effect on the shared static so callers read signal labels after this call.
				Flowgram.showingWhichPlot = Flowgram.SHOW_SIGNAL;
			}
			HistoRec hr = new HistoRec(barx,bary,useColors[flowsi[i]]);
			bars.add(hr);
			if (numberingSystem == Flowgram.NUMBER_BY_CAMERA) {
				if (numflow < 360)
					flowNums[bar] = 9 + i * 2 + offset;
				else {
					if (i == 0)
						flowNums[bar] =  5 + i + offset;
					else
						flowNums[bar] =  7 + i + offset;
				}
				
			} else {
				flowNums[bar] = i+1+offset;
			}
			vCatLabels.add(""+flowsc[i]);
			// Flows that the flowgram marks as not real are drawn with draw code 1 instead of the
			// default.
			if (!wellFlowgram.isRealFlow(i)) {
				hr.setDrawCode(1);
			}
		}
		HistoData ans = new HistoData(bars,Flowgram.BAR_WIDTH);
		ans.setBarSpace(Flowgram.BAR_SPACING);
		return ans;
	}
	
	private void syncOptionAvail() {
		// Null until makeOptions has run.
		if (whichPlotRadios == null)
			return;
		// Number of bases can't be chosen for a well without a flowgram; the array indexes follow
		// the SHOW_ constants because the radios are built in label order.
		whichPlotRadios[SHOW_NUMBASE].setEnabled(wellFlowgram.isFlowgramAvailable());
		whichPlotRadios[SHOW_NUMBASE].setSelected(showingWhichPlot == SHOW_NUMBASE);
		whichPlotRadios[SHOW_SIGNAL].setSelected(showingWhichPlot == SHOW_SIGNAL);
		
	}
	
	public static void synJButtonColors(JPanel toolbox) {
		// Only direct JButton children are changed; buttons nested in sub-panels keep their
		// colours.
		Component[] comps = toolbox.getComponents();
		for(Component comp : comps)
		  if (comp instanceof JButton) {
		    JButton button = (JButton) comp;
		    // Opaque must be set, or the background colour is not painted.
		    button.setOpaque(true);
            button.setBackground(Colors454.PALE2);
		  }
  }

	
	public void setVisible(boolean b) {
		// The frame is created late in the constructor, so this does nothing until then; the
		// window is raised after being shown.
		if (frame != null) {
			frame.setVisible(b);
			frame.toFront();
		}
	}
}
