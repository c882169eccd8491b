package com.example.villagerecruits.special;

import com.example.villagerecruits.diplomacy.VRDiplomacy;

import java.util.HashMap;
import java.util.Map;

/** Standing goodwill between two factions, apart from their diplomatic status. */
public final class FactionRelations {

    private FactionRelations() {}

    /** {@link VRDiplomacy#pairKey} -> bias: above 0 friendlier, below 0 hostile. */
    public static final Map<String, Double> BIAS = new HashMap<>();

    /** The pair's bias in -1..1 (0 when none is recorded). */
    public static double bias(String a, String b) {
        Double v = BIAS.get(VRDiplomacy.pairKey(a, b));
        return v == null ? 0.0 : Math.max(-1.0, Math.min(1.0, v));
    }
}
