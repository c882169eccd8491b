// Stand-in for Minecraft 1.20.1's ChestBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A chest, with a 27-slot block entity. */
public class ChestBlock extends Block implements EntityBlock {
    public ChestBlock() { super(true, false); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BaseContainerBlockEntity(pos, state) {}; }
}
