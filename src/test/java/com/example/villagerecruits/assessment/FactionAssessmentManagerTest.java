/*
 * Builds three factions in a fresh server level and gives two of them members (recruits and one
 * tank) and diplomatic relations. It then checks that one forced recomputation of
 * FactionAssessmentManager derives strength, neighbours, enemies and threat from that world. The
 * faction registry, the teams and the diplomacy manager are all shared state, so each is reset or
 * replaced before use. The recompute has to run after every entity and relation is in place.
 */
package com.example.villagerecruits.assessment;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.tanks.TankBridge;
import com.laendli.transport.LaendliTransport;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import java.nio.file.Path;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FactionAssessmentManagerTest {
    @TempDir Path dir;

    @Test
    void strengthNeighboursEnemiesAndThreatComeFromTheLiveWorld() throws Exception {
        // The tank entity type comes through TankBridge, so the transport mod is constructed first
        // whenever the bridge reports it unavailable.
        if (!TankBridge.available()) FMLJavaModLoadingContext.construct(LaendliTransport.class);
        ServerLevel level = new MinecraftServer(dir, 1L).m_129783_();
        // FACTIONS is static and shared across tests; clearing it keeps factions from other tests
        // out of the neighbour and enemy sets.
        VillageFactionManager.FACTIONS.clear();
        int x = 0;
        for (String id : new String[] {"sa", "sb", "sc"}) {
            VillageFactionManager.FACTIONS.put(id, new VillageFaction(id, new BlockPos(x, 64, 0)));
            level.m_6188_().m_83492_(id);
            // x moves by 400 and then 600, putting the centres at 0, 400 and 1000; the nearby
            // checks below fix 400 as in range and 600 as out of range.
            x += id.equals("sa") ? 400 : 600;            // sa-sb 400 apart, sb-sc 600
        }
        EntityType<RecruitEntity> recruit = new EntityType<>(RecruitEntity::new, 0.6f, 1.95f);
        // Five members: sa gets two recruits and the tank, and sb gets the last two recruits,
        // paired with teams by index.
        Entity[] members = {recruit.m_20615_(level), recruit.m_20615_(level), TankBridge.tankType().m_20615_(level),
                recruit.m_20615_(level), recruit.m_20615_(level)};
        String[] teams = {"sa", "sa", "sa", "sb", "sb"};
        for (int i = 0; i < members.length; i++) {
            level.m_7967_(members[i]);
            level.m_6188_().m_6546_(members[i].m_6302_(), level.m_6188_().m_83489_(teams[i]));
        }
        // It is killed after joining, so sb's strength counts only one living recruit.
        members[4].m_146870_();                           // a dead recruit is no strength
        // A fresh manager keeps relations set by other tests from leaking in; sb is the enemy of
        // sa and the ally of sc.
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager = new RecruitsDiplomacyManager();
        diplo.setRelation("sb", "sa", DiplomacyStatus.ENEMY, level);
        diplo.setRelation("sb", "sc", DiplomacyStatus.ALLY, level);

        FactionAssessmentManager.forceRecompute(level);
        FactionAssessment a = FactionAssessmentManager.get("sa"), b = FactionAssessmentManager.get("sb"),
                c = FactionAssessmentManager.get("sc");
        // Two recruits at one each, plus the tank at TANK_WEIGHT.
        assertEquals(2 + FactionAssessmentManager.TANK_WEIGHT, a.militaryStrength);
        assertEquals(FactionAssessmentManager.TANK_WEIGHT, a.tankStrength);
        // sb's strength is 1, so the share works out as a / (a + 1).
        assertEquals(a.militaryStrength / (a.militaryStrength + 1), FactionAssessmentManager.relativeStrength(a, b));
        // sc has no members, so zero meets zero here, and the result must be the even 0.5 rather
        // than a division by zero.
        assertEquals(0.5, FactionAssessmentManager.relativeStrength(c, c));
        // sc, 1000 blocks off, is out of range.
        assertEquals(Set.of("sb"), a.nearbyFactions);
        // sc's nearest faction is 600 away, so it has no neighbours.
        assertEquals(Set.of(), c.nearbyFactions);
        // The ally sc is not counted as an enemy.
        assertEquals(Set.of("sa"), b.enemies);
        // sb's one enemy is sa, so its threat equals sa's strength.
        assertEquals(a.militaryStrength, b.threatLevel);
    }
}
