package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The village garrisons: one group of recruits per faction centre, patrolling it.
 * Persisted with the factions by {@link VillageFactionSaveData}.
 */
public final class VillageNPCGroupManager {
    private VillageNPCGroupManager() {}

    public static final List<NPCGroup> GROUPS = new ArrayList<>();

    /** A centre's garrison. */
    public static final class NPCGroup {
        public final String factionId;
        public BlockPos patrolCenter;
        public final Set<UUID> members = new LinkedHashSet<>();

        public NPCGroup(String factionId, BlockPos patrolCenter) {
            this.factionId = factionId;
            this.patrolCenter = patrolCenter;
        }
    }

    private static NPCGroup find(String factionId, BlockPos center) {
        for (NPCGroup g : GROUPS) {
            if (g.factionId.equals(factionId) && center.equals(g.patrolCenter)) return g;
        }
        return null;
    }

    /** The faction's group at {@code center}, made if it has none. */
    public static NPCGroup getOrCreate(ServerLevel level, String factionId, BlockPos center) {
        NPCGroup g = find(factionId, center);
        if (g == null) {
            g = new NPCGroup(factionId, center);
            GROUPS.add(g);
            VillageFactionSaveData.get(level).m_77762_();
        }
        return g;
    }

    /** Puts the recruit in the centre's group, and among the faction's recruits. */
    public static void addMember(ServerLevel level, String factionId, BlockPos center, UUID recruit) {
        getOrCreate(level, factionId, center).members.add(recruit);
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        if (f != null) f.recruits.add(recruit);
        VillageFactionSaveData.get(level).m_77762_();
    }

    /** The faction's group whose centre is nearest {@code pos}, within {@code radius}. */
    public static NPCGroup findVillageGroupNear(ServerLevel level, String factionId, BlockPos pos, double radius) {
        NPCGroup best = null;
        double bestD = radius * radius;
        for (NPCGroup g : GROUPS) {
            if (!g.factionId.equals(factionId) || g.patrolCenter == null) continue;
            double d = g.patrolCenter.m_123331_(pos);
            if (d <= bestD) { bestD = d; best = g; }
        }
        return best;
    }

    public static void removeGroup(ServerLevel level, String factionId, BlockPos center) {
        if (GROUPS.remove(find(factionId, center))) VillageFactionSaveData.get(level).m_77762_();
    }

    /** The recruit leaves its village post: it stays in its team, but no village group counts on it. */
    public static void removeVillageGoals(AbstractRecruitEntity recruit) {
        for (NPCGroup g : GROUPS) g.members.remove(recruit.m_20148_());
    }

    /** Folds groups of one faction at one centre into the first of them. */
    public static void mergeDuplicateVillageGroups(ServerLevel level) {
        List<NPCGroup> kept = new ArrayList<>();
        for (NPCGroup g : GROUPS) {
            NPCGroup first = g.patrolCenter == null ? null : find(g.factionId, g.patrolCenter);
            if (first != null && first != g) first.members.addAll(g.members);
            else kept.add(g);
        }
        if (kept.size() == GROUPS.size()) return;
        GROUPS.retainAll(kept);
        VillageFactionSaveData.get(level).m_77762_();
    }
}
