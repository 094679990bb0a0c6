/*
 * Declares a public finalize method, implemented by MarginPanel and MarginPanelLayout to drop
 * their references.
 */
package com.melsato.analysis.gui.util;

public interface Finalizable
{
    public void finalize();
}
