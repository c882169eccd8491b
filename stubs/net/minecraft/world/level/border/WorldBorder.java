// Stand-in for Minecraft 1.20.1's WorldBorder: only the members this mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around a centre. */
public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;

    /** setSize: the border's side length. */
    public void m_61917_(double size) { this.size = size; }
    public double m_61955_() { return centerX - size / 2; }
    public double m_61956_() { return centerZ - size / 2; }
    public double m_61957_() { return centerX + size / 2; }
    public double m_61958_() { return centerZ + size / 2; }
    /** isWithinBounds: the block lies inside the border. */
    public boolean m_61937_(BlockPos p) {
        return p.m_123341_() + 1 > m_61955_() && p.m_123341_() < m_61957_() && p.m_123343_() + 1 > m_61956_() && p.m_123343_() < m_61958_();
    }
}
