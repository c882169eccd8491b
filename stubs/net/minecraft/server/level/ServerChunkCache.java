// Stand-in for Minecraft 1.20.1's ServerChunkCache: only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/** A level's chunk source: loaded chunks and the generator. */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();

    ServerChunkCache(ServerLevel level, ChunkGenerator generator) { this.level = level; this.generator = generator; }

    /** getChunkNow: the chunk if loaded, else null (never loads). */
    public LevelChunk m_7131_(int cx, int cz) { return level.m_7232_(cx, cz) ? level.m_6325_(cx, cz) : null; }
    public ChunkGenerator m_8481_() { return generator; }
    public RandomState m_214994_() { return randomState; }
}
