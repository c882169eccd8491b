package com.example.villagerecruits.assessment;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;

/** A snapshot of one faction's standing, made by {@link FactionAssessmentManager#forceRecompute}. */
public class FactionAssessment {
    public final String factionID;
    public final List<BlockPos> centers;
    public final int villageCount;
    /** Factions with a centre within {@link FactionAssessmentManager#NEARBY_RADIUS} of one of ours. */
    public final Set<String> nearbyFactions = new TreeSet<>();
    /** Teams this faction is at war with. */
    public final Set<String> enemies = new TreeSet<>();
    /** Live recruits plus armour ({@link #tankStrength}). */
    public double militaryStrength;
    public double tankStrength;
    /** The summed military strength of this faction's enemies. */
    public double threatLevel;

    public FactionAssessment(String factionID, List<BlockPos> centers) {
        this.factionID = factionID;
        this.centers = centers;
        this.villageCount = centers.size();
    }

    public int enemyCount() {
        return enemies.size();
    }
}
