// Stand-in for Minecraft 1.20.1's Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

/**
 * A world: blocks set in a map over the flat generator (build height -64..319, air outside), a set of loaded
 * chunks, chest/barrel block entities, a list of entities, game and day time, a seeded random.
 */
public abstract class Level {
    private static final ResourceKey<Registry<Biome>> BIOMES = ResourceKey.m_135788_(new ResourceLocation("worldgen/biome"));
    private static final Holder<Biome> PLAINS = new Holder.Reference<>(ResourceKey.m_135785_(BIOMES, new ResourceLocation("plains")), new Biome());

    public final RandomSource f_46441_;
    protected final ChunkGenerator generator = new ChunkGenerator();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Set<Long> loaded = new HashSet<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();
    private long gameTime, dayTime;
    private int topSetY = Integer.MIN_VALUE;

    protected Level(long seed) { f_46441_ = RandomSource.m_216335_(seed); }

    public abstract MinecraftServer m_7654_();
    public abstract Scoreboard m_6188_();
    public abstract GameRules m_46469_();
    public WorldBorder m_6857_() { return border; }
    /** Plain stand-in hook: biome ids by chunk (ChunkPos long); a chunk not listed is plains. */
    public final Map<Long, ResourceLocation> biomes = new HashMap<>();
    public Holder<Biome> m_204166_(BlockPos pos) {
        ResourceLocation id = biomes.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return id == null ? PLAINS : new Holder.Reference<>(ResourceKey.m_135785_(BIOMES, id), new Biome());
    }

    // ---- blocks ----
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public boolean m_151570_(BlockPos p) { return p.m_123342_() < m_141937_() || p.m_123342_() >= m_151558_(); }

    public BlockState m_8055_(BlockPos p) {
        if (m_151570_(p)) return Blocks.f_50016_.m_49966_();
        BlockState s = blocks.get(p.m_121878_());
        return s != null ? s : generator.stateAt(p.m_123342_());
    }
    public BlockEntity m_7702_(BlockPos p) { return blockEntities.get(p.m_121878_()); }
    public FluidState m_6425_(BlockPos p) { return m_8055_(p).m_60819_(); }

    /** setBlock: stores the state; a chest or barrel gets a fresh block entity, a replaced one loses it. */
    public boolean m_7731_(BlockPos p, BlockState state, int flags) {
        if (m_151570_(p)) return false;
        BlockState old = m_8055_(p);
        if (old == state) return false;
        long key = p.m_121878_();
        blocks.put(key, state);
        topSetY = Math.max(topSetY, p.m_123342_());
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
            if (state.m_60734_() instanceof EntityBlock eb) {
                blockEntities.put(key, eb.m_142194_(p.m_7949_(), state));
            }
        }
        return true;
    }

    /** getHeight: one above the highest block the heightmap counts in the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        Predicate<BlockState> counts = type.m_64299_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, 0, z);
        for (int y = Math.max(topSetY, 63); y >= m_141937_(); y--) if (counts.test(m_8055_(p.m_142448_(y)))) return y + 1;
        return m_141937_();
    }

    // ---- chunks ----
    /** Plain stand-in hooks: load / unload one chunk, or a square of chunks around a position. */
    public void loadChunk(int cx, int cz) { loaded.add(ChunkPos.m_45589_(cx, cz)); }
    public void unloadChunk(int cx, int cz) { loaded.remove(ChunkPos.m_45589_(cx, cz)); }
    public void loadChunksAround(BlockPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) loadChunk((center.m_123341_() >> 4) + dx, (center.m_123343_() >> 4) + dz);
    }
    public boolean m_7232_(int cx, int cz) { return loaded.contains(ChunkPos.m_45589_(cx, cz)); }
    public boolean m_46749_(BlockPos p) { return m_7232_(p.m_123341_() >> 4, p.m_123343_() >> 4); }
    /** getChunk: the chunk, loaded or not (vanilla would load it; here all chunks can be read). */
    public LevelChunk m_6325_(int cx, int cz) { return chunks.computeIfAbsent(ChunkPos.m_45589_(cx, cz), k -> new LevelChunk(this, new ChunkPos(cx, cz))); }
    /** Plain stand-in hook for LevelChunk: the block entities inside one chunk. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos c) {
        Map<BlockPos, BlockEntity> out = new HashMap<>();
        for (BlockEntity be : blockEntities.values())
            if (be.m_58899_().m_123341_() >> 4 == c.f_45578_ && be.m_58899_().m_123343_() >> 4 == c.f_45579_) out.put(be.m_58899_(), be);
        return out;
    }

    // ---- entities ----
    /** addFreshEntity: puts the entity in this level. */
    public boolean m_7967_(Entity e) {
        e.setLevel(this);
        if (!entities.contains(e)) entities.add(e);
        return true;
    }
    /** Plain stand-in hook (Entity.remove calls it). */
    public void removeEntity(Entity e) { entities.remove(e); }
    /** Plain stand-in hook: a copy of the entity list. */
    public List<Entity> entities() { return new ArrayList<>(entities); }
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    // ---- time ----
    /** Plain stand-in hook: one tick of game and day time. */
    public void tick() { gameTime++; dayTime++; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    /** isDay: the sky darkening (from the sun angle, as vanilla, no weather) is below 4. */
    public boolean m_46461_() {
        double d0 = ((dayTime % 24000) / 24000.0 - 0.25 + 1) % 1.0;
        double angle = (d0 * 2 + (0.5 - Math.cos(d0 * Math.PI) / 2)) / 3;
        double dark = 1 - Math.max(0, Math.min(1, Math.cos(angle * 2 * Math.PI) * 2 + 0.5));
        return (int) (dark * 11) < 4;
    }
    public boolean m_46462_() { return !m_46461_(); }
}
