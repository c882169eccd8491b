// Stand-in for Minecraft 1.20.1's IntArrayTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

/** An int array tag; SNBT [I;1,2,3]. */
public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] m_128648_() { return data; }

    @Override public byte m_7060_() { return TAG_INT_ARRAY; }
    @Override public Tag m_6426_() { return new IntArrayTag(data.clone()); }
    @Override public String toString() { return Arrays.stream(data).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]")); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
