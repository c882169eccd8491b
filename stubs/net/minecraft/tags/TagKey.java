// Stand-in for Minecraft 1.20.1's TagKey: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** The id of a tag of blocks, fluids, ...; members are listed by the tagged objects themselves. */
public final class TagKey<T> {
    private final ResourceLocation location;

    TagKey(ResourceLocation location) { this.location = location; }

    @Override public String toString() { return "TagKey[" + location + "]"; }
}
