package com.melsato;

import java.util.List;

/**
 * Progress of several tasks running at once, each named by an opaque key chosen by its caller.
 */
public interface MultiProgressModel
{
    /**
     * Open a task.
     *
     * @param key the task's key
     * @param flag kept for the callers (all pass false); every running task counts the same
     */
    void start(Object key, boolean flag);

    /**
     * Set a running task's caption; ignored for a task not running.
     */
    void setText(Object key, String text);

    /**
     * Set a running task's progress; ignored for a task not running.
     *
     * @param fraction done so far, 0..1
     */
    void setProgress(Object key, double fraction);

    /**
     * Close a task; ignored for a task not running (e.g. a second finish).
     */
    void finish(Object key);

    /**
     * @param listener told of every change, on the thread that made it
     */
    void addMultiProgressListener(MultiProgressListener listener);

    /**
     * @return a copy of the running tasks' keys, oldest first
     */
    List<Object> getRunningKeys();

    /**
     * @return the task's caption, or null if it is not running or has none
     */
    String getText(Object key);

    /**
     * @return the task's progress 0..1, or 0 if it is not running
     */
    double getProgress(Object key);
}
