package com.example.villagerecruits.structures;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;

/** Road blocks still to be placed; city building waits while any are left. */
public final class RoadPlacer {
    private RoadPlacer() {}

    public static final Deque<BlockPos> QUEUE = new ArrayDeque<>();

    public static boolean isBusy() { return !QUEUE.isEmpty(); }
}
