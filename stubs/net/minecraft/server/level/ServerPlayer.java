// Stand-in for Minecraft 1.20.1's ServerPlayer: only the members this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** A player on the server with an offline-mode UUID, an op level, and the chat lines sent to it. */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    /** Plain stand-in field: the permission (op) level, 0..4. */
    public int opLevel;
    /** Plain stand-in field: every system message sent to this player, as plain text. */
    public final List<String> chat = new ArrayList<>();

    public ServerPlayer(ServerLevel level, String name) {
        super(level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        f_8924_ = level.m_7654_();
    }

    @Override public void m_213846_(Component message) { chat.add(message.getString()); }
}
