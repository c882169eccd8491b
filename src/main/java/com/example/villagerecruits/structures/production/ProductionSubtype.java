package com.example.villagerecruits.structures.production;

import java.util.Locale;

/** The kinds of production building a village can have, each with the structure it is built from. */
public enum ProductionSubtype {
    TANK_FACTORY("production_tank_factory");

    /** Key of the structure this subtype is built from. */
    public final String structureKey;

    ProductionSubtype(String structureKey) {
        this.structureKey = structureKey;
    }

    /** The subtype as a plot or a builder job records it. */
    public String metaSubtype() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The subtype built from structure {@code key}, or null if it is no production structure. */
    public static ProductionSubtype ofKey(String key) {
        for (ProductionSubtype s : values()) if (s.structureKey.equals(key)) return s;
        return null;
    }
}
