package com.example.villagerecruits.tanks;

import com.example.villagerecruits.announce.VillageAnnouncer;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.events.VillageGriefProtection;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.VillageFireProtection;

import java.util.LinkedHashMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tracks what non-members take from a faction's tank factory and recovers
 * a share of it when they die. When such a player opens a factory
 * container, the item totals of the faction's factory chests and magazines
 * are recorded; on close, whatever went missing is added to a ledger in
 * the player's persisted NBT (kept across death). On death the ledger is
 * closed, and if the player died in the owner's factory or protected
 * village, a share of the owed items is taken from the drops (or the
 * inventory under keepInventory) and delivered back to the faction.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class FactoryTheft {
    private FactoryTheft() {}

    /**
     * Stored under Player.PERSISTED_NBT_TAG so the ledger survives death and respawn.
     */
    private static final String TAG = "VR_FactoryLoot"; // CompoundTag under the persisted player data
    private static final String TAG_FACTION = "Faction";
    private static final String TAG_ITEMS = "Items"; // ListTag of {id, n}

    private static boolean enabled() {
        return VRConfig.COMMON.TANKS_ENABLED.get()
                && VRConfig.COMMON.FACTORY_THEFT_RECOVERY.get();
    }

    // Capture

    @SubscribeEvent
    public static void onOpen(PlayerInteractEvent.RightClickBlock event) {
        if (!enabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        VillageFaction owner = TankMagazine.factoryFactionAt(level, event.getPos());
        // Members of the owning faction are never tracked.
        if (owner == null || isMember(player, owner)) return;
        // Only opening a factory container starts a snapshot.
        if (!TankMagazine.isFactoryContainerAt(level, event.getPos())) return;
        // A second open without a close overwrites the earlier snapshot.
        SNAPSHOT.put(player.m_20148_(), totals(level, owner));
        SNAPSHOT_OF.put(player.m_20148_(), owner.id);
    }

    /** Item totals and faction id recorded when a player opened a factory container, keyed by player. */
    private static final java.util.Map<UUID, java.util.Map<Item, Integer>> SNAPSHOT
            = new java.util.HashMap<>();
    /**
     * The snapshot maps live only in memory. A snapshot open across a restart, or one cleared by
     * reset, records nothing.
     */
    private static final java.util.Map<UUID, String> SNAPSHOT_OF
            = new java.util.HashMap<>();

    @SubscribeEvent
    public static void onClose(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Any container close consumes the snapshot, whether or not it was a factory container.
        // Entries are removed before the enabled check, so nothing is left behind when the feature
        // is turned off.
        var before = SNAPSHOT.remove(player.m_20148_());
        String factionId = SNAPSHOT_OF.remove(player.m_20148_());
        if (before == null || factionId == null || !enabled()) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        VillageFaction owner = VillageFactionManager.getFaction(factionId);
        if (owner == null) return;
        var after = totals(level, owner);
        var taken = new LinkedHashMap<Item, Integer>();
        for (var e : before.entrySet()) {
            // Only decreases are charged, so putting in one item does not offset taking another.
            // The totals cover the whole faction, so any decrease while the container was open is
            // charged to this player.
            int gone = e.getValue() - after.getOrDefault(e.getKey(), 0);
            if (gone > 0) taken.put(e.getKey(), gone);
        }
        if (taken.isEmpty()) return;
        record(player, factionId, taken);
    }

    /** Item totals across the faction's factory chests and magazines. */
    private static java.util.Map<Item, Integer> totals(ServerLevel level, VillageFaction faction) {
        var out = new java.util.HashMap<Item, Integer>();
        java.util.List<net.minecraft.world.Container> all = new java.util.ArrayList<>(
                TankMagazine.chestsOf(level, faction));
        all.addAll(TankMagazine.magazinesOf(level, faction));
        for (net.minecraft.world.Container c : all) {
            for (int i = 0; i < c.m_6643_(); i++) {
                net.minecraft.world.item.ItemStack st = c.m_8020_(i);
                if (!st.m_41619_()) out.merge(st.m_41720_(), st.m_41613_(), Integer::sum);
            }
        }
        return out;
    }

    private static boolean isMember(Player player, VillageFaction faction) {
        VillageFaction mine = VillageFactionManager.getFactionForPlayer(player);
        return mine != null && mine.id != null && mine.id.equals(faction.id);
    }

    // The ledger (items taken)

    private static CompoundTag persisted(Player player) {
        CompoundTag root = player.getPersistentData();
        // The tag is created first so that the one returned is the stored one and writes to it
        // persist.
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) root.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        return root.m_128469_(Player.PERSISTED_NBT_TAG);
    }

    /** Adds taken items to the player's ledger; a different faction starts a fresh ledger. */
    private static void record(Player player, String factionId, java.util.Map<Item, Integer> taken) {
        CompoundTag data = persisted(player);
        CompoundTag rec = data.m_128469_(TAG);
        // A ledger for a different faction is discarded, not merged.
        if (!factionId.equals(rec.m_128461_(TAG_FACTION))) {
            rec = new CompoundTag();
            rec.m_128359_(TAG_FACTION, factionId); // a new faction starts a fresh ledger
        }
        var owed = readItems(rec);
        taken.forEach((item, n) -> owed.merge(item, n, Integer::sum));
        writeItems(rec, owed);
        // The tag is always put back, because rec may be a fresh tag not yet attached.
        data.m_128365_(TAG, rec);
    }

    private static java.util.Map<Item, Integer> readItems(CompoundTag rec) {
        var out = new LinkedHashMap<Item, Integer>();
        ListTag list = rec.m_128437_(TAG_ITEMS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Item item = ForgeRegistries.ITEMS.getValue(
                    net.minecraft.resources.ResourceLocation.m_135820_(t.m_128461_("id")));
            // Unknown item ids are dropped, and duplicate entries are summed.
            if (item != null) out.merge(item, t.m_128451_("n"), Integer::sum);
        }
        return out;
    }

    private static void writeItems(CompoundTag rec, java.util.Map<Item, Integer> owed) {
        ListTag list = new ListTag();
        owed.forEach((item, n) -> {
            // Non-positive counts and unregistered items are not written.
            if (n <= 0) return;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) return;
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", id.toString());
            t.m_128405_("n", n);
            list.add(t);
        });
        rec.m_128365_(TAG_ITEMS, list);
    }

    // Settlement on death

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!enabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // LivingDeathEvent fires before LivingDropsEvent, so under keepInventory the ledger is
        // already gone when the drops event runs.
        if (!level.m_46469_().m_46207_(GameRules.f_46133_)) return; // Without keepInventory the drops event settles.
        settle(player, level, null);
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!enabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        settle(player, level, event.getDrops());
    }

    /** Settles the ledger on death; {@code drops} null means keepInventory, so items are taken from the live inventory. */
    private static void settle(ServerPlayer player, ServerLevel level,
                               java.util.Collection<ItemEntity> drops) {
        CompoundTag data = persisted(player);
        if (!data.m_128441_(TAG)) return;
        CompoundTag rec = data.m_128469_(TAG);
        String factionId = rec.m_128461_(TAG_FACTION);
        var owed = readItems(rec);
        // The ledger is removed before any check, so a death outside the owner's ground clears the
        // debt. A delivery that fails is not retried on a later death.
        data.m_128473_(TAG); // settled - the ledger closes either way
        if (owed.isEmpty() || factionId.isEmpty()) return;
        VillageFaction owner = VillageFactionManager.getFaction(factionId);
        if (owner == null) return;
        double share = shareFor(level, player.m_20183_(), owner);
        if (share <= 0.0) return; // Died outside the owner's factory and village - nothing is recovered.

        int recovered = 0;
        for (var e : owed.entrySet()) {
            // The share is rounded down. Example: 10 owed at 0.5 takes 5; 1 owed at 0.5 takes 0
            // and is skipped.
            int want = (int) Math.floor(e.getValue() * share);
            if (want <= 0) continue;
            int got = drops == null
                    ? takeFromInventory(player, e.getKey(), want)
                    : takeFromDrops(drops, e.getKey(), want);
            if (got <= 0) continue;
            int placed = TankMagazine.deliverMaterial(level, owner, e.getKey(), got);
            // Whatever the faction had no room for goes back to the player, so it is not
            // destroyed.
            if (placed < got) giveBack(player, drops, e.getKey(), got - placed);
            recovered += placed;
        }
        if (recovered > 0) announce(player, owner, recovered, share);
    }

    /** Recovery share by death position: inside the owner's factory, else inside the owner's protected village, else none. */
    private static double shareFor(ServerLevel level, net.minecraft.core.BlockPos where, VillageFaction owner) {
        // The factory share takes precedence over the village share.
        if (TankMagazine.factoryFactionAt(level, where) == owner) {
            return VRConfig.COMMON.FACTORY_THEFT_RECOVERY_INSIDE.get();
        }
        VillageFireProtection.FootOwner prot =
                VillageGriefProtection.protectionOwnerAt(level, where);
        if (prot != null && owner.id != null && owner.id.equals(prot.factionId())) {
            return VRConfig.COMMON.FACTORY_THEFT_RECOVERY_VILLAGE.get();
        }
        return 0.0;
    }

    private static int takeFromDrops(java.util.Collection<ItemEntity> drops, Item item, int want) {
        int taken = 0;
        for (ItemEntity ie : drops) {
            if (taken >= want) break;
            net.minecraft.world.item.ItemStack st = ie.m_32055_();
            if (st.m_41619_() || !st.m_150930_(item)) continue;
            int n = Math.min(want - taken, st.m_41613_());
            // The drop's own stack is shrunk in place.
            st.m_41774_(n);
            taken += n;
        }
        // Emptied drops are removed so no empty item entities are spawned.
        drops.removeIf(drop -> drop.m_32055_().m_41619_());
        return taken;
    }

    private static int takeFromInventory(ServerPlayer player, Item item, int want) {
        int taken = 0;
        for (int i = 0; i < player.m_150109_().m_6643_() && taken < want; i++) {
            net.minecraft.world.item.ItemStack st = player.m_150109_().m_8020_(i);
            if (st.m_41619_() || !st.m_150930_(item)) continue;
            int n = Math.min(want - taken, st.m_41613_());
            st.m_41774_(n);
            taken += n;
        }
        return taken;
    }

    /** Returns what the faction had no room for, to the inventory or the drops. */
    private static void giveBack(ServerPlayer player, java.util.Collection<ItemEntity> drops,
                                 Item item, int n) {
        if (n <= 0) return;
        if (drops == null) {
            player.m_150109_().m_36054_(new net.minecraft.world.item.ItemStack(item, n));
        } else {
            drops.add(new ItemEntity(player.m_9236_(), player.m_20185_(),
                    player.m_20186_(), player.m_20189_(),
                    new net.minecraft.world.item.ItemStack(item, n)));
        }
    }

    private static void announce(ServerPlayer player, VillageFaction owner, int n, double share) {
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_("⛏ ")
                .m_130940_(net.minecraft.ChatFormatting.GOLD)
                .m_7220_(VillageAnnouncer.factionDisplayName((ServerLevel) player.m_9236_(), owner.id)
                        .m_6881_().m_130940_(net.minecraft.ChatFormatting.WHITE))
                .m_7220_(net.minecraft.network.chat.Component.m_237113_(
                        " recovered " + n + " item" + (n == 1 ? "" : "s")
                                + " you took from their tank factory"
                                + (share >= 1.0 ? "." : " - the rest scattered in the chase."))
                        .m_130940_(net.minecraft.ChatFormatting.YELLOW)));
    }

    /**
     * Only snapshots are cleared. Ledgers remain in player NBT.
     */
    public static void reset() { SNAPSHOT.clear(); SNAPSHOT_OF.clear(); }
}
