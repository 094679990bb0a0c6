/*
 * Points the wells tab at an analysis folder that holds only region 2's wells files. It then waits
 * for the load-failed dialog and checks that none of the progress entries the load started is
 * still running, both while the dialog shows and after it is dismissed. SGGlobal.wells is replaced
 * with the trimmed wells and never restored.
 */
package com.melsato.analysis.gui.wells;

import static com.melsato.analysis.SampleRun.all;
import static com.melsato.analysis.SampleRun.waitFor;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.SampleRun;
import com.melsato.analysis.wells.Wells;
import com.melsato.ui.ResourceFactory;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A wells tab whose wells fail to load, in its own JVM since it replaces the loaded wells.
 */
public class WellsTabLoadTest
{
    /**
     * Scans every window for a showing dialog whose title matches exactly, and returns null when
     * there is none, so it can serve as the waitFor condition.
     */
    private static JDialog dialog(String title)
    {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
        return null;
    }

    @Test
    public void aFailedLoadIsToldAndEndsItsProgress() throws Exception
    {
        SampleRun.start();
        // an analysis whose only wells file is region 2
        File analysis = Files.createTempDirectory(SampleRun.HOME.toPath(), "analysis").toFile();
        // Only region 2's wells file and its trim info are copied from the sample analysis. This
        // makes the new folder differ from the sample analysis.
        File regions = new File(analysis, "regions");
        regions.mkdir();
        for (String name : new String[] {"2.wells", "2.wells.trimInfo"})
            Files.copy(new File(SampleRun.ANALYSIS, "regions/" + name).toPath(), new File(regions, name).toPath());
        // A snapshot of the keys running before the load. The later checks demand that each
        // running key was already in this list, so every entry the load added must have ended.
        List<Object> running = new ArrayList<>(AllGlobal.progressModel.getRunningKeys());
        SGGlobal.wells = new Wells(analysis.getPath());

        // initialize runs on a thread of its own, so the test thread stays free to find and
        // dismiss the dialog. join then waits up to 10 seconds for it to end.
        Thread start = new Thread(() -> new WellsTab(null).initialize());
        start.start();
        String title = ResourceFactory.get(WellsTab.class).getString("WELLS_LOAD_FAILED");
        waitFor(() -> dialog(title) != null);
        // the wells' and the summary's progress entries are finished
        assertTrue(running.containsAll(AllGlobal.progressModel.getRunningKeys()));
        JDialog d = dialog(title);
        // The dialog's first button is pressed on the event thread, where Swing expects clicks.
        SwingUtilities.invokeAndWait(() -> all(d, JButton.class).get(0).doClick());
        start.join(10000);
        assertTrue(running.containsAll(AllGlobal.progressModel.getRunningKeys()));
    }
}
