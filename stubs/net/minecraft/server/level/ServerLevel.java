// Stand-in for Minecraft 1.20.1's ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

/** The server's overworld: Level plus the server, saved data, chunk source and players. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private final Set<Long> forced = new HashSet<>();

    public ServerLevel(MinecraftServer server, long seed) {
        super(seed);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(server.worldDir.resolve("data"));
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public Scoreboard m_6188_() { return server.m_129896_(); }
    @Override public GameRules m_46469_() { return server.m_129900_(); }
    public RegistryAccess m_9598_() { return server.m_206579_(); }
    public long m_7328_() { return seed; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    /** setChunkForced: a forced chunk stays loaded until unforced; true when that changed anything. */
    public boolean m_8602_(int cx, int cz, boolean force) {
        // Only this key set changes here; Minecraft also updates a chunk ticket and saves the
        // forced chunk.
        long key = ChunkPos.m_45589_(cx, cz);
        return force ? forced.add(key) : forced.remove(key);
    }
    @Override public boolean m_7232_(int cx, int cz) { return super.m_7232_(cx, cz) || forced.contains(ChunkPos.m_45589_(cx, cz)); }
    /** isPositionEntityTicking: the position's chunk is loaded. */
    public boolean m_143340_(BlockPos p) { return m_46749_(p); }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
    public Entity m_8791_(UUID id) {
        for (Entity e : entities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }
    public Iterable<Entity> m_8583_() { return entities(); }

    /**
     * Always true here, though Minecraft returns false on a duplicate UUID; a player added here
     * also joins the player list, unlike Minecraft's addFreshEntity.
     */
    @Override public boolean m_7967_(Entity e) {
        super.m_7967_(e);
        if (e instanceof ServerPlayer p) server.m_6846_().join(p);
        return true;
    }
    @Override public void removeEntity(Entity e) {
        super.removeEntity(e);
        if (e instanceof ServerPlayer p) server.m_6846_().leave(p);
    }
}
