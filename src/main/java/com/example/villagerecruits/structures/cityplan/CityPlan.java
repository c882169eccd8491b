package com.example.villagerecruits.structures.cityplan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/** The layout of one village centre: its streets and its building lots, in build order. */
public class CityPlan {
    public String factionId;
    public final BlockPos center;
    public final List<Plot> plots = new ArrayList<>();
    public final List<RoadSegment> roads = new ArrayList<>();
    /** Seed the layout is drawn from, and the lot count it was drawn for. */
    public long seed;
    public int targetPlotCount;

    public CityPlan(String factionId, BlockPos center) {
        this.factionId = factionId;
        this.center = center;
    }

    /** The unbuilt lot with the lowest priority, or null when every lot is built. */
    public Plot nextBuildablePlot() {
        Plot best = null;
        for (Plot p : plots) {
            if (!p.built && p.anchor != null && (best == null || p.priority < best.priority)) best = p;
        }
        return best;
    }

    /** Does a square of reach {@code half} at (ax,az), widened by {@code margin}, touch any lot but {@code except}? */
    public boolean overlapsOtherPlot(Plot except, int ax, int az, int half, int margin) {
        for (Plot p : plots) {
            if (p == except || p.anchor == null) continue;
            if (Math.abs(ax - p.anchor.m_123341_()) <= half + margin + p.width / 2
                    && Math.abs(az - p.anchor.m_123343_()) <= half + margin + p.depth / 2) return true;
        }
        return false;
    }

    /** Does a square of reach {@code half} at (ax,az), widened by {@code margin}, touch any street? */
    public boolean overlapsRoad(int ax, int az, int half, int margin) {
        int r = half + margin + RoadSegment.HALF_WIDTH;
        for (RoadSegment s : roads) {
            if (s.a == null || s.b == null) continue;
            if (ax + r >= Math.min(s.a.m_123341_(), s.b.m_123341_()) && ax - r <= Math.max(s.a.m_123341_(), s.b.m_123341_())
                    && az + r >= Math.min(s.a.m_123343_(), s.b.m_123343_())
                    && az - r <= Math.max(s.a.m_123343_(), s.b.m_123343_())) return true;
        }
        return false;
    }

    /** The street the lot fronts on, or null. */
    public RoadSegment roadOf(Plot plot) {
        return plot != null && plot.roadIndex >= 0 && plot.roadIndex < roads.size() ? roads.get(plot.roadIndex) : null;
    }
}
