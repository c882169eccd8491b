// Stand-in for the Recruits mod's com.talhanation.recruits.world.RecruitsDiplomacyManager: only the members this mod calls.
package com.talhanation.recruits.world;

import net.minecraft.server.level.ServerLevel;

import java.util.HashMap;
import java.util.Map;

/** Each team's stance towards each other team; a pair never set is neutral. */
public class RecruitsDiplomacyManager {
    public enum DiplomacyStatus { NEUTRAL, ALLY, ENEMY }

    /** team -> (other team -> status) */
    public final Map<String, Map<String, DiplomacyStatus>> diplomacyMap = new HashMap<>();

    public DiplomacyStatus getRelation(String team, String otherTeam) {
        return diplomacyMap.getOrDefault(team, Map.of()).getOrDefault(otherTeam, DiplomacyStatus.NEUTRAL);
    }

    /** Sets {@code team}'s stance towards {@code otherTeam} (one direction only). */
    public void setRelation(String team, String otherTeam, DiplomacyStatus relation, ServerLevel level) {
        diplomacyMap.computeIfAbsent(team, k -> new HashMap<>()).put(otherTeam, relation);
    }
}
