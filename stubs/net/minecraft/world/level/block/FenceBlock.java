// Stand-in for Minecraft 1.20.1's FenceBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A fence. */
public class FenceBlock extends Block {
    public FenceBlock() { super(true, false); }
}
