package com.example.villagerecruits.tanks;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The tanks parked at each village centre and the hull on each centre's
 * assembly line, by centre key. Persisted on the overworld; the server tick
 * loads it before anything reads it.
 */
public class TankStock extends SavedData {

    public static final String DATA_NAME = "village_tanks";

    /** Parked tanks by centre key. */
    public static final Map<Long, Integer> PARKED = new HashMap<>();
    /** Service-clock time the hull in assembly is done, by centre key. */
    public static final Map<Long, Long> ASSEMBLY = new HashMap<>();

    public TankStock() {}

    /** How many tanks stand parked at this centre. */
    public static int at(BlockPos center) {
        return center == null ? 0 : PARKED.getOrDefault(VillageFaction.centerKey(center), 0);
    }

    /** When the hull on this centre's line is done (service clock), or null if none is. */
    public static Long assemblyDoneAt(BlockPos center) {
        return center == null ? null : ASSEMBLY.get(VillageFaction.centerKey(center));
    }

    /** Parks one more tank at the centre. */
    public static void returnHome(ServerLevel level, BlockPos center) {
        TankStock data = get(level);
        PARKED.merge(VillageFaction.centerKey(center), 1, Integer::sum);
        data.m_77762_();
    }

    public static TankStock load(CompoundTag tag) {
        TankStock data = new TankStock();
        PARKED.clear();
        ASSEMBLY.clear();
        ListTag parked = tag.m_128437_("Parked", 10);
        for (int i = 0; i < parked.size(); i++) {
            CompoundTag t = parked.m_128728_(i);
            PARKED.put(key(t), t.m_128451_("n"));
        }
        ListTag line = tag.m_128437_("Assembly", 10);
        for (int i = 0; i < line.size(); i++) {
            CompoundTag t = line.m_128728_(i);
            ASSEMBLY.put(key(t), t.m_128454_("done"));
        }
        return data;
    }

    private static long key(CompoundTag t) {
        return VillageFaction.centerKey(VillageFactionSaveData.readPos(t));
    }

    private static CompoundTag entry(long key) {
        return VillageFactionSaveData.writePos(BlockPos.m_122022_(key));
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag parked = new ListTag();
        for (Map.Entry<Long, Integer> e : PARKED.entrySet()) {
            if (e.getValue() <= 0) continue;
            CompoundTag t = entry(e.getKey());
            t.m_128405_("n", e.getValue());
            parked.add(t);
        }
        tag.m_128365_("Parked", parked);
        ListTag line = new ListTag();
        for (Map.Entry<Long, Long> e : ASSEMBLY.entrySet()) {
            CompoundTag t = entry(e.getKey());
            t.m_128356_("done", e.getValue());
            line.add(t);
        }
        tag.m_128365_("Assembly", line);
        return tag;
    }

    public static TankStock get(ServerLevel level) {
        ServerLevel ow = level.m_7654_().m_129783_();
        return (ow != null ? ow : level).m_8895_().m_164861_(TankStock::load, TankStock::new, DATA_NAME);
    }
}
