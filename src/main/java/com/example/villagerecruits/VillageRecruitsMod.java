package com.example.villagerecruits;

import com.example.villagerecruits.claim.PlayerLoginEvacuation;
import com.example.villagerecruits.commands.ClimbTestCommand;
import com.example.villagerecruits.commands.DebugBuildCommand;
import com.example.villagerecruits.commands.DebugCombatCommand;
import com.example.villagerecruits.commands.DebugGroupTpCommand;
import com.example.villagerecruits.commands.DebugRecruitCommand;
import com.example.villagerecruits.commands.ForceAttackCommand;
import com.example.villagerecruits.commands.ForceExpansionCommand;
import com.example.villagerecruits.commands.ForceRebellionCommand;
import com.example.villagerecruits.commands.GivePointsCommand;
import com.example.villagerecruits.commands.JoinAssaultCommand;
import com.example.villagerecruits.commands.JoinDefenseCommand;
import com.example.villagerecruits.commands.SpawnerCommandEvents;
import com.example.villagerecruits.commands.SquadDebugCommand;
import com.example.villagerecruits.commands.VRBoostCommand;
import com.example.villagerecruits.commands.VRBuildConsentCommand;
import com.example.villagerecruits.commands.VRBuildFastCommand;
import com.example.villagerecruits.commands.VRBuildTurboCommand;
import com.example.villagerecruits.commands.VRCentersCommand;
import com.example.villagerecruits.commands.VRTestCommand;
import com.example.villagerecruits.commands.VRVerifyCheckCommand;
import com.example.villagerecruits.commands.VillageCenterCommand;
import com.example.villagerecruits.commands.VillageEconomyCommand;
import com.example.villagerecruits.commands.VillageEvolutionCommand;
import com.example.villagerecruits.commands.VillageLeaderCommand;
import com.example.villagerecruits.commands.VillageStatusCommand;
import com.example.villagerecruits.commands.VillagerStatusCommand;
import com.example.villagerecruits.commands.VrArmoryDiagCommand;
import com.example.villagerecruits.commands.VrAutoSellCommand;
import com.example.villagerecruits.commands.VrBattlesCommand;
import com.example.villagerecruits.commands.VrBuildDiagCommand;
import com.example.villagerecruits.commands.VrCommandersCommand;
import com.example.villagerecruits.commands.VrConfigCommand;
import com.example.villagerecruits.commands.VrContractsCommand;
import com.example.villagerecruits.commands.VrConvoyClearCommand;
import com.example.villagerecruits.commands.VrConvoyCommand;
import com.example.villagerecruits.commands.VrDebugDumpCommand;
import com.example.villagerecruits.commands.VrFactionCommand;
import com.example.villagerecruits.commands.VrFixAnimalCapCommand;
import com.example.villagerecruits.commands.VrFixExpansionDistCommand;
import com.example.villagerecruits.commands.VrIntelCommand;
import com.example.villagerecruits.commands.VrProfilerCommand;
import com.example.villagerecruits.commands.VrPurgeGhostsCommand;
import com.example.villagerecruits.commands.VrSetStorageCommand;
import com.example.villagerecruits.commands.VrSpawnProtectCommand;
import com.example.villagerecruits.commands.VrSpecialCommand;
import com.example.villagerecruits.commands.VrStockCommand;
import com.example.villagerecruits.commands.VrStructureCommand;
import com.example.villagerecruits.commands.VrTanksCommand;
import com.example.villagerecruits.commands.VrTechCommand;
import com.example.villagerecruits.commands.VrVersionCommand;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.config.VRConfigMigration;
import com.example.villagerecruits.config.VRConfigTidy;
import com.example.villagerecruits.diplomacy.EmbargoEventHandler;
import com.example.villagerecruits.diplomacy.PlayerDiplomacyInitiator;
import com.example.villagerecruits.diplomacy.WartimePeaceLock;
import com.example.villagerecruits.events.AnimalCapWarning;
import com.example.villagerecruits.events.DatapackReloadEvents;
import com.example.villagerecruits.events.DatapackVerificationWarning;
import com.example.villagerecruits.events.ExpansionDistanceWarning;
import com.example.villagerecruits.events.ExtraClassesStatusMessage;
import com.example.villagerecruits.events.ModIntegrityStatusMessage;
import com.example.villagerecruits.events.RecruitFallDamageFix;
import com.example.villagerecruits.events.RecruitVillageEvents;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.util.ModIntegrityCheck;
import com.example.villagerecruits.world.BuiltinDatapacks;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(VillageRecruitsMod.MODID)
public class VillageRecruitsMod {
    public static final String MODID = "village_recruits";

    public VillageRecruitsMod(FMLJavaModLoadingContext context) {
        // One-time mod integrity check.
        ModIntegrityCheck.runOnce();
        IEventBus modEventBus = context.getModEventBus();

        // Register blocks, items, and block entities
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);

        // Built-in datapacks — {@link com.example.villagerecruits.world.BuiltinDatapacks}.
        modEventBus.register(BuiltinDatapacks.class);

        // Tidy config TOML sections before the specs are registered.
        VRConfigTidy.run();

        // Migrate legacy config into the split per-category files.
        VRConfigMigration.runOnce();

        // Register the per-category config files.
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.ECONOMY_SPEC, "village_recruits/economy.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.MILITARY_SPEC, "village_recruits/military.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.POLITICS_SPEC, "village_recruits/politics.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.BUILDING_SPEC, "village_recruits/building.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.GENERAL_SPEC, "village_recruits/general.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.TECHNOLOGY_SPEC, "village_recruits/technology.toml");

        // Register mod networking
        VRNetwork.register();

        // Register event handlers on the Forge bus
        MinecraftForge.EVENT_BUS.register(new RecruitVillageEvents());
        MinecraftForge.EVENT_BUS.register(new SpawnerCommandEvents());
        MinecraftForge.EVENT_BUS.register(new com.example.villagerecruits.diplomacy.EmbargoEventHandler());
        MinecraftForge.EVENT_BUS.register(new ExtraClassesStatusMessage());
        MinecraftForge.EVENT_BUS.register(new ModIntegrityStatusMessage());
        MinecraftForge.EVENT_BUS.register(new RecruitFallDamageFix());
        MinecraftForge.EVENT_BUS.register(new DatapackReloadEvents());
        MinecraftForge.EVENT_BUS.register(new DatapackVerificationWarning());
        MinecraftForge.EVENT_BUS.register(new ExpansionDistanceWarning());
        MinecraftForge.EVENT_BUS.register(new AnimalCapWarning());
        MinecraftForge.EVENT_BUS.register(new PlayerLoginEvacuation());
        MinecraftForge.EVENT_BUS.register(new WartimePeaceLock());
        MinecraftForge.EVENT_BUS.register(new PlayerDiplomacyInitiator());
        // Register this instance for the server-stopped and command events
        MinecraftForge.EVENT_BUS.register(this);

        System.out.println("[VillageRecruits] Mod initialized.");
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        VillageFactionManager.clearAll();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Register all custom commands
        VillageCenterCommand.register(event);
        ForceAttackCommand.register(event);
        JoinAssaultCommand.register(event);
        JoinDefenseCommand.register(event);
        VillageLeaderCommand.register(event);
        ForceExpansionCommand.register(event);
        ForceRebellionCommand.register(event);
        DebugRecruitCommand.register(event);
        DebugCombatCommand.register(event);
        VRCentersCommand.register(event.getDispatcher());
        VrVersionCommand.register(event);
        VrPurgeGhostsCommand.register(event);
        VrContractsCommand.register(event);
        VrTanksCommand.register(event.getDispatcher());
        VrConfigCommand.register(event.getDispatcher());
        VrConvoyClearCommand.register(event.getDispatcher());
        VrConvoyCommand.register(event.getDispatcher());
        VrIntelCommand.register(event);
        VrBattlesCommand.register(event);
        VillageEconomyCommand.register(event);
        com.example.villagerecruits.commands.VillageEvolutionCommand.register(event.getDispatcher());
        ClimbTestCommand.register(event);
        DebugGroupTpCommand.register(event);
        DebugBuildCommand.register(event);
        GivePointsCommand.register(event);
        VrStockCommand.register(event);
        VRTestCommand.register(event);
        VRBuildFastCommand.register(event);
        VRBuildTurboCommand.register(event);
        VRVerifyCheckCommand.register(event);
        VRBuildConsentCommand.register(event);
        VrSetStorageCommand.register(event);
        SquadDebugCommand.register(event);
        com.example.villagerecruits.commands.VrBuildDiagCommand.register(event);
        VrCommandersCommand.register(event);
        com.example.villagerecruits.commands.VrProfilerCommand.register(event);
        VrSpawnProtectCommand.register(event);
        VrTechCommand.register(event);
        VrAutoSellCommand.register(event);
        VrDebugDumpCommand.register(event);
        VillagerStatusCommand.register(event);
        VillageStatusCommand.register(event);
        VRBoostCommand.register(event);
        VrSpecialCommand.register(event);
        VrFactionCommand.register(event);
        VrStructureCommand.register(event);
        VrFixExpansionDistCommand.register(event);
        VrFixAnimalCapCommand.register(event);
        VrArmoryDiagCommand.register(event);
    }

}
