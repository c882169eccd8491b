/*
 * Drives the /vrtanks commands end to end on a fresh server level holding the single village
 * oakvale, and reads the results from the chat lines sent to the player Dev. Each test starts by
 * emptying the static registries: deployments, parked stock, factions and city plans. The helpers
 * build a tank factory site with stocked stores and list the tank entities in the level. The tests
 * cover the status report, spawning with its research and loaded-chunk checks, and a parked tank
 * that persists through a save and reload. They also cover clearing deployments with refunds,
 * retagging a planned plot as a factory, and listing and clearing guard posts.
 */
package com.example.villagerecruits.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.events.RecruitVillageEvents;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.tanks.FactoryGuards;
import com.example.villagerecruits.tanks.TankBridge;
import com.example.villagerecruits.tanks.TankMagazine;
import com.example.villagerecruits.tanks.TankManager;
import com.example.villagerecruits.tanks.TankStock;
import com.example.villagerecruits.technology.ArmourAlarm;
import com.example.villagerecruits.technology.Technology;
import com.laendli.transport.LaendliTransport;
import com.mojang.brigadier.CommandDispatcher;
import com.talhanation.recruits.Main;
import com.talhanation.recruits.entities.RecruitEntity;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VrTanksCommandTest {
    /**
     * CENTER is the village centre; FACTORY is the factory site, where Dev stands.
     */
    static final BlockPos CENTER = new BlockPos(0, 64, 0), FACTORY = new BlockPos(20, 64, 20);
    @TempDir Path dir;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer dev;
    VillageFaction f;
    final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    @BeforeEach
    void world() throws Exception {
        // Each mod is constructed only if it is not yet loaded, so repeated setups in one JVM do
        // not construct it twice.
        if (!ModList.get().isLoaded("recruits")) FMLJavaModLoadingContext.construct(Main.class);
        if (!ModList.get().isLoaded("laendli_transport")) FMLJavaModLoadingContext.construct(LaendliTransport.class);
        server = new MinecraftServer(dir, 0L);
        level = server.m_129783_();
        // Only the area round the centre is loaded; the spawn test relies on x = 120 lying outside
        // it.
        level.loadChunksAround(CENTER, 6);
        VillageProductionManager.Data.get(level);
        // These registries are static and survive between tests, so each is emptied before the
        // village is rebuilt.
        CityPlanManager.reset();
        TankManager.DEPLOYMENTS.clear();
        TankStock.PARKED.clear();
        VillageFactionManager.FACTIONS.clear();
        f = new VillageFaction("oakvale", CENTER);
        VillageFactionManager.FACTIONS.put(f.id, f);
        // oakvale gets a team, but Dev never joins it, which the status report reads as "no
        // faction".
        level.m_6188_().m_83492_(f.id);
        dev = new ServerPlayer(level, "Dev");
        // Dev stands on the factory block, so the status report describes that factory and
        // measures guard distances from there.
        dev.m_6034_(20.5, 64, 20.5);
        level.m_7967_(dev);
        VrTanksCommand.register(commands);
    }

    /**
     * Chat is cleared first, so the returned text is only this command's output; the source runs
     * at permission level 4.
     */
    String run(String line) throws Exception {
        dev.chat.clear();
        commands.execute(line, new CommandSourceStack(level, dev.m_20182_(), dev, 4));
        return String.join("\n", dev.chat);
    }

    /**
     * Places a block at 20,64,35, a container at 15,64,25 stocked with 5 shells, and a block at
     * 25,64,25, which is also handed to the site. The site is 20 by 31 and registered for oakvale.
     * The expected status lines name 20,64,35 as the entrance post and report 5 shells with room
     * for 427 more, so the store holds 432.
     */
    VillageProductionManager.Site factory() {
        level.m_7731_(new BlockPos(20, 64, 35), Blocks.f_50154_.m_49966_(), 3);
        level.m_7731_(new BlockPos(15, 64, 25), Blocks.f_50618_.m_49966_(), 3);
        level.m_7731_(new BlockPos(25, 64, 25), Blocks.f_50087_.m_49966_(), 3);
        ((Container) level.m_7702_(new BlockPos(15, 64, 25))).m_6836_(0, new ItemStack(TankMagazine.shellItem(), 5));
        VillageProductionManager.Site s = new VillageProductionManager.Site(FACTORY, CENTER, f.id,
                "production_tank_factory", 20, 31, 8, new BlockPos(25, 64, 25));
        VillageProductionManager.register(level, s);
        return s;
    }

    /**
     * Every entity in the level that TankBridge counts as a tank, whoever owns it.
     */
    List<Entity> tanks() {
        return level.entities().stream().filter(TankBridge::isTank).toList();
    }

    @Test
    void statusReportsTheWorld() throws Exception {
        f.researched.add(Technology.BATTLE_TANKS);
        factory();
        run("vrtanks spawn");
        // The crew of the one deployment the spawn created.
        UUID crew = TankManager.DEPLOYMENTS.values().iterator().next().crew();
        // Stations that crew at the stores post, so the report shows the post manned and gives its
        // distance.
        FactoryGuards.STATIONED.put(FACTORY.m_121878_(), new HashMap<>(Map.of(new BlockPos(20, 64, 25), crew)));
        // Two parked tanks and a hull at 1000 ticks; the report reads that as 50 s at 20 ticks a
        // second, and as 1000 / 24000 ≈ 0.04 in-game days.
        TankStock.PARKED.put(CENTER.m_121878_(), 2);
        TankStock.ASSEMBLY.put(CENTER.m_121878_(), 1000L);
        // Raised at tick -200, so 200 ticks, or 10 s, ago; "another 290s" means the alarm stands
        // 300 s in all.
        ArmourAlarm.RAISED_AT.put(f.id, -200L);
        String out = run("vrtanks");
        for (String line : List.of("Laendli: ready | deployed: 1 {oakvale=1} | parked: 2 | hulls on the line: 1",
                "nearest: oakvale @ 0,0", "parked here: 2",
                "hull on the line: ready in 50s of day-clock time (0.04 in-game days)",
                "factory: yes, 1 crate(s) loaded, 5 shell(s) with room for 427 more",
                "factory @ 20,64,20: hull ready in 50s, 2 parked at its centre",
                "guard posts: none declared, derived 2 (entrance, stores)",
                "post 1 (entrance) 20,64,35: unmanned",
                "post 2 (stores) 20,64,25: guard " + crew.toString().substring(0, 8) + " 5 blocks off",
                "Dev: no faction - not of oakvale, turned away at the door",
                "armour alarm: RAISED 10s ago, stands another 290s"))
            assertTrue(out.contains(line), line + " missing from\n" + out);
    }

    @Test
    void spawnNeedsBattleTanksAndALoadedSpot() throws Exception {
        // Without BATTLE_TANKS the command refuses and puts nothing in the world.
        assertTrue(run("vrtanks spawn").contains("oakvale has not researched Battle Tanks. /vrtech is how to grant it."));
        assertTrue(tanks().isEmpty());
        f.researched.add(Technology.BATTLE_TANKS);
        assertTrue(run("vrtanks spawn").contains("Spawned a tank and its Crewmember for oakvale."));
        TankManager.Deployment d = TankManager.DEPLOYMENTS.values().iterator().next();
        Entity tank = level.m_8791_(d.tank()), crew = level.m_8791_(d.crew());
        assertTrue(TankBridge.isTank(tank) && crew instanceof RecruitEntity);
        // The tank's m_20197_ list is exactly the crew.
        assertEquals(List.of(crew), tank.m_20197_());
        // The crew joins the faction's recruits, and a command spawn records no home, so clearing
        // it later refunds nothing.
        assertTrue(f.recruits.contains(d.crew()) && d.home() == null);
        assertEquals("oakvale", level.m_6188_().m_83500_(tank.m_6302_()).m_5758_());
        // Moved to x = 120, outside the loaded area: the refusal is recorded with the block
        // position, and no second tank appears.
        dev.m_6034_(120.5, 64, 0.5);
        assertTrue(run("vrtanks spawn").contains("Could not put a tank down here."));
        assertTrue(TankManager.lastRefusal().endsWith("refused: the chunk at 120,64,0 is not loaded"));
        assertEquals(1, tanks().size());
    }

    @Test
    void buildParksATankThatOutlivesARestart() throws Exception {
        String out = run("vrtanks build");
        // With no factory the tank is still parked at the centre, but the reply carries a warning.
        assertTrue(out.contains("Parked a tank at 0,0 (now 1) for oakvale.") && out.contains("WARNING"), out);
        assertTrue(run("vrtanks").contains("parked here: 1"));
        // After saving, the static stock is wiped and a second server opens the same directory;
        // one end-of-tick event must read the parked count back from disk.
        server.saveAll();
        TankStock.PARKED.clear();
        MinecraftServer again = new MinecraftServer(dir, 0L);
        new RecruitVillageEvents().onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, again));
        assertEquals(1, TankStock.at(CENTER));
    }

    @Test
    void clearRemovesDeploymentsAndNearbyBodiesAndRefundsPaidOnes() throws Exception {
        f.researched.add(Technology.BATTLE_TANKS);
        run("vrtanks spawn");
        UUID crew = TankManager.DEPLOYMENTS.values().iterator().next().crew();
        // Three loose tanks: paid keeps its default position, near sits about 80 blocks from Dev,
        // and far about 380.
        Entity paid = TankBridge.tankType().m_20615_(level), near = TankBridge.tankType().m_20615_(level),
                far = TankBridge.tankType().m_20615_(level);
        near.m_6034_(100, 64, 20);
        far.m_6034_(400, 64, 20);
        for (Entity e : List.of(paid, near, far)) level.m_7967_(e);
        // paid gets a deployment with home CENTER, which is what makes it refundable.
        TankManager.DEPLOYMENTS.put(paid.m_20148_(), new TankManager.Deployment(paid.m_20148_(), UUID.randomUUID(), f.id, CENTER));
        // Both deployments and the loose body near are removed; far lies beyond the 160-block
        // sweep named below and stays.
        assertTrue(run("vrtanks clear").startsWith("Removed 3 tank deployment(s)"));
        assertEquals(List.of(far), tanks());
        // Clearing also removes the spawned crew entity and drops it from the faction's recruits.
        assertNull(level.m_8791_(crew));
        assertFalse(f.recruits.contains(crew));
        // Only paid had a home, so exactly one tank returns to the centre's stock.
        assertEquals(1, TankStock.at(CENTER));
        assertTrue(TankManager.DEPLOYMENTS.isEmpty());
        // A second clear finds no deployments and no loose bodies in range.
        assertTrue(run("vrtanks clear").contains("no loose tank bodies within 160 blocks of a player"));
    }

    @Test
    void factoryRetagsTheFirstPlotThatFits() throws Exception {
        // A plan with one 9-by-9 plot of priority 1 for the factory command to retag.
        CityPlan plan = new CityPlan(f.id, CENTER);
        Plot next = new Plot();
        next.anchor = new BlockPos(40, 64, 0);
        next.roadConnect = new BlockPos(34, 64, 0);
        next.width = next.depth = 9;
        next.priority = 1;
        plan.plots.add(next);
        CityPlanManager.put(plan);
        // Without research the plot is left untouched.
        assertTrue(run("vrtanks factory").contains("oakvale has not researched Battle Tanks."));
        assertNull(next.structureKey);
        f.researched.add(Technology.BATTLE_TANKS);
        assertTrue(run("vrtanks factory").contains("Next build at oakvale is now a TANK FACTORY, at 51,0."));
        // Retagged to the factory structure and resized to 20 by 31, the size the factory helper
        // gives its site.
        assertEquals(List.of("production_tank_factory", "tank_factory", 20, 31),
                List.of(next.structureKey, next.productionSubtype, next.width, next.depth));
        // The third call finds the plot already tagged and refuses: one factory per village.
        assertTrue(run("vrtanks factory").contains("is already going to build a tank factory at 51,0. One per village."));
    }

    @Test
    void postsListAndClear() throws Exception {
        VillageProductionManager.Site site = factory();
        // Two declared posts; the site's entry in STATIONED starts empty.
        site.guardPosts.addAll(List.of(new BlockPos(12, 64, 10), new BlockPos(28, 64, 10)));
        FactoryGuards.STATIONED.put(FACTORY.m_121878_(), new HashMap<>());
        assertTrue(run("vrtanks posts").contains("post 2: 28, 64, 10"));
        // Clearing the declared posts also drops the site's entry from STATIONED.
        assertTrue(run("vrtanks posts clear").contains("Cleared 2 declared guard post(s)."));
        assertTrue(site.guardPosts.isEmpty() && !FactoryGuards.STATIONED.containsKey(FACTORY.m_121878_()));
        // With nothing declared, the command falls back to the entrance and stores posts and says
        // how to declare one.
        assertTrue(run("vrtanks posts").contains("None declared - using the derived posts (entrance, stores)."
                + " Place a minecraft:red_banner in creative"));
        // Stationing was cleared, so the derived stores post is unmanned.
        assertTrue(FactoryGuards.describe(level, site, f).contains("post 2 (stores) 20,64,25: unmanned"));
    }
}
