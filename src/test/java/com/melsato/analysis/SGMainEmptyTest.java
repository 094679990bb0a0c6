package com.melsato.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SGMainEmptyTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startOnAnEmptyDirectoryLeavesEveryTabNotAvailable() throws Exception
    {
        String empty = folder.newFolder().getPath();
        SGMain.main(new String[] {empty, empty});
        TabManager tabs = AllGlobal.tabManager;
        assertEquals(7, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            assertFalse(tabs.getTitleAt(i), tabs.isEnabledAt(i) || tabs.isAvailable(tabs.getTitleAt(i)));
        }
    }
}
