package com.example.villagerecruits.structures;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.CityRoadPlanner;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Costruzione automatica delle città delle fazioni, guidata da {@link CityPlanManager}.
 *
 * Ogni fazione agisce una volta ogni {@code BUILD_INTERVAL} tick (con un offset
 * casuale per fazione). Per ogni piano (capitale + centri secondari ammessi) si
 * prende il prossimo lotto costruibile ({@link CityPlan#nextBuildablePlot()}),
 * si sceglie e ridimensiona la struttura tramite
 * {@link WorkerStructureProvider#resolveForRoad}, la si costruisce e si traccia
 * la strada di collegamento con {@link CityRoadPlanner#layConnector}.
 */
@Mod.EventBusSubscriber(modid = "village_recruits", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VillageAutoBuilder {

    /**
     * Azzera lo stato statico del modulo (contatore dei tick e cache delle
     * risoluzioni), così un nuovo mondo nello stesso processo riparte pulito.
     */
    public static void reset() {
        // This also resets the tick phase, so faction offsets line up again from 0.
        tickCounter = 0;
        RESOLVE_CACHE.clear();
    }

    private static int tickCounter = 0;
    private static final int BUILD_INTERVAL = 100;
    private static final boolean DEBUG = false;

    /**
     * Un centro secondario senza piano può pianificare solo se la config lo
     * consente e il centro ha un'impronta torre, oppure se la fazione è di un
     * giocatore.
     */
    public static boolean secondaryMayPlan(net.minecraft.server.level.ServerLevel level,
                                           com.example.villagerecruits.faction.VillageFaction faction, BlockPos center) {
        // With the config off, no secondary center ever gets a new plan.
        if (!com.example.villagerecruits.config.VRConfig.COMMON.SECONDARY_VILLAGES_BUILD.get()) return false;
        // A loading error is ignored and the checks go on.
        try { com.example.villagerecruits.structures.cityplan.CityPlanManager.ensureLoaded(level); } catch (Throwable ignored) {}
        if (com.example.villagerecruits.structures.TowerFootprint.of(center) != null) return true; // villaggio torre
        // Villaggi del GIOCATORE.
        return faction != null
                && com.example.villagerecruits.structures.workers.PlayerBuildConsent.isPlayerFaction(faction.id);
    }

    /** Direzione dal lotto verso il suo punto di collegamento alla strada
     *  (SOUTH se manca uno dei due punti). */
    private static net.minecraft.core.Direction roadDirectionOf(com.example.villagerecruits.structures.cityplan.Plot plot) {
        if (plot.roadConnect == null || plot.anchor == null) return net.minecraft.core.Direction.SOUTH;
        int dx = plot.roadConnect.m_123341_() - plot.anchor.m_123341_();
        int dz = plot.roadConnect.m_123343_() - plot.anchor.m_123343_();
        // Ties go to the x axis. For example, dx 3 and dz -3 gives EAST, and equal points give
        // EAST too.
        if (Math.abs(dx) >= Math.abs(dz)) return dx >= 0 ? net.minecraft.core.Direction.EAST : net.minecraft.core.Direction.WEST;
        return dz >= 0 ? net.minecraft.core.Direction.SOUTH : net.minecraft.core.Direction.NORTH;
    }

    /** Primo worker VERIFICATO (non di produzione) che rientra nel lotto;
     *  se nessuno ci sta, il più piccolo tra quelli trovati. */
    private static WorkerStructureProvider.Chosen resolveAnyVerified(net.minecraft.server.level.ServerLevel level,
                                                                     BlockPos buildPos,
                                                                     net.minecraft.core.Direction roadDir,
                                                                     int plotWidth, int plotDepth) {
        // The budget is the longer plot side, and 0 or less means no limit. For example, a 9x7
        // plot allows a side of up to 9, so an 11x5 structure is only kept as the fallback.
        int budget = Math.max(plotWidth, plotDepth);
        WorkerStructureProvider.Chosen smallest = null;
        for (WorkerStructureProvider.Candidate c : WorkerStructureProvider.candidates(level, buildPos)) {
            if (c.category == WorkerStructureProvider.Category.PRODUCTION) continue; // riservati ai siti
            if (!com.example.villagerecruits.structures.meta.StructureMetaStore.isVerified(c.key)) continue;
            WorkerStructureProvider.Chosen ch = WorkerStructureProvider.resolveForRoad(level, buildPos, c.key, roadDir);
            if (ch == null) continue;
            int side = Math.max(ch.width, ch.depth);
            if (budget <= 0 || side <= budget) return ch;
            // Troppo grande: tiene il più piccolo come ripiego ma continua
            // a cercare un candidato che ci stia davvero.
            if (smallest == null || side < Math.max(smallest.width, smallest.depth)) smallest = ch;
        }
        // This may return a structure larger than the budget, so the caller still runs standsClear
        // on it.
        return smallest;
    }

    /** L'impronta reale + margine, centrata sull'anchor, non pesta altri lotti,
     *  strade o torri del villaggio e resta dentro il confine del mondo. */
    private static boolean standsClear(net.minecraft.server.level.ServerLevel level,
                                       CityPlan plan,
                                       com.example.villagerecruits.structures.cityplan.Plot plot,
                                       WorkerStructureProvider.Chosen ch) {
        if (ch == null || plot == null || plot.anchor == null || plan == null) return false;
        // The footprint is treated as a square of half the longer side. For example, 11x7 gives a
        // half of 5.
        int half = Math.max(ch.width, ch.depth) / 2;
        int ax = plot.anchor.m_123341_(), az = plot.anchor.m_123343_();
        int margin = 2; // aria di passaggio tra edifici
        return !CityPlanManager.overlapsAnyVillagePlot(plan.factionId, plan.center, plot, ax, az, half, margin)
                && !plan.overlapsRoad(ax, az, half, margin)
                && !com.example.villagerecruits.structures.TowerFootprint.overlapsAnyTowerOfVillage(
                        plan.factionId, plan.center, ax, az, half, margin)
                && com.example.villagerecruits.util.VRWorldBorder.areaInside(level, ax, az, half);
    }

    /** L'impronta reale sta nel mezzo-lato del lotto. */
    private static boolean fitsPlot(WorkerStructureProvider.Chosen ch, int maxHalf) {
        if (ch == null) return false;
        if (maxHalf <= 0) return true; // nessun limite dal piano
        // Example: a 9x9 plot gives maxHalf 4, so a 9x9 structure (half 4) fits and a 10x8 one
        // (half 5) does not.
        return (Math.max(ch.width, ch.depth) / 2) <= maxHalf;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in END makes tickCounter advance once per server tick.
        if (event.side.isClient()) return;
        if (event.phase != TickEvent.Phase.END) return;
        tickCounter++;

        ServerLevel level = event.getServer().m_129783_();
        if (level == null) return;
        // The loop runs over an array snapshot, so changes to the faction collection during the
        // loop do not affect it.
        VillageFaction[] all = VillageFactionManager.getAllFactions().toArray(new VillageFaction[0]);
        if (all.length == 0) return;

        for (VillageFaction faction : all) {
            // Solo le fazioni che costruiscono la città da sole.
            if (!VillageFactionManager.autoBuildsCity(faction)) continue;

            // Assegna un offset casuale per distribuire il carico
            if (faction.buildOffset == -1) {
                // The offset is in [0, BUILD_INTERVAL) and -1 means unassigned. A faction with
                // offset 37 acts on ticks 37, 137, 237 and so on, so each faction acts at most
                // once per 100 ticks.
                faction.buildOffset = level.f_46441_.m_188503_(BUILD_INTERVAL);
            }

            // Agisce SOLO nel suo tick assegnato
            if (tickCounter % BUILD_INTERVAL != faction.buildOffset) continue;
            // Self-heal annessioni: centri capitale strappati ad altre fazioni.
            VillageFactionManager.healForeignCenters(level, faction);
            List<CityPlan> plans = new ArrayList<>();
            if (faction.center != null
                    && VillageFactionManager.stillOwnsCenter(level, faction, faction.center)
                    && com.example.villagerecruits.structures.workers.PlayerBuildConsent.allowsBuilding(level, faction, faction.center)) {
                CityPlan cp = CityPlanManager.ensurePlan(level, faction, faction.center);
                if (cp != null) plans.add(cp);
            }
            // Centri secondari: solo con un piano esistente o se possono pianificare.
            if (faction.additionalCenters != null) {
                for (BlockPos sc : faction.additionalCenters) {
                    if (sc == null || !VillageFactionManager.stillOwnsCenter(level, faction, sc)) continue;
                    // A secondary center that already has a plan keeps building even when
                    // secondaryMayPlan would refuse it.
                    if (CityPlanManager.getByCenter(sc) == null && !secondaryMayPlan(level, faction, sc)) continue;
                    if (!com.example.villagerecruits.structures.workers.PlayerBuildConsent.allowsBuilding(level, faction, sc)) continue;
                    CityPlan cp = CityPlanManager.ensurePlan(level, faction, sc);
                    if (cp != null) plans.add(cp);
                }
            }
            // Each plan handles at most one plot per faction turn, and every early continue moves
            // on to the next plan.
            for (CityPlan planRaw : plans) {
            // Riconcilia il piano con la torre reale PRIMA di costruire.
            CityPlan plan = CityPlanManager.reconcileWithTower(level, planRaw);
            // Scarta i lotti fuori dal confine del mondo.
            CityPlanManager.pruneOutOfBorderPlots(level, plan);
            // Prossimo lotto della sequenza del piano (primo non built).
            Plot plot = plan.nextBuildablePlot();
            if (plot == null) continue;

            // Senza cantiere si costruisce solo su lotti in chunk già caricati.
            boolean construction = VRConfig.COMMON.CONSTRUCTION_ENABLED.get();
            // Only outside construction mode is the anchor chunk required to pass this check.
            if (!construction
                    && plot.anchor != null
                    && !level.m_46749_(plot.anchor)) {
                continue;
            }

            // Lavori stradali in corso: si riprova al prossimo giro.
                if (RoadGenScheduler.isBusy() || RoadScheduler.hasPending() || RoadPlacer.isBusy()) continue;
            // Infrastruttura del lotto ancora in preparazione: si riprova al prossimo giro.
            if (CityPlanManager.prepareInfrastructure(level, plan, plot)) continue;

                BlockPos buildPos = plot.anchor;
                // Con il chunk caricato, la Y segue la superficie reale del lotto.
                if (buildPos != null && level.m_7232_(
                        buildPos.m_123341_() >> 4, buildPos.m_123343_() >> 4)) {
                    // The +1 places the base one block above the surface. When the chunk check
                    // fails, the anchor's stored Y is used.
                    int ny = RoadGround
                            .surfaceYNoTrees(level, buildPos.m_123341_(), buildPos.m_123343_()) + 1;
                    buildPos = new BlockPos(buildPos.m_123341_(), ny, buildPos.m_123343_());
                }
                if (buildPos == null) continue;

                // Verifica + ridimensiona alla griglia di questo lotto, con cache per
                // (lotto, strada, struttura): finché strada e struttura non cambiano
                // la risoluzione non si ripete.
                long plotKey = plot.anchor != null ? plot.anchor.m_121878_() : buildPos.m_121878_();
                net.minecraft.core.Direction roadDir = roadDirectionOf(plot);
                CachedResolve cached = RESOLVE_CACHE.get(plotKey);
                WorkerStructureProvider.Chosen chosen;
                // A hit needs both the same road direction and the same structure key.
                // Objects.equals lets a null key match a null key.
                if (cached != null
                        && cached.roadDir == roadDir
                        && java.util.Objects.equals(cached.structureKey, plot.structureKey)) {
                    chosen = cached.chosen;
                } else {
                    chosen = WorkerStructureProvider.resolveForRoad(level, buildPos, plot.structureKey, roadDir);
                }
                // Se l'impronta reale supera il lotto, il lotto si allarga solo se
                // lo spazio attorno è libero; altrimenti si cerca un altro candidato.
                int maxHalf = Math.max(plot.width, plot.depth) / 2;
                // Too big and not clear leads to the verified-fallback search below. The cache
                // entry is dropped so the rejected result is not reused.
                if (chosen != null && plot.anchor != null && !fitsPlot(chosen, maxHalf)) {
                    if (standsClear(level, plan, plot, chosen)) {
                        // plot.width/depth diventano l'impronta REALE.
                        plot.width = chosen.width;
                        plot.depth = chosen.depth;
                        CityPlanManager.setDirty(level);
                    } else {
                        chosen = null;
                        RESOLVE_CACHE.remove(plotKey);
                    }
                }
                if (chosen == null) {
                    chosen = resolveAnyVerified(level, buildPos, roadDir, plot.width, plot.depth);
                    // The fallback must also stand clear, otherwise the plot is dropped below.
                    if (chosen != null && !standsClear(level, plan, plot, chosen)) chosen = null;
                    if (chosen != null) {
                        // The plot takes the fallback's key, so the cache entry stored below
                        // matches on the next turn.
                        plot.structureKey = chosen.key;
                        plot.width = chosen.width;
                        plot.depth = chosen.depth;
                        CityPlanManager.setDirty(level);
                    }
                }
                if (chosen == null) {
                    // Nessuno che ci stia: lotto accantonato, il piano passa oltre.
                    plot.built = true;
                    RESOLVE_CACHE.remove(plotKey);
                    CityPlanManager.setDirty(level);
                    continue;
                }
                // The cached Chosen is the same object later given groundOverride below, so that
                // value stays on it for later turns. If the road chunk check fails on a later
                // turn, the old override is kept.
                RESOLVE_CACHE.put(plotKey, new CachedResolve(plot.structureKey, roadDir, chosen));
                // Quota di base dalla strada di collegamento, se il suo chunk è caricato.
                if (plot.roadConnect != null
                        && level.m_7232_(plot.roadConnect.m_123341_() >> 4, plot.roadConnect.m_123343_() >> 4)) {
                    int roadY = RoadGround
                            .surfaceYNoTrees(level, plot.roadConnect.m_123341_(), plot.roadConnect.m_123343_());
                    // Se la strada sta più di MAX_BUILDING_RISE sopra il terreno
                    // locale, la base si ferma a terreno + MAX_BUILDING_RISE.
                    int rise = VRConfig.COMMON.MAX_BUILDING_RISE.get();
                    int localGround = RoadGround
                            .surfaceYNoTrees(level, plot.anchor.m_123341_(), plot.anchor.m_123343_());
                    // Example: with rise 4, a road at 80 over ground at 70 gives a base of 74,
                    // while a road at 72 gives 72. A road below the ground, such as 65 against 70,
                    // is used as it is.
                    chosen.groundOverride = (roadY - localGround > rise) ? localGround + rise : roadY;
                }
                // Con il cantiere, una struttura che finirebbe in acqua non si
                // costruisce: il lotto viene segnato built e il piano passa oltre.
                if (construction
                        && level.m_7232_(buildPos.m_123341_() >> 4, buildPos.m_123343_() >> 4)
                        && VillageBuilderManager.wouldPlaceInWater(level, faction.id, buildPos, chosen)) {
                    plot.built = true;
                    RESOLVE_CACHE.remove(plotKey);
                    CityPlanManager.setDirty(level);
                    continue;
                }
                boolean built;
                if (construction) {
                    built = WorkerBuildDispatcher.dispatch(level, faction.id, buildPos, chosen);
                } else {
                    built = VillageBuildingManager.tryBuildStructure(level, faction.id, buildPos);
                }
                // The plot stays unbuilt, so nextBuildablePlot offers it again on this faction's
                // next turn.
                if (!built) continue; // NON marcare: lo riproverà il prossimo tick
                // Modalità cantiere: piazzamento ancora in corso, il lotto non è
                // ancora costruito.
                if (construction && VillageBuilderManager.hasPendingInstantJob(faction, buildPos)) continue;

                plot.built = true;
                RESOLVE_CACHE.remove(plotKey);
                // Strada di collegamento del lotto appena costruito.
                if (!plot.roadBuilt && CityRoadPlanner.layConnector(level, plan, plot, chosen)) {
                    plot.roadBuilt = true;
                }
                CityPlanManager.setDirty(level);
            } // fine loop piani (capitale + secondarie)
        }
    }

    /** Cache dell'esito di resolveForRoad per lotto; vale finché la direzione
     *  della strada e la struttura del lotto restano le stesse. */
    private static final java.util.HashMap<Long, CachedResolve> RESOLVE_CACHE = new java.util.HashMap<>();

    private static final class CachedResolve {
        final String structureKey;
        final net.minecraft.core.Direction roadDir;
        final WorkerStructureProvider.Chosen chosen;
        CachedResolve(String structureKey, net.minecraft.core.Direction roadDir,
                      WorkerStructureProvider.Chosen chosen) {
            this.structureKey = structureKey;
            this.roadDir = roadDir;
            this.chosen = chosen;
        }
    }
}
