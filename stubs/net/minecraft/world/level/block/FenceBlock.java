// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.FenceBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** A fence. */
public class FenceBlock extends Block {
    public FenceBlock() { super(true, false); }
}
