package com.melsato.analysis;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * For any class which wants to itemise its data as comma separated values.
 */
public interface WriteCSVable {

    /** does the printout */
    public void writeCSV(PrintWriter pw) throws IOException;
}
