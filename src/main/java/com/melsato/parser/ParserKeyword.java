package com.melsato.parser;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A keyword entry <code>name = arg, arg, ...;</code> of a group; arguments are read by index.
 */
public class ParserKeyword
{
    private final String name;
    private final List<ParserArgument> arguments;

    ParserKeyword(String name, List<ParserArgument> arguments)
    {
        this.name = name;
        // The list is kept as given, not copied.
        this.arguments = arguments;
    }

    String getName()
    {
        return name;
    }

    /** All arguments joined with ",", as the flat map stores them. */
    String getJoinedArguments()
    {
        // Joining loses the boundaries: "k = \"a,b\";" and "k = a, b;" both give "a,b"; no
        // arguments give "".
        return arguments.stream().map(ParserArgument::getArgumentString).collect(Collectors.joining(","));
    }

    /**
     * @throws ParserFileException when the keyword has no argument i
     */
    public ParserArgument getArgument(int i) throws ParserFileException
    {
        // Checked so callers get a ParserFileException instead of an IndexOutOfBoundsException.
        if (i < 0 || i >= arguments.size())
        {
            throw new ParserFileException("Keyword " + name + " has no argument " + i);
        }
        return arguments.get(i);
    }

    /**
     * @throws ParserFileException when the keyword has no argument i
     */
    public String getArgumentString(int i) throws ParserFileException
    {
        return getArgument(i).getArgumentString();
    }

    /**
     * @throws ParserFileException when the keyword has no argument i or it is not an integer
     */
    public int getArgumentInt(int i) throws ParserFileException
    {
        String s = getArgumentString(i);
        try
        {
            // Accepts a leading sign, so "+5" gives 5; "5.0" and values outside the int range
            // fail.
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            throw new ParserFileException("Argument " + i + " of keyword " + name + " is not an integer: " + s);
        }
    }
}
