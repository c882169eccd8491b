package com.example.villagerecruits.structures.workers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * The structures the village builders know: a small table of keys with their
 * footprint (width along x, depth along z, wall height) as built with the door
 * facing south. A resolution rotates the footprint so the door faces the road.
 */
public final class WorkerStructureProvider {

    private WorkerStructureProvider() {}

    public enum Category { HOUSE, PRODUCTION }

    /** One entry of the table, unrotated (door to the south). */
    public static final class Candidate {
        public final String key;
        public final Category category;
        public final int width, depth, height;

        Candidate(String key, Category category, int width, int depth, int height) {
            this.key = key;
            this.category = category;
            this.width = width;
            this.depth = depth;
            this.height = height;
        }
    }

    /** A structure resolved for a site: footprint as it will stand, door side and rotation. */
    public static final class Chosen {
        public final String key;
        public final Category category;
        public final int width, depth, height;
        /** The side the door opens to. */
        public final Direction facing;
        /** Clockwise rotation from the table's south-facing build: 0, 90, 180 or 270. */
        public final int rotationDeg;
        /** Y of the ground block the floor replaces; MIN_VALUE = one below the build position. */
        public int groundOverride = Integer.MIN_VALUE;

        Chosen(Candidate c, Direction facing) {
            boolean turned = facing == Direction.EAST || facing == Direction.WEST;
            this.key = c.key;
            this.category = c.category;
            this.width = turned ? c.depth : c.width;
            this.depth = turned ? c.width : c.depth;
            this.height = c.height;
            this.facing = facing;
            this.rotationDeg = facing == Direction.WEST ? 90 : facing == Direction.NORTH ? 180
                    : facing == Direction.EAST ? 270 : 0;
        }
    }

    private static final Map<String, Candidate> TABLE = new LinkedHashMap<>();

    static {
        add("house_small", Category.HOUSE, 7, 7, 4);
        add("house_medium", Category.HOUSE, 9, 9, 5);
        add("house_large", Category.HOUSE, 11, 9, 5);
        add("production_tank_factory", Category.PRODUCTION, 20, 31, 8);
    }

    private static void add(String key, Category cat, int w, int d, int h) {
        TABLE.put(key, new Candidate(key, cat, w, d, h));
    }

    /** The table entry for {@code key}, or null if no such structure is known. */
    public static Candidate candidate(String key) {
        return key == null ? null : TABLE.get(key);
    }

    /** Every structure a builder at {@code pos} can put up, smallest houses first. */
    public static List<Candidate> candidates(ServerLevel level, BlockPos pos) {
        return new ArrayList<>(TABLE.values());
    }

    /** The structure as built from the table (door south), or null for an unknown key. */
    public static Chosen resolveKey(ServerLevel level, BlockPos pos, String key) {
        return resolveForRoad(level, pos, key, Direction.SOUTH);
    }

    /** The structure turned so its door faces {@code roadDir}, or null for an unknown key. */
    public static Chosen resolveForRoad(ServerLevel level, BlockPos pos, String key, Direction roadDir) {
        Candidate c = candidate(key);
        if (c == null) return null;
        return new Chosen(c, roadDir == null || roadDir == Direction.UP || roadDir == Direction.DOWN
                ? Direction.SOUTH : roadDir);
    }
}
