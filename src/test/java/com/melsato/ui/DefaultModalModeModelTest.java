/*
 * Tests for DefaultModalModeModel driven by a DefaultMultiProgressModel. The wiring passes the
 * progress model's events through a SwingMultiProgressListener to a FilteredMultiProgressListener,
 * which fans out to the listeners the modal model registered. Progress calls can come from any
 * thread, and flush waits for the Swing thread to deliver them. The recorded changes, together
 * with a flag checked in the change listener, show the mode switches and that every notification
 * arrives on the Swing event thread.
 */
package com.melsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsato.DefaultMultiProgressModel;
import com.melsato.FilteredMultiProgressListener;
import com.melsato.MultiProgressListener;
import com.melsato.MultiProgressModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The user interface is modal exactly while progress tasks run; wired as the application wires it
 * (filtered fan-out behind a Swing-thread listener).
 */
public class DefaultModalModeModelTest
{
    private final MultiProgressModel progress = new DefaultMultiProgressModel();
    /** Modes seen by the change listener, in order. */
    private final List<ModalMode> changes = new ArrayList<ModalMode>();
    private ModalModeModel modal;
    /**
     * Written from the listener on the Swing thread and read from the test thread.
     */
    private volatile boolean allOnEventThread = true;

    @Before
    public void setUp()
    {
        final List<MultiProgressListener> listeners = new LinkedList<MultiProgressListener>();
        // The modal model registers its progress listener by adding it to this list, which the
        // filtered listener then fans out to.
        modal = new DefaultModalModeModel(listeners::add, progress);
        progress.addMultiProgressListener(new SwingMultiProgressListener(new FilteredMultiProgressListener(listeners, progress)));
        modal.addListener(event ->
        {
            allOnEventThread &= SwingUtilities.isEventDispatchThread();
            changes.add(modal.getMode());
        });
    }

    /** Runs the events queued so far on the Swing thread. */
    private void flush() throws Exception
    {
        // Runnables on the Swing event queue run in order, so once this empty one has run, every
        // event queued before it has been delivered.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void modalWhileAnyOverlappingTaskRuns() throws Exception
    {
        final Object first = new Object();
        final Object second = new Object();
        assertEquals(ModalMode.NOT_MODAL, modal.getMode());

        // Starting from another thread makes the Swing listener move the event onto the event
        // thread.
        final Thread worker = new Thread(() -> progress.start(first, false));
        worker.start();
        worker.join();
        flush();
        assertEquals(ModalMode.MODAL, modal.getMode());

        progress.start(second, false);
        progress.finish(first);
        flush();
        assertEquals(ModalMode.MODAL, modal.getMode());

        progress.finish(second);
        flush();
        assertEquals(ModalMode.NOT_MODAL, modal.getMode());
        // Starting the second task while already modal, and finishing the first, fire no change of
        // their own.
        assertEquals(Arrays.asList(ModalMode.MODAL, ModalMode.NOT_MODAL), changes);
        assertTrue(allOnEventThread);
    }

    @Test
    public void lateCallsAfterFinishChangeNothing() throws Exception
    {
        final Object key = new Object();
        progress.start(key, false);
        progress.finish(key);
        flush();
        changes.clear();

        // The key is already finished, so these calls must not bring back a mode change or
        // re-register it as running.
        progress.finish(key);
        progress.setText(key, "late");
        progress.setProgress(key, 1.0);
        flush();
        assertEquals(ModalMode.NOT_MODAL, modal.getMode());
        assertTrue(changes.isEmpty());
        assertFalse(progress.getRunningKeys().contains(key));
    }
}
