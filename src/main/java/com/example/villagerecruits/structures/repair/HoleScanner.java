package com.example.villagerecruits.structures.repair;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.structures.RoadGround;
import com.example.villagerecruits.util.VRWorldBorder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds holes in natural ground around a seed column and plans the fill.
 * It only reads the level and places nothing; the caller places the cells.
 *
 * A hole: columns whose surface sits below the level water would rest at
 * over the seed (the grade); fill lands flush with that grade. A column
 * joins the hole only when it holds that grade, is natural
 * ({@link RoadGround#surfaceIsNatural}), is open to the sky and can be
 * filled. Windows with too much relief count as real terrain, not a hole.
 */
public final class HoleScanner {

    /** Half-edge of the analysis window around the seed, in columns. */
    private static final int WINDOW_RADIUS = 5;
    /** How many blocks above the surface are scanned for cover. */
    private static final int COVER_SCAN = 16;
    /** Minimum rim height above the seed to count as 'higher ground'. */
    private static final int MIN_DEPTH = 2;
    /** Cell cap per plan. */
    private static final int MAX_CELLS = 600;

    /**
     * Static helpers only; the class keeps no state between calls.
     */
    private HoleScanner() {}

    /** One cell to fill. */
    public record FillCell(BlockPos pos, BlockState state) {}

    /**
     * Whether the column is a hole seed: loaded, natural, uncovered, with at
     * least three horizontal neighbours {@link #MIN_DEPTH} or more blocks higher.
     */
    public static boolean isSeed(ServerLevel level, int x, int z) {
        // x >> 4 turns a block coordinate into its chunk coordinate, flooring negatives as well.
        if (!level.m_7232_(x >> 4, z >> 4)) return false;
        if (!RoadGround.surfaceIsNatural(level, x, z)) return false;
        int s = RoadGround.surfaceYNoTrees(level, x, z);
        if (isCovered(level, x, z, s)) return false;
        int higher = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            int nx = x + d.m_122429_(), nz = z + d.m_122431_();
            // An unloaded neighbour rejects the seed outright instead of counting as not higher.
            if (!level.m_7232_(nx >> 4, nz >> 4)) return false;
            if (RoadGround.surfaceYNoTrees(level, nx, nz) >= s + MIN_DEPTH) higher++;
        }
        // Three of four is enough, so a hollow open on one side still qualifies.
        return higher >= 3;
    }

    /**
     * The cells to fill for the hole at a seed, sorted bottom-up and then
     * nearest to the seed first. Empty when no hole is found.
     */
    public static List<FillCell> planFill(ServerLevel level, int seedX, int seedZ,
                                          int maxDepth, Predicate<BlockPos> excludedColumn) {
        int radius = WINDOW_RADIUS, size = radius * 2 + 1;
        int[][] surf = new int[size][size];
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = seedX + dx, z = seedZ + dz;
                // Unloaded columns get MIN_VALUE, which spillLevels treats as an outlet at the
                // lowest possible level, so water drains out through them.
                surf[dx + radius][dz + radius] = level.m_7232_(x >> 4, z >> 4)
                        ? RoadGround.surfaceYNoTrees(level, x, z) : Integer.MIN_VALUE;
            }
        }

        // Grade: the level water would rest at over the seed.
        int[][] lvl = spillLevels(surf, size);
        int grade = lvl[radius][radius];
        // Example: seed surface 62 and grade 64 give a depth of 2, which passes; a grade of 63
        // returns empty. An unloaded seed has grade equal to its surface and also returns empty.
        if (grade - surf[radius][radius] < MIN_DEPTH) return List.of();
        // relief gives MAX_VALUE when no level is known, so such a window is rejected as well.
        if (relief(lvl) > VRConfig.COMMON.REPAIR_MAX_RELIEF.get()) {
            return List.of(); // real terrain (hills, ridges) - not a hole
        }

        // The connected hole mass at grade level, from the seed column.
        boolean[][] inHole = new boolean[size][size];
        boolean[][] seen = new boolean[size][size];
        Deque<int[]> stack = new ArrayDeque<>();
        // Stack entries are offsets from the seed, not array indices.
        stack.push(new int[]{0, 0});
        seen[radius][radius] = true;
        while (!stack.isEmpty()) {
            int[] c = stack.pop();
            int dx = c[0], dz = c[1], x = seedX + dx, z = seedZ + dz, s = surf[dx + radius][dz + radius];
            // lvl == grade keeps the flood inside the seed's basin. The excluded test is made at
            // grade height.
            boolean ok = s != Integer.MIN_VALUE && grade - s >= 1
                    && lvl[dx + radius][dz + radius] == grade
                    && !excludedColumn.test(new BlockPos(x, grade, z))
                    && RoadGround.surfaceIsNatural(level, x, z)
                    && !isCovered(level, x, z, s) && columnFillable(level, x, z, s, grade, maxDepth);
            // A rejected column is already marked seen, so it is never rechecked and the flood
            // does not pass through it. The hole stays connected to the seed.
            if (!ok) continue;
            inHole[dx + radius][dz + radius] = true;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                int ndx = dx + d.m_122429_(), ndz = dz + d.m_122431_();
                if (Math.abs(ndx) > radius || Math.abs(ndz) > radius) continue;
                if (seen[ndx + radius][ndz + radius]) continue;
                seen[ndx + radius][ndz + radius] = true;
                stack.push(new int[]{ndx, ndz});
            }
        }

        // Shallow columns fill from surface to grade; deep columns get a two-block cap,
        // with a supporting block under sand.
        List<FillCell> cells = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (!inHole[dx + radius][dz + radius]) continue;
                int x = seedX + dx, z = seedZ + dz, s = surf[dx + radius][dz + radius];
                // Must match columnFillable, which checked exactly these cells. Example with grade
                // 64 and maxDepth 3: surface 61 fills 62..64, and surface 60 is deep and fills
                // only 63 and 64.
                boolean deep = grade - s > maxDepth;
                int bottom = deep ? grade - 1 : s + 1;
                // The material is chosen per column from the biome at grade height.
                Block fill = fillBlockFor(level, new BlockPos(x, grade, z));
                for (int y = bottom; y <= grade; y++) {
                    Block b = fill;
                    if (deep && y == bottom) {
                        // The lower cap block of a deep column has nothing placed under it, so
                        // sand and red sand, which fall, are swapped for a support block.
                        if (fill == Blocks.f_49992_) b = Blocks.f_50062_;
                        else if (fill == Blocks.f_49993_) b = Blocks.f_50394_;
                    }
                    cells.add(new FillCell(new BlockPos(x, y, z), b.m_49966_()));
                    // The cap is checked per cell, so the last column can be cut short. It applies
                    // in scan order before sorting, so the kept cells are not the nearest ones.
                    if (cells.size() >= MAX_CELLS) break;
                }
                if (cells.size() >= MAX_CELLS) break;
            }
            if (cells.size() >= MAX_CELLS) break;
        }
        // Bottom-up order lets each cell rest on one placed before it. Ties go nearest to the seed
        // first.
        cells.sort((first, second) -> {
            int byY = Integer.compare(first.pos().m_123342_(), second.pos().m_123342_());
            if (byY != 0) return byY;
            long da = sqDistXZ(first.pos(), seedX, seedZ), db = sqDistXZ(second.pos(), seedX, seedZ);
            return Long.compare(da, db);
        });
        return cells;
    }

    /**
     * Priority-flood from the window border and unloaded columns: each
     * column's level is the lowest height water could rest at there
     * before spilling out of the window.
     */
    private static int[][] spillLevels(int[][] surf, int size) {
        final int UNSET = Integer.MAX_VALUE;
        int[][] lvl = new int[size][size];
        for (int[] row : lvl) Arrays.fill(row, UNSET);
        PriorityQueue<int[]> open = new PriorityQueue<>((a, b) -> Integer.compare(a[0], b[0]));
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                boolean border = i == 0 || j == 0 || i == size - 1 || j == size - 1;
                boolean unknown = surf[i][j] == Integer.MIN_VALUE;
                if (!border && !unknown) continue;
                // Border columns start at their own surface, and unknown columns start at
                // MIN_VALUE.
                lvl[i][j] = unknown ? Integer.MIN_VALUE : surf[i][j];
                open.add(new int[]{lvl[i][j], i, j});
            }
        }
        // The queue pops the lowest level first, so the first level given to a column is its
        // lowest spill level and is never revised.
        while (!open.isEmpty()) {
            int[] c = open.poll();
            int at = c[0], i = c[1], j = c[2];
            for (Direction d : Direction.Plane.HORIZONTAL) {
                int ni = i + d.m_122429_(), nj = j + d.m_122431_();
                if (ni < 0 || nj < 0 || ni >= size || nj >= size || lvl[ni][nj] != UNSET) continue;
                // Water cannot rest below the level it spilled from. Example: a rim at 66 next to
                // a floor at 60 gives the floor level 66.
                lvl[ni][nj] = Math.max(surf[ni][nj], at);
                open.add(new int[]{lvl[ni][nj], ni, nj});
            }
        }
        return lvl;
    }

    /** Spread between the lowest and highest known level; MAX_VALUE when none is known. */
    private static int relief(int[][] lvl) {
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        for (int[] row : lvl) {
            for (int v : row) {
                // Unknown (MIN) and unset (MAX) entries are left out of the spread.
                if (v == Integer.MIN_VALUE || v == Integer.MAX_VALUE) continue;
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
        }
        return lo > hi ? Integer.MAX_VALUE : hi - lo;
    }

    /**
     * Whether every cell to fill holds no fluid and is air, replaceable or
     * tree, and a shallow column's surface block holds no fluid.
     */
    private static boolean columnFillable(ServerLevel level, int x, int z, int surfY, int grade, int maxDepth) {
        boolean deep = grade - surfY > maxDepth;
        int bottom = deep ? grade - 1 : surfY + 1;
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, 0, z);
        for (int y = bottom; y <= grade; y++) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            // Any fluid, even in an otherwise replaceable block, makes the column unfillable.
            if (!st.m_60819_().m_76178_()) return false;
            if (!st.m_60795_() && !st.m_247087_() && !RoadGround.isTree(st, st.m_60734_())) return false;
        }
        // Only a shallow column rests its fill directly on the surface block. A deep column's
        // surface is not checked.
        if (!deep) {
            c.m_142448_(surfY);
            if (!level.m_6425_(c).m_76178_()) return false;
        }
        return true;
    }

    /**
     * Whether a solid block (not air, replaceable or leaves, with collision)
     * sits within {@link #COVER_SCAN} blocks above {@code fromY}.
     */
    public static boolean isCovered(ServerLevel level, int x, int z, int fromY) {
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos(x, 0, z);
        // The scan is clamped to the top buildable y.
        int top = Math.min(level.m_151558_() - 1, fromY + COVER_SCAN);
        for (int y = fromY + 1; y <= top; y++) {
            c.m_142448_(y);
            BlockState st = level.m_8055_(c);
            // Leaves never count as cover, so trees over a hole do not block it.
            if (st.m_60795_() || st.m_247087_() || st.m_204336_(BlockTags.f_13035_)) continue;
            // Blocks with an empty collision shape are passed over as well.
            if (st.m_60812_(level, c).m_83281_()) continue;
            return true;
        }
        return false;
    }

    /** Whether a planned cell can still be filled: loaded, uncovered, buildable, and air, replaceable or tree. */
    public static boolean stillFillable(ServerLevel level, BlockPos pos) {
        if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) return false;
        // fromY is pos.y - 1, so the scan starts at the cell itself.
        if (isCovered(level, pos.m_123341_(), pos.m_123343_(), pos.m_123342_() - 1)) return false;
        if (!VRWorldBorder.canBuildAt(level, pos)) return false;
        BlockState st = level.m_8055_(pos);
        return st.m_60795_() || st.m_247087_() || RoadGround.isTree(st, st.m_60734_());
    }

    /**
     * Fill material by biome name: red sand in badlands, sand in desert,
     * beach and sandy biomes, dirt elsewhere.
     */
    public static Block fillBlockFor(ServerLevel level, net.minecraft.core.BlockPos pos) {
        // A biome without a key yields no match and falls through to dirt.
        String path = level.m_204166_(pos).m_203543_()
                .map(k -> k.m_135782_().m_135815_()).orElse("");
        // Badlands names are tested first, so a name matching both rules gets red sand.
        if (path.contains("badlands") || path.contains("mesa")) return Blocks.f_49993_;
        if (path.contains("desert") || path.contains("beach") || path.contains("sand")) return Blocks.f_49992_;
        return Blocks.f_50493_;
    }

    private static long sqDistXZ(net.minecraft.core.BlockPos p, int x, int z) {
        // The differences are widened to long so squaring them cannot overflow int.
        long dx = p.m_123341_() - x, dz = p.m_123343_() - z;
        return dx * dx + dz * dz;
    }
}
