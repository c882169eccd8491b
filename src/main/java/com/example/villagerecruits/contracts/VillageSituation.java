package com.example.villagerecruits.contracts;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.tanks.TankMagazine;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/** What a village needs right now, as the contract generator reads it. */
public final class VillageSituation {
    /** Monsters are counted within this distance of a centre. */
    private static final double SAMPLE_RADIUS = 48.0;
    public static final int PRESSURE_CAP = 20;
    /** Pressure an empty sample bleeds off. */
    private static final int BLEED = 2;
    /** A material is short below this fraction (1/n) of the stock cap. */
    private static final int SHORT_SHARE = 4;
    /** Iron ingots the factory crates should hold. */
    private static final int FACTORY_STOCK = 64;

    public VillageFaction faction;
    public long centerKey;
    /** Mob pressure on the village (ContractData). */
    public int pressure;
    /** The material furthest below its share, and by how many units; null when none is short. */
    public ResourceFamily shortFamily;
    public int shortBy;
    /** Iron ingots the tank factory's crates lack; 0 without a factory or crates. */
    public int factoryNeed;
    /** An online player at war with the village and not yet bountied here, and their faction. */
    public ServerPlayer hostile;
    public String hostileFaction;

    private VillageSituation() {
    }

    /** Count monsters around a centre into its pressure; an empty sample bleeds it off. */
    public static void sampleMonsters(ServerLevel level, BlockPos center, long centerKey) {
        int seen = level.m_45976_(Monster.class, new AABB(center).m_82400_(SAMPLE_RADIUS)).size();
        ContractData.addPressure(level, centerKey, seen > 0 ? seen : -BLEED, PRESSURE_CAP);
    }

    public static VillageSituation read(ServerLevel level, VillageFaction faction, BlockPos center) {
        VillageSituation s = new VillageSituation();
        s.faction = faction;
        s.centerKey = VillageFaction.centerKey(center);
        s.pressure = ContractData.pressure(s.centerKey);
        if (VRConfig.COMMON.MATERIALS_ENABLED.get()) {
            int share = VillageMaterialStock.capFor(level, faction) / SHORT_SHARE;
            for (ResourceFamily fam : ResourceFamily.values()) {
                int lack = share - faction.materials.getOrDefault(fam, 0);
                if (lack > s.shortBy) {
                    s.shortFamily = fam;
                    s.shortBy = lack;
                }
            }
        }
        if (TankMagazine.hasFactory(faction) && !TankMagazine.chestsOf(level, faction).isEmpty()) {
            s.factoryNeed = Math.max(0, FACTORY_STOCK - TankMagazine.stocked(level, faction, Items.f_42416_));
        }
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        for (ServerPlayer p : level.m_6907_()) {
            VillageFaction theirs = VillageFactionManager.getFactionForPlayer(p);
            if (diplo == null || theirs == null || theirs.id.equals(faction.id)
                    || diplo.getRelation(faction.id, theirs.id) != RecruitsDiplomacyManager.DiplomacyStatus.ENEMY
                    || ContractData.hasBountyOn(s.centerKey, p.m_20148_())) {
                continue;
            }
            s.hostile = p;
            s.hostileFaction = theirs.id;
            break;
        }
        return s;
    }
}
