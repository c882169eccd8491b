// Stand-in for Forge 47's IForgeRegistry: only the members this mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import net.minecraft.resources.ResourceLocation;

/** A registry of blocks, items or entity types: ids both ways. */
public interface IForgeRegistry<V> extends Iterable<V> {
    /** Adds an entry (the stand-in's Blocks/Items/EntityType and other mods' stand-ins call this). */
    V register(ResourceLocation key, V value);
    ResourceLocation getKey(V value);
    V getValue(ResourceLocation key);
    boolean containsKey(ResourceLocation key);
    Collection<V> getValues();
}
