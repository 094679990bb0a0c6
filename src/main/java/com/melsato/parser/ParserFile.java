package com.melsato.parser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed text file of nested named groups <code>name { ... }</code> and keywords
 * <code>keyword = arg, arg, ...;</code> (arguments separated by commas or whitespace; double
 * quotes removed; comments <code>/* ... *&#47;</code>, <code>//</code> and <code>#</code> to end
 * of line, recognised where a token may start). Top-level groups are reached by name with a
 * cursor per name, or in file order regardless of name with a cursor of their own.
 */
public class ParserFile
{
    private final ParserGroup root;
    /**
     * -1 means before the first group, so the first getNextGroup returns index 0.
     */
    private int anyGroupCursor = -1;

    private ParserFile(ParserGroup root)
    {
        this.root = root;
    }

    /**
     * Reads and parses a file.
     *
     * @param mustExist whether a missing file is an error (otherwise null is returned)
     * @throws ParserFileException when the file is missing and must exist, cannot be read, or does
     *             not parse (the message gives the file and line)
     */
    public static ParserFile parse(File f, boolean mustExist) throws ParserFileException
    {
        if (!f.exists())
        {
            if (mustExist)
            {
                throw new ParserFileException("File not found: " + f.getPath());
            }
            // Only when mustExist is false; callers must handle the null.
            return null;
        }
        String text;
        try
        {
            // ISO-8859-1 maps every byte to one char, so decoding never fails; a UTF-8 character
            // beyond Latin-1 arrives as several characters.
            text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        }
        catch (IOException e)
        {
            throw new ParserFileException("Cannot read " + f.getPath() + ": " + e.getMessage());
        }
        // The root is read with a null name: it runs to the end of the text and rejects a stray
        // '}'.
        return new ParserFile(new Reader(text, f.getPath()).readGroup(null));
    }

    /** The unnamed group holding the top-level groups and keywords. */
    ParserGroup getRoot()
    {
        return root;
    }

    /** First top-level group of that name, or null; resets that name's cursor. */
    public ParserGroup getFirstGroup(String name)
    {
        return root.getFirstSubGroup(name);
    }

    /** Next top-level group of that name, or null. */
    public ParserGroup getNextGroup(String name)
    {
        // Uses the root's per-name cursors, independent of the any-name cursor below.
        return root.getNextSubGroup(name);
    }

    /** First top-level group of any name, or null; resets the any-name cursor. */
    public ParserGroup getFirstGroup()
    {
        anyGroupCursor = -1;
        return getNextGroup();
    }

    /** Next top-level group of any name, or null. */
    public ParserGroup getNextGroup()
    {
        List<ParserGroup> groups = root.getSubGroups();
        // Clamped at the size, so calls past the end keep returning null and the cursor cannot
        // overflow.
        anyGroupCursor = Math.min(anyGroupCursor + 1, groups.size());
        return anyGroupCursor < groups.size() ? groups.get(anyGroupCursor) : null;
    }

    /**
     * Tokenizer and recursive builder. Tokens are the single characters of SPECIALS, quoted
     * strings (returned with their opening quote to tell them apart) and bare words.
     */
    private static final class Reader
    {
        private static final String SPECIALS = "{}=;,";

        private final String text;
        private final String fileName;
        private int pos;
        private int line = 1;

        Reader(String text, String fileName)
        {
            this.text = text;
            this.fileName = fileName;
        }

        /** Reads the items of a group up to its closing brace, or to the end for the root (null name). */
        ParserGroup readGroup(String name) throws ParserFileException
        {
            ParserGroup group = new ParserGroup(name);
            String token;
            // Stops at '}' or at the end of the text; the checks after the loop decide which one
            // this group may end on.
            while ((token = next()) != null && !token.equals("}"))
            {
                // A group or keyword name must be a bare word, so a quoted name or a line starting
                // with '=' fails here.
                if (isSpecial(token) || token.startsWith("\""))
                {
                    throw error("name expected, found " + token);
                }
                // A null op at the end of the text falls through to the error below.
                String op = next();
                if ("{".equals(op))
                {
                    group.getSubGroups().add(readGroup(token));
                }
                else if ("=".equals(op))
                {
                    group.getKeywords().add(readKeyword(token));
                }
                else
                {
                    throw error("'{' or '=' expected after " + token);
                }
            }
            if (name == null && token != null)
            {
                throw error("unmatched '}'");
            }
            if (name != null && token == null)
            {
                throw error("missing '}' of group " + name);
            }
            return group;
        }

        private ParserKeyword readKeyword(String name) throws ParserFileException
        {
            List<ParserArgument> arguments = new ArrayList<>();
            String token;
            // Commas are optional separators: "k = a, b;" and "k = a b;" both give [a, b];
            // repeated commas add no empty argument, and "k = ;" gives none.
            while (!";".equals(token = next()))
            {
                // The end of the text, or any of '{', '}', '=' before ';', is an error.
                if (token == null || (isSpecial(token) && !token.equals(",")))
                {
                    throw error("';' expected after keyword " + name);
                }
                if (!token.equals(","))
                {
                    // A quoted token still carries its opening quote; it is stripped and the text
                    // trimmed, so "\" a \"" gives "a".
                    arguments.add(new ParserArgument(token.startsWith("\"") ? token.substring(1).trim() : token));
                }
            }
            return new ParserKeyword(name, arguments);
        }

        private static boolean isSpecial(String token)
        {
            // Single characters only, so a quoted token such as a quote followed by '=' is never
            // taken for '='.
            return token.length() == 1 && SPECIALS.contains(token);
        }

        /** The next token, or null at the end of the text. */
        private String next() throws ParserFileException
        {
            skipBlanks();
            if (pos >= text.length())
            {
                return null;
            }
            int start = pos;
            char c = text.charAt(pos);
            if (SPECIALS.indexOf(c) >= 0)
            {
                pos++;
            }
            else if (c == '"')
            {
                // No escapes: the string ends at the next double quote and may span lines.
                int end = text.indexOf('"', pos + 1);
                if (end < 0)
                {
                    throw error("unterminated string");
                }
                // Keeps the line number right for strings that span lines.
                countLines(pos, end);
                pos = end + 1;
                // Returned with the opening quote and without the closing one, which lets callers
                // tell "\"{\"" from '{'.
                return text.substring(start, end);
            }
            else
            {
                // A bare word ends at whitespace, a special or a quote, so "x=1;" gives x, =, 1,
                // ;. Comment markers inside a word stay part of it.
                while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
                        && (SPECIALS + '"').indexOf(text.charAt(pos)) < 0)
                {
                    pos++;
                }
            }
            return text.substring(start, pos);
        }

        private void skipBlanks() throws ParserFileException
        {
            while (pos < text.length())
            {
                char c = text.charAt(pos);
                // Lines are counted only for error messages.
                if (c == '\n')
                {
                    line++;
                    pos++;
                }
                else if (Character.isWhitespace(c))
                {
                    pos++;
                }
                else if (c == '#' || text.startsWith("//", pos))
                {
                    // Stops before the newline, leaving it for the line count above.
                    while (pos < text.length() && text.charAt(pos) != '\n')
                    {
                        pos++;
                    }
                }
                else if (text.startsWith("/*", pos))
                {
                    int end = text.indexOf("*/", pos + 2);
                    if (end < 0)
                    {
                        throw error("unterminated comment");
                    }
                    // Counts the newlines inside the comment before pos jumps past it.
                    countLines(pos, end);
                    pos = end + 2;
                }
                else
                {
                    return;
                }
            }
        }

        /**
         * Counts newlines in the range from inclusive to to exclusive.
         */
        private void countLines(int from, int to)
        {
            for (int i = from; i < to; i++)
            {
                if (text.charAt(i) == '\n')
                {
                    line++;
                }
            }
        }

        private ParserFileException error(String message)
        {
            // The line is where reading stands now, after the token that failed.
            return new ParserFileException(fileName + ", line " + line + ": " + message);
        }
    }
}
