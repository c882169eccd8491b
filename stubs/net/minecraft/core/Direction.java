// Stand-in for Minecraft 1.20.1's Direction: only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/** The six block faces with their horizontal unit steps. */
public enum Direction {
    DOWN(0, 0), UP(0, 0), NORTH(0, -1), SOUTH(0, 1), WEST(-1, 0), EAST(1, 0);

    private final int dx, dz;
    Direction(int dx, int dz) { this.dx = dx; this.dz = dz; }

    public int m_122429_() { return dx; }
    public int m_122431_() { return dz; }
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    public String m_7912_() { return name().toLowerCase(); }
    @Override public String toString() { return m_7912_(); }

    /** The horizontal and vertical face sets. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)), VERTICAL(List.of(UP, DOWN));
        private final List<Direction> faces;
        Plane(List<Direction> faces) { this.faces = faces; }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
