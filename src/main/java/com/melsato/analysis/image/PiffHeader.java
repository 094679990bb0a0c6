/*
 * Holds the fields at the start of a frame file, read in order as bits per pixel, width and
 * height; PiffUtils checks them before reading pixels.
 */
package com.melsato.analysis.image;

import com.melsato.analysis.gui.util.FileUtil;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PiffHeader
{
    private final int bitsPerPixel;
    private final int width;
    private final int height;

    public PiffHeader( final RandomAccessFile ris )
            throws IOException
    {
        // Reads from the stream's current position, so the file pointer must sit at the start of
        // the header.
        bitsPerPixel = FileUtil.readIntLittleEndian( ris );
        width = FileUtil.readIntLittleEndian( ris );
        height = FileUtil.readIntLittleEndian( ris );
    }

    public int getBitsPerPixel()
    {
        return bitsPerPixel;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    @Override
    public String toString()
    {
        return "PiffHeader[width=" + width +
               ", height=" + height +
               ", bitsPerPixel=" + bitsPerPixel +
               ']';
    }
}
