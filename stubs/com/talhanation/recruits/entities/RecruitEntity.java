// Stand-in for the Recruits mod's com.talhanation.recruits.entities.RecruitEntity (recruits:recruit): only the members this mod calls.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The plain foot soldier. */
public class RecruitEntity extends AbstractRecruitEntity {
    public RecruitEntity(EntityType<? extends RecruitEntity> type, Level level) {
        super(type, level);
    }
}
