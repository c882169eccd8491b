package com.example.villagerecruits.technology;

import com.example.villagerecruits.faction.VillageFaction;

import java.util.HashMap;
import java.util.Map;

/** A village's alarm at enemy armour: raised when enemy tanks are sighted, it stands for a while. */
public final class ArmourAlarm {
    private ArmourAlarm() {}

    /** Game time each faction's alarm was last raised, by faction id. */
    public static final Map<String, Long> RAISED_AT = new HashMap<>();
    /** How long a raised alarm stands, in ticks. */
    private static final long STANDS = 6000;

    /** One line: whether the alarm stands at game time {@code now}, and whether the village can answer armour. */
    public static String describe(VillageFaction faction, long now) {
        Long at = RAISED_AT.get(faction.id);
        if (at == null) return "armour alarm: quiet, never raised";
        long age = now - at;
        if (age >= STANDS) return "armour alarm: quiet, last raised " + age / 20 + "s ago";
        return "armour alarm: RAISED " + age / 20 + "s ago, stands another " + (STANDS - age) / 20 + "s"
                + (TechAccess.isActive(faction, Technology.BATTLE_TANKS) ? "" : " - no Battle Tanks to answer it");
    }
}
