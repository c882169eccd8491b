package com.example.villagerecruits.structures;

import com.example.villagerecruits.faction.VillageCenterCluster;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The columns a village tower actually occupies, recorded at build time, so road generation can keep
 * off tower masonry instead of guessing a radius around the tower's anchor.
 */
public final class TowerFootprint {
    private TowerFootprint() {}

    /** Rows scanned above the origin when recording a footprint. */
    private static final int MAX_SCAN_HEIGHT = 24;
    /** Rows below the base that still count as part of a tower column. */
    private static final int Y_SLACK_BELOW = 4;

    /**
     * Keyed by the anchor's centerKey. Any direct change to this public map leaves the chunk index
     * stale until invalidateIndex() runs.
     */
    public static final Map<Long, Print> BY_CENTER = new HashMap<>();

    // Chunk-bucket index over the footprints, so the per-block screens look in one chunk's bucket
    // instead of walking every footprint. Rebuilt lazily; null means stale.
    private static Map<Long, List<Print>> byChunk = null;

    /**
     * Footprint recorded at build time, with one occupancy bit per column of the {@code sizeX × sizeZ}
     * box.
     */
    public record Print(int minX, int minZ, int baseY, int sizeX, int sizeY, int sizeZ, long[] columns) {
        public boolean occupies(int x, int z) {
            int dx = x - minX, dz = z - minZ;
            if (dx < 0 || dz < 0 || dx >= sizeX || dz >= sizeZ) return false;
            // Row-major bit index: for sizeX 10, the cell (dx 3, dz 7) is idx 73, which is word 1,
            // bit 9.
            int idx = dx + dz * sizeX;
            return (columns[idx >> 6] & (1L << (idx & 63))) != 0;
        }

        /** Heights from {@link #Y_SLACK_BELOW} under the base up to the top of the scanned height. */
        public boolean coversY(int y) { return y >= baseY - Y_SLACK_BELOW && y <= baseY + sizeY; }

        /** Is this exact block inside a tower column? */
        public boolean contains(BlockPos pos) { return coversY(pos.m_123342_()) && occupies(pos.m_123341_(), pos.m_123343_()); }
    }

    /**
     * Records the tower built at {@code origin} with the given size under the key of {@code anchor}. A
     * column counts as occupied when any non-air block is found in it between the origin and the scan
     * height.
     */
    public static void record(ServerLevel level, BlockPos anchor, BlockPos origin, Vec3i size) {
        // Every size is clamped to at least 1 so the box is never empty. Height is also capped at
        // MAX_SCAN_HEIGHT.
        int sizeX = Math.max(1, size.m_123341_());
        int sizeZ = Math.max(1, size.m_123343_());
        int sizeY = Math.min(Math.max(1, size.m_123342_()), MAX_SCAN_HEIGHT);
        // One long per 64 cells, rounded up; for example, 9×9 = 81 cells need 2 longs.
        long[] columns = new long[(sizeX * sizeZ + 63) >> 6];
        // Capped one below the level's top so the probe stays inside the build height.
        int maxY = Math.min(level.m_151558_() - 1, origin.m_123342_() + sizeY - 1);
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int dz = 0; dz < sizeZ; dz++) {
            for (int dx = 0; dx < sizeX; dx++) {
                int x = origin.m_123341_() + dx, z = origin.m_123343_() + dz;
                // Never force-load: a column in an unloaded chunk stays unoccupied.
                LevelChunk c = level.m_7726_().m_7131_(x >> 4, z >> 4);
                if (c == null) continue;
                for (int y = origin.m_123342_(); y <= maxY; y++) {
                    probe.m_122178_(x, y, z);
                    // The first non-air block marks the column and ends its scan, since only
                    // presence matters.
                    if (!c.m_8055_(probe).m_60795_()) {
                        int idx = dx + dz * sizeX;
                        columns[idx >> 6] |= 1L << (idx & 63);
                        break;
                    }
                }
            }
        }
        // Replaces any earlier print for the same anchor.
        BY_CENTER.put(VillageFaction.centerKey(anchor),
            new Print(origin.m_123341_(), origin.m_123343_(), origin.m_123342_(), sizeX, sizeY, sizeZ, columns));
        byChunk = null;   // a new footprint invalidates the column index
    }

    /** The recorded print for the plot anchored at {@code center}, if any. */
    public static Print of(BlockPos center) { return center == null ? null : BY_CENTER.get(VillageFaction.centerKey(center)); }

    /** Is the block at {@code pos} part of any recorded village tower? */
    public static boolean isTowerColumn(BlockPos pos) {
        // Skips building the index when there is nothing to index.
        if (BY_CENTER.isEmpty()) return false;
        // The shift floors negative coordinates, so x = -1 falls in chunk -1, not chunk 0.
        List<Print> bucket = index().get(chunkKey(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        if (bucket == null) return false;                            // no tower touches this chunk — the common case
        for (Print p : bucket) if (p.contains(pos)) return true;
        return false;
    }

    /** Column-only variant of {@link #isTowerColumn}: is cell {@code (x,z)} a tower column, regardless
     *  of height? */
    public static boolean isTowerColumnAt(int x, int z) {
        if (BY_CENTER.isEmpty()) return false;
        List<Print> bucket = index().get(chunkKey(x >> 4, z >> 4));
        if (bucket == null) return false;
        for (Print p : bucket) if (p.occupies(x, z)) return true;
        return false;
    }

    /** Is {@code pos} in a recorded tower column strictly below that tower's base? */
    public static boolean isUnderTower(BlockPos pos) {
        // Unlike coversY, no slack is applied here: any y strictly below baseY in an occupied
        // column counts.
        if (pos == null || BY_CENTER.isEmpty()) return false;
        List<Print> bucket = index().get(chunkKey(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        if (bucket == null) return false;
        for (Print p : bucket)
            if (pos.m_123342_() < p.baseY() && p.occupies(pos.m_123341_(), pos.m_123343_())) return true;
        return false;
    }

    /** Base y of the tower anchored at {@code center}; one below the anchor when nothing is recorded,
     *  0 for a null anchor. */
    public static int groundY(BlockPos center) {
        if (center == null) return 0;
        Print p = of(center);
        // Falls back to one below the anchor so callers still get a usable base height.
        return p != null ? p.baseY() : center.m_123342_() - 1;
    }

    /**
     * Would a span of reach {@code half} centred at {@code (ax,az)} touch the tower anchored at
     * {@code center}, or the tower of any other center of the village of {@code factionId}?
     */
    public static boolean overlapsAnyTowerOfVillage(String factionId, BlockPos center, int ax, int az, int half, int margin) {
        // The anchor's own tower is checked first, even when factionId is null or the faction is
        // unknown.
        if (overlapsTower(center, ax, az, half, margin)) return true;
        if (factionId == null || center == null) return false;
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        if (f == null) return false;
        for (BlockPos c : VillageCenterCluster.centersOfVillage(f, center)) {
            // The anchor was already checked above.
            if (c == null || c.equals(center)) continue;
            if (overlapsTower(c, ax, az, half, margin)) return true;
        }
        return false;
    }

    /** Does a square span of reach {@code half} centred at {@code (ax,az)} overlap the tower anchored at
     *  {@code center}? Uses the recorded bounding box, or a box around the anchor when none is
     *  recorded. */
    public static boolean overlapsTower(BlockPos center, int ax, int az, int half, int margin) {
        Print p = of(center);
        if (p == null) return overlapsFallbackTower(center, ax, az, half, margin);
        // Negative half or margin counts as 0.
        int need = Math.max(0, half) + Math.max(0, margin);
        // Inclusive bounds widened by need. For minX 100 and sizeX 10 the box is 100..109, so ax
        // 95 with need 5 just touches it.
        return ax + need >= p.minX() && ax - need <= p.minX() + p.sizeX() - 1
            && az + need >= p.minZ() && az - need <= p.minZ() + p.sizeZ() - 1;
    }

    /** Half-width assumed around the anchor when no footprint is recorded. */
    private static final int HALF_XZ_FALLBACK = 8;

    private static boolean overlapsFallbackTower(BlockPos center, int ax, int az, int half, int margin) {
        if (center == null) return false;
        int need = Math.max(0, half) + Math.max(0, margin) + HALF_XZ_FALLBACK;
        // A square of side 2·need+1 around the anchor. For example, half 2 and margin 1 give need
        // 11 and a 23-wide square.
        return Math.abs(ax - center.m_123341_()) <= need && Math.abs(az - center.m_123343_()) <= need;
    }

    /** (chunk-x,chunk-z) → footprints whose bounding box touches that chunk. */
    private static Map<Long, List<Print>> index() {
        // The field is read once, so a concurrent reset cannot make this return null.
        Map<Long, List<Print>> idx = byChunk;
        if (idx != null) return idx;
        idx = new HashMap<>();
        for (Print p : BY_CENTER.values()) {
            int maxX = p.minX() + p.sizeX() - 1, maxZ = p.minZ() + p.sizeZ() - 1;
            // A print spanning x 14..17 lands in chunk columns 0 and 1.
            for (int cx = p.minX() >> 4; cx <= maxX >> 4; cx++)
                for (int cz = p.minZ() >> 4; cz <= maxZ >> 4; cz++)
                    idx.computeIfAbsent(chunkKey(cx, cz), k -> new ArrayList<>()).add(p);
        }
        return byChunk = idx;
    }

    /**
     * Same packing as the noise cache key: cx in the high bits and cz masked into the low bits.
     */
    private static long chunkKey(int cx, int cz) { return ((long) cx << 32) | (cz & 0xFFFFFFFFL); }

    /** Drops the chunk index; it is rebuilt on next use. */
    public static void invalidateIndex() { byChunk = null; }

    /** Drops the footprint recorded for {@code center}, if any. */
    public static void remove(BlockPos center) {
        if (center == null) return;
        // The index is dropped only when a print was actually removed.
        if (BY_CENTER.remove(VillageFaction.centerKey(center)) != null) byChunk = null;
    }

    /** Drops all recorded footprints. */
    public static void reset() { BY_CENTER.clear(); byChunk = null; }
}
