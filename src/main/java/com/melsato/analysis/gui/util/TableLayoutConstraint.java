package com.melsato.analysis.gui.util;

public class TableLayoutConstraint {
	public int row;
	public int col;
	/**
	 * Defaults to 1; TableLayout.setConstraint treats values below 1 as 1.
	 */
	public int colspan = 1; // Number of columns which are adjacent in same row

	public TableLayoutConstraint(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public TableLayoutConstraint(int row, int col, int colspan) {
		this.row = row;
		this.col = col;
		this.colspan = colspan;
	}
}
