// Stand-in for Minecraft 1.20.1's Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Something in the world with an id, a UUID, a position, a box and Forge's persistent data. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private RemovalReason removed;
    private final CompoundTag persistentData = new CompoundTag();
    private boolean sneaking;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    /** Plain stand-in hook: the level sets this when the entity is added. */
    public void setLevel(Level level) { this.level = level; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID id) { uuid = id; }
    public String m_20149_() { return uuid.toString(); }
    public String m_6302_() { return m_20149_(); }
    public CompoundTag getPersistentData() { return persistentData; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public AABB m_20191_() {
        double w = type.width / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }
    public double m_20275_(double ox, double oy, double oz) { double dx = x - ox, dy = y - oy, dz = z - oz; return dx * dx + dy * dy + dz * dz; }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }

    public void m_213846_(Component message) {}

    public boolean m_6144_() { return sneaking; }
    public void m_20260_(boolean sneaking) { this.sneaking = sneaking; }

    /** startRiding: leaves any old vehicle, then rides this one at its position. */
    public boolean m_20329_(Entity v) {
        // No canRide or canAddPassenger check is made here, and the rider goes to the vehicle's
        // exact position, not Minecraft's riding offset.
        if (v == this || v == vehicle) return false;
        m_8127_();
        vehicle = v;
        v.passengers.add(this);
        m_6034_(v.x, v.y, v.z);
        return true;
    }
    public void m_8127_() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }

    public boolean m_6084_() { return removed == null; }
    public boolean m_213877_() { return removed != null; }
    /** remove: marks the entity removed and takes it out of its level. */
    public void m_142687_(RemovalReason reason) {
        // A later call overwrites the reason here; Minecraft keeps the first.
        removed = reason;
        m_20197_().forEach(Entity::m_8127_);
        // The vehicle is left for every reason here; Minecraft leaves it only for KILLED and
        // DISCARDED.
        m_8127_();
        if (level != null) level.removeEntity(this);
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    @Override public String toString() { return getClass().getSimpleName() + "[" + m_6302_() + ", id=" + id + ", " + x + ", " + y + ", " + z + "]"; }

    /** Why an entity left the world. */
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
