/*
 * Checks that FileUtil.recursivelyDelete removes a directory tree holding a file and a symbolic
 * link to a folder outside the tree, without following that link into the folder.
 */
package com.melsato.analysis.gui.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest
{
    /**
     * JUnit creates a fresh root for each test and deletes it afterwards, so the folders made here
     * need no cleanup.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recursiveDeleteLeavesWhatALinkPointsTo() throws Exception
    {
        Path outside = folder.newFolder("outside").toPath();
        Path kept = Files.write(outside.resolve("kept.txt"), "kept".getBytes());
        Path tree = Files.createDirectories(folder.getRoot().toPath().resolve("tree/sub"));
        Files.write(tree.resolve("gone.txt"), "gone".getBytes());
        // The link points at outside, so a delete that followed links would also remove kept.txt
        // and fail the last assertion.
        Files.createSymbolicLink(tree.resolve("link"), outside);

        // The tree's parent is the tree folder itself, so the whole tree goes, including tree/sub
        // and the link inside it.
        assertTrue(FileUtil.recursivelyDelete(tree.getParent().toFile()));
        assertFalse(Files.exists(tree.getParent()));
        assertTrue(Files.exists(kept));
    }
}
