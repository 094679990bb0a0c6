package com.melsato.ui;

import com.melsato.MultiProgressListener;

import javax.swing.SwingUtilities;

/**
 * Re-posts each progress event to a delegate on the Swing event thread, in order, so the delegate
 * may touch Swing even when progress comes from worker threads.
 */
public class SwingMultiProgressListener implements MultiProgressListener
{
    private final MultiProgressListener delegate;

    /**
     * @param delegate the listener to call on the event thread
     */
    public SwingMultiProgressListener(final MultiProgressListener delegate)
    {
        this.delegate = delegate;
    }

    /** {@inheritDoc} */
    @Override
    public void progressChanged(final Object key)
    {
        // invokeLater queues calls in posting order and returns at once, so the posting thread
        // never waits for the user interface.
        SwingUtilities.invokeLater(() -> delegate.progressChanged(key));
    }
}
