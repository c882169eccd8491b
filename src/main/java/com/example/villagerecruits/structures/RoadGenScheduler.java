package com.example.villagerecruits.structures;

import java.util.HashSet;
import java.util.Set;

/** Road generation runs in progress, by centre key; city building waits while any runs. */
public final class RoadGenScheduler {
    private RoadGenScheduler() {}

    public static final Set<Long> RUNNING = new HashSet<>();

    public static boolean isBusy() { return !RUNNING.isEmpty(); }
}
