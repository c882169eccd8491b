package com.example.villagerecruits;

import com.example.villagerecruits.commands.VrConfigCommand;
import com.example.villagerecruits.commands.VrTanksCommand;
import com.example.villagerecruits.commands.VrTechCommand;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.config.VRConfigMigration;
import com.example.villagerecruits.config.VRConfigTidy;
import com.example.villagerecruits.events.RecruitVillageEvents;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRNetwork;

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
        IEventBus modEventBus = context.getModEventBus();

        // Register blocks, items, and block entities

        // Built-in datapacks — {@link com.example.villagerecruits.world.BuiltinDatapacks}.

        // Tidy config TOML sections before the specs are registered.
        VRConfigTidy.run();

        // Migrate legacy config into the split per-category files.
        VRConfigMigration.runOnce();

        // Register the per-category config files.
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.ECONOMY_SPEC, "village_recruits/economy.toml");
        // All six files are COMMON configs, each kept under its own path inside the
        // village_recruits folder.
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.MILITARY_SPEC, "village_recruits/military.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.POLITICS_SPEC, "village_recruits/politics.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.BUILDING_SPEC, "village_recruits/building.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.GENERAL_SPEC, "village_recruits/general.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.TECHNOLOGY_SPEC, "village_recruits/technology.toml");

        // Register mod networking
        VRNetwork.register();

        // Register event handlers on the Forge bus
        MinecraftForge.EVENT_BUS.register(new RecruitVillageEvents());
        // Register this instance for the server-stopped and command events
        MinecraftForge.EVENT_BUS.register(this);

        System.out.println("[VillageRecruits] Mod initialized.");
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // Runs on every server stop, so faction state is cleared before another world can start in
        // the same game process.
        VillageFactionManager.clearAll();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Register all custom commands
        VrTanksCommand.register(event.getDispatcher());
        VrConfigCommand.register(event.getDispatcher());
        // This command takes the whole event, while the two above take only its dispatcher.
        VrTechCommand.register(event);
    }

}
