/*
 * Holds one axis tick's int value and label; both fields are public and mutable.
 */
package com.melsato.analysis.plot;

public class AxisTick
{
    public int value;
    public String label;

    public AxisTick( final int pvalue,
                     final String label )
    {
        value = pvalue;
        this.label = label;
    }

    @Override
    public String toString()
    {
        return "AxisTick[" +
               "value=" + value +
               ",label=" + label +
               ']';
    }
}
