// Stand-in for Minecraft 1.20.1's EntityBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block that carries a block entity, made when the block is set. */
public interface EntityBlock {
    BlockEntity m_142194_(BlockPos pos, BlockState state);
}
