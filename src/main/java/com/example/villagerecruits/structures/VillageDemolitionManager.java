package com.example.villagerecruits.structures;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageDemolitionData;
import com.example.villagerecruits.world.VillageChunkLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Demolizione graduale dei villaggi distrutti:
 *
 *  1. lo stato del villaggio sul centro viene azzerato subito;
 *  2. i blocchi protetti attorno al centro vengono rimossi senza drop;
 *  3. le scatole degli edifici vengono rase a colonne, un budget per tick.
 *     Le colonne su chunk non caricati si aspettano fino a STALL_LIMIT tick,
 *     poi si saltano.
 */
public final class VillageDemolitionManager {

    private VillageDemolitionManager() { }

    /** Durata del mantenimento del chunk del centro, rinnovato a ogni tick. */
    private static final long HOLD_TICKS = 200L;

    /** Tick di attesa di un chunk non caricato prima di saltarlo. */
    private static final int STALL_LIMIT = 100;

    /** Azzera lo stato del villaggio e accoda la demolizione del centro. Idempotente. */
    public static void startDemolition(ServerLevel level, BlockPos center, String factionId) {
        if (level == null || center == null) return;
        // I job vivono sull'overworld del server.
        net.minecraft.server.level.ServerLevel overworld =
                level.m_7654_().m_129783_();
        if (overworld == null) overworld = level;
        VillageDemolitionData data = VillageDemolitionData.get(overworld);
        final int cx = center.m_123341_(), cz = center.m_123343_();
        // Job già presente per lo stesso chunk di centro: niente da fare.
        for (VillageDemolitionData.Job j : data.jobs) {
            // Centers are deduplicated by chunk, so any two centers in the same 16x16 chunk (x 33
            // and 47, for example) count as one job.
            if ((j.cx >> 4) == (cx >> 4) && (j.cz >> 4) == (cz >> 4)) return;
        }
        java.util.List<int[]> boxes = VillageFireProtection.worksBoxesForCenter(overworld, center);
        // Lo stato del villaggio si azzera SUBITO, anche con demolizione
        // disattivata o senza scatole.
        wipeVillageState(overworld, center, factionId);
        if (!VRConfig.COMMON.DEMOLITION_ENABLED.get() || boxes.isEmpty()) {
            // The return value is ignored here, so if the center chunk does not pass the check,
            // the markers stay and are never retried.
            clearCenterMarkers(overworld, cx, cz); // nessuna coda da fare: pulizia one-shot
            return;
        }
        VillageDemolitionData.Job job = new VillageDemolitionData.Job(cx, cz, factionId, boxes);
        // Pulizia dei marker subito; se il chunk del centro non è caricato si
        // riprova nel tick.
        job.centerCleared = clearCenterMarkers(overworld, cx, cz);
        data.jobs.add(job);
        data.m_77762_();
        if (com.example.villagerecruits.faction.VillageFactionManager.DEBUG)
            System.out.println("[VR DEBUG] Smantellamento avviato per centro chunk ["
                    + (cx >> 4) + "," + (cz >> 4) + "] (" + boxes.size()
                    + " scatole, fazione " + factionId + ")");
    }
    /**
     * Azzera lo stato di villaggio sul chunk del centro: centri delle fazioni,
     * gruppo di guardia, ownership, piano città, impronta torre, mercanti,
     * comandanti, siti produttivi; infine scioglie le fazioni rimaste vuote.
     * Ogni passo ignora i propri errori.
     */
    private static void wipeVillageState(ServerLevel level, BlockPos center, String factionId) {
        // All matching below is by chunk coordinates, not by exact position.
        final int ccx = center.m_123341_() >> 4, ccz = center.m_123343_() >> 4;
        final long centerKey = com.example.villagerecruits.faction.VillageFaction.centerKey(center);
        var faction = factionId != null
                ? com.example.villagerecruits.faction.VillageFactionManager.getFaction(factionId) : null;

        // 1. Centri principali e additionalCenters nello stesso chunk, sotto il lock.
        boolean removedAny = false;
        synchronized (com.example.villagerecruits.faction.VillageFactionManager.FACTION_LOCK) {
            for (com.example.villagerecruits.faction.VillageFaction f
                    : com.example.villagerecruits.faction.VillageFactionManager.getAllFactions()) {
                if (f == null) continue;
                if (f.center != null) {
                    int fcx = f.center.m_123341_() >> 4, fcz = f.center.m_123343_() >> 4;
                    if (fcx == ccx && fcz == ccz) { f.center = null; removedAny = true; }
                }
                if (f.additionalCenters != null)
                    removedAny |= f.additionalCenters.removeIf(
                            c -> c != null && (c.m_123341_() >> 4) == ccx && (c.m_123343_() >> 4) == ccz);
            }
        }
        if (removedAny) {
            // The save data is only marked outside the lock, and only if a center was removed.
            try { com.example.villagerecruits.data.VillageFactionSaveData.get(level).m_77762_(); }
            catch (Throwable ignored) { }
        }
        // Gruppo di guardia del centro.
        try { dissolveGarrison(level, center, factionId, faction); }
        catch (Throwable ignored) { }

        // 2. Ownership dei centri nello stesso chunk.
        try {
            com.example.villagerecruits.data.VillageCenterOwnershipData own =
                    com.example.villagerecruits.data.VillageCenterOwnershipData.get(level);
            if (own.getAll().keySet().removeIf(c -> c != null
                    && (c.m_123341_() >> 4) == ccx && (c.m_123343_() >> 4) == ccz)) {
                own.m_77762_();
            }
        } catch (Throwable ignored) { }

        // 3. Piano città e impronta torre.
        try {
            com.example.villagerecruits.structures.cityplan.CityPlanManager.remove(level, center);
        } catch (Throwable ignored) { }
        try { com.example.villagerecruits.structures.TowerFootprint.remove(center); }
        catch (Throwable ignored) { }
        // 4. Mercanti del centro.
        try { com.example.villagerecruits.economy.merchant.MerchantData.removeCenter(level, centerKey); }
        catch (Throwable ignored) { }
        // Comandanti del centro.
        try { com.example.villagerecruits.data.CommanderSaveData.removeCenter(level, centerKey); }
        catch (Throwable ignored) { }
        // 5. Siti produttivi nel chunk.
        try { com.example.villagerecruits.structures.production.VillageProductionManager.removeSitesInChunk(level, center); }
        catch (Throwable ignored) { }

        // Fazioni rimaste vuote.
        try { com.example.villagerecruits.faction.VillageFactionManager.cleanupEmptyFactions(level); }
        catch (Throwable ignored) { }
    }

    /** Scioglie il gruppo di guardia del centro: nei villaggi IA i membri
     *  vengono rimossi dal mondo e dalla fazione, altrimenti perdono solo gli
     *  obiettivi di villaggio. Poi il gruppo viene eliminato. */
    private static void dissolveGarrison(ServerLevel level, BlockPos center, String factionId,
                                         com.example.villagerecruits.faction.VillageFaction faction) {
        if (factionId == null) return;
        com.example.villagerecruits.npcgroups.VillageNPCGroupManager.NPCGroup group =
                com.example.villagerecruits.npcgroups.VillageNPCGroupManager.findVillageGroupNear(
                        level, factionId, center, 96.0);
        if (group == null) return;
        boolean aiVillage = com.example.villagerecruits.faction.VillageFactionManager.isAiVillageFaction(factionId);
        // The group is removed under its patrol center when it has one.
        BlockPos groupCenter = group.patrolCenter != null ? group.patrolCenter : center;
        // The loop runs over a copy, so changes to group.members during the loop do not break it.
        for (java.util.UUID id : new java.util.ArrayList<>(group.members)) {
            net.minecraft.world.entity.Entity e = level.m_8791_(id);
            if (aiVillage) {
                if (e instanceof com.talhanation.recruits.entities.AbstractRecruitEntity r) {
                    try { r.m_146870_(); } catch (Throwable ignored) { }
                }
                // The ID leaves the faction even when the entity was not found in the level.
                if (faction != null) faction.recruits.remove(id);
                continue;
            }
            if (e instanceof com.talhanation.recruits.entities.AbstractRecruitEntity r) {
                try {
                    com.example.villagerecruits.npcgroups.VillageNPCGroupManager.removeVillageGoals(r);
                } catch (Throwable ignored) { }
            }
        }
        com.example.villagerecruits.npcgroups.VillageNPCGroupManager
                .removeGroup(level, factionId, groupCenter);
    }

    // ─── Tick ──────────────────────────────────────────────────────────────

    public static void tick(ServerLevel level) {
        VillageDemolitionData data = VillageDemolitionData.get(level);
        if (data.jobs.isEmpty()) return;
        boolean enabled = VRConfig.COMMON.DEMOLITION_ENABLED.get();
        // The budget is at least one column per tick, even when the config value is 0 or negative.
        int budget = Math.max(1, VRConfig.COMMON.DEMOLITION_COLUMNS_PER_TICK.get());

        boolean dirty = false;
        java.util.Iterator<VillageDemolitionData.Job> it = data.jobs.iterator();
        while (it.hasNext()) {
            VillageDemolitionData.Job job = it.next();
            // Turning the config off drops every queued job on the next tick. The jobs do not
            // resume if it is turned back on.
            if (!enabled) { it.remove(); dirty = true; continue; }
            // Tiene caricata l'area del centro finché il job è attivo.
            VillageChunkLoader.hold(level, new BlockPos(job.cx, 64, job.cz), HOLD_TICKS, "demolition");
            boolean done = process(level, job, budget);
            // Progress is marked for saving on every tick while any job exists.
            dirty = true; // avanzamento da persistere
            if (done) it.remove();
        }
        if (dirty) data.m_77762_();
    }

    /** @return true se il job e' completato e va rimosso */
    private static boolean process(ServerLevel level, VillageDemolitionData.Job job, int budget) {
        // Marker di centro: si riprova finché il chunk del centro non è caricato,
        // al massimo STALL_LIMIT tick.
        if (!job.centerCleared) {
            if (clearCenterMarkers(level, job.cx, job.cz)) { job.centerCleared = true; job.stall = 0; }
            else {
                // The stall counter is shared with the column loop, so it is reset to 0 whenever
                // progress is made.
                if (++job.stall < STALL_LIMIT) return false;
                job.centerCleared = true;
                job.stall = 0;
            }
        }
        int did = 0;
        while (did < budget) {
            if (job.boxIndex >= job.boxes.size()) return true; // tutto fatto
            int[] bx = job.boxes.get(job.boxIndex);
            // The box layout follows the indices used here: {minX, minY, minZ, maxX, maxY, maxZ},
            // all inclusive.
            int spanX = bx[3] - bx[0] + 1;
            int spanZ = bx[5] - bx[2] + 1;
            // The product is computed as a long so large boxes cannot overflow int. Example: x
            // 10..14 and z 20..22 give spans 5 and 3, so 15 columns. colIndex 7 gives dx 2 and dz
            // 1, which is column (12, 21).
            long total = (long) spanX * spanZ;
            // Finishing a box moves on to the next one without using up any of the budget.
            if (job.colIndex >= total) { job.boxIndex++; job.colIndex = 0; job.stall = 0; continue; }

            int dx = (int) (job.colIndex % spanX);
            int dz = (int) (job.colIndex / spanX);
            int x = bx[0] + dx, z = bx[2] + dz;
            net.minecraft.world.level.chunk.LevelChunk chunk =
                    level.m_7726_().m_7131_(x >> 4, z >> 4);
            if (chunk == null) {
                // Chunk non caricato: lo si tiene caricato e si aspetta; dopo STALL_LIMIT tick la colonna si salta.
                VillageChunkLoader.hold(level, new BlockPos(x, 64, z), HOLD_TICKS, "demolition");
                // A missing chunk halts the whole job for this tick, not just the column. After
                // STALL_LIMIT tries the column is skipped without being cleared, and skipped
                // columns do not use up the budget.
                if (++job.stall < STALL_LIMIT) return false;
                job.stall = 0;
                job.colIndex++;
                continue;
            }
            job.stall = 0;
            demolishColumn(level, chunk, x, z, bx[1], bx[4]);
            job.colIndex++;
            did++;
        }
        return false;
    }

    private static void demolishColumn(ServerLevel level, net.minecraft.world.level.chunk.LevelChunk chunk,
                                       int x, int z, int y0, int y1) {
        // y0..y1 is clamped to the range given by the two level calls, with the upper bound made
        // inclusive by the -1.
        int lo = Math.max(level.m_141937_(), y0);
        int hi = Math.min(level.m_151558_() - 1, y1);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = lo; y <= hi; y++) {
            pos.m_122178_(x, y, z);
            BlockState s = chunk.m_8055_(pos);
            if (shouldRemove(s)) clearNoDrop(level, pos.m_7949_(), s);
        }
    }

    /** Toglie i blocchi protetti nelle colonne attorno al centro.
     *  @return false se il chunk del centro non è caricato */
    private static boolean clearCenterMarkers(ServerLevel level, int cx, int cz) {
        net.minecraft.world.level.chunk.LevelChunk centerChunk =
                level.m_7726_().m_7131_(cx >> 4, cz >> 4);
        if (centerChunk == null) return false;
        int minY = level.m_141937_(), maxY = level.m_151558_() - 1;
        final int r = 3; // raggio attorno al centro
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // This covers a 7x7 block of columns around the center over the full height. Columns whose
        // chunk is missing are skipped silently.
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            int x = cx + dx, z = cz + dz;
            net.minecraft.world.level.chunk.LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
            if (chunk == null) continue;
            for (int y = minY; y <= maxY; y++) {
                pos.m_122178_(x, y, z);
                BlockState s = chunk.m_8055_(pos);
                if (!s.m_60795_() && RoadProtectedTag.isProtected(s.m_60734_()))
                    clearNoDrop(level, pos.m_7949_(), s);
            }
        }
        // This returns true even when some neighbouring columns were skipped.
        return true;
    }

    /** Blocchi protetti, soffici e qualsiasi blocco non naturale; il terreno
     *  NATURALE resta. */
    private static boolean shouldRemove(BlockState s) {
        if (s.m_60795_()) return false;
        net.minecraft.world.level.block.Block b = s.m_60734_();
        if (RoadProtectedTag.isProtected(b)) return true;
        if (RoadSoftTag.isSoft(b)) return true;
        return !RoadNaturalTag.isNaturalOrModded(b);
    }

    /** Sostituisce il blocco con aria senza drop: i contenitori vengono
     *  svuotati prima (setBlock con flag 35). */
    private static void clearNoDrop(ServerLevel level, BlockPos pos, BlockState s) {
        net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(pos);
        if (be instanceof net.minecraft.world.Container c) {
            try { c.m_6211_(); } catch (Throwable ignored) { }
        }
        level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 35);
    }

    /** Centri con una demolizione in coda. */
    public static java.util.List<BlockPos> reservedCenters(ServerLevel level) {
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        VillageDemolitionData data = VillageDemolitionData.get(level);
        for (VillageDemolitionData.Job j : data.jobs)
            out.add(new BlockPos(j.cx, 64, j.cz)); // y placeholder: solo chunk conta
        return out;
    }
}
