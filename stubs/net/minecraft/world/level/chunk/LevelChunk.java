// Stand-in for Minecraft 1.20.1's LevelChunk: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column of a level; reads go to the level. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    public BlockState m_8055_(BlockPos p) { return level.m_8055_(p); }
    public BlockEntity m_7702_(BlockPos p) { return level.m_7702_(p); }
    /** getBlockEntities: the block entities inside this chunk by position. */
    public Map<BlockPos, BlockEntity> m_62954_() { return level.blockEntitiesIn(pos); }
}
