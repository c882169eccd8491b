// Stand-in for Minecraft 1.20.1's PlayerList: only the members this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Plain stand-in hooks: a player joins / leaves (ServerLevel calls these when it adds / removes one). */
    public void join(ServerPlayer p) { if (!players.contains(p)) players.add(p); }
    public void leave(ServerPlayer p) { players.remove(p); }

    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
}
