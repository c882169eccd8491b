package com.example.villagerecruits.contracts;

import java.util.Locale;

/** The kinds of work a village posts, each with the standing tier it asks for and its board texts. */
public enum ContractType {
    HUNT(2, "kill", "Kill the marked enemy of the village."),
    NIGHT_WATCH(1, "s on watch", "Keep watch near the village centre through a night."),
    SUPPLY_RUN(1, "delivered", "Bring the village the material it is short of."),
    FACTORY_SUPPLY(2, "delivered", "Stock the crates of the village's tank factory.");

    /** Lowest contract tier of standing that may take this kind. */
    public final int tier;
    /** What the progress counter counts. */
    public final String objective;
    /** The one-line ask shown on the board. */
    public final String ask;

    ContractType(int tier, String objective, String ask) {
        this.tier = tier;
        this.objective = objective;
        this.ask = ask;
    }

    /** Stable lower-case key, as the client compares it. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
