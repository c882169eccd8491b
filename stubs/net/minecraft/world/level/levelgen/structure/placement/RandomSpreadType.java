// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

/** How the offset inside a spacing region is drawn. */
public enum RandomSpreadType {
    LINEAR, TRIANGULAR;

    /** Plain stand-in name: draws an offset below bound. */
    public int evaluate(Random random, int bound) {
        return this == LINEAR ? random.nextInt(bound) : (random.nextInt(bound) + random.nextInt(bound)) / 2;
    }
}
