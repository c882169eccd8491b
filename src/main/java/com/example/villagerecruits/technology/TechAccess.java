package com.example.villagerecruits.technology;

import com.example.villagerecruits.faction.VillageFaction;

/** Whether a faction may use a technology. */
public final class TechAccess {
    private TechAccess() {}

    /** True when the faction has researched it. */
    public static boolean isActive(VillageFaction faction, Technology tech) {
        return faction != null && faction.researched.contains(tech);
    }
}
