package com.example.villagerecruits.structures;

import com.example.villagerecruits.structures.cityplan.RoadSegment;

import java.util.ArrayDeque;
import java.util.Deque;

/** Streets queued for laying; city building waits while any are queued. */
public final class RoadScheduler {
    private RoadScheduler() {}

    public static final Deque<RoadSegment> PENDING = new ArrayDeque<>();

    public static boolean hasPending() { return !PENDING.isEmpty(); }
}
