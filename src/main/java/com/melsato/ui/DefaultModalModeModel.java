package com.melsato.ui;

import com.melsato.Closure;
import com.melsato.MultiProgressListener;
import com.melsato.MultiProgressModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * {@link ModalModeModel} that follows a progress model: {@link ModalMode#MODAL} while any task
 * runs, {@link ModalMode#NOT_MODAL} when none does. The progress listener must be registered
 * where it is called on the Swing event thread (as through a {@link SwingMultiProgressListener}),
 * since the change listeners run on the thread of the progress event.
 */
public class DefaultModalModeModel implements ModalModeModel
{
    /**
     * Copy-on-write: a listener added while an event is being delivered causes no
     * ConcurrentModificationException and is not called for that event.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
    /**
     * Volatile, so getMode on another thread sees the latest mode.
     */
    private volatile ModalMode mode = ModalMode.NOT_MODAL;

    /**
     * @param addProgressListener registers this model's progress listener
     * @param model the progress model whose running tasks decide the mode
     */
    public DefaultModalModeModel(final Closure<MultiProgressListener> addProgressListener, final MultiProgressModel model)
    {
        // The key is ignored; the mode is recomputed from all running tasks, so this model never
        // reports MODAL_INVISIBLE.
        addProgressListener.execute(key -> setMode(model.getRunningKeys().isEmpty() ? ModalMode.NOT_MODAL : ModalMode.MODAL));
    }

    /** {@inheritDoc} */
    @Override
    public ModalMode getMode()
    {
        return mode;
    }

    /** {@inheritDoc} */
    @Override
    public void addListener(final ChangeListener listener)
    {
        listeners.add(listener);
    }

    private void setMode(final ModalMode newMode)
    {
        // Only a real change notifies, so progress events while tasks keep running fire nothing.
        if (newMode == mode)
        {
            return;
        }
        mode = newMode;
        final ChangeEvent event = new ChangeEvent(this);
        for (final ChangeListener listener : listeners)
        {
            listener.stateChanged(event);
        }
    }
}
