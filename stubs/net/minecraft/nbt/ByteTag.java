// Stand-in for Minecraft 1.20.1's ByteTag: only the members this mod calls.
package net.minecraft.nbt;

/** A byte tag. */
public class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(v, "b"); }
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
    @Override public byte m_7060_() { return 1; }
}
