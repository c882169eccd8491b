// Stand-in for Forge 47's net.minecraftforge.fml.ModList: only the members this mod calls.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** The ids of the loaded mods (FMLJavaModLoadingContext.construct adds each @Mod it builds). */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> mods = new LinkedHashSet<>();

    private ModList() {
        mods.add("minecraft");
        mods.add("forge");
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }

    /** Stand-in hook: lists a mod id as loaded. */
    public void add(String modId) {
        mods.add(modId);
    }
}
