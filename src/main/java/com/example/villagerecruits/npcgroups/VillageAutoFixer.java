/*
 * Periodically adopts free recruits found around each village center into that village's
 * scoreboard team and NPC group. tick first merges duplicate village groups. It then throttles
 * each faction by game time and runs fixCenter for every claim center of a faction that is due.
 * fixCenter snaps to the nearest faction center and gets or creates the group there. It then scans
 * a box around that center and gives each qualifying recruit a team and group membership.
 */
package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;

public class VillageAutoFixer {

    private static final int RADIUS = 60;
    private static final int Y_RANGE = 3;
    private static final int INTERVAL = 600;

    public static void tick(ServerLevel level) {
        long now = level.m_46467_();

        VillageNPCGroupManager.mergeDuplicateVillageGroups(level);

        for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
            VillageFactionManager.ensureAutoFixOffset(faction, level);

            // Factions without claim centers are skipped before the throttle check, so their
            // lastAutoFix is not updated.
            List<BlockPos> centers = VillageClaimIntegration.getCentersForFaction(level, faction.id);
            if (centers.isEmpty()) continue;

            // The per-faction offset staggers the factions. With lastAutoFix 1000 and offset 40,
            // the next fix is allowed at tick 1640.
            long nextAllowed = faction.lastAutoFix + INTERVAL + faction.autoFixOffset;
            if (now < nextAllowed) continue;
            // The timestamp is stored before any center is fixed, so a faction waits a full
            // interval even if its centers bail out early.
            faction.lastAutoFix = now;

            for (BlockPos center : centers) {
                fixCenter(level, faction.id, center);
            }
        }
    }

    private static void fixCenter(ServerLevel level, String factionID, BlockPos center) {
        VillageFaction faction = VillageFactionManager.getFaction(factionID);
        if (faction == null) return;
        // The center is re-resolved to the faction's nearest center, so the group and the scan box
        // are keyed to that position rather than to the raw claim center.
        BlockPos nearestCenter = VillageFactionManager.getNearestCenterOfFaction(level, faction, center);
        if (nearestCenter == null) return;

        VillageNPCGroupManager.NPCGroup group =
                VillageNPCGroupManager.getOrCreate(level, factionID, nearestCenter);
        if (group == null) return;

        // The box spans 120 blocks on x and z and 6 on y around the center, so recruits on other
        // floors or far above or below are not picked up.
        AABB box = new AABB(
                nearestCenter.m_123341_() - RADIUS, nearestCenter.m_123342_() - Y_RANGE, nearestCenter.m_123343_() - RADIUS,
                nearestCenter.m_123341_() + RADIUS, nearestCenter.m_123342_() + Y_RANGE, nearestCenter.m_123343_() + RADIUS
        );

        List<AbstractRecruitEntity> recruits =
                level.m_45976_(AbstractRecruitEntity.class, box);

        System.out.println("[VR FIX] Recruit trovati nel villaggio " + factionID + ": " + recruits.size());

        for (AbstractRecruitEntity recruit : recruits) {

            // Only free recruits that are not raid attackers are adopted by the village.
            if (recruit.getIsOwned()) continue;
            if (recruit.getOwnerUUID() != null) continue;
            if (recruit.getGroupUUID().isPresent()) continue;
            if (recruit.getPersistentData().m_128471_("VR_Attacker")) continue;

            UUID id = recruit.m_20148_();

            // A recruit already on a team that maps to a known faction keeps it. Otherwise it
            // joins the team named after this faction id, if that team exists.
            PlayerTeam team = level.m_6188_().m_83500_(recruit.m_6302_());
            boolean hasFaction = team != null
                    && VillageFactionManager.getFaction(team.m_5758_()) != null;
            if (!hasFaction) {
                PlayerTeam factionTeam = level.m_6188_().m_83489_(factionID);
                if (factionTeam != null) {
                    level.m_6188_().m_6546_(recruit.m_6302_(), factionTeam);
                }
            }

            // The membership check keeps a recruit from being added twice on later passes.
            if (!group.members.contains(id)) {
                VillageNPCGroupManager.addMember(level, factionID, nearestCenter, id);
            }
        }
    }
}
