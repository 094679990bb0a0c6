package com.melsato.ui;

import com.melsato.Closure;
import com.melsato.MultiProgressListener;
import com.melsato.MultiProgressModel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * Compact view of the running tasks: one progress bar showing the caption and progress of the
 * latest task, with the number of other running tasks; empty when nothing runs.
 */
public class SmallMultiProgressComponent extends JComponent
{
    private static final long serialVersionUID = 1L;

    /** Resolution of the bar. */
    private static final int STEPS = 1000;

    private final MultiProgressModel model;
    /**
     * The bar runs from 0 to STEPS, so progress 0.4567 shows as 457.
     */
    private final JProgressBar bar = new JProgressBar(0, STEPS);

    /**
     * @param model the tasks to show
     * @param addProgressListener registers this component's progress listener, which must be
     *            called on the Swing event thread
     */
    public SmallMultiProgressComponent(final MultiProgressModel model, final Closure<MultiProgressListener> addProgressListener)
    {
        this.model = model;
        setLayout(new BorderLayout());
        bar.setStringPainted(true);
        // An empty string, since a painted bar with a null string shows its percentage.
        bar.setString("");
        add(bar, BorderLayout.CENTER);
        // The key is ignored; the whole bar is recomputed from the model on every event.
        addProgressListener.execute(key -> update());
    }

    /** Show the latest running task, or nothing. */
    private void update()
    {
        final List<Object> keys = model.getRunningKeys();
        if (keys.isEmpty())
        {
            bar.setValue(0);
            bar.setString("");
            return;
        }
        // The last running key is taken as the latest task.
        final Object latest = keys.get(keys.size() - 1);
        final String text = model.getText(latest);
        // E.g. three running tasks give "caption (+2)".
        final String others = keys.size() > 1 ? " (+" + (keys.size() - 1) + ")" : "";
        // Expects progress from 0 to 1; the bar's model clamps values outside its range.
        bar.setValue((int) Math.round(model.getProgress(latest) * STEPS));
        bar.setString((text == null ? "" : text) + others);
    }
}
