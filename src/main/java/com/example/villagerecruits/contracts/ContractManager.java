package com.example.villagerecruits.contracts;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.ContractSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.S2CContractData;
import com.talhanation.recruits.entities.VillagerNobleEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The driver of the contract system: keeps every village's board filled, advances the
 * timed objectives, and cleans up what expires.
 *
 * Clients are only pushed a board when it actually changed.
 */
public final class ContractManager {
    /**
     * Holds only static members and is never instantiated.
     */
    private ContractManager() {
    }

    /** Evaluation cadence. Generation still only happens per village per refresh interval. */
    public static final int INTERVAL_TICKS = 100;

    /** Players within this distance of a village center are sent its board. */
    private static final double PUSH_RADIUS = 96.0;

    /** Search radius around a player for the village's Noble. */
    private static final double NOBLE_RADIUS = 16.0;

    // ── Driver ──────────────────────────────────────────────────────────────────────

    public static void tick(ServerLevel level) {
        if (!VRConfig.COMMON.CONTRACTS_ENABLED.get()) {
            return;
        }
        // Order matters. Loading comes first so nothing posts into an unloaded board. Objectives
        // advance before expiry, so a night watch that completes on this pass is already complete
        // when expiry looks at it.
        ContractSaveData.get(level);   // load saved boards before anything posts into them
        long now = level.m_46467_();
        refreshBoards(level, now);
        advanceTimedObjectives(level);
        expireAccepted(level, now);
    }

    // ── Board generation ────────────────────────────────────────────────────────────

    private static void refreshBoards(ServerLevel level, long now) {
        int slots = VRConfig.COMMON.CONTRACT_BOARD_SIZE.get();
        long period = VRConfig.COMMON.CONTRACT_BOARD_REFRESH_TICKS.get();

        for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
            if (faction == null || faction.id == null) {
                continue;
            }
            for (BlockPos center : VillageFactionManager.getAllCentersOfFaction(faction)) {
                if (center == null) {
                    continue;
                }
                long key = VillageFaction.centerKey(center);
                // A centre with no entry, such as a new village or one whose timer was forgotten,
                // is refilled on this pass.
                Long next = ContractData.NEXT_REFRESH.get(key);
                if (next != null && now < next) {
                    // Not due yet, but expired offers still leave the board.
                    if (dropExpiredOffers(level, key, now)) {
                        pushBoard(level, key, center);
                    }
                    continue;
                }
                // The next refresh is stamped before filling, so a fill that posts nothing still
                // waits a full period. Example: period 24000 at tick 1000 means the next fill is
                // at tick 25000.
                ContractData.NEXT_REFRESH.put(key, now + period);
                fillBoard(level, faction, center, key, now, slots);
            }
        }
    }

    /**
     * Top up one village's board if it has free slots. Shared by the periodic refresh
     * and a player asking for work. Returns true when the board changed.
     */
    private static boolean fillBoard(ServerLevel level, VillageFaction faction, BlockPos center,
                                     long key, long now, int slots) {
        // Refresh the monster sample first, so the situation read below sees the current village.
        VillageSituation.sampleMonsters(level, center, key);

        // Expired offers are dropped first, so they free their slots before the free count is
        // taken.
        boolean changed = dropExpiredOffers(level, key, now);
        List<Contract> offers = ContractData.board(key);
        // Example: board size 5 with 3 standing offers leaves 2 free slots. More offers than slots
        // also counts as full.
        int free = slots - offers.size();
        if (free <= 0) {
            if (changed) {
                pushBoard(level, key, center);
            }
            return changed;
        }

        VillageSituation situation = VillageSituation.read(level, faction, center);
        // Keep the offers already standing and fill only the free slots; the generator
        // is told which kinds are already on the board.
        Set<ContractType> present = EnumSet.noneOf(ContractType.class);
        for (Contract c : offers) {
            present.add(c.type);
        }
        // The generator may return fewer than free contracts; whatever it returns is then cut down
        // by the budget.
        List<Contract> fresh = ContractGenerator.generate(level, situation, present, free);

        // Only post what the village can pay for.
        fresh = affordable(level, faction.id, offers, fresh);
        if (!fresh.isEmpty()) {
            offers.addAll(fresh);
            ContractData.markDirty(level);
            changed = true;
        }
        if (changed) {
            pushBoard(level, key, center);
        }
        return changed;
    }

    /** Outcome of a player asking a village for work. */
    public enum LookResult {
        /** A slot was free and a job was posted. */
        POSTED,
        /** Nothing was posted. */
        NOTHING_TO_OFFER,
        /** The village was asked within the manual refresh cooldown. */
        TOO_SOON
    }

    public static LookResult lookForWork(ServerLevel level, VillageFaction faction, BlockPos center) {
        if (level == null || faction == null || center == null) {
            return LookResult.NOTHING_TO_OFFER;
        }
        long key = VillageFaction.centerKey(center);
        long now = level.m_46467_();

        // The cooldown is per centre, so one player's look starts the wait for everyone at that
        // village.
        Long ready = ContractData.NEXT_MANUAL.get(key);
        if (ready != null && now < ready) {
            return LookResult.TOO_SOON;
        }
        // Stamp it BEFORE generating: a roll that posts nothing still costs the wait.
        ContractData.NEXT_MANUAL.put(key,
                now + VRConfig.COMMON.CONTRACT_MANUAL_REFRESH_COOLDOWN.get());

        int slots = VRConfig.COMMON.CONTRACT_BOARD_SIZE.get();
        // Offers that have expired leave the board in the fill; only the standing ones count.
        int before = (int) ContractData.board(key).stream().filter(c -> now < c.offerExpiresAt).count();
        fillBoard(level, faction, center, key, now, slots);
        return ContractData.board(key).size() > before ? LookResult.POSTED : LookResult.NOTHING_TO_OFFER;
    }

    /**
     * Cut a generated list down to what the village can actually pay out, counting the
     * rewards of contracts already posted.
     */
    private static List<Contract> affordable(ServerLevel level, String factionId,
                                             List<Contract> posted, List<Contract> fresh) {
        // The empty check also keeps a no-op from reading the budget.
        if (fresh.isEmpty() || ContractPay.mints(factionId)) {
            // A minting faction has no budget ceiling.
            return fresh;
        }
        // The budget is reduced by rewards already promised on the board. Example: budget 50 with
        // 20 posted leaves 30. Fresh offers of 25, 10 and 5 keep 25, skip 10 (only 5 is left) and
        // keep 5.
        int purse = ContractPay.budget(level, factionId);
        for (Contract c : posted) {
            purse -= c.rewardEmeralds;
        }
        if (purse <= 0) {
            return java.util.List.of();
        }
        List<Contract> out = new ArrayList<>();
        for (Contract c : fresh) {
            // Greedy in generator order: a reward too large is skipped, and later, cheaper ones
            // can still fit.
            if (c.rewardEmeralds > purse) {
                continue;
            }
            purse -= c.rewardEmeralds;
            out.add(c);
        }
        return out;
    }

    /** Drop board offers that expired WITHOUT being accepted. Returns true if any left. */
    private static boolean dropExpiredOffers(ServerLevel level, long centerKey, long now) {
        List<Contract> offers = ContractData.BOARD.get(centerKey);
        if (offers == null || offers.isEmpty()) {
            return false;
        }
        // An offer counts as expired at exactly offerExpiresAt, matching the now < offerExpiresAt
        // test in lookForWork.
        if (offers.removeIf(c -> now >= c.offerExpiresAt)) {
            ContractData.markDirty(level);
            return true;
        }
        return false;
    }

    /**
     * Send a village's current board to the players in this level close enough to be
     * looking at it.
     */
    private static void pushBoard(ServerLevel level, long centerKey, BlockPos center) {
        try {
            for (ServerPlayer p : level.m_6907_()) {
                // Squared distances, so no square root is needed: 96 blocks is 9216.
                if (p.m_20183_().m_123331_(center) > PUSH_RADIUS * PUSH_RADIUS) {
                    continue;
                }
                // Find the noble of this village nearest this player.
                VillagerNobleEntity noble = null;
                double best = Double.MAX_VALUE;
                // Several nobles can stand near a player, so only those belonging to this centre
                // are considered, and the closest one wins. A player with none nearby is sent
                // nothing.
                for (VillagerNobleEntity n : level.m_45976_(VillagerNobleEntity.class,
                        p.m_20191_().m_82400_(NOBLE_RADIUS))) {
                    NobleVillage v = NobleVillage.of(level, n);
                    if (v == null || v.centerKey() != centerKey) {
                        continue;
                    }
                    double d = n.m_20280_(p);
                    if (d < best) {
                        best = d;
                        noble = n;
                    }
                }
                if (noble != null) {
                    S2CContractData.send(level, p, noble, false);
                }
            }
        } catch (Throwable ignored) {
            // Best-effort.
        }
    }

    // ── Timed objectives ────────────────────────────────────────────────────────────

    private static void advanceTimedObjectives(ServerLevel level) {
        // Skipped entirely while no one holds a contract.
        if (ContractData.ACTIVE.isEmpty()) {
            return;
        }
        boolean night = level.m_46462_();
        int required = VRConfig.COMMON.CONTRACT_NIGHT_WATCH_TICKS.get();
        double radius = VRConfig.COMMON.CONTRACT_WATCH_RADIUS.get();
        double radiusSq = radius * radius;

        for (Map.Entry<UUID, List<Contract>> e : ContractData.ACTIVE.entrySet()) {
            // The player may be offline (null). Daytime resets and completions still happen for
            // offline players.
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(e.getKey());
            for (Contract c : e.getValue()) {
                if (c.type != ContractType.NIGHT_WATCH || c.isComplete()) {
                    continue;
                }
                if (!night) {
                    // Progress only counts at night: by day a finished watch completes
                    // and an unfinished one starts over from zero.
                    if (c.counter >= required) {
                        complete(level, player, c);
                    } else if (c.counter > 0) {
                        c.counter = 0;
                        ContractData.markDirty(level);
                    }
                    continue;
                }
                if (player == null || player.m_9236_() != level) {
                    continue;
                }
                BlockPos center = centerOf(c);
                if (center == null || center.m_123331_(player.m_20183_()) > radiusSq) {
                    continue;
                }
                // Each pass adds INTERVAL_TICKS of watch time. Example: a requirement of 2400
                // takes 24 night passes within the radius.
                c.counter += INTERVAL_TICKS;
                if (c.counter >= required) {
                    complete(level, player, c);
                }
                // Marked dirty on every counted pass, including the one that completes the watch.
                ContractData.markDirty(level);
            }
        }
    }

    // ── Expiry ──────────────────────────────────────────────────────────────────────

    private static void expireAccepted(ServerLevel level, long now) {
        if (ContractData.ACTIVE.isEmpty()) {
            return;
        }
        // Empty players are collected and removed after the loop. Removing from ACTIVE while
        // iterating its entry set would throw ConcurrentModificationException.
        List<UUID> emptied = new ArrayList<>();
        for (Map.Entry<UUID, List<Contract>> e : ContractData.ACTIVE.entrySet()) {
            Iterator<Contract> it = e.getValue().iterator();
            boolean changed = false;
            while (it.hasNext()) {
                Contract c = it.next();
                // Completed contracts never expire here; they wait to be turned in. A contract
                // expires at exactly its deadline.
                if (c.isComplete() || now < c.deadline) {
                    continue;
                }
                // Removed through the iterator for the same reason as above.
                it.remove();
                changed = true;
                if (c.type == ContractType.HUNT) {
                    // A lapsed bounty goes back on its village's board.
                    repost(level, c, now);
                }
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(e.getKey());
                if (player != null) {
                    player.m_213846_(ContractManager.line(ChatFormatting.RED,
                            "Contract expired: " + c.title() + " ("
                                    + Contract.factionDisplay(level, c.factionId) + ")."));
                }
            }
            if (changed) {
                ContractData.markDirty(level);
                if (e.getValue().isEmpty()) {
                    emptied.add(e.getKey());
                }
            }
        }
        for (UUID id : emptied) {
            ContractData.ACTIVE.remove(id);
        }
    }

    /**
     * Put a lapsed bounty back on its own board as a new offer, for another full
     * bounty lifetime. Only when there is still a target player on it.
     */
    private static void repost(ServerLevel level, Contract old, long now) {
        // A bounty whose target is gone is simply dropped, not reposted.
        if (old.targetPlayer == null) {
            return;
        }
        long lifetime = VRConfig.COMMON.BOUNTY_LIFETIME_TICKS.get();
        // The repost gets a new id, so any lookup by the old id no longer finds it. Its new
        // lifetime is counted from now.
        Contract fresh = new Contract(UUID.randomUUID(), old.type, old.factionId, old.centerKey,
                old.targetFactionId, old.resKey, old.goal,
                old.rewardEmeralds, old.rewardRep, now + lifetime);
        fresh.targetPlayer = old.targetPlayer;
        fresh.targetPlayerName = old.targetPlayerName;
        // Not marked dirty here; expireAccepted marks the save dirty for the removal that
        // triggered this repost.
        ContractData.board(old.centerKey).add(fresh);
    }

    // ── Completion ──────────────────────────────────────────────────────────────────

    /**
     * Mark a contract complete. Turning it in is a separate step, back at the Noble.
     */
    public static void complete(ServerLevel level, ServerPlayer player, Contract c) {
        // Completing twice is a no-op, so the completion message is sent only once.
        if (c.isComplete()) {
            return;
        }
        // Setting progress to goal is what marks the contract complete; no reward is paid here.
        c.progress = c.goal;
        ContractData.markDirty(level);
        if (player != null) {
            player.m_213846_(ContractManager.line(ChatFormatting.GREEN,
                    "Contract complete: " + c.title() + ". Return to the Noble of "
                            + Contract.factionDisplay(level, c.factionId) + " to collect."));
        }
    }

    /** Add to a contract's progress from wherever the objective was observed. */
    public static void advance(ServerLevel level, ServerPlayer player, Contract c, int by) {
        // Zero or negative progress is ignored; progress never goes down through here.
        if (c.isComplete() || by <= 0) {
            return;
        }
        // Clamped to goal. Reaching it goes through complete(), so the player gets the completion
        // message.
        int next = Math.min(c.goal, c.progress + by);
        if (next >= c.goal) {
            complete(level, player, c);
        } else {
            c.progress = next;
            ContractData.markDirty(level);
        }
    }

    // ── Small shared helpers ────────────────────────────────────────────────────────

    /** The village a contract points at. Null if the faction or its centre is gone. */
    public static BlockPos centerOf(Contract c) {
        if (c == null) {
            return null;
        }
        VillageFaction faction = VillageFactionManager.getFaction(c.factionId);
        if (faction == null) {
            return null;
        }
        return centerForKey(faction, c.centerKey);
    }

    public static BlockPos centerForKey(VillageFaction faction, long key) {
        if (faction == null) {
            return null;
        }
        // Scans the faction's current centres. Null if the centre no longer belongs to this
        // faction.
        for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(faction)) {
            if (c != null && VillageFaction.centerKey(c) == key) {
                return c;
            }
        }
        return null;
    }

    public static MutableComponent line(ChatFormatting color, String text) {
        return Component.m_237113_("[Contract] ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(text).m_130940_(color));
    }
}
