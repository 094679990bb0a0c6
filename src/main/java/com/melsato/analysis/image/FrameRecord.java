/*
 * Immutable holder pairing a frame's name and file with an int step; toString reports the name
 * with only the file's base name, not its full path.
 */
package com.melsato.analysis.image;

import java.io.File;

public class FrameRecord
{
    private final String name;
    private final File file;
    private final int step;

    public FrameRecord( final String pName,
                        final File pFile,
                        final int pStep )
    {
        name = pName;
        file = pFile;
        step = pStep;
    }

    public String getName()
    {
        return name;
    }

    public int getStep()
    {
        return step;
    }

    public File getFile()
    {
        return file;
    }

    @Override
    public String toString()
    {
        return "FrameRecord[" + name + ',' + file.getName() + ']';
    }
}
