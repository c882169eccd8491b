// Stand-in for Minecraft 1.20.1's DirectionProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;

/** A property over directions. */
public class DirectionProperty extends EnumProperty<Direction> {
    public DirectionProperty(String name, Iterable<Direction> values) { super(name, list(values)); }

    private static List<Direction> list(Iterable<Direction> values) {
        List<Direction> l = new ArrayList<>();
        values.forEach(l::add);
        return List.copyOf(l);
    }
}
