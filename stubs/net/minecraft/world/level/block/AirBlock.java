// Stand-in for Minecraft 1.20.1's AirBlock: only the members this mod calls.
package net.minecraft.world.level.block;

/** Air: no collision, replaceable. */
public class AirBlock extends Block {
    public AirBlock() { super(false, true); }
}
