// Stand-in for Minecraft 1.20.1's Position: only the members this mod calls.
package net.minecraft.core;

/** A point with double coordinates. */
public interface Position {
    double m_7096_();
    double m_7098_();
    double m_7094_();
}
