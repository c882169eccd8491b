/*
 * Keeps player-designated storage chests, by packed block position, in two static maps: one per
 * village centre, and one per faction claim, where a claim chest serves whichever of the faction's
 * centres lies nearest it. The SavedData instance holds no state of its own; it only moves those
 * maps to and from disk.
 */
package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Chests players designated as village storage, by packed position: either for one centre, or for
 * a faction's whole claim (such a chest serves the faction's centre nearest to it). Persisted here.
 */
public class PlayerStorageChest extends SavedData {

    public static final String DATA_NAME = "village_storage_chests";

    /** centerKey -> chests designated for that centre. */
    public static final Map<Long, Set<Long>> BY_CENTER = new HashMap<>();
    /** factionId -> chests designated anywhere in the faction's claim. */
    public static final Map<String, Set<Long>> BY_CLAIM = new HashMap<>();

    public PlayerStorageChest() {}

    /** The chests designated for this centre. */
    public static Set<Long> chestsOf(long centerKey) {
        // A centre with no chests yields the immutable empty set, so callers must not add to the
        // result to register a chest.
        return BY_CENTER.getOrDefault(centerKey, Set.of());
    }

    /** The claim-designated chests of the centre's faction that lie nearest this centre. */
    public static List<Long> claimChests(ServerLevel level, BlockPos center) {
        List<Long> out = new ArrayList<>();
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            Set<Long> claimed = BY_CLAIM.get(f.id);
            // Only a faction that lists this centre among its own is searched; other factions, and
            // factions with no claim chests, are skipped.
            if (claimed == null || !VillageFactionManager.getAllCentersOfFaction(f).contains(center)) continue;
            for (long packed : claimed) {
                // A chest counts only if this centre is the faction's nearest to it: with centres
                // A and B, a chest closer to B goes to B's list. On a tie the earlier centre in
                // the list, the capital first, wins.
                if (center.equals(VillageFactionManager.getNearestCenterOfFaction(
                        level, f, BlockPos.m_122022_(packed)))) out.add(packed);
            }
        }
        return out;
    }

    public static PlayerStorageChest load(CompoundTag tag) {
        PlayerStorageChest data = new PlayerStorageChest();
        // Clearing first makes a load replace, not merge into, whatever state an earlier world
        // left in the static maps.
        BY_CENTER.clear();
        BY_CLAIM.clear();
        CompoundTag centers = tag.m_128469_("Centers");
        for (String k : centers.m_128431_()) BY_CENTER.put(Long.parseLong(k), toSet(centers.m_128467_(k)));
        CompoundTag claims = tag.m_128469_("Claims");
        for (String k : claims.m_128431_()) BY_CLAIM.put(k, toSet(claims.m_128467_(k)));
        return data;
    }

    private static Set<Long> toSet(long[] packed) {
        Set<Long> out = new HashSet<>();
        for (long p : packed) out.add(p);
        return out;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag centers = new CompoundTag();
        for (Map.Entry<Long, Set<Long>> e : BY_CENTER.entrySet()) {
            // Centre keys are written as decimal strings because tag keys must be strings; load
            // parses them back with Long.parseLong.
            centers.m_128388_(Long.toString(e.getKey()), e.getValue().stream().mapToLong(Long::longValue).toArray());
        }
        tag.m_128365_("Centers", centers);
        CompoundTag claims = new CompoundTag();
        for (Map.Entry<String, Set<Long>> e : BY_CLAIM.entrySet()) {
            claims.m_128388_(e.getKey(), e.getValue().stream().mapToLong(Long::longValue).toArray());
        }
        tag.m_128365_("Claims", claims);
        return tag;
    }

    public static PlayerStorageChest get(ServerLevel level) {
        return level.m_8895_().m_164861_(PlayerStorageChest::load, PlayerStorageChest::new, DATA_NAME);
    }
}
