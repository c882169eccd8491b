// Stand-in for Minecraft 1.20.1's net.minecraft.world.scores.Team: only the members this mod calls.
package net.minecraft.world.scores;

import java.util.Collection;

/** A named group of scoreboard names. */
public abstract class Team {
    public abstract String m_5758_();
    public abstract Collection<String> m_6809_();
}
