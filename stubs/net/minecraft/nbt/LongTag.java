// Stand-in for Minecraft 1.20.1's LongTag: only the members this mod calls.
package net.minecraft.nbt;

/** A long tag. */
public class LongTag extends NumericTag {
    private LongTag(long v) { super(v, "L"); }
    public static LongTag m_128882_(long v) { return new LongTag(v); }
    @Override public byte m_7060_() { return 4; }
}
