package com.example.villagerecruits.structures;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Ground-height probes for road building. Trees are skipped as if they were air, so a road is never
 * planted on a leaf crown that a terrain heightmap would report as ground.
 */
public final class RoadGround {
    private RoadGround() {}

    /** Cached noise-heightmap ground height for columns in unloaded chunks. Cleared via
     *  {@link #reset()}, and wholesale once it reaches {@link #NOISE_Y_MAX} entries. */
    private static final ConcurrentHashMap<Long, Integer> NOISE_Y = new ConcurrentHashMap<>();
    /**
     * Cap on cached columns. Reaching it empties the whole map instead of evicting single entries,
     * so memory stays bounded and later lookups are simply recomputed.
     */
    private static final int NOISE_Y_MAX = 4096;

    /**
     * Empties only the noise cache; lookups in loaded chunks never touch it.
     */
    public static void reset() { NOISE_Y.clear(); }

    /** Highest non-tree, non-replaceable block at (x,z); falls back to one below the surface when the
     *  whole column is air, replaceable or tree. */
    public static int surfaceYNoTrees(ServerLevel level, int x, int z) {
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        int minY = level.m_141937_();
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, top, z);
        // The loop stops above minY, so the bottom row is never examined.
        for (int y = top; y > minY; y--) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            if (st.m_60795_() || st.m_247087_()) continue;              // skip air / replaceable
            Block b = st.m_60734_();
            if (!isTree(st, b)) return y;                               // non-tree solid = start of ground
        }
        // Reached only when every scanned block was skipped. For example, top 64 gives 63, and the
        // result is clamped so it never goes below minY.
        return Math.max(minY, top - 1);
    }

    /** Blocks carrying a block entity are treated as built, not as natural ground. */
    private static boolean isBuiltNotGround(BlockState st) {
        return st.m_155947_();
    }

    /** Tree blocks: soft blocks plus the two vanilla tree tags. */
    public static boolean isTree(BlockState st, Block b) {
        return RoadSoftTag.isSoft(b) || st.m_204336_(BlockTags.f_13035_) || st.m_204336_(BlockTags.f_13106_);
    }

    /** Height a road should sit at on column (x,z). */
    public static int groundCenterY(ServerLevel level, int x, int z) {
        // Unloaded chunk → noise heightmap from the chunk generator, cached per column.
        if (!level.m_7232_(x >> 4, z >> 4)) {
            // x goes in the high 32 bits and z in the low 32. The mask stops a negative z from
            // sign-extending over x; for example, z = -1 contributes only 0xFFFFFFFF.
            long key = ((long) x << 32) | (z & 0xffffffffL);
            Integer cached = NOISE_Y.get(key);
            if (cached != null) return cached;
            int y = level.m_7726_().m_8481_().m_214096_(x, z, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, level, level.m_7726_().m_214994_());
            // The check runs before the put, so the map never holds more than NOISE_Y_MAX entries
            // after this line.
            if (NOISE_Y.size() >= NOISE_Y_MAX) NOISE_Y.clear();      // crude cap
            NOISE_Y.put(key, y);
            return y;
        }
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        int minY = level.m_141937_();
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y > minY; y--) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            Block b = st.m_60734_();
            // A protected block is itself the road height; natural ground puts the road on top of it.
            if (RoadProtectedTag.isProtected(b)) return y;
            // Air, replaceable, tree, block-entity and non-natural vanilla blocks are all passed
            // over, and the scan continues below them.
            if (!st.m_60795_() && !st.m_247087_() && !isTree(st, b) && !isBuiltNotGround(st)
                    && RoadNaturalTag.isNaturalOrModded(b)) return y + 1;
        }
        // With no qualifying block in the column, the heightmap top is returned unchanged.
        return top;
    }

    /** True when the first non-tree solid at (x,z) is natural, unprotected and not built; also true
     *  when no such block is found. */
    public static boolean surfaceIsNatural(ServerLevel level, int x, int z) {
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        int minY = level.m_141937_();
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y > minY; y--) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            if (st.m_60795_() || st.m_247087_()) continue;
            Block b = st.m_60734_();
            if (isTree(st, b)) continue;
            return RoadNaturalTag.isNaturalOrModded(b) && !RoadProtectedTag.isProtected(b)
                    && !isBuiltNotGround(st);
        }
        // A column with only air, replaceable and tree blocks counts as natural.
        return true;
    }

    /** Topmost water at (x,z), reading down through air and trees; {@code Integer.MIN_VALUE} when any
     *  other block comes first. */
    public static int waterSurfaceY(ServerLevel level, int x, int z) {
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        int minY = level.m_141937_();
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y > minY; y--) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            // Fluid is checked before the air/tree skip, so any block whose fluid state is water
            // ends the scan here.
            if (st.m_60819_().m_205070_(net.minecraft.tags.FluidTags.f_13131_)) return y;
            if (st.m_60795_() || isTree(st, st.m_60734_())) continue;       // air / tree
            return Integer.MIN_VALUE;                                       // other block before any water
        }
        return Integer.MIN_VALUE;
    }

    /** Deck y of a pre-existing bridge at (x,z): the first real block is planks with air, a replaceable
     *  block or water under it. {@code MIN_VALUE} when no bridge there. */
    public static int existingBridgeDeckY(ServerLevel level, int x, int z) {
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        int minY = level.m_141937_();
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y > minY; y--) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            if (st.m_60795_() || st.m_247087_()) continue;
            Block b = st.m_60734_();
            if (isTree(st, b)) continue;
            // A deck is planks that are not resting on solid ground.
            if (st.m_204336_(BlockTags.f_13090_)) {
                BlockState below = level.m_8055_(c.m_7495_());
                // Air, a replaceable block or water under the planks marks a deck. Planks on
                // anything else mean no bridge.
                return below.m_60795_() || below.m_247087_() || below.m_60819_().m_205070_(net.minecraft.tags.FluidTags.f_13131_)
                        ? y : Integer.MIN_VALUE;
            }
            return Integer.MIN_VALUE;   // first real ground = no bridge here
        }
        return Integer.MIN_VALUE;
    }
}
