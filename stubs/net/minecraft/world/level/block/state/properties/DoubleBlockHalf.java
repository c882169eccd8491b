// Stand-in for Minecraft 1.20.1's DoubleBlockHalf: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

/** The half of a two-block-tall block. */
public enum DoubleBlockHalf {
    UPPER, LOWER;

    @Override public String toString() { return name().toLowerCase(); }
}
