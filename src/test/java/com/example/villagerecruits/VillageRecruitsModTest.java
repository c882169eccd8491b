/*
 * Checks mod construction and server shutdown against a temporary game directory. A legacy single
 * common config is written first; constructing the mod must leave the split config files and a
 * marker file, and carry the legacy values into VRConfig. A faction is then registered by hand,
 * and posting ServerStoppedEvent must empty the faction registry.
 */
package com.example.villagerecruits;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mod start, and the server stopped clearing the faction state: one construction per JVM. */
class VillageRecruitsModTest {
    @TempDir Path dir;

    @Test
    void startMigratesAndRegistersThenStopClears() throws Exception {
        // Paths must point at the temporary directory before construction, so the config files are
        // read and written there.
        FMLPaths.loadAbsolutePaths(dir);
        Path config = dir.resolve("config"), vr = config.resolve("village_recruits");
        Files.createDirectories(config);
        // The assertions below expect factoryRequired = false and boardSize = 7 to reach VRConfig
        // after construction.
        Files.writeString(config.resolve("village_recruits-common.toml"),
                "[tanks]\n\t# old\n\tfactoryRequired = false\n[contracts]\n\tboardSize = 7\n");

        FMLJavaModLoadingContext.construct(VillageRecruitsMod.class);

        for (String f : new String[]{"economy", "military", "politics", "building", "general", "technology"})
            assertTrue(Files.exists(vr.resolve(f + ".toml")), f);
        assertTrue(Files.exists(vr.resolve(".split-legacy-config")));
        assertFalse(VRConfig.COMMON.TANK_FACTORY_REQUIRED.get());
        assertEquals(7, VRConfig.COMMON.CONTRACT_BOARD_SIZE.get());
        // Puts both values back, since VRConfig.COMMON is static and outlives this test in the
        // JVM.
        VRConfig.COMMON.TANK_FACTORY_REQUIRED.set(true);
        VRConfig.COMMON.CONTRACT_BOARD_SIZE.set(VRConfig.COMMON.CONTRACT_BOARD_SIZE.getDefault());

        // Gives the stop event a faction to clear, so the emptiness check proves something was
        // removed.
        VillageFactionManager.FACTIONS.put("oakvale", new VillageFaction("oakvale", BlockPos.f_121853_));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertTrue(VillageFactionManager.getAllFactions().isEmpty());
    }
}
