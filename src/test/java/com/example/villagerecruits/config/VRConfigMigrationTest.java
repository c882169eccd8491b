/*
 * Checks the one-time split of the legacy village_recruits-common.toml into per-area files. A
 * marker that already exists, even one inside the .internal folder, stops the split. Otherwise
 * each section goes to its own file, no file already present is overwritten, and a marker is
 * written.
 */
package com.example.villagerecruits.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VRConfigMigrationTest {
    @TempDir Path root;
    Path vr;

    @BeforeEach
    void legacy() throws Exception {
        FMLPaths.loadAbsolutePaths(root);
        vr = Files.createDirectories(root.resolve("config/village_recruits"));
        // A legacy file with a tanks section, a contracts.board section with a comment above it,
        // and a section no area claims.
        Files.writeString(root.resolve("config/village_recruits-common.toml"),
                "[tanks]\n\tfactoryRequired = false\n# board\n[contracts.board]\n\tboardSize = 7\n[unknown]\n\tx = 1\n");
    }

    @Test
    void markerMovedIntoInternalStillStopsIt() throws Exception {
        // The marker sits only under .internal, not beside the config files.
        Files.createDirectories(vr.resolve(".internal"));
        Files.createFile(vr.resolve(".internal/" + VRConfigMigration.MARKER));
        VRConfigMigration.runOnce();
        assertFalse(Files.exists(vr.resolve("military.toml")));
        // Nothing is split, and no new marker is written at the top level.
        assertFalse(Files.exists(vr.resolve(VRConfigMigration.MARKER)));
    }

    @Test
    void splitsBySectionAndNeverOverwrites() throws Exception {
        // A military.toml already exists, so the tanks section must not replace it.
        Files.writeString(vr.resolve("military.toml"), "mine");
        VRConfigMigration.runOnce();
        assertEquals("mine", Files.readString(vr.resolve("military.toml")));
        // The comment line just above a section travels with it, and the tab indent and final
        // newline are kept.
        assertEquals(String.join("\n", "# board", "[contracts.board]", "\tboardSize = 7", ""),
                Files.readString(vr.resolve("politics.toml")));
        assertTrue(Files.exists(vr.resolve(VRConfigMigration.MARKER)));
        try (var files = Files.list(vr)) {
            assertEquals(3, files.count());   // military, politics, marker: [unknown] is dropped
        }
    }
}
