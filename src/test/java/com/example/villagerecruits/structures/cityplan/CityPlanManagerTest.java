/*
 * Tests the city plan manager's lifecycle on a seeded level. A plan is drawn, grown by recruit
 * count and technology, and passed between factions. A plan for a centre that had none comes back
 * frozen and empty. Plots that overlap a recorded tower are dropped unless already built, and
 * plots outside the world border are pruned. Streets that were laid across unloaded chunks are
 * tracked as ghost roads, then relaid or healed once their chunks load, with healing held back
 * while the road placer's queue has work.
 */
package com.example.villagerecruits.structures.cityplan;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.RoadPlacer;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.technology.Technology;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CityPlanManagerTest {
    ServerLevel level;
    VillageFaction f;
    final BlockPos center = new BlockPos(0, 64, 0);

    @BeforeEach
    void world(@TempDir Path dir) {
        level = new MinecraftServer(dir, 3L).m_129783_();
        CityPlanManager.reset();
        TowerFootprint.reset();
        RoadPlacer.QUEUE.clear();
        VillageFactionManager.FACTIONS.clear();
        f = new VillageFaction("oakvale", center);
        VillageFactionManager.FACTIONS.put(f.id, f);
    }

    /**
     * Each lot is treated as a square with half the larger side as its radius; for example, width
     * 9 and depth 7 give half 4. The margin is zero, and every lot must also have a street.
     */
    static void assertClear(CityPlan plan) {
        for (Plot p : plan.plots) {
            int ax = p.anchor.m_123341_(), az = p.anchor.m_123343_(), half = Math.max(p.width, p.depth) / 2;
            assertFalse(plan.overlapsOtherPlot(p, ax, az, half, 0), "lots overlap");
            assertFalse(plan.overlapsRoad(ax, az, half, 0), "lot on a street");
            assertNotNull(plan.roadOf(p));
        }
    }

    @Test
    void ensurePlanDrawsGrowsAndTransfers() {
        level.loadChunksAround(center, 6);
        CityPlan plan = CityPlanManager.ensurePlan(level, f);
        assertEquals(8, plan.plots.size());
        assertClear(plan);
        Plot first = plan.nextBuildablePlot();
        first.built = true;
        // Ten recruits add 10 / 2 = 5 lots to the base of 8, which gives the 13 asserted below.
        for (int i = 0; i < 10; i++) f.recruits.add(UUID.randomUUID()); // cap 8 + 10/2
        f.researched.add(Technology.BATTLE_TANKS);
        CityPlan grown = CityPlanManager.ensurePlan(level, f);
        assertEquals(13, grown.plots.size());
        // Growing keeps every earlier plot object, so the built flag on the first plot survives.
        assertTrue(grown.plots.containsAll(plan.plots) && first.built);
        assertClear(grown);
        // Growing with Battle Tanks reserves one lot for the tank factory.
        assertEquals(1, grown.plots.stream().filter(p -> "tank_factory".equals(p.productionSubtype)
                && ProductionSubtype.TANK_FACTORY.structureKey.equals(p.structureKey)).count());
        // A centre without a plan gets a frozen empty one.
        CityPlanManager.transferPlan(level, f.id, "rival", center);
        // The transfer changes the faction id on the same plan object.
        assertEquals("rival", grown.factionId);
        BlockPos other = new BlockPos(300, 64, 0);
        f.additionalCenters.add(other);
        CityPlanManager.transferPlan(level, "x", f.id, other);
        // Here the transfer names a centre that has no plan. ensurePlan then returns an empty plan
        // for it, even though the faction would otherwise get lots.
        assertTrue(CityPlanManager.ensurePlan(level, f, other).plots.isEmpty());
    }

    @Test
    void towerReconcileAndBorderPrune() {
        level.loadChunksAround(center, 6);
        CityPlan plan = CityPlanManager.ensurePlan(level, f);
        // With no tower recorded, reconciling returns the very same plan.
        assertSame(plan, CityPlanManager.reconcileWithTower(level, plan));
        // The tower box starts at -20 and is 41 wide, so it covers x and z -20..20 around the
        // centre.
        TowerFootprint.record(level, center, new BlockPos(-20, 63, -20), new Vec3i(41, 10, 41));
        Plot kept = plan.plots.get(0);
        kept.built = true;
        CityPlan fixed = CityPlanManager.reconcileWithTower(level, plan);
        // Once a tower is recorded, reconciling returns a new plan and registers it under the
        // centre. The built plot stays in it, even where it meets the tower.
        assertNotSame(plan, fixed);
        assertSame(fixed, CityPlanManager.getByCenter(center));
        assertTrue(fixed.plots.contains(kept));
        for (Plot p : fixed.plots) {
            if (p != kept) assertFalse(TowerFootprint.overlapsAnyTowerOfVillage(f.id, center,
                    p.anchor.m_123341_(), p.anchor.m_123343_(), Math.max(p.width, p.depth) / 2, 2));
        }
        level.m_6857_().m_61917_(80); // border at +-40
        assertTrue(CityPlanManager.pruneOutOfBorderPlots(level, fixed));
        assertTrue(fixed.plots.contains(kept));
        // Unbuilt lots must end inside the border; for example, an anchor at x 30 with width 9
        // reaches 30 + 4 = 34 < 40. Built lots are kept wherever they lie.
        for (Plot p : fixed.plots) assertTrue(p.built || Math.abs(p.anchor.m_123341_()) + p.width / 2 < 40
                && Math.abs(p.anchor.m_123343_()) + p.depth / 2 < 40);
    }

    @Test
    void partlyLoadedStreetsAreRelaidAndHealed() {
        // Only chunk (0, 0) is loaded, so the first street can be laid only in part.
        level.loadChunk(0, 0);
        CityPlan plan = CityPlanManager.ensurePlan(level, f);
        Plot a = plan.plots.get(0);
        assertTrue(CityPlanManager.prepareInfrastructure(level, plan, a));
        RoadSegment street = plan.roadOf(a);
        assertTrue(street.built && !street.laidComplete);
        // The partly laid street counts as one ghost road.
        assertEquals(1, CityPlanManager.ghostRoadCount(plan));
        level.loadChunksAround(center, 3);
        assertTrue(CityPlanManager.relayIncompleteRoads(level, plan, a));
        assertTrue(street.laidComplete);
        assertSame(Blocks.f_152481_, level.m_8055_(street.b.m_7918_(0, -1, 0)).m_60734_());
        Plot other = null;
        // This picks a plot whose street differs from the first one.
        for (Plot p : plan.plots) if (plan.roadOf(p) != street) other = p;
        // Shifting by 4 turns a block coordinate into its chunk coordinate; for example, x 20
        // falls in chunk 1.
        level.unloadChunk(other.roadConnect.m_123341_() >> 4, other.roadConnect.m_123343_() >> 4);
        CityPlanManager.prepareInfrastructure(level, plan, other);
        assertEquals(1, CityPlanManager.ghostRoadCount(plan));
        level.loadChunksAround(center, 3);
        RoadPlacer.QUEUE.add(center);
        // While the road placer's queue holds an entry, healing fixes nothing and returns 0.
        assertEquals(0, CityPlanManager.healGhostRoads(level, plan, 4));
        RoadPlacer.QUEUE.clear();
        // Once the queue is empty, healing fixes the one ghost road and the ghost count drops to
        // zero.
        assertEquals(1, CityPlanManager.healGhostRoads(level, plan, 4));
        assertEquals(0, CityPlanManager.ghostRoadCount(plan));
    }
}
