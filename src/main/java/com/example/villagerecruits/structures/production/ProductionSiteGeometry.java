package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Sizes of production buildings. */
public final class ProductionSiteGeometry {

    private ProductionSiteGeometry() {}

    /** The longer side of the structure's footprint (any rotation); 0 for an unknown structure. */
    public static int footprintSide(ServerLevel level, BlockPos anchor, String structureKey) {
        WorkerStructureProvider.Candidate c = WorkerStructureProvider.candidate(structureKey);
        return c == null ? 0 : Math.max(c.width, c.depth);
    }
}
