/*
 * Checks VillageSiteSpacing against one faction centre at the origin. It covers site conflicts
 * within a radius of 128, scanning a 34 by 34 chunk area for tower start chunks, distance checks
 * to a natural tower, and the chat throttle on the manual-centre veto.
 */
package com.example.villagerecruits.expansion;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillageSiteSpacingTest {

    @Test
    void conflictsTowersAndAThrottledVeto(@TempDir Path dir) {
        ServerLevel level = new MinecraftServer(dir, 5L).m_129783_();
        // Clears the static state, including the message throttle, left by earlier tests.
        VillageSiteSpacing.reset();
        VillageFactionManager.FACTIONS.clear();
        BlockPos home = new BlockPos(0, 64, 0);
        VillageFactionManager.FACTIONS.put("f", new VillageFaction("f", home));
        // A site 100 blocks away, inside the 128 radius, conflicts with home.
        assertEquals(home, VillageSiteSpacing.conflictingCenter(level, new BlockPos(100, 64, 0), 128, true));
        assertNull(VillageSiteSpacing.conflictingCenter(level, new BlockPos(5, 64, 5), 128, true)); // own chunk
        // The one chunk of spread region (0,0) a tower may start in.
        int found = 0, tx = 0, tz = 0;
        // Scans chunks 0 to 33 on both axes, and exactly one candidate is expected. tx and tz hold
        // the block corner of that chunk, cx × 16 and cz × 16.
        for (int cx = 0; cx < 34; cx++) for (int cz = 0; cz < 34; cz++) {
            if (VillageSiteSpacing.isPotentialTowerChunk(level, cx, cz)) { found++; tx = cx * 16; tz = cz * 16; }
        }
        assertEquals(1, found);
        // 40 blocks east of the chunk corner is within 64.
        assertTrue(VillageSiteSpacing.naturalTowerNear(level, tx + 40, tz, 64));
        assertTrue(VillageSiteSpacing.naturalTowerNear(level, tx + 71, tz + 8, 64)); // 63 from the chunk's middle
        // 200 blocks east is outside the 64 range.
        assertFalse(VillageSiteSpacing.naturalTowerNear(level, tx + 200, tz, 64));
        // Refused; players near are told, once per 200 ticks.
        ServerPlayer dev = new ServerPlayer(level, "Dev");
        dev.m_6034_(100, 64, 0);
        level.m_7967_(dev);
        // Vetoing twice in a row sends only one message.
        assertTrue(VillageSiteSpacing.vetoManualCenter(level, new BlockPos(100, 64, 0)));
        assertTrue(VillageSiteSpacing.vetoManualCenter(level, new BlockPos(100, 64, 0)));
        assertEquals(1, dev.chat.size());
        // After 200 ticks the throttle has passed and the next veto sends a second message.
        for (int i = 0; i < 200; i++) level.tick();
        VillageSiteSpacing.vetoManualCenter(level, new BlockPos(100, 64, 0));
        assertEquals(2, dev.chat.size());
        // A centre at 200, 0 is not vetoed.
        assertFalse(VillageSiteSpacing.vetoManualCenter(level, new BlockPos(200, 64, 0)));
    }
}
