/*
 * Resets the mod's config files to their defaults through an operator command. FILES pairs each
 * file name with its spec, and register wires the reset command, with and without the confirm
 * literal, behind permission level 2. reset resolves the name and, unless confirmed, only answers
 * with what it would do. Confirmed, it copies each existing toml into the backup folder, puts
 * every value back to its default through restore and saves the spec. A file whose backup fails is
 * skipped and left as it is.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.config.VRConfigTidy;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * {@code /vrconfig reset <file|all> confirm}: backs a config file up to backups/ and puts every value
 * of it back to its default, live. Without {@code confirm} it only says what it would do.
 */
public final class VrConfigCommand {
    private VrConfigCommand() {}

    private static final Map<String, ForgeConfigSpec> FILES = new LinkedHashMap<>();

    static {
        // specs and names are paired by index, so both arrays must keep the same length and order;
        // that order is also the order "all" resets in.
        ForgeConfigSpec[] specs = {VRConfig.ECONOMY_SPEC, VRConfig.MILITARY_SPEC, VRConfig.POLITICS_SPEC,
                VRConfig.BUILDING_SPEC, VRConfig.GENERAL_SPEC, VRConfig.TECHNOLOGY_SPEC};
        String[] names = {"economy", "military", "politics", "building", "general", "technology"};
        for (int i = 0; i < specs.length; i++) FILES.put(names[i], specs[i]);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("vrconfig")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("file", StringArgumentType.word())
                                        .executes(ctx -> reset(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "file"), false))
                                        .then(Commands.m_82127_("confirm")
                                                .executes(ctx -> reset(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "file"), true))))));
    }

    private static int reset(CommandSourceStack src, String which, boolean confirm) {
        // "all" expands to every key; any other word must match a key exactly, or names stays
        // null.
        List<String> names = which.equals("all") ? List.copyOf(FILES.keySet())
                : FILES.containsKey(which) ? List.of(which) : null;
        if (names == null) {
            src.m_81352_(Component.m_237113_("Unknown config file '" + which + "'. One of: "
                    + String.join(", ", FILES.keySet()) + ", all"));
            return 0;
        }
        // The dry run returns 0, just as an unknown name does.
        if (!confirm) {
            say(src, ChatFormatting.YELLOW, "This would back up " + names + " to " + VRConfigTidy.BACKUP_DIR
                    + "/ and restore the defaults: add 'confirm' to do it.");
            return 0;
        }
        Path dir = FMLPaths.CONFIGDIR.get().resolve("village_recruits");
        // Milliseconds in the stamp keep two resets within one second apart; Files.copy with no
        // options throws when the backup name already exists, which lands in the catch below.
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS"));
        for (String name : names) {
            String file = name + ".toml";
            String backup = VRConfigTidy.BACKUP_DIR + "/" + file + ".bak-" + stamp;
            try {
                if (Files.exists(dir.resolve(file))) {
                    Files.createDirectories(dir.resolve(VRConfigTidy.BACKUP_DIR));
                    Files.copy(dir.resolve(file), dir.resolve(backup));
                } else {
                    // A missing file still gets its defaults restored and saved; only the backup
                    // is left out.
                    backup = null;
                }
            } catch (IOException e) {
                src.m_81352_(Component.m_237113_("Could not back up " + file + " (" + e + "); left unchanged."));
                // Skipping the restore keeps this file's live values as they were.
                continue;
            }
            ForgeConfigSpec spec = FILES.get(name);
            int n = restore(spec.getValues());
            spec.save();
            say(src, ChatFormatting.GREEN, "Reset " + file + ": " + n + " value(s) back to default"
                    + (backup == null ? " (there was no file to back up)." : ", old file kept as " + backup + "."));
        }
        // Counts every requested file, including any skipped because its backup failed.
        return names.size();
    }

    /** Puts every value under {@code values} back to its default; returns how many. */
    private static int restore(UnmodifiableConfig values) {
        int n = 0;
        // Sections recurse and only leaf values are counted: a section with two values and a
        // subsection holding one more gives 3.
        for (Object o : values.valueMap().values()) {
            if (o instanceof UnmodifiableConfig section) n += restore(section);
            else if (o instanceof ForgeConfigSpec.ConfigValue<?> v) { toDefault(v); n++; }
        }
        return n;
    }

    /**
     * The type parameter ties the default's type to the value's, so set accepts it even though the
     * caller only has a wildcard.
     */
    private static <T> void toDefault(ForgeConfigSpec.ConfigValue<T> v) {
        v.set(v.getDefault());
    }

    private static void say(CommandSourceStack src, ChatFormatting colour, String text) {
        src.m_288197_(() -> Component.m_237113_(text).m_130940_(colour), true);
    }
}
