/*
 * Pairs a decoded pixel array with its header so that pixels can be looked up by (x, y).
 */
package com.melsato.analysis.image;

public class ImageData
{
    private final int[] pixels;
    private final PiffHeader header;

    public ImageData( final int[] pPixels,
                      final PiffHeader pHeader )
    {
        pixels = pPixels;
        header = pHeader;
    }

    public int[] getPixels()
    {
        return pixels;
    }

    /**
     * Reads in row-major order: with width 640, (10, 2) maps to index 2 * 640 + 10 = 1290; any
     * coordinate outside the header's bounds yields 0 instead of throwing.
     */
    public int getPixel( final int px,
                         final int py )
    {
        final int width = getWidth();
        final int height = getHeight();
        if ( px >= 0 && py >= 0 && px < width && py < height ) {
            return pixels[ (py * width) + px ];
        }
        return 0;
    }

    int getWidth()
    {
        return header.getWidth();
    }

    int getHeight()
    {
        return header.getHeight();
    }
}
