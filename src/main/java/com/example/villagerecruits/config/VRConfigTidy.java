/*
 * Tidies the mod's config folder at startup and never lets a failure escape. run resolves the
 * village_recruits folder under the Forge config directory and hands it to tidy. tidy lists only
 * the folder's direct files once. Dot-named files go to .internal and names containing
 * ".toml.bak-" go to the backups folder, each through move, which leaves a file in place if its
 * target already exists. It then writes the README and logs a count only when something moved.
 */
package com.example.villagerecruits.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Keeps the config folder tidy.
 *
 * Three things:
 *
 *  1. Migration markers (dot-files beside the config) -> .internal/. A marker is what
 *     stops a one-shot migration from running again and overwriting a value.
 *
 *  2. Backups (files named *.toml.bak-*) -> backups/.
 *
 *  3. A README stating which file owns which section, plus the non-obvious behaviours.
 *
 * This is idempotent and never overwrites: a file whose target already exists stays where it is.
 */
public final class VRConfigTidy {
    /**
     * Static-only helper; there are no instances.
     */
    private VRConfigTidy() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The folder every backup goes into. */
    public static final String BACKUP_DIR = "backups";

    /** Every file this mod owns. */
    private static final String[] OWNED = {
            "economy.toml", "military.toml", "politics.toml",
            "building.toml", "general.toml", "technology.toml"};

    /**
     * Catching Throwable here means any failure, even in resolving the Forge config path, becomes
     * a single warning and startup carries on.
     */
    public static void run() {
        try {
            tidy(FMLPaths.CONFIGDIR.get().resolve("village_recruits"));
        } catch (Throwable t) {
            // Never fail startup over tidying.
            LOGGER.warn("[VR] Could not tidy the config folder: {}", t.toString());
        }
    }

    private static void tidy(Path dir) throws IOException {
        // An absent folder, or a plain file at that path, means nothing is moved and no README is
        // written.
        if (!Files.isDirectory(dir)) {
            return;
        }
        // These targets are only resolved here; move creates them on first use, so a folder with
        // nothing to move gets no empty .internal or backups directory.
        Path internal = dir.resolve(".internal");
        Path backups = dir.resolve(BACKUP_DIR);
        int movedMarkers = 0;
        int movedBackups = 0;

        // Only top-level entries are listed, so files already inside .internal or backups are
        // never revisited and a second run moves nothing.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
            for (Path p : files) {
                // This also skips the .internal directory itself, whose name starts with a dot and
                // would otherwise be a candidate to move into itself.
                if (!Files.isRegularFile(p)) {
                    continue;
                }
                String name = p.getFileName().toString();
                // The dot test runs first, so a name like ".general.toml.bak-5" counts as a marker
                // and goes to .internal, not backups.
                if (name.startsWith(".")) {
                    if (move(p, internal.resolve(name))) {
                        movedMarkers++;
                    }
                } else if (name.contains(".toml.bak-")) {
                    if (move(p, backups.resolve(name))) {
                        movedBackups++;
                    }
                }
            }
        }

        writeReadme(dir);

        // Nothing is logged on a run that moved nothing, so repeated starts stay quiet.
        if (movedMarkers > 0 || movedBackups > 0) {
            LOGGER.info("[VR] Tidied config/village_recruits: {} marker(s) -> {}/, {} backup(s) -> {}/",
                    movedMarkers, ".internal", movedBackups, BACKUP_DIR);
        }
    }

    /** Move only if the target is free - never clobber a file that is already in place. */
    private static boolean move(Path from, Path to) {
        try {
            // An occupied target returns false and leaves the source where it is. A duplicate name
            // therefore stays beside the config instead of replacing the copy already filed.
            if (Files.exists(to)) {
                return false;
            }
            Path parent = to.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // With ATOMIC_MOVE, a file system that cannot rename atomically throws instead of
            // copying. That is caught below and the file stays put.
            Files.move(from, to, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The README text uses BACKUP_DIR, so the folder name it describes always matches the one tidy
     * moves backups into.
     */
    private static void writeReadme(Path dir) {
        // Skip the write when an existing README already has the same size.
        String text = "Village Recruits - configuration\n"
                + "================================\n\n"
                + "Six files, split by subject. Every option lives in exactly one of them, under the\n"
                + "[section] named below. If you cannot find a key, search all six for its name: the\n"
                + "section it is in is what decides the file, not what it sounds like it is about.\n\n"
                + "  economy.toml     [economy]  [materials] [equipment] [trade] [merchant]\n"
                + "                   [convoy]   [firearms]  [armory]\n"
                + "                   money, stockpiles, production, the village merchant,\n"
                + "                   auto-sell, convoys, troop equipment and the Armory\n\n"
                + "  military.toml    [attack]   [combat]    [squads]   [movement] [troopmove]\n"
                + "                   [elites]   [rewards]   [intel]    [fog]      [battles]\n"
                + "                   [tanks]\n"
                + "                   war, patrols, commanders, sieges, field battles, scouting,\n"
                + "                   fog of war and the tank factory\n\n"
                + "  politics.toml    [diplomacy] [rebellion] [claims]  [leader]\n"
                + "                   [expansion] [special]   [contracts]\n"
                + "                   alliances and wars, rebellions, village founding and\n"
                + "                   spacing, faction archetypes, the Noble's contract board\n\n"
                + "  building.toml    [roads] [repair] [demolition] [spawnprotect]\n"
                + "                   roads and bridges, the repairman, demolition when a claim\n"
                + "                   is deleted, grief and mob-spawn protection\n\n"
                + "  general.toml     [promotion] [announcements] [travel] [offline] [update]\n"
                + "                   promotions, chat announcements, the offline village model,\n"
                + "                   the update notice\n\n"
                + "  technology.toml  [technology]\n"
                + "                   the tech tree: rates, AI priorities, what is disabled\n\n"
                + "Other things in this folder\n"
                + "---------------------------\n\n"
                + "  .internal/   one empty file per one-shot config migration that has already been\n"
                + "               applied. Deleting one makes that migration RUN AGAIN and overwrite\n"
                + "               the setting it changed, so leave them alone unless that is what you\n"
                + "               want.\n\n"
                + "  " + BACKUP_DIR + "/     copies made by /vrconfig reset, named < file>.toml.bak-<timestamp>.\n"
                + "               Nothing ever deletes these; remove them yourself when you no longer\n"
                + "               want them.\n\n"
                + "Useful to know\n"
                + "--------------\n\n"
                + "  * Changing a DEFAULT in a mod update does not change a file that already exists.\n"
                + "    Forge never rewrites a key your file already has. To take new defaults for a\n"
                + "    whole file:  /vrconfig reset < file> confirm   (it backs the old one up first).\n\n"
                + "  * /vrconfig reset all confirm   resets every file.\n\n"
                + "  * Most values apply live. A few are read once at world load.\n";
        try {
            Path readme = dir.resolve("README.txt");
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // The comparison is in UTF-8 bytes. A README edited by hand to the same byte length is
            // kept, while any change in length makes the next run overwrite it.
            if (Files.exists(readme) && Files.size(readme) == bytes.length) {
                return;
            }
            // With no open options, Files.write creates the file or truncates and replaces an
            // existing one.
            Files.write(readme, bytes);
        } catch (Throwable ignored) {
            // A README is a convenience, not load-bearing.
        }
    }
}
