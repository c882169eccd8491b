// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity with health; alive while not removed and health is above 0. */
public abstract class LivingEntity extends Entity {
    private float health = 20f;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = Math.max(0f, Math.min(h, m_21233_())); }
    public float m_21233_() { return 20f; }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0; }
}
