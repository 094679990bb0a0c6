package com.melsato.parser;

/**
 * Thrown when a parser file is missing, unreadable or malformed, or when a keyword or argument
 * asked for is absent.
 */
public class ParserFileException extends Exception
{
    /**
     * Fixed rather than computed, so recompiling the class does not change it.
     */
    private static final long serialVersionUID = 1L;

    public ParserFileException(String message)
    {
        super(message);
    }
}
