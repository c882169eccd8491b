package com.example.villagerecruits.economy.merchant;

import java.util.Map;

/** The resources a village merchant trades, by key (material families and ore-ledger keys). */
public final class MerchantResources {

    private MerchantResources() {}

    /** A tradeable resource; {@code valueWeight} scales the default units sold per emerald. */
    public static final class Res {
        public final double valueWeight;

        Res(double valueWeight) {
            this.valueWeight = valueWeight;
        }
    }

    private static final Map<String, Res> BY_KEY = Map.of(
            "wood", new Res(1.0),
            "stone", new Res(1.0),
            "sand", new Res(1.0),
            "wool", new Res(0.5),
            "food_grain", new Res(1.0),
            "food_meat", new Res(0.5),
            "leather", new Res(0.5),
            "copper_ingot", new Res(0.5),
            "iron_ingot", new Res(0.25),
            "gold_ingot", new Res(0.125));

    /** The resource for a key, or null if the merchant does not trade it. */
    public static Res byKey(String key) {
        return key == null ? null : BY_KEY.get(key);
    }
}
