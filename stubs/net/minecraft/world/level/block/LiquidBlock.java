// Stand-in for Minecraft 1.20.1's LiquidBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;

/** A fluid source block: no collision, replaceable, holds its fluid. */
public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid) { super(false, true); this.fluid = fluid; }

    /** Plain stand-in accessor: the fluid this block holds. */
    public Fluid fluid() { return fluid; }
}
