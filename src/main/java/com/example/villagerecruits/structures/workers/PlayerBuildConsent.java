package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** A player-led village is built by the auto-builder only where its players agreed to it. */
public final class PlayerBuildConsent {

    private PlayerBuildConsent() {}

    /** Centre keys ({@link VillageFaction#centerKey}) of player villages that agreed. */
    public static final Set<Long> CONSENTED = new HashSet<>();

    /** A faction a player leads. */
    public static boolean isPlayerFaction(String factionId) {
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        return f != null && f.leader != null;
    }

    /** AI villages always build; a player village only at a centre that agreed. */
    public static boolean allowsBuilding(ServerLevel level, VillageFaction faction, BlockPos center) {
        return faction != null && center != null
                && (!isPlayerFaction(faction.id) || CONSENTED.contains(VillageFaction.centerKey(center)));
    }
}
