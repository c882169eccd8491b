/*
 * Splits the legacy single config into the per-section files, once. runOnce stops when the marker
 * exists in the folder or in .internal, or when there is no legacy file. Otherwise split groups
 * the legacy lines by the file FILE_OF gives their top-level section, each group is written only
 * where no file of that name exists yet, and the marker is created. Anything thrown is logged and
 * swallowed.
 */
package com.example.villagerecruits.config;

import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * One-shot split of the legacy single {@code village_recruits-common.toml} into the six files, each
 * [section] going to the file that owns it. A marker dot-file records that it ran (VRConfigTidy may
 * have moved it into .internal/); a target file that already exists is never overwritten.
 */
public final class VRConfigMigration {
    private VRConfigMigration() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String LEGACY = "village_recruits-common.toml";
    public static final String MARKER = ".split-legacy-config";

    /** Top-level section -> owning file, as VRConfigTidy's README lists them. */
    private static final Map<String, String> FILE_OF = new LinkedHashMap<>();

    static {
        // A section missing from these lists maps to no file, and split drops its lines.
        owns("economy.toml", "economy", "materials", "equipment", "trade", "merchant", "convoy", "firearms", "armory");
        owns("military.toml", "attack", "combat", "squads", "movement", "troopmove", "elites", "rewards",
                "intel", "fog", "battles", "tanks");
        owns("politics.toml", "diplomacy", "rebellion", "claims", "leader", "expansion", "special", "contracts");
        owns("building.toml", "roads", "repair", "demolition", "spawnprotect");
        owns("general.toml", "promotion", "announcements", "travel", "offline", "update");
        owns("technology.toml", "technology");
    }

    private static void owns(String file, String... sections) {
        for (String s : sections) FILE_OF.put(s, file);
    }

    public static void runOnce() {
        try {
            Path config = FMLPaths.CONFIGDIR.get();
            Path dir = config.resolve("village_recruits");
            Path legacy = config.resolve(LEGACY);
            // Either marker location counts, so the split does not repeat once VRConfigTidy has
            // moved the marker.
            if (Files.exists(dir.resolve(MARKER)) || Files.exists(dir.resolve(".internal").resolve(MARKER))
                    || !Files.isRegularFile(legacy)) {
                return;
            }
            Map<String, List<String>> out = split(Files.readAllLines(legacy, StandardCharsets.UTF_8));
            Files.createDirectories(dir);
            for (Map.Entry<String, List<String>> e : out.entrySet()) {
                Path target = dir.resolve(e.getKey());
                // A skipped target still lets the marker be written below, so its legacy lines are
                // not offered again.
                if (Files.exists(target)) {
                    LOGGER.info("[VR] Config migration: {} exists already, left as it is", e.getKey());
                    continue;
                }
                Files.write(target, e.getValue(), StandardCharsets.UTF_8);
            }
            Files.createFile(dir.resolve(MARKER));
            LOGGER.info("[VR] Split {} into {} file(s)", LEGACY, out.size());
        } catch (Throwable t) {
            LOGGER.warn("[VR] Could not migrate the legacy config: {}", t.toString());
        }
    }

    /** File -> its lines; comments and blank lines travel with the line after them. Unknown sections are dropped. */
    private static Map<String, List<String>> split(List<String> lines) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        List<String> pending = new ArrayList<>();
        // Stays null until the first known header, so keys above any header are dropped.
        String file = null;
        for (String line : lines) {
            String t = line.trim();
            // Comments and blank lines wait in pending until the next real line decides their
            // file; any at the very end of the legacy file reach no file.
            if (t.isEmpty() || t.startsWith("#")) {
                pending.add(line);
                continue;
            }
            if (t.startsWith("[")) {
                // Strips any run of brackets, so array-of-tables headers work too:
                // "[diplomacy.weights]" gives "diplomacy" and goes to politics.toml.
                String name = t.replaceAll("^\\[+|\\]+$", "").trim();
                int dot = name.indexOf('.');
                file = FILE_OF.get(dot < 0 ? name : name.substring(0, dot));
            }
            if (file != null) {
                List<String> into = out.computeIfAbsent(file, f -> new ArrayList<>());
                into.addAll(pending);
                into.add(line);
            }
            // Cleared on every real line, including lines dropped for an unknown section.
            pending.clear();
        }
        return out;
    }
}
