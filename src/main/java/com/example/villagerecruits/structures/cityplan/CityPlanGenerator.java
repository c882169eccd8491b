package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.RoadGround;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;
import com.example.villagerecruits.util.VRWorldBorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Lays a village centre out as four streets leaving the centre, lengthened one segment at a time,
 * with lots on both sides, until the plan holds its target lot count. Deterministic from the seed:
 * growing a plan replays the same draw and keeps the lots it already has.
 */
public final class CityPlanGenerator {
    private CityPlanGenerator() {}

    /** Segment length, lot pitch along a street, clear gap between street and lot, gap between lots. */
    private static final int SEGMENT = 24, PITCH = 12, SETBACK = 2, MARGIN = 2;
    /** Segments per street at most; lot side when the lot has no known structure. */
    private static final int MAX_RINGS = 8, DEFAULT_SIDE = 9;
    private static final int[][] ARMS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};

    public static CityPlan generate(ServerLevel level, String factionId, BlockPos center, int target, long seed) {
        return generate(level, factionId, center, target, seed, null);
    }

    /** As above, keeping the streets of {@code existing} and its lots that stay clear of the village towers. */
    public static CityPlan generate(ServerLevel level, String factionId, BlockPos center, int target, long seed,
                                    CityPlan existing) {
        CityPlan plan = new CityPlan(factionId, center);
        plan.seed = seed;
        plan.targetPlotCount = target;
        int prio = 0;
        if (existing != null) {
            plan.roads.addAll(existing.roads);
            for (Plot p : existing.plots) {
                if (p.anchor == null || TowerFootprint.overlapsAnyTowerOfVillage(factionId, center,
                        p.anchor.m_123341_(), p.anchor.m_123343_(), Math.max(p.width, p.depth) / 2, MARGIN)) continue;
                plan.plots.add(p);
                prio = Math.max(prio, p.priority + 1);
            }
        }
        List<String> keys = new ArrayList<>();
        for (WorkerStructureProvider.Candidate c : WorkerStructureProvider.candidates(level, center)) {
            if (c.category != WorkerStructureProvider.Category.PRODUCTION && StructureMetaStore.isVerified(c.key)) keys.add(c.key);
        }
        // A faction with Battle Tanks and no tank factory yet reserves the first lot that can hold one.
        String factory = TechAccess.isActive(VillageFactionManager.getFaction(factionId), Technology.BATTLE_TANKS)
                && VillageProductionManager.sitesOf(factionId).isEmpty() ? ProductionSubtype.TANK_FACTORY.structureKey : null;
        for (CityPlan cp : CityPlanManager.getAll().values()) {
            for (Plot p : cp.plots) if (p.productionSubtype != null && Objects.equals(factionId, cp.factionId)) factory = null;
        }
        Random rnd = new Random(seed);
        int[] order = {0, 1, 2, 3};
        for (int i = 3; i > 0; i--) {
            int j = rnd.nextInt(i + 1), t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        int[] tip = {-1, -1, -1, -1};
        int y = center.m_123342_();
        for (int ring = 1; ring <= MAX_RINGS && plan.plots.size() < target; ring++) {
            for (int k = 0; k < 4 && plan.plots.size() < target; k++) {
                int dx = ARMS[order[k]][0], dz = ARMS[order[k]][1];
                BlockPos a = center.m_7918_(dx * SEGMENT * (ring - 1), 0, dz * SEGMENT * (ring - 1));
                BlockPos b = center.m_7918_(dx * SEGMENT * ring, 0, dz * SEGMENT * ring);
                int idx = -1;
                for (int i = 0; i < plan.roads.size() && idx < 0; i++) {
                    if (plan.roads.get(i).a.equals(a) && plan.roads.get(i).b.equals(b)) idx = i;
                }
                if (idx < 0) {
                    plan.roads.add(new RoadSegment(a, b, tip[k]));
                    idx = plan.roads.size() - 1;
                }
                tip[k] = idx;
                for (int along = PITCH / 2; along < SEGMENT; along += PITCH) {
                    for (int side = -1; side <= 1; side += 2) {
                        // Drawn for every slot, taken or not, so a regrown plan repeats the same draw.
                        String drawn = keys.isEmpty() ? null : keys.get(rnd.nextInt(keys.size()));
                        for (String key : factory != null ? new String[] {factory, drawn} : new String[] {drawn}) {
                            if (plan.plots.size() >= target) break;
                            int[] wd = footprintOf(level, center, key);
                            // A lot beside a north-south street faces east or west: its footprint turns.
                            int w = wd == null ? DEFAULT_SIDE : wd[dx != 0 ? 0 : 1];
                            int d = wd == null ? DEFAULT_SIDE : wd[dx != 0 ? 1 : 0];
                            int half = Math.max(w, d) / 2, px = -dz * side, pz = dx * side;
                            int off = RoadSegment.HALF_WIDTH + SETBACK + 1 + half;
                            int sx = a.m_123341_() + dx * along, sz = a.m_123343_() + dz * along;
                            int ax = sx + px * off, az = sz + pz * off;
                            if (plan.overlapsOtherPlot(null, ax, az, half, MARGIN) || plan.overlapsRoad(ax, az, half, MARGIN)
                                    || TowerFootprint.overlapsAnyTowerOfVillage(factionId, center, ax, az, half, MARGIN)
                                    || CityPlanManager.overlapsAnyVillagePlot(factionId, center, null, ax, az, half, MARGIN)
                                    || !VRWorldBorder.areaInside(level, ax, az, half)) continue;
                            Plot p = new Plot();
                            p.anchor = new BlockPos(ax, RoadGround.groundCenterY(level, ax, az), az);
                            p.roadConnect = new BlockPos(sx + px * RoadSegment.HALF_WIDTH, y, sz + pz * RoadSegment.HALF_WIDTH);
                            p.width = w;
                            p.depth = d;
                            p.structureKey = key;
                            if (key != null && key.equals(factory)) {
                                p.productionSubtype = ProductionSubtype.TANK_FACTORY.metaSubtype();
                                factory = null;
                            }
                            p.priority = prio++;
                            p.roadIndex = idx;
                            plan.plots.add(p);
                            break;
                        }
                    }
                }
            }
        }
        return plan;
    }

    /** Footprint {width, depth} of {@code key} as built at {@code anchor}, door south; null for an unknown key. */
    public static int[] footprintOf(ServerLevel level, BlockPos anchor, String key) {
        WorkerStructureProvider.Chosen ch = key == null ? null : WorkerStructureProvider.resolveKey(level, anchor, key);
        return ch == null ? null : new int[] {ch.width, ch.depth};
    }
}
