package com.melsato.analysis.gui.plotsum;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.LegendBar;
import com.melsato.analysis.gui.util.LegendLine;
import com.melsato.analysis.gui.util.TableLayout;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.analysis.plot.DataTrace;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoDatable;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.plot.LinePlot;
import com.melsato.analysis.wells.ControlFragment;
import com.melsato.analysis.wells.ControlFragmentMatchData;
import com.melsato.analysis.wells.SequenceKey;
import com.melsato.analysis.wells.SequenceKeys;
import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserGroup;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Show the Metrics for a run as a table of interesting stats and a bar chart
 * over sequence-fragments.
 */

public class TestTabSum extends JPanel {
	private static final Log log = LogFactory.getLog(TestTabSum.class);

	private static final Resources RESOURCES = ResourceFactory.get(TestTabSum.class);

	// set during output table
	private int savePlotDataRow;

	private float barDelta = 1.0f; // clump width

	private static final String TF_TOTAL_WELLS = RESOURCES.getString("L_TOTAL_WELLS");
	private static final String TF_KEYPASS_WELLS = RESOURCES.getString("TF_KEYPASS_WELLS");

	public static final String TF_PERCENT_MATCH = RESOURCES.getString("TF_PERCENT_MATCH");

	public static final String TF_PLOT_XTRACKER = RESOURCES.getString("TF_PLOT_XTRACKER");
	public static final String TF_PLOT_YTRACKER = RESOURCES.getString("TF_PLOT_YTRACKER");

	public static final String TF_AVG = RESOURCES.getString("TF_AVG");

	public static final String[] col0 = { TF_TOTAL_WELLS, " " + TF_KEYPASS_WELLS, TF_PERCENT_MATCH, "", "" };
	public static final String[] col1 = { "", "", " bp, 100%", "98%", "95%" };

	/**
	 * label plot points as follows: TF_PLOT_XTRACKER="hp1.1" 100=XX 98=YY
	 * 95=ZZ
	 */
	public static final String[] mouseLabels = { TF_PLOT_XTRACKER + " = ", "100% = ", "98% = ", "95% = " }; // we
																											// toss
																											// XTracker
																											// ("hp1.1")
																											// value
																											// on
																											// the
																											// left

	private String TF_TOTAL = RESOURCES.getString("L_TOTAL");
	private String TF_REGION = RESOURCES.getString("L_REGION");

	private static final int TOTAL_WELLS = 0;
	private static final int KEYPASS_WELLS = 1;
	private static final int MATCH100 = 2;
	private static final int MATCH98 = 3;
	private static final int MATCH95 = 4;

	private int dataLines = 5;
	private int dataCols;
	private int regionTotals[];
	private float tableData[][];

	private Collection<ControlFragment> fragments = SGGlobal.controlFragments.getFragments();

	private List<String> regionNames;

	// **********************************************************************
	// PUBLIC
	// **********************************************************************

	/**
	 * Constructor.
	 */
	public TestTabSum() {
		this.setBackground(Color.white);
		this.setLayout(new TableLayout(true, false, ParamLookup.OUT_MARGIN_X, ParamLookup.OUT_MARGIN_Y, ParamLookup.PAD_X, ParamLookup.PAD_Y)); // col
		// spacing,
		// row spacing,
		// row height,
		// rowheight
		this.lookupData();
	}

	/**
	 * Get list of line-plot traces of the data we need for plotting.
	 * 
	 * @return (list of DataTrace objects)
	 */
	public List<DataTrace> getTraces() {
		int numTraces = 3;
		List<DataTrace> answer = new Vector<DataTrace>(numTraces);
		float[] x = this.getCategoryX();
		for (int i = 0; i < numTraces; i++) {
			float[] y = new float[dataCols];
			// Trace i copies table row MATCH100 + i, so setTableData must have run for the traces
			// to hold the current fragment's data.
			System.arraycopy(this.tableData[i + MATCH100], 0, y, 0, dataCols);

			// mouseLabels is shifted by one because entry 0 is the X-tracker label.
			answer.add(new DataTrace(Colors454.barCatColors[i], mouseLabels[i + 1], x, y));
		}
		return answer;
	}

	/**
	 * Get list of bar-chart clumps of the data we need for plotting.
	 * 
	 * Each clump has one bar for each match percent.
	 * 
	 * @param fragName
	 *            of ControllFragment to plot
	 * @param basePairs
	 *            number of base pairs of the match data
	 * 
	 * @return (list of HisData objects)
	 */
	public List<HistoDatable> getClumps(String fragName, int basePairs) {
		float[] x = this.getCategoryX();

		return this.getClumps(3, dataCols, barDelta, x, fragName, basePairs);
	}

	/**
	 * Data are: regions + average (category X will give us the exact labels).
	 */
	public List<HistoDatable> getClumps(int numTraces, int dataCols, float barDelta, float[] x, String fragName,
			int basePairs) {

		List<HistoDatable> answer = new Vector<HistoDatable>(dataCols);

		// create all the clumps
		for (int i = 0; i < dataCols; i++) {
			List<HistoRec> recs = new Vector<HistoRec>(numTraces);
			for (int j = 0; j < numTraces; j++) {
				recs.add(new HistoRec(0, 0));
			}
			// each clump ("group of 3 bars") shares a bar-width
			answer.add(new HistoData(recs, barDelta));
		}

		ControlFragment frag = getFragment(fragName);

		// Bar heights are filled trace by trace across every column, so each clump j ends up with
		// one bar per match percent, all sharing x[j].
		for (int i = 0; i < numTraces; i++) {
			for (int j = 0; j < dataCols; j++) {
				// getMatch returns one value per match percent, indexed by trace i, or null when
				// the column has no match data.
				float col[] = frag.getMatch(j, basePairs);
				HistoDatable ahd = answer.get(j);
				if (ahd != null) {
					// some of the data (Table data) is not match-percent
					if (col != null) {
						ahd.setBarHeight(i, col[i]);
					} else {
						ahd.setBarHeight(i, 0);
					}
					// Float.MAX_VALUE is the "no value" marker, so the bar is drawn at zero height
					// instead of running off the scale.
					if (ahd.getBarHeight(i) == Float.MAX_VALUE) {
						ahd.setBarHeight(i, 0); // max means 'no such'
					}
					ahd.setBarX(i, x[j]);
					ahd.setBarColor(i, Colors454.barCatColors[i]);
				}
			}
		}

		// update runs only after all heights, X values and colours are set, so it works on the
		// finished clump.
		for (int j = 0; j < dataCols; j++) {
			HistoDatable ahd = answer.get(j);
			if (ahd != null) {
				ahd.update();
			}
		}

		return answer;
	}

	/**
	 * Get the bp data that is being used in this display.
	 * 
	 * @return (array)
	 */
	public int[] getBasePairList() {
		ControlFragment allFragment = getFragment(ControlFragment.CF_ALL);
		return allFragment.getBasePairList();
	}

	/**
	 * Add LegendBars to the passed HistoCLumpPlot, for all fragments (as per
	 * sequence keys listed...), and show in self.
	 * 
	 * @param plot
	 *            - the plot to which we add legend bars
	 */
	public void addLegendHistos(HistoClumpPlot plot) {
		List<HistoDatable> clumps = getClumps(ControlFragment.CF_ALL, TestTab.DEF_BASE_PAIRS); // first
																			// match

		if (clumps == null || clumps.size() == 0) {
			return;
		}

		// Legend for the bars is 3 vertical bars, with equal-length,
		// to the left of the three lines in the table, where they
		// represent the three different percentages.
		TableLayout tl = (TableLayout) this.getLayout();
		// Legend cells go in the first column after the table's last column, one per bar, in the
		// rows of the match-percent lines.
		int col = tl.getLastCol() + 1;
		HistoDatable clump = clumps.get(0);
		// The "none" table has a single match row, so only its bar gets a legend cell.
		int bars = TestTab.whichFragment.equals(ControlFragment.CF_NONE) ? 1 : clump.getNumBars();
		for (int i = 0; i < bars; i++) {
			LegendBar lb = new LegendBar(clump.getBarColor(i), plot);
			// savePlotDataRow is set only by outputTable or outputNoneTable, so this must run
			// after one of them; otherwise the bars land from row 0.
			this.add(lb, tlc(i + savePlotDataRow, col)); // WARNING: row is a
			// magic number, that
			// gets set by one of
			// the output
			// methods
		}
	} // end of method

	/**
	 * Get list of bar-chart clump X values.
	 * 
	 * We make up an evenly spaced range for the number of clumps we have. Since
	 * these will go out into plot coordinates, we make-up coordinates.
	 * 
	 * @return (array of X values)
	 */
	public float[] getCategoryX() {
		float[] x = new float[dataCols];
		for (int i = 0; i < dataCols; i++) {
			// X values start at 1, so with dataCols = 4 the clumps sit at 1, 2, 3 and 4 in plot
			// units.
			x[i] = 1 + i;
		}
		return x;
	}

	/**
	 * This the regions with the AVG label on the end. It is just for labelling
	 * the bar-chart clump Xes.
	 * 
	 * @return (array)
	 */
	public String[] getCategories() {
		String[] ans = new String[dataCols];
		// The last entry is always TF_AVG, and regionNames fills the rest; this requires
		// regionNames to hold at least dataCols - 1 names.
		for (int i = 0; i < dataCols - 1; i++) {
			ans[i] = regionNames.get(i);
		}
		ans[ans.length - 1] = TF_AVG;
		return ans;
	} // end of method

	/**
	 * Add LegendLine's to the passed LinePlot, for all fragments (as per
	 * selection...), and show in self.
	 * 
	 * @param plot
	 *            - the plot to which we add legend lines
	 * 
	 */
	public void addLegendLines(LinePlot plot) {
		// Legend line is a horizontal line to the
		// left of an associated title (which ASSUMES that these must
		// have been added before I was called).
		// The lines go into cells to the right of the Line metric rows.
		// REALLY a LinePlot method.
		List<DataTrace> traces = this.getTraces();

		// get info about current layout
		TableLayout tl = (TableLayout) this.getLayout();
		int col = tl.getLastCol() + 1; // we take the column after the last one
										// (just like next row)

		for (int i = 0; i < traces.size(); i++) {
			DataTrace trace = traces.get(i);

			float lineWidth = plot.getLineWidth();
			int markerSize = plot.getMarkerSize();
			LegendLine ll = new LegendLine(lineWidth, trace.color, markerSize);
			ll.setMarkerLeft(false); // we are in the cell to the LEFT of the
										// end of the legendline
			this.add(ll, tlc(i + savePlotDataRow, col)); // WARNING: row is a
			// magic number, that
			// gets set by one of
			// the output methods
		}
	}

	/**
	 * A simple wrapper for creating a TableLayoutConstraint.
	 * 
	 * @param row
	 * @param col
	 * @return (object that can be used as the "constraint" for TableLayout)
	 */
	public static TableLayoutConstraint tlc(int row, int col) {
		return new TableLayoutConstraint(row, col);
	}

	// **********************************************************************
	// PRIVATE
	// **********************************************************************

	private void lookupData() {
		// set up 'holder based on the metrics file'-- sorted by region

		Map<String, Object> fMap = SGGlobal.filterMetricsMap;
		List<String> region = null;
		int colPerturb[] = null;
		if (fMap != null) {
			region = ParamLookup.getStrings(fMap, "region", "name");
			colPerturb = ParamLookup.perturbSort(region);
		}

		Map<String, Object> rMap = SGGlobal.runtimeMetricsMap;
		List<String> runtimeRegions = ParamLookup.getStrings(rMap, "region", "name");
		int runtimePerturb[] = ParamLookup.perturbSort(runtimeRegions);

		// maybe we didn't actually load a filter, so no filter map
		if (region == null) {
			region = runtimeRegions;
			colPerturb = runtimePerturb;
		}

		// There is one column per region plus a final "all" column; with 3 filter regions and 4
		// runtime regions, dataCols is 5.
		dataCols = region.size() + 1; // +1 for all cols
		if (runtimeRegions.size() > region.size()) { // hopefully not too often
			dataCols = runtimeRegions.size() + 1; // ensure enough room
		}

		regionTotals = new int[dataCols];

		// Could do each row as a set of OneLetterCall reference points,
		// but as long as there are few...
		tableData = new float[dataLines + 2][dataCols];
		// dataLines, dataCols

		List<String> vals = ParamLookup.getStrings(fMap, "region", "totalRawWells");
		// Region totals are placed in columns by colPerturb, the filter order, while fragment
		// columns below follow the runtime sort order.
		ParamLookup.stuffARow(regionTotals, vals, colPerturb);

		// string arrays to row of data
		regionNames = new Vector<String>(); // these are needed for the displays
											// (line plot data!), must be sorted
											// as below

		// for each region in runtime file, match sequences
		for (int i = 0; i < runtimeRegions.size(); i++) {
			// Column i gets the i-th runtime region in sorted order, so regionNames and the
			// fragment match columns share one order.
			String rname = runtimeRegions.get(runtimePerturb[i]);
			regionNames.add(rname);
			this.findFragmentMatchData(i, rname);

		} // end of for

		// propagate totals
		for (ControlFragment frag : fragments) {
			frag.weightTotals();
		}
		SGGlobal.controlFragments.tallyNone();

	} // end of method

	/**
	 * Get the names of all the fragments.
	 * 
	 * @return (array)
	 */
	public String[] getFragmentNames() {
		String[] ans = new String[fragments.size()];
		int i = 0;
		for (ControlFragment fragment : fragments) {
			ans[i++] = fragment.getName();
		}

		return ans;
	} // end of method

	/**
	 * Get the named fragment from OUR list of fragments, adding a new one if
	 * it is not there yet.
	 * 
	 * @param fragName
	 * @return (ControlFragment object found or added)
	 */
	public ControlFragment getFragment(String fragName) {
		for (ControlFragment fragment : fragments) {
			if (fragment.getName().equals(fragName)) {
				return fragment;
			}
		}
		// An unknown name adds a new fragment to the shared SGGlobal collection, so every caller
		// sees it.
		ControlFragment fragment = new ControlFragment(fragName, dataCols); // add
																			// it
																			// if
																			// we
																			// have
																			// to
		fragments.add(fragment);
		return fragment;
	} // end of method

	/**
	 * Find ControllFragments in a region and add to self.
	 * 
	 * @param column
	 * @param regionName
	 */
	private void findFragmentMatchData(int column, String regionName) {
		ParserFile pfile = SGGlobal.runtimeMetrics;

		// we need to boil down the matchData by sequence-fragment, so
		// we need hit total and match stats
		// for matches to all our sequence keys

		if (pfile == null) {
			return;
		}
		try {
			ParserGroup parse1 = pfile.getFirstGroup("region");
			if (parse1 == null) {
				return;
			}

			// A continue inside a do-while still evaluates the loop condition, so a skipped key or
			// region moves on to the next group instead of stopping.
			do {
				String condValue = parse1.getArgumentString("name");
				// Only the group whose name equals regionName is read; all others are stepped
				// over.
				if (condValue.equals(regionName)) {
					ParserGroup parse2 = parse1.getFirstSubGroup("key");
					if (parse2 == null) { // get a list of sequence keys we have
											// to deal with
						continue;
					}
					// else got a key
					do {
						condValue = parse2.getArgumentString("keySequence");
						SequenceKey sequenceKey = SequenceKeys.getInstance().findByFullName(condValue);
						// Keys that are unknown or not of control type are skipped.
						if (sequenceKey == null || sequenceKey.getType() != SequenceKey.Type.control) {
							// only control key sequences are handled
							continue;
						}

						parse2.getArgumentString("keyPassWells");
						ParserGroup parse3 = parse2.getFirstSubGroup("matchSequenceMetrics");
						if (parse3 == null) {
							continue;
						}
						// yep, still have matchSequenceMetrics
						ParserGroup parse4 = parse3.getFirstSubGroup("sequence");
						if (parse4 == null) {
							continue;
						}
						// got one of the match sequences
						do {
							String seqName = parse4.getArgumentString("name");
							ControlFragment frag = getFragment(seqName);
							if (frag != null) {
								// Match data is stored under this region's column index, so a
								// sequence name seen again in the same region replaces the earlier
								// entry.
								frag.setMatch(column, new ControlFragmentMatchData(parse4, frag, column));
							}
						} while ((parse4 = parse3.getNextSubGroup("sequence")) != null);
					} while ((parse2 = parse1.getNextSubGroup("key")) != null);
				} // it was this region
			} while ((parse1 = pfile.getNextGroup("region")) != null);

		} catch (Exception e) {
			log.warn(e.getMessage(), e);
		}
	} // end of method

	private void dump() {
		StringBuilder message = new StringBuilder();
		for (int j = 0; j < dataCols; j++) {
			message.append("" + this.regionTotals[j] + ", ");
		}
		if (message.length() > 0) {
			message.setLength(message.length() - 2);
		}
		message.insert(0, "table: ");
		message.append("\n");

		message.append("sequences: ");
		for (ControlFragment fragment : fragments)
			message.append(fragment.toStringDump());
		log.debug(message);
	} // end of method

	/**
	 * Since we recycle JPanel, we reset the stuff from prior tables.
	 */
	private void clear() {
		// The panel is reused, so old components and the layout must be reset before a new table
		// is built.
		this.removeAll();
		this.clearTable();
		// A fresh layout is needed because getLastCol and the row placement depend on what was
		// added before.
		this.setLayout(new TableLayout(true, false, ParamLookup.OUT_MARGIN_X, ParamLookup.OUT_MARGIN_Y, ParamLookup.PAD_X, ParamLookup.PAD_Y)); // col
		// spacing,
		// row
		// spacing,
		// row
		// height,
		// rowheight
	} // end of method

	/**
	 * Get rid of the old table data.
	 */
	private void clearTable() {
		for (int i = 0; i < this.tableData.length; i++) {
			for (int j = 0; j < tableData[i].length; j++) {
				// lines (should show 0) or clumps (should show nothing)
				if (i <= KEYPASS_WELLS) {
					tableData[i][j] = Integer.MAX_VALUE; // big size, but
															// > extra
															// potential
															// digits
				} else {
					tableData[i][j] = Float.MAX_VALUE; // bar clumps
				}
			}
		}
	} // end of method

	/**
	 * Set the data value in our data table based on the current state selected.
	 */
	private void setTableData() {
		ControlFragment frag = getFragment(TestTab.whichFragment);
		ControlFragment allFrag = getFragment(ControlFragment.CF_ALL);
		this.clearTable();

		for (int col = 0; col < dataCols; col++) {

			// For the "none" choice, the first row takes well counts from the "all" fragment
			// rather than the region totals.
			if (TestTab.whichFragment.equals(ControlFragment.CF_NONE)) {
				tableData[TOTAL_WELLS][col] = allFrag.getNumWells()[col];
			} else {
				tableData[TOTAL_WELLS][col] = regionTotals[col];
			}
			tableData[KEYPASS_WELLS][col] = frag.getNumWells()[col];

			float[] matchpercent = frag.getMatch(col, TestTab.whichBasePairs);
			if (matchpercent != null) {
				// Match values fill rows from 2 upward in the order getMatch returns them.
				for (int i = 0; i < matchpercent.length; i++) // puts data
																// values into
																// the
																// appropriate
																// bar
																// positions
				{
					tableData[i + MATCH100][col] = matchpercent[i];
				}
			}
		}
	} // end of method

	/**
	 * Build the table of region totals and match percentages in self.
	 */
	public void outputTable() {
		clear();
		this.setTableData();

		// The "none" choice gets its own layout, with a single match row and blank rows after it.
		if (TestTab.whichFragment.equals(ControlFragment.CF_NONE)) { // None selected
																	// table
			outputNoneTable();
			return;
		}

		int row = 0;
		DecimalFormat intfmt = new DecimalFormat();
		intfmt.setMaximumFractionDigits(0);

		// This guard runs after setTableData has already looped over dataCols, so it only protects
		// the title span below.
		if (dataCols < 1) {
			dataCols = 1; // if we don't say this, TL is not happy
		}

		// output the region-title at the top of table, spanning all healdings
		JLabel label = new JLabel(TF_REGION, JLabel.CENTER);
		// The title starts at column 2, after the two label columns, and spans the data columns.
		this.add(label, new TableLayoutConstraint(row, 2, dataCols - 1));
		row++;

		// output the headers for the regions (and 'all')
		outputHeaders(row, regionNames);
		row++;

		// output the total wells
		outputLine(row, TOTAL_WELLS, intfmt);
		row++;

		// output the keypass wells
		outputLine(row, KEYPASS_WELLS, intfmt);
		row++;

		ParamLookup.blankLine(this, row);
		row++;
		// Legend rows start at the first match line, which comes right after the blank separator
		// row.
		savePlotDataRow = row; // for LegendBars

		// output the match percentages
		for (int i = MATCH100; i <= MATCH95; i++) {
			outputLine(row, i, AllGlobal.dfmt2);
			row++;
		}
	} // end of method

	public void outputNoneTable() {
		int row = 0;
		DecimalFormat intfmt = new DecimalFormat();
		intfmt.setMaximumFractionDigits(0);

		if (dataCols < 1) {
			dataCols = 1; // if we don't say this, TL is not happy
		}

		// output the region-title at the top of table, spanning all healdings
		JLabel label = new JLabel(TF_REGION, JLabel.CENTER);
		this.add(label, new TableLayoutConstraint(row, 2, dataCols - 1));
		row++;

		// output the headers for the regions (and 'all')
		outputHeaders(row, regionNames);
		row++;

		// output the total wells
		outputLine(row, TOTAL_WELLS, intfmt);
		row++;

		// output the keypass wells
		outputLine(row, KEYPASS_WELLS, intfmt);
		row++;

		ParamLookup.blankLine(this, row);
		row++;
		// Legend rows start at the single match line here as well.
		savePlotDataRow = row; // for LegendBars

		outputLine(row, MATCH100, AllGlobal.dfmt2);
		row++;

		ParamLookup.blankLine(this, row);
		row++;
		ParamLookup.blankLine(this, row);
	} // end of method

	/**
	 * Output a line for the table.
	 * 
	 * @param row
	 *            == row to display (float array row)
	 * @param i
	 *            == row-description
	 * @param fmt
	 *            == format for printing numbers
	 */
	private void outputLine(int row, int i, DecimalFormat fmt) {
		JLabel label;
		// we need some number-Strings for columns 2-4
		// col[0] is string for the table label
		if (i <= KEYPASS_WELLS) // the top two rows are MetricsValues, not match percentage
					// 'all'
		{
			String lab = col0[i];
			if (i == TOTAL_WELLS && TestTab.whichFragment.equals(ControlFragment.CF_NONE)) {
				// In this case the top row shows the "all" well counts, so its label reads as
				// keypass wells.
				lab = "ATGC " + TF_KEYPASS_WELLS;
			}
			if (i == KEYPASS_WELLS) {
				if (TestTab.whichFragment.equals(ControlFragment.CF_ALL)) {
					lab = "ATGC" + col0[i];
				} else {
					lab = TestTab.whichFragment + col0[i];
				}
			}
			JLabel label1 = new JLabel(lab, JLabel.LEFT);
			this.add(label1, new TableLayoutConstraint(row, 0, 2)); // col span
		} else // (i>1)
		{
			if (TestTab.whichFragment.equals(ControlFragment.CF_NONE)) {
				JLabel label1 = new JLabel("% " + ControlFragment.CF_NONE + " ATGC", JLabel.LEFT);
				this.add(label1, new TableLayoutConstraint(row, 0, 2)); // col
																		// span
			} else {

				label = new JLabel(col0[i], JLabel.LEFT);
				this.add(label, new TableLayoutConstraint(row, 0));
				String lab = col1[i];
				if (i == MATCH100) {
					// Only the first match row shows the base-pair count, as in "<bp> bp, 100%".
					lab = TestTab.whichBasePairs + col1[i];
				}
				label = new JLabel(lab, JLabel.RIGHT);
				this.add(label, new TableLayoutConstraint(row, 1));
			}
		}

		String s;

		// output each column as a number
		for (int col = 0; col < dataCols; col++) {
			// we use col+2 because we use cols 0-1 for the row-titles
			if (tableData[i][col] != Float.MAX_VALUE && tableData[i][col] != Integer.MAX_VALUE) {
				s = fmt.format(tableData[i][col]);

			} else {
				s = "-";
			}
			label = new JLabel(s, JLabel.RIGHT);
			label.setForeground(ParamLookup.GOOD_VALUE_C);
			// Data columns are offset by 2 because columns 0 and 1 hold the row titles.
			this.add(label, new TableLayoutConstraint(row, col + 2));
		}
	} // end of method

	/**
	 * Output header line for the table.
	 * 
	 * @param row
	 *            == row to display (float array row)
	 * @param titles
	 *            == list of column headings (last is 'All')
	 */
	private void outputHeaders(int row, java.util.List<String> titles) {
		JLabel label;

		for (int col = 0; col < titles.size(); col++) {
			// since we have col0 usually used for the count
			label = new JLabel(titles.get(col), JLabel.CENTER);
			this.add(label, new TableLayoutConstraint(row, col + 2)); // col[0]
																		// is
																		// Strings
		}
		// We 'know' dataCols is large enough to have a num at the right
		// output the missing Title So standard avg is NOT dataCols-1, but
		// dataCols (which is after all the names)
		label = new JLabel(TF_TOTAL, JLabel.RIGHT);
		// The total heading goes at column dataCols + 1, the last data column (2 + dataCols - 1),
		// past the region names.
		this.add(label, new TableLayoutConstraint(row, dataCols + 1));

	} // end of method

	@Override
	public String toString() {
		return "TestTabSum[]";
	} // end of method

} // end of class
