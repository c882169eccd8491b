/*
 * Tests the hole scanner on a hand-dug trench in one loaded chunk. A trench column is recognised
 * as a seed, and a fill plan lists the air cells from the bottom up, honours an exclusion
 * predicate and turns into a cap when its third argument is small. Cells at or below solid ground,
 * away from the trench, or under a roof stop counting. The fill block is chosen from the chunk's
 * biome.
 */
package com.example.villagerecruits.structures.repair;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HoleScannerTest {

    @Test
    void trenchIsSeededPlannedFlushAndFilledByBiome(@TempDir Path dir) {
        ServerLevel level = new MinecraftServer(dir, 0L).m_129783_();
        level.loadChunk(0, 0);
        // A trench three deep: columns x 5, z 4..6, dug down to the dirt at 60.
        for (int z = 4; z <= 6; z++) for (int y = 61; y <= 63; y++) level.m_7731_(new BlockPos(5, y, z), Blocks.f_50016_.m_49966_(), 3);
        assertTrue(HoleScanner.isSeed(level, 5, 4));
        assertFalse(HoleScanner.isSeed(level, 10, 10));
        List<HoleScanner.FillCell> cells = HoleScanner.planFill(level, 5, 4, 8, p -> false);
        assertEquals(9, cells.size());
        assertEquals(new BlockPos(5, 61, 4), cells.get(0).pos());
        // The plan runs from the bottom up: index 0 is at y 61 and index 8, the last, at y 63.
        assertEquals(63, cells.get(8).pos().m_123342_());
        assertSame(Blocks.f_50493_, cells.get(0).state().m_60734_());
        // Excluding the z 6 column removes its three cells, so 9 - 3 = 6 remain.
        assertEquals(6, HoleScanner.planFill(level, 5, 4, 8, p -> p.m_123343_() == 6).size());
        // With 1 as the third argument, the first planned cell starts at y 62 instead of 61.
        assertEquals(62, HoleScanner.planFill(level, 5, 4, 1, p -> false).get(0).pos().m_123342_()); // deep: a cap
        assertTrue(HoleScanner.stillFillable(level, new BlockPos(5, 61, 5)));
        // y 60 is the trench's solid floor, and (40, 64, 40) lies away from the trench, so neither
        // can be filled.
        assertFalse(HoleScanner.stillFillable(level, new BlockPos(5, 60, 5)));
        assertFalse(HoleScanner.stillFillable(level, new BlockPos(40, 64, 40)));
        level.m_7731_(new BlockPos(5, 70, 4), Blocks.f_50069_.m_49966_(), 3); // roofed over
        assertFalse(HoleScanner.isSeed(level, 5, 4));
        // Once a block sits above the trench, it is no longer a seed and its cells stop counting
        // as fillable.
        assertFalse(HoleScanner.stillFillable(level, new BlockPos(5, 61, 4)));
        level.biomes.put(ChunkPos.m_45589_(0, 0), new ResourceLocation("desert"));
        assertSame(Blocks.f_49992_, HoleScanner.fillBlockFor(level, new BlockPos(5, 63, 5)));
        level.biomes.put(ChunkPos.m_45589_(0, 0), new ResourceLocation("eroded_badlands"));
        // Setting the chunk's biome changes the chosen fill block; desert and eroded_badlands each
        // give a different block.
        assertSame(Blocks.f_49993_, HoleScanner.fillBlockFor(level, new BlockPos(5, 63, 5)));
    }
}
