package com.example.villagerecruits.structures;

import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** The building works of a village: the boxes its tower and buildings stand in. */
public final class VillageFireProtection {

    private VillageFireProtection() {}

    /** The village (faction and centre) whose works cover a position. */
    public record FootOwner(String factionId, BlockPos center) {}

    /** Blocks of slack below and above a building's floor-to-roof span. */
    private static final int Y_SLACK = 4;
    /** Wall height assumed for a plot whose structure is unknown. */
    private static final int DEFAULT_HEIGHT = 8;

    /**
     * Boxes {minX, minY, minZ, maxX, maxY, maxZ} of the centre's tower, its built
     * plots and its production sites that have no plot.
     */
    public static List<int[]> worksBoxesForCenter(ServerLevel level, BlockPos center) {
        List<int[]> out = new ArrayList<>();
        if (center == null) return out;
        TowerFootprint.Print t = TowerFootprint.of(center);
        if (t != null) {
            out.add(new int[] { t.minX(), t.baseY() - Y_SLACK, t.minZ(),
                    t.minX() + t.sizeX() - 1, t.baseY() + t.sizeY(), t.minZ() + t.sizeZ() - 1 });
        }
        Set<Long> covered = new HashSet<>();
        CityPlanManager.ensureLoaded(level);
        CityPlan plan = CityPlanManager.getByCenter(center);
        if (plan != null) {
            for (Plot p : plan.plots) {
                if (!p.built || p.anchor == null) continue;
                WorkerStructureProvider.Candidate c = WorkerStructureProvider.candidate(p.structureKey);
                out.add(box(p.anchor, p.width, p.depth, c == null ? DEFAULT_HEIGHT : c.height));
                covered.add(columnKey(p.anchor));
            }
        }
        for (VillageProductionManager.Site s : VillageProductionManager.allSites()) {
            if (s.center == null || (s.center.m_123341_() >> 4) != (center.m_123341_() >> 4)
                    || (s.center.m_123343_() >> 4) != (center.m_123343_() >> 4)) continue;
            if (covered.add(columnKey(s.anchor))) out.add(box(s.anchor, s.width, s.depth, s.height));
        }
        return out;
    }

    private static int[] box(BlockPos anchor, int width, int depth, int height) {
        int x0 = anchor.m_123341_() - width / 2, z0 = anchor.m_123343_() - depth / 2;
        return new int[] { x0, anchor.m_123342_() - Y_SLACK, z0,
                x0 + Math.max(1, width) - 1, anchor.m_123342_() + height + Y_SLACK, z0 + Math.max(1, depth) - 1 };
    }

    private static long columnKey(BlockPos p) {
        return ((long) p.m_123341_() << 32) | (p.m_123343_() & 0xffffffffL);
    }
}
