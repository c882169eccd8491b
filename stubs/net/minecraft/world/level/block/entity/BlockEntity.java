// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The extra data of a block at one position. */
public abstract class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    /** Set by the level when the block entity is placed. */
    protected Level level;

    protected BlockEntity(BlockPos pos, BlockState state) { this.pos = pos.m_7949_(); this.state = state; }

    public BlockPos m_58899_() { return pos; }
    public BlockState m_58900_() { return state; }
    public Level m_58904_() { return level; }
    public void m_142339_(Level level) { this.level = level; }
    public void m_6596_() {}
}
