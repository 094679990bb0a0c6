/*
 * Keeps reusable buffers for building display images: a lookup table, an int pixel buffer and the
 * image wrapping that buffer. Each getter reuses what it holds while the request still fits and
 * allocates anew otherwise, so callers of the same cache share and overwrite the same arrays.
 */
package com.melsato.analysis.image;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

// -----------------------NOT THREAD SAFE------------------------

public final class ImageScratchCache
{
    private int[] lut;
    private DataBufferInt dataBuffer;
    private BufferedImage image;

    /**
     * Grows only: the table is replaced when shorter than maxRaw + 1, and it may be longer than
     * asked; old entries remain, so the caller must fill every slot it reads.
     */
    public int[] getPixelLut( final int maxRaw )
    {
        final int lutSize = maxRaw + 1;
        if ( lut == null || lut.length < lutSize ) {
            lut = new int[ lutSize ];
        }
        return lut;
    }

    /**
     * Reuses the buffer only when its length equals numPixels exactly, so a smaller frame after a
     * larger one also gets a new buffer.
     */
    public DataBufferInt getDataBuffer( final int numPixels )
    {
        if ( isNewDataBufferRequired( dataBuffer, numPixels ) ) {
            final int[] data = new int[ numPixels ];
            dataBuffer = new DataBufferInt( data, data.length );
        }
        return dataBuffer;
    }

    /**
     * The image is built once and then returned while the buffer and dimensions stay the same; a
     * frame with different dimensions or a new buffer gets a new image.
     */
    public BufferedImage getImage( final SampleModel sampleModel,
                                   final ColorModel colorModel,
                                   final DataBuffer dataBuffer )
    {
        // Only buffer identity and width/height are checked; a different sample or color model
        // with the same buffer and size still returns the cached image.
        if ( image == null || image.getRaster().getDataBuffer() != dataBuffer
             || image.getWidth() != sampleModel.getWidth() || image.getHeight() != sampleModel.getHeight() ) {
            final WritableRaster raster =
                    Raster.createWritableRaster( sampleModel,
                                                 dataBuffer,
                                                 new Point( 0, 0 ) );
            //noinspection UseOfObsoleteCollectionType
            image = new BufferedImage( colorModel,
                                       raster,
                                       false,
                                       new Hashtable() );
        }
        return image;
    }

    private static boolean isNewDataBufferRequired( final DataBufferInt dataBuffer,
                                                    final int numPixels )
    {
        if ( dataBuffer == null ) {
            return true;
        }
        final int[] data = dataBuffer.getData();
        return data.length != numPixels;
    }
}
