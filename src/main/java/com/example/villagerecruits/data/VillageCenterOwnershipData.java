/*
 * Maps village centre positions to the id of the faction holding each one, in a map the instance
 * owns. load and m_7176_ convert between that map and a list of position compounds, each carrying
 * a "faction" string. Positions use VillageFactionSaveData's writePos/readPos format.
 */
package com.example.villagerecruits.data;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-world record of which faction holds each village centre (it wins over a faction's own list). */
public class VillageCenterOwnershipData extends SavedData {

    public static final String DATA_NAME = "village_center_ownership";

    /**
     * A LinkedHashMap keeps insertion order, so the saved list order matches the order in which
     * owners were put.
     */
    private final Map<BlockPos, String> owners = new LinkedHashMap<>();

    public VillageCenterOwnershipData() {}

    /** Centre -> owning faction id; edit it in place, then mark dirty. */
    public Map<BlockPos, String> getAll() {
        // Returns the live map, not a copy, so edits made through it are what m_7176_ writes.
        return owners;
    }

    public static VillageCenterOwnershipData load(CompoundTag tag) {
        VillageCenterOwnershipData data = new VillageCenterOwnershipData();
        ListTag list = tag.m_128437_("Centers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // If two entries share a position, the later one in the list wins.
            data.owners.put(VillageFactionSaveData.readPos(t), t.m_128461_("faction"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, String> e : owners.entrySet()) {
            CompoundTag t = VillageFactionSaveData.writePos(e.getKey());
            t.m_128359_("faction", e.getValue());
            list.add(t);
        }
        tag.m_128365_("Centers", list);
        return tag;
    }

    public static VillageCenterOwnershipData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                VillageCenterOwnershipData::load, VillageCenterOwnershipData::new, DATA_NAME);
    }
}
