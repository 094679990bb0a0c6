package com.melsato.analysis.gui.util;

import com.melsato.analysis.AllGlobal;

import javax.swing.JPanel;

/**
 * 
 * Helpers that build the options panel and the mouse tracker panel of a tab
 * and add them to a given panel.
 */
public class TabElements {
	public static final int DEF_TRACKER_DIGITS = 8; // default number of tracker digits

	/**
	 * Wraps a TableLayout options panel (no vertical padding) in a bordered margin panel added to
	 * addTo, and returns the inner panel for callers to fill.
	 */
	public static JPanel makeOptions(JPanel addTo, String constraint) {
		MarginPanel moptions = new MarginPanel(true, 4);
		moptions.setBorder(AllGlobal.border);
		addTo.add(moptions, constraint);

		JPanel options = new JPanel();
		{
			TableLayout tl = new TableLayout();
			tl.setPadY(0);
			options.setLayout(tl);
		}
		moptions.setContent(options);
		options.setName("style:RocheWorkingArea");

		return options;
	}

	/**
	 * Creates a tracker for track, wraps it in a bordered margin panel added to addTo, and returns
	 * the tracker itself.
	 */
	public static MouseTracker makeTracker(MouseTrackable track,
			int maxDigits, JPanel addTo, String constraint) {
		MouseTracker tracker = new MouseTracker(track, maxDigits);
		MarginPanel mtracker = new MarginPanel(true, 8);
		mtracker.setBorder(AllGlobal.border);
		mtracker.setName("style:RocheWhiteBackground");
		mtracker.setContent(tracker);
		addTo.add(mtracker, constraint);

		return tracker;
	}
}
