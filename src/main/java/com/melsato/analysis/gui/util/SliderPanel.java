/*
 * Stacks a title label, a caller-supplied JSlider and a value label vertically, and reports
 * settled slider values to a callback through reflection. Each change updates the value label,
 * rounding to the nearest tick when snapping is on; only when the user stops adjusting, and the
 * value differs from the last one reported, does it invoke onSet on callback with that int.
 * finalize drops the slider and callback references.
 */
package com.melsato.analysis.gui.util;

import java.awt.Dimension;
import java.lang.reflect.Method;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SliderPanel extends JPanel implements Finalizable {

	private static final Log log = LogFactory.getLog(SliderPanel.class);

    private JSlider slider;
    private String toplabel;
    private String bottomprefix;
    public JLabel top;
    public JLabel bottom;
    /**
     * Invoked with one boxed Integer argument, so the method must take a single int or Integer.
     */
    private Method onSet;
    private Object callback;

	public SliderPanel(JSlider slider, String toplabel, String bottomprefix, Method onSet, Object callback) {
		this.slider = slider;
		this.toplabel = toplabel;
		this.bottomprefix = bottomprefix;
		this.onSet = onSet;
		this.callback = callback;
		init();
	}

	@Override
	public void finalize() {
		slider = null;
		onSet = null;
		callback = null;
		try {
			super.finalize();
		}
		catch (Throwable t) {
			log.warn(t.getMessage(), t);
		}
	}
	
	/**
	 * lasticall holds the last value sent to the callback; its starting value lets the first
	 * settled value through unless that value is -17.
	 */
	private double lastcall = -2.677773;
	private double lasticall = -17;

	/**
	 * Places a component in the given row of column 0.
	 */
	protected TableLayoutConstraint tlc(int row) {
		return new TableLayoutConstraint( row, 0);
	}

    private void init() {
    	setOpaque(false);
		top = new JLabel(toplabel, JLabel.CENTER);
		bottom = new JLabel(bottomprefix+slider.getValue(), JLabel.CENTER);
		// Fixes the label's preferred size to what the initial text needs, so later values do not
		// change the layout.
		Dimension d = bottom.getPreferredSize();
		bottom.setPreferredSize(d);
    	setLayout(new TableLayout(true/*Vertical*/, false, 0, 0, 0, 0));
    	top.setVisible(true);
    	slider.setVisible(true);
    	bottom.setVisible(true);
    	add(top, tlc(0));
		add(slider, tlc(1));
    	add(bottom, tlc(2));

		slider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {

				double newvalue = 0.0;
				int newivalue = slider.getValue();
				if (slider.getSnapToTicks()) {
					int minor = slider.getMinorTickSpacing();
					// Without minor ticks the slider snaps to the major ones, as JSlider does.
					if (minor == 0)
						minor = slider.getMajorTickSpacing();
					// Rounds to the nearest minor tick, e.g. value 23 with spacing 5 gives 4.6,
					// rounded to 5, so 25; with no tick spacing set at all this divides by zero.
					double val = newivalue/(double)minor;
					newivalue = minor *Math.round(Math.round(val));
				}
				// Shows the snapped value but leaves the slider's own value unchanged.
				bottom.setText(bottomprefix+newivalue);

				// While dragging only the label changes. A settled value equal to the last
				// reported one is dropped, so releasing at 25 twice calls back once.
				if (! slider.getValueIsAdjusting()) {
					if (newivalue==lasticall)
						return;
					Object[] args = {newivalue};
					lastcall = newvalue;
					lasticall = newivalue;
					try {
						// Failures, including exceptions thrown by the callback itself, are logged
						// and not rethrown.
						onSet.invoke(callback, args);
					} catch (Exception ex) {
						log.error("SliderPanel callback failed, e="+ex, ex);
					}
				}
			}
		});
	}

	public JSlider getSlider() { return slider; }
}
