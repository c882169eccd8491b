package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.ProductionStructurePool;
import com.example.villagerecruits.structures.production.ProductionYields;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.tanks.TankMagazine;
import com.example.villagerecruits.util.StorageBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps faction material counts in step with the items actually held in village containers,
 * through a per-centre ledger of units placed.
 */
public final class VillagePhysicalStock {
    /** Vertical distance from a plot anchor within which a container counts as part of the plot. */
    private static final int CHEST_Y_RANGE = 8;

    private VillagePhysicalStock() {}

    /** Master gate: both the materials feature and its physical-storage switch must be on. */
    public static boolean enabled() {
        return VRConfig.COMMON.MATERIALS_ENABLED.get()
                && VRConfig.COMMON.PHYSICAL_STORAGE_ENABLED.get();
    }

    // =====================================================================
    // Area chest scan
    // =====================================================================

    public static final class ChestRef {
        public final BlockPos pos;          // immutable
        public final Container container;
        public final long centerKey;
        ChestRef(BlockPos pos, Container container, long centerKey) {
            this.pos = pos;
            this.container = container;
            this.centerKey = centerKey;
        }
    }

    /** A scan plus whether it is safe to reconcile against this central's ledger. */
    public static final class ChestScan {
        public final List<ChestRef> chests;
        /** false — some owned chunks were unloaded during the scan; never mass-debit. */
        public final boolean complete;
        /** True when the scan fell back to the production deposit chests and found at least one. */
        public final boolean productionFallback;
        // Designated chests (this central's PlayerStorageChest designations plus claim-area chests),
        // denied blocks skipped. Each carries this central's centerKey.
        public final List<ChestRef> designatedChests;
        ChestScan(List<ChestRef> chests, boolean complete) {
            this(chests, complete, false, Collections.emptyList());
        }
        ChestScan(List<ChestRef> chests, boolean complete, boolean productionFallback) {
            this(chests, complete, productionFallback, Collections.emptyList());
        }
        ChestScan(List<ChestRef> chests, boolean complete, boolean productionFallback,
                  List<ChestRef> designatedChests) {
            this.chests = chests;
            this.complete = complete;
            this.productionFallback = productionFallback;
            this.designatedChests = designatedChests;
        }
    }

    // Per-tick chest-scan cache: chestsOf is called many times within a tick, so each central's scan is
    // kept for the current game tick only.
    private static final Map<Long, ChestScan> SCAN_CACHE = new HashMap<>();
    private static long scanCacheTick = Long.MIN_VALUE;

    /** Containers in the central's built footprint (or the production fallback), merged with designated
     *  chests, plus completeness. Cached per tick. */
    public static ChestScan chestsOf(ServerLevel level, BlockPos center) {
        long centerKey = VillageFaction.centerKey(center);
        long now = level.m_46467_();
        // The cache holds scans for one game tick only. A new tick drops every entry, so container
        // references are never reused across ticks.
        if (now != scanCacheTick) {
            SCAN_CACHE.clear();
            scanCacheTick = now;
        }
        ChestScan cached = SCAN_CACHE.get(centerKey);
        if (cached != null) return cached;
        // Union the footprint scan with the designated and claim-area chests.
        ChestScan scan = withDesignated(level, center, centerKey, scanBuiltOrProduction(level, center, centerKey));
        SCAN_CACHE.put(centerKey, scan);
        return scan;
    }

    /** Union {@link PlayerStorageChest} designations — this central's own chests AND the claim-area
     *  chests — into the standard (footprint) scan as ordinary chests (skipping denied blocks). */
    private static ChestScan withDesignated(ServerLevel level, BlockPos center, long centerKey,
                                            ChestScan base) {
        Set<Long> designated = designatedPositions(level, center, centerKey);
        // When nothing is designated, the base scan is returned as is, and its designatedChests
        // stays empty.
        if (designated.isEmpty()) return base;
        Set<BlockPos> seen = new HashSet<>();
        for (ChestRef ref : base.chests) seen.add(ref.pos);
        List<ChestRef> merged = new ArrayList<>(base.chests);
        List<ChestRef> designatedRefs = new ArrayList<>();
        boolean complete = base.complete;
        for (long packed : designated) {
            BlockPos pos = BlockPos.m_122022_(packed);
            LevelChunk chunk =
                    level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            // One unloaded designated chest marks the whole merged scan incomplete, even if the
            // footprint scan was complete.
            if (chunk == null) { complete = false; continue; }
            // factory-exclusion backstop.
            if (TankMagazine.isFactoryContainerAt(level, pos)) continue;
            if (!(level.m_7702_(pos) instanceof Container c)) continue;
            // Skip denied storage blocks.
            if (StorageBlocks.isDeniedContainer(level.m_8055_(pos))) continue;
            ChestRef ref = new ChestRef(pos, c, centerKey);
            designatedRefs.add(ref);
            // A chest found by both scans is listed once in chests, so countUnits never counts it
            // twice. It is still recorded in designatedRefs.
            if (seen.add(pos)) merged.add(ref);          // skip if a footprint scan already found it
        }
        return new ChestScan(merged, complete, base.productionFallback, designatedRefs);
    }

    private static ChestScan scanBuiltOrProduction(ServerLevel level, BlockPos center, long centerKey) {
        CityPlanManager.ensureLoaded(level);
        CityPlan plan = CityPlanManager.getByCenter(center);
        // With no city plan, the production deposit chests are the only source.
        if (plan == null) return productionFallback(level, center, centerKey);

        // Footprint rects (each built, non-production plot plus a 1-block margin) and the chunks they cover.
        List<int[]> rects = new ArrayList<>();   // {xMin,xMax,zMin,zMax,anchorY}
        Set<Long> chunkKeys = new HashSet<>();
        for (Plot p : plan.plots) {
            if (!p.built || p.anchor == null) continue;
            // Production plots get no automatic chest enrollment.
            if (ProductionStructurePool.isProduction(p.structureKey)) continue;
            // Each plot's half extents plus a 1-block margin. For example, width 7 at anchor x 100
            // gives hw 4, which covers x 96 to 104 inclusive.
            int hw = p.width / 2 + 1, hd = p.depth / 2 + 1;
            int xMin = p.anchor.m_123341_() - hw, xMax = p.anchor.m_123341_() + hw;
            int zMin = p.anchor.m_123343_() - hd, zMax = p.anchor.m_123343_() + hd;
            rects.add(new int[] { xMin, xMax, zMin, zMax, p.anchor.m_123342_() });
            // The shift floors for negative coordinates too (-1 >> 4 is -1), so every chunk
            // touched by the rect is listed.
            for (int cx = xMin >> 4; cx <= xMax >> 4; cx++)
                for (int cz = zMin >> 4; cz <= zMax >> 4; cz++)
                    chunkKeys.add(((long) cx << 32) | (cz & 0xFFFFFFFFL));
        }
        if (rects.isEmpty()) return productionFallback(level, center, centerKey);   // no built plots

        List<ChestRef> out = new ArrayList<>();
        boolean complete = true;
        for (long ck : chunkKeys) {
            // The cast back to int recovers z's sign, so a low half of 0xFFFFFFFF becomes -1
            // again.
            int cx = (int) (ck >> 32), cz = (int) ck;
            LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
            if (chunk == null) { complete = false; continue; }
            for (Map.Entry<BlockPos, BlockEntity> e : chunk.m_62954_().entrySet()) {
                if (!(e.getValue() instanceof Container c)) continue;       // covers chests + barrels + every container
                BlockPos pos = e.getKey();
                if (!inAnyRect(rects, pos)) continue;
                // a chest inside a production-building footprint is production storage, not city storage.
                if (VillageProductionManager.isInsideProductionFootprint(pos)) continue;
                // never treat an explicitly-denied storage block as physical city storage.
                if (StorageBlocks.isDeniedContainer(chunk.m_8055_(pos)))
                    continue;
                out.add(new ChestRef(pos.m_7949_(), c, centerKey));
            }
        }
        // A complete scan that found no containers falls back to the production deposit chests.
        if (out.isEmpty() && complete) return productionFallback(level, center, centerKey);
        return new ChestScan(out, complete);
    }

    /** The production deposit chests as the storage source; productionFallback is set only when at least
     *  one container was found. */
    private static ChestScan productionFallback(ServerLevel level, BlockPos center, long centerKey) {
        List<ChestRef> out = new ArrayList<>();
        boolean complete = true;
        for (BlockPos pos : VillageProductionManager.depositChestsOf(center)) {
            // factory-exclusion backstop: a production-factory block is not part of the generic chest pool.
            if (TankMagazine.isFactoryContainerAt(level, pos)) continue;
            // an unloaded deposit chest makes the scan incomplete, so callers never treat it as stolen.
            LevelChunk chunk =
                    level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            // An unloaded deposit chest is left out but marks the scan incomplete, so its contents
            // are never taken as missing.
            if (chunk == null) { complete = false; continue; }
            if (!(level.m_7702_(pos) instanceof Container c)) continue;   // skip a broken/non-container, no throw
            out.add(new ChestRef(pos.m_7949_(), c, centerKey));
        }
        // productionFallback is reported only when at least one deposit container was found.
        return new ChestScan(out, complete, !out.isEmpty());
    }

    private static boolean inAnyRect(List<int[]> rects, BlockPos pos) {
        for (int[] r : rects) {
            if (pos.m_123341_() >= r[0] && pos.m_123341_() <= r[1]
                    && pos.m_123343_() >= r[2] && pos.m_123343_() <= r[3]
                    && Math.abs(pos.m_123342_() - r[4]) <= CHEST_Y_RANGE) return true;   // same floor band
        }
        return false;
    }

    // =====================================================================
    // Per-central LEDGER
    // =====================================================================

    private static List<BlockPos> centersOf(ServerLevel level, VillageFaction f) {
        return VillageFactionManager.getAllCentersOfFaction(f);
    }

    // ledger keyed per central.
    private static int ledgerGet(VillageFaction f, long centerKey, ResourceFamily fam) {
        Map<ResourceFamily, Integer> m = f.physicalByCenter.get(centerKey);
        // Negative stored values read as 0, and ledgerSet also clamps, so ledger entries are never
        // negative.
        return m == null ? 0 : Math.max(0, m.getOrDefault(fam, 0));
    }
    private static void ledgerSet(VillageFaction f, long centerKey, ResourceFamily fam, int v) {
        f.physicalByCenter.computeIfAbsent(centerKey, k -> new EnumMap<>(ResourceFamily.class))
                .put(fam, Math.max(0, v));
    }
    private static void ledgerAdd(VillageFaction f, long centerKey, ResourceFamily fam, int d) {
        ledgerSet(f, centerKey, fam, ledgerGet(f, centerKey, fam) + d);
    }

    // ---- pending (demanded, not yet placed) ----
    static int pendingGet(VillageFaction f, ResourceFamily fam) {
        return Math.max(0, f.pendingMaterials.getOrDefault(fam, 0));
    }
    static void pendingAdd(VillageFaction f, ResourceFamily fam, int d) {
        f.pendingMaterials.put(fam, Math.max(0, pendingGet(f, fam) + d));
    }
    // ---- debt (owed back) ----
    static int debtGet(VillageFaction f, ResourceFamily fam) {
        return Math.max(0, f.materialDebt.getOrDefault(fam, 0));
    }
    static void debtAdd(VillageFaction f, ResourceFamily fam, int d) {
        f.materialDebt.put(fam, Math.max(0, debtGet(f, fam) + d));
    }

    // =====================================================================
    // Physical primitives → unit accounting
    // =====================================================================

    /** Put up to {@code count} of {@code item} into the given chests in random order. Returns items placed;
     *  the placed family units are credited to each chest's per-central ledger. */
    public static int insertItems(ServerLevel level, VillageFaction f, List<ChestRef> chests, Item item, int count) {
        if (chests.isEmpty() || count <= 0) return 0;
        int unitsPerItem = unitsPerItem(item);
        List<ChestRef> order = shuffled(level, chests);
        int left = count;
        for (ChestRef ref : order) {
            int in = insertInto(ref.container, item, left);
            // Items that are not a family (unitsPerItem 0) are still placed but credit nothing to
            // the ledger.
            if (in > 0 && unitsPerItem > 0) ledgerAdd(f, ref.centerKey, familyOf(item), in * unitsPerItem);
            left -= in;
            if (left <= 0) break;
        }
        // This returns items, not units, and placeCanonical scales it for logs.
        return count - left;
    }

    private static int unitsPerItem(Item item) {
        ProductionYields.Value v = ProductionYields.classify(new ItemStack(item));
        return v.kind == ProductionYields.Kind.FAMILY ? v.unitsPerItem : 0;
    }

    private static ResourceFamily familyOf(Item item) {
        return ProductionYields.classify(new ItemStack(item)).family;
    }

    /** Move up to {@code count} of {@code item} into the stock chests other than {@code source}. Returns the
     *  items placed. Never touches the ledger. */
    public static int moveIntoNoLedger(List<ChestRef> dest, Container source, Item item, int count) {
        if (dest.isEmpty() || count <= 0) return 0;
        int left = count;
        for (ChestRef ref : dest) {
            // Identity comparison, so only the source container itself is skipped.
            if (ref.container == source) continue;
            int in = insertInto(ref.container, item, left);
            left -= in;
            if (left <= 0) break;
        }
        return count - left;
    }

    /** Insert raw {@code item} into a chest (no ledger); respects stack max. Returns items placed. */
    private static int insertInto(Container c, Item item, int count) {
        int inserted = 0;
        int max = new ItemStack(item).m_41741_();
        for (int i = 0; i < c.m_6643_() && inserted < count; i++) {
            ItemStack cur = c.m_8020_(i);
            // Empty slots get a fresh stack of up to the item's max size, and matching partial
            // stacks are topped up. Slots are filled in index order.
            if (cur.m_41619_()) {
                int n = Math.min(max, count - inserted);
                c.m_6836_(i, new ItemStack(item, n));
                inserted += n;
            } else if (cur.m_150930_(item) && cur.m_41613_() < max) {
                int n = Math.min(max - cur.m_41613_(), count - inserted);
                cur.m_41769_(n);
                inserted += n;
            }
        }
        // The container is marked changed only when something went in.
        if (inserted > 0) c.m_6596_();
        return inserted;
    }

    private static List<ChestRef> shuffled(ServerLevel level, List<ChestRef> chests) {
        List<ChestRef> order = new ArrayList<>(chests);
        for (int i = order.size() - 1; i > 0; i--) {
            // A Fisher–Yates shuffle on the level's random source spreads placements across chests
            // instead of always filling the first one.
            int j = level.f_46441_.m_188503_(i + 1);
            ChestRef tmp = order.get(i);
            order.set(i, order.get(j));
            order.set(j, tmp);
        }
        return order;
    }

    /**
     * Remove up to {@code units} of a family from the chests of every central of the faction, debiting the
     * per-central ledger by the units taken. Returns units actually removed.
     */
    public static int removeUnits(ServerLevel level, VillageFaction f, ResourceFamily fam, int units) {
        int removed = 0;
        for (BlockPos center : centersOf(level, f)) {
            if (removed >= units) break;
            ChestScan scan = chestsOf(level, center);
            // The remaining amount can be zero or negative after an overshoot, and
            // removeFromChests then takes nothing.
            removed += removeFromChests(f, scan.chests, fam, units - removed);
        }
        return removed;
    }

    /** Shared removal core: take up to {@code units} of {@code fam} out of {@code chests}, single-unit
     *  items first and dense items (more than one unit per item) second. Debits {@link #ledgerAdd} per
     *  chest as it goes. Returns units removed. */
    private static int removeFromChests(VillageFaction f, List<ChestRef> chests, ResourceFamily fam, int units) {
        int removed = 0;
        for (int pass = 0; pass < 2 && removed < units; pass++) {
            // Pass 0 takes items worth one unit or less and pass 1 takes denser items, so dense
            // items are only broken into once the single-unit items in every chest have run out.
            boolean densePass = (pass == 1);
            for (ChestRef ref : chests) {
                if (removed >= units) break;
                Container c = ref.container;
                boolean changed = false;
                for (int i = 0; i < c.m_6643_() && removed < units; i++) {
                    ItemStack s = c.m_8020_(i);
                    if (s.m_41619_()) continue;
                    ProductionYields.Value v = ProductionYields.classify(s);
                    if (v.kind != ProductionYields.Kind.FAMILY || v.family != fam) continue;
                    if ((v.unitsPerItem > 1) != densePass) continue;
                    int need = units - removed;
                    // Ceiling division, so a dense item can overshoot the request. For example, 5
                    // units needed at 4 units per item takes 2 items, which is 8 units. The return
                    // value can therefore exceed the units asked for, and callers clamp through
                    // debtAdd.
                    int take = Math.min(s.m_41613_(), (need + v.unitsPerItem - 1) / v.unitsPerItem);
                    s.m_41774_(take);
                    if (s.m_41619_()) c.m_6836_(i, ItemStack.f_41583_);
                    int takenUnits = take * v.unitsPerItem;
                    removed += takenUnits;
                    ledgerAdd(f, ref.centerKey, fam, -takenUnits);
                    changed = true;
                }
                // Each container is marked changed at most once per pass.
                if (changed) c.m_6596_();
            }
        }
        return removed;
    }

    /**
     * Place up to {@code units} of a family into {@code chests} in canonical item form, credited to the
     * per-central ledger. Returns units placed.
     */
    public static int placeCanonical(ServerLevel level, VillageFaction f, List<ChestRef> chests,
                                     ResourceFamily fam, int units) {
        if (units <= 0 || chests.isEmpty()) return 0;
        int placed = 0;
        if (fam == ResourceFamily.WOOD) {
            // Wood goes in as logs (4 units each), the remainder as single-unit items.
            int logs = units / 4;
            if (logs > 0) placed += 4 * insertItems(level, f, chests, Items.f_41837_, logs);
            // The remainder comes from what was actually placed, so logs that did not fit are made
            // up with planks. For 10 units with room for only 1 log, placed is 4 and 6 planks
            // follow.
            int planks = units - placed;
            if (planks > 0) placed += insertItems(level, f, chests, Items.f_42647_, planks);
            return placed;
        }
        Item item;
        switch (fam) {
            case STONE: item = Items.f_42594_; break;
            case SAND:  item = Items.f_41830_; break;
            default:    item = Items.f_41870_; break;
        }
        return insertItems(level, f, chests, item, units);
    }

    /** Slices the per-center sync is rotated across (to avoid a tick spike with many factions). */
    public static final int SYNC_SLICES = 4;

    private static int syncCursor = 0;   // transient turn index

    // Wall-clock budget per tick call; at least one center is always processed.
    private static final long SYNC_BUDGET_NANOS = 8_000_000L;   // ~8ms of chest work per tick

    /**
     * Clears the cursor and the tick cache together, so the next call starts from the first centre
     * with fresh scans.
     */
    public static void reset() { syncCursor = 0; SCAN_CACHE.clear(); scanCacheTick = Long.MIN_VALUE; }

    /**
     * Process up to one slice ({@code ceil(centerCount / SYNC_SLICES)} centers) per call, within the wall
     * budget, and mark the faction data dirty if any center changed. No-op when disabled or no centers.
     */
    public static void tick(ServerLevel level) {
        if (!enabled()) return;
        // Enumerate all centers once; the cursor advances per call and wraps.
        List<VillageFaction> factionOf = new ArrayList<>();
        List<BlockPos> centerOf = new ArrayList<>();
        for (VillageFaction f : VillageFactionManager.getAllFactions())
            for (BlockPos center : centersOf(level, f)) { factionOf.add(f); centerOf.add(center); }
        final int total = factionOf.size();
        if (total == 0) return;
        // The number of centres can shrink between calls, so a stale cursor restarts from the
        // first centre.
        if (syncCursor >= total) syncCursor = 0;
        // Ceiling division, so every centre is visited within SYNC_SLICES calls. For example, 10
        // centres gives 3 per call.
        final int perCall = (total + SYNC_SLICES - 1) / SYNC_SLICES;   // upper bound; wall-budget may stop sooner
        // Persist once at the end, only if some center actually changed something.
        Set<VillageFaction> dirtyFactions = new HashSet<>();
        final long deadline = System.nanoTime() + SYNC_BUDGET_NANOS;
        for (int i = 0; i < perCall && i < total; i++) {
            // Wall budget: yield once over budget, but always process at least one center per call.
            if (i > 0 && System.nanoTime() >= deadline) break;
            VillageFaction f = factionOf.get(syncCursor);
            BlockPos center = centerOf.get(syncCursor);
            syncCursor = (syncCursor + 1) % total;
            if (syncCenter(level, f, center)) dirtyFactions.add(f);
        }
        // dirtyFactions only gates a single save-data mark for the whole call.
        if (!dirtyFactions.isEmpty())
            VillageFactionSaveData.get(level).m_77762_();
    }

    /** One center's full reconcile step. Returns true iff it actually changed ledger-adjacent state. */
    private static boolean syncCenter(ServerLevel level, VillageFaction f, BlockPos center) {
        boolean dirty = false;
        ChestScan scan = chestsOf(level, center);
        // An incomplete scan with no chests is skipped entirely, debt included.
        if (scan.chests.isEmpty() && !scan.complete) return false;
        long centerKey = VillageFaction.centerKey(center);
        for (ResourceFamily fam : ResourceFamily.values()) {
            int d = debtGet(f, fam);
            if (d > 0) {
                int r = removeFromChests(f, scan.chests, fam, d);   // debits ledger; remainder = short
                // r can exceed d when a dense item overshoots, and debtAdd clamps the debt at
                // zero.
                if (r > 0) { debtAdd(f, fam, -r); dirty = true; }
            }
        }
        // Debt was settled above even on an incomplete scan, because removeFromChests debits the
        // ledger for every unit it takes. Only the absent-means-stolen diff needs a complete scan.
        if (!scan.complete) return dirty;      // incomplete scan: never mass-debit "absent = stolen"
        // Reconcile: debit stolen (materials + ledger), credit placements (materials + ledger). Only
        // credit up to the faction headroom; over-produced chest units stay out of materials.
        EnumMap<ResourceFamily, Integer> actual = countUnits(scan.chests);
        for (ResourceFamily fam : ResourceFamily.values()) {
            int actualCount = actual.getOrDefault(fam, 0);
            int expected = ledgerGet(f, centerKey, fam);
            if (actualCount < expected) {
                // stolen off the centre: debit the faction materials AND the centre ledger.
                int stolen = expected - actualCount;
                int cur = Math.max(0, f.materials.getOrDefault(fam, 0));
                f.materials.put(fam, Math.max(0, cur - stolen));
                ledgerSet(f, centerKey, fam, actualCount);
                dirty = true;
            } else if (actualCount > expected) {
                int cap = VillageMaterialStock.capFor(level, f);
                int cur = Math.max(0, f.materials.getOrDefault(fam, 0));
                // Extra units are accepted only up to the headroom under the cap. With cap 100,
                // current 90 and 25 extra, 10 are accepted. The ledger rises only by the accepted
                // amount, so the other 15 show up as extra again on the next sync.
                int accept = Math.min(actualCount - expected, Math.max(0, cap - cur));
                if (accept > 0) {
                    f.materials.put(fam, cur + accept);
                    ledgerSet(f, centerKey, fam, expected + accept);
                    dirty = true;
                }
            }
        }
        // Place pending materials into the chests.
        for (ResourceFamily fam : ResourceFamily.values()) {
            int pend = pendingGet(f, fam);
            if (pend > 0) {
                int placed = placeCanonical(level, f, scan.chests, fam, pend);
                if (placed > 0) { pendingAdd(f, fam, -placed); dirty = true; }
            }
        }
        // Ore ledger reconcile over the designated chests.
        if (syncDesignatedOre(level, f, center)) dirty = true;
        return dirty;
    }

    // =====================================================================
    // ORE LEDGER: per-key counts tracked per faction (oreCounts) and per source centre
    // (physicalOreByCenter).
    // =====================================================================

    // ---- pending / debt / ledger primitives, per ore KEY ----
    static int pendingOreGet(VillageFaction f, String key) {
        return Math.max(0, f.pendingOreCounts.getOrDefault(key, 0));
    }
    static void pendingOreAdd(VillageFaction f, String key, int d) {
        f.pendingOreCounts.put(key, Math.max(0, pendingOreGet(f, key) + d));
    }
    static int oreDebtGet(VillageFaction f, String key) {
        return Math.max(0, f.oreDebt.getOrDefault(key, 0));
    }
    static void oreDebtAdd(VillageFaction f, String key, int d) {
        f.oreDebt.put(key, Math.max(0, oreDebtGet(f, key) + d));
    }
    // ORE LEDGER keyed per central.
    private static int oreLedgerGet(VillageFaction f, long centerKey, String key) {
        Map<String, Integer> m = f.physicalOreByCenter.get(centerKey);
        return m == null ? 0 : Math.max(0, m.getOrDefault(key, 0));
    }
    private static void oreLedgerSet(VillageFaction f, long centerKey, String key, int v) {
        f.physicalOreByCenter.computeIfAbsent(centerKey, k -> new HashMap<>()).put(key, Math.max(0, v));
    }
    private static void oreLedgerAdd(VillageFaction f, long centerKey, String key, int d) {
        oreLedgerSet(f, centerKey, key, oreLedgerGet(f, centerKey, key) + d);
    }

    /** An ore-LEDGER key → its item, or null if unrecognized. Namespaced keys are looked up in the item
     *  registry; a few builtin tokens map directly. */
    private static Item itemForOreKey(String key) {
        if (key == null) return null;
        // A key with a colon is treated as a registry id. An unparsable or unregistered id yields
        // null, and callers then skip the key.
        if (key.indexOf(':') >= 0) {
            ResourceLocation rl = ResourceLocation.m_135820_(key);
            return rl == null || !ForgeRegistries.ITEMS.containsKey(rl) ? null : ForgeRegistries.ITEMS.getValue(rl);
        }
        switch (key) {
            case "iron_ingot":   return Items.f_42416_;
            case "copper_ingot": return Items.f_151052_;
            case "gold_ingot":   return Items.f_42417_;
            case "leather":      return Items.f_42454_;
            case "food_grain":   return Items.f_42405_;
            case "food_meat":    return Items.f_42579_;
            default:             return null;
        }
    }

    /** This central's designated chests plus the claim-area chests outside production footprints. */
    private static Set<Long> designatedPositions(ServerLevel level, BlockPos center, long centerKey) {
        Set<Long> designated = new HashSet<>(PlayerStorageChest.chestsOf(centerKey));
        for (long packed : PlayerStorageChest.claimChests(level, center)) {
            // claim-area chests inside a production footprint never count as storage.
            if (VillageProductionManager.isInsideProductionFootprint(BlockPos.m_122022_(packed))) continue;
            designated.add(packed);
        }
        return designated;
    }

    /** This central's designated chests plus the claim-area chests outside production footprints, minus
     *  factory containers. A central with none yields an EMPTY scan (complete=true). */
    private static ChestScan designatedChestsOf(ServerLevel level, BlockPos center) {
        long centerKey = VillageFaction.centerKey(center);
        Set<Long> designated = designatedPositions(level, center, centerKey);
        // factory-exclusion backstop — drop any designated position that is a factory container.
        designated.removeIf(packed -> TankMagazine.isFactoryContainerAt(level, BlockPos.m_122022_(packed)));
        if (designated.isEmpty()) return new ChestScan(Collections.emptyList(), true);
        List<ChestRef> out = new ArrayList<>();
        boolean complete = true;
        for (long packed : designated) {
            BlockPos pos = BlockPos.m_122022_(packed);
            LevelChunk chunk =
                    level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            // An unloaded chunk makes the scan incomplete, and a loaded position that holds no
            // container is simply omitted.
            if (chunk == null) { complete = false; continue; }
            if (level.m_7702_(pos) instanceof Container c)
                out.add(new ChestRef(pos, c, centerKey));
        }
        return new ChestScan(out, complete);
    }

    /** Insert up to {@code units} of the item for {@code key} into {@code chests}, crediting each chest's
     *  centre ledger with the amount actually placed. Returns units placed. */
    public static int insertOreItems(ServerLevel level, VillageFaction f, List<ChestRef> chests,
                                     String key, int units) {
        if (chests.isEmpty() || units <= 0) return 0;
        Item item = itemForOreKey(key);
        if (item == null) return 0;
        List<ChestRef> order = shuffled(level, chests);
        int left = units;
        for (ChestRef ref : order) {
            int in = insertInto(ref.container, item, left);
            // The ledger entry belongs to the chest's own centre, which may differ from the centre
            // being synced.
            if (in > 0) oreLedgerAdd(f, ref.centerKey, key, in);   // a gain at THIS centre
            left -= in;
            if (left <= 0) break;
        }
        return units - left;
    }

    /** Remove up to {@code units} of the item for {@code key} from the faction's designated storage (debt
     *  settlement). Returns units actually removed. */
    public static int removeOreUnits(ServerLevel level, VillageFaction f, String key, int units) {
        Item item = itemForOreKey(key);
        if (item == null) return 0;
        int removed = 0;
        for (BlockPos center : centersOf(level, f)) {
            if (removed >= units) break;
            // Debt settlement draws only from each central's designated storage.
            ChestScan scan = designatedChestsOf(level, center);
            removed += removeOreFromChests(f, scan.chests, item, key, units - removed);
        }
        return removed;
    }

    private static int removeOreFromChests(VillageFaction f, List<ChestRef> chests, Item item,
                                           String key, int units) {
        int removed = 0;
        for (ChestRef ref : chests) {
            if (removed >= units) break;
            Container c = ref.container;
            boolean changed = false;
            for (int i = 0; i < c.m_6643_() && removed < units; i++) {
                ItemStack s = c.m_8020_(i);
                if (s.m_41619_() || !s.m_150930_(item)) continue;
                int take = Math.min(s.m_41613_(), units - removed);
                s.m_41774_(take);
                if (s.m_41619_()) c.m_6836_(i, ItemStack.f_41583_);
                removed += take;
                oreLedgerAdd(f, ref.centerKey, key, -take);
                changed = true;
            }
            if (changed) c.m_6596_();
        }
        return removed;
    }

    /** Ore units in the given chests per key: ORE items by item id, COUNT items by their counter key. */
    private static Map<String, Integer> countOreUnits(List<ChestRef> chests) {
        Map<String, Integer> out = new HashMap<>();
        for (ChestRef ref : chests) {
            Container c = ref.container;
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack s = c.m_8020_(i);
                if (s.m_41619_()) continue;
                ProductionYields.Value v = ProductionYields.classify(s);
                if (v.kind == ProductionYields.Kind.ORE) {
                    String id = ProductionYields.itemId(s);
                    if (id != null) out.merge(id, s.m_41613_(), Integer::sum);
                } else if (v.kind == ProductionYields.Kind.COUNT) {
                    // Counter items are keyed by their counter key and count unitsPerItem each.
                    // Ore items are keyed by item id and count one each.
                    out.merge(v.counterKey, s.m_41613_() * v.unitsPerItem, Integer::sum);
                }
            }
        }
        return out;
    }

    /** Ore reconcile for one center over its designated chests: settle ore debt, then (complete scans only)
     *  debit missing ore and credit extra ore, then place pending ore. Returns true iff anything changed. */
    private static boolean syncDesignatedOre(ServerLevel level, VillageFaction f, BlockPos center) {
        long centerKey = VillageFaction.centerKey(center);
        ChestScan scan = designatedChestsOf(level, center);
        // Unknown/unloaded = skip, never phantom-debit.
        if (scan.chests.isEmpty() && !scan.complete) return false;
        boolean dirty = false;
        // 1) settle ore debt
        if (!f.oreDebt.isEmpty()) {
            // Iterates over a copy of the keys, so debt updates inside the loop do not affect the
            // iteration.
            for (String key : new ArrayList<>(f.oreDebt.keySet())) {
                int d = oreDebtGet(f, key);
                if (d <= 0) continue;
                Item item = itemForOreKey(key);
                if (item == null) continue;
                int r = removeOreFromChests(f, scan.chests, item, key, d);
                if (r > 0) { oreDebtAdd(f, key, -r); dirty = true; }
            }
        }
        // 2) diff both directions at THIS centre (incomplete scan: never mass-debit)
        if (!scan.complete) return dirty;
        Map<String, Integer> actual = countOreUnits(scan.chests);
        // Keys found only in the ledger are included, so ore that vanished completely (actual 0)
        // is still debited.
        Set<String> keys = new HashSet<>(actual.keySet());
        Map<String, Integer> ledgerForCenter = f.physicalOreByCenter.get(centerKey);
        if (ledgerForCenter != null) keys.addAll(ledgerForCenter.keySet());
        for (String key : keys) {
            int actualCount = actual.getOrDefault(key, 0);
            int expected = oreLedgerGet(f, centerKey, key);
            if (actualCount < expected) {
                int stolen = expected - actualCount;
                int cur = Math.max(0, f.oreCounts.getOrDefault(key, 0));
                f.oreCounts.put(key, Math.max(0, cur - stolen));
                oreLedgerSet(f, centerKey, key, actualCount);
                dirty = true;
            } else if (actualCount > expected) {
                // extra ore in the designated chests: credit the counters + ledger.
                int gained = actualCount - expected;
                // Unlike family units, extra ore is credited in full with no cap.
                f.oreCounts.merge(key, gained, Integer::sum);
                oreLedgerSet(f, centerKey, key, actualCount);
                dirty = true;
            }
        }
        // 3) place pending ore into the designated chests
        if (!f.pendingOreCounts.isEmpty()) {
            for (String key : new ArrayList<>(f.pendingOreCounts.keySet())) {
                int pend = pendingOreGet(f, key);
                if (pend <= 0) continue;
                int placed = insertOreItems(level, f, scan.chests, key, pend);
                if (placed > 0) { pendingOreAdd(f, key, -placed); dirty = true; }
            }
        }
        return dirty;
    }

    /** Units currently in the given chests, per family. */
    public static EnumMap<ResourceFamily, Integer> countUnits(List<ChestRef> chests) {
        EnumMap<ResourceFamily, Integer> out = new EnumMap<>(ResourceFamily.class);
        for (ChestRef ref : chests) {
            Container c = ref.container;
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack s = c.m_8020_(i);
                if (s.m_41619_()) continue;
                ProductionYields.Value v = ProductionYields.classify(s);
                if (v.kind == ProductionYields.Kind.FAMILY)
                    out.merge(v.family, v.unitsPerItem * s.m_41613_(), Integer::sum);
            }
        }
        return out;
    }
}
