package com.melsato.analysis.gui.util;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GUI element showing the current position of the mouse in a picture.  The label has one line per value supplied
 * by the picture, for example one showing the X position and one showing the Y position.
 */

public class MouseTracker extends JPanel implements Finalizable {

    private static final Log log = LogFactory.getLog(MouseTracker.class);


    /**
     * The leading part of this string is cut to maxDigits characters to measure the widest value
     * text, so maxDigits must not exceed its length of 32 or substring throws.
     */
    private static final String NUMBER_YARD_STICK = "08080808080808080808080808080808";
    protected final MouseTrackable picture;
    protected final int maxDigits;

    /**
     * How many lines in prompt label
     */
    protected final int nlines;
    /**
     * Prefixes for the lines (such as "X:")
     */
    protected final String[] prefix;
    /**
     * Text last put into the prompt labels
     */
    protected final String[] labelText;
    /**
     * The little labels showing the prefixes
     */
    protected final JLabel[] promptLabel;
    /**
     * The little labels showing the values
     */
    protected final JLabel[] valueLabel;
    /**
     * Cached result of getPreferredSize()
     */
    protected Dimension prefsize = null;

    private int longLabelWidth;

    /**
     * Create the mouse tracker for the given picture.
     *
     * @param picture   The picture the mouse tracking will be on
     * @param maxDigits [maximum number of digits required for each label]
     */
    public MouseTracker(MouseTrackable picture, int maxDigits) {
        // Passing false turns off double buffering for this panel.
        super(false);
        this.picture = picture;
        this.maxDigits = maxDigits;
        setLayout(new TableLayout());
        setName("style:RocheWhiteBackground");

        // The line count is read once here, and every array below is sized by it, so a picture
        // that later reports more lines is not picked up.
        nlines = picture.getNLines();
        prefix = new String[nlines];
        labelText = new String[nlines];
        promptLabel = new JLabel[nlines];
        valueLabel = new JLabel[nlines];
        for (int i = 0; i < nlines; i++) {
            prefix[i] = picture.getPrefix(i);

            promptLabel[i] = new JLabel(prefix[i], SwingConstants.RIGHT);
            add(promptLabel[i], tlc(i, 0));

            valueLabel[i] = new JLabel("", SwingConstants.LEFT);
            add(valueLabel[i], tlc(i, 1));
        }
        // Listeners go on the picture, not on this panel, so the labels follow the mouse over the
        // picture.
        addListeners(picture);
        setVisible(true);
    }

    /**
     * Removes the child labels before the superclass finalize, and logs rather than rethrows
     * anything it throws.
     */
    public void finalize() {
        removeAll();
        try {
            super.finalize();
        } catch (Throwable t) {
            log.warn(t.getMessage(), t);
        }
    }

    /**
     * Get the TableLayoutConstraint for the given row and column
     */
    @SuppressWarnings({"MethodReturnOfConcreteClass", "MethodMayBeStatic"})
    protected TableLayoutConstraint tlc(int row, int col) {
        return new TableLayoutConstraint(row, col);
    }

    /**
     * determine preferred size, based on string-length of prompt, and maximum
     * number of digits in the value.  Cache result in prefsize so we don't have to do
     * it again.
     */
    protected void init() {
        // Each prompt is measured with the sizer appended, e.g. "X:" plus "0808", so the width
        // covers the prefix and a full-width value together.
        final String sizer = NUMBER_YARD_STICK.substring(0, maxDigits);

        // set largest prompt size
        int widest = 4;
        for (int i = 0; i < nlines; i++) {
            promptLabel[i].setText(prefix[i] + sizer);
            int width = promptLabel[i].getPreferredSize().width;
            if (width > widest) {
                widest = width;
            }
        }
        longLabelWidth = widest;

        // now, with longest prompt being used
        TableLayout tl = (TableLayout) getLayout();
        prefsize = new Dimension();
        prefsize.width = tl.preferredLayoutSize(this).width;
        prefsize.height = tl.preferredLayoutSize(this).height;

        blankLabels();
    }

    @Override
    public Dimension getPreferredSize() {
        // The size is computed only once; later prefix changes do not resize the tracker.
        if (prefsize == null) {
            init();
        }
        return prefsize;
    }

    /**
     * Set prefix for the two values.
     *
     * @param xlabel label for the x box
     * @param ylabel label for the y box
     */
    public void setPrefix(String xlabel, String ylabel) {
        // Only indexes 0 and 1 are set, so this throws when the picture supplies fewer than two
        // lines.
        prefix[0] = xlabel;
        prefix[1] = ylabel;
    }

    /**
     * Method setPrefix.
     */
    public void setPrefix(int i, String label) {
        prefix[i] = label;
    }

    /**
     * Set the prompts to the canonical prompt txt and update label texts
     */
    public void setLabels(MouseTrackable picture, int px, int py) {
        // Each call puts the prompt back to its bare prefix and fills the value label from the
        // picture's p2s for that line.
        for (int i = 0; i < nlines; i++) {
            String val = picture.p2s(i, px, py);

            labelText[i] = prefix[i];
            promptLabel[i].setText(labelText[i]);
            valueLabel[i].setText(val);
        }
    }

    /**
     * Update the prefix from the Picture
     */
    public void updatePrefix() {
        for (int i = 0; i < nlines; i++) {
            prefix[i] = picture.getPrefix(i);
        }
        blankLabels();
        forceInvalidate();
    }

    /**
     * Clear value part of labels, when the mouse moves out of the containing graph.
     */
    public void blankLabels() {
        for (int i = 0; i < nlines; i++) {
            labelText[i] = prefix[i];
            promptLabel[i].setText(prefix[i]);
            valueLabel[i].setText("");
            // Every value label is given longLabelWidth as its preferred width; that is 0 until
            // init has run.
            Dimension d = valueLabel[i].getPreferredSize();
            d.width = longLabelWidth;
            valueLabel[i].setPreferredSize(d);
        }
    }

    /**
     * Does nothing, so the tracker is not invalidated by layout changes.
     */
    public void invalidate() {
    }

    /**
     * Calls invalidate(), which this class overrides to do nothing.
     */
    public void forceInvalidate() {
        invalidate();
    }

    /**
     * Add mouse listeners to the appropriate picture
     */
    public void addListeners(MouseTrackable picture) {
        final MouseTrackable fpicture = picture;

        // when moving inside, print location
        MouseMotionAdapter mouseMovedListener = new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                // note that the containing panel should implement MouseTrackable
                if (isEnabled()) {
                    setLabels(fpicture, e.getX(), e.getY());
                    repaint();
                }
            }

            public void mouseDragged(MouseEvent e) {
                // note that the containing panel should implement MouseTrackable
                if (isEnabled()) {
                    // A drag is treated like a move, so the values keep updating while a button is
                    // held.
                    mouseMoved(e);
                }
            }
        };
        picture.addMouseMotionListener(mouseMovedListener);

        MouseAdapter mouseInsideListener = new MouseAdapter() {
            // Leaving the picture clears the values, but the prefixes stay shown.
            public void mouseExited(MouseEvent e) {
                // note that the containing panel should implement MouseTrackable
                if (isEnabled()) {
                    blankLabels();
                    repaint();
                }
            }
        };
        picture.addMouseListener(mouseInsideListener);
    }
}
