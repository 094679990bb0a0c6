package com.melsato.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named group <code>name { ... }</code> holding keywords and sub-groups in file order. All
 * searches look at direct children only. One keyword cursor serves the keyword searches; each
 * sub-group name has its own cursor, independent of the keyword cursor.
 */
public class ParserGroup
{
    private final String name;
    private final List<ParserKeyword> keywords = new ArrayList<>();
    private final List<ParserGroup> subGroups = new ArrayList<>();
    private final Map<String, Integer> subGroupCursors = new HashMap<>();
    /**
     * -1 means before the first keyword; searches start at cursor + 1.
     */
    private int keywordCursor = -1;

    ParserGroup(String name)
    {
        this.name = name;
    }

    String getName()
    {
        return name;
    }

    /**
     * The live list, not a copy; the reader adds to it while parsing.
     */
    List<ParserKeyword> getKeywords()
    {
        return keywords;
    }

    List<ParserGroup> getSubGroups()
    {
        return subGroups;
    }

    /** First keyword of that name, or null; sets the keyword cursor. */
    public ParserKeyword getFirstKeyword(String keyword)
    {
        return getNextKeyword(-1, keyword);
    }

    /** Next keyword of that name after the keyword cursor, or null. */
    public ParserKeyword getNextKeyword(String keyword)
    {
        return getNextKeyword(keywordCursor, keyword);
    }

    /**
     * First keyword of that name strictly after position, or null; sets the keyword cursor to it
     * (past the last keyword when none is found).
     */
    public ParserKeyword getNextKeyword(int position, String keyword)
    {
        // Position -1 searches from the start; a position at or past the end finds nothing.
        for (int i = position + 1; i < keywords.size(); i++)
        {
            if (keywords.get(i).getName().equals(keyword))
            {
                keywordCursor = i;
                return keywords.get(i);
            }
        }
        // After a miss the cursor stays past the end, so getNextKeyword keeps returning null and
        // getCurrentPosition returns keywords.size() until getFirstKeyword.
        keywordCursor = keywords.size();
        return null;
    }

    /** Index within this group's keywords of the keyword last found; -1 before any search. */
    public int getCurrentPosition()
    {
        return keywordCursor;
    }

    /** First direct sub-group of that name, or null; resets that name's cursor. */
    public ParserGroup getFirstSubGroup(String group)
    {
        // Removing the entry restarts the search at index 0 through the default -1.
        subGroupCursors.remove(group);
        return getNextSubGroup(group);
    }

    /** Next direct sub-group of that name, or null. */
    public ParserGroup getNextSubGroup(String group)
    {
        // Each name has its own cursor, so interleaved searches for different names do not disturb
        // each other.
        for (int i = subGroupCursors.getOrDefault(group, -1) + 1; i < subGroups.size(); i++)
        {
            if (subGroups.get(i).getName().equals(group))
            {
                subGroupCursors.put(group, i);
                return subGroups.get(i);
            }
        }
        subGroupCursors.put(group, subGroups.size());
        return null;
    }

    /**
     * Argument 0 of the first direct keyword of that name; does not move the keyword cursor.
     *
     * @throws ParserFileException when there is no such keyword or it has no argument
     */
    public String getArgumentString(String keyword) throws ParserFileException
    {
        for (ParserKeyword k : keywords)
        {
            if (k.getName().equals(keyword))
            {
                // A first keyword without arguments throws here; later keywords of the same name
                // are not tried.
                return k.getArgumentString(0);
            }
        }
        throw new ParserFileException("Group " + name + " has no keyword " + keyword);
    }
}
