/*
 * Tests that build small little-endian PIF frames in temporary files, read them through ImageUtils
 * backed by a PiffUtils, and check the pixel values that come out. Each frame has a header of bits
 * per pixel, width and height, then one record per pixel. One test reads 24- and 32-bit frames
 * pixel by pixel. The other draws two frames of different sizes through a single ImageScratchCache
 * and then round-trips the second image through JPEG.
 */
package com.melsato.analysis.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Raw frames read from PIF files, drawn through one scratch cache and written as JPEG.
 */
public class ImageUtilsTest
{
    private final ImageUtils utils = new ImageUtils(new PiffUtils());

    /** A PIF frame whose pixel i holds 1000 + 100 * i in its low two bytes and 0x7f in the rest. */
    private static File frame(int bits, int width, int height) throws IOException
    {
        int bytes = bits / 8;
        // The header is three ints (12 bytes) and each pixel takes bits / 8 bytes, so a 24-bit 3x2
        // frame needs 12 + 6 * 3 = 30 bytes.
        ByteBuffer b = ByteBuffer.allocate(12 + width * height * bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(bits).putInt(width).putInt(height);
        for (int i = 0; i < width * height; i++)
        {
            // Little-endian order puts the low byte of the value first; for 16-bit frames the
            // filler loop below does not run.
            b.putShort((short) (1000 + 100 * i));
            for (int k = 2; k < bytes; k++)
            {
                b.put((byte) 0x7f);
            }
        }
        File f = File.createTempFile("frame", ".pif");
        f.deleteOnExit();
        Files.write(f.toPath(), b.array());
        return f;
    }

    private ImageData read(File f)
    {
        return utils.getImageData(f, new int[100]);
    }

    @Test
    public void wideFramesKeepTheLowTwoBytesOfEachPixel() throws IOException
    {
        for (int bits : new int[] {24, 32})
        {
            ImageData data = read(frame(bits, 3, 2));
            for (int i = 0; i < 6; i++)
            {
                // Pixel i sits at x = i % 3, y = i / 3 in a 3-wide frame, so i = 4 is (1, 1) and
                // must read 1400.
                assertEquals(bits + " bits, pixel " + i, 1000 + 100 * i, data.getPixel(i % 3, i / 3));
            }
        }
    }

    @Test
    public void framesOfOtherSizesThroughOneCacheAndAsJpeg() throws IOException
    {
        ImageScratchCache cache = new ImageScratchCache();
        utils.getImage(1000, 1500, 256, read(frame(16, 3, 2)), cache);
        // The cache was last used for a 3x2 frame, so a 2x4 result shows that the earlier size
        // does not carry into the new image.
        BufferedImage second = utils.getImage(1000, 1500, 256, read(frame(16, 2, 4)), cache);
        assertEquals(2, second.getWidth());
        assertEquals(4, second.getHeight());
        // pixel (1, 3) is the eighth, raw 1700: above the window, so white
        assertEquals(0xffffffff, second.getRGB(1, 3));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        utils.writeJpeg(second, out);
        // JPEG is lossy, so only the decoded image's presence and height are compared, not its
        // pixels.
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertNotNull(back);
        assertEquals(4, back.getHeight());
    }
}
