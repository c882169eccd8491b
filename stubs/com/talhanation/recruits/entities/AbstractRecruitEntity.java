// Stand-in for the Recruits mod's com.talhanation.recruits.entities.AbstractRecruitEntity: only the members this mod calls.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import java.util.Optional;
import java.util.UUID;

/** A hireable soldier: free until a player owns it; may belong to a group. Its team is its scoreboard entry. */
public abstract class AbstractRecruitEntity extends PathfinderMob {
    private boolean owned;
    private UUID owner;
    private UUID group;

    protected AbstractRecruitEntity(EntityType<? extends AbstractRecruitEntity> type, Level level) {
        super(type, level);
    }

    public boolean getIsOwned() { return owned; }
    public void setIsOwned(boolean owned) { this.owned = owned; }

    /** The owning player's UUID, or null for a free recruit. */
    public UUID getOwnerUUID() { return owner; }
    public void setOwnerUUID(Optional<UUID> id) { owner = id.orElse(null); }

    public Optional<UUID> getGroupUUID() { return Optional.ofNullable(group); }
    public void setGroupUUID(UUID group) { this.group = group; }
}
