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

    public final List<Pending> pending = new ArrayList<>();

    public VillageExpansionData() {}

    public static VillageExpansionData load(CompoundTag tag) {
        VillageExpansionData data = new VillageExpansionData();
        ListTag list = tag.m_128437_("Pending", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            data.pending.add(new Pending(new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"))));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Pending p : pending) {
            CompoundTag t = new CompoundTag();
            t.m_128405_("x", p.target.m_123341_());
            t.m_128405_("y", p.target.m_123342_());
            t.m_128405_("z", p.target.m_123343_());
            list.add(t);
        }
        tag.m_128365_("Pending", list);
        return tag;
    }

    public static VillageExpansionData get(ServerLevel level) {
        return level.m_8895_().m_164861_(VillageExpansionData::load, VillageExpansionData::new, DATA_NAME);
    }
}
