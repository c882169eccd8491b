// Stand-in for Minecraft 1.20.1's Scoreboard: only the members this mod calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Teams by name, and each scoreboard name's team. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam m_83489_(String name) { return teamsByName.get(name); }
    /** addPlayerTeam: a new team; an existing name is an error, as vanilla. */
    public PlayerTeam m_83492_(String name) {
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(this, name);
        teamsByName.put(name, t);
        return t;
    }
    public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }
    /** addPlayerToTeam: leaves any old team first. */
    public boolean m_6546_(String player, PlayerTeam team) {
        if (m_83500_(player) != null) m_83495_(player);
        teamsByPlayer.put(player, team);
        return team.players.add(player);
    }
    public boolean m_83495_(String player) {
        PlayerTeam t = teamsByPlayer.remove(player);
        if (t == null) return false;
        t.players.remove(player);
        return true;
    }
}
