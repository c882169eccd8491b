/*
 * Drives the auto-builder through server end ticks on one faction. The first tick draws an
 * eight-plot plan and lays the street of the first buildable plot in full, without placing the
 * building yet. After a further 100 ticks, that plot is built, its connector path to the street is
 * laid, and the plan's next buildable plot moves on. The plan, auto-builder and faction statics
 * are reset first, because the builder reads them on every tick.
 */
package com.example.villagerecruits.structures;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.cityplan.RoadSegment;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillageAutoBuilderTest {

    @Test
    void tickPlansLaysStreetsBuildsThenConnects(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir, 7L);
        ServerLevel level = server.m_129783_();
        level.loadChunksAround(BlockPos.f_121853_, 5);
        CityPlanManager.reset();
        VillageAutoBuilder.reset();
        VillageFactionManager.FACTIONS.clear();
        // The assertions below describe the builder's behaviour with this config flag turned off.
        VRConfig.COMMON.CONSTRUCTION_ENABLED.set(false);
        VillageFaction f = new VillageFaction("oakvale", new BlockPos(0, 64, 0));
        f.buildOffset = 1;
        VillageFactionManager.FACTIONS.put(f.id, f);
        // One END-phase event object is reused for every tick.
        TickEvent.ServerTickEvent end = new TickEvent.ServerTickEvent(TickEvent.Phase.END, server);

        VillageAutoBuilder.onServerTick(end); // tick 1: plan, then the first street
        CityPlan plan = CityPlanManager.getByCenter(f.center);
        assertEquals(8, plan.plots.size());
        Plot first = plan.nextBuildablePlot();
        RoadSegment street = plan.roadOf(first);
        assertTrue(street.built && street.laidComplete);
        // The cell just below the street's end point b holds the road block, which shows the
        // street was placed and not only planned.
        assertSame(Blocks.f_152481_, level.m_8055_(street.b.m_7918_(0, -1, 0)).m_60734_());
        assertFalse(first.built);

        for (int i = 0; i < 100; i++) VillageAutoBuilder.onServerTick(end); // tick 101: the building
        assertTrue(first.built && first.roadBuilt);
        assertSame(Blocks.f_50705_, level.m_8055_(first.anchor.m_7918_(first.width / 2, 0, first.depth / 2)).m_60734_());
        // The connector: path from the street edge towards the door.
        BlockPos c = first.roadConnect;
        // sx and sz are the signs of the step from the connect point towards the anchor. For
        // example, an anchor at larger x and equal z gives sx = 1 and sz = 0, so the probe is two
        // blocks from c towards the plot, one below the surface.
        int sx = Integer.signum(first.anchor.m_123341_() - c.m_123341_());
        int sz = Integer.signum(first.anchor.m_123343_() - c.m_123343_());
        assertSame(Blocks.f_152481_, level.m_8055_(c.m_7918_(2 * sx, -1, 2 * sz)).m_60734_());
        // Once the first plot is built it is no longer offered, so the plan hands out a different
        // plot.
        assertNotSame(first, plan.nextBuildablePlot());
    }
}
