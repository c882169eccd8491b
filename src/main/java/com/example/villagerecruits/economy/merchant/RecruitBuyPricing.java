package com.example.villagerecruits.economy.merchant;

import java.util.Map;

/** Default emerald tax a village merchant adds when a player buys a recruit of a given type. */
public final class RecruitBuyPricing {

    private RecruitBuyPricing() {}

    private static final Map<String, Integer> DEFAULT_TAX = Map.of(
            "recruit", 1,
            "recruit_shieldman", 2,
            "bowman", 2,
            "crossbowman", 3,
            "horseman", 4,
            "nomad", 4,
            "captain", 6);

    /** The default tax for a recruit type (1 for a type not listed). */
    public static int defaultTaxFor(String recruitType) {
        return DEFAULT_TAX.getOrDefault(recruitType, 1);
    }
}
