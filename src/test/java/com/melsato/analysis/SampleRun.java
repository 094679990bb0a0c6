package com.melsato.analysis;

import java.io.File;

import javax.swing.JComponent;

/**
 * Starts the program on the sample run, once per test JVM, the way a user starts it.
 */
public final class SampleRun
{
    public static final File RUN = new File("src/test/resources/sample/R_sample");
    public static final File ANALYSIS = new File("src/test/resources/sample/D_sample");

    private static boolean started;

    private SampleRun()
    {
    }

    public static synchronized void start()
    {
        if (!started)
        {
            SGMain.main(new String[] {RUN.getPath(), ANALYSIS.getPath()});
            started = true;
        }
    }

    /**
     * @return the content of the tab that holds exactly this class, or null
     */
    public static <T extends JComponent> T tab(Class<T> type)
    {
        start();
        TabManager tabs = AllGlobal.tabManager;
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            JComponent content = tabs.inquireContentPane(tabs.getTitleAt(i));
            if (content.getClass() == type)
            {
                return type.cast(content);
            }
        }
        return null;
    }
}
