/*
 * Starts the program on a newly made empty folder, passed as both the run and the analysis folder,
 * and checks that it still builds seven tabs, none of them enabled or available.
 */
package com.melsato.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SGMainEmptyTest
{
    @Test
    public void startOnAnEmptyDirectoryLeavesEveryTabNotAvailable() throws Exception
    {
        File empty = new File(SampleRun.HOME, "empty");
        // mkdir returns false if the folder already exists, so this passes only once per fresh
        // test home.
        assertTrue(empty.mkdir());
        SGMain.main(new String[] {empty.getPath(), empty.getPath()});
        TabManager tabs = AllGlobal.tabManager;
        assertEquals(7, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            assertFalse(tabs.getTitleAt(i), tabs.isEnabledAt(i) || tabs.isAvailable(tabs.getTitleAt(i)));
        }
    }
}
