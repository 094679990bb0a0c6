/*
 * Tests for ParserFile on a sample covering comments, quoting, both argument separators, nested
 * and repeated groups, and keywords mixed with subgroups. A fresh parse before each test gives
 * every test unused cursors, since getFirst/getNext calls keep a position per group and per name.
 * The tests check argument access, cursor behaviour, the keys of the flattened map, and that each
 * error path raises a ParserFileException whose message names the problem.
 */
package com.melsato.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parses a small file using every construct of the format and checks the cursors, the flat map
 * keys ParamLookup reads, and the error paths.
 */
public class ParserFileTest
{
    /**
     * Block, hash and line comments are all present, as are quoted arguments with inner spaces and
     * arguments split by commas or by spaces alone. The sample also has same-named groups at
     * several depths and keywords interleaved with subgroups.
     */
    private static final String SAMPLE = String.join("\n",
            "/* banner",
            "   comment */",
            "# hash comment",
            "sequencesToSearchFor",
            "{",
            "    sequence = 1, \" TCAGGTTC \", TCAG, TCAG-key;   // line comment",
            "    sequence = 2 ACGTACGT ACGT Frag1;",
            "}",
            "region { name = 1; totalRawWells = 1000;",
            "    key { keySequence = \"TCAG\"; name = inner; }",
            "    key { keySequence = ATGC; } }",
            "region { name = 2; key { keySequence = TCAG; } key { keySequence = ATGC; } }",
            "regionKey",
            "{",
            "    region = 1;",
            "    key = TCAG; averageLength = 101.5, 3.2;",
            "    key = ATGC; averageLength = 99, 1;",
            "    lengthHistogram { lengthCount = 10, 4; lengthCount = 20, 6; }",
            "    lengthHistogram { lengthCount = 30, 1; }",
            "}",
            "results { name = ref-1.fna; region { name = 1; mappedWells = 120000, 60.0%; }",
            "    region { name = 2; mappedWells = 5, 1%; } }",
            "regionsToProcess",
            "{",
            "    region { type = analysis; location = 1, 1, 100, 100; image = rawImages/00003.pif; }",
            "    analysisSet { name = 1; }",
            "    analysisSet { name = 2; }",
            "}",
            "");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ParserFile pf;

    @Before
    public void setUp() throws Exception
    {
        pf = ParserFile.parse(write(SAMPLE), true);
    }

    private File write(String text) throws IOException
    {
        File f = tmp.newFile();
        // The sample is plain ASCII, so a single-byte charset writes it unchanged.
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    @Test
    public void argumentsAreTrimmedUnquotedAndSplitOnCommasOrSpaces() throws Exception
    {
        ParserGroup seqs = pf.getFirstGroup("sequencesToSearchFor");
        ParserKeyword k = seqs.getFirstKeyword("sequence");
        // The quoted argument has its surrounding spaces and quotes removed.
        assertEquals("TCAGGTTC", k.getArgumentString(1));
        assertEquals("TCAG-key", k.getArgumentString(3));
        k = seqs.getNextKeyword("sequence");
        assertEquals("ACGTACGT", k.getArgument(1).getArgumentString());
        assertEquals("Frag1", k.getArgumentString(3));
        // A cursor past the last match returns null rather than throwing.
        assertNull(seqs.getNextKeyword("sequence"));

        ParserGroup region = pf.getFirstGroup("regionsToProcess").getFirstSubGroup("region");
        assertEquals(100, region.getFirstKeyword("location").getArgumentInt(3));
        assertEquals("rawImages/00003.pif", region.getArgumentString("image"));
        ParserGroup results = pf.getFirstGroup("results");
        assertEquals("ref-1.fna", results.getArgumentString("name"));
        // Argument 1 keeps its percent sign as text.
        assertEquals("60.0%", results.getFirstSubGroup("region").getFirstKeyword("mappedWells").getArgumentString(1));
    }

    @Test
    public void groupCursorsArePerNameAndDirectChildrenOnly() throws Exception
    {
        ParserGroup r1 = pf.getFirstGroup("region");
        // Reading the nested region under results does not move the top-level region cursor used
        // on the next lines.
        assertEquals("1", pf.getFirstGroup("results").getFirstSubGroup("region").getArgumentString("name"));
        assertEquals("1", r1.getArgumentString("name"));
        // keySequence appears only in nested key groups, so a lookup on the region itself finds
        // nothing.
        assertNull(r1.getFirstKeyword("keySequence"));
        assertEquals("2", pf.getNextGroup("region").getArgumentString("name"));
        assertNull(pf.getNextGroup("region"));
        assertEquals("TCAG", r1.getFirstSubGroup("key").getArgumentString("keySequence"));
        assertEquals("ATGC", r1.getNextSubGroup("key").getArgumentString("keySequence"));
        assertNull(r1.getNextSubGroup("key"));

        List<String> names = new ArrayList<>();
        // The unnamed cursor walks only top-level groups, in file order, so the six names exclude
        // every nested group.
        for (ParserGroup g = pf.getFirstGroup(); g != null; g = pf.getNextGroup())
        {
            names.add(g.getName());
        }
        assertEquals(List.of("sequencesToSearchFor", "region", "region", "regionKey", "results", "regionsToProcess"),
                names);
    }

    @Test
    public void keywordCursorSearchesStrictlyAfterAndInterleavesWithSubGroups() throws Exception
    {
        ParserGroup rk = pf.getFirstGroup("regionKey");
        ParserKeyword key = rk.getFirstKeyword("key");
        // The position is the index of the keyword just found; passing it back makes the search
        // start strictly after it.
        int keyPos = rk.getCurrentPosition();
        assertEquals("TCAG", key.getArgumentString(0));
        assertEquals("101.5", rk.getNextKeyword(keyPos, "averageLength").getArgumentString(0));
        ParserGroup histo = rk.getFirstSubGroup("lengthHistogram");
        assertEquals(10, histo.getFirstKeyword("lengthCount").getArgumentInt(0));
        assertEquals(20, histo.getNextKeyword("lengthCount").getArgumentInt(0));

        key = rk.getNextKeyword(keyPos, "key");
        assertEquals("ATGC", key.getArgumentString(0));
        // Keyword positions count only keywords: region 0, key 1, averageLength 2, key 3, with the
        // subgroups not counted.
        assertEquals(3, rk.getCurrentPosition());
        // Without a position the search continues from the current one, 3, and finds averageLength
        // "99, 1".
        assertEquals("1", rk.getNextKeyword("averageLength").getArgumentString(1));
        assertEquals(30, rk.getNextSubGroup("lengthHistogram").getFirstKeyword("lengthCount").getArgumentInt(0));
        assertNull(rk.getNextKeyword(rk.getCurrentPosition(), "key"));
    }

    @Test
    public void flatMapHoldsTheKeysParamLookupReads()
    {
        // Keys are paths of "::name" parts. An optional "(i)" picks the i-th same-named sibling
        // and no index means the first; ":count" gives the number of siblings as an Integer.
        // Values join all arguments with commas and no spaces.
        Map<String, Object> m = new ParserFlatMap(null).getFlattened(pf);
        assertEquals(2, m.get("::region:count"));
        assertEquals("2", m.get("::region(1)::name"));
        assertEquals("1", m.get("::region::name"));
        assertEquals("1000", m.get("::region(0)::totalRawWells"));
        assertEquals(2, m.get("::region::key:count"));
        assertEquals(2, m.get("::region(1)::key:count"));
        assertEquals("ATGC", m.get("::region(0)::key(1)::keySequence"));
        assertEquals("TCAG", m.get("::region(1)::key(0)::keySequence"));
        assertEquals(1, m.get("::regionKey:count"));
        assertEquals("1", m.get("::regionKey(0)::region"));
        assertEquals("TCAG", m.get("::regionKey::key"));
        assertEquals("ref-1.fna", m.get("::results::name"));
        assertEquals(2, m.get("::results::region:count"));
        assertEquals("120000,60.0%", m.get("::results::region(0)::mappedWells"));
        assertEquals(2, m.get("::regionsToProcess::analysisSet:count"));
        assertEquals("2", m.get("::regionsToProcess::analysisSet(1)::name"));
        assertEquals("1,TCAGGTTC,TCAG,TCAG-key", m.get("::sequencesToSearchFor::sequence"));
    }

    @Test
    public void errorsAreParserFileExceptions() throws Exception
    {
        File missing = new File(tmp.getRoot(), "missing.parse");
        // With false a missing file yields null; with true the same file raises an error naming
        // it.
        assertNull(ParserFile.parse(missing, false));
        expectError("missing.parse", () -> ParserFile.parse(missing, true));
        // A keyword without its closing semicolon is reported on the line where the group closes.
        expectError("line 2", () -> ParserFile.parse(write("a {\n b = 1 }"), false));
        expectError("line 1", () -> ParserFile.parse(write("a { b = 1; "), false));
        expectError("line 1", () -> ParserFile.parse(write("a { } }"), false));
        expectError("line 1", () -> ParserFile.parse(write("a { b = \"x; }"), false));
        expectError("line 1", () -> ParserFile.parse(write("a b;"), false));

        ParserGroup r1 = pf.getFirstGroup("region");
        expectError("nope", () -> r1.getArgumentString("nope"));
        expectError("argument 9", () -> r1.getFirstKeyword("name").getArgumentString(9));
        expectError("not an integer", () -> pf.getFirstGroup("regionsToProcess").getFirstSubGroup("region")
                .getFirstKeyword("type").getArgumentInt(0));
    }

    /**
     * Runnable cannot throw checked exceptions, so the lambdas below need their own interface.
     */
    private interface Call
    {
        void run() throws Exception;
    }

    private static void expectError(String inMessage, Call call) throws Exception
    {
        try
        {
            call.run();
            // The AssertionError from fail is not a ParserFileException, so the catch below lets
            // it through; any other exception type also escapes and fails the test.
            fail("no ParserFileException");
        }
        catch (ParserFileException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(inMessage));
        }
    }
}
