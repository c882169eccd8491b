package com.example.villagerecruits.economy;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import net.minecraft.core.BlockPos;

/**
 * How many homes a village centre is entitled to, which is the lot count its city plan is drawn for:
 * a base (larger for the capital) plus one home per two of the faction's recruits, shared over its
 * centres.
 */
public final class PopulationCap {
    private PopulationCap() {}

    private static final int CAPITAL_BASE = 8, SECONDARY_BASE = 4, RECRUITS_PER_HOME = 2, MAX = 40;

    public static int effectiveCap(VillageFaction faction, BlockPos center) {
        if (faction == null) return 0;
        int centres = Math.max(1, VillageFactionManager.getAllCentersOfFaction(faction).size());
        int base = center != null && center.equals(faction.center) ? CAPITAL_BASE : SECONDARY_BASE;
        return Math.min(MAX, base + faction.recruits.size() / (RECRUITS_PER_HOME * centres));
    }
}
