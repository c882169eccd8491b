/*
 * Keeps an in-memory map of city plans keyed by VillageFaction.centerKey of each village center.
 * It creates plans through CityPlanGenerator and regrows a plan when PopulationCap's effective cap
 * exceeds the stored target, copying built flags from the old plots and roads into the new ones.
 * The road methods walk a segment's parentIndex chain toward the root, then lay it root-first with
 * CityRoadPlanner.layStreet, so each laid tip height becomes its child's start height. Mutating
 * methods call markDirty to flag CityPlanSaveData, and remove, ensurePlan and transferPlan call
 * ensureLoaded before they touch the map.
 */
package com.example.villagerecruits.structures.cityplan;

import com.example.villagerecruits.data.CityPlanSaveData;
import com.example.villagerecruits.economy.PopulationCap;
import com.example.villagerecruits.faction.VillageCenterCluster;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class CityPlanManager {

    private CityPlanManager() {}

    /**
     * One map for every level and caller; a second plan stored for the same center key replaces
     * the first.
     */
    private static final Map<Long, CityPlan> PLANS = new HashMap<>();

    /**
     * Tests the area given by ax, az, half and margin against the plan at center, then against the
     * plans of every other center in the same village cluster, ignoring the plot except. It
     * returns true on the first overlap. With a null factionId, or a faction VillageFactionManager
     * doesn't return, only the own plan is tested.
     */
    public static boolean overlapsAnyVillagePlot(String factionId, BlockPos center,
                                                 com.example.villagerecruits.structures.cityplan.Plot except,
                                                 int ax, int az, int half, int margin) {
        CityPlan own = getByCenter(center);

        if (own != null && own.overlapsOtherPlot(except, ax, az, half, margin)) return true;

        if (factionId != null && center != null) {
            com.example.villagerecruits.faction.VillageFaction f = VillageFactionManager.getFaction(factionId);

            if (f == null) return false;

            for (BlockPos c : VillageCenterCluster.centersOfVillage(f, center)) {
                if (c == null || c.equals(center)) continue;
                CityPlan sibling = getByCenter(c);
                // A sibling center that maps to the same plan object as own is skipped, since own
                // was already tested.
                if (sibling != null && sibling != own
                        && sibling.overlapsOtherPlot(except, ax, az, half, margin)) return true;
            }

            return false;
        }
        return false;
    }

    public static CityPlan getByCenter(BlockPos center) {
        return center == null ? null : PLANS.get(VillageFaction.centerKey(center));
    }

    /**
     * Returns the live map itself, so changes made by callers alter the stored plans and are not
     * flagged for saving.
     */
    public static Map<Long, CityPlan> getAll() { return PLANS; }

    /**
     * Ignores a null plan or center, replaces any plan at that center, and does not call
     * markDirty.
     */
    public static void put(CityPlan plan) {
        if (plan == null || plan.center == null) return;
        PLANS.put(VillageFaction.centerKey(plan.center), plan);
    }

    /**
     * Clears memory only; nothing is flagged for saving.
     */
    public static void reset() { PLANS.clear(); }

    public static void remove(ServerLevel level, BlockPos center) {
        if (center == null) return;
        ensureLoaded(level);
        // Marks dirty only when an entry was actually removed.
        if (PLANS.remove(VillageFaction.centerKey(center)) != null) markDirty(level);
    }

    public static CityPlan ensurePlan(ServerLevel level, VillageFaction faction) {
        if (faction == null) return null;
        return ensurePlan(level, faction, faction.center);
    }

    public static CityPlan ensurePlan(ServerLevel level, VillageFaction faction, BlockPos center) {
        if (faction == null || center == null) return null;
        ensureLoaded(level);
        long key = VillageFaction.centerKey(center);
        // Clamped to at least 1, so a zero or negative cap still yields a one-plot target.
        int targetCap = Math.max(1, PopulationCap.effectiveCap(faction, center));
        CityPlan existing = PLANS.get(key);
        if (existing == null) {
            // New plans draw a fresh seed; growth below reuses existing.seed and passes the
            // existing plan to the generator.
            long seed = level.f_46441_.m_188505_();
            CityPlan fresh = CityPlanGenerator.generate(level, faction.id, center, targetCap, seed);
            PLANS.put(key, fresh);
            markDirty(level);
            return fresh;
        }

        // Plans only grow. With target 6: a cap of 8 regenerates with 8, while a cap of 5 returns
        // the existing plan unchanged, extra plots included.
        if (targetCap > existing.targetPlotCount) {
            CityPlan grown = CityPlanGenerator.generate(level, existing.factionId, center,
                    targetCap, existing.seed, existing);
            carryOver(existing, grown);
            PLANS.put(key, grown);
            markDirty(level);
            return grown;
        }
        return existing;
    }

    /**
     * Matches plots by anchor x/z through anchorKey and roads by endpoint x/z through sameRoad,
     * ignoring the vertical coordinate. Plots and roads with no match keep the flags the generator
     * gave them.
     */
    private static void carryOver(CityPlan oldPlan, CityPlan newPlan) {
        Map<Long, Plot> byAnchor = new HashMap<>();
        for (Plot o : oldPlan.plots) {
            if (o.anchor != null) byAnchor.put(anchorKey(o.anchor), o);
        }
        for (Plot p : newPlan.plots) {
            if (p.anchor == null) continue;
            Plot o = byAnchor.get(anchorKey(p.anchor));
            if (o == null) continue;
            p.built      = o.built;
            p.roadBuilt  = o.roadBuilt;
        }

        for (RoadSegment nr : newPlan.roads) {
            for (RoadSegment or : oldPlan.roads) {
                if (sameRoad(nr, or)) { nr.built = or.built; break; }
            }
        }
    }

    private static long anchorKey(BlockPos anchor) {
        // Packs m_123341_ into the high 32 bits and m_123343_ into the low 32. The mask stops a
        // negative low value from sign-extending over the high half, e.g. (1, -1) gives
        // 0x00000001FFFFFFFF.
        return ((long) anchor.m_123341_() << 32) | (anchor.m_123343_() & 0xffffffffL);
    }

    /**
     * Direction-sensitive: a segment from P to Q does not match one from Q to P.
     */
    private static boolean sameRoad(RoadSegment a, RoadSegment b) {
        return a.a.m_123341_() == b.a.m_123341_() && a.a.m_123343_() == b.a.m_123343_()
                && a.b.m_123341_() == b.b.m_123341_() && a.b.m_123343_() == b.b.m_123343_();
    }

    /**
     * Collects the plot's road and its unbuilt ancestors, stopping at the first built one, then
     * lays them from the ancestor nearest the root down to the plot's own road. It returns true if
     * any segment was laid.
     */
    public static boolean prepareInfrastructure(ServerLevel level, CityPlan plan, Plot plot) {
        boolean did = false;

        RoadSegment road = plan.roadOf(plot);

        java.util.List<RoadSegment> chain = new java.util.ArrayList<>();
        int guard = 0;
        // guard allows at most roads.size()+1 steps, so a parentIndex cycle cannot loop forever;
        // an out-of-range parentIndex ends the chain.
        for (RoadSegment cur = road;
             cur != null && !cur.built && guard++ <= plan.roads.size();
             cur = (cur.parentIndex >= 0 && cur.parentIndex < plan.roads.size()) ? plan.roads.get(cur.parentIndex) : null) {
            chain.add(cur);
        }

        java.util.Map<RoadSegment, Integer> laidTipY = new java.util.HashMap<>();
        // Reverse order lays parents first, so connectStartY finds each parent's tip height in
        // laidTipY.
        for (int i = chain.size() - 1; i >= 0; i--) {
            RoadSegment seg = chain.get(i);
            if (seg.built) continue;
            int startY = connectStartY(level, plan, seg, laidTipY);
            com.example.villagerecruits.structures.cityplan.CityRoadPlanner.LayResult res =
                    new com.example.villagerecruits.structures.cityplan.CityRoadPlanner.LayResult();
            int tipY = com.example.villagerecruits.structures.cityplan.CityRoadPlanner
                    .layStreet(level, plan, seg, startY, res);

            // Stops at the first segment that lays nothing, leaving it and its descendants unbuilt
            // for a later call, so no child is laid past an unlaid parent.
            if (!res.laidAny()) break;
            laidTipY.put(seg, tipY);
            seg.built = true;
            // A false value marks the segment as a ghost road, which relayIncompleteRoads and
            // healGhostRoads revisit.
            seg.laidComplete = res.complete();
            did = true;
        }

        if (did) markDirty(level);
        return did;
    }

    /**
     * Unlike prepareInfrastructure, the chain also takes segments that are built but not
     * laidComplete; the walk ends at the first segment that is both built and complete.
     */
    public static boolean relayIncompleteRoads(ServerLevel level, CityPlan plan, Plot plot) {
        if (plan == null || plot == null) return false;
        RoadSegment road = plan.roadOf(plot);
        if (road == null) return false;
        java.util.List<RoadSegment> chain = new java.util.ArrayList<>();
        int guard = 0;
        for (RoadSegment cur = road;
             cur != null && (!cur.built || !cur.laidComplete) && guard++ <= plan.roads.size();
             cur = (cur.parentIndex >= 0 && cur.parentIndex < plan.roads.size()) ? plan.roads.get(cur.parentIndex) : null) {
            chain.add(cur);
        }
        // An empty chain means the plot's road is already built and completely laid.
        if (chain.isEmpty()) return false;
        boolean did = false;
        java.util.Map<RoadSegment, Integer> laidTipY = new java.util.HashMap<>();
        for (int i = chain.size() - 1; i >= 0; i--) {
            RoadSegment seg = chain.get(i);
            int startY = connectStartY(level, plan, seg, laidTipY);
            com.example.villagerecruits.structures.cityplan.CityRoadPlanner.LayResult res =
                    new com.example.villagerecruits.structures.cityplan.CityRoadPlanner.LayResult();
            int tipY = com.example.villagerecruits.structures.cityplan.CityRoadPlanner
                    .layStreet(level, plan, seg, startY, res);
            if (!res.laidAny()) break;
            laidTipY.put(seg, tipY);
            seg.built        = true;
            seg.laidComplete = res.complete();
            did = true;
        }
        if (did) markDirty(level);
        return did;
    }

    /**
     * Relays up to budget built-but-incomplete segments in list order, and does nothing while
     * RoadGenScheduler, RoadScheduler or RoadPlacer reports work. For example, with budget 2 and
     * roads [A incomplete root, B incomplete child of A, C incomplete], A is healed, then B starts
     * from A's new tip, and C is left for a later call.
     */
    public static int healGhostRoads(ServerLevel level, CityPlan plan, int budget) {
        if (level == null || plan == null || plan.roads.isEmpty() || budget <= 0) return 0;
        if (com.example.villagerecruits.structures.RoadGenScheduler.isBusy()) return 0;
        if (com.example.villagerecruits.structures.RoadScheduler.hasPending()) return 0;
        if (com.example.villagerecruits.structures.RoadPlacer.isBusy()) return 0;
        java.util.Map<RoadSegment, Integer> laidTipY = new java.util.HashMap<>();
        int healed = 0;
        for (int i = 0; i < plan.roads.size() && healed < budget; i++) {
            RoadSegment seg = plan.roads.get(i);
            if (seg == null || !seg.built || seg.laidComplete) continue;
            if (seg.a == null || seg.b == null) continue;

            RoadSegment parent = (seg.parentIndex >= 0 && seg.parentIndex < plan.roads.size())
                    ? plan.roads.get(seg.parentIndex) : null;
            // A child of a still-incomplete parent waits, unless that parent was relaid earlier in
            // this same pass and so has a tip height in laidTipY.
            if (parent != null && !parent.laidComplete && !laidTipY.containsKey(parent)) continue;
            com.example.villagerecruits.structures.cityplan.CityRoadPlanner.LayResult res =
                    new com.example.villagerecruits.structures.cityplan.CityRoadPlanner.LayResult();
            int tipY = com.example.villagerecruits.structures.cityplan.CityRoadPlanner
                    .layStreet(level, plan, seg, connectStartY(level, plan, seg, laidTipY), res);
            if (res.laidAny()) {
                laidTipY.put(seg, tipY);
                seg.laidComplete = res.complete();
                healed++;
            }
        }
        if (healed > 0) markDirty(level);
        return healed;
    }

    /**
     * Counts the built-but-incomplete segments that healGhostRoads looks for.
     */
    public static int ghostRoadCount(CityPlan plan) {
        if (plan == null) return 0;
        int n = 0;
        for (RoadSegment r : plan.roads) if (r != null && r.built && !r.laidComplete) n++;
        return n;
    }

    /**
     * Picks the start height in this order: the parent's tip laid in this pass; centerRoadY when
     * the segment starts at the plan center's x/z; the surface height when m_7232_ accepts ox >> 4
     * and oz >> 4; and otherwise Integer.MIN_VALUE, which layStreet receives unchanged.
     */
    private static int connectStartY(ServerLevel level, CityPlan plan, RoadSegment seg,
                                     java.util.Map<RoadSegment, Integer> laidTipY) {
        RoadSegment parent = (seg.parentIndex >= 0 && seg.parentIndex < plan.roads.size())
                ? plan.roads.get(seg.parentIndex) : null;
        if (parent != null && laidTipY.containsKey(parent)) return laidTipY.get(parent);

        int ox = seg.a.m_123341_(), oz = seg.a.m_123343_();
        // Only x and z are compared, so the center's vertical coordinate does not matter here.
        if (plan.center != null && ox == plan.center.m_123341_() && oz == plan.center.m_123343_())
            return com.example.villagerecruits.structures.cityplan.CityRoadPlanner.centerRoadY(plan.center);
        if (level.m_7232_(ox >> 4, oz >> 4))
            return com.example.villagerecruits.structures.RoadGround.surfaceYNoTrees(level, ox, oz);
        return Integer.MIN_VALUE;
    }

    /**
     * An existing plan keeps its layout and built flags and only its factionId is rewritten;
     * markDirty runs in both branches.
     */
    public static void transferPlan(ServerLevel level, String oldFaction, String newFaction, BlockPos center) {
        if (center == null) return;
        ensureLoaded(level);
        long key = VillageFaction.centerKey(center);
        CityPlan plan = PLANS.get(key);
        if (plan != null) {
            plan.factionId = newFaction;
        } else {
            // Empty plan whose target can never be exceeded, so ensurePlan never regrows it.
            CityPlan frozen = new CityPlan(newFaction, center);
            frozen.targetPlotCount = Integer.MAX_VALUE;
            PLANS.put(key, frozen);
        }
        markDirty(level);
    }

    /**
     * Removes only unbuilt plots whose anchor area fails VRWorldBorder.areaInside; built plots
     * stay whatever their position. The radius is max(width, depth) / 2 with integer division,
     * e.g. width 9 and depth 7 give 4.
     */
    public static boolean pruneOutOfBorderPlots(ServerLevel level, CityPlan plan) {
        if (level == null || plan == null || plan.plots.isEmpty()) return false;
        boolean removed = plan.plots.removeIf(p ->
                !p.built && p.anchor != null
                        && !com.example.villagerecruits.util.VRWorldBorder
                        .areaInside(level, p.anchor.m_123341_(), p.anchor.m_123343_(),
                                Math.max(p.width, p.depth) / 2));
        if (removed) markDirty(level);
        return removed;
    }

    /**
     * Each production site of the plan's faction is checked: its center must share the plan
     * center's >> 4 cell on both axes, and its anchor must not already anchor a plot. The nearest
     * free slot is then rewritten to describe the standing building and marked built.
     */
    private static boolean reconcileWithProductionSites(ServerLevel level, CityPlan plan) {
        if (level == null || plan == null || plan.center == null || plan.factionId == null) return false;
        java.util.Set<Long> anchored = new HashSet<>();
        for (Plot p : plan.plots) if (p.anchor != null) anchored.add(anchorKey(p.anchor));
        boolean changed = false;
        // An identity set, so each Plot object is claimed by at most one site per pass whatever
        // Plot's equals does.
        java.util.Set<Plot> claimed = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (VillageProductionManager.Site site
                : VillageProductionManager.sitesOf(plan.factionId)) {
            if (site == null || site.anchor == null || site.center == null) continue;
            if ((site.center.m_123341_() >> 4) != (plan.center.m_123341_() >> 4)
                    || (site.center.m_123343_() >> 4) != (plan.center.m_123343_() >> 4)) continue;
            if (anchored.contains(anchorKey(site.anchor))) continue;
            Plot slot = slotOf(plan, site.anchor);
            if (slot == null || !claimed.add(slot)) continue;
            int[] wd = com.example.villagerecruits.structures.cityplan.CityPlanGenerator
                    .footprintOf(level, site.anchor, site.structureKey);
            slot.anchor           = site.anchor;
            slot.structureKey     = site.structureKey;
            slot.productionSubtype = site.subtype == null ? slot.productionSubtype
                    : site.subtype.metaSubtype();
            // When footprintOf returns null, the slot keeps its planned width and depth.
            if (wd != null) { slot.width = wd[0]; slot.depth = wd[1]; }
            slot.built = true;
            changed = true;
            LogUtils.getLogger()
                    .info("[VillageRecruits][CityPlan] plot re-anchored onto the building standing on it: "
                            + site.structureKey + " at " + site.anchor
                            + " (plan " + plan.factionId + ")");
        }
        return changed;
    }

    /**
     * Candidates are unbuilt plots with anchor, roadConnect and productionSubtype all set. The
     * site anchor must lie on the same side of roadConnect as the plot's own anchor on each axis
     * (a zero sign matches only zero). The nearest roadConnect by squared distance wins, within
     * 64. For example, roadConnect (0,0) with plot anchor (5,-3) has signs (1,-1): a site at
     * (10,-2) qualifies with d = 104, while one at (-4,-2) does not.
     */
    private static Plot slotOf(CityPlan plan, BlockPos anchor) {
        Plot best = null;
        long bestDist = Long.MAX_VALUE;
        for (Plot p : plan.plots) {
            if (p.built || p.anchor == null || p.roadConnect == null || p.productionSubtype == null) continue;
            int sx = Integer.signum(p.anchor.m_123341_() - p.roadConnect.m_123341_());
            int sz = Integer.signum(p.anchor.m_123343_() - p.roadConnect.m_123343_());
            if (sx != Integer.signum(anchor.m_123341_() - p.roadConnect.m_123341_())
                    || sz != Integer.signum(anchor.m_123343_() - p.roadConnect.m_123343_())) continue;
            // long arithmetic keeps the squares from overflowing int on large coordinate
            // differences.
            long dx = anchor.m_123341_() - p.roadConnect.m_123341_();
            long dz = anchor.m_123343_() - p.roadConnect.m_123343_();
            long d = dx * dx + dz * dz;
            if (d < bestDist) { bestDist = d; best = p; }
        }

        return bestDist <= 64L * 64L ? best : null;
    }

    /**
     * First re-anchors plots to standing production sites. If a tower footprint exists at the
     * center and any plot overlaps a tower of the village (radius max(width, depth) / 2, margin
     * 2), it regenerates the plan with the same target and seed and carries the built flags over.
     * Any throwable returns the plan passed in.
     */
    public static CityPlan reconcileWithTower(ServerLevel level, CityPlan plan) {
        if (level == null || plan == null || plan.center == null || plan.plots.isEmpty()) return plan;

        if (reconcileWithProductionSites(level, plan)) markDirty(level);
        try {
            if (com.example.villagerecruits.structures.TowerFootprint.of(plan.center) == null) return plan;
            java.util.List<Plot> intruding = new java.util.ArrayList<>();
            for (Plot p : plan.plots) {
                if (p.anchor == null) continue;
                if (com.example.villagerecruits.structures.TowerFootprint.overlapsAnyTowerOfVillage(
                        plan.factionId, plan.center,
                        p.anchor.m_123341_(), p.anchor.m_123343_(), Math.max(p.width, p.depth) / 2, 2)) {
                    intruding.add(p);
                }
            }
            if (intruding.isEmpty()) return plan;
            CityPlan fixed = CityPlanGenerator.generate(level, plan.factionId, plan.center,
                    plan.targetPlotCount, plan.seed, plan);
            carryOver(plan, fixed);

            java.util.Set<Long> fixedAnchors = new java.util.HashSet<>();
            for (Plot p : fixed.plots) if (p.anchor != null) fixedAnchors.add(anchorKey(p.anchor));
            int readded = 0;
            for (Plot p : intruding) {
                // Built intruding plots are put back when the new plan has no plot at their
                // anchor, so buildings already standing keep their plot even inside the tower
                // footprint.
                if (!p.built) continue;
                if (fixedAnchors.contains(anchorKey(p.anchor))) continue;
                fixed.plots.add(p);
                readded++;
            }
            PLANS.put(VillageFaction.centerKey(plan.center), fixed);
            markDirty(level);
            LogUtils.getLogger().info(
                    "[village_recruits] Piano di {} rifatto attorno alla torre: {} lotti invadevano l'ingombro, {} gia' costruiti conservati",
                    plan.factionId, intruding.size(), readded);
            return fixed;
        } catch (Throwable t) {
            return plan;
        }
    }

    /**
     * Public alias of markDirty, like setDirty below.
     */
    public static void markDirtyExternal(ServerLevel level) { markDirty(level); }

    private static void markDirty(ServerLevel level) {
        // Any exception or error is swallowed, so the change then stays in memory without being
        // flagged for saving.
        try { CityPlanSaveData.get(store(level)).m_77762_(); } catch (Throwable ignored) {}
    }

    public static void ensureLoaded(ServerLevel level) {
        try { CityPlanSaveData.get(store(level)); } catch (Throwable ignored) {}
    }

    /**
     * Save data is read through the level that m_7654_().m_129783_() returns, falling back to the
     * given level when that is null.
     */
    private static ServerLevel store(ServerLevel level) {
        ServerLevel ow = level.m_7654_().m_129783_();
        return ow != null ? ow : level;
    }

    public static void setDirty(ServerLevel level) { markDirty(level); }
}
