package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.structures.RoadGround;
import com.example.villagerecruits.structures.RoadNaturalTag;
import com.example.villagerecruits.structures.RoadProtectedTag;
import com.example.villagerecruits.structures.RoadSoftTag;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.TreeRemoval;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Paves a plan's streets and lot connectors: dirt path on the natural ground {@link RoadGround}
 * finds, a plank deck over water, never on tower masonry or built ground, and only in loaded chunks.
 * The road climbs or drops at most one block per column.
 */
public final class CityRoadPlanner {
    private CityRoadPlanner() {}

    /** Blocks cleared above the road surface. */
    private static final int HEADROOM = 3;

    /** What one laying pass did: columns now road, and columns left for later (chunk not loaded). */
    public static final class LayResult {
        public int laid, skipped;

        public boolean laidAny() { return laid > 0; }

        public boolean complete() { return laid > 0 && skipped == 0; }
    }

    /** Road surface height at a village centre: the tower's base. */
    public static int centerRoadY(BlockPos center) {
        return TowerFootprint.groundY(center);
    }

    /**
     * Lays the street from {@code seg.a} to {@code seg.b}, starting from road height {@code startY}
     * (MIN_VALUE: unknown). Returns the road height at its last laid column, or {@code startY}.
     */
    public static int layStreet(ServerLevel level, CityPlan plan, RoadSegment seg, int startY, LayResult res) {
        return lay(level, seg.a.m_123341_(), seg.a.m_123343_(), seg.b.m_123341_(), seg.b.m_123343_(),
                RoadSegment.HALF_WIDTH, startY, res);
    }

    /**
     * Lays the path from the lot's street point to the front of the building {@code chosen} stands
     * for. True when every column of it is laid.
     */
    public static boolean layConnector(ServerLevel level, CityPlan plan, Plot plot, WorkerStructureProvider.Chosen chosen) {
        if (plot.anchor == null || plot.roadConnect == null) return false;
        int rx = plot.roadConnect.m_123341_(), rz = plot.roadConnect.m_123343_();
        int dx = plot.anchor.m_123341_() - rx, dz = plot.anchor.m_123343_() - rz;
        boolean alongX = Math.abs(dx) >= Math.abs(dz);
        int reach = (alongX ? Math.abs(dx) - chosen.width / 2 : Math.abs(dz) - chosen.depth / 2) - 1;
        if (reach < 1) return true;                                   // the building fronts on the street
        int sx = alongX ? Integer.signum(dx) : 0, sz = alongX ? 0 : Integer.signum(dz);
        int startY = level.m_7232_(rx >> 4, rz >> 4) ? RoadGround.surfaceYNoTrees(level, rx, rz) : Integer.MIN_VALUE;
        LayResult res = new LayResult();
        lay(level, rx + sx, rz + sz, rx + sx * reach, rz + sz * reach, 0, startY, res);
        return res.complete();
    }

    private static int lay(ServerLevel level, int x0, int z0, int x1, int z1, int halfWidth, int y, LayResult res) {
        int dx = Integer.signum(x1 - x0), dz = Integer.signum(z1 - z0);
        int len = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        for (int i = 0; i <= len; i++) {
            int cx = x0 + dx * i, cz = z0 + dz * i, centreY = Integer.MIN_VALUE;
            for (int w = -halfWidth; w <= halfWidth; w++) {
                int ly = layColumn(level, cx - dz * w, cz + dx * w, y);
                if (ly == Integer.MIN_VALUE) { res.skipped++; continue; }
                res.laid++;
                if (w == 0) centreY = ly;
            }
            if (centreY != Integer.MIN_VALUE) y = centreY;
        }
        return y;
    }

    /** Paves one column next to road height {@code prevY}; returns its road height, MIN_VALUE if not loaded. */
    private static int layColumn(ServerLevel level, int x, int z, int prevY) {
        if (!level.m_7232_(x >> 4, z >> 4)) return Integer.MIN_VALUE;
        int ground = RoadGround.surfaceYNoTrees(level, x, z);
        if (TowerFootprint.isTowerColumnAt(x, z)) return prevY == Integer.MIN_VALUE ? ground : prevY;
        int deck = RoadGround.existingBridgeDeckY(level, x, z);
        if (deck != Integer.MIN_VALUE) return deck;
        int water = RoadGround.waterSurfaceY(level, x, z);
        if (water != Integer.MIN_VALUE) {
            level.m_7731_(new BlockPos(x, water + 1, z), Blocks.f_50705_.m_49966_(), 3);
            clearAbove(level, x, water + 1, z);
            return water + 1;
        }
        if (!RoadGround.surfaceIsNatural(level, x, z)) return ground;  // built or protected: left as it stands
        int y = prevY == Integer.MIN_VALUE ? ground : Math.max(prevY - 1, Math.min(prevY + 1, ground));
        for (int f = ground + 1; f < y; f++) level.m_7731_(new BlockPos(x, f, z), Blocks.f_50493_.m_49966_(), 3);
        level.m_7731_(new BlockPos(x, y, z), Blocks.f_152481_.m_49966_(), 3);
        clearAbove(level, x, y, z);
        return y;
    }

    /** Clears trees, soft blocks, plants and natural ground from the headroom over a road block. */
    private static void clearAbove(ServerLevel level, int x, int y, int z) {
        for (int h = 1; h <= HEADROOM; h++) {
            BlockPos p = new BlockPos(x, y + h, z);
            BlockState st = level.m_8055_(p);
            if (st.m_60795_()) continue;
            if (st.m_155947_() || RoadProtectedTag.isProtected(st.m_60734_())) return;
            if (st.m_247087_() || TreeRemoval.isTreePart(st) || RoadSoftTag.isSoft(st.m_60734_())
                    || RoadNaturalTag.isVanillaNatural(st.m_60734_())) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
            } else return;
        }
    }
}
