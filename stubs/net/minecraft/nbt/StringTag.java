// Stand-in for Minecraft 1.20.1's StringTag: only the members this mod calls.
package net.minecraft.nbt;

/** A string tag; SNBT is the string in double quotes. */
public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }
    public static StringTag m_129297_(String v) { return new StringTag(v); }

    public static String m_129303_(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value; }
    @Override public String toString() { return m_129303_(value); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
