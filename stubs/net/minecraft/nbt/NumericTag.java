// Stand-in for Minecraft 1.20.1's NumericTag: only the members this mod calls.
package net.minecraft.nbt;

/** A number tag; SNBT is the number with its type suffix. */
public abstract class NumericTag implements Tag {
    protected final Number value;
    private final String suffix;

    protected NumericTag(Number value, String suffix) { this.value = value; this.suffix = suffix; }

    public int m_7046_() { return value.intValue(); }
    public long m_7047_() { return value.longValue(); }
    public byte m_7063_() { return value.byteValue(); }

    @Override public Tag m_6426_() { return this; }
    @Override public String toString() { return value + suffix; }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
