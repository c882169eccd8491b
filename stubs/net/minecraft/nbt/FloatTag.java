// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag: only the members this mod calls.
package net.minecraft.nbt;

/** A float tag. */
public class FloatTag extends NumericTag {
    private FloatTag(float v) { super(v, "f"); }
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
    @Override public byte m_7060_() { return 5; }
}
