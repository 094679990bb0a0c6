package com.melsato.io.csv;

import java.io.Writer;

import au.com.bytecode.opencsv.CSVWriter;

/**
 * CSV writer over a caller's writer. Each row reaches the writer as soon as it is written, so rows
 * may be interleaved with direct writes; do not close it, that would close the caller's writer.
 */
public class CSVWriterWrapper extends CSVWriter
{
    public CSVWriterWrapper(Writer writer, char separator)
    {
        // The opencsv default quote and escape characters apply; only the separator is chosen
        // here.
        super(writer, separator);
    }
}
