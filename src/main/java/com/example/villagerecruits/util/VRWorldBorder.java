package com.example.villagerecruits.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.border.WorldBorder;

/** Checks against the level's world border and build height. */
public final class VRWorldBorder {
    private VRWorldBorder() {}

    /** Whether the square of half-edge {@code half} around (x, z) lies wholly inside the border. */
    public static boolean areaInside(ServerLevel level, int x, int z, int half) {
        WorldBorder border = level.m_6857_();
        return border.m_61937_(new BlockPos(x - half, 0, z - half))
                && border.m_61937_(new BlockPos(x + half, 0, z + half));
    }

    /** Whether a block may be placed at {@code pos}: inside the border and the build height. */
    public static boolean canBuildAt(ServerLevel level, BlockPos pos) {
        return !level.m_151570_(pos) && level.m_6857_().m_61937_(pos);
    }
}
