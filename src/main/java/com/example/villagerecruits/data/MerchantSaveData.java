/*
 * Saves and restores merchant state held in static maps and sets of MerchantData. This covers the
 * merchant records per centre, several per-faction key-to-int settings, auto-sell and auto-trade
 * selections, and pending emeralds per centre. load calls MerchantData.reset and then refills
 * everything, so the saved data replaces the in-memory state. Maps keyed by a long centre key are
 * stored as compounds whose keys are the decimal string of that long. Sets of strings are stored
 * as compounds of true flags.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.economy.merchant.MerchantData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-world persistence for {@link MerchantData}: merchant records per centre, the
 * faction market settings and the emeralds parked at each centre.
 */
public class MerchantSaveData extends SavedData {

    public static final String DATA_NAME = "village_merchants";

    public MerchantSaveData() {}

    public static MerchantSaveData load(CompoundTag tag) {
        MerchantSaveData data = new MerchantSaveData();
        // Done first, because the loops below put and addAll into the static collections and would
        // otherwise mix old and loaded entries.
        MerchantData.reset();

        // Centers: centerKey -> [ {uuid, cat, dead, floor} ]
        CompoundTag centers = tag.m_128469_("Centers");
        for (String k : centers.m_128431_()) {
            ListTag recs = centers.m_128437_(k, 10);
            // The compound key is the centre key in decimal, as written by Long.toString in
            // m_7176_. For example, "-42" becomes -42L. New records are appended to the list
            // MerchantData.records returns for that centre.
            List<MerchantData.Rec> list = MerchantData.records(Long.parseLong(k));
            for (int i = 0; i < recs.size(); i++) {
                CompoundTag rt = recs.m_128728_(i);
                // uuid and cat are optional and become null when absent. A present cat must name a
                // current Cat constant, because valueOf throws otherwise.
                MerchantData.Rec rec = new MerchantData.Rec(
                        rt.m_128403_("uuid") ? rt.m_128342_("uuid") : null,
                        rt.m_128441_("cat") ? MerchantData.Cat.valueOf(rt.m_128461_("cat")) : null,
                        rt.m_128454_("dead"));
                // floor and dead are always written, so they are read without a presence check.
                rec.emeraldFloor = rt.m_128451_("floor");
                list.add(rec);
            }
        }
        readNested(tag.m_128469_("Prices"), MerchantData.PRICES);
        readNested(tag.m_128469_("Reserves"), MerchantData.RESERVES);
        readNested(tag.m_128469_("BuyCap"), MerchantData.BUY_CAP);
        readNested(tag.m_128469_("SellThreshold"), MerchantData.SELL_THRESHOLD);
        readNested(tag.m_128469_("RecruitTax"), MerchantData.RECRUIT_TAX);
        CompoundTag autoRes = tag.m_128469_("AutoSellRes");
        for (String f : autoRes.m_128431_()) {
            // Each faction maps to a compound of true flags. Only the flag keys are kept, copied
            // into a new HashSet.
            MerchantData.AUTOSELL_RES.put(f, new HashSet<>(autoRes.m_128469_(f).m_128431_()));
        }
        // The master and auto-trade sets come back from the keys of their flag compounds.
        MerchantData.AUTOSELL_MASTER.addAll(tag.m_128469_("AutoSellMaster").m_128431_());
        MerchantData.AUTOTRADE.addAll(tag.m_128469_("AutoTrade").m_128431_());
        CompoundTag pending = tag.m_128469_("PendingEmeralds");
        for (String k : pending.m_128431_()) {
            // Pending emeralds use the same decimal-string centre keys as Centers, with an int
            // amount.
            MerchantData.PENDING_EMERALDS.put(Long.parseLong(k), pending.m_128451_(k));
        }
        return data;
    }

    /** factionId -> (key -> value), as a compound of compounds. */
    private static void readNested(CompoundTag tag, Map<String, Map<String, Integer>> into) {
        for (String f : tag.m_128431_()) {
            CompoundTag inner = tag.m_128469_(f);
            Map<String, Integer> m = new HashMap<>();
            // A fresh map is built per faction and replaces any existing entry for that faction.
            for (String k : inner.m_128431_()) m.put(k, inner.m_128451_(k));
            into.put(f, m);
        }
    }

    private static CompoundTag writeNested(Map<String, Map<String, Integer>> from) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, Map<String, Integer>> e : from.entrySet()) {
            CompoundTag inner = new CompoundTag();
            for (Map.Entry<String, Integer> v : e.getValue().entrySet()) inner.m_128405_(v.getKey(), v.getValue());
            tag.m_128365_(e.getKey(), inner);
        }
        return tag;
    }

    /** A set of keys, as a compound of true flags. */
    private static CompoundTag writeSet(Set<String> keys) {
        CompoundTag tag = new CompoundTag();
        // Each key is stored with a true flag. Only the keys carry meaning, and load reads nothing
        // else.
        for (String k : keys) tag.m_128379_(k, true);
        return tag;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag centers = new CompoundTag();
        for (Map.Entry<Long, List<MerchantData.Rec>> e : MerchantData.BY_CENTER.entrySet()) {
            ListTag recs = new ListTag();
            for (MerchantData.Rec rec : e.getValue()) {
                CompoundTag rt = new CompoundTag();
                if (rec.uuid != null) rt.m_128362_("uuid", rec.uuid);
                if (rec.cat != null) rt.m_128359_("cat", rec.cat.name());
                rt.m_128356_("dead", rec.deadSince);
                rt.m_128405_("floor", rec.emeraldFloor);
                recs.add(rt);
            }
            // The long centre key becomes a decimal string, because compound keys are strings.
            centers.m_128365_(Long.toString(e.getKey()), recs);
        }
        tag.m_128365_("Centers", centers);
        tag.m_128365_("Prices", writeNested(MerchantData.PRICES));
        tag.m_128365_("Reserves", writeNested(MerchantData.RESERVES));
        tag.m_128365_("BuyCap", writeNested(MerchantData.BUY_CAP));
        tag.m_128365_("SellThreshold", writeNested(MerchantData.SELL_THRESHOLD));
        tag.m_128365_("RecruitTax", writeNested(MerchantData.RECRUIT_TAX));
        CompoundTag autoRes = new CompoundTag();
        for (Map.Entry<String, Set<String>> e : MerchantData.AUTOSELL_RES.entrySet()) {
            autoRes.m_128365_(e.getKey(), writeSet(e.getValue()));
        }
        tag.m_128365_("AutoSellRes", autoRes);
        tag.m_128365_("AutoSellMaster", writeSet(MerchantData.AUTOSELL_MASTER));
        tag.m_128365_("AutoTrade", writeSet(MerchantData.AUTOTRADE));
        CompoundTag pending = new CompoundTag();
        for (Map.Entry<Long, Integer> e : MerchantData.PENDING_EMERALDS.entrySet()) {
            pending.m_128405_(Long.toString(e.getKey()), e.getValue());
        }
        tag.m_128365_("PendingEmeralds", pending);
        return tag;
    }

    public static MerchantSaveData get(ServerLevel level) {
        // Passes load, the no-argument constructor and DATA_NAME to the level's storage. Loading a
        // stored record resets and refills MerchantData.
        return level.m_8895_().m_164861_(MerchantSaveData::load, MerchantSaveData::new, DATA_NAME);
    }
}
