package com.example.villagerecruits.structures;

import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.ProductionStructurePool;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Puts up the building of a plot at once: a shell of the footprint (floor,
 * walls, roof) with a door towards the road and a chest against the back wall;
 * a tank factory gets a barrel beside that chest as its shell magazine.
 * A production building also becomes a {@link VillageProductionManager} site.
 */
public final class VillageBuildingManager {

    private VillageBuildingManager() {}

    /** Builds the faction's unbuilt plot anchored at the column of {@code buildPos}, its floor one below. */
    public static boolean tryBuildStructure(ServerLevel level, String factionId, BlockPos buildPos) {
        CityPlan plan = planAt(level, factionId, buildPos);
        if (plan == null) return false;
        Plot plot = plotAt(plan, buildPos);
        WorkerStructureProvider.Chosen ch =
                WorkerStructureProvider.resolveForRoad(level, buildPos, plot.structureKey, roadSide(plot));
        return ch != null && build(level, factionId, buildPos, ch);
    }

    /** Places {@code ch} at {@code pos} for the faction's plot there; false if the faction has no such plot. */
    public static boolean build(ServerLevel level, String factionId, BlockPos pos, WorkerStructureProvider.Chosen ch) {
        CityPlan plan = planAt(level, factionId, pos);
        if (plan == null) return false;
        int floor = ch.groundOverride != Integer.MIN_VALUE ? ch.groundOverride : pos.m_123342_() - 1;
        int x0 = pos.m_123341_() - ch.width / 2, z0 = pos.m_123343_() - ch.depth / 2;
        int x1 = x0 + ch.width - 1, z1 = z0 + ch.depth - 1;
        BlockState wall = Blocks.f_50705_.m_49966_(), air = Blocks.f_50016_.m_49966_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean edge = x == x0 || x == x1 || z == z0 || z == z1;
                level.m_7731_(p.m_122178_(x, floor, z), Blocks.f_50652_.m_49966_(), 3);
                for (int y = floor + 1; y < floor + ch.height; y++) level.m_7731_(p.m_122178_(x, y, z), edge ? wall : air, 3);
                level.m_7731_(p.m_122178_(x, floor + ch.height, z), wall, 3);
            }
        }
        int fx = ch.facing.m_122429_(), fz = ch.facing.m_122431_();
        BlockPos door = new BlockPos(fx > 0 ? x1 : fx < 0 ? x0 : pos.m_123341_(), floor + 1,
                fz > 0 ? z1 : fz < 0 ? z0 : pos.m_123343_());
        BlockState doorState = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, ch.facing);
        level.m_7731_(door, doorState.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 3);
        level.m_7731_(door.m_7494_(), doorState.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        BlockPos chest = new BlockPos(fx > 0 ? x0 + 1 : fx < 0 ? x1 - 1 : pos.m_123341_(), floor + 1,
                fz > 0 ? z0 + 1 : fz < 0 ? z1 - 1 : pos.m_123343_());
        level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        if (ProductionSubtype.ofKey(ch.key) == ProductionSubtype.TANK_FACTORY)
            level.m_7731_(chest.m_7918_(Math.abs(fz), 0, Math.abs(fx)), Blocks.f_50618_.m_49966_(), 3);
        if (ProductionStructurePool.isProduction(ch.key)) {
            VillageProductionManager.register(level, new VillageProductionManager.Site(
                    new BlockPos(pos.m_123341_(), floor + 1, pos.m_123343_()), plan.center, factionId,
                    ch.key, ch.width, ch.depth, ch.height, chest));
        }
        return true;
    }

    /** The faction's plan holding an unbuilt plot anchored at the column of {@code pos}. */
    private static CityPlan planAt(ServerLevel level, String factionId, BlockPos pos) {
        if (factionId == null || pos == null) return null;
        CityPlanManager.ensureLoaded(level);
        for (CityPlan plan : CityPlanManager.getAll().values())
            if (factionId.equals(plan.factionId) && plotAt(plan, pos) != null) return plan;
        return null;
    }

    private static Plot plotAt(CityPlan plan, BlockPos pos) {
        for (Plot p : plan.plots)
            if (!p.built && p.anchor != null && p.anchor.m_123341_() == pos.m_123341_()
                    && p.anchor.m_123343_() == pos.m_123343_()) return p;
        return null;
    }

    /** Side of the plot its street connection lies on (south when unknown). */
    private static Direction roadSide(Plot plot) {
        if (plot.roadConnect == null) return Direction.SOUTH;
        int dx = plot.roadConnect.m_123341_() - plot.anchor.m_123341_();
        int dz = plot.roadConnect.m_123343_() - plot.anchor.m_123343_();
        if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? Direction.EAST : Direction.WEST;
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
