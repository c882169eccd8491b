// Stand-in for Minecraft 1.20.1's FenceGateBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A fence gate (facing). */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    public FenceGateBlock() { super(true); }
}
