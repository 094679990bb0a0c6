package com.melsato;

import java.io.Closeable;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File helpers for clean-up code.
 */
public class FileUtilsImpl
{
    private static final Log log = LogFactory.getLog(FileUtilsImpl.class);

    /**
     * Close quietly, as in a finally block: null is ignored and a failure is only logged.
     *
     * @param closeable the stream to close, or null
     */
    public void close(final Closeable closeable)
    {
        // Null arrives when the stream was never opened, for example when opening it threw.
        if (closeable == null)
        {
            return;
        }
        try
        {
            closeable.close();
        }
        catch (final IOException e)
        {
            // Only logged, so a failure in clean-up code cannot replace an earlier exception.
            log.warn("close failed", e);
        }
    }
}
