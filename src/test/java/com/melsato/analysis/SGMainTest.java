/*
 * Starts the program on the sample run, which SampleRun.start does at most once per JVM. It checks
 * that all seven tabs are enabled and available, that each listed content class fills one tab, and
 * that the sample yields two control regions and 60 wells.
 */
package com.melsato.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.gui.image.ImageTab;
import com.melsato.analysis.gui.plotsum.FilterTab;
import com.melsato.analysis.gui.plotsum.MappingTab;
import com.melsato.analysis.gui.plotsum.ReadLenTab;
import com.melsato.analysis.gui.plotsum.SignalsTab;
import com.melsato.analysis.gui.plotsum.TestTab;
import com.melsato.analysis.gui.wells.WellsTab;

import org.junit.Test;

public class SGMainTest
{
    @Test
    public void startOnTheSampleFillsEveryTab()
    {
        SampleRun.start();
        TabManager tabs = AllGlobal.tabManager;
        assertEquals(7, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            assertTrue(tabs.getTitleAt(i), tabs.isEnabledAt(i) && tabs.isAvailable(tabs.getTitleAt(i)));
        }
        for (Class<?> type : new Class<?>[] {ImageTab.class, WellsTab.class, FilterTab.class, ReadLenTab.class,
                MappingTab.class, SignalsTab.class, TestTab.class})
        {
            // SampleRun.tab matches the exact class, so a subclass sitting in a tab would give
            // null; asSubclass fails at once for a type that is not a JComponent.
            assertNotNull(type.getName(), SampleRun.tab(type.asSubclass(javax.swing.JComponent.class)));
        }
        assertEquals(2, SGGlobal.controlFragments.getNumRegions());
        assertEquals(60, SGGlobal.wells.getWellCount());
    }
}
