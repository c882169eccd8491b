/*
 * Tests that production sites, worker jobs, demolition jobs and city plans survive a save and a
 * restart from the same world folder. Each kind of state is created in memory and saved with
 * saveAll. The in-memory copies are then cleared. A second server on the same folder is brought up
 * by one END tick through the events handler, and every field is compared with what was written,
 * with plans loaded only when ensureLoaded is called.
 */
package com.example.villagerecruits.structures.production;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.data.VillageDemolitionData;
import com.example.villagerecruits.events.RecruitVillageEvents;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanGenerator;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillageProductionManagerTest {

    @Test
    void sitesJobsPlansAndDemolitionsComeBackFromTheWorldFolder(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir, 0L);
        ServerLevel level = server.m_129783_();
        CityPlanManager.reset();
        VillageBuilderManager.WORKER_JOBS.clear();
        // The arguments are the anchor, the village centre, the faction, the structure key, width
        // 31, depth 20, height 8 and the deposit position.
        VillageProductionManager.Site s = new VillageProductionManager.Site(new BlockPos(30, 64, 0),
                new BlockPos(0, 64, 0), "f", ProductionSubtype.TANK_FACTORY.structureKey, 31, 20, 8,
                new BlockPos(16, 64, 0));
        s.guardPosts.add(new BlockPos(46, 64, 1));
        VillageProductionManager.register(level, s);
        BlockPos slot = new BlockPos(-30, 64, 0);
        assertTrue(WorkerBuildDispatcher.dispatch(level, "f", slot,
                WorkerStructureProvider.resolveKey(level, slot, "house_small")));
        // The demolition job holds a single box of six ints, which must come back element for
        // element.
        VillageDemolitionData.get(level).jobs.add(new VillageDemolitionData.Job(5, 6, "f",
                new java.util.ArrayList<>(List.of(new int[] { 1, 2, 3, 4, 5, 6 }))));
        VillageDemolitionData.get(level).m_77762_();
        // A three-plot plan with seed 5, with one plot marked built and one road marked complete,
        // so both flags must persist.
        CityPlan plan = CityPlanGenerator.generate(level, "f", s.center, 3, 5L);
        plan.plots.get(1).built = true;
        plan.roads.get(0).laidComplete = true;
        CityPlanManager.put(plan);
        CityPlanManager.markDirtyExternal(level);
        // After the save, the static maps are cleared so that any values found later can only have
        // come from disk.
        server.saveAll();
        VillageBuilderManager.WORKER_JOBS.clear();
        CityPlanManager.reset();

        MinecraftServer again = new MinecraftServer(dir, 0L);
        // One END tick through the events handler on the new server is enough to restore the sites
        // and worker jobs checked below.
        new RecruitVillageEvents().onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, again));
        VillageProductionManager.Site back = VillageProductionManager.allSites().get(0);
        assertEquals(ProductionSubtype.TANK_FACTORY, back.subtype);
        assertEquals(List.of(s.anchor, s.center, s.deposit, new BlockPos(46, 64, 1)),
                List.of(back.anchor, back.center, back.deposit, back.guardPosts.get(0)));
        assertEquals(List.of(31, 20, 8), List.of(back.width, back.depth, back.height));
        VillageBuilderManager.WorkerJob job = VillageBuilderManager.WORKER_JOBS.get(slot);
        assertEquals("house_small", job.structureKey);
        // The pending stacks must still total 49 + 2 × 12 × 3 + 49 = 49 + 72 + 49 = 170 items
        // after the reload.
        assertEquals(49 + 2 * 12 * 3 + 49, job.pending.stream().mapToInt(st -> st.m_41613_()).sum());
        VillageDemolitionData.Job d = VillageDemolitionData.get(again.m_129783_()).jobs.get(0);
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, d.boxes.get(0));
        // Plans are not restored by the tick; they come back only when ensureLoaded is called.
        CityPlanManager.ensureLoaded(again.m_129783_());
        CityPlan pb = CityPlanManager.getByCenter(s.center);
        Plot p = plan.plots.get(1), q = pb.plots.get(1);
        assertEquals(List.of(5L, 3, plan.roads.size(), true, p.anchor, p.roadConnect, p.structureKey, p.width, p.roadIndex),
                List.of(pb.seed, pb.plots.size(), pb.roads.size(), pb.roads.get(0).laidComplete, q.anchor,
                        q.roadConnect, q.structureKey, q.width, q.roadIndex));
        // The built flag is restored per plot: the second plot is built, the first is not.
        assertTrue(q.built && !pb.plots.get(0).built);
    }
}
