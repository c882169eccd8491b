package com.example.villagerecruits.events;

import com.example.villagerecruits.assessment.FactionAssessmentManager;
import com.example.villagerecruits.contracts.ContractManager;
import com.example.villagerecruits.data.ContractSaveData;
import com.example.villagerecruits.data.MerchantSaveData;
import com.example.villagerecruits.data.VillageBuilderSaveData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.diplomacy.VillageAutoDiplomacy;
import com.example.villagerecruits.economy.materials.PlayerStorageChest;
import com.example.villagerecruits.economy.materials.VillagePhysicalStock;
import com.example.villagerecruits.network.S2CContractData;
import com.example.villagerecruits.npcgroups.VillageAutoFixer;
import com.example.villagerecruits.structures.DoorwayClearance;
import com.example.villagerecruits.structures.VillageDemolitionManager;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.tanks.TankStock;
import com.example.villagerecruits.world.VillageChunkLoader;
import com.talhanation.recruits.entities.VillagerNobleEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The village world's server tick, and the Noble's contract board on sneak-right-click. */
public class RecruitVillageEvents {

    /** Ticks between two doorway-clearance passes. */
    private static final int DOORWAY_INTERVAL = 20;
    /** Ticks between two diplomacy rounds (each on freshly recomputed assessments). */
    private static final int DIPLOMACY_INTERVAL = 1200;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the end phase, and never on the client.
        if (event.side.isClient() || event.phase != TickEvent.Phase.END) return;
        ServerLevel level = event.getServer().m_129783_();
        if (level == null) return;
        // Each get loads its saved data on first call, so all of it is in place before any ticker
        // below reads it.
        VillageFactionSaveData.get(level);   // the factions are loaded before anything reads them
        PlayerStorageChest.get(level);       // so are the designated chests
        MerchantSaveData.get(level);         // and the merchant settings,
        VillageBuilderSaveData.get(level);   // the builders' jobs,
        VillageProductionManager.Data.get(level); // the production sites
        TankStock.get(level);                // the parked tanks
        ContractSaveData.get(level);         // the contract boards and standing
        CityPlanManager.ensureLoaded(level); // and the city plans
        long now = level.m_46467_();

        // Runs every tick so that a lapsed hold is released within one tick.
        VillageChunkLoader.tick(level);
        // The interval is keyed to world time, not server uptime, so the rounds stay on the same
        // phase across restarts.
        if (now % ContractManager.INTERVAL_TICKS == 0) ContractManager.tick(level);
        if (now % DOORWAY_INTERVAL == 0) DoorwayClearance.tick(level);
        VillageDemolitionManager.tick(level);
        VillageAutoFixer.tick(level);
        VillagePhysicalStock.tick(level);
        if (now % DIPLOMACY_INTERVAL == 0) {
            // The recompute comes first so this diplomacy round works from current assessments.
            FactionAssessmentManager.forceRecompute(level);
            VillageAutoDiplomacy.tick(level);
        }
    }

    /** The chunk holds end before the world is saved. */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Runs before the world saves, so no chunk is written out as forced.
        VillageChunkLoader.releaseAll(event.getServer().m_129783_());
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only a sneaking server player on a Noble opens the board; every other interaction goes
        // on as usual.
        if (!(event.getTarget() instanceof VillagerNobleEntity noble)
                || !(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()) return;
        S2CContractData.send((ServerLevel) player.m_9236_(), player, noble, true);
        // Cancelled so the Noble's normal interaction does not also run.
        event.setCanceled(true);
    }
}
