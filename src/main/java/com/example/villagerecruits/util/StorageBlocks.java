package com.example.villagerecruits.util;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Which containers never count as village storage. */
public final class StorageBlocks {

    private StorageBlocks() {}

    /** Vanilla containers that move, burn or brew their contents on their own. */
    private static final Set<String> DENIED = Set.of("hopper", "dropper", "dispenser",
            "furnace", "blast_furnace", "smoker", "brewing_stand");

    /** True for a denied container block: the machine containers above and every shulker box
     *  (its contents leave with it). */
    public static boolean isDeniedContainer(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (id == null || !"minecraft".equals(id.m_135827_())) return false;
        String path = id.m_135815_();
        return DENIED.contains(path) || path.endsWith("shulker_box");
    }
}
