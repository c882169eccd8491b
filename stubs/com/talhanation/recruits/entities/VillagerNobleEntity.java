// Stand-in for the Recruits mod's com.talhanation.recruits.entities.VillagerNobleEntity (recruits:villager_noble): only the members this mod calls.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The village noble who deals with players. */
public class VillagerNobleEntity extends AbstractRecruitEntity {
    public VillagerNobleEntity(EntityType<? extends VillagerNobleEntity> type, Level level) {
        super(type, level);
    }
}
