package com.example.villagerecruits.economy.merchant;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.MerchantSaveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * The merchant subsystem's runtime state: per-center merchant records plus
 * the player-controlled market settings (prices, reserves, buy caps, auto-sell,
 * recruit taxes). All state lives here in memory; {@code markDirty} marks the
 * level's {@link MerchantSaveData} dirty.
 */
public final class MerchantData {

    /**
     * Static-only holder; never instantiated.
     */
    private MerchantData() {}

    public enum Cat { BUILD, WEAPON, MIXED }

    /** One merchant record (a villager-merchant tied to a center). */
    public static final class Rec {
        public UUID uuid;
        public Cat cat;
        public long deadSince;
        /** Saved emerald floor for this merchant. */
        public int emeraldFloor;

        public Rec(UUID uuid, Cat cat, long deadSince) {
            this.uuid = uuid;
            this.cat = cat;
            this.deadSince = deadSince;
        }
    }

    /** centerKey → that center's merchant records. */
    public static final Map<Long, List<Rec>> BY_CENTER = new HashMap<>();
    /** factionId → (resourceKey → units per 1 emerald the player charges). */
    public static final Map<String, Map<String, Integer>> PRICES = new HashMap<>();
    /** factionId → (resourceKey → reserved units). */
    public static final Map<String, Map<String, Integer>> RESERVES = new HashMap<>();
    /** centerKey → gametime of the last warning (rate-limit). */
    public static final Map<Long, Long> LAST_WARN = new HashMap<>();

    // ---- trader automation (toggles + settings) ----
    /** factionId → (resourceKey → buy cap). */
    public static final Map<String, Map<String, Integer>> BUY_CAP = new HashMap<>();
    /** factionId → resource keys with auto-sell on. */
    public static final Map<String, Set<String>> AUTOSELL_RES = new HashMap<>();
    /** factionId → (resourceKey → sell threshold in banked units). */
    public static final Map<String, Map<String, Integer>> SELL_THRESHOLD = new HashMap<>();
    /** factionIds with the master autosell switch on. */
    public static final Set<String> AUTOSELL_MASTER = new HashSet<>();
    /** factionIds with auto-trade switched on. */
    public static final Set<String> AUTOTRADE = new HashSet<>();
    /**
     * factionId → (recruitType → custom emerald tax on the buy price). Presence means
     * the leader set it; {@link #recruitTaxFor} falls back to the default otherwise.
     */
    public static final Map<String, Map<String, Integer>> RECRUIT_TAX = new HashMap<>();

    /** centerKey → emeralds waiting at the center to be deposited. */
    public static final Map<Long, Integer> PENDING_EMERALDS = new HashMap<>();

    // ---- record storage ----

    /** Records for a center, creating the bucket on demand. */
    public static List<Rec> records(long centerKey) {
        // This creates and stores an empty list. Use recordsIfPresent to look a center up without
        // adding a bucket.
        return BY_CENTER.computeIfAbsent(centerKey, k -> new ArrayList<>());
    }

    /** Records for a center, or null if none. Does not create a bucket. */
    public static List<Rec> recordsIfPresent(long centerKey) {
        return BY_CENTER.get(centerKey); // may be null
    }

    /** Find the record for a merchant UUID across all centers (null if unknown). */
    public static Rec recordByUuid(UUID uuid) {
        if (uuid == null) return null;
        // This is a linear scan over every center. If a UUID appears under two centers, whichever
        // bucket is iterated first wins.
        for (List<Rec> list : BY_CENTER.values()) {
            for (Rec r : list) if (uuid.equals(r.uuid)) return r;
        }
        return null;
    }

    /** Which center a merchant UUID belongs to (0 if unknown). */
    public static long centerOf(UUID uuid) {
        // Returns 0 for unknown, so a real center key of 0 could not be told apart from "not
        // found".
        if (uuid == null) return 0L;
        for (Map.Entry<Long, List<Rec>> e : BY_CENTER.entrySet()) {
            for (Rec r : e.getValue()) if (uuid.equals(r.uuid)) return e.getKey();
        }
        return 0L;
    }

    // ---- prices ----

    /** Units per 1 emerald this faction charges for a resource (configured or weight-default). */
    public static int priceFor(ServerLevel level, String factionId, String resKey) {
        Map<String, Integer> m = PRICES.get(factionId);
        if (m != null) {
            Integer v = m.get(resKey);
            // A stored price is returned as stored; the floor of 1 applies only to the derived
            // default below.
            if (v != null) return v;
        }
        int base = VRConfig.COMMON.MERCHANT_PLAYER_DEFAULT_UNITS_PER_EMERALD.get();
        MerchantResources.Res res = MerchantResources.byKey(resKey);
        double weight = res != null ? res.valueWeight : 1.0;
        // The default is base times weight, rounded, with a floor of 1. Base 8 and weight 1.5
        // gives 12. Weight 0.05 gives 0.4, which rounds to 0 and is raised to 1. An unknown key
        // uses weight 1.0, so it gets the base.
        return Math.max(1, (int) Math.round(base * weight));
    }

    public static void setPrice(ServerLevel level, String factionId, String resKey, int unitsPerEmerald) {
        PRICES.computeIfAbsent(factionId, k -> new HashMap<>()).put(resKey, Math.max(0, unitsPerEmerald));
        markDirty(level);
    }

    // ---- reserves ----

    public static int reserveFor(String factionId, String resKey) {
        if (factionId == null || resKey == null) return 0;
        // Reserves only apply when leader stock access is enabled in the config.
        if (!VRConfig.COMMON.MERCHANT_LEADER_STOCK_ACCESS.get()) return 0;
        Map<String, Integer> m = RESERVES.get(factionId);
        if (m == null) return 0;
        Integer v = m.get(resKey);
        return v == null ? 0 : Math.max(0, v);
    }

    public static void setReserve(ServerLevel level, String factionId, String resKey, int reserve) {
        Map<String, Integer> m = RESERVES.computeIfAbsent(factionId, k -> new HashMap<>());
        int r = Math.max(0, reserve);
        // A 0 removes the entry, so the map holds only positive reserves. The reader returns 0 for
        // a missing key either way.
        if (r == 0) m.remove(resKey); else m.put(resKey, r);
        markDirty(level);
    }

    // ---- emerald floors (per-merchant) ----

    public static int emeraldFloorFor(UUID uuid) {
        Rec r = recordByUuid(uuid);
        return r == null ? 0 : Math.max(0, r.emeraldFloor);
    }

    public static void setEmeraldFloor(ServerLevel level, UUID uuid, int floor) {
        Rec r = recordByUuid(uuid);
        // An unknown merchant is ignored silently, and nothing is marked dirty.
        if (r == null) return;
        r.emeraldFloor = Math.max(0, floor);
        markDirty(level);
    }

    // ---- recruit buy "tax" (emeralds the buyer pays extra for that recruit type) ----

    /**
     * Emerald tax added on top of a recruit's price when the player buys that type from
     * this faction's merchant. A leader-set value wins; otherwise it's the type's
     * default, capped by {@code RECRUIT_TAX_MAX}.
     */
    public static int recruitTaxFor(String factionId, String recruitType) {
        if (factionId == null || recruitType == null) return 0;
        if (!VRConfig.COMMON.RECRUIT_BUY_TAX_ENABLED.get()) return 0;
        int max = VRConfig.COMMON.RECRUIT_TAX_MAX.get();
        Map<String, Integer> m = RECRUIT_TAX.get(factionId);
        if (m != null) {
            Integer v = m.get(recruitType);
            // A stored value wins even when it is 0, so a leader can set a zero tax to turn off
            // the type's default. It is clamped again on read, so lowering RECRUIT_TAX_MAX also
            // caps values stored earlier. For example, with a max of 5, a stored 8 reads as 5.
            if (v != null) return Math.max(0, Math.min(max, v));
        }
        return Math.max(0, Math.min(max, RecruitBuyPricing.defaultTaxFor(recruitType)));
    }

    public static void setRecruitTax(ServerLevel level, String factionId, String recruitType, int tax) {
        if (factionId == null || recruitType == null) return;
        int max = VRConfig.COMMON.RECRUIT_TAX_MAX.get();
        int t = Math.max(0, Math.min(max, tax));
        // Unlike reserves, caps and thresholds, a 0 is kept here rather than removed, because the
        // entry's presence is what overrides the default.
        RECRUIT_TAX.computeIfAbsent(factionId, k -> new HashMap<>()).put(recruitType, t);
        markDirty(level);
    }

    // ---- buy cap ----

    public static int buyCapFor(String factionId, String resKey) {
        if (factionId == null || resKey == null) return 0;
        Map<String, Integer> m = BUY_CAP.get(factionId);
        if (m == null) return 0;
        Integer v = m.get(resKey);
        return v == null ? 0 : Math.max(0, v);
    }

    public static void setBuyCap(ServerLevel level, String factionId, String resKey, int cap) {
        if (factionId == null || resKey == null) return;
        Map<String, Integer> m = BUY_CAP.computeIfAbsent(factionId, k -> new HashMap<>());
        int c = Math.max(0, cap);
        if (c == 0) m.remove(resKey); else m.put(resKey, c);
        markDirty(level);
    }

    // ---- sell threshold (banked units) ----

    public static int sellThresholdFor(String factionId, String resKey) {
        if (factionId == null || resKey == null) return 0;
        Map<String, Integer> m = SELL_THRESHOLD.get(factionId);
        if (m == null) return 0;
        Integer v = m.get(resKey);
        return v == null ? 0 : Math.max(0, v);
    }

    public static void setSellThreshold(ServerLevel level, String factionId, String resKey, int threshold) {
        if (factionId == null || resKey == null) return;
        Map<String, Integer> m = SELL_THRESHOLD.computeIfAbsent(factionId, k -> new HashMap<>());
        int t = Math.max(0, threshold);
        if (t == 0) m.remove(resKey); else m.put(resKey, t);
        markDirty(level);
    }

    // ---- auto-sell ----

    public static boolean autoSellMaster(String factionId) {
        return factionId != null && AUTOSELL_MASTER.contains(factionId);
    }

    public static void setAutoSellMaster(ServerLevel level, String factionId, boolean on) {
        if (factionId == null) return;
        if (on) AUTOSELL_MASTER.add(factionId); else AUTOSELL_MASTER.remove(factionId);
        markDirty(level);
    }

    public static boolean autoTradeEnabled(String factionId) {
        return factionId != null && AUTOTRADE.contains(factionId);
    }

    public static void setAutoTrade(ServerLevel level, String factionId, boolean on) {
        if (factionId == null) return;
        if (on) AUTOTRADE.add(factionId); else AUTOTRADE.remove(factionId);
        markDirty(level);
    }

    public static boolean autoSellResource(String factionId, String resKey) {
        if (factionId == null || resKey == null) return false;
        Set<String> s = AUTOSELL_RES.get(factionId);
        return s != null && s.contains(resKey);
    }

    public static void setAutoSellResource(ServerLevel level, String factionId, String resKey, boolean on) {
        if (factionId == null || resKey == null) return;
        Set<String> s = AUTOSELL_RES.computeIfAbsent(factionId, k -> new HashSet<>());
        if (on) s.add(resKey); else s.remove(resKey);
        // An emptied set is dropped so the faction key disappears. A missing set reads as off for
        // every resource.
        if (s.isEmpty()) AUTOSELL_RES.remove(factionId);
        markDirty(level);
    }

    /** Composite gate: cfg kill-switch + master + per-resource. */
    public static boolean autoSellActive(String factionId, String resKey) {
        // The config kill-switch overrides both per-faction settings, and auto-sell needs both the
        // master switch and the resource flag on.
        if (!VRConfig.COMMON.MERCHANT_AUTOSELL_ENABLED.get()) return false;
        return autoSellMaster(factionId) && autoSellResource(factionId, resKey);
    }

    // ---- pending emeralds (held at the center until deposited) ----

    /** Park {@code amount} emeralds at the center. */
    public static void addPendingEmeralds(ServerLevel level, long centerKey, int amount) {
        // Key 0 is what centerOf returns for an unknown merchant, so emeralds are never parked
        // under it.
        if (amount <= 0 || centerKey == 0L) return;
        PENDING_EMERALDS.merge(centerKey, amount, Integer::sum);
        markDirty(level);
    }

    /** Emeralds parked at this center awaiting deposit (0 if none). */
    public static int pendingEmeralds(long centerKey) {
        return PENDING_EMERALDS.getOrDefault(centerKey, 0);
    }

    /** Take up to {@code amount} parked emeralds (returns how many were actually taken). */
    public static int takePendingEmeralds(ServerLevel level, long centerKey, int amount) {
        if (amount <= 0) return 0;
        Integer have = PENDING_EMERALDS.get(centerKey);
        if (have == null || have <= 0) return 0;
        int taken = Math.min(have, amount);
        int left = have - taken;
        // A drained entry is removed, keeping only positive balances in the map. For example, with
        // 10 held, asking for 15 takes 10 and removes the entry.
        if (left <= 0) PENDING_EMERALDS.remove(centerKey); else PENDING_EMERALDS.put(centerKey, left);
        markDirty(level);
        return taken;
    }

    // ---- warning rate-limit ----

    /** True if it's been long enough since the last warning for this center. */
    public static boolean shouldWarn(ServerLevel level, long centerKey) {
        long now = level.m_46467_();
        Long last = LAST_WARN.get(centerKey);
        int cd = VRConfig.COMMON.MERCHANT_WARN_COOLDOWN_TICKS.get();
        // The timestamp is updated only when a warning is allowed, so suppressed calls don't push
        // the cooldown back. With cd 200 and last 1000, now 1150 returns false and now 1200
        // returns true. A cd of 0 or less always allows a warning.
        if (last != null && now - last < cd) return false;
        LAST_WARN.put(centerKey, now);
        return true; // caller should now send the warning
    }

    // ---- persistence ----

    public static void markDirty(ServerLevel level) {
        // With a null level the in-memory change is kept but the save data is not flagged.
        if (level != null) MerchantSaveData.get(level).m_77762_();
    }

    /** Drop a center's records + pending emeralds. */
    public static void removeCenter(ServerLevel level, long centerKey) {
        // Marks dirty only if a record list or a pending balance was actually removed.
        boolean changed = BY_CENTER.remove(centerKey) != null;
        if (PENDING_EMERALDS.remove(centerKey) != null) changed = true;
        if (changed) markDirty(level);
    }

    /**
     * Clears every map and set, including the warning cooldowns, but does not mark the save data
     * dirty.
     */
    public static void reset() {
        BY_CENTER.clear();
        PRICES.clear();
        RESERVES.clear();
        LAST_WARN.clear();
        RECRUIT_TAX.clear();
        PENDING_EMERALDS.clear();
        BUY_CAP.clear();
        SELL_THRESHOLD.clear();
        AUTOSELL_RES.clear();
        AUTOSELL_MASTER.clear();
        AUTOTRADE.clear();
    }
}
