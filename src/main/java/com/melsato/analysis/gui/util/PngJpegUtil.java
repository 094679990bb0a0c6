package com.melsato.analysis.gui.util;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@SuppressWarnings({"HardCodedStringLiteral"})
public class PngJpegUtil {

    /**
     * Save an image as a jpeg file.
     *
     * @param thumbImage  Image to encode
     * @param file        File to write to
     * @param compression 0-100 compression 100 best
     * @throws java.io.IOException If the file can't be written.
     */
    public static void saveJPEG(BufferedImage thumbImage, File file, double compression) throws IOException {
        // If encoding throws, the stream is not closed.
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        saveJPEG(thumbImage, out, compression);
        out.flush();
        out.close();
    }

    /**
     * Encode an image as jpeg to a stream.
     *
     * @param thumbImage  Image to encode
     * @param out         OutputStream to write to
     * @param compression 0-100 compression 100 best
     * @throws java.io.IOException If the image can't be written.
     */
    public static void saveJPEG(BufferedImage thumbImage, OutputStream out, double compression) throws IOException {
        // The ImageIO JPEG writer rejects images with an alpha channel; out is left open.
        ImageWriter encoder = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = encoder.getDefaultWriteParam();
        // have a percentage 0-100, 100 being best possible (biggest) to 0 gives smallest file
        // ImageWriteParam uses 0-1 with 1 being best possible
        compression = Math.max(0, Math.min(compression, 100));
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality((float) compression / 100);
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        encoder.setOutput(ios);
        encoder.write(null, new IIOImage(thumbImage, null, null), param);
        // Closing the image stream flushes it to out without closing out.
        ios.close();
        encoder.dispose();
    }

    /**
     * Get a jpeg file as a BufferedImage.
     *
     * @param in InputStream to load jpeg from
     * @return BufferedImage
     * @throws java.io.IOException If N/A jpeg, not readable.
     */
    public static BufferedImage getJPEG(InputStream in) throws IOException {
        try {
            // ImageIO.read returns null when no reader recognises the data.
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IOException("not a readable image");
            }
            return image;
        } finally {
            // The stream is closed even when decoding fails.
            in.close();
        }
    }

    /**
     * Get a jpeg file as a BufferedImage, closing file.
     *
     * @param f File to load jpeg from
     * @return BufferedImage
     * @throws java.io.IOException If N/A jpeg, not readable.
     */
    public static BufferedImage getJPEG(File f) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(f));
        return getJPEG(in);
    }

    /**
     * Save a GIF to a file.
     *
     * @param image Image to save
     * @param f     File to save to
     * @throws java.io.IOException If can't save image to file.
     */
    public static void saveGif(RenderedImage image, File f) throws IOException {
        OutputStream out = new FileOutputStream(f);
        try {
            saveGif(image, out);
        } finally {
            out.close();
        }
    }

    /**
     * Save a PNG to a file.
     *
     * @param image Image to save
     * @param f     File to save to
     * @throws java.io.IOException If can't save image to file.
     */
    public static void savePng(RenderedImage image, File f) throws IOException {
        // savePng closes the stream it is given, so this file stream is closed whenever the write
        // succeeds.
        savePng(image, new FileOutputStream(f));
    }

    /**
     * Save a GIF to a stream.
     *
     * @param image Image to save
     * @param out   OutputStream to save to
     * @throws java.io.IOException If can't save image to file.
     */
    public static void saveGif(RenderedImage image, OutputStream out) throws IOException {
        // Unlike savePng, this leaves the stream open for the caller to close.
        ImageIO.write(image, "gif", out);
    }

    /**
     * Save a PNG to a stream.
     *
     * @param image Image to save
     * @param out   OutputStream to save to, will be closed
     * @throws java.io.IOException If can't save image to file.
     */
    public static void savePng(RenderedImage image, OutputStream out) throws IOException {
        ImageIO.write(image, "png", out);  // throws IOException
        out.flush();
        out.close();
    }
}
