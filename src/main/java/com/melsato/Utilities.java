package com.melsato;

import java.io.File;

/**
 * Framework-wide static helpers.
 */
public final class Utilities
{
    private Utilities()
    {
    }

    /**
     * @return the user's home directory (system property user.home)
     */
    public static File getUserHome()
    {
        // Read afresh on every call, so a changed user.home property takes effect.
        return new File(System.getProperty("user.home"));
    }
}
