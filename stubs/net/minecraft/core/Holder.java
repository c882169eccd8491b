// Stand-in for Minecraft 1.20.1's Holder: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** A registry entry: its value and, for a registered one, its key. */
public interface Holder<T> {
    Optional<ResourceKey<T>> m_203543_();

    /** A registered entry. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
    }
}
