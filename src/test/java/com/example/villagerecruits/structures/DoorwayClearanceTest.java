/*
 * Checks that doorway clearance reopens a house entrance that has been walled up from the outside.
 * A one-plot plan is built through the building manager, and the two cells in front of the door
 * are filled. Repeated clearance ticks must then empty those cells while leaving the block beside
 * the doorway in place. The plan, clearance and faction state are all static, so each is reset
 * before use to keep other tests' data out.
 */
package com.example.villagerecruits.structures;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DoorwayClearanceTest {

    @Test
    void blockedDoorwayOfABuiltHouseIsCleared(@TempDir Path dir) {
        ServerLevel level = new MinecraftServer(dir, 0L).m_129783_();
        level.loadChunksAround(BlockPos.f_121853_, 4);
        CityPlanManager.reset();
        DoorwayClearance.reset();
        VillageFactionManager.FACTIONS.clear();
        // The faction centre matches the helper's plan centre at the origin, so the plot belongs
        // to the faction "f" that is registered here.
        VillageFactionManager.FACTIONS.put("f", new VillageFaction("f", new BlockPos(0, 64, 0)));
        Plot p = VillageBuildingManagerTest.plot("f", "house_small", new BlockPos(30, 64, 0), Direction.SOUTH);
        assertTrue(VillageBuildingManager.tryBuildStructure(level, "f", p.anchor));
        // The plot's built flag is set by hand before the clearance pass runs.
        p.built = true;
        // Door at z 3; dirt walls it up from outside.
        for (int y = 64; y <= 65; y++) level.m_7731_(new BlockPos(30, y, 4), Blocks.f_50493_.m_49966_(), 3);
        // Twenty ticks are given; the test checks only the end state, not which tick opens the
        // doorway.
        for (int i = 0; i < 20; i++) DoorwayClearance.tick(level);
        assertTrue(level.m_8055_(new BlockPos(30, 64, 4)).m_60795_());
        assertTrue(level.m_8055_(new BlockPos(30, 65, 4)).m_60795_());
        // The block at x 29, beside the doorway column, is unchanged, so only the two walled cells
        // in front of the door were emptied.
        assertSame(Blocks.f_50705_, level.m_8055_(new BlockPos(29, 64, 3)).m_60734_());
    }
}
