/*
 * Clears walkable passages through doors, fence gates and doorless openings in village buildings.
 * It removes debris blocks for a configurable depth on both sides. The work is spread over ticks:
 * each village center has a Cursor holding a list of scan boxes and a position within it. Each
 * pass scans a configured number of columns and continues in the next pass. The boxes cover the
 * tower footprint, or a fallback square, plus every built plot with a margin. Once every box has
 * been scanned, the list is rebuilt from the current plan, so changes to the plots are picked up
 * only at the start of a new round.
 */
package com.example.villagerecruits.structures;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;

public final class DoorwayClearance {

    /**
     * With no tower footprint, the scan box is a 17 by 17 square centred on the village center.
     */
    private static final int TOWER_HALF_FALLBACK = 8;

    private static final int PLOT_MARGIN = 1;
    private static final int SCAN_BELOW = 6;
    private static final int SCAN_ABOVE = 16;
    /**
     * Every cleared passage is two blocks tall, at the doorway level and the one above.
     */
    private static final int GAP_HEIGHT = 2;

    /**
     * A lintel must be found between 2 and 4 blocks above the opening floor.
     */
    private static final int MAX_OPENING_HEIGHT = 4;

    /**
     * Each jamb is searched at most 4 blocks out to either side, which bounds how wide a detected
     * opening can be.
     */
    private static final int MAX_OPENING_WIDTH = 4;

    /**
     * UNKNOWN marks cells outside the world height or in unloaded chunks, and any UNKNOWN makes
     * opening detection give up instead of guessing.
     */
    private enum Cell { UNKNOWN, OPEN, BUILT }

    /**
     * A static map keyed by village center that keeps scan progress until reset is called.
     */
    private static final Map<BlockPos, Cursor> CURSORS = new HashMap<>();

    private DoorwayClearance() {}

    public static void reset() {
        CURSORS.clear();
    }

    // Scan progress for one village center, resumed across passes.
    private static final class Cursor {
        List<Box> boxes = new ArrayList<>();
        int boxIndex;
        int column;
    }

    /**
     * Columns are numbered row by row. Column c maps to x = minX + c % width and z = minZ + c /
     * width, so with width 17, column 20 is x = minX + 3, z = minZ + 1.
     */
    private record Box(int minX, int minZ, int width, int depth, int baseY) {
        int columns() { return width * depth; }
    }

    public static void tick(ServerLevel level) {
        if (!VRConfig.COMMON.DOOR_CLEAR_ENABLED.get()) return;
        for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
            if (faction.center != null && WorkerBuildDispatcher.isVillageOnline(level, faction.center)) {
                sweep(level, faction.center);
            }
            if (faction.additionalCenters != null) {
                for (BlockPos sc : faction.additionalCenters) {
                    if (sc != null && WorkerBuildDispatcher.isVillageOnline(level, sc)) {
                        sweep(level, sc);
                    }
                }
            }
        }
    }

    private static void sweep(ServerLevel level, BlockPos center) {
        center = center.m_7949_();
        Cursor cur = CURSORS.computeIfAbsent(center, c -> new Cursor());
        // The boxes are rebuilt only when the list is empty or finished, and the cursor then
        // restarts at the first column of the first box.
        if (cur.boxes.isEmpty() || cur.boxIndex >= cur.boxes.size()) {
            cur.boxes = buildBoxes(center);
            cur.boxIndex = 0;
            cur.column = 0;
            if (cur.boxes.isEmpty()) return;
        }

        int budget = VRConfig.COMMON.DOOR_CLEAR_COLUMNS_PER_PASS.get();
        int depth = VRConfig.COMMON.DOOR_CLEAR_DEPTH.get();

        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        // The column budget is shared across boxes, so one pass can finish a box and continue into
        // the next.
        while (budget > 0 && cur.boxIndex < cur.boxes.size()) {
            Box box = cur.boxes.get(cur.boxIndex);

            while (budget > 0 && cur.column < box.columns()) {
                int x = box.minX + (cur.column % box.width);
                int z = box.minZ + (cur.column / box.width);
                cur.column++;
                budget--;

                // A column in an unloaded chunk still uses up budget but is skipped, and it is not
                // revisited until the next round.
                if (!level.m_7232_(x >> 4, z >> 4)) continue;
                scanColumn(level, box, x, z, depth, probe);
            }
            if (cur.column >= box.columns()) {
                cur.boxIndex++;
                cur.column = 0;
            }
        }
    }

    private static List<Box> buildBoxes(BlockPos center) {
        List<Box> boxes = new ArrayList<>();

        TowerFootprint.Print print = TowerFootprint.of(center);
        if (print != null) {
            boxes.add(new Box(print.minX(), print.minZ(),
                    print.sizeX(), print.sizeZ(), print.baseY()));
        } else {
            boxes.add(new Box(center.m_123341_() - TOWER_HALF_FALLBACK,
                    center.m_123343_() - TOWER_HALF_FALLBACK,
                    TOWER_HALF_FALLBACK * 2 + 1, TOWER_HALF_FALLBACK * 2 + 1,
                    center.m_123342_()));
        }

        CityPlan plan = CityPlanManager.getByCenter(center);
        if (plan != null) {
            for (Plot p : plan.plots) {
                if (!p.built || p.anchor == null) continue;
                // The plot box is centred on the anchor with a one-block margin. A plot 7 wide
                // gives hw = 3 + 1 = 4 and a box 9 wide; a plot 8 wide gives hw = 5 and a box 11
                // wide.
                int hw = p.width / 2 + PLOT_MARGIN;
                int hd = p.depth / 2 + PLOT_MARGIN;
                boxes.add(new Box(p.anchor.m_123341_() - hw, p.anchor.m_123343_() - hd,
                        hw * 2 + 1, hd * 2 + 1, p.anchor.m_123342_()));
            }
        }
        return boxes;
    }

    private static void scanColumn(ServerLevel level, Box box, int x, int z, int depth,
                                   BlockPos.MutableBlockPos probe) {
        LevelChunk chunk = level.m_6325_(x >> 4, z >> 4);
        // The column is scanned from 6 below to 16 above the box base, clamped to the world's
        // height limits.
        int minY = Math.max(level.m_141937_(), box.baseY - SCAN_BELOW);
        int maxY = Math.min(level.m_151558_() - 1, box.baseY + SCAN_ABOVE);
        BlockPos.MutableBlockPos aux = new BlockPos.MutableBlockPos();

        for (int y = minY; y <= maxY; y++) {
            probe.m_122178_(x, y, z);
            BlockState st = chunk.m_8055_(probe);
            Block b = st.m_60734_();

            if (b instanceof DoorBlock) {

                // Only the lower half of a door triggers clearing, so each two-block door is
                // handled once.
                if (st.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER) {
                    clearThrough(level, probe.m_7949_(), st.m_61143_(DoorBlock.f_52726_), depth);
                }
            } else if (b instanceof FenceGateBlock) {

                clearThrough(level, probe.m_7949_(), st.m_61143_(FenceGateBlock.f_54117_), depth);
            } else {

                // Any other block is tested as a doorless opening. When one is found, debris in
                // the opening itself is cleared before the passage on both sides.
                Direction pass = openingPassage(level, aux, x, y, z);
                if (pass != null) {
                    BlockPos gate = new BlockPos(x, y, z);
                    clearGap(level, aux, gate);
                    clearThrough(level, gate, pass, depth);
                }
            }
        }
    }

    // Detects a doorless opening: two open cells on solid ground, a lintel above and jambs on both sides.
    private static Direction openingPassage(ServerLevel level,
                                            BlockPos.MutableBlockPos aux, int x, int y, int z) {

        // Both cells of the opening must be OPEN. Road debris counts as OPEN, so a doorway filled
        // with soft debris is still recognised.
        if (cellAt(level, aux, x, y, z) != Cell.OPEN) return null;
        if (cellAt(level, aux, x, y + 1, z) != Cell.OPEN) return null;

        aux.m_122178_(x, y - 1, z);
        // The floor under the opening must be an obstruction, so openings in mid-air are ignored.
        if (!isObstruction(level, level.m_8055_(aux), aux)) return null;

        boolean lintel = false;
        // The first BUILT cell between 2 and 4 above counts as the lintel, and an UNKNOWN cell
        // aborts.
        for (int h = 2; h <= MAX_OPENING_HEIGHT; h++) {
            Cell c = cellAt(level, aux, x, y + h, z);
            if (c == Cell.UNKNOWN) return null;
            if (c == Cell.BUILT) {
                lintel = true;
                break;
            }
        }
        if (!lintel) return null;

        // A north-south passage (open cells at z±1, jambs along x) is checked before an east-west
        // one. The returned direction is cleared both ways by clearThrough, so SOUTH also covers
        // north.
        if (passageOpen(level, aux, x, y, z, 0, 1) && hasJambs(level, aux, x, y, z, 1, 0)) {
            return Direction.SOUTH;
        }
        if (passageOpen(level, aux, x, y, z, 1, 0) && hasJambs(level, aux, x, y, z, 0, 1)) {
            return Direction.EAST;
        }
        return null;
    }

    private static boolean passageOpen(ServerLevel level, BlockPos.MutableBlockPos aux,
                                       int x, int y, int z, int dx, int dz) {
        return cellAt(level, aux, x + dx, y, z + dz) == Cell.OPEN
                && cellAt(level, aux, x - dx, y, z - dz) == Cell.OPEN;
    }

    private static boolean hasJambs(ServerLevel level, BlockPos.MutableBlockPos aux,
                                    int x, int y, int z, int dx, int dz) {
        return jambOnSide(level, aux, x, y, z, dx, dz)
                && jambOnSide(level, aux, x, y, z, -dx, -dz);
    }

    /**
     * Walks outward from the opening. A fully open column means the opening is wider, and a column
     * built at both heights is the jamb. A column built at only one height rejects the opening.
     * For example, from the middle of a 3-wide opening, i = 1 is open at both heights and i = 2 is
     * built at both, so the jamb is found.
     */
    private static boolean jambOnSide(ServerLevel level, BlockPos.MutableBlockPos aux,
                                      int x, int y, int z, int dx, int dz) {
        for (int i = 1; i <= MAX_OPENING_WIDTH; i++) {
            int cx = x + dx * i;
            int cz = z + dz * i;
            Cell lo = cellAt(level, aux, cx, y, cz);
            Cell hi = cellAt(level, aux, cx, y + 1, cz);

            if (lo == Cell.UNKNOWN || hi == Cell.UNKNOWN) return false;
            if (lo == Cell.BUILT && hi == Cell.BUILT) return true;
            if (lo == Cell.BUILT || hi == Cell.BUILT) return false;

        }
        return false;
    }

    private static Cell cellAt(ServerLevel level, BlockPos.MutableBlockPos aux,
                               int x, int y, int z) {
        // The upper world bound is exclusive, so the topmost valid y is one below it.
        if (y < level.m_141937_() || y >= level.m_151558_()) return Cell.UNKNOWN;

        if (!level.m_7232_(x >> 4, z >> 4)) return Cell.UNKNOWN;
        aux.m_122178_(x, y, z);
        BlockState st = level.m_8055_(aux);
        if (!isObstruction(level, st, aux)) return Cell.OPEN;

        return isRoadDebris(st.m_60734_()) ? Cell.OPEN : Cell.BUILT;
    }

    /**
     * Clears upward from the gate. It stops at the first obstruction that is not debris, leaving
     * any cell above it untouched.
     */
    private static void clearGap(ServerLevel level, BlockPos.MutableBlockPos aux, BlockPos gate) {
        for (int dy = 0; dy < GAP_HEIGHT; dy++) {
            aux.m_122178_(gate.m_123341_(), gate.m_123342_() + dy, gate.m_123343_());
            BlockState st = level.m_8055_(aux);
            if (!isObstruction(level, st, aux)) continue;
            if (!isRoadDebris(st.m_60734_())) return;
            level.m_7731_(aux, Blocks.f_50016_.m_49966_(), 35);
        }
    }

    private static void clearThrough(ServerLevel level, BlockPos door, Direction facing, int depth) {
        clearSide(level, door, facing, depth);
        clearSide(level, door, facing.m_122424_(), depth);
    }

    /**
     * Clears one two-high layer per step outward. The walk stops on the first non-debris
     * obstruction, which can leave a lower cell already cleared in that layer. It also stops at
     * the first layer that needed no clearing. For example, with depth 3, leaves at step 1 and air
     * at step 2, step 3 is never touched.
     */
    private static void clearSide(ServerLevel level, BlockPos door, Direction dir, int depth) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int d = 1; d <= depth; d++) {
            boolean cleared = false;
            for (int dy = 0; dy < GAP_HEIGHT; dy++) {
                p.m_122178_(door.m_123341_() + dir.m_122429_() * d,
                        door.m_123342_() + dy,
                        door.m_123343_() + dir.m_122431_() * d);
                BlockState st = level.m_8055_(p);
                if (!isObstruction(level, st, p)) continue;
                if (!isRoadDebris(st.m_60734_())) return;
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 35);
                cleared = true;
            }
            if (!cleared) return;
        }
    }

    /**
     * Blocks for which this is false are skipped by every clearing step and count as OPEN in
     * cellAt.
     */
    private static boolean isObstruction(ServerLevel level, BlockState st, BlockPos p) {
        return !st.m_60795_() && !st.m_60812_(level, p).m_83281_();
    }

    /**
     * The checks run in order, so the protected tag overrides every later rule. Tree parts and
     * fences are never debris, even when the soft or natural tags would include them.
     */
    private static boolean isRoadDebris(Block b) {
        if (RoadProtectedTag.isProtected(b)) return false;
        if (b == Blocks.f_152481_) return true;

        if (TreeRemoval.isTreePart(b.m_49966_())) return false;

        if (b instanceof FenceBlock) return false;
        return RoadSoftTag.isSoft(b) || RoadNaturalTag.isVanillaNatural(b);
    }
}
