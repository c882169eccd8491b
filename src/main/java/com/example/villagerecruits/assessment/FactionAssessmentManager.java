/*
 * Builds a fresh assessment for each village faction from the live world and keeps the latest set
 * for readers. forceRecompute first tallies strength per team name from the entities it walks,
 * then makes one FactionAssessment per faction with its centres, strength, armour, enemies from
 * the diplomacy map and summed enemy threat, and finally links neighbours by their closest pair of
 * centres. The new set is assembled apart and swapped in at the end, so get and getAll see the new
 * set only once it is complete; both find nothing until forceRecompute has run once.
 */
package com.example.villagerecruits.assessment;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.tanks.TankBridge;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;

/** Keeps the latest {@link FactionAssessment} of every village faction. */
public final class FactionAssessmentManager {

    private FactionAssessmentManager() {}

    /** Centre distance within which two factions are neighbours (the diplomacy engine's radius). */
    public static final double NEARBY_RADIUS = 500.0;
    /** Military strength of one tank, in recruits. */
    public static final double TANK_WEIGHT = 8.0;

    /** factionId -> latest assessment, in id order. */
    private static final Map<String, FactionAssessment> ASSESSMENTS = new TreeMap<>();

    /** Reassess every village faction from the live world: its centres, neighbours, enemies, the
     *  recruits and tanks in its team, and the strength of its enemies. */
    public static void forceRecompute(ServerLevel level) {
        // Keyed by team name. A tank adds TANK_WEIGHT to both maps, so militaryStrength already
        // includes armour: 3 recruits and 1 tank give strength 11.0 and armour 8.0.
        Map<String, Double> strength = new HashMap<>();
        Map<String, Double> armour = new HashMap<>();
        for (Entity e : level.m_8583_()) {
            if (!e.m_6084_()) continue;
            PlayerTeam team = level.m_6188_().m_83500_(e.m_6302_());
            if (team == null) continue;
            // The tank test comes first, so an entity that is both a tank and a recruit counts
            // once, as a tank.
            if (TankBridge.isTank(e)) {
                armour.merge(team.m_5758_(), TANK_WEIGHT, Double::sum);
                strength.merge(team.m_5758_(), TANK_WEIGHT, Double::sum);
            } else if (e instanceof AbstractRecruitEntity) {
                strength.merge(team.m_5758_(), 1.0, Double::sum);
            }
        }
        // With no diplomacy manager every faction gets no enemies and a threat of 0.
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        Map<String, FactionAssessment> next = new TreeMap<>();
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            FactionAssessment a = new FactionAssessment(f.id,
                    new ArrayList<>(VillageFactionManager.getAllCentersOfFaction(f)));
            a.militaryStrength = strength.getOrDefault(f.id, 0.0);
            a.tankStrength = armour.getOrDefault(f.id, 0.0);
            Map<String, DiplomacyStatus> rels = diplo == null ? null : diplo.diplomacyMap.get(f.id);
            if (rels != null) {
                rels.forEach((other, status) -> {
                    if (status == DiplomacyStatus.ENEMY && !other.equals(f.id)) a.enemies.add(other);
                });
            }
            // Looked up by team name in the full tally, so an enemy that is not a village faction
            // still adds the strength of its entities.
            for (String enemy : a.enemies) a.threatLevel += strength.getOrDefault(enemy, 0.0);
            next.put(f.id, a);
        }
        // Squared distances are compared, so 500 becomes 250000 and no square root is taken; a
        // faction with no centres gets Double.MAX_VALUE and is never near anyone.
        double radiusSq = NEARBY_RADIUS * NEARBY_RADIUS;
        for (FactionAssessment a : next.values()) {
            for (FactionAssessment b : next.values()) {
                if (a != b && closestSq(a, b) <= radiusSq) a.nearbyFactions.add(b.factionID);
            }
        }
        ASSESSMENTS.clear();
        ASSESSMENTS.putAll(next);
    }

    /**
     * Smallest squared distance over every pair of centres, one taken from each faction.
     */
    private static double closestSq(FactionAssessment a, FactionAssessment b) {
        double best = Double.MAX_VALUE;
        for (BlockPos p : a.centers) {
            for (BlockPos q : b.centers) best = Math.min(best, p.m_123331_(q));
        }
        return best;
    }

    public static FactionAssessment get(String factionId) {
        return ASSESSMENTS.get(factionId);
    }

    /**
     * The map's own values view, in id order; it shows later recomputes rather than a copy.
     */
    public static Collection<FactionAssessment> getAll() {
        return ASSESSMENTS.values();
    }

    /** {@code a}'s share of the pair's combined strength, 0..1 (0.5 when equal or both empty). */
    public static double relativeStrength(FactionAssessment a, FactionAssessment b) {
        // Example: strengths 3.0 and 1.0 give 0.75 for a, and 0.25 with the arguments swapped.
        double total = a.militaryStrength + b.militaryStrength;
        return total <= 0 ? 0.5 : a.militaryStrength / total;
    }
}
