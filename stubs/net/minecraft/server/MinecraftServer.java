// Stand-in for Minecraft 1.20.1's MinecraftServer: only the members this mod calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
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
 * world's registries (the structure sets of the data packs on the classpath).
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
        registryAccess.put(Registries.f_256998_, STRUCTURE_SETS::iterator);
        overworld = new ServerLevel(this, seed);
    }

    /** The classpath's structure sets, read once: every server of this process shares them. */
    private static final List<StructureSet> STRUCTURE_SETS = structureSets();

    /**
     * Plain stand-in: reads every data/&lt;namespace&gt;/worldgen/structure_set/*.json in the classpath's folders,
     * as Minecraft reads data packs; only random-spread placements are kept.
     */
    private static List<StructureSet> structureSets() {
        ResourceKey<Registry<Structure>> structures = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));
        List<StructureSet> sets = new ArrayList<>();
        try {
            for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                if (!"file".equals(url.getProtocol())) continue;
                try (Stream<Path> files = Files.walk(Path.of(url.toURI()))) {
                    for (Path file : files.filter(p -> p.getParent().endsWith("worldgen/structure_set")
                            && p.toString().endsWith(".json")).toList()) {
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        JsonObject placement = json.getAsJsonObject("placement");
                        if (!"minecraft:random_spread".equals(placement.get("type").getAsString())) continue;
                        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
                        for (JsonElement e : json.getAsJsonArray("structures")) {
                            ResourceLocation id = new ResourceLocation(e.getAsJsonObject().get("structure").getAsString());
                            entries.add(new StructureSet.StructureSelectionEntry(new Holder.Reference<>(
                                    ResourceKey.m_135785_(structures, id), new Structure()),
                                    e.getAsJsonObject().get("weight").getAsInt()));
                        }
                        sets.add(new StructureSet(entries, new RandomSpreadStructurePlacement(placement.get("spacing").getAsInt(),
                                placement.get("separation").getAsInt(), placement.get("salt").getAsInt())));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return sets;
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
