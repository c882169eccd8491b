/*
 * Registers an operator command tree rooted at "vrtanks" whose branches report tank status, spawn
 * or park a debug tank, remove deployments, tag a tank factory plot and list or clear factory
 * guard posts. Most handlers first find the faction and the village centre nearest the command
 * source with nearestFaction and nearestCenter, which make the same scan over every centre of
 * every faction within NEAR blocks. They then read or change state held by the tank, production,
 * technology and city-plan managers. factory is the one handler that edits a city plan: it picks
 * an unbuilt plot, steps its anchor away from its road until the factory footprint fits, retags
 * the plot and marks the plan data dirty. Handlers return 1 when they act or report and 0 when
 * they refuse, except clear, which returns its removal count.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.assessment.FactionAssessment;
import com.example.villagerecruits.assessment.FactionAssessmentManager;
import com.example.villagerecruits.assessment.TankThreat;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageCenterCluster;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.ProductionSiteGeometry;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;
import com.example.villagerecruits.tanks.FactoryGuards;
import com.example.villagerecruits.tanks.TankBridge;
import com.example.villagerecruits.tanks.TankFactoryCrew;
import com.example.villagerecruits.tanks.TankMagazine;
import com.example.villagerecruits.tanks.TankManager;
import com.example.villagerecruits.tanks.TankStock;
import com.example.villagerecruits.technology.ArmourAlarm;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;
import com.example.villagerecruits.util.VRWorldBorder;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Operator commands for Battle Tanks: status, debug spawning and parking,
 * tagging a tank factory plot, and the factory's guard posts.
 */
public final class VrTanksCommand {
    /**
     * Search radius in blocks; it is always compared squared (NEAR * NEAR) against squared
     * distances, never against a plain distance.
     */
    private static final double NEAR = 128.0;
    /**
     * Extra blocks factory may step a plot beyond the size difference, in steps of 2: 0, 2, ...,
     * 24 gives 13 placements tried per plot.
     */
    private static final int FACTORY_MAX_PUSH = 24;

    /**
     * Static handlers only; no instances.
     */
    private VrTanksCommand() {}

    /**
     * Every branch shares the root's requirement check. A bare /vrtanks runs status, and "clear"
     * nested under "posts" makes "posts" list and "posts clear" pass true.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("vrtanks")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> status(ctx.getSource()))
                        .then(Commands.m_82127_("spawn").executes(ctx -> spawn(ctx.getSource())))
                        .then(Commands.m_82127_("build").executes(ctx -> build(ctx.getSource())))
                        .then(Commands.m_82127_("clear").executes(ctx -> clear(ctx.getSource())))
                        .then(Commands.m_82127_("factory").executes(ctx -> factory(ctx.getSource())))
                        .then(Commands.m_82127_("posts")
                                .executes(ctx -> posts(ctx.getSource(), false))
                                .then(Commands.m_82127_("clear")
                                        .executes(ctx -> posts(ctx.getSource(), true)))));
    }

    /**
     * The global tank diagnosis and last deploy decision print before the village lookup, so they
     * appear even when no village is near; only that lookup failing returns 0.
     */
    private static int status(CommandSourceStack src) {
        line(src, ChatFormatting.GOLD, "=== tanks ===");
        line(src, ChatFormatting.GRAY, TankManager.diagnose());
        line(src, ChatFormatting.YELLOW, "last deploy decision: " + TankManager.lastRefusal());

        VillageFaction f = nearestFaction(src);
        BlockPos center = nearestCenter(src);
        // Both are needed: the faction drives the research, magazine, threat and assessment lines,
        // the centre the parked stock and assembly timer.
        if (f == null || center == null) {
            line(src, ChatFormatting.YELLOW, "No village faction within " + (int) NEAR + " blocks.");
            return 0;
        }
        boolean teched = TechAccess.isActive(f, Technology.BATTLE_TANKS);
        line(src, ChatFormatting.AQUA, "nearest: " + f.id + " @ "
                + center.m_123341_() + "," + center.m_123343_());
        line(src, teched ? ChatFormatting.GREEN : ChatFormatting.RED,
                "  Battle Tanks researched: " + teched);
        line(src, ChatFormatting.WHITE,
                "  parked here: " + TankStock.at(center));
        Long asm = TankStock.assemblyDoneAt(center);
        if (asm != null) {
            // Ticks left are clamped at zero, shown as seconds at 20 per second and as days at
            // 24000 per day; 12000 left prints 600s and 0.50 in-game days.
            long left = Math.max(0, asm - TankFactoryCrew.serviceClock(src.m_81372_()));
            line(src, ChatFormatting.WHITE, "  hull on the line: ready in " + (left / 20) + "s"
                    + " of day-clock time (" + String.format("%.2f", left / 24000.0) + " in-game days)");
        } else {
            line(src, ChatFormatting.GRAY, "  hull on the line: nothing under way");
        }
        line(src, ChatFormatting.WHITE,
                "  " + TankMagazine.describe(src.m_81372_(), f));
        // Every tank factory site of this faction is listed, wherever it is; there is no distance
        // filter here.
        for (VillageProductionManager.Site fs : VillageProductionManager.allSites()) {
            if (fs == null || fs.subtype != ProductionSubtype.TANK_FACTORY || !f.id.equals(fs.factionId)) continue;
            line(src, ChatFormatting.WHITE, "  "
                    + TankFactoryCrew.describe(fs, TankFactoryCrew.serviceClock(src.m_81372_())));
            for (String guardLine : FactoryGuards.describe(src.m_81372_(), fs, f).split("\n")) {
                line(src, ChatFormatting.WHITE, "  " + guardLine);
            }
            // Show the door's verdict for every player standing in the building.
            int reach = Math.max(8,
                    ProductionSiteGeometry.footprintSide(src.m_81372_(), fs.anchor, fs.structureKey) / 2);
            boolean anyone = false;
            for (ServerPlayer p : src.m_81372_().m_6907_()) {
                if (Math.abs(p.m_146903_() - fs.anchor.m_123341_()) <= reach
                        && Math.abs(p.m_146907_() - fs.anchor.m_123343_()) <= reach
                        && Math.abs(p.m_146904_() - fs.anchor.m_123342_()) <= 12) {
                    anyone = true;
                    line(src, ChatFormatting.AQUA, "  " + p.m_36316_().getName()
                            + ": " + FactoryGuards.explainAccess(p, f));
                }
            }
            // Printed once per factory when no player stood inside its box.
            if (!anyone) line(src, ChatFormatting.GRAY,
                    "  nobody inside the building - stand in it to see the door's verdict");
        }
        line(src, ChatFormatting.WHITE,
                "  " + TankThreat.describe(f));
        line(src, ChatFormatting.WHITE,
                "  " + ArmourAlarm.describe(f, src.m_81372_().m_46467_()));
        // Recompute first so the assessment shown is the current one.
        FactionAssessmentManager.forceRecompute(src.m_81372_());
        // May be null when the faction has no assessment, in which case the assessment line is
        // skipped.
        FactionAssessment a = FactionAssessmentManager.get(f.id);
        if (a != null) {
            line(src, ChatFormatting.GRAY, String.format(
                    "  assessment (recomputed now): strength %.1f (of which armour %.1f), threat %.1f",
                    a.militaryStrength, a.tankStrength, a.threatLevel));
        }
        // Checked last, so this warning follows the full report rather than replacing it.
        if (!TankBridge.available()) {
            line(src, ChatFormatting.RED,
                    "  Laendli Transportation is not usable: no tanks can exist at all.");
        }
        return 1;
    }

    /**
     * Refuses in a fixed order: no nearby faction, no vehicle bridge, no research; no city plan or
     * factory is needed for a debug spawn.
     */
    private static int spawn(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();
        VillageFaction f = nearestFaction(src);
        if (f == null) {
            src.m_81352_(Component.m_237113_("No village faction within " + (int) NEAR + " blocks to crew it."));
            return 0;
        }
        if (!TankBridge.available()) {
            src.m_81352_(Component.m_237113_(
                    "Laendli Transportation is not usable - there is no vehicle to spawn."));
            return 0;
        }
        // Only the research gates a debug spawn.
        if (!TechAccess.isActive(f, Technology.BATTLE_TANKS)) {
            src.m_81352_(Component.m_237113_(f.id + " has not researched Battle Tanks."
                    + " /vrtech is how to grant it."));
            return 0;
        }
        // The tank goes down at the block containing the source's exact position.
        BlockPos at = BlockPos.m_274446_(src.m_81371_());
        // On failure the bridge's own description is appended so the reason for refusal is
        // visible.
        if (!TankManager.debugDeploy(level, f, at)) {
            src.m_81352_(Component.m_237113_("Could not put a tank down here. "
                    + TankBridge.describe()));
            return 0;
        }
        line(src, ChatFormatting.GREEN, "Spawned a tank and its Crewmember for "
                + f.id + ". It answers to no battle: /vrtanks clear removes it.");
        return 1;
    }

    /**
     * The first reason {@code at} cannot hold a factory footprint of the given
     * half-size, or null if it can: a road, a neighbouring plot, the centre
     * tower or the world border, with 2 blocks of margin.
     */
    private static String factoryBlockedAt(ServerLevel level, CityPlan plan,
                                           Plot self, BlockPos at, int half) {
        // The margin applies to the road, plot and tower checks; the border check gets only the
        // half-size. The first failing check wins, so a road is reported before a neighbour, tower
        // or border.
        final int margin = 2;
        if (plan.overlapsRoad(at.m_123341_(), at.m_123343_(), half, margin)) return "a road in the way";
        // self is passed so the plot being retagged does not count as its own neighbour.
        if (CityPlanManager.overlapsAnyVillagePlot(
                plan.factionId, plan.center, self, at.m_123341_(), at.m_123343_(), half, margin))
            return "the building next door in the way";
        if (TowerFootprint.overlapsAnyTowerOfVillage(
                plan.factionId, plan.center, at.m_123341_(), at.m_123343_(), half, margin))
            return "the centre tower in the way";
        if (!VRWorldBorder.areaInside(level, at.m_123341_(), at.m_123343_(), half))
            return "the world border in the way";
        return null;
    }

    /** Step the anchor away from the road it was measured from, by {@code by}
        blocks, along the axis on which the anchor and the road differ most. */
    private static BlockPos pushAwayFromRoad(Plot plot, int by) {
        // A null anchor or road point, or a step of zero or less, leaves the anchor where it is; a
        // plot already wider than the factory therefore does not move until the step turns
        // positive.
        if (plot.anchor == null || plot.roadConnect == null || by <= 0) return plot.anchor;
        // signum gives the unit direction away from the road on each axis.
        int dx = Integer.signum(plot.anchor.m_123341_() - plot.roadConnect.m_123341_());
        int dz = Integer.signum(plot.anchor.m_123343_() - plot.roadConnect.m_123343_());
        // An anchor sitting on its road point has no direction to move in.
        if (dx == 0 && dz == 0) return plot.anchor;
        // Move only along the axis the anchor is already dominated by, so the
        // plot stays in line with the street rather than sliding diagonally.
        if (Math.abs(plot.anchor.m_123341_() - plot.roadConnect.m_123341_())
                >= Math.abs(plot.anchor.m_123343_() - plot.roadConnect.m_123343_())) {
            // Ties go to the x axis. Anchor (10,5), road (4,3): 6 >= 2, so it moves along +x, and
            // by 4 gives (14,5).
            dz = 0;
        } else {
            dx = 0;
        }
        // Height is kept; only x or z changes.
        return plot.anchor.m_7918_(dx * by, 0, dz * by);
    }

    /**
     * Despite its name, this parks a free tank rather than building one; the bridge is not
     * checked, and a missing research only adds a warning while the command still returns 1.
     */
    private static int build(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();
        VillageFaction f = nearestFaction(src);
        BlockPos center = nearestCenter(src);
        if (f == null || center == null) {
            src.m_81352_(Component.m_237113_("No village within " + (int) NEAR + " blocks."));
            return 0;
        }
        // Park a free tank at the nearest village centre.
        TankStock.returnHome(level, center);
        // The count is read after returnHome, so it already includes the tank just parked.
        line(src, ChatFormatting.GREEN, "Parked a tank at " + center.m_123341_() + ","
                + center.m_123343_() + " (now " + TankStock.at(center) + ") for "
                + f.id + ". Free - this is a debug command.");
        if (!TechAccess.isActive(f, Technology.BATTLE_TANKS)) {
            line(src, ChatFormatting.YELLOW, "  WARNING: " + f.id + " has NOT researched"
                    + " Battle Tanks, so these will never leave the shed."
                    + " /vrtech is how to grant it.");
        }
        return 1;
    }

    /**
     * Refuses in order: no nearby village, no vehicle bridge, no research, no city plan. An
     * existing factory returns 1 with a notice, since there is nothing to do.
     */
    private static int factory(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();
        VillageFaction f = nearestFaction(src);
        BlockPos center = nearestCenter(src);
        if (f == null || center == null) {
            src.m_81352_(Component.m_237113_("No village faction within " + (int) NEAR + " blocks."));
            return 0;
        }
        if (!TankBridge.available()) {
            src.m_81352_(Component.m_237113_(
                    "Laendli Transportation is not usable: no tanks exist."));
            return 0;
        }
        if (!TechAccess.isActive(f, Technology.BATTLE_TANKS)) {
            src.m_81352_(Component.m_237113_(f.id
                    + " has not researched Battle Tanks."));
            return 0;
        }
        CityPlan plan = CityPlanManager.getByCenter(center);
        if (plan == null) {
            src.m_81352_(Component.m_237113_(
                    "That village has no city plan yet - it has not started building."));
            return 0;
        }
        // One tank factory per village; one of the village's plots gives up its slot.
        String key = ProductionSubtype.TANK_FACTORY.structureKey;
        String sub = ProductionSubtype.TANK_FACTORY.metaSubtype();
        // One per VILLAGE, not per centre: a merged village has several plans,
        // and a factory planned under another of them counts too.
        List<Plot> villagePlots = new ArrayList<>(plan.plots);
        for (BlockPos vc : VillageCenterCluster.centersOfVillage(f, center)) {
            // The nearest centre's plots are already in the list; the sib != plan test stops a
            // plan shared by two centres being added twice.
            if (vc == null || vc.equals(center)) continue;
            CityPlan sib = CityPlanManager.getByCenter(vc);
            if (sib != null && sib != plan) villagePlots.addAll(sib.plots);
        }
        for (Plot p : villagePlots) {
            // Matches a factory already built or only planned, in any plan of the village.
            if (key.equals(p.structureKey)) {
                line(src, ChatFormatting.YELLOW, "That village "
                        + (p.built ? "already has" : "is already going to build")
                        + " a tank factory at " + p.anchor.m_123341_() + ","
                        + p.anchor.m_123343_() + ". One per village.");
                return 1;
            }
        }
        // Also look at the factory sites in the world, which include factories
        // that have no plot.
        for (VillageProductionManager.Site site : VillageProductionManager.allSites()) {
            if (site == null || site.anchor == null || site.subtype != ProductionSubtype.TANK_FACTORY
                    || !f.id.equals(site.factionId)) continue;
            // A site within 160 blocks of the centre belongs to this village.
            if (site.anchor.m_123331_(center) > 160.0 * 160.0) continue;
            line(src, ChatFormatting.YELLOW, "That village already has a tank factory"
                    + " at " + site.anchor.m_123341_() + "," + site.anchor.m_123343_() + ". One per village.");
            return 1;
        }

        // Take the first unbuilt plot, by priority, that can actually hold the
        // factory's footprint, and tag that.
        List<Plot> candidates = new ArrayList<>();
        // Candidates come only from the nearest centre's plan, not from sibling plans, and must be
        // unbuilt and anchored.
        for (Plot p : plan.plots) {
            if (!p.built && p.anchor != null) candidates.add(p);
        }
        if (candidates.isEmpty()) {
            src.m_81352_(Component.m_237113_(
                    "Every plot in that village is already built - nothing left to re-tag."
                            + " Let it grow, or use a younger village."));
            return 0;
        }
        // Lowest priority value first; List.sort is stable, so equal priorities keep plan order.
        candidates.sort(Comparator.comparingInt(p -> p.priority));
        // The footprint of what we are about to put there.
        WorkerStructureProvider.Chosen chosen =
                WorkerStructureProvider.resolveKey(level, candidates.get(0).anchor, key);
        if (chosen == null) {
            src.m_81352_(Component.m_237113_("The tank factory structure could not be loaded"
                    + " - nothing was changed."));
            return 0;
        }
        // Half of the larger side: a 20 by 31 structure gives 15.
        int newHalf = Math.max(chosen.width, chosen.depth) / 2;
        // Step each plot's anchor back from its street, two blocks at a time,
        // until the factory footprint fits clear.
        Plot target = null;
        BlockPos moved = null;
        String firstProblem = null;
        for (Plot p : candidates) {
            // The step starts at the size difference: an 11 by 11 plot (half 5) against half 15
            // tries steps 10, 12, ... up to 34.
            int half = Math.max(p.width, p.depth) / 2;
            for (int extra = 0; extra <= FACTORY_MAX_PUSH; extra += 2) {
                BlockPos at = pushAwayFromRoad(p, (newHalf - half) + extra);
                String why = factoryBlockedAt(level, plan, p, at, newHalf);
                if (why == null) {
                    target = p;
                    moved = at;
                    break;
                }
                // Only the very first failure, from the first candidate's unmoved try, is kept for
                // the message.
                if (firstProblem == null) firstProblem = why;
            }
            // Stop at the first plot, in priority order, that has any clear placement.
            if (target != null) break;
        }
        if (target == null) {
            // The "20x31" in this text is fixed; the width reported comes from newHalf * 2.
            src.m_81352_(Component.m_237113_("No plot in that village can hold a 20x31"
                    + " factory: " + candidates.size() + " tried, the nearest problem"
                    + " being " + firstProblem + " (it is " + (newHalf * 2)
                    + " blocks across). Nothing was changed"
                    + " - let the village grow, which plans one with the room reserved."));
            return 0;
        }
        // The shared plot object is edited in place; the dirty mark comes only after every field
        // is set.
        target.structureKey = key;
        target.productionSubtype = sub;
        // Move the plot and adopt the factory's footprint.
        BlockPos original = target.anchor;
        target.anchor = moved;
        target.width = chosen.width;
        target.depth = chosen.depth;
        CityPlanManager.markDirtyExternal(level);
        line(src, ChatFormatting.GREEN, "Next build at " + f.id
                + " is now a TANK FACTORY, at " + target.anchor.m_123341_() + ","
                + target.anchor.m_123343_() + ".");
        line(src, ChatFormatting.GRAY, "The village builder will start it when it can pay:"
                + " deepslate/timber from the stockpile, bricks + glowstone + chain in build"
                + " points, and 9 ore per compressed block (iron, coal, copper).");
        // The move is along one axis only, so the larger axis offset equals the step used, e.g.
        // 10.
        int pushed = Math.max(Math.abs(moved.m_123341_() - original.m_123341_()),
                Math.abs(moved.m_123343_() - original.m_123343_()));
        line(src, ChatFormatting.GRAY, "Picked the first of " + candidates.size()
                + " unbuilt plots that can hold it, stepped " + pushed + " blocks back from"
                + " its street to make room, and checked clear of the roads, the neighbouring"
                + " plots, the centre tower and the world border.");
        return 1;
    }

    /** Lists, or clears, the declared guard posts of the nearest tank factory. */
    private static int posts(CommandSourceStack src, boolean clear) {
        ServerLevel level = src.m_81372_();
        BlockPos where = BlockPos.m_274446_(src.m_81371_());
        // The nearest factory of any faction is chosen; there is no faction filter here.
        VillageProductionManager.Site best = null;
        double bestD = Double.MAX_VALUE;
        for (VillageProductionManager.Site site : VillageProductionManager.allSites()) {
            if (site == null || site.anchor == null || site.subtype != ProductionSubtype.TANK_FACTORY) continue;
            double d = site.anchor.m_123331_(where);
            if (d < bestD) {
                bestD = d;
                best = site;
            }
        }
        // bestD is squared, so it is compared against NEAR squared.
        if (best == null || bestD > NEAR * NEAR) {
            src.m_81352_(Component.m_237113_("No tank factory within " + (int) NEAR + " blocks."));
            return 0;
        }
        if (clear) {
            // Counted before clearing, for the report.
            int had = best.guardPosts.size();
            best.guardPosts.clear();
            // Mark the ledger dirty before the guards forget the posts.
            VillageProductionManager.markDirtyExternal(level);
            FactoryGuards.forgetPosts(best);
            line(src, ChatFormatting.GREEN, "Cleared " + had
                    + " declared guard post(s). The factory goes back to the derived posts:"
                    + " the entrance, and the stores.");
            return 1;
        }
        // The anchor is printed in its default text form.
        line(src, ChatFormatting.GOLD, "=== guard posts @ " + best.anchor + " ===");
        if (best.guardPosts.isEmpty()) {
            line(src, ChatFormatting.GRAY, "None declared - using the derived posts"
                    + " (entrance, stores). Place a "
                    + VRConfig.COMMON.FACTORY_GUARD_POST_MARKER.get()
                    + " in creative to declare one; the block is consumed and the post remembered.");
        } else {
            // Posts are numbered from 1 in the order the set yields them.
            int i = 1;
            for (BlockPos p : best.guardPosts) {
                line(src, ChatFormatting.WHITE, "  post " + i++ + ": " + p.m_123341_()
                        + ", " + p.m_123342_() + ", " + p.m_123343_());
            }
            line(src, ChatFormatting.GRAY, "/vrtanks posts clear removes them all.");
        }
        return 1;
    }

    /**
     * The removal count is also the command's result, so nothing removed returns 0.
     */
    private static int clear(CommandSourceStack src) {
        int n = TankManager.clearAll(src.m_81372_());
        line(src, ChatFormatting.GREEN, "Removed " + n
                + " tank deployment(s) and loose body(ies). Any that a village had paid for went back to it.");
        if (n == 0) line(src, ChatFormatting.GRAY,
                "Nothing to remove: no live deployments, and no loose tank bodies within "
                        + (int) TankManager.sweepRadius() + " blocks of a player. A hulk further"
                        + " away than that is removed on its own when its chunk next loads - stand"
                        + " near it and run this again to remove it now.");
        return n;
    }

    /**
     * bestD starts at NEAR squared and the test is strict, so only centres closer than NEAR count,
     * and on a tie the first found is kept. Returns the faction owning the closest centre, or
     * null.
     */
    private static VillageFaction nearestFaction(CommandSourceStack src) {
        BlockPos p = BlockPos.m_274446_(src.m_81371_());
        VillageFaction best = null;
        double bestD = NEAR * NEAR;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (f == null || f.id == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null) continue;
                double d = c.m_123331_(p);
                if (d < bestD) { bestD = d; best = f; }
            }
        }
        return best;
    }

    /**
     * Same scan as nearestFaction but returns the centre itself, which factory and status use as
     * the village's key.
     */
    private static BlockPos nearestCenter(CommandSourceStack src) {
        BlockPos p = BlockPos.m_274446_(src.m_81371_());
        BlockPos best = null;
        double bestD = NEAR * NEAR;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (f == null) continue;
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                if (c == null) continue;
                double d = c.m_123331_(p);
                if (d < bestD) { bestD = d; best = c; }
            }
        }
        return best;
    }

    /**
     * Sends one coloured, literal line to the source; the message is built lazily by the supplier.
     */
    private static void line(CommandSourceStack src, ChatFormatting colour, String text) {
        src.m_288197_(() -> Component.m_237113_(text).m_130940_(colour), false);
    }
}
