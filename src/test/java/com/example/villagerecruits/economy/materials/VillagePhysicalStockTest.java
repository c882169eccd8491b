/*
 * Places one container block at `at` in a loaded chunk and registers it as the only storage chest
 * of the faction's centre. It then checks how VillagePhysicalStock.tick keeps three things in
 * step: the faction's materials, the per-centre physicalByCenter ledger and the chest contents.
 * sync always ticks the level before the stock, and the helpers read the chest slots and the
 * ledger directly. One test follows credits, player removals, pending placements, debts and an
 * unloaded chunk. The other checks the material cap, the order in which items are taken, and ore
 * items looked up by key.
 */
package com.example.villagerecruits.economy.materials;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillagePhysicalStockTest {
    @TempDir Path dir;
    ServerLevel level;
    VillageFaction f;
    Container chest;
    final BlockPos center = new BlockPos(0, 64, 0), at = new BlockPos(2, 64, 2);

    @BeforeEach
    void setUp() {
        level = new MinecraftServer(dir, 3L).m_129783_();
        level.loadChunk(0, 0);
        VillageProductionManager.Data.get(level);           // this world's sites, not a previous test's
        level.m_7731_(at, Blocks.f_50087_.m_49966_(), 3);
        chest = (Container) level.m_7702_(at);
        VillageFactionManager.FACTIONS.clear();
        f = new VillageFaction("stock", center);
        VillageFactionManager.FACTIONS.put(f.id, f);
        PlayerStorageChest.BY_CENTER.clear();
        // BY_CENTER is static, so it is cleared and then given exactly one chest position for this
        // centre.
        PlayerStorageChest.BY_CENTER.put(VillageFaction.centerKey(center), Set.of(at.m_121878_()));
        // Clears VillagePhysicalStock's own static state so each test starts without earlier
        // readings.
        VillagePhysicalStock.reset();
    }

    private void sync() {
        level.tick();
        VillagePhysicalStock.tick(level);
    }

    private int count(Item item) {
        int n = 0;
        // Sums every slot that holds the item, so a stack split across slots is still counted in
        // full.
        for (int i = 0; i < chest.m_6643_(); i++) if (chest.m_8020_(i).m_150930_(item)) n += chest.m_8020_(i).m_41613_();
        return n;
    }

    private int ledger(ResourceFamily fam) {
        // The Integer is auto-unboxed, so this throws NullPointerException if the centre or the
        // family has no entry yet. Call it only after a sync has written the ledger.
        return f.physicalByCenter.get(VillageFaction.centerKey(center)).get(fam);
    }

    @Test
    void chestsCreditTheftDebitsPendingIsPlacedDebtIsTakenAndUnloadedChunksWait() {
        chest.m_6836_(0, new ItemStack(Items.f_42594_, 10));
        sync();
        // Ten items in the chest are credited as 10 stone.
        assertEquals(10, f.materials.get(ResourceFamily.STONE));
        chest.m_8020_(0).m_41774_(6);                       // a player takes 6
        sync();
        // Taking 6 of the 10 lowers both the materials and the ledger to 4.
        assertEquals(4, f.materials.get(ResourceFamily.STONE));
        assertEquals(4, ledger(ResourceFamily.STONE));
        f.pendingMaterials.put(ResourceFamily.STONE, 5);
        f.materialDebt.put(ResourceFamily.STONE, 3);
        sync();
        assertEquals(6, count(Items.f_42594_));             // 4 + 5 placed - 3 owed back
        assertEquals(6, ledger(ResourceFamily.STONE));
        // Both the pending amount and the debt are fully used up in one sync.
        assertEquals(0, f.pendingMaterials.get(ResourceFamily.STONE) + f.materialDebt.get(ResourceFamily.STONE));
        // The chunk is unloaded before the slot is emptied, so the empty slot is not read and
        // materials stay at 4.
        level.unloadChunk(0, 0);
        chest.m_6836_(0, ItemStack.f_41583_);
        sync();
        assertEquals(4, f.materials.get(ResourceFamily.STONE), "unloaded: never debited");
        level.loadChunk(0, 0);
        sync();
        // Once the chunk is loaded again, the empty slot is seen and all 4 units are debited.
        assertEquals(0, f.materials.get(ResourceFamily.STONE));
    }

    @Test
    void creditStopsAtTheCapDenseItemsGoLastAndOreKeysResolve() {
        // Materials start 4 below the cap, so only 4 units of what the chest holds can be
        // credited.
        f.materials.put(ResourceFamily.WOOD, VillageMaterialStock.capFor(level, f) - 4);
        chest.m_6836_(0, new ItemStack(Items.f_42647_, 10));
        chest.m_6836_(1, new ItemStack(Items.f_41837_, 2));
        sync();
        assertEquals(VillageMaterialStock.capFor(level, f), f.materials.get(ResourceFamily.WOOD));
        assertEquals(4, ledger(ResourceFamily.WOOD));
        // Asking for 10 units empties slot 0 and leaves both items in slot 1 alone, so those items
        // are taken last.
        assertEquals(10, VillagePhysicalStock.removeUnits(level, f, ResourceFamily.WOOD, 10));
        assertEquals(List.of(0, 2), List.of(count(Items.f_42647_), count(Items.f_41837_)));
        // Asking for 1 unit takes one slot-1 item and returns 4, more than was asked, because that
        // item counts 4 units.
        assertEquals(4, VillagePhysicalStock.removeUnits(level, f, ResourceFamily.WOOD, 1));
        List<VillagePhysicalStock.ChestRef> refs = VillagePhysicalStock.chestsOf(level, center).chests;
        // The short key "iron_ingot" resolves to an item, as does the full
        // "minecraft:copper_ingot", while an unknown key inserts 0.
        assertEquals(3, VillagePhysicalStock.insertOreItems(level, f, refs, "iron_ingot", 3));
        assertEquals(2, VillagePhysicalStock.insertOreItems(level, f, refs, "minecraft:copper_ingot", 2));
        assertEquals(0, VillagePhysicalStock.insertOreItems(level, f, refs, "unobtainium", 2));
        assertEquals(List.of(3, 2), List.of(count(Items.f_42416_), count(Items.f_151052_)));
        assertEquals(1, VillagePhysicalStock.removeOreUnits(level, f, "iron_ingot", 1));
        // Removing 1 of the 3 iron leaves 2 in the ore ledger, stored under the short key it was
        // given.
        assertEquals(2, f.physicalOreByCenter.get(VillageFaction.centerKey(center)).get("iron_ingot"));
    }
}
