package com.example.villagerecruits.diplomacy;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/** The peace locks wars carry while an assault is under way. */
public final class AssaultManager {

    private AssaultManager() {}

    /** {@link VRDiplomacy#pairKey} -> game time until which the pair's war cannot end. */
    public static final Map<String, Long> PEACE_LOCKS = new HashMap<>();

    /** True while a peace lock holds between {@code a} and {@code b} at game time {@code now}. */
    public static boolean isPeaceLocked(ServerLevel level, String a, String b, long now) {
        Long until = PEACE_LOCKS.get(VRDiplomacy.pairKey(a, b));
        return until != null && now < until;
    }
}
