package com.melsato.parser;

import com.melsato.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Flattens a ParserFile into a map. Keys: <code>path::keyword</code> gives all its arguments
 * joined with "," (the first keyword of a name in a group wins); <code>path::group:count</code>
 * gives the Integer number of same-named groups under path; a path step is
 * <code>::group(i)</code> (0-based) or the un-indexed <code>::group</code> standing for instance
 * 0, at every level.
 */
public class ParserFlatMap
{
    /**
     * @param cu not needed for flattening; accepted for the callers' signature
     */
    public ParserFlatMap(CollectionUtils cu)
    {
    }

    public Map<String, Object> getFlattened(ParserFile pf)
    {
        Map<String, Object> map = new HashMap<>();
        // The root path is "", so top-level keys start with "::", e.g. "::k" and "::g(0)::k".
        flatten(pf.getRoot(), Collections.singletonList(""), map);
        return map;
    }

    /** Adds the entries of group under each of its equivalent paths. */
    private static void flatten(ParserGroup group, List<String> paths, Map<String, Object> map)
    {
        for (ParserKeyword keyword : group.getKeywords())
        {
            for (String path : paths)
            {
                // putIfAbsent keeps the first keyword of a name in a group.
                map.putIfAbsent(path + "::" + keyword.getName(), keyword.getJoinedArguments());
            }
        }
        Map<String, List<ParserGroup>> byName = new LinkedHashMap<>();
        for (ParserGroup sub : group.getSubGroups())
        {
            byName.computeIfAbsent(sub.getName(), n -> new ArrayList<>()).add(sub);
        }
        for (Map.Entry<String, List<ParserGroup>> entry : byName.entrySet())
        {
            String name = entry.getKey();
            List<ParserGroup> same = entry.getValue();
            for (String path : paths)
            {
                // One count per name and path, e.g. two groups a at top level give "::a:count" =
                // 2.
                map.put(path + "::" + name + ":count", same.size());
            }
            for (int i = 0; i < same.size(); i++)
            {
                // Instance 0 gets both its indexed and its un-indexed path, so paths double per
                // level: a nested b under the first a is stored under ::a(0)::b(0), ::a(0)::b,
                // ::a::b(0) and ::a::b.
                List<String> subPaths = new ArrayList<>();
                for (String path : paths)
                {
                    subPaths.add(path + "::" + name + "(" + i + ")");
                    if (i == 0)
                    {
                        subPaths.add(path + "::" + name);
                    }
                }
                flatten(same.get(i), subPaths, map);
            }
        }
    }
}
