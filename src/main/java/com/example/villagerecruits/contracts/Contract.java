package com.example.villagerecruits.contracts;

import com.example.villagerecruits.announce.VillageAnnouncer;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/** One job a village posts on its Noble's board; once accepted it belongs to one player. */
public class Contract {
    public final UUID id;
    public final ContractType type;
    public final String factionId;
    public final long centerKey;
    /** HUNT: the faction of the hunted player. */
    public final String targetFactionId;
    /** SUPPLY_RUN: the material family key; FACTORY_SUPPLY: the item id. */
    public final String resKey;
    public final int goal;
    public final int rewardEmeralds;
    public final int rewardRep;
    /** Game time the posted offer lapses if nobody takes it. */
    public final long offerExpiresAt;
    /** HUNT: the hunted player. */
    public UUID targetPlayer;
    public String targetPlayerName;
    public UUID takenBy;
    public int progress;
    /** NIGHT_WATCH: ticks watched tonight. */
    public int counter;
    /** Game time an accepted contract lapses. */
    public long deadline;

    public Contract(UUID id, ContractType type, String factionId, long centerKey, String targetFactionId,
                    String resKey, int goal, int rewardEmeralds, int rewardRep, long offerExpiresAt) {
        this.id = id;
        this.type = type;
        this.factionId = factionId;
        this.centerKey = centerKey;
        this.targetFactionId = targetFactionId;
        this.resKey = resKey;
        this.goal = goal;
        this.rewardEmeralds = rewardEmeralds;
        this.rewardRep = rewardRep;
        this.offerExpiresAt = offerExpiresAt;
    }

    public boolean isComplete() {
        return progress >= goal;
    }

    public String title() {
        return switch (type) {
            case HUNT -> "Bounty on " + targetPlayerName;
            case NIGHT_WATCH -> "Night watch";
            case SUPPLY_RUN -> "Supply run: " + goal + " " + resKey;
            case FACTORY_SUPPLY -> "Factory supply: " + goal + " " + resKey;
        };
    }

    /** The display name of a faction, as players read it. */
    public static String factionDisplay(ServerLevel level, String factionId) {
        return VillageAnnouncer.factionDisplayName(level, factionId).getString();
    }
}
