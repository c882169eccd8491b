package com.example.villagerecruits.claim;

import com.example.villagerecruits.data.VillageCenterOwnershipData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Which village centres each faction holds: the factions' own lists, overruled by the ownership record. */
public final class VillageClaimIntegration {
    private VillageClaimIntegration() {}

    /** The faction's centres that the ownership record does not give to another faction. */
    public static List<BlockPos> getCentersForFaction(ServerLevel level, String factionId) {
        List<BlockPos> held = new ArrayList<>();
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
            if (VillageFactionManager.stillOwnsCenter(level, f, c)) held.add(c);
        }
        return held;
    }

    /** Every known centre -> the faction holding it. */
    public static Map<BlockPos, String> getAllCentersWithFactions(ServerLevel level) {
        Map<BlockPos, String> all = new LinkedHashMap<>();
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) all.put(c, f.id);
        }
        all.putAll(VillageCenterOwnershipData.get(level).getAll());
        return all;
    }
}
