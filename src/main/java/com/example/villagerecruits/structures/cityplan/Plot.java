package com.example.villagerecruits.structures.cityplan;

import net.minecraft.core.BlockPos;

/**
 * One building lot of a {@link CityPlan}: a footprint of {@code width} (x) by {@code depth} (z)
 * centred on the anchor, the street point it connects to, and what is to stand on it.
 */
public class Plot {
    public BlockPos anchor;
    /** Edge cell of the street this lot fronts on. */
    public BlockPos roadConnect;
    public int width, depth;
    public String structureKey;
    /** Production subtype reserved on this lot; null for an ordinary building. */
    public String productionSubtype;
    /** Build order: the lowest unbuilt goes first. */
    public int priority;
    /** Index in {@link CityPlan#roads} of the street this lot fronts on; -1 for none. */
    public int roadIndex = -1;
    public boolean built, roadBuilt;
}
