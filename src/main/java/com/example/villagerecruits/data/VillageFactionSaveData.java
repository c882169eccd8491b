/*
 * Saves and restores the static faction registry of VillageFactionManager and the static group
 * list of VillageNPCGroupManager. load clears both and rebuilds them, and m_7176_ writes them from
 * the same statics. Each faction carries optional centre and leader fields, extra centres,
 * recruits, offsets, several count maps and per-centre ledgers keyed by resource family or ore
 * key, plus researched technologies. The counts and ledgers use shared {key, count} helpers, and
 * family names are looked up through FAMILY so that unknown names are skipped. writePos/readPos
 * are public and also used by the ownership and expansion data.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.technology.Technology;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-world persistence for {@link VillageFactionManager}'s factions (centres, recruits, ledgers,
 * researched technologies) and {@link VillageNPCGroupManager}'s village groups.
 */
public class VillageFactionSaveData extends SavedData {

    public static final String DATA_NAME = "village_factions";

    public VillageFactionSaveData() {}

    public static VillageFactionSaveData load(CompoundTag tag) {
        VillageFactionSaveData data = new VillageFactionSaveData();
        // Clearing first makes the loaded factions and groups replace the in-memory ones instead
        // of adding to them.
        VillageFactionManager.FACTIONS.clear();
        VillageNPCGroupManager.GROUPS.clear();

        ListTag factions = tag.m_128437_("Factions", 10);
        for (int i = 0; i < factions.size(); i++) {
            CompoundTag ft = factions.m_128728_(i);
            // center is optional and is written only when non-null, so a missing key gives a
            // faction with a null centre.
            VillageFaction f = new VillageFaction(ft.m_128461_("id"), ft.m_128441_("center")
                    ? readPos(ft.m_128469_("center")) : null);
            ListTag extra = ft.m_128437_("additionalCenters", 10);
            for (int c = 0; c < extra.size(); c++) f.additionalCenters.add(readPos(extra.m_128728_(c)));
            if (ft.m_128403_("leader")) f.leader = ft.m_128342_("leader");
            readIds(ft.m_128437_("recruits", 10), f.recruits);
            f.lastAutoFix = ft.m_128454_("lastAutoFix");
            // Both offsets are always written by m_7176_. The -1 default applies only to records
            // that lack the key.
            f.autoFixOffset = ft.m_128441_("autoFixOffset") ? ft.m_128451_("autoFixOffset") : -1;
            f.buildOffset = ft.m_128441_("buildOffset") ? ft.m_128451_("buildOffset") : -1;
            // Family-keyed counts. Entries whose name no longer matches a ResourceFamily return
            // null from FAMILY and are dropped by readCounts.
            readCounts(ft.m_128437_("materials", 10), FAMILY, f.materials);
            readCounts(ft.m_128437_("pendingMaterials", 10), FAMILY, f.pendingMaterials);
            readCounts(ft.m_128437_("materialDebt", 10), FAMILY, f.materialDebt);
            readLedger(ft.m_128437_("physicalByCenter", 10), FAMILY, f.physicalByCenter,
                    () -> new EnumMap<>(ResourceFamily.class));
            // Ore counts keep their raw string key through the identity function.
            readCounts(ft.m_128437_("oreCounts", 10), k -> k, f.oreCounts);
            readCounts(ft.m_128437_("pendingOreCounts", 10), k -> k, f.pendingOreCounts);
            readCounts(ft.m_128437_("oreDebt", 10), k -> k, f.oreDebt);
            // Ledgers get a fresh inner map per centre: an EnumMap for families and a HashMap for
            // ore keys.
            readLedger(ft.m_128437_("physicalOreByCenter", 10), k -> k, f.physicalOreByCenter, HashMap::new);
            CompoundTag tech = ft.m_128469_("researched");
            // Only current Technology constants are checked. Flags under names with no matching
            // constant are ignored, and a missing flag reads as not researched.
            for (Technology t : Technology.values()) if (tech.m_128471_(t.name())) f.researched.add(t);
            // Factions are keyed by id, so a later record with the same id replaces an earlier
            // one.
            VillageFactionManager.FACTIONS.put(f.id, f);
        }

        ListTag groups = tag.m_128437_("Groups", 10);
        for (int i = 0; i < groups.size(); i++) {
            CompoundTag gt = groups.m_128728_(i);
            // A group's patrol centre is optional, like the faction centre.
            VillageNPCGroupManager.NPCGroup g = new VillageNPCGroupManager.NPCGroup(gt.m_128461_("faction"),
                    gt.m_128441_("patrolCenter") ? readPos(gt.m_128469_("patrolCenter")) : null);
            readIds(gt.m_128437_("members", 10), g.members);
            VillageNPCGroupManager.GROUPS.add(g);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag factions = new ListTag();
        for (VillageFaction f : VillageFactionManager.FACTIONS.values()) {
            CompoundTag ft = new CompoundTag();
            ft.m_128359_("id", f.id);
            if (f.center != null) ft.m_128365_("center", writePos(f.center));
            ListTag extra = new ListTag();
            for (BlockPos c : f.additionalCenters) extra.add(writePos(c));
            ft.m_128365_("additionalCenters", extra);
            if (f.leader != null) ft.m_128362_("leader", f.leader);
            ft.m_128365_("recruits", writeIds(f.recruits));
            ft.m_128356_("lastAutoFix", f.lastAutoFix);
            // Written even when -1, so the "not set" value survives a round trip.
            ft.m_128405_("autoFixOffset", f.autoFixOffset);
            ft.m_128405_("buildOffset", f.buildOffset);
            ft.m_128365_("materials", writeCounts(f.materials));
            ft.m_128365_("pendingMaterials", writeCounts(f.pendingMaterials));
            ft.m_128365_("materialDebt", writeCounts(f.materialDebt));
            ft.m_128365_("physicalByCenter", writeLedger(f.physicalByCenter));
            ft.m_128365_("oreCounts", writeCounts(f.oreCounts));
            ft.m_128365_("pendingOreCounts", writeCounts(f.pendingOreCounts));
            ft.m_128365_("oreDebt", writeCounts(f.oreDebt));
            ft.m_128365_("physicalOreByCenter", writeLedger(f.physicalOreByCenter));
            CompoundTag tech = new CompoundTag();
            // Only researched technologies get a flag. load rebuilds the set by checking each
            // constant's name.
            for (Technology t : f.researched) tech.m_128379_(t.name(), true);
            ft.m_128365_("researched", tech);
            factions.add(ft);
        }
        tag.m_128365_("Factions", factions);

        ListTag groups = new ListTag();
        for (VillageNPCGroupManager.NPCGroup g : VillageNPCGroupManager.GROUPS) {
            CompoundTag gt = new CompoundTag();
            gt.m_128359_("faction", g.factionId);
            if (g.patrolCenter != null) gt.m_128365_("patrolCenter", writePos(g.patrolCenter));
            gt.m_128365_("members", writeIds(g.members));
            groups.add(gt);
        }
        tag.m_128365_("Groups", groups);
        return tag;
    }

    /** A position as {x, y, z}; also the production sites' format. */
    public static CompoundTag writePos(BlockPos p) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("x", p.m_123341_());
        t.m_128405_("y", p.m_123342_());
        t.m_128405_("z", p.m_123343_());
        return t;
    }

    public static BlockPos readPos(CompoundTag t) {
        return new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
    }

    private static ListTag writeIds(Set<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", id);
            list.add(t);
        }
        return list;
    }

    private static void readIds(ListTag list, Set<UUID> into) {
        for (int i = 0; i < list.size(); i++) into.add(list.m_128728_(i).m_128342_("id"));
    }

    /** A family by its name; null (skipped) for a name no longer known. */
    private static final Function<String, ResourceFamily> FAMILY = name -> Arrays.stream(ResourceFamily.values())
            .filter(f -> f.name().equals(name)).findFirst().orElse(null);

    /** Counts as a list of {key, count} (ore keys hold ':'). */
    private static ListTag writeCounts(Map<?, Integer> m) {
        ListTag list = new ListTag();
        m.forEach((key, n) -> {
            CompoundTag t = new CompoundTag();
            // An Enum key is written by its name and any other key is cast to String. Map keys
            // must therefore be enum constants or strings, or the cast throws ClassCastException.
            t.m_128359_("key", key instanceof Enum<?> e ? e.name() : (String) key);
            t.m_128405_("count", n);
            list.add(t);
        });
        return list;
    }

    private static <K> void readCounts(ListTag list, Function<String, K> key, Map<K, Integer> into) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            K k = key.apply(t.m_128461_("key"));
            // A null key (an unknown family name) skips the entry instead of storing under null.
            if (k != null) into.put(k, t.m_128451_("count"));
        }
    }

    /** A per-centre ledger as a list of {center: centre key, units: counts}. */
    private static ListTag writeLedger(Map<Long, ? extends Map<?, Integer>> ledger) {
        ListTag list = new ListTag();
        ledger.forEach((center, units) -> {
            CompoundTag t = new CompoundTag();
            t.m_128356_("center", center);
            t.m_128365_("units", writeCounts(units));
            list.add(t);
        });
        return list;
    }

    private static <K> void readLedger(ListTag list, Function<String, K> key, Map<Long, Map<K, Integer>> into,
                                       Supplier<Map<K, Integer>> blank) {
        for (int i = 0; i < list.size(); i++) {
            // The supplier gives each centre its own map, so centres never share an inner map.
            Map<K, Integer> units = blank.get();
            readCounts(list.m_128728_(i).m_128437_("units", 10), key, units);
            into.put(list.m_128728_(i).m_128454_("center"), units);
        }
    }

    public static VillageFactionSaveData get(ServerLevel level) {
        // Passes load, the no-argument constructor and DATA_NAME to the level's storage. Loading a
        // stored record clears and rebuilds both static registries.
        return level.m_8895_().m_164861_(VillageFactionSaveData::load, VillageFactionSaveData::new, DATA_NAME);
    }
}
