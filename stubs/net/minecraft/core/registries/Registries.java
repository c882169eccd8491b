// Stand-in for Minecraft 1.20.1's Registries: only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** Keys of the registries. */
public final class Registries {
    private Registries() {}

    public static final ResourceKey<Registry<StructureSet>> f_256998_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure_set"));
}
