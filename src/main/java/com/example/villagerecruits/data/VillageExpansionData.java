/*
 * Stores the list of pending expansion sites for a level, each reduced to a single target
 * position. load and m_7176_ convert the list to and from position compounds in
 * VillageFactionSaveData's x/y/z format, keeping list order.
 */
package com.example.villagerecruits.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-world list of village sites an expansion has picked but not yet founded. */
public class VillageExpansionData extends SavedData {

    public static final String DATA_NAME = "village_expansion";

    /** A site waiting to be founded. */
    public static final class Pending {
        public final BlockPos target;

        public Pending(BlockPos target) {
            this.target = target;
        }
    }

    /**
     * Public and mutable. Its order is preserved across save and load.
     */
    public final List<Pending> pending = new ArrayList<>();

    public VillageExpansionData() {}

    public static VillageExpansionData load(CompoundTag tag) {
        VillageExpansionData data = new VillageExpansionData();
        ListTag list = tag.m_128437_("Pending", 10);
        for (int i = 0; i < list.size(); i++) {
            data.pending.add(new Pending(VillageFactionSaveData.readPos(list.m_128728_(i))));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Each site is only its target position, so anything else on a Pending would not survive a
        // save.
        for (Pending p : pending) list.add(VillageFactionSaveData.writePos(p.target));
        tag.m_128365_("Pending", list);
        return tag;
    }

    public static VillageExpansionData get(ServerLevel level) {
        return level.m_8895_().m_164861_(VillageExpansionData::load, VillageExpansionData::new, DATA_NAME);
    }
}
