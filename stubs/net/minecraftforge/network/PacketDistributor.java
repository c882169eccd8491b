// Stand-in for Forge 47's net.minecraftforge.network.PacketDistributor: only the members this mod calls.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

/** Picks the players a server packet goes to. */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) {
        // Reads the supplier at once, unlike Forge, which reads it on each send.
        return new PacketTarget((ServerPlayer) input.get());
    }

    /** The player one packet goes to. */
    public record PacketTarget(ServerPlayer player) {}
}
