package com.melsato;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread-safe {@link MultiProgressModel}. Calls for a task that is not running (after its finish,
 * or a second finish) change nothing and notify nobody. Listeners are called after the state
 * changed, outside the lock, on the caller's thread.
 */
public class DefaultMultiProgressModel implements MultiProgressModel
{
    /** State of one running task. */
    private static final class Task
    {
        /**
         * Both fields are read and written only while holding the model's lock.
         */
        private String text;
        private double progress;
    }

    /** Running tasks in start order; guarded by this. */
    private final Map<Object, Task> tasks = new LinkedHashMap<Object, Task>();
    /**
     * Copy-on-write lets fire iterate without the lock while other threads add listeners.
     */
    private final List<MultiProgressListener> listeners = new CopyOnWriteArrayList<MultiProgressListener>();

    /** {@inheritDoc} */
    @Override
    public void start(final Object key, final boolean flag)
    {
        synchronized (this)
        {
            // A start for a key that is already running replaces its task, which resets the
            // caption to null and the progress to 0; the key keeps its place in the order.
            tasks.put(key, new Task());
        }
        // Fired after the lock is released, so a listener can read the model back without waiting
        // on the caller.
        fire(key);
    }

    /** {@inheritDoc} */
    @Override
    public void setText(final Object key, final String text)
    {
        synchronized (this)
        {
            final Task task = tasks.get(key);
            if (task == null)
            {
                return;
            }
            task.text = text;
        }
        fire(key);
    }

    /** {@inheritDoc} */
    @Override
    public void setProgress(final Object key, final double fraction)
    {
        synchronized (this)
        {
            final Task task = tasks.get(key);
            if (task == null)
            {
                return;
            }
            task.progress = fraction;
        }
        fire(key);
    }

    /** {@inheritDoc} */
    @Override
    public void finish(final Object key)
    {
        synchronized (this)
        {
            // The removal itself decides whether the task was running, so of two concurrent
            // finishes only one fires.
            if (tasks.remove(key) == null)
            {
                return;
            }
        }
        fire(key);
    }

    /** {@inheritDoc} */
    @Override
    public void addMultiProgressListener(final MultiProgressListener listener)
    {
        listeners.add(listener);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized List<Object> getRunningKeys()
    {
        return new ArrayList<Object>(tasks.keySet());
    }

    /** {@inheritDoc} */
    @Override
    public synchronized String getText(final Object key)
    {
        final Task task = tasks.get(key);
        return task == null ? null : task.text;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized double getProgress(final Object key)
    {
        final Task task = tasks.get(key);
        return task == null ? 0 : task.progress;
    }

    private void fire(final Object key)
    {
        // A listener added while this loop runs is not called for this event.
        for (final MultiProgressListener listener : listeners)
        {
            listener.progressChanged(key);
        }
    }
}
