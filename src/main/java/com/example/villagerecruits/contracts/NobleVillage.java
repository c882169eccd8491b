package com.example.villagerecruits.contracts;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.VillagerNobleEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.scores.PlayerTeam;

/** The village a Noble speaks for: the faction of its team, at the centre of it nearest the Noble. */
public record NobleVillage(String factionId, BlockPos center) {

    public long centerKey() {
        return VillageFaction.centerKey(center);
    }

    /** Null when the Noble is in no village faction's team or that faction has no centre. */
    public static NobleVillage of(ServerLevel level, VillagerNobleEntity noble) {
        PlayerTeam team = level.m_6188_().m_83500_(noble.m_6302_());
        VillageFaction faction = team == null ? null : VillageFactionManager.getFaction(team.m_5758_());
        BlockPos center = faction == null ? null
                : VillageFactionManager.getNearestCenterOfFaction(level, faction, noble.m_20183_());
        return center == null ? null : new NobleVillage(faction.id, center);
    }
}
