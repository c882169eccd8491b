// Stand-in for Minecraft 1.20.1's net.minecraft.world.scores.PlayerTeam: only the members this mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;

/** A team on a scoreboard. */
public class PlayerTeam extends Team {
    private final String name;
    final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(Scoreboard scoreboard, String name) { this.name = name; }

    private Component displayName;

    /** getDisplayName: the team's display name (its name unless one was set). */
    public Component m_83364_() { return displayName != null ? displayName : Component.m_237113_(name); }
    /** Plain stand-in setter of the display name. */
    public void setDisplayName(Component name) { displayName = name; }
    @Override public String m_5758_() { return name; }
    @Override public Collection<String> m_6809_() { return players; }
}
