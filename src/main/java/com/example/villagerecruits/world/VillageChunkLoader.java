package com.example.villagerecruits.world;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.slf4j.Logger;

/** Keeps chunks force-loaded for a while on behalf of village work (demolition, ...). */
public final class VillageChunkLoader {
    private VillageChunkLoader() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Forced chunk (packed chunk pos) -> game time its hold lapses. */
    public static final Map<Long, Long> HOLDS = new HashMap<>();

    /** Keeps the chunk of {@code pos} loaded for at least {@code ticks} more ticks. */
    public static void hold(ServerLevel level, BlockPos pos, long ticks, String reason) {
        // An arithmetic shift floors toward negative infinity: block x 37 is chunk 2, and block x
        // -1 is chunk -1.
        int cx = pos.m_123341_() >> 4, cz = pos.m_123343_() >> 4;
        long until = level.m_46467_() + ticks;
        // A chunk is forced only on its first hold; later holds just move the lapse time.
        Long before = HOLDS.put(ChunkPos.m_45589_(cx, cz), until);
        if (before == null) {
            level.m_8602_(cx, cz, true);
            LOGGER.debug("[VR] Holding chunk {},{} for {}", cx, cz, reason);
        } else if (before > until) {
            HOLDS.put(ChunkPos.m_45589_(cx, cz), before);
        }
    }

    /** Releases every hold that has lapsed. */
    public static void tick(ServerLevel level) {
        long now = level.m_46467_();
        // Removing through the iterator keeps the map safe to change during the pass.
        for (Iterator<Map.Entry<Long, Long>> it = HOLDS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, Long> e = it.next();
            // A hold lapses once the game time reaches its lapse time.
            if (e.getValue() > now) continue;
            level.m_8602_(ChunkPos.m_45592_(e.getKey()), ChunkPos.m_45602_(e.getKey()), false);
            it.remove();
        }
    }

    /** Releases every hold, so no chunk is saved forced with nothing left to unforce it; work that
     *  still needs a chunk holds it again on its next tick. */
    public static void releaseAll(ServerLevel level) {
        for (long key : HOLDS.keySet()) level.m_8602_(ChunkPos.m_45592_(key), ChunkPos.m_45602_(key), false);
        // Cleared only after every chunk is unforced, so none stays forced without an entry.
        HOLDS.clear();
    }
}
