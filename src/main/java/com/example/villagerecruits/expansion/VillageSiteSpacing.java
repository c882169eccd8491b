/*
 * Decides whether a proposed village site is too near existing sites or natural tower structures,
 * and vetoes manually founded centers that are. conflictingCenter checks four sources of sites in
 * a fixed order and returns the first one within range. naturalTowerNear and isPotentialTowerChunk
 * recompute the tower structure's random-spread placement from the level seed, so they work
 * without loaded chunks. The placement list and the notice cooldown map are static state shared
 * across calls and levels until reset() clears them. Vetoes are reported to nearby players through
 * a per-chunk throttle.
 */
package com.example.villagerecruits.expansion;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageExpansionData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.VillageDemolitionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

/**
 * Spacing rules for village sites: finds existing, pending and reserved
 * centers that are too close to a new one, checks for naturally-generating
 * tower structures nearby, and vetoes manually-founded centers that would
 * land too close to another site.
 */
public final class VillageSiteSpacing {
    private VillageSiteSpacing() {}

    /**
     * Registry id that placements() looks for among each structure set's entries.
     */
    private static final ResourceLocation TOWER_STRUCTURE =
            ResourceLocation.fromNamespaceAndPath("village_recruits", "tower_spawner");

    /**
     * Null until the first successful lookup, then reused for every level until reset(), so it
     * holds the placements of whichever level asked first.
     */
    private static List<RandomSpreadStructurePlacement> placements = null;

    /**
     * Clears both static caches, so the next placement lookup rescans the registry and all notice
     * throttles restart.
     */
    public static void reset() {
        placements = null;
        NOTIFY_COOLDOWN.clear();
    }

    /**
     * Returns the first site found closer than minDist, not the nearest one. Sources are checked
     * in order: claimed centers, centers of factions with claims in this level, pending expansion
     * targets, then reserved centers. Example: minDist 64 gives 4096; pos (0,0) against (40,50)
     * gives 1600+2500=4100, which is not below 4096, so there is no conflict. With ignoreOwnChunk,
     * candidates in the same 16-block chunk as pos are skipped.
     */
    public static BlockPos conflictingCenter(ServerLevel level, BlockPos pos, int minDist, boolean ignoreOwnChunk) {
        if (level == null || pos == null || minDist <= 0) return null;
        // Widened to long so large configured distances cannot overflow int.
        long minDistSq = (long) minDist * minDist;
        int ownCx = pos.m_123341_() >> 4;
        int ownCz = pos.m_123343_() >> 4;

        for (BlockPos c : VillageClaimIntegration.getAllCentersWithFactions(level).keySet()) {
            if (c == null) continue;
            if (ignoreOwnChunk && (c.m_123341_() >> 4) == ownCx && (c.m_123343_() >> 4) == ownCz) continue;
            if (horizontalDistSq(pos.m_123341_(), pos.m_123343_(), c.m_123341_(), c.m_123343_()) < minDistSq) return c;
        }

        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (f == null || f.id == null) continue;
            // A faction's centers are only counted when the claim integration reports centers for
            // that faction in this level.
            if (!VillageClaimIntegration.getCentersForFaction(level, f.id).isEmpty()) {
                for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                    if (c == null) continue;
                    if (ignoreOwnChunk && (c.m_123341_() >> 4) == ownCx && (c.m_123343_() >> 4) == ownCz) continue;
                    if (horizontalDistSq(pos.m_123341_(), pos.m_123343_(), c.m_123341_(), c.m_123343_()) < minDistSq) return c;
                }
            }
        }

        for (VillageExpansionData.Pending p : VillageExpansionData.get(level).pending) {
            if (p.target == null) continue;
            if (ignoreOwnChunk && (p.target.m_123341_() >> 4) == ownCx && (p.target.m_123343_() >> 4) == ownCz) continue;
            if (horizontalDistSq(pos.m_123341_(), pos.m_123343_(), p.target.m_123341_(), p.target.m_123343_()) < minDistSq) return p.target;
        }

        for (BlockPos d : VillageDemolitionManager.reservedCenters(level)) {
            if (d == null) continue;
            if (ignoreOwnChunk && (d.m_123341_() >> 4) == ownCx && (d.m_123343_() >> 4) == ownCz) continue;
            if (horizontalDistSq(pos.m_123341_(), pos.m_123343_(), d.m_123341_(), d.m_123343_()) < minDistSq) return d;
        }

        return null;
    }

    public static boolean naturalTowerNear(ServerLevel level, int x, int z, int minDist) {
        if (level == null || minDist <= 0) return false;
        List<RandomSpreadStructurePlacement> list = placements(level);
        if (list.isEmpty()) return false;
        long seed = level.m_7328_();
        long minDistSq = (long) minDist * minDist;
        // Adds one chunk of margin to the search radius. For example, minDist 100 gives 100>>4 =
        // 6, plus 1, so 7 chunks on each side.
        int rChunks = (minDist >> 4) + 1;
        int minCx = (x >> 4) - rChunks;
        int maxCx = (x >> 4) + rChunks;
        int minCz = (z >> 4) - rChunks;
        int maxCz = (z >> 4) + rChunks;
        for (RandomSpreadStructurePlacement pl : list) {
            int spacing = pl.m_205003_();
            if (spacing <= 0) continue;
            // floorDiv rounds toward negative infinity, so chunk -1 with spacing 32 falls in
            // region -1 rather than 0.
            int minRx = Math.floorDiv(minCx, spacing);
            int maxRx = Math.floorDiv(maxCx, spacing);
            int minRz = Math.floorDiv(minCz, spacing);
            int maxRz = Math.floorDiv(maxCz, spacing);
            for (int rx = minRx; rx <= maxRx; rx++) {
                for (int rz = minRz; rz <= maxRz; rz++) {
                    // Each region is sampled at its corner chunk, and the returned ChunkPos is
                    // tested against the same squared distance.
                    ChunkPos cp = pl.m_227008_(seed, rx * spacing, rz * spacing);
                    if (horizontalDistSq(x, z, cp.m_151390_(), cp.m_151393_()) < minDistSq) return true;
                }
            }
        }
        return false;
    }

    /**
     * True when some tower placement, sampled at (cx, cz), returns that same chunk. Placements
     * with a non-positive spacing are skipped.
     */
    public static boolean isPotentialTowerChunk(ServerLevel level, int cx, int cz) {
        if (level == null) return false;
        List<RandomSpreadStructurePlacement> list = placements(level);
        if (list.isEmpty()) return false;
        long seed = level.m_7328_();
        for (RandomSpreadStructurePlacement pl : list) {
            if (pl.m_205003_() <= 0) continue;
            ChunkPos cp = pl.m_227008_(seed, cx, cz);
            if (cp.f_45578_ == cx && cp.f_45579_ == cz) return true;
        }
        return false;
    }

    /**
     * Keeps each random-spread placement whose structure set lists the tower structure. The break
     * stops one set from adding its placement twice. If an exception occurs, an empty list is
     * returned and the cache stays null, so the scan runs again on the next call.
     */
    private static List<RandomSpreadStructurePlacement> placements(ServerLevel level) {
        if (placements != null) return placements;
        List<RandomSpreadStructurePlacement> found = new ArrayList<>();
        try {
            var reg = level.m_9598_().m_6632_(Registries.f_256998_);
            if (reg.isPresent()) {
                for (StructureSet set : reg.get()) {
                    // Sets with any other placement type cannot be sampled this way and are
                    // ignored.
                    if (!(set.f_210004_() instanceof RandomSpreadStructurePlacement rs)) continue;
                    for (StructureSet.StructureSelectionEntry e : set.f_210003_()) {
                        Holder<Structure> h = e.f_210026_();
                        if (h == null) continue;
                        var id = h.m_203543_().map(k -> k.m_135782_());
                        if (id.isPresent() && TOWER_STRUCTURE.equals(id.get())) {
                            found.add(rs);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            return List.of();
        }
        placements = found;
        return placements;
    }

    /** Throttle for the "too close" notice so repeated vetoed picks don't spam chat. */
    private static final HashMap<Long, Long> NOTIFY_COOLDOWN = new HashMap<>();
    /**
     * Minimum game-time gap between two notices for the same chunk.
     */
    private static final long NOTIFY_COOLDOWN_TICKS = 200L;

    /**
     * Veto a manually-founded village center that sits closer than
     * {@link #manualMinDistance()} to another existing, pending or reserved
     * center. The tower marker column is exempt so a village placed
     * directly at a tower still works. Returns true when vetoed.
     */
    public static boolean vetoManualCenter(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return false;
        int minDist = manualMinDistance();
        if (minDist <= 0) return false;                       // manual spacing disabled
        if (TowerFootprint.isTowerColumn(pos)) return false;  // tower marker: always allow
        // Passing true means a conflicting center in the same chunk as pos does not cause a veto.
        BlockPos tooClose = conflictingCenter(level, pos, minDist, /*ignoreOwnChunk*/ true);
        if (tooClose == null) return false;
        notifyTooClose(level, pos, tooClose);
        return true;
    }

    /**
     * Tell nearby players why the spawner did not found a village. Reuses the
     * same throttled notice path as {@link #vetoManualCenter}.
     */
    public static void notifySpawnerVetoed(ServerLevel level, BlockPos pos, BlockPos tooClose) {
        notifyTooClose(level, pos, tooClose);
    }

    private static void notifyTooClose(ServerLevel level, BlockPos pos, BlockPos tooClose) {
        // A radius of zero or less turns the notices off entirely, and the cooldown is not
        // touched.
        int radius = VRConfig.COMMON.MANUAL_VILLAGE_NOTIFY_RADIUS.get();
        if (radius <= 0) return;

        long now = level.m_46467_();
        // The throttle is keyed by the chunk of pos, so repeated picks anywhere in one chunk share
        // a single cooldown.
        long key = ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        Long next = NOTIFY_COOLDOWN.get(key);
        // The stored value is the earliest tick at which the next notice may be sent.
        if (next != null && now < next) return;
        NOTIFY_COOLDOWN.put(key, now + NOTIFY_COOLDOWN_TICKS);
        // Expired entries are pruned only once the map grows past 64, which keeps pruning rare
        // while bounding growth.
        if (NOTIFY_COOLDOWN.size() > 64) NOTIFY_COOLDOWN.entrySet().removeIf(e -> e.getValue() <= now);

        // Rounded distance used only for the message text.
        int dist = (int) Math.round(Math.sqrt(
                horizontalDistSq(pos.m_123341_(), pos.m_123343_(), tooClose.m_123341_(), tooClose.m_123343_())));
        Component msg = Component.m_237113_("[Village] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(
                        "This new village would be too close to another one ("
                                + dist + " blocks away, at [" + tooClose.m_123341_() + ", " + tooClose.m_123343_()
                                + "]; at least " + manualMinDistance() + " are needed). "
                                + "No village was founded here.").m_130940_(ChatFormatting.YELLOW));

        long radiusSq = (long) radius * radius;
        // Only players in this same level whose position is within radiusSq of pos receive the
        // notice.
        for (ServerPlayer sp : level.m_7654_().m_6846_().m_11314_()) {
            if (sp.m_9236_() != level) continue;
            if (sp.m_20183_().m_123331_(pos) > radiusSq) continue;
            sp.m_213846_(msg);
        }
    }

    public static int naturalMinDistance() {
        return VRConfig.COMMON.NATURAL_VILLAGE_MIN_DISTANCE.get();
    }

    /** Minimum spacing for manually-created villages. */
    public static int manualMinDistance() {
        return VRConfig.COMMON.MANUAL_VILLAGE_MIN_DISTANCE.get();
    }

    /**
     * The differences are computed in long, so extreme coordinates cannot overflow before
     * squaring.
     */
    private static long horizontalDistSq(int x1, int z1, int x2, int z2) {
        long dx = (long) x1 - x2;
        long dz = (long) z1 - z2;
        return dx * dx + dz * dz;
    }
}
