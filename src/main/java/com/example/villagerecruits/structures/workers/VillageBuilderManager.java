package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.data.VillageBuilderSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;

/**
 * Construction-mode state: the builders (by the chest they work from) and the
 * jobs queued for them, main and auxiliary, persisted by {@link VillageBuilderSaveData}.
 */
public final class VillageBuilderManager {

    private VillageBuilderManager() {}

    public static final Map<BlockPos, BuilderRecord> BUILDERS = new HashMap<>();
    public static final Map<BlockPos, WorkerJob> WORKER_JOBS = new HashMap<>();
    public static final Map<BlockPos, WorkerJob> AUX_JOBS = new HashMap<>();

    /** A builder working from a chest. */
    public static final class BuilderRecord {
        public UUID builderId;
        /** Game tick the builder was found dead at; 0 while it lives. */
        public long deadSinceTick;
    }

    /** A structure queued at a slot, with the materials still to be delivered. */
    public static final class WorkerJob {
        public final UUID buildAreaId;
        public final List<ItemStack> pending;
        public boolean aux;
        public String structureKey;
        public String productionSubtype;
        /** The build position of the structure. */
        public BlockPos slotPos;
        public int rotationDeg = -1;
        /** Ground y under the floor; MIN_VALUE = one below the slot. */
        public int floorY = Integer.MIN_VALUE;

        public WorkerJob(UUID buildAreaId, List<ItemStack> pending) {
            this.buildAreaId = buildAreaId;
            this.pending = pending;
        }
    }

    /** Loads the saved builders and jobs (once per world) and returns their data. */
    static VillageBuilderSaveData data(ServerLevel level) {
        ServerLevel ow = level.m_7654_().m_129783_();
        return VillageBuilderSaveData.get(ow != null ? ow : level);
    }

    static void markDirty(ServerLevel level) {
        data(level).m_77762_();
    }

    /** The job, main or auxiliary, building at the column of {@code slot}, or null. */
    static WorkerJob jobAt(BlockPos slot) {
        for (Map<BlockPos, WorkerJob> jobs : List.of(WORKER_JOBS, AUX_JOBS))
            for (WorkerJob j : jobs.values())
                if (j.slotPos != null && j.slotPos.m_123341_() == slot.m_123341_()
                        && j.slotPos.m_123343_() == slot.m_123343_()) return j;
        return null;
    }

    /** True while a structure queued at {@code buildPos} has not been placed yet. */
    public static boolean hasPendingInstantJob(VillageFaction faction, BlockPos buildPos) {
        return buildPos != null && jobAt(buildPos) != null;
    }

    /** True if water stands on the floor or ground of any loaded column of the footprint. */
    public static boolean wouldPlaceInWater(ServerLevel level, String factionId, BlockPos buildPos,
                                            WorkerStructureProvider.Chosen chosen) {
        if (chosen == null || buildPos == null) return false;
        int ground = chosen.groundOverride != Integer.MIN_VALUE ? chosen.groundOverride : buildPos.m_123342_() - 1;
        int x0 = buildPos.m_123341_() - chosen.width / 2, z0 = buildPos.m_123343_() - chosen.depth / 2;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x < x0 + chosen.width; x++) {
            for (int z = z0; z < z0 + chosen.depth; z++) {
                if (!level.m_7232_(x >> 4, z >> 4)) continue;
                for (int y = ground; y <= ground + 1; y++) {
                    p.m_122178_(x, y, z);
                    if (level.m_6425_(p).m_205070_(FluidTags.f_13131_)) return true;
                }
            }
        }
        return false;
    }
}
