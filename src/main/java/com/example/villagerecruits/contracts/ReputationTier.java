package com.example.villagerecruits.contracts;

/** A player's standing with a village, banded into tiers; the contract tier says what work it opens. */
public enum ReputationTier {
    HOSTILE("Hostile", 0xFF5555, 0, Integer.MIN_VALUE),
    NEUTRAL("Neutral", 0xAAAAAA, 1, 0),
    TRUSTED("Trusted", 0x55FF55, 2, 20),
    HONORED("Honored", 0xFFD700, 3, 60);

    private final String display;
    private final int rgb;
    private final int contractTier;
    /** Lowest standing in this tier. */
    private final int from;

    ReputationTier(String display, int rgb, int contractTier, int from) {
        this.display = display;
        this.rgb = rgb;
        this.contractTier = contractTier;
        this.from = from;
    }

    public String display() {
        return display;
    }

    public int rgb() {
        return rgb;
    }

    public int contractTier() {
        return contractTier;
    }

    public static ReputationTier of(int standing) {
        ReputationTier tier = HOSTILE;
        for (ReputationTier t : values()) {
            if (standing >= t.from) {
                tier = t;
            }
        }
        return tier;
    }
}
