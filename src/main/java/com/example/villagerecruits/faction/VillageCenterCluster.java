package com.example.villagerecruits.faction;

import com.example.villagerecruits.config.VRConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Connectivity for a faction's village centers: which of its centers form
 * one village (chains of centers within {@link #sameVillageRadius()}), and
 * the village's primary center.
 */
public final class VillageCenterCluster {
    private VillageCenterCluster() {}

    public static int sameVillageRadius() {
        return VRConfig.COMMON.SAME_VILLAGE_RADIUS.get();
    }

    /**
     * Every center reachable from {@code center} through chains of centers
     * within {@link #sameVillageRadius()}, always including {@code center}
     * itself when nothing is near.
     */
    public static List<BlockPos> centersOfVillage(VillageFaction faction, BlockPos center) {
        // The result is never null; center is always the first element when given.
        List<BlockPos> cluster = new ArrayList<>();
        if (center == null) return cluster;
        cluster.add(center);
        if (faction == null) return cluster;
        int r = sameVillageRadius();
        // A radius of zero or less turns grouping off, so each center stands alone.
        if (r <= 0) return cluster;
        List<BlockPos> all = VillageFactionManager.getAllCentersOfFaction(faction);
        if (all == null || all.size() <= 1) return cluster;
        long rSq = (long) r * r;
        // Repeat passes until one adds nothing. Chains join: if A–B and B–C are each within r, C
        // joins even when it is far from A.
        boolean grew = true;
        while (grew) {
            grew = false;
            for (BlockPos c : all) {
                // Membership is by column, so centers at the same x and z but a different height
                // count once.
                if (c == null || contains(cluster, c)) continue;
                for (BlockPos in : cluster) {
                    // Strict comparison: centers exactly r apart are not linked.
                    if (distSq(c, in) < rSq) {
                        cluster.add(c);
                        grew = true;
                        break;
                    }
                }
            }
        }
        return cluster;
    }

    /**
     * The faction's own center if it lies in this cluster, else the
     * lowest-keyed center of the cluster.
     */
    public static BlockPos primaryFor(VillageFaction faction, BlockPos center) {
        if (faction == null || center == null) return center;
        List<BlockPos> cluster = centersOfVillage(faction, center);
        if (cluster.size() <= 1) return center;
        BlockPos best = null;
        for (BlockPos c : cluster) {
            // The faction's own center wins immediately, whatever the keys.
            if (faction.center != null && sameColumn(c, faction.center)) return c;
            if (best == null || VillageFaction.centerKey(c) < VillageFaction.centerKey(best)) {
                best = c;
            }
        }
        return best != null ? best : center;
    }

    /** True when this center should act on behalf of its whole village. */
    public static boolean isPrimary(VillageFaction faction, BlockPos center) {
        // Null inputs count as primary, so callers still act.
        if (faction == null || center == null) return true;
        BlockPos p = primaryFor(faction, center);
        return p == null || sameColumn(p, center);
    }

    private static boolean contains(List<BlockPos> list, BlockPos p) {
        for (BlockPos c : list) {
            if (sameColumn(c, p)) return true;
        }
        return false;
    }

    private static boolean sameColumn(BlockPos a, BlockPos b) {
        return a != null && b != null && a.m_123341_() == b.m_123341_() && a.m_123343_() == b.m_123343_();
    }

    private static long distSq(BlockPos a, BlockPos b) {
        long dx = a.m_123341_() - b.m_123341_();
        long dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }
}
