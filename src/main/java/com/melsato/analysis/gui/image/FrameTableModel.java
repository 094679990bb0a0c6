/*
 * Feeds a two-column Swing table listing frame records by step and name. The rows come either from
 * the full record list or from a filtered subset built once at construction. The subset keeps only
 * the records named A, C, T, G or PPI, each with or without a trailing " ?". A useShort flag picks
 * which list every row lookup reads. setShowWash switches that flag, and getFrameRecord forces it
 * to the full list when the subset is empty.
 */
package com.melsato.analysis.gui.image;

import com.melsato.analysis.gui.util.Finalizable;
import com.melsato.analysis.image.FrameRecord;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents information about the structure of a flowgram frame file.
 * Simply a list of names.  Does not include substantive data.
 *
 */
public final class FrameTableModel extends AbstractTableModel implements Finalizable {
    private static final Log LOG = LogFactory.getLog(FrameTableModel.class);

	/**
	 * The full list is the same object passed to the constructor and returned by getFrameList, so
	 * clearing it here also empties it for any other holder.
	 */
	public void finalize() {
        frameList.clear();
        shortList.clear();
        frameList = null;
        shortList = null;
        try {
            super.finalize();
        } // end try
        catch (Throwable t) {
            LOG.warn(t.getMessage(), t);
        } // end catch
    }

    /**
     * The caller's list is kept by reference, not copied, so the subset reflects the records
     * present at this moment only.
     */
    public FrameTableModel(List<FrameRecord> frameList) {
        this.frameList = frameList;
        makeShortList();
        useShort = true;
    } // end constructor

    public List<FrameRecord> getFrameList() {
    	return frameList;
    }

    /**
     * Passing true shows every record, and false returns to the filtered subset; no table-change
     * event is fired here.
     */
    public void setShowWash(boolean b) {
    	useShort = !b;
    }

    private void makeShortList() {
    	shortList = new ArrayList<FrameRecord>(frameList.size());
    	for (FrameRecord frameRecord : frameList) {
    		String name = frameRecord.getName();
    		// Exact, case-sensitive name matches only; the generated list's names end in " ?".
    		if (name.equals("A") || name.equals("C") || name.equals("T") ||	name.equals("G") ||
    			name.equals("A ?") || name.equals("C ?") || name.equals("T ?") || name.equals("G ?") ||
    			name.equals("PPI") || name.equals("PPI ?"))	{
    			shortList.add(frameRecord);
    		}
    	}
    }

    public int getRowCount() {
    	List<FrameRecord> list;
    	if (useShort) {
    		list = shortList;
    	} else {
    		list = frameList;
    	}
        return list.size();
    } // end method getRowCount


    public int getColumnCount() {
        return 2;
    } // end method getColumnCount


    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Step";
            case 1:
                return "Flow";
            default:
                return "";
        } // end switch
    } // end method getColumnName


    public FrameRecord getFrameRecord(int row) {
    	// An empty subset switches the model to the full list. The flag stays false afterwards, so
    	// later row counts and cell values also come from the full list.
    	if (shortList.isEmpty()) {
    		useShort = false;
    	}
    	List<FrameRecord> list;
    	if (useShort) {
    		list = shortList;
    	} else {
    		list = frameList;
    	}
    	return list.get(row);
    }

    /**
     * Reads the same list that getRowCount sizes, so the row index is valid only while useShort is
     * unchanged between the two calls.
     */
    public Object getValueAt(int row, int column) {
    	List<FrameRecord> list;
    	if (useShort) {
    		list = shortList;
    	} else {
    		list = frameList;
    	}
    	FrameRecord rec;
        // Column 0 is the step and column 1 is the name, matching getColumnName; other columns
        // yield null without touching the list.
        switch (column) {
            case 0:
            	rec = list.get(row);
            	return rec.getStep();
            case 1:
            	rec = list.get(row);
            	return rec.getName();
            default:
                return null;
        } // end switch
    } // end method getValueAt

    private List<FrameRecord> frameList;
    private List<FrameRecord> shortList;
    private boolean useShort = true;
} // end class FrameTableModel
