/*
 * Runs the player's side of a Noble's board: accepting, abandoning, delivering to and collecting
 * contracts, and buying map intel, each returning a Result whose message goes back to the player.
 * Standing is a per-player, per-faction score kept in the static STANDING map; it is read through
 * standing and tierOf, where it gates which contracts and intel a player may take, and is changed
 * only through addStanding, which also flags the contract data for saving. Contract storage,
 * payment and progress are left to ContractData, ContractPay and ContractManager.
 */
package com.example.villagerecruits.contracts;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillagePhysicalStock;
import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.production.ProductionYields;
import com.example.villagerecruits.tanks.TankMagazine;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** What a player does at a Noble's board, and the standing it earns or costs. */
public final class ContractActions {
    private ContractActions() {
    }

    /**
     * Every action answers with one of these: ok says whether anything changed, and message is the
     * line shown to the player.
     */
    public record Result(boolean ok, String message) {
    }

    /** Contracts one player may carry at once. */
    public static final int MAX_ACTIVE = 3;
    /** Emeralds the Noble asks for map intel. */
    public static final int INTEL_COST = 8;
    /** Time to finish an accepted contract (a bounty gets the bounty lifetime). */
    private static final long CONTRACT_TICKS = 72000L;

    /** player -> faction id -> standing with that village. Persisted by ContractSaveData. */
    public static final Map<UUID, Map<String, Integer>> STANDING = new HashMap<>();

    /**
     * A player or faction with no entry reads as 0, which ReputationTier.of bands as Neutral,
     * contract tier 1.
     */
    public static int standing(UUID player, String factionId) {
        return STANDING.getOrDefault(player, Map.of()).getOrDefault(factionId, 0);
    }

    /**
     * Standing has no floor or ceiling and may go negative; for example 5 with a delta of -8
     * becomes -3, which bands as Hostile.
     */
    public static void addStanding(ServerLevel level, UUID player, String factionId, int delta) {
        STANDING.computeIfAbsent(player, k -> new HashMap<>()).merge(factionId, delta, Integer::sum);
        ContractData.markDirty(level);
    }

    /** Only a player in no village faction takes work from one. */
    public static boolean eligible(Player player) {
        return VillageFactionManager.getFactionForPlayer(player) == null;
    }

    /**
     * For example, a standing of 25 is at least 20 but below 60, so it bands as Trusted and yields
     * contract tier 2.
     */
    private static int tierOf(Player p, String factionId) {
        return ReputationTier.of(standing(p.m_20148_(), factionId)).contractTier();
    }

    private static Result no(String message) {
        return new Result(false, message);
    }

    public static Result accept(ServerLevel level, ServerPlayer sp, NobleVillage village, UUID id) {
        if (!eligible(sp)) {
            return no("Only a free agent may take work here.");
        }
        Contract c = ContractData.findOffer(village.centerKey(), id);
        if (c == null) {
            return no("That contract is no longer on the board.");
        }
        // HUNT and FACTORY_SUPPLY ask for tier 2 (standing 20 or more), NIGHT_WATCH and SUPPLY_RUN
        // for tier 1 (standing 0 or more), so a Hostile player, at tier 0, can take none of them.
        if (tierOf(sp, village.factionId()) < c.type.tier) {
            return no("Your standing is too low for that contract.");
        }
        // Contracts are counted before this one is added, so a player already holding 3 is
        // refused.
        if (ContractData.active(sp.m_20148_()).size() >= MAX_ACTIVE) {
            return no("You already carry " + MAX_ACTIVE + " contracts.");
        }
        // The deadline counts from the current game time; for example, accepting a non-HUNT
        // contract at game time 1000 sets the deadline to 73000.
        long span = c.type == ContractType.HUNT ? VRConfig.COMMON.BOUNTY_LIFETIME_TICKS.get() : CONTRACT_TICKS;
        ContractData.accept(level, village.centerKey(), c, sp.m_20148_(), level.m_46467_() + span);
        return new Result(true, "Accepted: " + c.title() + ".");
    }

    /** Give up a contract; it costs half its standing reward. */
    public static Result abandon(ServerLevel level, ServerPlayer sp, UUID id) {
        Contract c = ContractData.findActive(sp.m_20148_(), id);
        if (c == null) {
            return no("You do not hold that contract.");
        }
        ContractData.dropActive(level, sp.m_20148_(), c);
        // The loss never drops below 1: a reward of 8 costs 4, a reward of 3 costs 1, and a reward
        // of 1 still costs 1.
        int loss = Math.max(1, c.rewardRep / 2);
        addStanding(level, sp.m_20148_(), c.factionId, -loss);
        return new Result(true, "Abandoned: " + c.title() + " (-" + loss + " standing).");
    }

    /** Hand over what a supply contract asks for, from the inventory, up to what is still owed. */
    public static Result deliver(ServerLevel level, ServerPlayer sp, UUID id) {
        // Only what is still owed, goal minus progress, is taken from the inventory, so a delivery
        // can never push progress past the goal.
        Contract c = ContractData.findActive(sp.m_20148_(), id);
        if (c == null) {
            return no("You do not hold that contract.");
        }
        if (c.type != ContractType.SUPPLY_RUN && c.type != ContractType.FACTORY_SUPPLY) {
            return no("That contract asks for no goods.");
        }
        VillageFaction f = VillageFactionManager.getFaction(c.factionId);
        if (c.isComplete() || f == null) {
            return no(f == null ? "That village is gone." : "That contract is done: collect it at the Noble.");
        }
        Inventory inv = sp.m_150109_();
        int got;
        if (c.type == ContractType.FACTORY_SUPPLY) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(c.resKey));
            // Each matching item counts as one unit. Items the crates refuse are handed back: with
            // a goal of 32, progress 20 and 15 ingots carried, 12 are taken, and if the crates
            // accept only 8 the player gets 4 back and got is 8.
            int taken = ContractPay.take(inv, s -> s.m_150930_(item) ? 1 : 0, c.goal - c.progress);
            got = TankMagazine.deliverMaterial(level, f, item, taken);
            ContractPay.give(sp, item, taken - got);
            // When nothing was taken at all, this check is skipped and the player gets the "carry
            // none" message below instead.
            if (taken > 0 && got == 0) {
                return no("The factory crates have no room.");
            }
        } else {
            // The generator stores the family as its lower-cased enum name, so upper-casing turns
            // it back into the constant; a key that names no constant makes valueOf throw
            // IllegalArgumentException.
            ResourceFamily fam = ResourceFamily.valueOf(c.resKey.toUpperCase(Locale.ROOT));
            got = ContractPay.take(inv, s -> {
                ProductionYields.Value v = ProductionYields.classify(s);
                // Only items classified into this same family count, each worth its units per
                // item, so one item can cover several units of the goal.
                return v.kind == ProductionYields.Kind.FAMILY && v.family == fam ? v.unitsPerItem : 0;
            }, c.goal - c.progress);
            if (got > 0) {
                // The village owns the units now; with physical storage they still have to be stocked.
                f.materials.merge(fam, got, Integer::sum);
                if (VillagePhysicalStock.enabled()) {
                    f.pendingMaterials.merge(fam, got, Integer::sum);
                }
                VillageFactionSaveData.get(level).m_77762_();
            }
        }
        // On both paths, got is what the village actually received, and progress advances by that
        // amount only.
        if (got <= 0) {
            return no("You carry none of the " + c.resKey + " this contract asks for.");
        }
        ContractManager.advance(level, sp, c, got);
        return new Result(true, "Delivered " + got + " " + c.resKey + ".");
    }

    /** Turn in a finished contract at its own village: emeralds from the purse, standing from the village. */
    public static Result collect(ServerLevel level, ServerPlayer sp, NobleVillage village, UUID id) {
        Contract c = ContractData.findActive(sp.m_20148_(), id);
        if (c == null) {
            return no("You do not hold that contract.");
        }
        // Checks run in this order, so an unfinished contract is refused before the village is
        // looked at.
        if (!c.isComplete()) {
            return no("That contract is not done yet.");
        }
        if (!c.factionId.equals(village.factionId())) {
            return no("Collect that one from the Noble of " + Contract.factionDisplay(level, c.factionId) + ".");
        }
        // The village pays before the contract is dropped, so if its purse is short the player
        // keeps the contract and can try again later.
        if (!ContractPay.pay(level, c.factionId, c.rewardEmeralds)) {
            return no("The village cannot pay you right now.");
        }
        ContractData.dropActive(level, sp.m_20148_(), c);
        ContractPay.give(sp, Items.f_42616_, c.rewardEmeralds);
        addStanding(level, sp.m_20148_(), c.factionId, c.rewardRep);
        return new Result(true, "Paid " + c.rewardEmeralds + " emeralds and +" + c.rewardRep + " standing.");
    }

    /** Buy the whereabouts of the village's enemies; the emeralds go to the village. */
    public static Result buyIntel(ServerLevel level, ServerPlayer sp, NobleVillage village) {
        // Tier above 0 means a standing of at least 0, so any non-Hostile free agent may buy.
        if (!eligible(sp) || tierOf(sp, village.factionId()) <= 0) {
            return no("The Noble will not share intel with you.");
        }
        // The intel is worked out before any emeralds are checked or taken, so a player is never
        // charged when the Noble has nothing to tell.
        String intel = intel(level, village);
        if (intel == null) {
            return no("The Noble knows of no enemies to point you to.");
        }
        if (ContractPay.units(sp.m_150109_(), ContractPay.EMERALDS) < INTEL_COST) {
            return no("Map intel costs " + INTEL_COST + " emeralds.");
        }
        ContractPay.take(sp.m_150109_(), ContractPay.EMERALDS, INTEL_COST);
        // The emeralds are credited to the village as pending rather than given back to the
        // player.
        MerchantData.addPendingEmeralds(level, village.centerKey(), INTEL_COST);
        return new Result(true, "Map intel: " + intel);
    }

    /** Each faction at war with the village and its centre nearest the village, or null if none. */
    public static String intel(ServerLevel level, NobleVillage village) {
        // If the diplomacy manager is absent, every faction is skipped and the method returns
        // null.
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        StringJoiner out = new StringJoiner("; ");
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (diplo == null || f.id.equals(village.factionId())
                    || diplo.getRelation(village.factionId(), f.id) != RecruitsDiplomacyManager.DiplomacyStatus.ENEMY) {
                continue;
            }
            BlockPos c = VillageFactionManager.getNearestCenterOfFaction(level, f, village.center());
            if (c != null) {
                // Shows two of the centre's coordinates and the straight-line distance, rounded
                // down; for example, a squared distance of 2500 shows as 50 blocks.
                out.add(Contract.factionDisplay(level, f.id) + " at " + c.m_123341_() + ", " + c.m_123343_()
                        + " (" + (int) Math.sqrt(c.m_123331_(village.center())) + " blocks)");
            }
        }
        // An empty joiner means no enemy with a known centre, reported as null, which buyIntel
        // turns into a refusal.
        return out.length() == 0 ? null : out.toString();
    }
}
