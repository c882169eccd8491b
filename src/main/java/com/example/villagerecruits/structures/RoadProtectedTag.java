package com.example.villagerecruits.structures;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Village marker blocks: the spawner that founds a village and the bell at its centre. Roads never
 * pave over them and take their height beside them; demolition clears them around a centre.
 */
public final class RoadProtectedTag {
    private RoadProtectedTag() {}

    private static final Set<String> IDS = Set.of("spawner", "bell");

    public static boolean isProtected(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id != null && "minecraft".equals(id.m_135827_()) && IDS.contains(id.m_135815_());
    }
}
