// Stand-in for Minecraft 1.20.1's net.minecraft.core.MappedRegistry: only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** A registry kept in a map, in registration order. */
public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    /** Plain stand-in hook: adds one entry. */
    public T register(ResourceLocation id, T value) { byId.put(id, value); return value; }

    @Override public ResourceLocation m_7981_(T value) {
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }
    @Override public T m_7745_(ResourceLocation id) { return byId.get(id); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
