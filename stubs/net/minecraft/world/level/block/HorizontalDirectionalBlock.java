// Stand-in for Minecraft 1.20.1's HorizontalDirectionalBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** A block facing one of the four horizontal directions. */
public class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty f_54117_ = new DirectionProperty("facing", Direction.Plane.HORIZONTAL);

    protected HorizontalDirectionalBlock(boolean collision, Property<?>... more) { super(collision, false, with(more)); }

    static Property<?>[] with(Property<?>... more) {
        Property<?>[] all = new Property<?>[more.length + 1];
        all[0] = f_54117_;
        System.arraycopy(more, 0, all, 1, more.length);
        return all;
    }
}
