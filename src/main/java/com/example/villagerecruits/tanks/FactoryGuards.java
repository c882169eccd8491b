package com.example.villagerecruits.tanks;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.DoorBlock;

/**
 * The guards of a tank factory: the posts they stand to (the declared ones, or
 * else the entrance and the stores), who is stationed on each, and who the door lets in.
 */
public final class FactoryGuards {
    private FactoryGuards() {}

    /** The guard stationed on each post, by site anchor key. */
    public static final Map<Long, Map<BlockPos, UUID>> STATIONED = new HashMap<>();
    /** A guard this close to its post is on it. */
    private static final double ON_POST = 4.0;

    /** The site's posts with their kind: the declared ones, else the door in its walls and its stores. */
    private static Map<BlockPos, String> postsOf(ServerLevel level, VillageProductionManager.Site site) {
        Map<BlockPos, String> posts = new LinkedHashMap<>();
        for (BlockPos p : site.guardPosts) posts.put(p, "declared");
        if (!posts.isEmpty()) return posts;
        int x0 = site.anchor.m_123341_() - site.width / 2, z0 = site.anchor.m_123343_() - site.depth / 2;
        for (int x = x0; x < x0 + site.width && posts.isEmpty(); x++) {
            for (int z = z0; z < z0 + site.depth; z++) {
                if (x != x0 && x != x0 + site.width - 1 && z != z0 && z != z0 + site.depth - 1) continue;
                BlockPos p = new BlockPos(x, site.anchor.m_123342_(), z);
                if (level.m_46749_(p) && level.m_8055_(p).m_60734_() instanceof DoorBlock) {
                    posts.put(p, "entrance");
                    break;
                }
            }
        }
        BlockPos stores = TankMagazine.storesAreaOf(level, site);
        if (stores != null) posts.put(stores, "stores");
        return posts;
    }

    /** The posts of the site, one line each with the guard on it; lines joined by newlines. */
    public static String describe(ServerLevel level, VillageProductionManager.Site site, VillageFaction faction) {
        Map<BlockPos, String> posts = postsOf(level, site);
        Map<BlockPos, UUID> on = STATIONED.getOrDefault(site.anchor.m_121878_(), Map.of());
        StringBuilder out = new StringBuilder(site.guardPosts.isEmpty()
                ? "guard posts: none declared, derived " + posts.size() + " (entrance, stores)"
                : "guard posts: " + posts.size() + " declared");
        int i = 1;
        for (Map.Entry<BlockPos, String> e : posts.entrySet()) {
            BlockPos p = e.getKey();
            out.append("\n  post ").append(i++).append(" (").append(e.getValue()).append(") ")
                    .append(p.m_123341_()).append(",").append(p.m_123342_()).append(",").append(p.m_123343_())
                    .append(": ").append(guard(level, faction, on.get(p), p));
        }
        return out.toString();
    }

    private static String guard(ServerLevel level, VillageFaction faction, UUID id, BlockPos post) {
        if (id == null) return "unmanned";
        String who = "guard " + id.toString().substring(0, 8);
        if (!faction.recruits.contains(id)) return who + " is no longer of " + faction.id;
        Entity e = level.m_8791_(id);
        if (e == null || !e.m_6084_()) return who + " is gone";
        double d = Math.sqrt(e.m_20183_().m_123331_(post));
        return d <= ON_POST ? who + " on post" : who + " " + (int) d + " blocks off";
    }

    /** The door's verdict on a player: members go in, enemies are fought, anyone else is turned away. */
    public static String explainAccess(Player player, VillageFaction owner) {
        VillageFaction mine = VillageFactionManager.getFactionForPlayer(player);
        if (mine != null && owner.id.equals(mine.id)) return "member of " + owner.id + " - the door opens";
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        DiplomacyStatus rel = mine == null || diplo == null ? null : diplo.getRelation(owner.id, mine.id);
        if (rel == DiplomacyStatus.ENEMY) return mine.id + " is at war with " + owner.id + " - the guards attack";
        boolean ledger = VRConfig.COMMON.TANKS_ENABLED.get() && VRConfig.COMMON.FACTORY_THEFT_RECOVERY.get();
        return (mine == null ? "no faction" : mine.id + (rel == DiplomacyStatus.ALLY ? ", an ally" : ""))
                + " - not of " + owner.id + ", turned away at the door; "
                + (ledger ? "what is taken from the stores is owed, and recovered on death here"
                          : "theft recovery is off");
    }

    /** Forgets who stands on the site's posts (its posts changed). */
    public static void forgetPosts(VillageProductionManager.Site site) {
        STATIONED.remove(site.anchor.m_121878_());
    }
}
