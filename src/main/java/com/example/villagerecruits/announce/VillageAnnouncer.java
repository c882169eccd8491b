package com.example.villagerecruits.announce;

import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

/** Chat announcements about the villages, sent to every player. */
public final class VillageAnnouncer {
    private VillageAnnouncer() {}

    /** Tells everyone that the relation of {@code from} toward {@code to} went from previous to status. */
    public static void announceDiplomacy(ServerLevel level, String from, String to,
                                         DiplomacyStatus previous, DiplomacyStatus status) {
        if (status == previous) return;
        String what = switch (status) {
            case ENEMY -> " declared war on ";
            case ALLY -> " allied with ";
            default -> previous == DiplomacyStatus.ALLY ? " ended its alliance with " : " made peace with ";
        };
        ChatFormatting colour = status == DiplomacyStatus.ENEMY ? ChatFormatting.RED
                : status == DiplomacyStatus.ALLY ? ChatFormatting.GREEN : ChatFormatting.YELLOW;
        Component line = Component.m_237113_("[Diplomacy] ").m_130940_(colour)
                .m_7220_(factionDisplayName(level, from))
                .m_7220_(Component.m_237113_(what))
                .m_7220_(factionDisplayName(level, to));
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) p.m_213846_(line);
    }

    /** The faction's team display name, or its id when it has no team. */
    public static Component factionDisplayName(ServerLevel level, String factionId) {
        PlayerTeam team = level.m_6188_().m_83489_(factionId);
        return team != null ? team.m_83364_() : Component.m_237113_(factionId);
    }
}
