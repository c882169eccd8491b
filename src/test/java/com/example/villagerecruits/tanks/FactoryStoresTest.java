/*
 * Tests the tank factory's stores and the theft handling around them. Shells go into barrels
 * inside the factory's range, while materials go into crates at the deposit chest. Containers
 * outside the range, a hopper id and unloaded chunks are left out of the counts. A player who
 * takes shells from a barrel gets a ledger entry, and on death the loot is returned to the
 * village, in full or in part depending on where the death happens.
 */
package com.example.villagerecruits.tanks;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.laendli.transport.LaendliTransport;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FactoryStoresTest {
    /**
     * FACTORY is the site anchor; BARREL is the position that steal() opens.
     */
    static final BlockPos FACTORY = new BlockPos(40, 64, 40), BARREL = new BlockPos(41, 64, 41);
    ServerLevel level;
    VillageFaction f;
    Container chest;
    ServerPlayer thief;

    @BeforeEach
    void world(@TempDir Path dir) throws Exception {
        // The transport mod is constructed only when it is not already loaded, since its shell
        // item is used throughout.
        if (!ModList.get().isLoaded("laendli_transport")) FMLJavaModLoadingContext.construct(LaendliTransport.class);
        level = new MinecraftServer(dir, 0L).m_129783_();
        level.loadChunksAround(FACTORY, 3);
        VillageProductionManager.Data.get(level);
        CityPlanManager.reset();
        FactoryTheft.reset();
        VillageFactionManager.FACTIONS.clear();
        f = new VillageFaction("oakvale", BlockPos.f_121853_);
        VillageFactionManager.FACTIONS.put(f.id, f);
        // The chest at (45, 64, 45) is the site's deposit, passed as the last argument below.
        chest = put(45, 64, 45, Blocks.f_50087_);
        // The site is 20 wide, 31 deep and 8 high around FACTORY.
        VillageProductionManager.register(level, new VillageProductionManager.Site(FACTORY, f.center, f.id,
                "production_tank_factory", 20, 31, 8, new BlockPos(45, 64, 45)));
        thief = new ServerPlayer(level, "Thief");
        level.m_7967_(thief);
    }

    Container put(int x, int y, int z, Block block) {
        level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
        return (Container) level.m_7702_(new BlockPos(x, y, z));
    }

    /**
     * Opening the barrel comes before the six shells move to the thief, and closing it after; the
     * ledger is checked for those six in the theft test.
     */
    void steal() {
        thief.m_6034_(41, 64, 42);
        Container barrel = put(41, 64, 41, Blocks.f_50618_);
        barrel.m_6836_(0, new ItemStack(TankMagazine.shellItem(), 10));
        FactoryTheft.onOpen(new PlayerInteractEvent.RightClickBlock(thief, BARREL));
        barrel.m_8020_(0).m_41774_(6);
        thief.m_150109_().m_36054_(new ItemStack(TankMagazine.shellItem(), 6));
        FactoryTheft.onClose(new PlayerContainerEvent.Close(thief));
    }

    int crated() {
        // Counts the shells held in the faction's crates.
        return TankMagazine.stocked(level, f, TankMagazine.shellItem());
    }

    @Test
    void shellsGoToBarrelsAndMaterialsToCrates() {
        put(40, 64, 40, Blocks.f_50618_);
        put(55, 64, 50, Blocks.f_50618_);
        assertEquals(500, TankMagazine.store(level, f, 500));
        assertEquals(500, TankMagazine.count(level, f));
        // Two barrels × 27 slots × 16 = 864 shells of room, so 864 - 500 = 364 remain free.
        assertEquals(2 * 27 * 16 - 500, TankMagazine.roomFor(level, f));
        assertEquals(0, crated());
        // A withdrawal of 600 returns only the 500 that are stocked.
        assertEquals(500, TankMagazine.withdraw(level, f, 600));
        assertEquals(100, TankMagazine.deliverMaterial(level, f, Items.f_42416_, 100));
        assertEquals(30, TankMagazine.takeMaterial(level, f, Items.f_42416_, 30));
        assertEquals(70, TankMagazine.stocked(level, f, Items.f_42416_));
        // 70 remain in stock while the chest's first slot holds 34, so the stock spans more than
        // one slot.
        assertEquals(34, chest.m_8020_(0).m_41613_());
        // After the withdrawal, no shells are left and the full 864 of room is reported.
        assertEquals("factory: yes, 2 crate(s) loaded, 0 shell(s) with room for 864 more, of laendli_transport:tank_shell",
                TankMagazine.describe(level, f));
    }

    @Test
    void magazineBoxBarrelsOnlyAndDeniedContainers() {
        ResourceLocation hopper = new ResourceLocation("minecraft", "hopper");
        // The hopper id is registered as a chest block only if it is missing, so a container
        // exists under that name for the exclusion check.
        if (!ForgeRegistries.BLOCKS.containsKey(hopper)) ForgeRegistries.BLOCKS.register(hopper, new ChestBlock());
        for (BlockPos p : List.of(FACTORY, new BlockPos(61, 76, 61), new BlockPos(62, 64, 40),
                new BlockPos(40, 77, 40), new BlockPos(20, 64, 20)))
            put(p.m_123341_(), p.m_123342_(), p.m_123343_(), Blocks.f_50618_);
        put(46, 64, 45, ForgeRegistries.BLOCKS.getValue(hopper));
        // Only three of the five barrels count as magazines, so membership depends on where each
        // barrel sits relative to the factory.
        assertEquals(3, TankMagazine.magazinesOf(level, f).size());
        // The container under the hopper id, next to the deposit, is not listed as a crate.
        assertEquals(List.of(chest), TankMagazine.chestsOf(level, f));
        VillageProductionManager.register(level, new VillageProductionManager.Site(FACTORY.m_7918_(0, 0, 1), f.center,
                f.id, "production_tank_factory", 20, 31, 8, null));   // a second factory, its box over the first's
        assertEquals(3, TankMagazine.magazinesOf(level, f).size());
        assertEquals(List.of(chest), TankMagazine.chestsOf(level, f));
        level.unloadChunk(1, 1);
        // Chunk (1, 1) covers x and z 16..31, so unloading it drops the barrel at (20, 64, 20) and
        // leaves two.
        assertEquals(2, TankMagazine.magazinesOf(level, f).size());
        assertSame(f, TankMagazine.factoryFactionAt(level, new BlockPos(19, 52, 61)));
        // (19, 52, 61) maps to the faction while (18, 64, 40) does not.
        assertNull(TankMagazine.factoryFactionAt(level, new BlockPos(18, 64, 40)));
        BlockPos planned = new BlockPos(-200, 64, 0);
        // (-200, 64, 0) lies 20 blocks from the plot anchor used below; it is not a factory
        // container until that planned plot exists.
        assertFalse(TankMagazine.isFactoryContainerAt(level, planned));
        CityPlan plan = new CityPlan(f.id, f.center);
        Plot p = new Plot();
        p.anchor = new BlockPos(-180, 64, 0);
        p.structureKey = "production_tank_factory";
        p.width = p.depth = 31;
        plan.plots.add(p);
        CityPlanManager.put(plan);
        assertTrue(TankMagazine.isFactoryContainerAt(level, planned));
    }

    @Test
    void theftIsLedgeredThenSettledFromTheDrops() {
        steal();
        String ledger = thief.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_("VR_FactoryLoot").toString();
        // The ledger sits under the persisted player tag and records the village, the item id and
        // the count of six.
        assertTrue(ledger.contains("oakvale") && ledger.contains("laendli_transport:tank_shell") && ledger.contains("n:6"), ledger);
        // The drops hold the stack from the thief's first inventory slot.
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(level, 41, 64, 42, thief.m_150109_().m_8020_(0))));
        FactoryTheft.onDeath(new LivingDeathEvent(thief));
        FactoryTheft.onDrops(new LivingDropsEvent(thief, drops));
        assertTrue(drops.isEmpty());
        assertEquals(6, crated());
        assertTrue(thief.chat.get(0).contains("oakvale recovered 6 items you took from their tank factory."), thief.chat.get(0));
        // After the drops are settled, they are emptied into the crates, the thief is told, and
        // the ledger key is removed.
        assertFalse(thief.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128441_("VR_FactoryLoot"));
    }

    @Test
    void keepInventoryShareFollowsWhereTheThiefDies() {
        // The game rule the test is named after is turned on, so the recovered share depends on
        // where the thief dies.
        level.m_46469_().set(GameRules.f_46133_, true);
        CityPlan plan = new CityPlan(f.id, f.center);
        Plot house = new Plot();
        house.anchor = new BlockPos(-30, 64, -30);
        house.width = house.depth = 9;
        house.built = true;
        plan.plots.add(house);
        CityPlanManager.put(plan);
        int[] share = {6, 3, 0};
        // Dying at the factory (41), at the village's built house (-30) or outside the village
        // (-100) returns 6, 3 and 0 shells, and the thief keeps 6 minus that share.
        int[] x = {41, -30, -100};
        for (int i = 0; i < 3; i++) {
            steal();
            int before = crated();
            thief.m_6034_(x[i], 64, x[i]);
            FactoryTheft.onDeath(new LivingDeathEvent(thief));
            FactoryTheft.onDrops(new LivingDropsEvent(thief, new ArrayList<>()));
            assertEquals(share[i], crated() - before);
            assertEquals(6 - share[i], thief.m_150109_().m_8020_(0).m_41613_());
            // The inventory is cleared so each round starts with only the six stolen shells.
            thief.m_150109_().m_6211_();
        }
    }
}
