// Stand-in for Minecraft 1.20.1's GameRules: only the members this mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** The server's game rules. */
public class GameRules {
    public static final Key<BooleanValue> f_46133_ = new Key<>("keepInventory", false);

    private final Map<Key<BooleanValue>, BooleanValue> booleans = new HashMap<>();

    public BooleanValue m_46170_(Key<BooleanValue> key) { return booleans.computeIfAbsent(key, k -> new BooleanValue(k.byDefault)); }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
    /** Plain stand-in setter. */
    public void set(Key<BooleanValue> key, boolean value) { m_46170_(key).value = value; }

    /** A rule's id and default. */
    public static final class Key<T> {
        private final String id;
        private final boolean byDefault;
        Key(String id, boolean byDefault) { this.id = id; this.byDefault = byDefault; }
        @Override public String toString() { return id; }
    }

    /** A boolean rule's value. */
    public static class BooleanValue {
        private boolean value;
        BooleanValue(boolean value) { this.value = value; }
        public boolean m_46223_() { return value; }
    }
}
