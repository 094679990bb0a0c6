package com.melsato;

import java.util.Collection;

/**
 * Passes each event on to every listener in a collection that may still grow: the collection is
 * read at event time, so listeners added later are reached too.
 */
public class FilteredMultiProgressListener implements MultiProgressListener
{
    /**
     * Kept by reference, not copied, so listeners the owner adds later are reached.
     */
    private final Collection<MultiProgressListener> listeners;

    /**
     * @param listeners the live collection of listeners to reach
     * @param model the model the events come from; the listeners read its state themselves
     */
    public FilteredMultiProgressListener(final Collection<MultiProgressListener> listeners, final MultiProgressModel model)
    {
        this.listeners = listeners;
    }

    /** {@inheritDoc} */
    @Override
    public void progressChanged(final Object key)
    {
        // The owner's collection must allow iteration while it grows, as a copy-on-write list
        // does.
        for (final MultiProgressListener listener : listeners)
        {
            listener.progressChanged(key);
        }
    }
}
