package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.announce.VillageAnnouncer;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player-led factions are asked before the AI changes their relations: such a change is held
 * here and the leader is told, instead of being applied. Pairs of AI villages pass through.
 */
public final class PlayerDiplomacyConsent {

    private PlayerDiplomacyConsent() {}

    /** A held change: {@code a}/{@code b} to {@code status}; if refused, {@code a}/{@code fallbackWith}
     *  to {@code fallback} (both null when there is no fallback). */
    public record Proposal(String a, String b, DiplomacyStatus status,
                           String fallbackWith, DiplomacyStatus fallback, long at) {}

    /** {@link VRDiplomacy#pairKey} -> the change waiting for the leader's answer. */
    public static final Map<String, Proposal> PENDING = new HashMap<>();

    /** True (and the change held) when the pair's move to {@code next} needs a player's consent. */
    public static boolean interceptPair(ServerLevel level, String a, String b, DiplomacyStatus next) {
        return hold(level, new Proposal(a, b, next, null, null, level.m_46467_()));
    }

    /** As {@link #interceptPair}, for a call-to-arms action with its refusal fallback. */
    public static boolean interceptAction(ServerLevel level, String a, String b, DiplomacyStatus status,
                                          String fallbackWith, DiplomacyStatus fallback) {
        return hold(level, new Proposal(a, b, status, fallbackWith, fallback, level.m_46467_()));
    }

    private static boolean hold(ServerLevel level, Proposal p) {
        boolean aiA = VillageFactionManager.isAiVillageFaction(p.a());
        boolean aiB = VillageFactionManager.isAiVillageFaction(p.b());
        if (aiA && aiB) return false;
        PENDING.put(VRDiplomacy.pairKey(p.a(), p.b()), p);
        if (!aiA) tellLeader(level, p.a(), p.b(), p.status());
        if (!aiB) tellLeader(level, p.b(), p.a(), p.status());
        return true;
    }

    private static void tellLeader(ServerLevel level, String factionId, String other, DiplomacyStatus status) {
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        if (f == null || f.leader == null) return;
        ServerPlayer leader = level.m_7654_().m_6846_().m_11259_(f.leader);
        if (leader == null) return;
        leader.m_213846_(Component.m_237113_("[Diplomacy] Your consent is asked: "
                        + status.name().toLowerCase() + " with ")
                .m_7220_(VillageAnnouncer.factionDisplayName(level, other)));
    }
}
