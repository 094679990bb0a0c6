/*
 * Reads frame files: getHeader parses the leading header, and fillPixels checks it against the
 * file and decodes the first two bytes of each pixel as a little-endian 16-bit value. Checked
 * exceptions are rethrown as RuntimeException, so callers see only unchecked failures.
 */
package com.melsato.analysis.image;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class PiffUtils
{
    public PiffHeader getHeader( final File file )
    {
        try {
            // The file is closed in finally even when header parsing fails; any exception,
            // including a missing file, is wrapped.
            final RandomAccessFile randomAccessFile = new RandomAccessFile( file, "r" );
            try {
                return new PiffHeader( randomAccessFile );
            } finally {
                randomAccessFile.close();
            }
        } catch ( Exception e ) {
            throw new RuntimeException( e );
        }
    }

    public void fillPixels( final PiffHeader header,
                            final File file,
                            final int[] pixels )
    {
        try {
            fillPixelsUnsafe( header, file, pixels );
        } catch ( IOException ioe ) {
            throw new RuntimeException( ioe );
        }
    }

    private static void fillPixelsUnsafe( final PiffHeader header,
                                          final File file,
                                          final int[] pixels )
            throws IOException
    {
        final int width = header.getWidth();
        final int height = header.getHeight();
        final int bytesPerPixel = header.getBitsPerPixel() / 8;

        // At least 16 bits per pixel are required because every pixel consumes two bytes; a
        // bitsPerPixel of 20 truncates to 2 bytes.
        if ( width < 0 || height < 0 || bytesPerPixel < 2 ) {
            throw new IOException( "Invalid image header: " + header );
        }

        // The products are taken in long so that large sizes cannot wrap: 50000 x 50000 is 2.5
        // billion, above Integer.MAX_VALUE, and is rejected rather than read.
        final long numPixelsLong = (long) width * (long) height;
        final long dataCacheSizeLong = numPixelsLong * bytesPerPixel;
        if ( numPixelsLong > pixels.length
             || dataCacheSizeLong > Integer.MAX_VALUE
             || dataCacheSizeLong > file.length() - 12 ) {
            throw new IOException( "Image dimensions do not match data: " + header );
        }

        final int numPixels = (int) numPixelsLong;

        float progPercent = 0.0f;
        final int progTenth = numPixels / 10;
        int nextProg = progTenth;

        final int dataCacheSize = (int) dataCacheSizeLong;
        // With 3 or more bytes per pixel the bytes above the low two are skipped.
        final byte[] raw = new byte[ dataCacheSize ];

        final DataInputStream inputStream = new DataInputStream( new FileInputStream( file ) );
        try {
            // Skips the 12-byte header that getHeader parsed separately.
            inputStream.skipBytes( 12 );
            inputStream.readFully( raw );

            int rawIndex = 0;
            for ( int i = 0; i < numPixels; i++ ) {
                // Bytes 0x34 then 0x12 give 0x1234; the masks undo the sign extension of Java
                // bytes, so a byte of 0xff stays 255.
                final int lowByte = 255 & raw[ rawIndex++ ];
                final int highByte = 65280 & ( raw[ rawIndex++ ] << 8 );
                pixels[ i ] = lowByte | highByte;
                rawIndex += bytesPerPixel - 2;

                if ( i == nextProg ) {
                    progPercent += 0.1f;
                    nextProg += progTenth;
                }
            }
        } finally {
            inputStream.close();
        }
    }
}
