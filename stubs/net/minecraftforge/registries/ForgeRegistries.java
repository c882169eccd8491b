// Stand-in for Forge 47's ForgeRegistries: only the members this mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The block, item and entity-type registries, filled by Blocks, Items and EntityType (and mods' register calls). */
public final class ForgeRegistries {
    private ForgeRegistries() {}

    /** Unknown ids read as air, as Forge's defaulted registries do. */
    public static final IForgeRegistry<Block> BLOCKS = new Impl<>(new ResourceLocation("air"));
    public static final IForgeRegistry<Item> ITEMS = new Impl<>(new ResourceLocation("air"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Impl<>(null);

    /** Makes sure the vanilla entries are registered before the first look-up. */
    private static void boot() {
        Objects.requireNonNull(Blocks.f_50016_);
        Objects.requireNonNull(Items.f_41852_);
        Objects.requireNonNull(EntityType.f_20461_);
    }

    private static final class Impl<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
        private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
        private final ResourceLocation defaultKey;

        Impl(ResourceLocation defaultKey) { this.defaultKey = defaultKey; }

        @Override public V register(ResourceLocation key, V value) {
            if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key);
            byKey.put(key, value);
            byValue.put(value, key);
            return value;
        }
        @Override public ResourceLocation getKey(V value) { boot(); return byValue.get(value); }
        @Override public V getValue(ResourceLocation key) { boot(); V v = byKey.get(key); return v != null || defaultKey == null ? v : byKey.get(defaultKey); }
        @Override public boolean containsKey(ResourceLocation key) { boot(); return byKey.containsKey(key); }
        @Override public Collection<V> getValues() { boot(); return byKey.values(); }
        @Override public Iterator<V> iterator() { return getValues().iterator(); }
    }
}
