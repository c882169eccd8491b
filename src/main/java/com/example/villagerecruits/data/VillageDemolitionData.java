/*
 * Holds the list of demolition jobs for a level, each with its centre column, an optional faction
 * id, the boxes to clear and its progress through them. m_7176_ flattens each job's boxes into one
 * int array of six values per box, and load cuts that array back into six-int boxes. Progress
 * fields (cleared, box, col, stall) are written and restored as they are, so a job resumes where
 * it stopped.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.VillageDemolitionManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-world queue of {@link VillageDemolitionManager} jobs with their progress. */
public class VillageDemolitionData extends SavedData {

    public static final String DATA_NAME = "village_demolition";

    /** One village being razed: its centre column, the boxes and where the razing stands. */
    public static final class Job {
        public final int cx, cz;
        public final String factionId;
        /** Boxes {minX, minY, minZ, maxX, maxY, maxZ}. */
        public final List<int[]> boxes;
        public boolean centerCleared;
        /**
         * Index into boxes of the box currently being worked.
         */
        public int boxIndex;
        /** Next column of the current box, row by row along x. */
        public long colIndex;
        /** Ticks spent waiting for an unloaded chunk. */
        public int stall;

        public Job(int cx, int cz, String factionId, List<int[]> boxes) {
            this.cx = cx;
            this.cz = cz;
            this.factionId = factionId;
            this.boxes = boxes;
        }
    }

    /**
     * Saved in list order and restored in the same order.
     */
    public final List<Job> jobs = new ArrayList<>();

    public VillageDemolitionData() {}

    public static VillageDemolitionData load(CompoundTag tag) {
        VillageDemolitionData data = new VillageDemolitionData();
        ListTag list = tag.m_128437_("Jobs", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag jt = list.m_128728_(i);
            int[] flat = jt.m_128465_("boxes");
            List<int[]> boxes = new ArrayList<>();
            // Takes six ints per box. The b + 5 < length test drops a trailing partial group, so a
            // 13-int array gives two boxes and the last int is ignored.
            for (int b = 0; b + 5 < flat.length; b += 6) boxes.add(java.util.Arrays.copyOfRange(flat, b, b + 6));
            Job job = new Job(jt.m_128451_("cx"), jt.m_128451_("cz"),
                    jt.m_128441_("faction") ? jt.m_128461_("faction") : null, boxes);
            job.centerCleared = jt.m_128471_("cleared");
            job.boxIndex = jt.m_128451_("box");
            job.colIndex = jt.m_128454_("col");
            job.stall = jt.m_128451_("stall");
            data.jobs.add(job);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Job job : jobs) {
            CompoundTag jt = new CompoundTag();
            jt.m_128405_("cx", job.cx);
            jt.m_128405_("cz", job.cz);
            if (job.factionId != null) jt.m_128359_("faction", job.factionId);
            int[] flat = new int[job.boxes.size() * 6];
            // Copies exactly six ints from each box. A box array shorter than six makes arraycopy
            // throw, so every box must hold its six bounds.
            for (int b = 0; b < job.boxes.size(); b++) System.arraycopy(job.boxes.get(b), 0, flat, b * 6, 6);
            jt.m_128385_("boxes", flat);
            jt.m_128379_("cleared", job.centerCleared);
            jt.m_128405_("box", job.boxIndex);
            jt.m_128356_("col", job.colIndex);
            jt.m_128405_("stall", job.stall);
            list.add(jt);
        }
        tag.m_128365_("Jobs", list);
        return tag;
    }

    public static VillageDemolitionData get(ServerLevel level) {
        // Passes load, the no-argument constructor and DATA_NAME to the level's storage, giving
        // the job queue for that level.
        return level.m_8895_().m_164861_(
                VillageDemolitionData::load, VillageDemolitionData::new, DATA_NAME);
    }
}
