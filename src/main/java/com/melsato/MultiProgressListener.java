package com.melsato;

/**
 * Told when a task of a {@link MultiProgressModel} starts, changes or finishes. The listener reads
 * the current state from the model, so a late or merged event still shows the right state.
 */
public interface MultiProgressListener
{
    /**
     * A task started, changed its caption or progress, or finished.
     *
     * @param key the task's key
     */
    void progressChanged(Object key);
}
