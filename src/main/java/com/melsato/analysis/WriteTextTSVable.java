package com.melsato.analysis;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Any class which can print itself to a tsv and raw text file format.
 */
public interface WriteTextTSVable extends WriteTSVable {

    /** does the printout */
    void writeText(PrintWriter pw) throws IOException;

}
