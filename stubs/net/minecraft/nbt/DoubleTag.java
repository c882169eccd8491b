// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.DoubleTag: only the members this mod calls.
package net.minecraft.nbt;

/** A double tag. */
public class DoubleTag extends NumericTag {
    private DoubleTag(double v) { super(v, "d"); }
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
    @Override public byte m_7060_() { return 6; }
}
