package com.example.villagerecruits.diplomacy;

import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import net.minecraft.server.level.ServerLevel;

/** Writes relations into the Recruits diplomacy manager. */
public final class VRDiplomacy {

    private VRDiplomacy() {}

    /** Set {@code x}'s relation to {@code y} and {@code y}'s to {@code x}. */
    public static void setSymmetric(RecruitsDiplomacyManager diplo, String x, String y,
                                    DiplomacyStatus status, ServerLevel level) {
        diplo.setRelation(x, y, status, level);
        diplo.setRelation(y, x, status, level);
    }

    /** Order-insensitive key of a faction pair ("a|b" with a before b). */
    public static String pairKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }
}
