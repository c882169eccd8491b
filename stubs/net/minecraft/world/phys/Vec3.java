// Stand-in for Minecraft 1.20.1's Vec3: only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.Position;

/** An immutable double x/y/z vector. */
public class Vec3 implements Position {
    public final double f_82479_, f_82480_, f_82481_;

    public Vec3(double x, double y, double z) { f_82479_ = x; f_82480_ = y; f_82481_ = z; }

    @Override public double m_7096_() { return f_82479_; }
    @Override public double m_7098_() { return f_82480_; }
    @Override public double m_7094_() { return f_82481_; }

    /**
     * Lacks equals and hashCode, unlike Minecraft, whose vectors with equal coordinates compare
     * equal.
     */
    @Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
