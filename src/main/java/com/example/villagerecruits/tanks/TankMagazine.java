package com.example.villagerecruits.tanks;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.ProductionSiteGeometry;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.util.StorageBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The village's shell magazine: the barrels around its tank factories, holding
 * the shell as an ordinary, countable item. Also gives access to the factory
 * crates for other materials.
 */
public final class TankMagazine {
    private TankMagazine() {}

    /** The village's shell item, or null if no light-tank ammo is configured. */
    public static Item shellItem() {
        // The first configured light-tank ammo id is the shell. Any further ids in the array are
        // ignored here.
        String[] ammo = TankBridge.AMMO.get("tank_light");
        if (ammo == null || ammo.length == 0) return null;
        // The id is looked up under a fixed namespace, so the configured ammo entry gives only the
        // path part.
        return ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("laendli_transport", ammo[0]));
    }

    public static boolean isShell(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Item shell = shellItem();
        return shell != null && stack.m_150930_(shell);
    }

    /**
     * Every barrel in loaded chunks around the village's tank factories, within
     * each factory's magazine reach.
     */
    public static List<Container> magazinesOf(ServerLevel level, VillageFaction faction) {
        List<Container> out = new ArrayList<>();
        if (level == null || faction == null) return out;
        for (VillageProductionManager.Site site : VillageProductionManager.sitesOf(faction.id)) {
            if (site == null || site.subtype != ProductionSubtype.TANK_FACTORY) continue;
            // Sites with no anchor, or whose anchor fails this level check, add no barrels.
            if (site.anchor == null || !level.m_143340_(site.anchor)) continue;
            collectContainers(level, site.anchor, magazineReach(level, site), out);
        }
        return out;
    }

    /**
     * The magazine reach of a specific factory: half its footprint plus a margin,
     * never below the default reach. Falls back to the default reach if the
     * footprint cannot be read.
     */
    private static int magazineReach(ServerLevel level, VillageProductionManager.Site site) {
        try {
            int side = ProductionSiteGeometry.footprintSide(level, site.anchor,
                    site.structureKey);
            // The reach is half the factory's footprint plus a six-block margin, but never less
            // than 20. A 50-wide footprint gives 25 + 6 = 31; a 20-wide one gives 16, which is
            // raised to 20.
            return Math.max(MAGAZINE_RADIUS_XZ, side / 2 + 6);
        } catch (Throwable offServer) {
            return MAGAZINE_RADIUS_XZ;
        }
    }
    private static final int MAGAZINE_RADIUS_XZ = 20;
    private static final int MAGAZINE_RADIUS_Y = 12;

    /**
     * Every loaded container around the faction's own tank factories, except
     * barrels and denied containers.
     */
    public static List<Container> chestsOf(ServerLevel level, VillageFaction faction) {
        List<Container> out = new ArrayList<>();
        if (level == null || faction == null) return out;

        for (VillageProductionManager.Site site : VillageProductionManager.allSites()) {
            if (site == null || site.subtype != ProductionSubtype.TANK_FACTORY) continue;
            if (site.anchor == null || !level.m_143340_(site.anchor)) continue;
            // Only sites whose factionId equals this faction's id count. A faction with a null id
            // gets an empty list.
            if (faction.id == null || !faction.id.equals(site.factionId)) continue; // OWN only
            int reach = magazineReach(level, site);
            // The scan box spans 2*reach+1 blocks across and 25 blocks tall. At reach 20 that is
            // 41 x 25 x 41 = 42,025 positions per factory.
            BlockPos min = site.anchor.m_7918_(-reach, -MAGAZINE_RADIUS_Y, -reach);
            BlockPos max = site.anchor.m_7918_(reach, MAGAZINE_RADIUS_Y, reach);
            // Barrels are the shell magazine, not material crates.
            for (BlockPos p : BlockPos.m_121940_(min, max)) {
                // Shifting by 4 turns block X/Z into chunk coordinates, so positions in unloaded
                // chunks are skipped before any block is read.
                if (!level.m_7232_(p.m_123341_() >> 4, p.m_123343_() >> 4)) continue;
                // Barrels are left out here because magazinesOf owns them, which keeps shell stock
                // and material stock in separate crates.
                if (level.m_8055_(p).m_60734_() instanceof net.minecraft.world.level.block.BarrelBlock) continue;
                if (StorageBlocks.isDeniedContainer(level.m_8055_(p))) continue;
                BlockEntity be = level.m_7702_(p);
                // The list check stops a container that lies in two overlapping site boxes from
                // being counted or filled twice.
                if (be instanceof Container c && !out.contains(c)) out.add(c); // overlapping sites list it once
            }
        }
        return out;
    }

    /** The average position of the loaded containers around a site, or null if there are none. */
    public static BlockPos storesAreaOf(ServerLevel level, VillageProductionManager.Site site) {
        if (level == null || site == null || site.anchor == null) return null;
        // This box is smaller than the magazine box: half the footprint with a floor of 8 and no
        // margin. Barrels are not filtered out, so they count towards the average.
        int reach = Math.max(8,
                ProductionSiteGeometry.footprintSide(level, site.anchor, site.structureKey) / 2);
        // The sums are longs so that many containers far from the origin cannot overflow.
        long sumX = 0, sumY = 0, sumZ = 0;
        int count = 0;
        BlockPos min = site.anchor.m_7918_(-reach, -MAGAZINE_RADIUS_Y, -reach);
        BlockPos max = site.anchor.m_7918_(reach, MAGAZINE_RADIUS_Y, reach);
        for (BlockPos p : BlockPos.m_121940_(min, max)) {
            if (!level.m_7232_(p.m_123341_() >> 4, p.m_123343_() >> 4)) continue;
            // Denied containers don't count towards the stores area.
            if (StorageBlocks.isDeniedContainer(level.m_8055_(p))) continue;
            if (level.m_7702_(p) instanceof Container) {
                sumX += p.m_123341_(); sumY += p.m_123342_(); sumZ += p.m_123343_();
                count++;
            }
        }
        if (count == 0) return null;
        // Integer division truncates toward zero. Two containers at x = -3 and x = -2 average to
        // -5 / 2 = -2.
        return new BlockPos((int) (sumX / count), (int) (sumY / count), (int) (sumZ / count));
    }

    /** Place units into loaded factory crates, merging stacks; returns how many fit. */
    public static int deliverMaterial(ServerLevel level, VillageFaction faction,
                                      net.minecraft.world.item.Item item, int units) {
        if (item == null || units <= 0) return 0;
        int left = units;
        for (net.minecraft.world.Container c : chestsOf(level, faction)) {
            // The slot loop stops as soon as everything has been placed, leaving later slots
            // untouched.
            for (int i = 0; i < c.m_6643_() && left > 0; i++) {
                ItemStack st = c.m_8020_(i);
                if (st.m_41619_()) {
                    // An empty slot takes at most one full stack of the item, so a large delivery
                    // spreads over several slots.
                    int put = Math.min(left, new ItemStack(item).m_41741_());
                    c.m_6836_(i, new ItemStack(item, put));
                    left -= put;
                } else if (st.m_150930_(item) && st.m_41613_() < st.m_41741_()) {
                    int put = Math.min(left, st.m_41741_() - st.m_41613_());
                    // The stack taken from the container is grown in place. The container's own
                    // slot changes without being set again.
                    st.m_41769_(put);
                    left -= put;
                }
            }
            // Every visited container is marked changed, even when nothing was placed in it.
            c.m_6596_();
            if (left <= 0) break;
        }
        return units - left;
    }

    /** Units of the material currently standing in the village's factory crates. */
    public static int stocked(ServerLevel level, VillageFaction faction,
                              net.minecraft.world.item.Item item) {
        if (item == null) return 0;
        int n = 0;
        for (net.minecraft.world.Container c : chestsOf(level, faction))
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack st = c.m_8020_(i);
                if (!st.m_41619_() && st.m_150930_(item)) n += st.m_41613_();
            }
        return n;
    }

    /** Remove up to {@code wanted} units, returning how many were actually taken. */
    public static int takeMaterial(ServerLevel level, VillageFaction faction,
                                   net.minecraft.world.item.Item item, int wanted) {
        if (item == null || wanted <= 0) return 0;
        int got = 0;
        for (net.minecraft.world.Container c : chestsOf(level, faction)) {
            boolean touched = false;
            for (int i = 0; i < c.m_6643_() && got < wanted; i++) {
                ItemStack st = c.m_8020_(i);
                if (st.m_41619_() || !st.m_150930_(item)) continue;
                // A take never exceeds the units still wanted or the units in this slot. Slots are
                // drained in order until the demand is met.
                int take = Math.min(wanted - got, st.m_41613_());
                st.m_41774_(take);
                // A drained slot is reset to the shared empty stack rather than keeping a
                // zero-count stack.
                if (st.m_41619_()) c.m_6836_(i, ItemStack.f_41583_);
                got += take;
                touched = true;
            }
            // Only containers that actually gave up items are marked changed.
            if (touched) c.m_6596_();
            if (got >= wanted) break;
        }
        return got;
    }

    /**
     * The faction whose tank factory has this position inside its magazine box,
     * or null if none does.
     */
    public static VillageFaction factoryFactionAt(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return null;
        for (VillageProductionManager.Site site : VillageProductionManager.allSites()) {
            if (site == null || site.subtype != ProductionSubtype.TANK_FACTORY) continue;
            // Sites without an owner are skipped because no faction could be returned for them.
            if (site.anchor == null || site.factionId == null) continue;
            int reach = MAGAZINE_RADIUS_XZ;
            try {
                // This lookup passes no level, so it can run without a loaded world. If the
                // footprint cannot be read, the default reach of 20 stays.
                int side = ProductionSiteGeometry.footprintSide(null,
                        site.anchor, site.structureKey);
                reach = Math.max(reach, side / 2 + 6);
            } catch (Throwable ignored) {}
            // The first site in iteration order whose box holds pos wins. Where boxes of different
            // factions overlap, the answer depends on that order.
            if (inMagazineBox(site.anchor, pos, reach))
                return VillageFactionManager.getFaction(site.factionId);
        }
        return null;
    }

    /**
     * True when pos lies in the magazine box of any tank factory site, or of any
     * city plot laid out for a tank factory.
     */
    public static boolean isFactoryContainerAt(ServerLevel level, BlockPos pos) {
        if (pos == null || level == null) return false;
        // Registered factory sites first.
        for (VillageProductionManager.Site site : VillageProductionManager.allSites()) {
            if (site == null || site.subtype != ProductionSubtype.TANK_FACTORY) continue;
            if (site.anchor == null) continue;
            int reach = MAGAZINE_RADIUS_XZ;
            try {
                int side = ProductionSiteGeometry.footprintSide(null,
                        site.anchor, site.structureKey);
                reach = Math.max(reach, side / 2 + 6);
            } catch (Throwable ignored) {}
            if (inMagazineBox(site.anchor, pos, reach)) return true;
        }
        // Then city plots planned for a tank factory, sized by the plot.
        String key = ProductionSubtype.TANK_FACTORY.structureKey;
        for (CityPlan plan : CityPlanManager.getAll().values()) {
            if (plan == null) continue;
            for (Plot p : plan.plots) {
                if (p == null || p.anchor == null) continue;
                if (!key.equals(p.structureKey)) continue;
                if (inMagazineBox(p.anchor, pos,
                        Math.max(MAGAZINE_RADIUS_XZ, Math.max(p.width, p.depth) / 2 + 6)))
                    return true;
            }
        }
        return false;
    }

    /** Magazine box test with the default reach. */
    private static boolean inMagazineBox(BlockPos anchor, BlockPos pos) {
        return inMagazineBox(anchor, pos, MAGAZINE_RADIUS_XZ);
    }

    private static boolean inMagazineBox(BlockPos anchor, BlockPos pos, int reach) {
        // Bounds are inclusive and square in X/Z, so corners at full reach count. Height is always
        // fixed at ±12, whatever the reach.
        return Math.abs(pos.m_123341_() - anchor.m_123341_()) <= reach
                && Math.abs(pos.m_123343_() - anchor.m_123343_()) <= reach
                && Math.abs(pos.m_123342_() - anchor.m_123342_()) <= MAGAZINE_RADIUS_Y;
    }

    private static void collectContainers(ServerLevel level, BlockPos anchor, List<Container> out) {
        collectContainers(level, anchor, MAGAZINE_RADIUS_XZ, out);
    }

    /** Adds every loaded barrel within the box around anchor; only barrels are magazine crates. */
    private static void collectContainers(ServerLevel level, BlockPos anchor, int reach, List<Container> out) {
        BlockPos min = anchor.m_7918_(-reach, -MAGAZINE_RADIUS_Y, -reach);
        BlockPos max = anchor.m_7918_(reach, MAGAZINE_RADIUS_Y, reach);
        for (BlockPos p : BlockPos.m_121940_(min, max)) {
            if (!level.m_7232_(p.m_123341_() >> 4, p.m_123343_() >> 4)) continue;
            // Only barrels are magazine crates. Chests and other containers in the same box hold
            // materials instead.
            if (!(level.m_8055_(p).m_60734_() instanceof BarrelBlock)) continue;
            BlockEntity be = level.m_7702_(p);
            if (be instanceof Container c && !out.contains(c)) out.add(c); // overlapping sites list it once
        }
    }

    public static int count(ServerLevel level, VillageFaction faction) {
        Item shell = shellItem();
        if (shell == null) return 0;
        int total = 0;
        for (Container c : magazinesOf(level, faction)) {
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack s = c.m_8020_(i);
                if (!s.m_41619_() && s.m_150930_(shell)) total += s.m_41613_();
            }
        }
        return total;
    }

    /**
     * Store shells into the magazine slot by slot, into empty slots or onto
     * matching stacks. Returns how many actually fit.
     */
    public static int store(ServerLevel level, VillageFaction faction, int count) {
        Item shell = shellItem();
        if (shell == null || count <= 0) return 0;
        int left = count;
        for (Container c : magazinesOf(level, faction)) {
            for (int i = 0; i < c.m_6643_() && left > 0; i++) {
                ItemStack s = c.m_8020_(i);
                if (s.m_41619_()) {
                    int put = Math.min(left, new ItemStack(shell).m_41741_());
                    // An empty slot takes at most one full shell stack.
                    c.m_6836_(i, new ItemStack(shell, put));
                    left -= put;
                } else if (s.m_150930_(shell) && s.m_41613_() < s.m_41741_()) {
                    int put = Math.min(left, s.m_41741_() - s.m_41613_());
                    s.m_41769_(put);
                    left -= put;
                }
            }
            // As with deliverMaterial, each visited barrel is marked changed whether or not
            // anything fit.
            c.m_6596_();
            if (left <= 0) break;
        }
        return count - left;
    }

    /** Remove up to {@code wanted} shells, returning how many were actually taken. */
    public static int withdraw(ServerLevel level, VillageFaction faction, int wanted) {
        Item shell = shellItem();
        if (shell == null || wanted <= 0) return 0;
        int got = 0;
        for (Container c : magazinesOf(level, faction)) {
            boolean touched = false;
            for (int i = 0; i < c.m_6643_() && got < wanted; i++) {
                ItemStack s = c.m_8020_(i);
                if (s.m_41619_() || !s.m_150930_(shell)) continue;
                int take = Math.min(wanted - got, s.m_41613_());
                s.m_41774_(take);
                if (s.m_41619_()) c.m_6836_(i, ItemStack.f_41583_);
                got += take;
                touched = true;
            }
            if (touched) c.m_6596_();
            if (got >= wanted) break;
        }
        return got;
    }

    /** How many shells still fit anywhere in the magazine. */
    public static int roomFor(ServerLevel level, VillageFaction faction) {
        Item shell = shellItem();
        if (shell == null) return 0;
        int max = new ItemStack(shell).m_41741_();
        int room = 0;
        for (Container c : magazinesOf(level, faction)) {
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack s = c.m_8020_(i);
                // An empty slot counts as room for one full shell stack. Slots holding other items
                // add nothing.
                if (s.m_41619_()) room += max;
                else if (s.m_150930_(shell)) room += Math.max(0, s.m_41741_() - s.m_41613_());
            }
        }
        return room;
    }

    /** Whether the village has a TANK_FACTORY production site. */
    public static boolean hasFactory(VillageFaction faction) {
        if (faction == null) return false;
        for (VillageProductionManager.Site site : VillageProductionManager.sitesOf(faction.id)) {
            if (site != null && site.subtype == ProductionSubtype.TANK_FACTORY) return true;
        }
        return false;
    }

    /** Whether the config requires a tank factory. */
    public static boolean required() {
        return VRConfig.COMMON.TANK_FACTORY_REQUIRED.get();
    }

    /** One-line status of the village's factory and magazine. */
    public static String describe(ServerLevel level, VillageFaction faction) {
        // With the requirement off, the factory and magazine state are not inspected at all.
        if (!required()) return "factory: not required (tanks.factoryRequired off, ammo is free)";
        if (!hasFactory(faction)) return "factory: NONE - no tanks and no shells until one "
                + "is built (/vrtanks factory forces the next plot)";
        java.util.List<Container> mags = magazinesOf(level, faction);
        // A village with a factory can still show no crates when none of its factory anchors are
        // loaded. This message reports that case separately from having no factory.
        if (mags.isEmpty()) {
            return "factory: yes, but no village holding one is loaded right now - shells "
                    + "cannot be made or drawn this pass";
        }
        Item shell = shellItem();
        return "factory: yes, " + mags.size() + " crate(s) loaded, " + count(level, faction)
                + " shell(s) with room for " + roomFor(level, faction) + " more, of "
                + (shell == null ? "?" : net.minecraftforge.registries.ForgeRegistries.ITEMS
                        .getKey(shell));
    }

    /** Whether this village may have armour at all right now. */
    public static boolean mayProduce(VillageFaction faction) {
        // When no factory is required, every village may produce, even a null faction. Otherwise a
        // TANK_FACTORY site must exist.
        return !required() || hasFactory(faction);
    }
}
