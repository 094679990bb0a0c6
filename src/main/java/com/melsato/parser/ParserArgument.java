package com.melsato.parser;

/**
 * One argument of a keyword: trimmed text without surrounding quotes.
 */
public class ParserArgument
{
    private final String text;

    /**
     * Package-private, so arguments are only built within the parser package.
     */
    ParserArgument(String text)
    {
        this.text = text;
    }

    public String getArgumentString()
    {
        return text;
    }
}
