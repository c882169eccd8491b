/*
 * Saves and restores contract state that lives in static maps of ContractData and ContractActions
 * rather than in this object. These are the board offers per key, the accepted contracts per
 * player, three key-to-time maps, and each player's standing per faction. load first resets those
 * statics and then refills them from the tag. m_7176_ reads the same statics back into lists.
 * Every optional contract field is written only when non-null and read back as null when its key
 * is missing, so nulls survive a round trip.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.contracts.Contract;
import com.example.villagerecruits.contracts.ContractActions;
import com.example.villagerecruits.contracts.ContractData;
import com.example.villagerecruits.contracts.ContractType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-world persistence for {@link ContractData} (boards, accepted contracts, pressure and refresh
 * timers) and the players' standing with each village.
 */
public class ContractSaveData extends SavedData {

    public static final String DATA_NAME = "village_contracts";

    public ContractSaveData() {}

    public static ContractSaveData load(CompoundTag tag) {
        ContractSaveData data = new ContractSaveData();

        // Resetting before reading makes the load replace the global state instead of merging into
        // whatever is already in memory.
        ContractData.reset();
        ContractActions.STANDING.clear();

        // Boards: key + Offers; Active: player + Contracts
        ListTag boards = tag.m_128437_("Boards", 10);
        for (int i = 0; i < boards.size(); i++) {
            CompoundTag bt = boards.m_128728_(i);
            // Each board's offers are appended, in saved order, to the list ContractData.board
            // returns for that key.
            readContracts(bt.m_128437_("Offers", 10), ContractData.board(bt.m_128454_("key")));
        }
        ListTag active = tag.m_128437_("Active", 10);
        for (int i = 0; i < active.size(); i++) {
            CompoundTag at = active.m_128728_(i);
            // Accepted contracts are restored per player UUID, mirroring the "Active" list written
            // by m_7176_.
            readContracts(at.m_128437_("Contracts", 10), ContractData.active(at.m_128342_("player")));
        }

        // Times are stored as longs. Pressure values are narrowed back to int here, so a pressure
        // of 7 is written as 7L and read back as 7.
        readTimes(tag.m_128437_("Pressure", 10), (k, v) -> ContractData.MOB_PRESSURE.put(k, v.intValue()));
        readTimes(tag.m_128437_("NextRefresh", 10), ContractData.NEXT_REFRESH::put);
        readTimes(tag.m_128437_("NextManual", 10), ContractData.NEXT_MANUAL::put);

        // Standing: player / faction / v
        ListTag standing = tag.m_128437_("Standing", 10);
        for (int i = 0; i < standing.size(); i++) {
            CompoundTag st = standing.m_128728_(i);
            // Standing is flattened to one {player, faction, v} entry per pair. This step regroups
            // the entries into a nested map per player.
            ContractActions.STANDING.computeIfAbsent(st.m_128342_("player"), k -> new HashMap<>())
                    .put(st.m_128461_("faction"), st.m_128451_("v"));
        }
        return data;
    }

    private static void readContracts(ListTag list, List<Contract> into) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // The type must be the name of a current ContractType constant, because valueOf throws
            // IllegalArgumentException for any other name. targetFaction and res go through text
            // so that absent keys become null.
            Contract c = new Contract(t.m_128342_("id"), ContractType.valueOf(t.m_128461_("type")),
                    t.m_128461_("faction"), t.m_128454_("center"), text(t, "targetFaction"), text(t, "res"),
                    t.m_128451_("goal"), t.m_128451_("emeralds"), t.m_128451_("rep"), t.m_128454_("offerExpires"));
            // target and takenBy are written only when set, so their presence is checked before
            // the UUID is read, and each field keeps its null otherwise.
            if (t.m_128403_("target")) c.targetPlayer = t.m_128342_("target");
            c.targetPlayerName = text(t, "targetName");
            if (t.m_128403_("takenBy")) c.takenBy = t.m_128342_("takenBy");
            // progress, counter and deadline are always written, so they are read unconditionally.
            c.progress = t.m_128451_("progress");
            c.counter = t.m_128451_("counter");
            c.deadline = t.m_128454_("deadline");
            into.add(c);
        }
    }

    /** An optional string: null when absent. */
    private static String text(CompoundTag t, String key) {
        // This matches writeContracts, which omits a string key when the field is null.
        return t.m_128441_(key) ? t.m_128461_(key) : null;
    }

    private static void readTimes(ListTag list, BiConsumer<Long, Long> into) {
        for (int i = 0; i < list.size(); i++) {
            // Each entry is one {key, v} pair of longs, handed to the caller's consumer. That
            // consumer decides how v is stored.
            into.accept(list.m_128728_(i).m_128454_("key"), list.m_128728_(i).m_128454_("v"));
        }
    }

    private static ListTag writeContracts(List<Contract> contracts) {
        ListTag list = new ListTag();
        for (Contract c : contracts) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", c.id);
            t.m_128359_("type", c.type.name());
            t.m_128359_("faction", c.factionId);
            t.m_128356_("center", c.centerKey);
            if (c.targetFactionId != null) t.m_128359_("targetFaction", c.targetFactionId);
            if (c.resKey != null) t.m_128359_("res", c.resKey);
            t.m_128405_("goal", c.goal);
            t.m_128405_("emeralds", c.rewardEmeralds);
            t.m_128405_("rep", c.rewardRep);
            t.m_128356_("offerExpires", c.offerExpiresAt);
            if (c.targetPlayer != null) t.m_128362_("target", c.targetPlayer);
            if (c.targetPlayerName != null) t.m_128359_("targetName", c.targetPlayerName);
            if (c.takenBy != null) t.m_128362_("takenBy", c.takenBy);
            t.m_128405_("progress", c.progress);
            t.m_128405_("counter", c.counter);
            t.m_128356_("deadline", c.deadline);
            list.add(t);
        }
        return list;
    }

    private static ListTag writeTimes(Map<Long, ? extends Number> map) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, ? extends Number> e : map.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("key", e.getKey());
            // Any Number is widened to long, so int pressure values and long times share one
            // format.
            t.m_128356_("v", e.getValue().longValue());
            list.add(t);
        }
        return list;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag boards = new ListTag();
        for (Map.Entry<Long, List<Contract>> e : ContractData.BOARD.entrySet()) {
            // Empty offer lists are skipped, so a board key with no offers is not recreated on
            // load.
            if (e.getValue().isEmpty()) continue;
            CompoundTag bt = new CompoundTag();
            bt.m_128356_("key", e.getKey());
            bt.m_128365_("Offers", writeContracts(e.getValue()));
            boards.add(bt);
        }
        tag.m_128365_("Boards", boards);

        ListTag active = new ListTag();
        for (Map.Entry<UUID, List<Contract>> e : ContractData.ACTIVE.entrySet()) {
            // Players with no accepted contracts are likewise left out.
            if (e.getValue().isEmpty()) continue;
            CompoundTag at = new CompoundTag();
            at.m_128362_("player", e.getKey());
            at.m_128365_("Contracts", writeContracts(e.getValue()));
            active.add(at);
        }
        tag.m_128365_("Active", active);

        // The pressure, refresh and manual-refresh maps all use the same {key, v} list format that
        // readTimes expects.
        tag.m_128365_("Pressure", writeTimes(ContractData.MOB_PRESSURE));
        tag.m_128365_("NextRefresh", writeTimes(ContractData.NEXT_REFRESH));
        tag.m_128365_("NextManual", writeTimes(ContractData.NEXT_MANUAL));

        ListTag standing = new ListTag();
        // One entry is written per (player, faction) pair. A player with an empty faction map
        // writes nothing.
        for (Map.Entry<UUID, Map<String, Integer>> p : ContractActions.STANDING.entrySet()) {
            for (Map.Entry<String, Integer> f : p.getValue().entrySet()) {
                CompoundTag st = new CompoundTag();
                st.m_128362_("player", p.getKey());
                st.m_128359_("faction", f.getKey());
                st.m_128405_("v", f.getValue());
                standing.add(st);
            }
        }
        tag.m_128365_("Standing", standing);
        return tag;
    }

    public static ContractSaveData get(ServerLevel level) {
        // Passes load, the no-argument constructor and DATA_NAME to the level's storage. When a
        // stored record exists, load runs and replaces the static contract state.
        return level.m_8895_().m_164861_(
                ContractSaveData::load, ContractSaveData::new, DATA_NAME);
    }
}
