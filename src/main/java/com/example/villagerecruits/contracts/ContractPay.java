package com.example.villagerecruits.contracts;

import com.example.villagerecruits.economy.materials.VillagePhysicalStock;
import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The village purse that pays contract rewards: the emeralds parked at its centres plus those in its
 * stock chests. An AI village mints its rewards instead.
 */
public final class ContractPay {
    private ContractPay() {
    }

    /** Units per stack for emeralds: one each. */
    static final ToIntFunction<ItemStack> EMERALDS = s -> s.m_150930_(Items.f_42616_) ? 1 : 0;

    /** True for a village without a player leader: it pays out of nothing. */
    public static boolean mints(String factionId) {
        return VillageFactionManager.isAiVillageFaction(factionId);
    }

    /** Emeralds the village could pay out right now. */
    public static int budget(ServerLevel level, String factionId) {
        int n = 0;
        for (BlockPos c : centers(factionId)) {
            n += MerchantData.pendingEmeralds(VillageFaction.centerKey(c));
            for (VillagePhysicalStock.ChestRef r : VillagePhysicalStock.chestsOf(level, c).chests) {
                n += units(r.container, EMERALDS);
            }
        }
        return n;
    }

    /** Take {@code amount} out of the purse (per centre, parked emeralds first); false, taking nothing, if short. */
    static boolean pay(ServerLevel level, String factionId, int amount) {
        // A minting village pays without a budget check and without removing anything.
        if (mints(factionId)) {
            return true;
        }
        // Checked up front so that a short purse loses nothing, rather than being half drained
        // before running out.
        if (budget(level, factionId) < amount) {
            return false;
        }
        int left = amount;
        for (BlockPos c : centers(factionId)) {
            // Parked emeralds at this centre go first, then its chests; with one unit per emerald,
            // left never drops below zero.
            left -= MerchantData.takePendingEmeralds(level, VillageFaction.centerKey(c), left);
            for (VillagePhysicalStock.ChestRef r : VillagePhysicalStock.chestsOf(level, c).chests) {
                left -= take(r.container, EMERALDS, left);
            }
        }
        return true;
    }

    private static List<BlockPos> centers(String factionId) {
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        // An unknown faction has no centres, so its budget is 0 and any positive payment fails.
        return f == null ? List.of() : VillageFactionManager.getAllCentersOfFaction(f);
    }

    /** Units held in a container, each stack worth {@code unitsOf} per item. */
    static int units(Container c, ToIntFunction<ItemStack> unitsOf) {
        int n = 0;
        for (int i = 0; i < c.m_6643_(); i++) {
            ItemStack s = c.m_8020_(i);
            n += s.m_41619_() ? 0 : s.m_41613_() * unitsOf.applyAsInt(s);
        }
        return n;
    }

    /** Remove whole items worth up to {@code want} units (rounding the last stack up); returns units taken. */
    static int take(Container c, ToIntFunction<ItemStack> unitsOf, int want) {
        int got = 0;
        for (int i = 0; i < c.m_6643_() && got < want; i++) {
            ItemStack s = c.m_8020_(i);
            // A stack worth zero or fewer units is skipped, so it is never shrunk.
            int u = s.m_41619_() ? 0 : unitsOf.applyAsInt(s);
            if (u <= 0) {
                continue;
            }
            // Rounds the shortfall up to whole items, capped by the stack: 5 units still wanted at
            // 2 per item takes 3 items (6 units). The result can exceed want when an item is worth
            // more than one unit.
            int n = Math.min(s.m_41613_(), (want - got + u - 1) / u);
            s.m_41774_(n);
            if (s.m_41619_()) {
                // A stack shrunk to nothing is replaced by the empty stack in its slot.
                c.m_6836_(i, ItemStack.f_41583_);
            }
            got += n * u;
        }
        // The container is marked changed only when something was taken.
        if (got > 0) {
            c.m_6596_();
        }
        return got;
    }

    /** Hand items to a player; what the inventory cannot hold is dropped at their feet. */
    static void give(Player p, Item item, int count) {
        while (count > 0) {
            // Splits the count into stacks of the item's max size: 100 emeralds at 64 per stack go
            // as 64, then 36.
            ItemStack s = new ItemStack(item, Math.min(count, new ItemStack(item).m_41741_()));
            count -= s.m_41613_();
            p.m_150109_().m_36054_(s); // add leaves in the stack what did not fit
            if (!s.m_41619_()) {
                p.m_36176_(s, false);
            }
        }
    }
}
