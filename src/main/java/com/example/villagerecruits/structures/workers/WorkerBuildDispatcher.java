package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.structures.VillageBuildingManager;
import com.example.villagerecruits.structures.production.ProductionSubtype;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Construction mode: a structure is first queued as a {@link VillageBuilderManager}
 * job listing the materials it needs; once they are all delivered (the pending
 * list is empty) the next dispatch puts it up and closes the job.
 */
public final class WorkerBuildDispatcher {

    private WorkerBuildDispatcher() {}

    /** Queues, or completes, the structure at {@code buildPos}; false if nothing can be done there. */
    public static boolean dispatch(ServerLevel level, String factionId, BlockPos buildPos,
                                   WorkerStructureProvider.Chosen chosen) {
        if (chosen == null || buildPos == null) return false;
        VillageBuilderManager.data(level);
        VillageBuilderManager.WorkerJob job = VillageBuilderManager.jobAt(buildPos);
        if (job == null) {
            job = new VillageBuilderManager.WorkerJob(null, materials(chosen));
            job.structureKey = chosen.key;
            ProductionSubtype sub = ProductionSubtype.ofKey(chosen.key);
            job.productionSubtype = sub == null ? null : sub.metaSubtype();
            job.slotPos = buildPos.m_7949_();
            job.rotationDeg = chosen.rotationDeg;
            job.floorY = chosen.groundOverride;
            VillageBuilderManager.WORKER_JOBS.put(job.slotPos, job);
            VillageBuilderManager.markDirty(level);
            return true;
        }
        if (!job.pending.isEmpty()) return true; // still waiting for materials
        if (!VillageBuildingManager.build(level, factionId, buildPos, chosen)) return false;
        VillageBuilderManager.WORKER_JOBS.values().remove(job);
        VillageBuilderManager.AUX_JOBS.values().remove(job);
        VillageBuilderManager.markDirty(level);
        return true;
    }

    /** Whether the centre's chunk is loaded. */
    public static boolean isVillageOnline(ServerLevel level, BlockPos center) {
        return center != null && level.m_46749_(center);
    }

    /** The shell's blocks as items: cobblestone for the floor, planks for walls and roof. */
    private static List<ItemStack> materials(WorkerStructureProvider.Chosen ch) {
        int floor = ch.width * ch.depth;
        int walls = 2 * (ch.width + ch.depth - 2) * (ch.height - 1) + floor;
        List<ItemStack> out = new ArrayList<>();
        stacks(out, Items.f_42594_, floor);
        stacks(out, Items.f_42647_, walls);
        return out;
    }

    private static void stacks(List<ItemStack> out, Item item, int n) {
        for (; n > 0; n -= 64) out.add(new ItemStack(item, Math.min(64, n)));
    }
}
