package com.melsato.ui;

/**
 * How far the user interface is blocked.
 */
public enum ModalMode
{
    /** Nothing is blocked. */
    NOT_MODAL,
    /** All input is blocked, with a wait cursor and no visible mask. */
    MODAL_INVISIBLE,
    /** A mask covers the window; only the allowed components (progress, exit) take input. */
    MODAL
}
