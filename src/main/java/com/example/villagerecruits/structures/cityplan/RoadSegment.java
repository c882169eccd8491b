package com.example.villagerecruits.structures.cityplan;

import net.minecraft.core.BlockPos;

/** One straight street of a {@link CityPlan}, from {@code a} to {@code b}, {@link #HALF_WIDTH} each side. */
public class RoadSegment {
    /** Blocks each side of the centre line: streets are three wide. */
    public static final int HALF_WIDTH = 1;

    public final BlockPos a, b;
    /** Index of the street this one leaves from; -1 when it leaves the centre. */
    public final int parentIndex;
    /** Laid at least in part, and laid on every column. */
    public boolean built, laidComplete;

    public RoadSegment(BlockPos a, BlockPos b, int parentIndex) {
        this.a = a;
        this.b = b;
        this.parentIndex = parentIndex;
    }
}
