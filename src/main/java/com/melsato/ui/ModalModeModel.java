package com.melsato.ui;

import javax.swing.event.ChangeListener;

/**
 * Holds the current {@link ModalMode} of the user interface.
 */
public interface ModalModeModel
{
    /**
     * @return the current mode
     */
    ModalMode getMode();

    /**
     * @param listener told on the Swing event thread after every change of mode
     */
    void addListener(ChangeListener listener);
}
