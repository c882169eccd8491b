/*
 * Tests the building manager and the worker build paths on plots made by a shared helper. A tank
 * factory plot is built facing its street, checked cell by cell, and registered as a production
 * site with a deposit, a magazine and an inclusive footprint box, while a house registers no site.
 * Water inside the lot refuses a build unless the floor is raised above it. A worker job keeps
 * waiting until its pending materials list is empty and only then places the house.
 */
package com.example.villagerecruits.structures;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;
import com.example.villagerecruits.tanks.TankMagazine;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillageBuildingManagerTest {
    ServerLevel level;

    @BeforeEach
    void world(@TempDir Path dir) {
        level = new MinecraftServer(dir, 0L).m_129783_();
        level.loadChunksAround(BlockPos.f_121853_, 4);
        CityPlanManager.reset();
    }

    /** A plan at the origin with one unbuilt plot whose street lies {@code road} of it. */
    static Plot plot(String faction, String key, BlockPos anchor, Direction road) {
        CityPlan plan = new CityPlan(faction, new BlockPos(0, 64, 0));
        Plot p = new Plot();
        p.anchor = anchor;
        // The connect point is 20 blocks out from the anchor in the road direction; for example,
        // EAST from (30, 64, 0) gives (50, 64, 0).
        p.roadConnect = anchor.m_7918_(road.m_122429_() * 20, 0, road.m_122431_() * 20);
        p.structureKey = key;
        // A null level is accepted here; only the resolved width and depth are copied onto the
        // plot.
        WorkerStructureProvider.Chosen ch = WorkerStructureProvider.resolveForRoad(null, anchor, key, road);
        p.width = ch.width;
        p.depth = ch.depth;
        plan.plots.add(p);
        // The plan is registered so that build calls can find this plot by its anchor.
        CityPlanManager.put(plan);
        return p;
    }

    @Test
    void tankFactoryPlotIsBuiltAndBecomesAProductionSite() {
        Plot p = plot("f", ProductionSubtype.TANK_FACTORY.structureKey, new BlockPos(30, 64, 0), Direction.EAST);
        // The plot belongs to "f", so a build request from another faction at the same anchor
        // fails.
        assertFalse(VillageBuildingManager.tryBuildStructure(level, "someone_else", p.anchor));
        assertTrue(VillageBuildingManager.tryBuildStructure(level, "f", p.anchor));
        // Turned to the street: 31 along x, 20 along z, door in the east wall.
        assertTrue(level.m_8055_(new BlockPos(45, 64, 0)).m_60734_() instanceof DoorBlock);
        // The 31-block run along x is centred on the anchor at x 30, so it spans 15..45. The east
        // door is at x 45 and the west wall at x 15, one above the floor.
        assertSame(Blocks.f_50705_, level.m_8055_(new BlockPos(15, 65, 0)).m_60734_());
        VillageProductionManager.Site s = VillageProductionManager.sitesOf("f").get(0);
        assertEquals(ProductionSubtype.TANK_FACTORY, s.subtype);
        // The site's centre is the plan centre, not the plot anchor.
        assertEquals(new BlockPos(0, 64, 0), s.center);
        assertInstanceOf(Container.class, level.m_7702_(s.deposit));
        assertEquals(s.deposit, VillageProductionManager.depositChestsOf(s.center).get(0));
        assertEquals(1, TankMagazine.magazinesOf(level, new VillageFaction("f", s.center)).size());
        // Footprint containment: x 15..45, z -10..9, floor 63 to roof 71.
        assertTrue(VillageProductionManager.isInsideProductionFootprint(new BlockPos(15, 63, -10)));
        assertTrue(VillageProductionManager.isInsideProductionFootprint(new BlockPos(45, 71, 9)));
        assertFalse(VillageProductionManager.isInsideProductionFootprint(new BlockPos(45, 71, 10)));
        assertFalse(VillageProductionManager.isInsideProductionFootprint(new BlockPos(14, 64, 0)));
        assertFalse(VillageProductionManager.isInsideProductionFootprint(new BlockPos(30, 72, 0)));
        // A house registers no site.
        Plot h = plot("g", "house_small", new BlockPos(-30, 64, 0), Direction.SOUTH);
        assertTrue(VillageBuildingManager.tryBuildStructure(level, "g", h.anchor));
        // The house fronting south has its door 3 blocks south of its anchor, at z 3.
        assertTrue(level.m_8055_(new BlockPos(-30, 64, 3)).m_60734_() instanceof DoorBlock);
        assertTrue(VillageProductionManager.sitesOf("g").isEmpty());
    }

    @Test
    void waterInTheFootprintRefusesTheBuilding() {
        BlockPos at = new BlockPos(30, 64, 0);
        WorkerStructureProvider.Chosen ch = WorkerStructureProvider.resolveKey(level, at, "house_small");
        assertFalse(VillageBuilderManager.wouldPlaceInWater(level, "f", at, ch));
        // The water cell is offset (3, 0, 3) from the anchor, at ground level, inside the lot.
        level.m_7731_(new BlockPos(33, 64, 3), Blocks.f_49990_.m_49966_(), 3);
        assertTrue(VillageBuilderManager.wouldPlaceInWater(level, "f", at, ch));
        // Outside the footprint, or below the ground when the floor is raised, it does not matter.
        assertFalse(VillageBuilderManager.wouldPlaceInWater(level, "f", at.m_7918_(-1, 0, -1), ch));
        ch.groundOverride = 66;
        // With the floor raised to 66, water at 64 lies below the ground and no longer blocks the
        // build.
        assertFalse(VillageBuilderManager.wouldPlaceInWater(level, "f", at, ch));
    }

    @Test
    void constructionJobWaitsForItsMaterialsThenBuilds() {
        // WORKER_JOBS is static and keyed by anchor, so it is cleared to avoid an old job at the
        // same anchor.
        VillageBuilderManager.WORKER_JOBS.clear();
        Plot p = plot("f", "house_small", new BlockPos(30, 64, 0), Direction.SOUTH);
        WorkerStructureProvider.Chosen ch =
                WorkerStructureProvider.resolveForRoad(level, p.anchor, p.structureKey, Direction.SOUTH);
        assertTrue(WorkerBuildDispatcher.dispatch(level, "f", p.anchor, ch));
        // A second dispatch finds the same job still waiting for materials; both calls return
        // true, yet no door has been placed.
        assertTrue(WorkerBuildDispatcher.dispatch(level, "f", p.anchor, ch));
        assertTrue(VillageBuilderManager.hasPendingInstantJob(null, p.anchor));
        assertFalse(level.m_8055_(new BlockPos(30, 64, 3)).m_60734_() instanceof DoorBlock);
        // Emptying the pending list makes the job count as supplied, so the next dispatch places
        // the house and ends the job.
        VillageBuilderManager.WORKER_JOBS.get(p.anchor).pending.clear();
        assertTrue(WorkerBuildDispatcher.dispatch(level, "f", p.anchor, ch));
        assertFalse(VillageBuilderManager.hasPendingInstantJob(null, p.anchor));
        assertTrue(level.m_8055_(new BlockPos(30, 64, 3)).m_60734_() instanceof DoorBlock);
    }
}
