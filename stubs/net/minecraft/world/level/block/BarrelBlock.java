// Stand-in for Minecraft 1.20.1's BarrelBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A barrel, with a 27-slot block entity. */
public class BarrelBlock extends Block implements EntityBlock {
    public BarrelBlock() { super(true, false); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BaseContainerBlockEntity(pos, state) {}; }
}
