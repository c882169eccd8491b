/*
 * Builds one faction with two centres and fills each kind of saved world state the test covers:
 * faction fields, an NPC group, centre ownership, commanders, a pending expansion and builder
 * records. It then calls m_77762_ on every save-data object, saves, wipes the in-memory statics
 * and opens a second server over the same folder. After the reload the test only calls the get
 * methods of the save-data classes before reading the static managers, so it relies on those calls
 * to refill the statics from disk. Each assertion compares a reloaded value with what was set
 * before the save.
 */
package com.example.villagerecruits.data;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.technology.Technology;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world state round-trips through the world folder. */
class VillageFactionSaveDataTest {
    /**
     * JUnit gives each test a fresh folder, and both servers point at it, so the second server
     * reads only what the first one wrote.
     */
    @TempDir Path dir;

    @Test
    void everythingComesBackFromTheWorldFolder() {
        BlockPos a = new BlockPos(0, 64, 0), b = new BlockPos(40, 70, -8), chest = new BlockPos(3, 65, 3);
        UUID leader = UUID.randomUUID(), soldier = UUID.randomUUID();
        MinecraftServer first = new MinecraftServer(dir, 0L);
        ServerLevel level = first.m_129783_();
        VillageFactionSaveData data = VillageFactionSaveData.get(level);
        VillageFaction f = new VillageFaction("oakvale", a);
        f.additionalCenters.add(b);
        f.leader = leader;
        f.recruits.add(soldier);
        f.lastAutoFix = 1234L;
        f.autoFixOffset = 17;
        f.materials.put(ResourceFamily.WOOD, 40);
        // The per-centre map is keyed by the second centre b, so the round trip also covers a
        // nested map keyed by centerKey and not just the top-level fields.
        f.physicalByCenter.put(VillageFaction.centerKey(b), Map.of(ResourceFamily.STONE, 9));
        f.oreCounts.put("minecraft:iron_ingot", 5);
        f.researched.add(Technology.BATTLE_TANKS);
        // FACTIONS is static and shared by every test in the JVM, so it is cleared to keep
        // factions from earlier tests out of the saved file.
        VillageFactionManager.FACTIONS.clear();
        VillageFactionManager.FACTIONS.put(f.id, f);
        VillageNPCGroupManager.GROUPS.clear();
        // The soldier is both a recruit and a group member at b, so one UUID is checked in both
        // places after the reload.
        VillageNPCGroupManager.addMember(level, f.id, b, soldier);
        VillageCenterOwnershipData.get(level).getAll().put(b, "birchton");
        CommanderSaveData.get(level).commanders.put(VillageFaction.centerKey(a), Set.of(soldier));
        VillageExpansionData.get(level).pending.add(new VillageExpansionData.Pending(new BlockPos(200, 64, 0)));
        VillageBuilderManager.BUILDERS.clear();
        VillageBuilderManager.WORKER_JOBS.clear();
        VillageBuilderManager.BuilderRecord rec = new VillageBuilderManager.BuilderRecord();
        rec.builderId = soldier;
        VillageBuilderManager.BUILDERS.put(chest, rec);
        // Only structureKey is checked after the reload, so the job is built with null and an
        // empty list.
        VillageBuilderManager.WorkerJob job = new VillageBuilderManager.WorkerJob(null, List.of());
        job.structureKey = "house_small";
        VillageBuilderManager.WORKER_JOBS.put(chest, job);
        // The builder maps are filled straight into the manager's statics, so
        // VillageBuilderSaveData is included here even though nothing is set on it directly.
        for (var d : List.of(data, VillageCenterOwnershipData.get(level), CommanderSaveData.get(level),
                VillageExpansionData.get(level), VillageBuilderSaveData.get(level))) d.m_77762_();
        first.saveAll();
        // With the faction and builder statics emptied, anything found after the reload must have
        // come back from the folder.
        VillageFactionManager.clearAll();
        VillageBuilderManager.BUILDERS.clear();
        VillageBuilderManager.WORKER_JOBS.clear();

        // Same folder and same seed as the first server.
        ServerLevel again = new MinecraftServer(dir, 0L).m_129783_();
        VillageFactionSaveData.get(again);
        VillageBuilderSaveData.get(again);
        VillageFaction g = VillageFactionManager.getFaction("oakvale");
        // The main centre comes first, then the additional one, which gives [a, b].
        assertEquals(List.of(a, b), VillageFactionManager.getAllCentersOfFaction(g));
        // buildOffset was never set and is expected back as -1. Comparing two lists element by
        // element checks nine fields in one assertion.
        assertEquals(List.of(leader, Set.of(soldier), 1234L, 17, -1, f.materials, f.physicalByCenter, f.oreCounts,
                Set.of(Technology.BATTLE_TANKS)), List.of(g.leader, g.recruits, g.lastAutoFix, g.autoFixOffset,
                g.buildOffset, g.materials, g.physicalByCenter, g.oreCounts, g.researched));
        // Index 0 is read because a single member was added, at b.
        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.GROUPS.get(0);
        assertEquals(List.of("oakvale", b, Set.of(soldier)), List.of(group.factionId, group.patrolCenter, group.members));
        // The ownership record says birchton owns b even though oakvale lists b as a centre; the
        // record comes back exactly as stored.
        assertEquals(Map.of(b, "birchton"), VillageCenterOwnershipData.get(again).getAll());
        assertEquals(Map.of(VillageFaction.centerKey(a), Set.of(soldier)), CommanderSaveData.get(again).commanders);
        assertEquals(new BlockPos(200, 64, 0), VillageExpansionData.get(again).pending.get(0).target);
        assertEquals(soldier, VillageBuilderManager.BUILDERS.get(chest).builderId);
        assertEquals("house_small", VillageBuilderManager.WORKER_JOBS.get(chest).structureKey);
    }
}
