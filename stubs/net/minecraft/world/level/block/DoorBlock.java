// Stand-in for Minecraft 1.20.1's DoorBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A two-block door: facing and half. */
public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = new EnumProperty<>("half", DoubleBlockHalf.class);

    public DoorBlock() {
        super(true, false, f_52726_, f_52730_);
        m_49959_(m_49966_().m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }
}
