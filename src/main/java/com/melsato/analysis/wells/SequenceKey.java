package com.melsato.analysis.wells;

/**
 * A key sequence searched for at the start of the reads: a short handle (name) and the key bases
 * (fullName).
 */
public class SequenceKey
{
    /**
     * Kind of key; the declaration order is the order of the key lists.
     */
    public enum Type
    {
        /**
         * The constant names are printed as they stand in labels and toString, so renaming one
         * changes the text users see.
         */
        library, control
    }

    private final Type type;
    private final String name;
    private final String fullName;

    public SequenceKey(Type type, String name, String fullName)
    {
        this.type = type;
        this.name = name;
        this.fullName = fullName;
    }

    public Type getType()
    {
        return type;
    }

    /**
     * The key's handle, which identifies it among the keys.
     */
    public String getName()
    {
        return name;
    }

    /**
     * The key bases, e.g. TCAG.
     */
    public String getFullName()
    {
        return fullName;
    }

    /**
     * Text for labels and radio buttons, e.g. "TCAG (library)".
     */
    public String getFullNameLabel()
    {
        return fullName + " (" + type + ")";
    }

    @Override
    public String toString()
    {
        // For example, type library, name L and bases TCAG give "library key L = TCAG".
        return type + " key " + name + " = " + fullName;
    }
}
