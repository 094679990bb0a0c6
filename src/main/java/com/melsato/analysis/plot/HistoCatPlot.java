/*
 * Shows a histogram whose horizontal axis is a category axis: hover text maps a pixel to a
 * category index, and export writes one row per bar with its category and formatted height, as
 * delimited text or CSV.
 */
package com.melsato.analysis.plot;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.PrintWriter;

public class HistoCatPlot extends HistoPlot {

	public HistoCatPlot(HistoData data) {
		super(data);
	}

	/**
	 * Does both. nline=0 returns category. nline=1 returns height.
	 * 
	 */
	@Override
	public String p2s(int nline, int px, int py) {
		HorizCategoryAxis cataxis = (HorizCategoryAxis) this.xaxis;
		// A negative index means the pixel lies over no category, so no text is shown.
		int index = cataxis.p2category(px);
		if (index < 0) {
			return "";
		}
		if (nline == 0) {
			return cataxis.getCategory(index);
		}
		// Any nline other than 0 gives the bar height.
		return "" + this.dfmt.format(this.getData().getBarHeight(index));
	}

	@Override
	protected void writeData(PrintWriter opw) {
		int numlines = this.data.getNumBars();
		HorizCategoryAxis cataxis = (HorizCategoryAxis) this.xaxis;
		// Bar i is paired with axis category i, so the axis needs at least getNumBars()
		// categories.
		for (int i = 0; i < numlines; i++) {
			opw.println(cataxis.getCategory(i) + this.delimiter + this.dfmt.format(this.getData().getBarHeight(i)));
		}
	}

	@Override
	protected void writeData(CSVWriter csvwriter) {
		int numlines = this.data.getNumBars();
		HorizCategoryAxis cataxis = (HorizCategoryAxis) this.xaxis;
		for (int i = 0; i < numlines; i++) {
			String[] row = new String[2];
			row[0] = cataxis.getCategory(i);
			row[1] = this.dfmt.format(this.data.getBarHeight(i));
			csvwriter.writeNext(row);
		}
	}

}
