// Stand-in for Minecraft 1.20.1's IntTag: only the members this mod calls.
package net.minecraft.nbt;

/** An int tag. */
public class IntTag extends NumericTag {
    private IntTag(int v) { super(v, ""); }
    public static IntTag m_128679_(int v) { return new IntTag(v); }
    @Override public byte m_7060_() { return 3; }
}
