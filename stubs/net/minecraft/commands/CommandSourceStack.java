// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack: only the members this mod calls.
package net.minecraft.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

/** Who runs a command, where, with which permission level; its feedback goes to the entity if a player. */
public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;

    /** Stand-in constructor: the real one also takes rotation, names and the server. */
    public CommandSourceStack(ServerLevel level, Vec3 position, Entity entity, int permissionLevel) {
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** getPosition */
    public Vec3 m_81371_() { return position; }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** sendSuccess (the admin broadcast is left out: one player plays) */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        if (entity instanceof ServerPlayer p) p.m_213846_(message.get());
    }

    /** sendFailure: the message in red */
    public void m_81352_(Component message) {
        if (entity instanceof ServerPlayer p) p.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
