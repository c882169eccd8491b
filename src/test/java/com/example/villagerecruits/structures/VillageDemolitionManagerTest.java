/*
 * Tests village demolition from start to finish on a built tank factory. Starting a demolition at
 * once removes the plan, the faction centre and the production sites. It queues exactly one job,
 * even when started twice. Ticks then raze the footprint while leaving the ground below it, and a
 * server stop in the middle of the job is also exercised.
 */
package com.example.villagerecruits.structures;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.data.VillageDemolitionData;
import com.example.villagerecruits.events.RecruitVillageEvents;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillageDemolitionManagerTest {

    @Test
    void startWipesTheVillageAtOnceAndTheTickRazesItsBuildings(@TempDir Path dir) {
        ServerLevel level = new MinecraftServer(dir, 0L).m_129783_();
        level.loadChunksAround(BlockPos.f_121853_, 4);
        CityPlanManager.reset();
        VillageFactionManager.FACTIONS.clear();
        BlockPos center = new BlockPos(0, 64, 0);
        VillageFaction f = new VillageFaction("f", center);
        VillageFactionManager.FACTIONS.put("f", f);
        Plot p = VillageBuildingManagerTest.plot("f", ProductionSubtype.TANK_FACTORY.structureKey,
                new BlockPos(30, 64, 0), Direction.SOUTH);
        assertTrue(VillageBuildingManager.tryBuildStructure(level, "f", p.anchor));
        // The plot is flagged built by hand before the demolition starts.
        p.built = true;

        VillageDemolitionManager.startDemolition(level, center, "f");
        assertNull(CityPlanManager.getByCenter(center));
        assertNull(f.center);
        assertTrue(VillageProductionManager.allSites().isEmpty());
        VillageDemolitionData data = VillageDemolitionData.get(level);
        assertEquals(1, data.jobs.size());
        VillageDemolitionManager.startDemolition(level, center, "f");
        // Starting again at the same centre does not add a second job.
        assertEquals(1, data.jobs.size());

        VillageDemolitionManager.tick(level);
        // A single tick already changes the floor cell at the lot's corner (39, 63, 15).
        assertSame(Blocks.f_50652_, level.m_8055_(new BlockPos(39, 63, 15)).m_60734_());
        // The server-stopping handler runs while the job is still open; afterwards the chunk query
        // at (0, 0) must return false.
        new RecruitVillageEvents().onServerStopping(new ServerStoppingEvent(level.m_7654_()));
        assertFalse(level.m_8602_(0, 0, false), "the centre chunk is saved forced");
        // The loop stops as soon as the job list empties, with 400 ticks as an upper bound.
        for (int i = 0; i < 400 && !data.jobs.isEmpty(); i++) VillageDemolitionManager.tick(level);
        assertTrue(data.jobs.isEmpty());
        // These positions are the lot's floor corner, an outer wall, a wall corner above the
        // floor, and the roof at 71; all must be empty.
        for (BlockPos gone : new BlockPos[] { new BlockPos(20, 63, -15), new BlockPos(30, 64, 15),
                new BlockPos(39, 66, 15), new BlockPos(30, 71, 0) })
            assertTrue(level.m_8055_(gone).m_60795_(), gone.toString());
        // The block at y 62, below the floor, is left as it was.
        assertSame(Blocks.f_50493_, level.m_8055_(new BlockPos(30, 62, 0)).m_60734_());
    }
}
