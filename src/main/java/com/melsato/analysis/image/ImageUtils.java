/*
 * Turns raw frame files into viewable images. getImageData has PiffUtils read a header and fill a
 * caller-supplied pixel array. getImage maps those raw values through a grey lookup table into an
 * ARGB image built in an ImageScratchCache. Helpers then fit the result into a size while keeping
 * its aspect ratio, rescale it with bicubic interpolation and encode it as JPEG.
 */
package com.melsato.analysis.image;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImageUtils
{
    /**
     * Reader for headers and pixel data; getImageData relies on it for all file access.
     */
    private final PiffUtils piffUtils;

    public ImageUtils( final PiffUtils pPiffUtils )
    {
        piffUtils = pPiffUtils;
    }

    /**
     * Opens the file twice, once for the header and once for the pixels; pixels must hold at least
     * width * height entries or PiffUtils rejects the file, and the returned ImageData keeps this
     * same array.
     */
    public ImageData getImageData( final File file,
                                   final int[] pixels )
    {
        final PiffHeader header = piffUtils.getHeader( file );
        piffUtils.fillPixels( header, file, pixels );
        return new ImageData( pixels, header );
    }

    public ImageData getImageData( final File file )
    {
        throw new RuntimeException();
    }

    /**
     * With numSteps 255 the display range is 0 to 254: raw 500 or below becomes 0, raw 1000 or
     * above becomes 254, and raw 750 lands at 750 * 0.508 - 254 = 127.
     */
    public BufferedImage getImage( final ImageData imageData,
                                   final ImageScratchCache scratchCache )
    {
        // Use pretty good autoscale parameters.
        return getImage( 500, 1000, 255, imageData, scratchCache );
    }

    /**
     * Maps raw 16-bit values linearly from [min, max] to [0, numSteps - 1] through a 65536-entry
     * table, then builds an opaque grey image in the shared scratch buffers; the returned image is
     * overwritten by the next call of the same size that uses the same cache.
     */
    public BufferedImage getImage( final int min,
                                   final int max,
                                   final int numSteps,
                                   final ImageData imageData,
                                   final ImageScratchCache scratchCache )
    {

        final double displayMax = numSteps - 1;
        final double displayMin = 0.0;
        final double imageMin = min;
        // Equal min and max would divide by zero below, so the range is widened to one unit: min =
        // max = 100 with 256 steps gives contrast 255 and brightness -25500, turning raw 100 into
        // 0.
        final double imageMax = max == min ? max + 1 : max;

        final double contrast = (displayMax - displayMin) / (imageMax - imageMin);
        // Together contrast and brightness define the line display = contrast * raw + brightness,
        // which passes through (imageMin, displayMin) and (imageMax, displayMax).
        final double brightness = (displayMin * imageMax - displayMax * imageMin) / (imageMax - imageMin);
        // Raw values outside [min, max] take the line's endpoints, which work out to 0 and
        // numSteps - 1.
        final short minInt = (short) ( contrast * min + brightness );
        final short maxInt = (short) ( contrast * imageMax + brightness );

        final int[] pixels = imageData.getPixels();
        // PiffUtils decodes two bytes per pixel, so raw values fall in 0 to 65535 and index this
        // table directly.
        final int[] lut = scratchCache.getPixelLut( 0xffff );

        double contrastContribution = 0.0;
        // Builds the whole table even if most raw values fall outside [min, max];
        // contrastContribution equals i * contrast, accumulated by addition as i advances.
        for ( int i = 0; i <= 0xffff; i++ ) {
            // i: raw pixel value
            // newPixInt: display pixel value
            final int newPixInt;
            if ( i > max ) {
                newPixInt = maxInt;
            } else if ( i < min ) {
                newPixInt = minInt;
            } else {
                // The cast truncates toward zero, so a value of 126.9 becomes 126.
                newPixInt = (int) ( contrastContribution + brightness );
            }
            // Packs an opaque grey pixel: -16777216 is 0xff000000, full alpha, and the grey value
            // is repeated in red, green and blue, so 127 gives 0xff7f7f7f.
            lut[ i ] = -16777216 + ( newPixInt << 16 ) + ( newPixInt << 8 ) + newPixInt;
            contrastContribution += contrast;
        }

        // The size comes from the header, not from pixels.length, because the caller's array may
        // be larger than the frame.
        final int numPixels = imageData.getWidth() * imageData.getHeight();
        final DataBufferInt dataBuffer = scratchCache.getDataBuffer( numPixels );
        final int[] intData = dataBuffer.getData();

        for ( int i = 0; i < numPixels; i++ ) {
            intData[ i ] = lut[ pixels[ i ] ];
        }

        // The masks match the packed layout written above, with red, green and blue in the low
        // three bytes and alpha in the top byte, the same layout as
        // DirectColorModel.getRGBdefault.
        final SampleModel sampleModel =
                new SinglePixelPackedSampleModel( DataBuffer.TYPE_INT,
                                                  imageData.getWidth(),
                                                  imageData.getHeight(),
                                                  new int[] { 0x00ff0000,
                                                              0x0000ff00,
                                                              0x000000ff,
                                                              0xff000000 } );
        final ColorModel colorModel =
                DirectColorModel.getRGBdefault();
        // Reuses the cached image when the buffer and size are unchanged, so repeated frames of
        // one size share one BufferedImage.
        return scratchCache.getImage( sampleModel, colorModel, dataBuffer );
    }

    /**
     * Stretches to exactly the given size with no aspect handling; pair it with
     * getConstrainedPreservingAspect. image.getType() must not be TYPE_CUSTOM, which the
     * BufferedImage constructor rejects.
     */
    public BufferedImage getScaledImage( final Dimension size,
                                         final BufferedImage image )
    {
        final BufferedImage scaled = new BufferedImage( size.width, size.height, image.getType() );
        final Graphics2D g = scaled.createGraphics();
        g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC );
        g.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
        g.drawImage( image, 0, 0, size.width, size.height, null );
        g.dispose();
        return scaled;
    }

    /**
     * Returns d itself when it already fits; otherwise it scales by the side that overflows more.
     * Fitting 800x400 into 400x300, the aspect 2.0 exceeds 1.33, so the factor is 400/800 = 0.5,
     * giving 400x200.
     */
    public Dimension getConstrainedPreservingAspect( final Dimension constraint,
                                                     final Dimension d )
    {
        if ( d.width <= constraint.width && d.height <= constraint.height ) {
            return d;
        } else {
            final double dAspect =
                    d.getWidth() / d.getHeight();
            final double constraintAspect =
                    constraint.getWidth() / constraint.getHeight();
            final double scaleFactor;
            if ( dAspect > constraintAspect ) {
                scaleFactor = constraint.getWidth() / d.getWidth();
            } else {
                scaleFactor = constraint.getHeight() / d.getHeight();
            }
            // The casts truncate, so a scaled side of 299.7 becomes 299.
            return new Dimension( (int) ( scaleFactor * d.width ),
                                  (int) ( scaleFactor * d.height ) );
        }
    }

    public void writeJpeg( final BufferedImage image,
                           final OutputStream outputStream )
    {
        try {
            // JPEG takes no alpha channel, so the opaque pixels are copied to an RGB image first.
            final BufferedImage rgb = new BufferedImage( image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB );
            final Graphics2D g = rgb.createGraphics();
            g.drawImage( image, 0, 0, null );
            g.dispose();
            // ImageIO.write returns false when no registered writer handles the format; that case
            // and any IOException surface as an unchecked RuntimeException.
            if ( !ImageIO.write( rgb, "jpg", outputStream ) ) {
                throw new IOException( "No JPEG writer for " + rgb );
            }
        } catch ( IOException ioe ) {
            throw new RuntimeException( ioe );
        }
    }

    private static int selectInt( final int[] values,
                                  final int k )
    {
        int leftPartitionIndex = 0;
        int rightPartitionIndex = values.length - 1;

        boolean done = false;
        while ( !done ) {
            // done condition
            if ( rightPartitionIndex <= leftPartitionIndex + 1 ) {
                // 2 leftover elements to consider
                if ( rightPartitionIndex == leftPartitionIndex + 1 ) {
                    if ( values[ rightPartitionIndex ] < values[ leftPartitionIndex ] ) {
                        swap( values, leftPartitionIndex, rightPartitionIndex );
                    }
                }
                done = true;
                continue;
            }

            {
                // median-of-three: move the middle element next to LHS,
                // then order LHS, MID and RHS so that LHS <= MID <= RHS

                // select the partition middle.
                final int midPartitionIndex = ( leftPartitionIndex + rightPartitionIndex ) / 2;
                swap( values, midPartitionIndex, leftPartitionIndex + 1 );

                // compare lhs and rhs and make lhs <= rhs
                if ( values[ leftPartitionIndex ] > values[ rightPartitionIndex ] ) {
                    swap( values, leftPartitionIndex, rightPartitionIndex );
                }

                // sort mid and rhs and make mid <= rhs
                if ( values[ leftPartitionIndex + 1 ] > values[ rightPartitionIndex ] ) {
                    swap( values, leftPartitionIndex + 1, rightPartitionIndex );
                }

                // after this block, lhs <= mid <= rhs
                if ( values[ leftPartitionIndex ] > values[ leftPartitionIndex + 1 ] ) {
                    swap( values, leftPartitionIndex, leftPartitionIndex + 1 );
                }
            }

            // partition around mid: move left up to a value >= mid and right
            // down to a value <= mid, swap them and repeat until the pointers
            // cross; then put mid in its final place at right and narrow the
            // range to the side that holds k

            int leftIterIndex = leftPartitionIndex + 1;
            int rightIterIndex = rightPartitionIndex;
            final int partitionValue = values[ leftPartitionIndex + 1 ];

            while ( true ) {
                while ( values[ ++leftIterIndex ] < partitionValue ) {
                }
                while ( values[ --rightIterIndex ] > partitionValue ) {
                }

                if ( rightIterIndex < leftIterIndex ) {
                    // done iterating, need final swap/partition & select
                    values[ leftPartitionIndex + 1 ] = values[ rightIterIndex ];
                    values[ rightIterIndex ] = partitionValue;

                    if ( rightIterIndex >= k ) {
                        rightPartitionIndex = rightIterIndex - 1;
                    }

                    if ( rightIterIndex <= k ) {
                        leftPartitionIndex = leftIterIndex;
                    }
                    break;
                } else {
                    // swap and iterate again
                    swap( values, leftIterIndex, rightIterIndex );
                }
            }
        }
        return values[ k ];
    }

    private static void swap( final int[] values,
                              final int lhs,
                              final int rhs )
    {
        final int temp = values[ lhs ];
        values[ lhs ] = values[ rhs ];
        values[ rhs ] = temp;
    }
}
