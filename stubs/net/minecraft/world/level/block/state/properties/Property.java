// Stand-in for Minecraft 1.20.1's Property: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/** A named block-state property with its possible values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public abstract Collection<T> m_6908_();
    /**
     * This stub gives only the name; Minecraft's Property also lists its class and values.
     */
    @Override public String toString() { return name; }
}
