package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import net.minecraft.server.level.ServerLevel;

/** Ceilings on a faction's material stock. */
public final class VillageMaterialStock {

    private VillageMaterialStock() {}

    /** Units of each family one village centre can keep. */
    public static final int CAP_PER_CENTER = 1024;

    /** The faction's ceiling per family: {@link #CAP_PER_CENTER} for each of its centres (at least one). */
    public static int capFor(ServerLevel level, VillageFaction faction) {
        return CAP_PER_CENTER * Math.max(1, VillageFactionManager.getAllCentersOfFaction(faction).size());
    }
}
