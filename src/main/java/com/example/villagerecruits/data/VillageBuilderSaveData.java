package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.workers.VillageBuilderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-world persistence for {@link VillageBuilderManager}'s builder records and
 * its worker jobs (main and auxiliary), keyed by position.
 */
public class VillageBuilderSaveData extends SavedData {

    public static final String DATA_NAME = "village_builders";

    /**
     * This object holds no data of its own. It only moves VillageBuilderManager's static maps to
     * and from NBT.
     */
    public VillageBuilderSaveData() {}

    public static VillageBuilderSaveData load(CompoundTag tag) {
        VillageBuilderSaveData data = new VillageBuilderSaveData();

        // Loading replaces the manager's global state. Whatever was in these maps is discarded
        // before the saved entries are added.
        VillageBuilderManager.BUILDERS.clear();
        VillageBuilderManager.WORKER_JOBS.clear();
        VillageBuilderManager.AUX_JOBS.clear();

        // Builders: cx/cy/cz + id / dead
        ListTag builders = tag.m_128437_("Builders", 10);
        for (int i = 0; i < builders.size(); i++) {
            CompoundTag bt = builders.m_128728_(i);
            BlockPos chest = new BlockPos(bt.m_128451_("cx"), bt.m_128451_("cy"), bt.m_128451_("cz"));
            VillageBuilderManager.BuilderRecord rec = new VillageBuilderManager.BuilderRecord();
            if (bt.m_128403_("id")) rec.builderId = bt.m_128342_("id");
            rec.deadSinceTick = bt.m_128454_("dead");
            VillageBuilderManager.BUILDERS.put(chest, rec);
        }

        // Jobs: cx/cy/cz + area + pending items (each ItemStack serialized inline)
        readJobs(tag.m_128437_("Jobs", 10), VillageBuilderManager.WORKER_JOBS, false);
        readJobs(tag.m_128437_("AuxJobs", 10), VillageBuilderManager.AUX_JOBS, true);

        return data;
    }

    /** Serialise one worker job. */
    private static CompoundTag writeJob(BlockPos chest, VillageBuilderManager.WorkerJob job) {
        CompoundTag jt = new CompoundTag();
        jt.m_128405_("cx", chest.m_123341_());
        jt.m_128405_("cy", chest.m_123342_());
        jt.m_128405_("cz", chest.m_123343_());
        if (job.buildAreaId != null) jt.m_128362_("area", job.buildAreaId);
        ListTag pending = new ListTag();
        for (ItemStack s : job.pending) {
            // Null and empty stacks are not saved. readJobs also drops any stack that reads back
            // empty.
            if (s == null || s.m_41619_()) continue;
            pending.add(s.m_41739_(new CompoundTag()));
        }
        jt.m_128365_("pending", pending);
        if (job.structureKey != null) jt.m_128359_("key", job.structureKey);
        if (job.productionSubtype != null) jt.m_128359_("prod", job.productionSubtype);
        if (job.slotPos != null) {
            jt.m_128405_("sx", job.slotPos.m_123341_());
            jt.m_128405_("sy", job.slotPos.m_123342_());
            jt.m_128405_("sz", job.slotPos.m_123343_());
        }
        jt.m_128405_("rot", job.rotationDeg);
        // Integer.MIN_VALUE marks an unset floor, so it is left out of the tag.
        if (job.floorY != Integer.MIN_VALUE) jt.m_128405_("fy", job.floorY);
        return jt;
    }

    /** Deserialize jobs from an NBT list into {@code into}, flagging them {@code aux}. */
    private static void readJobs(ListTag jobs, java.util.Map<BlockPos, VillageBuilderManager.WorkerJob> into,
                                 boolean aux) {
        for (int i = 0; i < jobs.size(); i++) {
            CompoundTag jt = jobs.m_128728_(i);
            BlockPos chest = new BlockPos(jt.m_128451_("cx"), jt.m_128451_("cy"), jt.m_128451_("cz"));
            UUID area = jt.m_128403_("area") ? jt.m_128342_("area") : null;
            List<ItemStack> pending = new ArrayList<>();
            ListTag pl = jt.m_128437_("pending", 10);
            for (int p = 0; p < pl.size(); p++) {
                ItemStack s = ItemStack.m_41712_(pl.m_128728_(p));
                if (!s.m_41619_()) pending.add(s);
            }
            VillageBuilderManager.WorkerJob job = new VillageBuilderManager.WorkerJob(area, pending);
            // The aux flag is never written to the tag. It is restored only from which list the
            // job was read from.
            job.aux = aux;
            if (jt.m_128441_("key"))  job.structureKey = jt.m_128461_("key");
            if (jt.m_128441_("prod")) job.productionSubtype = jt.m_128461_("prod");
            // Only "sx" is checked. writeJob always writes sx, sy and sz together.
            if (jt.m_128441_("sx")) {
                job.slotPos = new BlockPos(jt.m_128451_("sx"), jt.m_128451_("sy"), jt.m_128451_("sz"));
            }
            // writeJob always writes "rot". A tag without it reads as -1 rather than 0.
            job.rotationDeg = jt.m_128441_("rot") ? jt.m_128451_("rot") : -1;
            // A missing "fy" leaves floorY at the job's own default. writeJob omits it when floorY
            // is Integer.MIN_VALUE.
            if (jt.m_128441_("fy")) job.floorY = jt.m_128451_("fy");
            // If two entries share a chest position, the later one wins.
            into.put(chest, job);
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag builders = new ListTag();
        for (java.util.Map.Entry<BlockPos, VillageBuilderManager.BuilderRecord> e
                : VillageBuilderManager.BUILDERS.entrySet()) {
            BlockPos chest = e.getKey();
            VillageBuilderManager.BuilderRecord rec = e.getValue();
            CompoundTag bt = new CompoundTag();
            bt.m_128405_("cx", chest.m_123341_());
            bt.m_128405_("cy", chest.m_123342_());
            bt.m_128405_("cz", chest.m_123343_());
            if (rec.builderId != null) bt.m_128362_("id", rec.builderId);
            bt.m_128356_("dead", rec.deadSinceTick);
            builders.add(bt);
        }
        tag.m_128365_("Builders", builders);

        ListTag jobs = new ListTag();
        for (java.util.Map.Entry<BlockPos, VillageBuilderManager.WorkerJob> e
                : VillageBuilderManager.WORKER_JOBS.entrySet()) {
            jobs.add(writeJob(e.getKey(), e.getValue()));
        }
        ListTag aux = new ListTag();
        for (java.util.Map.Entry<BlockPos, VillageBuilderManager.WorkerJob> e
                : VillageBuilderManager.AUX_JOBS.entrySet()) {
            aux.add(writeJob(e.getKey(), e.getValue()));
        }
        // Each list is stored under its own key, so the order of these puts does not matter to
        // load().
        tag.m_128365_("AuxJobs", aux);
        tag.m_128365_("Jobs", jobs);
        return tag;
    }

    public static VillageBuilderSaveData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                VillageBuilderSaveData::load, VillageBuilderSaveData::new, DATA_NAME);
    }
}
