/*
 * Sells a fixed list of gear for standing. buy finds the entry by id, runs its refusal checks in a
 * fixed order, and only when they all pass does it deduct the cost through
 * ContractActions.addStanding.
 */
package com.example.villagerecruits.contracts;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The Noble's quartermaster: gear paid for in standing, each piece behind a contract tier. */
public final class RepShop {
    private RepShop() {
    }

    /**
     * tier is compared against the buyer's contract tier, and cost is subtracted from standing,
     * not paid in emeralds.
     */
    public record Entry(String id, String display, Item item, int cost, int tier) {
    }

    public static final List<Entry> ENTRIES = List.of(
            new Entry("iron_sword", "Iron sword", Items.f_42383_, 6, 1),
            new Entry("shield", "Shield", Items.f_42740_, 6, 1),
            new Entry("crossbow", "Crossbow", Items.f_42717_, 12, 2),
            new Entry("iron_chestplate", "Iron chestplate", Items.f_42469_, 16, 2),
            new Entry("diamond_sword", "Diamond sword", Items.f_42388_, 30, 3));

    public static ContractActions.Result buy(ServerLevel level, ServerPlayer sp, NobleVillage village, String id) {
        Entry e = ENTRIES.stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
        if (e == null) {
            return new ContractActions.Result(false, "The quartermaster has no such item.");
        }
        UUID me = sp.m_20148_();
        int standing = ContractActions.standing(me, village.factionId());
        // The checks short-circuit, so the item is only put in the inventory after every earlier
        // check has passed, and a full inventory leaves standing untouched. For example, a Trusted
        // buyer with 25 standing gets a crossbow (tier 2, cost 12) and keeps 13.
        String refusal = !ContractActions.eligible(sp) ? "Only a free agent may deal with the quartermaster."
                : ReputationTier.of(standing).contractTier() < e.tier() ? e.display() + " needs better standing."
                : standing < e.cost() ? e.display() + " costs " + e.cost() + " standing; you have " + standing + "."
                : !sp.m_150109_().m_36054_(new ItemStack(e.item())) ? "You have no room for " + e.display() + "."
                : null;   // the last check, when it passes, has handed the item over
        if (refusal != null) {
            return new ContractActions.Result(false, refusal);
        }
        // This runs only after the item was placed, so standing is never charged for gear the
        // player did not receive.
        ContractActions.addStanding(level, me, village.factionId(), -e.cost());
        return new ContractActions.Result(true, "Bought " + e.display() + " for " + e.cost() + " standing.");
    }
}
