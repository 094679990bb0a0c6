/*
 * Runs the read length tab's TSV and PNG save actions on the sample run and checks the files they
 * write. answer posts each action to the event thread, then waits for each modal dialog in turn
 * and answers it, either by choosing a file in a chooser or by pressing a named button. It also
 * records the folder each chooser opens in, which the overwrite test uses. The tests cover the
 * file contents, the overwrite prompt and the message shown when a write fails.
 */
package com.melsato.analysis.gui.util;

import static com.melsato.analysis.SampleRun.find;
import static com.melsato.analysis.SampleRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsato.analysis.SampleRun;
import com.melsato.analysis.Utilities;
import com.melsato.analysis.gui.plotsum.ReadLenTab;
import com.melsato.analysis.gui.plotsum.ReadLenTabSum;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The read length tab's save buttons, with their dialogs answered from the test thread.
 */
public class SaveDialogsTest
{
    /**
     * Starts the sample run once for the whole class; each test then takes its tab from it.
     */
    @BeforeClass
    public static void start()
    {
        SampleRun.start();
    }

    @Test
    public void tsvOfPlotAndSummaryHoldHeaderAndShownRows() throws Exception
    {
        ReadLenTab tab = SampleRun.tab(ReadLenTab.class);
        // Both files go into SampleRun.HOME, the folder the other tests in this class also write
        // to.
        File plot = new File(SampleRun.HOME, "plot.xls"), sum = new File(SampleRun.HOME, "sum.xls");
        answer(tab::tsvOutputPlot, plot);
        answer(tab::tsvOutputSummary, sum);

        List<String> lines = Files.readAllLines(plot.toPath());
        assertTrue(lines.get(0), lines.get(0).startsWith(tab.getTitle() + ", "));
        assertEquals(Arrays.asList(Utilities.getLocComments()), lines.subList(2, 4));
        assertEquals(Arrays.asList("", "\"Length\"\t\"Reads\"", "\"100\"\t\"11,000\"", "\"150\"\t\"23,000\"",
                "\"200\"\t\"39,000\"", "\"250\"\t\"47,000\"", "\"300\"\t\"30,000\"", "\"350\"\t\"17,000\""),
                lines.subList(4, lines.size()));

        lines = Files.readAllLines(sum.toPath());
        assertEquals(Arrays.asList(Utilities.getLocComments()), lines.subList(2, 4));
        assertEquals(5 + 13, lines.size()); // header, then the table's 13 rows
        assertTrue(lines.contains("\"Key TCAG\"\t\"Total bases\"\t\"22,750,000\"\t\"18,240,000\"\t\"40,990,000\""));
        assertTrue(lines.contains("\" \"\t\"Average length\"\t\"250\"\t\"240\"\t\"245.45\""));
        assertTrue(lines.contains("\" \"\t\"Median length\"\t\"250\"\t\"250\"\t\"250\""));
    }

    @Test
    public void pngOfSummaryAsksBeforeOverwriting() throws Exception
    {
        ReadLenTab tab = SampleRun.tab(ReadLenTab.class);
        ReadLenTabSum table = find(tab, ReadLenTabSum.class, null);
        File png = new File(SampleRun.HOME, "sum.png"), other = new File(SampleRun.HOME, "other.png");
        // The existing content "old" makes the save ask before it overwrites the file.
        Files.write(png.toPath(), "old".getBytes());

        // No keeps the file and opens the chooser again, in the folder just chosen
        List<File> dirs = answer(tab::pngOutputSummary, png, "No", other);
        // Pressing No leaves the old bytes in place. dirs.get(1) is the folder of the second
        // chooser, which opens in HOME because the first chooser picked a file there.
        assertEquals("old", new String(Files.readAllBytes(png.toPath())));
        assertEquals(SampleRun.HOME, dirs.get(1));
        // The second answer wrote other.png, and the PNG has the same pixel size as the summary
        // table.
        BufferedImage image = ImageIO.read(other);
        assertEquals(table.getWidth(), image.getWidth());
        assertEquals(table.getHeight(), image.getHeight());

        // Yes writes the picture over it
        answer(tab::pngOutputSummary, png, "Yes");
        // After Yes, the image replaces the text and has the table's width.
        assertEquals(table.getWidth(), ImageIO.read(png).getWidth());
    }

    @Test
    public void failedWriteIsShown() throws Exception
    {
        // each chosen name links to /dev/full, where every write fails as on a full disk
        ReadLenTab tab = SampleRun.tab(ReadLenTab.class);
        File tsv = new File(SampleRun.HOME, "full.xls"), text = new File(SampleRun.HOME, "full.txt");
        Files.createSymbolicLink(tsv.toPath(), Paths.get("/dev/full"));
        Files.createSymbolicLink(text.toPath(), Paths.get("/dev/full"));

        // The link already exists, so the save first asks whether to overwrite it (answered Yes)
        // and then shows the failure (answered OK). answer waits for each of those dialogs in
        // turn.
        answer(tab::tsvOutputSummary, tsv, "Yes", "OK");
        // A SaveTextDialog built directly, with a writer that prints one line, must report the
        // failed write in the same way as the tab's own save.
        answer(() -> new SaveTextDialog(tab, "Save", false, null, null, null, "full", SampleRun.HOME.getPath(),
                Arrays.asList(SaveTextDialog.TSV_FILE_FILTER), (pw, format, header) -> pw.println("data")),
                text, "Yes", "OK");
    }

    /**
     * Runs action on the event thread and answers the modal dialogs it opens in turn: a File is
     * chosen in the file chooser, a String presses the button of that name.
     *
     * @return the folder each chooser opened in
     */
    private static List<File> answer(Runnable action, Object... answers) throws Exception
    {
        // Holds one entry per File answer, in the order the choosers appeared.
        List<File> dirs = new ArrayList<File>();
        // invokeLater and not invokeAndWait, because the action opens modal dialogs whose show
        // call blocks until they close, so waiting for the action here would never return.
        SwingUtilities.invokeLater(action);
        for (Object answer : answers)
        {
            // A one-element array lets the event-thread lambda hand its result back to this
            // thread.
            Component[] hit = new Component[1];
            waitFor(() -> {
                // The window scan runs on the event thread, where Swing components are read, and
                // is repeated until it finds a match.
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows())
                    {
                        // Only the first showing dialog that holds a match is used. A File answer
                        // looks for a file chooser, and a String looks for a button found by that
                        // text.
                        if (w instanceof JDialog && w.isShowing() && hit[0] == null)
                        {
                            hit[0] = answer instanceof File ? find(w, JFileChooser.class, null)
                                    : find(w, JButton.class, (String) answer);
                        }
                    }
                });
                return hit[0] != null;
            });
            // The answer is posted and not waited for, since approving or clicking may open the
            // next modal dialog, which blocks the event thread job that opened it.
            SwingUtilities.invokeLater(() -> {
                if (hit[0] instanceof JFileChooser)
                {
                    JFileChooser chooser = (JFileChooser) hit[0];
                    // The folder is read before setSelectedFile, which can change it to the chosen
                    // file's folder.
                    dirs.add(chooser.getCurrentDirectory());
                    chooser.setSelectedFile((File) answer);
                    chooser.approveSelection();
                }
                else
                {
                    ((JButton) hit[0]).doClick();
                }
            });
        }
        // An empty job queued behind the last answer returns only after that answer and everything
        // queued before it have run, so the files exist when the test checks them.
        SwingUtilities.invokeAndWait(() -> { });
        return dirs;
    }
}
