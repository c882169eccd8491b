package com.example.villagerecruits.structures.production;

/** The structures reserved for production sites. */
public final class ProductionStructurePool {

    private ProductionStructurePool() {}

    /** True if {@code structureKey} is the structure of a production subtype. */
    public static boolean isProduction(String structureKey) {
        return ProductionSubtype.ofKey(structureKey) != null;
    }
}
