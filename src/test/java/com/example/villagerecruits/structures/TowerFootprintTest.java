/*
 * Exercises the static tower footprint registry, the road ground probes and the natural-block tag
 * on one loaded chunk. A 3×3 pad is placed and recorded as a tower. Column, under-tower and ground
 * queries are then checked against it, along with overlap tests for the village's own and chained
 * centres. Single columns are then built up to check tree skipping, water surface, bridge decks
 * and how placed versus natural blocks are told apart.
 */
package com.example.villagerecruits.structures;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TowerFootprintTest {

    /**
     * Writes the block's default state with update flag 3, the same flag every test here uses for
     * direct placement.
     */
    static void set(ServerLevel level, int x, int y, int z, Block b) { level.m_7731_(new BlockPos(x, y, z), b.m_49966_(), 3); }

    @Test
    void towerPrintClusterGroundProbesAndNaturalTag(@TempDir Path dir) {
        ServerLevel level = new MinecraftServer(dir, 0L).m_129783_();
        level.loadChunk(0, 0);
        TowerFootprint.reset();
        VillageFactionManager.FACTIONS.clear();
        for (int x = 3; x <= 5; x++) for (int z = 3; z <= 5; z++) set(level, x, 64, z, Blocks.f_50069_);
        BlockPos c = new BlockPos(4, 64, 4);
        // The recorded box starts at c offset by (-2, 0, -2) and is 5 wide, so it spans x and z
        // 2..6. Only x and z 3..5 hold placed blocks, so (5, 66, 5) is a tower column and the box
        // corner (2, 66, 2) is not.
        TowerFootprint.record(level, c, c.m_7918_(-2, 0, -2), new Vec3i(5, 8, 5));
        assertTrue(TowerFootprint.isTowerColumn(new BlockPos(5, 66, 5)));
        assertFalse(TowerFootprint.isTowerColumn(new BlockPos(2, 66, 2))); // an empty corner
        // A cell two below the recorded base at y 64 still counts as under the tower.
        assertTrue(TowerFootprint.isUnderTower(new BlockPos(4, 62, 4)));
        assertEquals(64, TowerFootprint.groundY(c));
        // A centre chained within the village radius counts; a far one does not.
        VillageFaction f = new VillageFaction("f", c);
        f.additionalCenters.add(new BlockPos(60, 64, 4));
        f.additionalCenters.add(new BlockPos(200, 64, 4));
        VillageFactionManager.FACTIONS.put("f", f);
        // The plain check near x 48 misses the tower at x 4. The village-wide check for faction
        // "f" finds an overlap at the same spot, and the call at x 188 does not.
        assertFalse(TowerFootprint.overlapsTower(c, 48, 4, 2, 2));
        assertTrue(TowerFootprint.overlapsAnyTowerOfVillage("f", c, 48, 4, 2, 2));
        assertFalse(TowerFootprint.overlapsAnyTowerOfVillage("f", c, 188, 4, 2, 2));
        for (int y = 64; y <= 66; y++) set(level, 10, y, 10, Blocks.f_49999_);
        set(level, 10, 67, 10, Blocks.f_50050_);
        // The stacked column at (10, 10) is skipped by surfaceYNoTrees, which reports 63 beneath
        // it. groundCenterY gives 64 there, and also at (100, 100), which lies outside the one
        // loaded chunk.
        assertEquals(63, RoadGround.surfaceYNoTrees(level, 10, 10));
        assertEquals(64, RoadGround.groundCenterY(level, 10, 10));
        assertEquals(64, RoadGround.groundCenterY(level, 100, 100));
        set(level, 12, 64, 12, Blocks.f_50705_);
        // A placed block on top makes the column's surface count as not natural.
        assertFalse(RoadGround.surfaceIsNatural(level, 12, 12));
        set(level, 14, 63, 14, Blocks.f_49990_);
        assertEquals(63, RoadGround.waterSurfaceY(level, 14, 14));
        // With water at 63 and nothing above it, no bridge deck exists and the sentinel
        // Integer.MIN_VALUE is returned; a block at 64 over the water then reads as a deck at 64.
        assertEquals(Integer.MIN_VALUE, RoadGround.existingBridgeDeckY(level, 14, 14));
        set(level, 14, 64, 14, Blocks.f_50705_);
        assertEquals(64, RoadGround.existingBridgeDeckY(level, 14, 14));
        assertTrue(RoadNaturalTag.isVanillaNatural(Blocks.f_50440_));
        assertFalse(RoadNaturalTag.isNaturalOrModded(Blocks.f_50705_));
        Block modded = new Block(true, false);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("othermod", "rock"), modded);
        // A block registered under a namespace other than the game's own counts through the modded
        // branch, even though it is not one of the vanilla natural blocks.
        assertTrue(RoadNaturalTag.isNaturalOrModded(modded));
    }
}
