// Stand-in for Minecraft 1.20.1's FluidTags: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** Fluid tags; Fluids says which fluids carry each. */
public final class FluidTags {
    private FluidTags() {}

    public static final TagKey<Fluid> f_13131_ = new TagKey<>(new ResourceLocation("water"));
}
