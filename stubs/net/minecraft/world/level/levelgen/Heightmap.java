// Stand-in for Minecraft 1.20.1's Heightmap: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/** Column heights: one above the highest block each type counts. */
public class Heightmap {
    private static final Predicate<BlockState> NOT_AIR = s -> !s.m_60795_();
    private static final Predicate<BlockState> MOTION = s -> s.m_60734_().collision || !s.m_60819_().m_76178_();

    /** The heightmap kinds, each with the blocks it counts. */
    public enum Types {
        WORLD_SURFACE_WG(NOT_AIR), WORLD_SURFACE(NOT_AIR), OCEAN_FLOOR_WG(s -> s.m_60734_().collision),
        OCEAN_FLOOR(s -> s.m_60734_().collision), MOTION_BLOCKING(MOTION),
        MOTION_BLOCKING_NO_LEAVES(MOTION.and(s -> !s.m_204336_(BlockTags.f_13035_)));

        private final Predicate<BlockState> counts;
        Types(Predicate<BlockState> counts) { this.counts = counts; }

        public Predicate<BlockState> m_64299_() { return counts; }
    }
}
