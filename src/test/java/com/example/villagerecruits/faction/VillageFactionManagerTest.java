/*
 * Each test starts with a fresh world and two factions: oakvale with centres A1 and A2, and
 * birchton with B1. The tests check nearest-centre lookup, how the ownership record overrides a
 * faction's own centre list and how healing moves an annexed capital, and how a faction left with
 * no centres is removed along with its NPC groups.
 */
package com.example.villagerecruits.faction;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.data.VillageCenterOwnershipData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillageFactionManagerTest {
    static final BlockPos A1 = new BlockPos(0, 64, 0), A2 = new BlockPos(200, 64, 0), B1 = new BlockPos(-300, 70, 50);
    @TempDir Path dir;
    ServerLevel level;
    VillageFaction a, b;

    @BeforeEach
    void world() {
        level = new MinecraftServer(dir, 0L).m_129783_();
        VillageFactionManager.clearAll();
        a = new VillageFaction("oakvale", A1);
        a.additionalCenters.add(A2);
        b = new VillageFaction("birchton", B1);
        VillageFactionManager.FACTIONS.put(a.id, a);
        VillageFactionManager.FACTIONS.put(b.id, b);
    }

    @Test
    void nearestCentre() {
        // (150, 30) is about 58 blocks from A2 and about 153 from A1, so A2 is nearest.
        assertEquals(A2, VillageFactionManager.getNearestCenterOfFaction(level, a, new BlockPos(150, 64, 30)));
        // At x = -150, A1 is 150 blocks away and A2 is 350, so A1 is nearest.
        assertEquals(A1, VillageFactionManager.getNearestCenterOfFaction(level, a, new BlockPos(-150, 64, 0)));
    }

    @Test
    void ownershipRecordHealsAnAnnexedCapital() {
        // The record gives A1 to birchton while oakvale still lists A1 as its main centre.
        VillageCenterOwnershipData.get(level).getAll().put(A1, "birchton");
        assertFalse(VillageFactionManager.stillOwnsCenter(level, a, A1));
        assertTrue(VillageFactionManager.stillOwnsCenter(level, a, A2));
        assertTrue(VillageFactionManager.stillOwnsCenter(level, b, A1));

        // Healing appends A1 to birchton's list after B1, removes it from oakvale, and makes A2
        // oakvale's main centre.
        VillageFactionManager.healForeignCenters(level, b);
        assertEquals(List.of(B1, A1), VillageFactionManager.getAllCentersOfFaction(b));
        assertEquals(List.of(A2), VillageFactionManager.getAllCentersOfFaction(a));
        assertEquals(A2, a.center);
        // After the heal, m_77764_ on the faction save data reads true.
        assertTrue(VillageFactionSaveData.get(level).m_77764_());
    }

    @Test
    void factionsWithoutCentresAreDissolvedWithTheirGroups() {
        // One group is created per faction so the test can see which one survives.
        VillageNPCGroupManager.getOrCreate(level, a.id, A1);
        VillageNPCGroupManager.getOrCreate(level, b.id, B1);
        // Clearing both the main centre and the additional list leaves oakvale with no centre at
        // all.
        a.center = null;
        a.additionalCenters.clear();
        VillageFactionManager.cleanupEmptyFactions(level);
        assertNull(VillageFactionManager.getFaction("oakvale"));
        assertSame(b, VillageFactionManager.getFaction("birchton"));
        // Only birchton's group remains, so oakvale's group was removed together with the faction.
        assertEquals(1, VillageNPCGroupManager.GROUPS.size());
        assertEquals("birchton", VillageNPCGroupManager.GROUPS.get(0).factionId);
    }
}
