// Stand-in for Minecraft 1.20.1's BlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The extra data of a block at one position. */
public abstract class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEntity(BlockPos pos, BlockState state) { this.pos = pos.m_7949_(); this.state = state; }

    public BlockPos m_58899_() { return pos; }
    public void m_6596_() {}
}
