// Stand-in for Minecraft 1.20.1's Fluid: only the members this mod calls.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

/** A fluid type with the tags it carries. */
public class Fluid {
    final Set<TagKey<Fluid>> tags;
    private final FluidState state = new FluidState(this);

    Fluid(Set<TagKey<Fluid>> tags) { this.tags = tags; }

    public FluidState m_76145_() { return state; }
}
