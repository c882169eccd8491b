// Stand-in for Minecraft 1.20.1's CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/** Named tags; SNBT {key:value,...} with keys sorted. Missing or mistyped keys read as 0 / "" / empty. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    public Tag m_128365_(String k, Tag t) { return tags.put(k, t); }
    public void m_128344_(String k, byte v) { tags.put(k, ByteTag.m_128266_(v)); }
    public void m_128379_(String k, boolean v) { m_128344_(k, (byte) (v ? 1 : 0)); }
    public void m_128405_(String k, int v) { tags.put(k, IntTag.m_128679_(v)); }
    public void m_128356_(String k, long v) { tags.put(k, LongTag.m_128882_(v)); }
    public void m_128359_(String k, String v) { tags.put(k, StringTag.m_129297_(v)); }
    public void m_128385_(String k, int[] v) { tags.put(k, new IntArrayTag(v)); }
    public void m_128388_(String k, long[] v) { tags.put(k, new LongArrayTag(v)); }
    /** putUUID: as four ints, most significant first. */
    public void m_128362_(String k, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        m_128385_(k, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public boolean m_128441_(String k) { return tags.containsKey(k); }
    public boolean m_128403_(String k) { return tags.get(k) instanceof IntArrayTag a && a.m_128648_().length == 4; }
    /**
     * In this stub a value that is not an int array throws ClassCastException, an array shorter
     * than four throws ArrayIndexOutOfBoundsException, and a longer one is read from its first
     * four ints; Minecraft's getUUID throws IllegalArgumentException for any value that is not a
     * four-int array.
     */
    public UUID m_128342_(String k) {
        int[] a = ((IntArrayTag) tags.get(k)).m_128648_();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : IntTag.m_128679_(0); }
    public byte m_128445_(String k) { return num(k).m_7063_(); }
    public boolean m_128471_(String k) { return m_128445_(k) != 0; }
    public int m_128451_(String k) { return num(k).m_7046_(); }
    public long m_128454_(String k) { return num(k).m_7047_(); }
    public String m_128461_(String k) { return tags.get(k) instanceof StringTag s ? s.m_7916_() : ""; }
    public int[] m_128465_(String k) { return tags.get(k) instanceof IntArrayTag a ? a.m_128648_() : new int[0]; }
    public long[] m_128467_(String k) { return tags.get(k) instanceof LongArrayTag a ? a.m_128851_() : new long[0]; }
    public CompoundTag m_128469_(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getList(key, elementType): a new empty list when absent or of another element type. */
    public ListTag m_128437_(String k, int type) {
        return tags.get(k) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type) ? l : new ListTag();
    }
    public void m_128473_(String k) { tags.remove(k); }
    public Set<String> m_128431_() { return tags.keySet(); }

    @Override public byte m_7060_() { return TAG_COMPOUND; }
    @Override public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (String k : new TreeSet<>(tags.keySet())) {
            if (b.length() > 1) b.append(',');
            b.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.m_129303_(k)).append(':').append(tags.get(k));
        }
        return b.append('}').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
