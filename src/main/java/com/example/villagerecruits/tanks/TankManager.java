package com.example.villagerecruits.tanks;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The tanks out in the world: each deployment is a tank with its crewmember,
 * fielded for a faction. Also sweeps up tank bodies nobody commands.
 */
public final class TankManager {
    private TankManager() {}

    /** A fielded tank and its crewmember; {@code home} is the centre that paid for it (null: free). */
    public record Deployment(UUID tank, UUID crew, String factionId, BlockPos home) {}

    /** Live deployments by tank UUID. */
    public static final Map<UUID, Deployment> DEPLOYMENTS = new LinkedHashMap<>();
    /** The Recruits entity that crews a tank. */
    private static final ResourceLocation CREW = new ResourceLocation("recruits", "recruit");
    private static final double SWEEP_RADIUS = 160.0;
    private static String lastDecision = "none since the server started";

    /** How far from a player {@link #clearAll} looks for loose tank bodies. */
    public static double sweepRadius() {
        return SWEEP_RADIUS;
    }

    /** The last deploy decision, with its reason. */
    public static String lastRefusal() {
        return lastDecision;
    }

    /**
     * Puts a free tank and its crewmember down at {@code at} for the faction, both in its team,
     * and records the deployment. False, with the reason kept, when it cannot.
     */
    public static boolean debugDeploy(ServerLevel level, VillageFaction faction, BlockPos at) {
        String where = at.m_123341_() + "," + at.m_123342_() + "," + at.m_123343_();
        EntityType<?> type = TankBridge.tankType();
        EntityType<?> crewType = ForgeRegistries.ENTITY_TYPES.getValue(CREW);
        Entity tank = type == null ? null : type.m_20615_(level);
        Entity crew = crewType == null ? null : crewType.m_20615_(level);
        String refusal = tank == null ? TankBridge.describe()
                : !(crew instanceof AbstractRecruitEntity) ? "no Recruits crewmember can be made"
                : !level.m_46749_(at) ? "the chunk at " + where + " is not loaded"
                : !level.m_8055_(at).m_60812_(level, at).m_83281_() ? where + " is blocked" : null;
        if (refusal != null) {
            lastDecision = "debug deploy for " + faction.id + " at " + where + " refused: " + refusal;
            return false;
        }
        PlayerTeam team = level.m_6188_().m_83489_(faction.id);
        for (Entity e : List.of(tank, crew)) {
            e.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
            level.m_7967_(e);
            if (team != null) level.m_6188_().m_6546_(e.m_6302_(), team);
        }
        crew.m_20329_(tank);
        faction.recruits.add(crew.m_20148_());
        VillageFactionSaveData.get(level).m_77762_();
        DEPLOYMENTS.put(tank.m_20148_(), new Deployment(tank.m_20148_(), crew.m_20148_(), faction.id, null));
        lastDecision = "debug deploy for " + faction.id + " at " + where + ": deployed, free, in no battle";
        return true;
    }

    /**
     * Removes every deployment (tank and crewmember; a paid tank goes back to its centre's stock)
     * and every tank body within {@link #sweepRadius} of a player. Returns how many were removed.
     */
    public static int clearAll(ServerLevel level) {
        int n = 0;
        for (Deployment d : new ArrayList<>(DEPLOYMENTS.values())) {
            for (UUID id : List.of(d.tank(), d.crew())) {
                Entity e = level.m_8791_(id);
                if (e != null) e.m_146870_();
            }
            VillageFaction f = VillageFactionManager.getFaction(d.factionId());
            if (f != null && f.recruits.remove(d.crew())) VillageFactionSaveData.get(level).m_77762_();
            if (d.home() != null) TankStock.returnHome(level, d.home());
            DEPLOYMENTS.remove(d.tank());
            n++;
        }
        List<Entity> loose = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            if (!TankBridge.isTank(e) || e.m_213877_()) continue;
            for (ServerPlayer p : level.m_6907_()) {
                if (e.m_20280_(p) <= SWEEP_RADIUS * SWEEP_RADIUS) { loose.add(e); break; }
            }
        }
        for (Entity e : loose) e.m_146870_();
        return n + loose.size();
    }

    /** One line of live state: the link, deployments by faction, parked tanks and hulls. */
    public static String diagnose() {
        Map<String, Integer> byFaction = new TreeMap<>();
        for (Deployment d : DEPLOYMENTS.values()) byFaction.merge(d.factionId(), 1, Integer::sum);
        int parked = 0;
        for (int n : TankStock.PARKED.values()) parked += n;
        return "Laendli: " + (TankBridge.available() ? "ready" : "not usable")
                + " | deployed: " + DEPLOYMENTS.size() + (byFaction.isEmpty() ? "" : " " + byFaction)
                + " | parked: " + parked + " | hulls on the line: " + TankStock.ASSEMBLY.size();
    }
}
