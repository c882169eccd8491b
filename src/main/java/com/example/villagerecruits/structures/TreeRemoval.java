package com.example.villagerecruits.structures;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/** What counts as part of a tree when roads and doorways are cleared. */
public final class TreeRemoval {
    private TreeRemoval() {}

    /** Logs and leaves. */
    public static boolean isTreePart(BlockState state) {
        return state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_);
    }
}
