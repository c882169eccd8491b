/*
 * Checks that /vrtech grant rejects an unknown technology and refuses when no village centre is in
 * range. Otherwise it must grant only to the nearest village. Each command sends one chat line, so
 * the replies are read by index.
 */
package com.example.villagerecruits.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /vrtech grant. */
class VrTechCommandTest {
    @TempDir Path dir;

    @Test
    void grantsToTheNearestVillageOnly() throws Exception {
        ServerLevel level = new MinecraftServer(dir, 0L).m_129783_();
        VillageFactionManager.FACTIONS.clear();
        VillageFaction near = new VillageFaction("oakvale", new BlockPos(0, 64, 0));
        VillageFaction far = new VillageFaction("birchton", new BlockPos(100, 64, 100));
        VillageFactionManager.FACTIONS.put(near.id, near);
        VillageFactionManager.FACTIONS.put(far.id, far);
        ServerPlayer dev = new ServerPlayer(level, "Dev");
        CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        // Registered through a RegisterCommandsEvent that wraps the dispatcher.
        VrTechCommand.register(new RegisterCommandsEvent(commands));

        // The name is rejected before any village lookup.
        commands.execute("vrtech grant nukes", new CommandSourceStack(level, new Vec3(10, 64, 10), dev, 2));
        assertTrue(dev.chat.get(0).startsWith("Unknown technology 'nukes'"));
        // From 500,500 the nearer centre, birchton, is about 566 blocks away, beyond 128.
        commands.execute("vrtech grant battle_tanks", new CommandSourceStack(level, new Vec3(500, 64, 500), dev, 2));
        assertTrue(dev.chat.get(1).startsWith("No village centre within 128"));
        // From 10,10 oakvale is about 14 blocks away and birchton about 127, so both are within
        // 128, and only the nearer one may be granted.
        commands.execute("vrtech grant battle_tanks", new CommandSourceStack(level, new Vec3(10, 64, 10), dev, 2));
        assertTrue(TechAccess.isActive(near, Technology.BATTLE_TANKS));
        assertFalse(TechAccess.isActive(far, Technology.BATTLE_TANKS));
        assertEquals("Granted BATTLE_TANKS to oakvale.", dev.chat.get(2));
    }
}
