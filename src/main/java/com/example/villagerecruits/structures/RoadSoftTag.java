package com.example.villagerecruits.structures;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Bulky growth that is neither log nor leaves: roads treat it like a tree (not ground) and clear it,
 * doorways sweep it away, demolition removes it.
 */
public final class RoadSoftTag {
    private RoadSoftTag() {}

    private static final Set<String> IDS = Set.of("brown_mushroom_block", "red_mushroom_block", "mushroom_stem",
            "cactus", "sugar_cane", "bamboo", "vine", "cocoa", "pumpkin", "melon", "cobweb", "sweet_berry_bush");

    public static boolean isSoft(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id != null && "minecraft".equals(id.m_135827_()) && IDS.contains(id.m_135815_());
    }
}
