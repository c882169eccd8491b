// Stand-in for Minecraft 1.20.1's Block: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/** A block type: its collision, replaceability, tags and state properties. */
public class Block {
    /** Plain stand-in fields: whether the block has a collision shape / can be replaced by placing another. */
    public final boolean collision, replaceable;
    /** Plain stand-in field: the block tags this block carries (filled by Blocks). */
    public final Set<TagKey<Block>> tags = new HashSet<>();
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new java.util.HashMap<>();
    private BlockState defaultState;

    public Block(boolean collision, boolean replaceable, Property<?>... properties) {
        this.collision = collision;
        this.replaceable = replaceable;
        this.properties = List.of(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.m_6908_().iterator().next());
        defaultState = stateOf(values);
    }

    /** Plain stand-in hook (BlockState.setValue uses it): the one state with these property values. */
    public BlockState stateOf(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, new LinkedHashMap<>(values)));
    }

    /** Plain stand-in accessor: the state properties, in order. */
    public List<Property<?>> properties() { return properties; }
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    @Override public String toString() { return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}"; }
}
