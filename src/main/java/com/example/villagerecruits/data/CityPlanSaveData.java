/*
 * Saves and loads every city plan that CityPlanManager holds, including each plan's road segments
 * and plots, as nested NBT lists under "Plans". The save object keeps no fields of its own:
 * loading clears the manager and fills it again from the tag, and saving reads the manager's
 * current plans. Positions are stored as packed longs, and optional strings or positions are
 * written only when they are non-null.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.cityplan.RoadSegment;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-world persistence for {@link CityPlanManager}'s city plans; positions are stored packed (BlockPos longs). */
public class CityPlanSaveData extends SavedData {

    public static final String DATA_NAME = "village_city_plans";

    public CityPlanSaveData() {}

    public static CityPlanSaveData load(CompoundTag tag) {
        CityPlanSaveData data = new CityPlanSaveData();
        // The manager is cleared first, so the loaded plans replace whatever it held before rather
        // than mixing with it.
        CityPlanManager.reset();
        // The 10 asks for a list of compound tags, the NBT type id for compounds.
        ListTag plans = tag.m_128437_("Plans", 10);
        for (int i = 0; i < plans.size(); i++) {
            CompoundTag pt = plans.m_128728_(i);
            // A missing "faction" key loads as null, matching the save side, which leaves the key
            // out for a plan with no faction.
            CityPlan plan = new CityPlan(pt.m_128441_("faction") ? pt.m_128461_("faction") : null,
                    BlockPos.m_122022_(pt.m_128454_("center")));
            plan.seed = pt.m_128454_("seed");
            plan.targetPlotCount = pt.m_128451_("target");
            ListTag roads = pt.m_128437_("Roads", 10);
            for (int r = 0; r < roads.size(); r++) {
                CompoundTag rt = roads.m_128728_(r);
                RoadSegment seg = new RoadSegment(BlockPos.m_122022_(rt.m_128454_("a")),
                        BlockPos.m_122022_(rt.m_128454_("b")), rt.m_128451_("parent"));
                seg.built = rt.m_128471_("built");
                seg.laidComplete = rt.m_128471_("complete");
                plan.roads.add(seg);
            }
            ListTag plots = pt.m_128437_("Plots", 10);
            for (int p = 0; p < plots.size(); p++) {
                CompoundTag lt = plots.m_128728_(p);
                Plot plot = new Plot();
                plot.anchor = BlockPos.m_122022_(lt.m_128454_("anchor"));
                // Optional fields keep their default when their key is absent, just as the save
                // side skips them when they are null.
                if (lt.m_128441_("connect")) plot.roadConnect = BlockPos.m_122022_(lt.m_128454_("connect"));
                plot.width = lt.m_128451_("w");
                plot.depth = lt.m_128451_("d");
                if (lt.m_128441_("key")) plot.structureKey = lt.m_128461_("key");
                if (lt.m_128441_("prod")) plot.productionSubtype = lt.m_128461_("prod");
                plot.priority = lt.m_128451_("prio");
                plot.roadIndex = lt.m_128451_("road");
                plot.built = lt.m_128471_("built");
                plot.roadBuilt = lt.m_128471_("roadBuilt");
                plan.plots.add(plot);
            }
            CityPlanManager.put(plan);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag plans = new ListTag();
        for (CityPlan plan : CityPlanManager.getAll().values()) {
            CompoundTag pt = new CompoundTag();
            if (plan.factionId != null) pt.m_128359_("faction", plan.factionId);
            pt.m_128356_("center", plan.center.m_121878_());
            pt.m_128356_("seed", plan.seed);
            pt.m_128405_("target", plan.targetPlotCount);
            ListTag roads = new ListTag();
            for (RoadSegment seg : plan.roads) {
                CompoundTag rt = new CompoundTag();
                rt.m_128356_("a", seg.a.m_121878_());
                rt.m_128356_("b", seg.b.m_121878_());
                rt.m_128405_("parent", seg.parentIndex);
                rt.m_128379_("built", seg.built);
                rt.m_128379_("complete", seg.laidComplete);
                roads.add(rt);
            }
            pt.m_128365_("Roads", roads);
            ListTag plots = new ListTag();
            for (Plot plot : plan.plots) {
                // Plots without an anchor are not written, so after a reload the plot list holds
                // only anchored plots, and their positions in the list can shift.
                if (plot.anchor == null) continue;
                CompoundTag lt = new CompoundTag();
                lt.m_128356_("anchor", plot.anchor.m_121878_());
                if (plot.roadConnect != null) lt.m_128356_("connect", plot.roadConnect.m_121878_());
                lt.m_128405_("w", plot.width);
                lt.m_128405_("d", plot.depth);
                if (plot.structureKey != null) lt.m_128359_("key", plot.structureKey);
                if (plot.productionSubtype != null) lt.m_128359_("prod", plot.productionSubtype);
                lt.m_128405_("prio", plot.priority);
                lt.m_128405_("road", plot.roadIndex);
                lt.m_128379_("built", plot.built);
                lt.m_128379_("roadBuilt", plot.roadBuilt);
                plots.add(lt);
            }
            pt.m_128365_("Plots", plots);
            plans.add(pt);
        }
        tag.m_128365_("Plans", plans);
        return tag;
    }

    /**
     * Gets the level's stored instance, or creates it: a stored tag is read through load, which
     * refills the manager, and otherwise an empty instance is made.
     */
    public static CityPlanSaveData get(ServerLevel level) {
        return level.m_8895_().m_164861_(CityPlanSaveData::load, CityPlanSaveData::new, DATA_NAME);
    }
}
