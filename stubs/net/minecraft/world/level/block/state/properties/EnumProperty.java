// Stand-in for Minecraft 1.20.1's EnumProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

/** A property over enum values. */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    public EnumProperty(String name, Class<T> type) { this(name, List.of(type.getEnumConstants())); }
    protected EnumProperty(String name, List<T> values) { super(name); this.values = values; }

    @Override public Collection<T> m_6908_() { return values; }
}
