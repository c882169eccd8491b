/*
 * Checks /vrconfig reset against real config files in a temporary root. A changed military value
 * is saved first; a reset without "confirm" must leave both the value and the disk alone. A
 * confirmed reset backs up the old file, restores the default live and on disk, and reports once
 * per file. The six specs are loaded from their files before the command runs.
 */
package com.example.villagerecruits.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.config.VRConfig;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /vrconfig reset. */
class VrConfigCommandTest {
    @TempDir Path root;

    @Test
    void resetBacksUpThenRestoresDefaultsLive() throws Exception {
        // Redirects FML's config paths into the temporary root, so nothing outside it is read or
        // written.
        FMLPaths.loadAbsolutePaths(root);
        Path vr = root.resolve("config/village_recruits");
        String[] files = {"economy", "military", "politics", "building", "general", "technology"};
        ForgeConfigSpec[] specs = {VRConfig.ECONOMY_SPEC, VRConfig.MILITARY_SPEC, VRConfig.POLITICS_SPEC,
                VRConfig.BUILDING_SPEC, VRConfig.GENERAL_SPEC, VRConfig.TECHNOLOGY_SPEC};
        // files and specs pair by index, so the two arrays must stay in the same order.
        for (int i = 0; i < 6; i++) specs[i].load(vr.resolve(files[i] + ".toml"));
        // Moved off its default and saved, so military.toml holds factoryRequired = false before
        // any reset.
        VRConfig.COMMON.TANK_FACTORY_REQUIRED.set(false);
        VRConfig.MILITARY_SPEC.save();
        ServerLevel level = new MinecraftServer(root.resolve("world"), 0L).m_129783_();
        ServerPlayer dev = new ServerPlayer(level, "Dev");
        CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        VrConfigCommand.register(commands);
        // The source runs at permission level 2.
        CommandSourceStack src = new CommandSourceStack(level, dev.m_20182_(), dev, 2);

        // Without "confirm" the command only warns: the value stays false and no backups folder
        // appears.
        commands.execute("vrconfig reset military", src);
        assertFalse(VRConfig.COMMON.TANK_FACTORY_REQUIRED.get());
        assertFalse(Files.exists(vr.resolve("backups")));

        // Confirmed: the default true is back both live and on disk, and the old file survives as
        // a single military.toml.bak-… copy that still holds false.
        commands.execute("vrconfig reset military confirm", src);
        assertTrue(VRConfig.COMMON.TANK_FACTORY_REQUIRED.get());
        assertTrue(Files.readString(vr.resolve("military.toml")).contains("factoryRequired = true"));
        List<Path> backups;
        try (var s = Files.list(vr.resolve("backups"))) { backups = s.toList(); }
        assertEquals(1, backups.size());
        assertTrue(backups.get(0).getFileName().toString().startsWith("military.toml.bak-"));
        assertTrue(Files.readString(backups.get(0)).contains("factoryRequired = false"));

        // Cleared so that only the lines from "reset all" are counted.
        dev.chat.clear();
        commands.execute("vrconfig reset all confirm", src);
        assertEquals(6, dev.chat.stream().filter(l -> l.startsWith("Reset ")).count());
        // Seven backups: the one from the single military reset, plus one for each of the six
        // files.
        try (var s = Files.list(vr.resolve("backups"))) { assertEquals(7, s.count()); }
        commands.execute("vrconfig reset weather confirm", src);
        assertTrue(dev.chat.get(dev.chat.size() - 1).startsWith("Unknown config file 'weather'"));
    }
}
