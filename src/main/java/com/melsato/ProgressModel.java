package com.melsato;

/**
 * Progress of one task.
 */
public interface ProgressModel
{
    /**
     * Open the task.
     *
     * @param flag as in {@link MultiProgressModel#start(Object, boolean)}
     */
    void start(boolean flag);

    /** Set the task's caption. */
    void setText(String text);

    /** Set the task's progress, 0..1. */
    void setProgress(double fraction);

    /** Close the task. */
    void finish();
}
