// Stand-in for Minecraft 1.20.1's PlayerTeam: only the members this mod calls.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;

/** A team on a scoreboard. */
public class PlayerTeam {
    private final String name;
    final Set<String> players = new LinkedHashSet<>();

    /**
     * Ignores the scoreboard, unlike Minecraft, which keeps it.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) { this.name = name; }

    /** getDisplayName: the team's name as text. */
    public Component m_83364_() { return Component.m_237113_(name); }
    public String m_5758_() { return name; }
}
