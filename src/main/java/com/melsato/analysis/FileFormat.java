/*
 * Lists the export formats and gives each its column delimiter; PNG gets null, so callers must
 * check before using it.
 */
package com.melsato.analysis;

public enum FileFormat {
    
    PlainText, TSV, CSV, PNG;
    
    public static final String TAB = "\t";
    public static final String COMMA = ",";
    public static final String WHITESPACE = "   ";
    
    public String getDelimiter() {
        
        if (this == TSV) {
            return TAB;
        } else if (this == CSV) {
            return COMMA;
        } else if (this == PlainText) {
            return WHITESPACE;
        } else {
            return null;
        }
       
    }
    
}
