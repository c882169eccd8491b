/*
 * Grants a technology to the village faction whose centre is nearest to whoever runs the command.
 * grant matches the name against Technology without regard to case, scans every centre of every
 * faction for the closest one within NEAR blocks of the command's position, and adds the
 * technology to that faction's researched set. The save data is called only after a new technology
 * was really added, so granting one already researched changes nothing.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.technology.Technology;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;

/** {@code /vrtech grant <technology>}: the nearest village faction gets the technology as researched. */
public final class VrTechCommand {
    /** The reach of "nearest", as /vrtanks has it. */
    private static final double NEAR = 128.0;

    private VrTechCommand() {}

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("vrtech")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("grant")
                                .then(Commands.m_82129_("technology", StringArgumentType.word())
                                        .executes(ctx -> grant(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "technology"))))));
    }

    private static int grant(CommandSourceStack src, String name) {
        // equalsIgnoreCase lets any casing of a constant's name match; an unknown name answers
        // with every constant in lower case.
        Technology tech = Arrays.stream(Technology.values())
                .filter(t -> t.name().equalsIgnoreCase(name)).findFirst().orElse(null);
        if (tech == null) {
            src.m_81352_(Component.m_237113_("Unknown technology '" + name + "'. Known: "
                    + Arrays.stream(Technology.values()).map(t -> t.name().toLowerCase(Locale.ROOT)).toList()));
            return 0;
        }
        ServerLevel level = src.m_81372_();
        VillageFactionSaveData data = VillageFactionSaveData.get(level);
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        VillageFaction best = null;
        // Starting at NEAR squared means only a centre strictly closer than 128 blocks can win,
        // and squared distances spare a square root.
        double bestD = NEAR * NEAR;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                double d = c.m_123331_(at);
                // Strict less-than keeps the first faction met when two centres tie.
                if (d < bestD) { bestD = d; best = f; }
            }
        }
        if (best == null) {
            src.m_81352_(Component.m_237113_("No village centre within " + (int) NEAR + " blocks."));
            return 0;
        }
        // Copied into an effectively final local so the message lambdas below can use it.
        String id = best.id;
        // add returns false for a technology already present; that path still returns 1 but skips
        // the save-data call.
        if (!best.researched.add(tech)) {
            src.m_288197_(() -> Component.m_237113_(id + " has already researched " + tech + "."), false);
            return 1;
        }
        data.m_77762_();
        src.m_288197_(() -> Component.m_237113_("Granted " + tech + " to " + id + "."), true);
        return 1;
    }
}
