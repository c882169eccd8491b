// Stand-in for Minecraft 1.20.1's ChunkGenerator: only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** The flat generator: stone below y=60, dirt 60..62, grass_block at 63, air above. */
public class ChunkGenerator {
    /** Plain stand-in hook: the generated block at height y (the same in every column). */
    public BlockState stateAt(int y) {
        return (y < 60 ? Blocks.f_50069_ : y < 63 ? Blocks.f_50493_ : y == 63 ? Blocks.f_50440_ : Blocks.f_50016_).m_49966_();
    }

    /** getBaseHeight: one above the highest generated block the heightmap counts. */
    public int m_214096_(int x, int z, Heightmap.Types type, Level level, RandomState random) {
        for (int y = level.m_151558_() - 1; y >= level.m_141937_(); y--) if (type.m_64299_().test(stateAt(y))) return y + 1;
        return level.m_141937_();
    }
}
