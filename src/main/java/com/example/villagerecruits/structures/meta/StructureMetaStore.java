package com.example.villagerecruits.structures.meta;

import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

/** What is known of each structure key. */
public final class StructureMetaStore {

    private StructureMetaStore() {}

    /** A structure whose footprint is known, so a plot can be sized for it. */
    public static boolean isVerified(String key) {
        return WorkerStructureProvider.candidate(key) != null;
    }
}
