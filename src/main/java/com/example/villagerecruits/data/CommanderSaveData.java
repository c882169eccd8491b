/*
 * Keeps, for each village centre key, the set of commander UUIDs appointed there, in a map the
 * class itself owns. load rebuilds the map from a flat list of {center, id} entries, and m_7176_
 * flattens it back the same way. get hands both, with DATA_NAME, to the level's storage, which
 * gives back the instance for that level. removeCenter goes through get and calls m_77762_ only
 * when a centre was actually dropped.
 */
package com.example.villagerecruits.data;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-world record of the commanders each village centre has appointed, by centre key. */
public class CommanderSaveData extends SavedData {

    public static final String DATA_NAME = "village_commanders";

    /**
     * Public and mutable. A centre whose set is emptied writes no entries, so it is absent after a
     * reload.
     */
    public final Map<Long, Set<UUID>> commanders = new HashMap<>();

    public CommanderSaveData() {}

    /** Forgets the commanders of a centre. */
    public static void removeCenter(ServerLevel level, long centerKey) {
        CommanderSaveData data = get(level);
        // remove returns null for an unknown centre, so m_77762_ is skipped and nothing changes.
        if (data.commanders.remove(centerKey) != null) data.m_77762_();
    }

    public static CommanderSaveData load(CompoundTag tag) {
        CommanderSaveData data = new CommanderSaveData();
        ListTag list = tag.m_128437_("Commanders", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // Entries are grouped by centre into insertion-ordered sets. A repeated {center, id}
            // pair collapses into one member. For example, entries (5, A), (5, B), (5, A) give {5:
            // [A, B]}.
            data.commanders.computeIfAbsent(t.m_128454_("center"), k -> new LinkedHashSet<>())
                    .add(t.m_128342_("id"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Writes one compound per (centre, commander) pair, which is the shape load groups back
        // together.
        for (Map.Entry<Long, Set<UUID>> e : commanders.entrySet()) {
            for (UUID id : e.getValue()) {
                CompoundTag t = new CompoundTag();
                t.m_128356_("center", e.getKey());
                t.m_128362_("id", id);
                list.add(t);
            }
        }
        tag.m_128365_("Commanders", list);
        return tag;
    }

    public static CommanderSaveData get(ServerLevel level) {
        // Passes load, the no-argument constructor and DATA_NAME to the level's storage. A stored
        // record comes back through load, and a level without one gets an empty instance.
        return level.m_8895_().m_164861_(CommanderSaveData::load, CommanderSaveData::new, DATA_NAME);
    }
}
