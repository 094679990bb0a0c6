package com.melsato.analysis;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * For any class which wants to itemise its data in the screen format.
 */
public interface WriteTextable {

    /** does the printout */
    public void write(PrintWriter pw, FileFormat format, List<String> header) throws IOException;
}
