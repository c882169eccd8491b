package com.example.villagerecruits.faction;

import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.technology.Technology;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * One village faction: its centres, its recruits, its material and ore ledgers and its researched
 * technologies. Persisted by {@link com.example.villagerecruits.data.VillageFactionSaveData}.
 */
public class VillageFaction {
    /** Faction id, equal to its scoreboard team name. */
    public final String id;
    /** Capital centre (null once it is lost). */
    public BlockPos center;
    /** Further village centres of the faction. */
    public final List<BlockPos> additionalCenters = new ArrayList<>();
    /** The player leading this faction; null for an AI village. */
    public UUID leader;
    public final Set<UUID> recruits = new LinkedHashSet<>();
    /** Game time of the last auto-fix pass, and this faction's spread offset (-1 unset). */
    public long lastAutoFix;
    public int autoFixOffset = -1;
    /** The auto-builder's tick slot (-1 unset). */
    public int buildOffset = -1;
    /** Material units the faction owns, and the per-centre chest ledger (centre key -> units). */
    public final Map<ResourceFamily, Integer> materials = new EnumMap<>(ResourceFamily.class);
    public final Map<Long, Map<ResourceFamily, Integer>> physicalByCenter = new HashMap<>();
    /** Units still to place into chests, and units owed back (to take out of chests). */
    public final Map<ResourceFamily, Integer> pendingMaterials = new EnumMap<>(ResourceFamily.class);
    public final Map<ResourceFamily, Integer> materialDebt = new EnumMap<>(ResourceFamily.class);
    /** The same four ledgers for ores, by ore key. */
    public final Map<String, Integer> oreCounts = new HashMap<>();
    public final Map<String, Integer> pendingOreCounts = new HashMap<>();
    public final Map<String, Integer> oreDebt = new HashMap<>();
    public final Map<Long, Map<String, Integer>> physicalOreByCenter = new HashMap<>();
    public final Set<Technology> researched = EnumSet.noneOf(Technology.class);

    public VillageFaction(String id, BlockPos center) {
        this.id = id;
        this.center = center;
    }

    /** The key a centre is stored under: its packed position. */
    public static long centerKey(BlockPos center) {
        return center.m_121878_();
    }
}
