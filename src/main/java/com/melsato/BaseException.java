package com.melsato;

/**
 * Checked exception of the framework: a caller broke a precondition it should have checked.
 */
public class BaseException extends Exception
{
    /**
     * Fixed serial version; the class adds no fields, so its serialized form stays stable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public BaseException(final String message)
    {
        super(message);
    }
}
