package com.example.villagerecruits.contracts;

import com.example.villagerecruits.data.ContractSaveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * Every contract the mod knows about, in one place: posted offers per village,
 * accepted contracts per player, and the per-village pressure and refresh timers.
 */
public final class ContractData {
    /**
     * Holds only static state and is never instantiated.
     */
    private ContractData() {
    }

    /** centerKey -> posted, unclaimed contracts. */
    public static final Map<Long, List<Contract>> BOARD = new HashMap<>();

    /** accepting player -> their active contracts. */
    public static final Map<UUID, List<Contract>> ACTIVE = new HashMap<>();

    /** centerKey -> mob pressure, capped by the caller of addPressure. */
    public static final Map<Long, Integer> MOB_PRESSURE = new HashMap<>();

    /** centerKey -> gameTime when that board is next auto-refilled. */
    public static final Map<Long, Long> NEXT_REFRESH = new HashMap<>();

    /** centerKey -> gameTime when that board will next answer a manual look, shared by all players. */
    public static final Map<Long, Long> NEXT_MANUAL = new HashMap<>();

    // ── Board ───────────────────────────────────────────────────────────────────────

    public static List<Contract> board(long centerKey) {
        // Looking up a board creates an empty list for that centre if none exists yet. The
        // returned list is the live one, so callers add to and remove from it directly.
        return BOARD.computeIfAbsent(centerKey, k -> new ArrayList<>());
    }

    // ── Active ──────────────────────────────────────────────────────────────────────

    public static List<Contract> active(UUID playerId) {
        // Same as board(): the live list is returned, and an empty one is created on first lookup.
        return ACTIVE.computeIfAbsent(playerId, k -> new ArrayList<>());
    }

    /** Active contracts from one faction. */
    public static List<Contract> activeFor(UUID playerId, String factionId) {
        List<Contract> out = new ArrayList<>();
        // A null player or faction gives an empty new list, not null, so callers can always
        // iterate the result.
        if (playerId == null || factionId == null) {
            return out;
        }
        for (Contract c : active(playerId)) {
            if (factionId.equals(c.factionId)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The accepted contract with this id, or null if it is not active for that player. */
    public static Contract findActive(UUID playerId, UUID contractId) {
        if (playerId == null || contractId == null) {
            return null;
        }
        for (Contract c : active(playerId)) {
            if (c.id.equals(contractId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * True if this village already has a HUNT on this player - on the board, or
     * accepted by anyone.
     */
    public static boolean hasBountyOn(long centerKey, UUID playerId) {
        if (playerId == null) {
            return false;
        }
        // The board check needs no centre filter, because BOARD is already keyed by centre.
        for (Contract c : board(centerKey)) {
            if (c.type == ContractType.HUNT && playerId.equals(c.targetPlayer)) {
                return true;
            }
        }
        // ACTIVE is keyed by player, not centre, so accepted hunts from every village are scanned.
        // The centerKey test limits them to this village.
        for (List<Contract> accepted : ACTIVE.values()) {
            for (Contract c : accepted) {
                if (c.type != ContractType.HUNT || c.centerKey != centerKey) {
                    continue;
                }
                if (playerId.equals(c.targetPlayer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The posted contract with this id on this center's board, or null. */
    public static Contract findOffer(long centerKey, UUID contractId) {
        if (contractId == null) {
            return null;
        }
        for (Contract c : board(centerKey)) {
            if (c.id.equals(contractId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Move a posted contract to the accepting player's active list and persist both.
     * Returns false (changing nothing) if it is no longer on the board.
     */
    public static boolean accept(ServerLevel level, long centerKey, Contract contract,
                                 UUID playerId, long deadlineTick) {
        if (contract == null || playerId == null) {
            return false;
        }
        ensureLoaded(level);
        List<Contract> offers = board(centerKey);
        // Taking the contract off the board is also the check that it is still posted. A second
        // accept of the same offer finds it gone and changes nothing.
        if (!offers.remove(contract)) {
            return false;
        }
        // Accepting resets progress to 0 and sets the deadline, whatever the offer carried before.
        contract.takenBy = playerId;
        contract.progress = 0;
        contract.deadline = deadlineTick;
        active(playerId).add(contract);
        markDirty(level);
        return true;
    }

    public static void dropActive(ServerLevel level, UUID playerId, Contract contract) {
        if (playerId == null || contract == null) {
            return;
        }
        ensureLoaded(level);
        // Uses get rather than active(), so dropping for a player with no contracts does not leave
        // an empty entry behind.
        List<Contract> mine = ACTIVE.get(playerId);
        if (mine == null) {
            return;
        }
        if (mine.remove(contract)) {
            // An emptied list is removed, so ACTIVE holds only players who still have contracts.
            if (mine.isEmpty()) {
                ACTIVE.remove(playerId);
            }
            markDirty(level);
        }
    }

    // ── Pressure ────────────────────────────────────────────────────────────────────

    public static int pressure(long centerKey) {
        Integer v = MOB_PRESSURE.get(centerKey);
        return v == null ? 0 : v;
    }

    /** Add pressure, capped. Negative to bleed it off. */
    public static void addPressure(ServerLevel level, long centerKey, int delta, int cap) {
        // Returns before loading or marking dirty, so a zero change never triggers a save.
        if (delta == 0) {
            return;
        }
        ensureLoaded(level);
        int now = pressure(centerKey);
        // Result is clamped to 0..cap. Example: cap 100, now 95, delta +10 gives 100; now 3, delta
        // -5 gives 0.
        int next = Math.max(0, Math.min(cap, now + delta));
        if (next == now) {
            return;
        }
        // Zero pressure is stored as no entry, matching pressure() returning 0 for a missing key.
        if (next == 0) {
            MOB_PRESSURE.remove(centerKey);
        } else {
            MOB_PRESSURE.put(centerKey, next);
        }
        markDirty(level);
    }

    /** Forget a village - its board, its pressure and its refresh and manual-look timers. */
    public static void forgetCenter(ServerLevel level, long centerKey) {
        ensureLoaded(level);
        // Each removal is checked, so only a centre that actually had data marks the save dirty.
        boolean changed = BOARD.remove(centerKey) != null;
        changed |= MOB_PRESSURE.remove(centerKey) != null;
        changed |= NEXT_REFRESH.remove(centerKey) != null;
        changed |= NEXT_MANUAL.remove(centerKey) != null;
        if (changed) {
            markDirty(level);
        }
    }

    // ── Persistence plumbing ────────────────────────────────────────────────────────

    /** Make sure this level's saved contract data has been loaded. */
    public static void ensureLoaded(ServerLevel level) {
        // A null level is ignored, and only the in-memory maps are used.
        if (level != null) {
            ContractSaveData.get(level);
        }
    }

    public static void markDirty(ServerLevel level) {
        // With a null level, changes stay in memory only and nothing is flagged for saving.
        if (level != null) {
            ContractSaveData.get(level).m_77762_();
        }
    }

    /** Clear every map. */
    public static void reset() {
        // These maps are static and shared by every level, so this clears all of them at once.
        BOARD.clear();
        ACTIVE.clear();
        MOB_PRESSURE.clear();
        NEXT_REFRESH.clear();
        NEXT_MANUAL.clear();
    }
}
