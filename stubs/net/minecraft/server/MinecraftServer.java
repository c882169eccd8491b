// Stand-in for Minecraft 1.20.1's MinecraftServer: only the members this mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.scores.Scoreboard;

/**
 * The in-process server: the world folder, one overworld, players, scoreboard, game rules, and the
 * world's registries (one structure set: the mod's tower_spawner structure, spread like villages, 34/8).
 */
public class MinecraftServer {
    /** Plain stand-in field: the world folder (saved data goes to its data/ folder). */
    public final Path worldDir;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Scoreboard scoreboard = new Scoreboard();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;

    public MinecraftServer(Path worldDir, long seed) {
        this.worldDir = worldDir;
        ResourceLocation tower = new ResourceLocation("village_recruits", "tower_spawner");
        ResourceKey<Registry<Structure>> structures = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));
        StructureSet set = new StructureSet(
                List.of(new StructureSet.StructureSelectionEntry(new Holder.Reference<>(ResourceKey.m_135785_(structures, tower), new Structure()), 1)),
                new RandomSpreadStructurePlacement(34, 8, 10387312));
        registryAccess.put(Registries.f_256998_, List.of(set)::iterator);
        overworld = new ServerLevel(this, seed);
    }

    public ServerLevel m_129783_() { return overworld; }
    public PlayerList m_6846_() { return playerList; }
    public Scoreboard m_129896_() { return scoreboard; }
    public GameRules m_129900_() { return gameRules; }
    public RegistryAccess m_206579_() { return registryAccess; }

    /** Plain stand-in hook: one server tick (the host posts the Forge tick events around it). */
    public void tick() { overworld.tick(); }
    /** Plain stand-in hook: writes every dirty saved data of every level. */
    public void saveAll() { overworld.m_8895_().saveAll(); }
}
