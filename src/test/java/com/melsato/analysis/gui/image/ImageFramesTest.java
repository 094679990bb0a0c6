/*
 * Reads frame lists through ImageFileUtils from the sample's imageLog.parse, from a hand-written
 * one, or generated when the folder has none. It then checks what FrameTableModel shows of them
 * with and without wash frames. It also checks region names from analysis parameters, and the
 * per-flow values RawFlowgramLoader reads at one point when one frame's file is missing.
 */
package com.melsato.analysis.gui.image;

import static org.junit.Assert.assertEquals;

import com.melsato.DefaultMultiProgressModel;
import com.melsato.SingleOfMultiProgressModel;
import com.melsato.analysis.SampleRun;
import com.melsato.analysis.image.FrameRecord;
import com.melsato.analysis.wells.RawFlowgramData;
import com.melsato.analysis.wells.RawFlowgramLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The frame list the images tab is built on (imageLog.parse, else a generated list) and the raw
 * flowgram values read from those frames.
 */
public class ImageFramesTest
{
    /**
     * A new folder for each test, so an imageLog.parse written by one test is absent in the next,
     * and getFrameList falls back to its generated list there.
     */
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    private final ImageFileUtils utils = new ImageFileUtils();

    @Test
    public void imageLogGivesOneFramePerImageNumberedFromOneInRawImages() throws Exception
    {
        List<FrameRecord> frames = utils.getFrameList(SampleRun.RUN);
        assertEquals(20, frames.size());
        assertEquals("WASH", frames.get(0).getName());
        // Steps count from one by position: index 7 is step 8, while index 19 keeps the file
        // number 00019 given in the log.
        assertEquals(1, frames.get(0).getStep());
        assertEquals("PPI", frames.get(7).getName());
        assertEquals(8, frames.get(7).getStep());
        assertEquals(new File(SampleRun.RUN, "rawImages/00019.pif"), frames.get(19).getFile());

        // only the last path segment counts; the table lists base and PPI frames, "?" ones too, unless washes are shown
        Files.write(new File(dir.getRoot(), "imageLog.parse").toPath(), ("imageSuperStep {\n"
                + "  image = 0, /elsewhere/x/00005.pif, 0, \"T ?\"; image = 1, 00006.pif, 0, G; }\n"
                + "imageSuperStep { image = 2, a/00007.pif, 0, WASH; image = 3, a/00008.pif, 0, \"PPI ?\"; }\n").getBytes());
        // Four images in two super steps: only the file name after the last slash is kept and
        // resolved under rawImages, and the steps run from 1 to 4.
        frames = utils.getFrameList(dir.getRoot());
        assertEquals(new File(dir.getRoot(), "rawImages/00005.pif"), frames.get(0).getFile());
        assertEquals(4, frames.get(3).getStep());
        FrameTableModel model = new FrameTableModel(frames);
        // With washes hidden three rows remain, T ?, G and PPI ?; column 0 is the step, so row 1,
        // the G frame, reads 2.
        assertEquals(3, model.getRowCount());
        assertEquals(2, model.getValueAt(1, 0));
        assertEquals("PPI ?", model.getValueAt(2, 1));
        model.setShowWash(true);
        assertEquals(4, model.getRowCount());
        assertEquals("T ?", model.getFrameRecord(0).getName());
    }

    @Test
    public void withoutImageLogAGeneratedListOf500FramesShowsItsPpiAndBaseFrames()
    {
        List<FrameRecord> frames = utils.getFrameList(dir.getRoot());
        assertEquals(500, frames.size());
        assertEquals("T ?", frames.get(10).getName());
        assertEquals(new File(dir.getRoot(), "rawImages/00499.pif"), frames.get(499).getFile());
        FrameTableModel model = new FrameTableModel(frames);
        // One PPI row plus 245 base rows out of the 500: row 0 is step 9, and row 1 is step 11,
        // the T ? frame at index 10.
        assertEquals(1 + 245, model.getRowCount());
        assertEquals(9, model.getValueAt(0, 0));
        assertEquals("PPI ?", model.getValueAt(0, 1));
        assertEquals(11, model.getValueAt(1, 0));
        assertEquals("A ?", model.getValueAt(2, 1));
    }

    @Test
    public void regionNamesComeFromTheAnalysisParametersAndAreNoneWithoutTheirGroup() throws Exception
    {
        assertEquals(Arrays.asList("1", "2"), utils.getRegionNames(SampleRun.ANALYSIS));
        File params = dir.newFile("analysisParms.parse");
        Files.write(params.toPath(), "sequencesToSearchFor { sequence = 1, TCAG, TCAG, TCAG-key; }\n".getBytes());
        // Parameters holding only a sequencesToSearchFor group yield an empty list.
        assertEquals(Collections.emptyList(), utils.getRegionNamesInParams(params));
    }

    @Test
    public void rawFlowgramIsTheMeanOf3x3PerFrameAndAMissingFrameIsBad()
    {
        List<FrameRecord> frames = utils.getFrameList(SampleRun.RUN);
        // Index 12 now names a file that does not exist, so only that flow should read INVALID.
        frames.set(12, new FrameRecord("A", new File(dir.getRoot(), "gone.pif"), 13));
        RawFlowgramData[] got = new RawFlowgramData[1];
        // The point is (70, 46), counted from zero. Each pixel is 500 + 10k + x + 2y, which is
        // linear, so the 3x3 mean equals the centre value: frame 0 gives 500 + 70 + 92 = 662.
        new RawFlowgramLoader(71 - 1, 47 - 1, frames,
                new SingleOfMultiProgressModel(new DefaultMultiProgressModel(), this), data -> got[0] = data).run();
        assertEquals(20, got[0].getNumFlows());
        for (int k = 0; k < 20; k++)
        {
            assertEquals(k == 12 ? RawFlowgramData.INVALID : 500 + 10 * k + 70 + 2 * 46, got[0].getValue(k));
        }
        assertEquals('A', got[0].getFlowChar(12));
        // The step name carries 12, not the record's step 13.
        assertEquals("12 A", got[0].getStepName(12));

        // fewer than ten frames, none of them at flow 8
        got[0] = null;
        new RawFlowgramLoader(71 - 1, 47 - 1, frames.subList(0, 5),
                new SingleOfMultiProgressModel(new DefaultMultiProgressModel(), this), data -> got[0] = data).run();
        // Flow 4 still reads 500 + 40 + 162 = 702.
        assertEquals(500 + 10 * 4 + 70 + 2 * 46, got[0].getValue(4));
    }
}
