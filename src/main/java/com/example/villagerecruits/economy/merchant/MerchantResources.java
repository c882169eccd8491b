package com.example.villagerecruits.economy.merchant;

import java.util.Map;

/** The resources a village merchant trades, by key (material families and ore-ledger keys). */
public final class MerchantResources {

    private MerchantResources() {}

    /** A tradeable resource; {@code valueWeight} scales the default units sold per emerald. */
    public static final class Res {
        public final String key;
        public final double valueWeight;

        Res(String key, double valueWeight) {
            this.key = key;
            this.valueWeight = valueWeight;
        }
    }

    private static final Map<String, Res> BY_KEY = Map.of(
            "wood", new Res("wood", 1.0),
            "stone", new Res("stone", 1.0),
            "sand", new Res("sand", 1.0),
            "wool", new Res("wool", 0.5),
            "food_grain", new Res("food_grain", 1.0),
            "food_meat", new Res("food_meat", 0.5),
            "leather", new Res("leather", 0.5),
            "copper_ingot", new Res("copper_ingot", 0.5),
            "iron_ingot", new Res("iron_ingot", 0.25),
            "gold_ingot", new Res("gold_ingot", 0.125));

    /** The resource for a key, or null if the merchant does not trade it. */
    public static Res byKey(String key) {
        return key == null ? null : BY_KEY.get(key);
    }
}
