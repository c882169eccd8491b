// Stand-in for Minecraft 1.20.1's EntityType: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: how to make one and its size; its id lives in ForgeRegistries.ENTITY_TYPES. */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> f_20461_ = reg("item", new EntityType<>(ItemEntity::new, 0.25f, 0.25f));
    public static final EntityType<Zombie> f_20501_ = reg("zombie", new EntityType<>(Zombie::new, 0.6f, 1.95f));
    public static final EntityType<Player> f_20532_ = reg("player", new EntityType<>(null, 0.6f, 1.8f));

    private final EntityFactory<T> factory;
    /** Plain stand-in fields: the bounding-box width and height. */
    public final float width, height;

    public EntityType(EntityFactory<T> factory, float width, float height) { this.factory = factory; this.width = width; this.height = height; }

    private static <T extends Entity> EntityType<T> reg(String id, EntityType<T> type) {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), type);
        return type;
    }

    /** create: a new entity of this type in the level (not yet added), or null when it cannot be made so. */
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    /**
     * This stub prints the registry id; Minecraft's EntityType prints its description id instead.
     */
    @Override public String toString() { return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this)); }

    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }
}
