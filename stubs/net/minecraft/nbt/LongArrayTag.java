// Stand-in for Minecraft 1.20.1's LongArrayTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

/** A long array tag; SNBT [L;1L,2L]. */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] m_128851_() { return data; }

    @Override public byte m_7060_() { return TAG_LONG_ARRAY; }
    @Override public Tag m_6426_() { return new LongArrayTag(data.clone()); }
    @Override public String toString() { return Arrays.stream(data).mapToObj(v -> v + "L").collect(Collectors.joining(",", "[L;", "]")); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
