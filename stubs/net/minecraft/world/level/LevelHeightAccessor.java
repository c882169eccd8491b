// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelHeightAccessor: only the members this mod calls.
package net.minecraft.world.level;

/** The vertical extent of a level. */
public interface LevelHeightAccessor {
    int m_141937_();
    int m_141928_();
    default int m_151558_() { return m_141937_() + m_141928_(); }
}
