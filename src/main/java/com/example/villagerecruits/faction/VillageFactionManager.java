package com.example.villagerecruits.faction;

import com.example.villagerecruits.data.VillageCenterOwnershipData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;

/**
 * The village factions of the world, by id. Loaded and saved by {@link VillageFactionSaveData};
 * which faction holds a centre is settled by {@link VillageCenterOwnershipData}.
 */
public final class VillageFactionManager {
    private VillageFactionManager() {}

    public static boolean DEBUG = false;
    /** Held while a caller rewrites the centres of several factions at once. */
    public static final Object FACTION_LOCK = new Object();
    public static final Map<String, VillageFaction> FACTIONS = new LinkedHashMap<>();

    public static Collection<VillageFaction> getAllFactions() {
        return FACTIONS.values();
    }

    public static VillageFaction getFaction(String id) {
        return id == null ? null : FACTIONS.get(id);
    }

    /** The capital first, then the additional centres. */
    public static List<BlockPos> getAllCentersOfFaction(VillageFaction faction) {
        List<BlockPos> all = new ArrayList<>();
        if (faction == null) return all;
        if (faction.center != null) all.add(faction.center);
        for (BlockPos c : faction.additionalCenters) if (c != null && !all.contains(c)) all.add(c);
        return all;
    }

    public static BlockPos getNearestCenterOfFaction(ServerLevel level, VillageFaction faction, BlockPos pos) {
        BlockPos best = null;
        for (BlockPos c : getAllCentersOfFaction(faction)) {
            if (best == null || c.m_123331_(pos) < best.m_123331_(pos)) best = c;
        }
        return best;
    }

    /** The faction whose id is the player's scoreboard team, if any. */
    public static VillageFaction getFactionForPlayer(Player player) {
        PlayerTeam team = player.m_9236_().m_6188_().m_83500_(player.m_6302_());
        return team == null ? null : getFaction(team.m_5758_());
    }

    /** A village faction that no player leads. */
    public static boolean isAiVillageFaction(String id) {
        VillageFaction f = getFaction(id);
        return f != null && f.leader == null;
    }

    /** Whether the faction has a village of its own to grow. */
    public static boolean autoBuildsCity(VillageFaction faction) {
        return faction != null && faction.id != null && !getAllCentersOfFaction(faction).isEmpty();
    }

    /** True unless the ownership record gives the centre to another faction. */
    public static boolean stillOwnsCenter(ServerLevel level, VillageFaction faction, BlockPos center) {
        String owner = VillageCenterOwnershipData.get(level).getAll().get(center);
        return owner == null || owner.equals(faction.id);
    }

    /**
     * Brings the faction's centres in line with the ownership record: centres recorded for another
     * faction leave it (the first additional centre replaces a lost capital), centres recorded for it
     * that other factions still list move over to it.
     */
    public static void healForeignCenters(ServerLevel level, VillageFaction faction) {
        boolean changed = false;
        synchronized (FACTION_LOCK) {
            for (Map.Entry<BlockPos, String> e : VillageCenterOwnershipData.get(level).getAll().entrySet()) {
                BlockPos c = e.getKey();
                if (!faction.id.equals(e.getValue())) {
                    if (c.equals(faction.center)) { faction.center = null; changed = true; }
                    changed |= faction.additionalCenters.remove(c);
                    continue;
                }
                for (VillageFaction other : FACTIONS.values()) {
                    if (other == faction) continue;
                    if (c.equals(other.center)) { other.center = null; changed = true; }
                    changed |= other.additionalCenters.remove(c);
                }
                if (!getAllCentersOfFaction(faction).contains(c)) {
                    faction.additionalCenters.add(c);
                    changed = true;
                }
            }
            for (VillageFaction f : FACTIONS.values()) {
                if (f.center == null && !f.additionalCenters.isEmpty()) {
                    f.center = f.additionalCenters.remove(0);
                    changed = true;
                }
            }
        }
        if (changed) VillageFactionSaveData.get(level).m_77762_();
    }

    /** Gives the faction its auto-fix spread (within one 600-tick pass) once. */
    public static void ensureAutoFixOffset(VillageFaction faction, ServerLevel level) {
        if (faction.autoFixOffset >= 0) return;
        faction.autoFixOffset = level.f_46441_.m_188503_(600);
        VillageFactionSaveData.get(level).m_77762_();
    }

    /** Dissolves every faction left without a centre, with its village groups. */
    public static void cleanupEmptyFactions(ServerLevel level) {
        List<String> gone = new ArrayList<>();
        synchronized (FACTION_LOCK) {
            FACTIONS.values().removeIf(f -> getAllCentersOfFaction(f).isEmpty() && gone.add(f.id));
            VillageNPCGroupManager.GROUPS.removeIf(g -> gone.contains(g.factionId));
        }
        if (!gone.isEmpty()) VillageFactionSaveData.get(level).m_77762_();
    }

    /** Forgets the whole faction state (the server stopped). */
    public static void clearAll() {
        synchronized (FACTION_LOCK) {
            FACTIONS.clear();
            VillageNPCGroupManager.GROUPS.clear();
        }
    }
}
