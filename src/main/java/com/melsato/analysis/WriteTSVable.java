package com.melsato.analysis;

import com.melsato.collections.registry.FileFilterPlugin;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * For any class which wants to itemise its data as tab separated values.
 */
public interface WriteTSVable {

    /** does the printout */
    void writeTSV(PrintWriter pw) throws IOException;
    
    /**
     * Selects the output format that writeTSV is expected to use.
     */
    void setSelectedOutputFormat(FileFilterPlugin selectedOutputFormat);
        
}
