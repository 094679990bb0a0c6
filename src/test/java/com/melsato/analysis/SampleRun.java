package com.melsato.analysis;

import static org.junit.Assert.assertTrue;

import com.melsato.analysis.gui.util.LegendBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Starts the program on the sample run, once per test JVM, the way a user starts it.
 */
public final class SampleRun
{
    /**
     * Relative paths, resolved against the working directory, so the tests must run from the
     * project root.
     */
    public static final File RUN = new File("src/test/resources/sample/R_sample");
    public static final File ANALYSIS = new File("src/test/resources/sample/D_sample");
    /**
     * A fresh home of the tests' user, one per test JVM, so the user preferences and the remembered
     * folders neither come from nor go to the real home; set before anything reads user.home.
     */
    public static final File HOME = newHome();

    /**
     * Read and written only inside the synchronized start, so it is guarded by the class lock.
     */
    private static boolean started;

    private SampleRun()
    {
    }

    private static File newHome()
    {
        try
        {
            // createDirectories does nothing if target exists. Each JVM's home is left behind
            // under target.
            Path target = Files.createDirectories(Paths.get("target").toAbsolutePath());
            File home = Files.createTempDirectory(target, "home").toFile();
            System.setProperty("user.home", home.getPath());
            return home;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void start()
    {
        // started is set only after main returns, so if main throws, the next call tries to start
        // again.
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
        // Starts the program if no test has yet, so a test may call this first.
        start();
        TabManager tabs = AllGlobal.tabManager;
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            JComponent content = tabs.inquireContentPane(tabs.getTitleAt(i));
            // Exact class match: content of a subclass of type is not returned.
            if (content.getClass() == type)
            {
                return type.cast(content);
            }
        }
        return null;
    }

    /**
     * Brings the tab that holds the content to the front, as a user's click on it; call on the
     * event thread.
     */
    public static void select(JComponent content)
    {
        TabManager tabs = AllGlobal.tabManager;
        // The loop does not stop at a match, so if the content sat in two tabs, the later one
        // would be selected.
        for (int i = 0; i < tabs.getTabCount(); i++)
        {
            if (tabs.inquireContentPane(tabs.getTitleAt(i)) == content)
            {
                tabs.setSelectedIndex(i);
            }
        }
    }

    /** Waits up to ten seconds, checking every tenth, for the condition; fails if it never holds. */
    public static void waitFor(Callable<Boolean> done) throws Exception
    {
        // At most 100 checks 100 ms apart, about ten seconds. The final assert checks once more,
        // so a condition that turns true during the last sleep still passes. An exception from
        // done ends the wait at once.
        for (int i = 0; i < 100 && !done.call(); i++)
        {
            Thread.sleep(100);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * @return every component of the type in the tree from c, c included, depth first
     */
    public static <T> List<T> all(Component c, Class<T> type)
    {
        // Pre-order: a container comes before its children, and children keep their container
        // order.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c))
        {
            found.add(type.cast(c));
        }
        if (c instanceof Container)
        {
            for (Component child : ((Container) c).getComponents())
            {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /**
     * @return the first component of the type in the tree from c, or null; with a text, the first
     *         label of that text or button of that text or tooltip
     */
    public static <T> T find(Component c, Class<T> type, String text)
    {
        for (T hit : all(c, type))
        {
            // && binds tighter than ||. A non-null text can only match a JLabel by its text or an
            // AbstractButton by its text or tooltip, so other types never match then.
            if (text == null || hit instanceof JLabel && text.equals(((JLabel) hit).getText())
                    || hit instanceof AbstractButton && (text.equals(((AbstractButton) hit).getText())
                            || text.equals(((AbstractButton) hit).getToolTipText())))
            {
                return hit;
            }
        }
        return null;
    }

    /**
     * Lays the table out; call on the event thread.
     *
     * @return for each colour key square of the table, the text of the first label of its row and
     *         the gap between the square and that row's other cells
     */
    public static List<String> legend(Container table)
    {
        // Lays out only the table itself, so the positions compared below are fresh.
        table.doLayout();
        List<String> keys = new ArrayList<String>();
        for (LegendBar bar : all(table, LegendBar.class))
        {
            JLabel first = null;
            int right = 0;
            for (Component c : table.getComponents())
            {
                // A cell is in the bar's row when it has the same y. right is the furthest right
                // edge of the row's other cells. Each row must hold a label.
                if (c != bar && c.getY() == bar.getY())
                {
                    right = Math.max(right, c.getX() + c.getWidth());
                    // Keeps the leftmost label of the row.
                    first = c instanceof JLabel && (first == null || c.getX() < first.getX()) ? (JLabel) c : first;
                }
            }
            // For example, a row whose cells end at x 80, with the square at x 86, gives "name 6".
            keys.add(first.getText().trim() + " " + (bar.getX() - right));
        }
        return keys;
    }

    /**
     * @return the first showing window whose title starts with the text, or null
     */
    public static Frame frame(String titleStart)
    {
        for (Frame f : Frame.getFrames())
        {
            // getFrames also returns frames that are hidden or disposed, so isShowing leaves those
            // out.
            if (f.isShowing() && f.getTitle().startsWith(titleStart))
            {
                return f;
            }
        }
        return null;
    }
}
