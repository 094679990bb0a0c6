package com.melsato.analysis.gui.util;

import au.com.bytecode.opencsv.CSVWriter;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.WriteTSVable;
import com.melsato.analysis.WriteTextable;
import com.melsato.analysis.gui.SaveDialog;
import com.melsato.analysis.gui.Writable;
import com.melsato.collections.registry.FileFilterPlugin;
import com.melsato.io.csv.CSVWriterWrapper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * TableLayout.java
 * 
 * A Layout which is like TableLayout of HTML: The widths of a column are
 * adjusted to the largest component size. A component may span several
 * adjacent columns of its row. The layout is written in terms of rows and
 * columns (with automatically computed widths and heights).
 * 
 */
public class TableLayout implements LayoutManager2, Writable,
		WriteTextable, WriteTSVable {
	private static final Log log = LogFactory.getLog(TableLayout.class);

	// ==================================
	// Static Constants
	// ==================================

	public static final int OUT_MARGIN_X = 1;
	public static final int OUT_MARGIN_Y = 1;
	public static final int PAD_X = 16;
	public static final int PAD_Y = 2;
	public static final int DEFAULT_PADDING = 2;

	// ==================================
	// Member Data
	// ==================================

	private Dimension prefSize;
	private Vector<Vector<Component>> rows;
	private int maxCol;
	private int maxRow;
	private int spaceX;
	private int spaceY;
	private int outerMarginX;
	private int outerMarginY;
	private boolean centerX;
	private boolean centerY;
	private JLabel nullLabel; // Default blank element

	// ==================================
	// Methods
	// ==================================

	public TableLayout() {
		this(false, false, 10, 10, DEFAULT_PADDING, DEFAULT_PADDING);
	}

	public TableLayout(boolean centerx, boolean centery, int outerMarginx,
			int outerMarginy, int padx, int pady) {
		rows = new Vector<Vector<Component>>(5, 5);
		maxCol = -1;
		maxRow = -1;
		prefSize = new Dimension(0, 0);

		spaceX = padx;
		spaceY = pady;
		outerMarginX = outerMarginx;
		outerMarginY = outerMarginy;
		centerX = centerx;
		centerY = centery;
		nullLabel = new JLabel(" ");
	}

	public void setPadX(int i) {
		spaceX = i;
	}

	public void setPadY(int i) {
		spaceY = i;
	}

	public void setMarginX(int i) {
		outerMarginX = i;
	}

	public void setMarginY(int i) {
		outerMarginY = i;
	}

	public JLabel getNullLabel() {
		return nullLabel;
	}

	// ==================================
	// Layout Manager interfaces
	// ==================================

	@Override
	public void addLayoutComponent(String name, Component comp) {
		log.error("TableLayout doesn't understand \"" + name
				+ "\", component=" + comp);
	}

	public void addLayoutComponent(TableLayoutConstraint constraint,
			Component comp) {
		setConstraint(comp, constraint.row, constraint.col, constraint.colspan);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		for (Enumeration<Vector<Component>> e = rows.elements(); e
				.hasMoreElements();) {
			Vector<Component> row = e.nextElement();

			// Every cell of the component is blanked, so the other components keep their columns.
			for (int i = row.indexOf(comp); i >= 0; i = row.indexOf(comp, i + 1)) {
				row.setElementAt(nullLabel, i);
			}
		}
	}

	public void removeAllComponents() {
		for (Enumeration<Vector<Component>> e = rows.elements(); e
				.hasMoreElements();) {
			Vector<Component> row = e.nextElement();
			row.clear();
		}
		rows.removeAllElements();

		maxCol = -1;
		maxRow = -1;
	}

	/**
	 * Returns the size computed by the last layout.
	 */
	@Override
	public Dimension minimumLayoutSize(Container target) {
		return prefSize;
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		layoutContainer(target);
		return prefSize;
	}

	// ==================================
	// Spacing Functions
	// ==================================

	public void setConstraint(Component c, int row, int col, int colSpan) {
		if (colSpan < 1) {
			colSpan = 1; // error check (should be at least 1)
		}

		// The loop appends row+1 new rows, not only the missing ones, so rows beyond the needed
		// count may be added; they stay empty.
		if (row >= rows.size()) {
			// Cover any missing rows
			for (int j = 0; j <= row; j++) {
				rows.add(new Vector<Component>(5, 5)); // vector of rows
			}
		}

		Vector<Component> thisRow = rows.get(row);
		thisRow.ensureCapacity(col + colSpan);

		// Add any blank elements up until the column
		for (int i = thisRow.size(); i < (col + colSpan); i++) {
			thisRow.add(nullLabel); // placeholder
		}
		for (int i = col; i < (col + colSpan); i++) {
			thisRow.setElementAt(c, i);
		}

		// Extend the boundaries of this collection accordingly
		if (row > maxRow) {
			maxRow = row;
		}
		// a spanned component occupies columns up to col + colSpan - 1
		if (col + colSpan - 1 > maxCol) {
			maxCol = col + colSpan - 1;
		}
	}

	/** Returns the index of the last used row, starting from 0 */
	public int getLastRow() {
		return maxRow;
	}

	/**
	 * Returns the index of the last col in the whole panel, NOT just in one
	 * row. Useful if you want to extend content area.
	 */
	public int getLastCol() {
		return maxCol;
	}

	/**
	 * Returns the last element in a particular row.
	 */
	public int getLastColInRow(int i) {
		if (i > maxRow) {
			return -1;
		}
		if (i < 0) {
			return -1;
		}
		return rows.elementAt(i).size() - 1;
	}

	/**
	 * Inserts a new column at position. By convention, columns are 0-based.
	 * This is implemented for the case Where a user wants to displace some
	 * components to the right. X-Spanned components will not auto-expand to
	 * accomodate the new components.
	 */
	public void insertColumn(int where) {
		// Every row is padded to at least where cells before inserting, so the insert index is
		// always valid.
		for (int row = 0; row <= maxRow; row++) { // Rows begins as 0
			Vector<Component> thisRow = rows.elementAt(row);
			thisRow.ensureCapacity(where);

			// Add blank spaces if needed to create room to insert.
			for (int i = thisRow.size(); i < where; i++) {
				thisRow.add(nullLabel); // placeholder
			}

			// Now insert
			thisRow.add(where, nullLabel);
		}

		maxCol++;
	}

	/**
	 * Extracts the vector of elements in each row. This is the same class used
	 * to store the contents as they were added in. This is useful if the caller
	 * wants to iterate elements to transfer them to another Table layout.
	 */
	public Vector<Component> getRow(int i) {
		if (i > maxRow) {
			return null;
		}
		if (i < 0) {
			return null;
		}
		return rows.get(i);
	}

	/**
	 * For a row of components, returns how many of the columns are occupied by
	 * this component. For many components, this will be 1, but for inserted
	 * components using constraints, this may be greater than 1.
	 */
	private int getColSpan(Component c, Vector<Component> row) {
		// A spanned component is stored once per covered cell, so its span is the distance between
		// its first and last occurrence; nullLabel fills many cells and always counts as 1.
		if (c == nullLabel) {
			return 1;
		} else {
			return (row.lastIndexOf(c) - row.indexOf(c) + 1);
		}
	}

	// ==================================
	// Writable
	// ==================================

	@Override
	public void write(InjectableParameters output)
			throws IOException {
		log.debug("write-Writeable");

		FileFilterPlugin ffp = output.getPluginType();

		List<String> header = null;

		if (output instanceof InjectHeader) {
			InjectHeader ih = (InjectHeader) output;
			header = ih.getHeader();
		}

		FileFormat format = SaveDialog.getFileFormat(ffp);

		write(output.getPrintWriter(), format, header);
	}

	// ==================================
	// PrintWriter
	// ==================================

	public void writeDelimited(PrintWriter output, String delimiter)
			throws IOException {

		for (int i = 0; i <= maxRow; i++) {
			Vector<Component> row = rows.elementAt(i);

			for (int j = 0; j < row.size(); j++) {
				Component component = row.elementAt(j);

				if (component == null) {
					output.print(delimiter);
					continue;
				}

				if (component instanceof JLabel) {
					output.print(((JLabel) component).getText() + delimiter);
				} else if (component instanceof JTextField) {
					output.print(((JTextField) component).getText() + delimiter);
				} else {
					output.print(delimiter); // other components are written empty
				}

				// Spanned cells were already covered by the first occurrence, so j skips them and
				// an empty cell is written for each.
				int cols = getColSpan(component, row);
				if (cols > 1) {
					for (int k = 1; k < cols; k++) {
						output.print(delimiter); // empty cells for the spanned
											// columns
						j++;
					}
				}
			}
			output.println();
		}
	}

	// ==================================
	// CSVWriter
	// ==================================

	public void writeDelimited(CSVWriter csvwriter) throws IOException {

		for (int i = 0; i <= maxRow; i++) {
			Vector<Component> row = rows.elementAt(i);

			List<String> rdata = new ArrayList<String>();
			for (int j = 0; j < row.size(); j++) {
				Component component = row.elementAt(j);

				if (component == null) {
					rdata.add("");
					continue;
				}

				if (component instanceof JLabel) {
					rdata.add(((JLabel) component).getText());
				} else if (component instanceof JTextField) {
					rdata.add(((JTextField) component).getText());
				} else {
					rdata.add("");
				}

				int cols = getColSpan(component, row);
				if (cols > 1) {
					for (int k = 1; k < cols; k++) {
						rdata.add("");
						j++;
					}
				}
			}
			csvwriter.writeNext(rdata.toArray(new String[0]));
		}
	}

	// ==================================
	// LayoutManager2 interface
	// ==================================

	/**
	 * Rearranges the rows and columns of the target according to the set
	 * application parameters.
	 */
	@Override
	public void layoutContainer(Container target) {
		// Nothing to lay out before the first setConstraint; prefSize keeps its earlier value.
		if ((maxRow < 0) || (maxCol < 0)) { // unused
			return;
		}

		int x0 = outerMarginX, y0 = outerMarginY;

		// Initialize the preferred size to 0, since we continuously calculate
		// it row by row
		prefSize.width = 0;
		prefSize.height = 0;

		int[] colWidth = new int[maxCol + 1];
		int[] colOrigin = new int[maxCol + 1];
		int[] rowHeight = new int[maxRow + 1];
		int[] rowOrigin = new int[maxRow + 1];
		Dimension d;
		int i, j, k;

		// Run over each row in our list of rows
		for (i = 0; i <= maxRow; i++) {
			Vector<Component> row = rows.elementAt(i);
			row.ensureCapacity(maxCol + 1);

			for (j = 0; j < row.size(); j++) {
				Component component = row.elementAt(j);
				if (component == null) {
					continue;
				}
				d = component.getPreferredSize();

				// only unspanned components set column widths here; spanned
				// ones are handled in the next pass
				if ((getColSpan(component, row) == 1) && (d.width > colWidth[j])) {
					colWidth[j] = d.width;
				}

				// Maximize the height of the current row
				if (d.height > rowHeight[i]) {
					rowHeight[i] = d.height;
				}
			}
		}

		// Now we run over the rows once more, to take care of spanned
		// components. If the spanned component takes up more space than its
		// columns in the current layout, then we give an equal share of the
		// extra space to each column.
		for (i = 0; i <= maxRow; i++) {
			Vector<Component> row = rows.elementAt(i);
			row.ensureCapacity(maxCol + 1);

			for (j = 0; j < row.size(); j++) {
				Component component = row.elementAt(j);

				if (component == null) {
					continue;
				}

				int cols = getColSpan(component, row);
				// Extra width a span needs is split evenly and integer division drops the
				// remainder, e.g. 10 extra over 3 columns adds 3 each.
				if (cols > 1) {
					d = component.getPreferredSize();
					int sumwidth = 0;

					for (k = j; k < j + cols; k++) {
						sumwidth += colWidth[k];
					}

					j = j + cols - 1;

					int dwidth = d.width - sumwidth;
					if (dwidth > 0) {
						dwidth /= cols;

						for (k = 0; k < cols; k++) {
							colWidth[j - cols + 1 + k] += dwidth;
						}
					}
				}
			}
		}

		// Now we calculate the origin positions of each row and column
		rowOrigin[0] = 0;

		// Origins stack previous size plus padding, e.g. heights 20 and 30 with spaceY 2 give
		// origins 0, 22, 54.
		for (i = 1; i <= maxRow; i++) {
			rowOrigin[i] = rowOrigin[i - 1] + rowHeight[i - 1] + spaceY;
		}

		colOrigin[0] = 0;

		for (j = 1; j <= maxCol; j++) {
			colOrigin[j] = colOrigin[j - 1] + colWidth[j - 1] + spaceX;
		}

		// Prepare the preffered size
		prefSize.width = colOrigin[maxCol] + colWidth[maxCol] + spaceX;
		prefSize.height = rowOrigin[maxRow] + rowHeight[maxRow] + spaceY;

		prefSize.width += outerMarginX + 3;
		prefSize.height += 2 * outerMarginY;

		Dimension size = target.getSize();

		// Centering only shifts the origin when the target is larger than the preferred size; a
		// smaller target keeps the margin origin.
		if (centerX && (size.width > prefSize.width)) {
			int dwidth = size.width - prefSize.width;
			x0 += dwidth / 2;
		}

		if (centerY && (size.height > prefSize.height)) {
			int dheight = size.height - prefSize.height;
			y0 += dheight / 2;
		}

		// FINALLY, move each component
		for (i = 0; i <= maxRow; i++) {
			Vector<Component> row = rows.elementAt(i);

			for (j = 0; j < row.size(); j++) {
				Component component = row.elementAt(j);

				if (component == null) {
					continue;
				}

				int cols = getColSpan(component, row);
				if (cols > 1) {
					// Move spanned component.
					int sumwidth = 0;

					for (k = j; k < j + cols; k++) {
						sumwidth += colWidth[k];
					}

					// A span's bounds include the padding between its columns, so it lines up with
					// the outer edges of unspanned cells.
					sumwidth += (cols - 1) * spaceX;
					component.setBounds(x0 + colOrigin[j],
							y0 + rowOrigin[i], sumwidth, rowHeight[i]);
					j = j + cols - 1;
				} else {
					// Move unspanned component.
					component.setBounds(x0 + colOrigin[j],
							y0 + rowOrigin[i], colWidth[j], rowHeight[i]);
				}
			}
		}
	}

	@Override
	public void invalidateLayout(Container target) {
	}

	@Override
	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof TableLayoutConstraint) {
			addLayoutComponent((TableLayoutConstraint) constraints, comp);
		} else {
			throw new IllegalArgumentException(
					"TableLayout doesn't understand constraints = "
							+ constraints);
		}
	}

	public void setCenter(boolean inX, boolean inY) {
		centerX = inX;
		centerY = inY;
	}

	// ==================================
	// WriteTextable
	// ==================================

	@Override
	public void write(PrintWriter output, FileFormat format, List<String> header)
			throws IOException {
		log.debug("write-pWriteTextable");
		// Only the first character of the format delimiter is used as the separator.
		CSVWriterWrapper wrapper = new CSVWriterWrapper(output,
				format.getDelimiter().charAt(0));

		if (header != null) {
			// Each header line is written as a single-column row
			for (String s : header) {
				String h[] = new String[1];
				h[0] = s;
				wrapper.writeNext(h);
			}
		}

		writeDelimited(wrapper);
	}

	@Override
	public void setSelectedOutputFormat(FileFilterPlugin newPluginType) {
		log.error("setSelectedOutputFormat - not implemented");
	}

	// ==================================
	// WriteTSVable
	// ==================================

	@Override
	public void writeTSV(PrintWriter output) throws IOException {
		write(output, FileFormat.TSV, null);

	}
}
