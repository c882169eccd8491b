/*
 * Drives VillageAutoDiplomacy one round at a time against a fresh RecruitsDiplomacyManager
 * installed in FactionEvents. Each round first forces the faction assessments and then ticks
 * diplomacy. setUp forces the outcome with full war bias, zero peace bias and certain ally
 * joining. Per-pair biases in FactionRelations.BIAS use "id|id" keys. The tests cover war
 * declarations with allies called in and announced in chat, which side of a pair decides, and
 * three things that hold a relation in place: a frozen pair, a peace lock and player consent.
 */
package com.example.villagerecruits.diplomacy;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.assessment.FactionAssessmentManager;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.special.FactionRelations;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillageAutoDiplomacyTest {
    @TempDir Path dir;
    ServerLevel level;
    ServerPlayer dev;
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty relation
     * table.
     */
    RecruitsDiplomacyManager diplo = new RecruitsDiplomacyManager();

    @BeforeEach
    void setUp() {
        level = new MinecraftServer(dir, 7L).m_129783_();
        dev = new ServerPlayer(level, "Dev");
        // dev is added to the level so that announcements reach dev.chat, which later assertions
        // read.
        level.m_7967_(dev);
        FactionEvents.recruitsDiplomacyManager = diplo;
        VillageFactionManager.FACTIONS.clear();
        // BIAS is static, so entries left by another test would change the rolls here.
        FactionRelations.BIAS.clear();
        VRConfig.COMMON.DIPLOMACY_WAR_BIAS.set(1.0);
        VRConfig.COMMON.DIPLOMACY_PEACE_BIAS.set(0.0);
        VRConfig.COMMON.ALLY_JOIN_WAR_CHANCE.set(1.0);
    }

    @AfterEach
    void restore() {
        // Ally bias and ambition are reset as well even though setUp never sets them, because the
        // second test changes both.
        for (var v : List.of(VRConfig.COMMON.DIPLOMACY_WAR_BIAS, VRConfig.COMMON.DIPLOMACY_PEACE_BIAS,
                VRConfig.COMMON.ALLY_JOIN_WAR_CHANCE, VRConfig.COMMON.DIPLOMACY_ALLY_BIAS,
                VRConfig.COMMON.DIPLOMACY_AMBITION)) v.set(v.getDefault());
    }

    /**
     * The x argument spaces the villages along the x axis: 50 to 100 blocks apart within a test,
     * and thousands of blocks between the groups in the third test.
     */
    private VillageFaction faction(String id, int x) {
        VillageFaction f = new VillageFaction(id, new BlockPos(x, 64, 0));
        VillageFactionManager.FACTIONS.put(id, f);
        return f;
    }

    /**
     * Assessments are recomputed first so that the tick reads current strength rather than values
     * left over from before the setup.
     */
    private void round() {
        FactionAssessmentManager.forceRecompute(level);
        VillageAutoDiplomacy.tick(level);
    }

    @Test
    void warIsDeclaredAnnouncedAndAlliesCalledToArms() {
        faction("j16a", 0); faction("j16b", 100); faction("j16c", 200);
        // a and b start allied in both directions.
        VRDiplomacy.setSymmetric(diplo, "j16a", "j16b", DiplomacyStatus.ALLY, level);
        FactionRelations.BIAS.put("j16a|j16b", 1.0);   // the alliance holds
        FactionRelations.BIAS.put("j16a|j16c", -1.0);  // a and c hate each other
        FactionRelations.BIAS.put("j16b|j16c", -1.0);
        round();
        // After one round the alliance still holds, c is at war with a, and b has been pulled into
        // the war on a's side.
        assertEquals(DiplomacyStatus.ALLY, diplo.getRelation("j16b", "j16a"));
        assertEquals(DiplomacyStatus.ENEMY, diplo.getRelation("j16c", "j16a"));
        assertEquals(DiplomacyStatus.ENEMY, diplo.getRelation("j16c", "j16b"), "ally joined the war");
        // Exactly two chat lines contain "declared war on": one for the war between c and a, and
        // one for b joining it.
        assertEquals(2, dev.chat.stream().filter(l -> l.contains("declared war on")).count());
        // Peace needs a chance above 0: with no peace bias and hostility it is refused.
        assertTrue(VillageAutoDiplomacy.aiWouldAccept(level, "j16a", "j16c", DiplomacyStatus.ENEMY));
        assertFalse(VillageAutoDiplomacy.aiWouldAccept(level, "j16a", "j16c", DiplomacyStatus.NEUTRAL));
    }

    @Test
    void theStrongerVillageJudgesThePairWhateverItsId() {
        faction("wa", 0); faction("wb", 50);                       // wb sorts after, and is the strong one
        // wb gets an entry here and the loop ties four spawned recruits to it. That is what makes
        // wb the stronger side, even though wa sorts first.
        level.m_6188_().m_83492_("wb");
        for (int i = 0; i < 4; i++) {
            RecruitEntity r = new EntityType<>(RecruitEntity::new, 0.6f, 1.95f).m_20615_(level);
            level.m_7967_(r);
            level.m_6188_().m_6546_(r.m_6302_(), level.m_6188_().m_83489_("wb"));
        }
        // With war and ally bias at zero, only ambition can push this pair into war, so a war
        // shows the strong side made the call.
        VRConfig.COMMON.DIPLOMACY_WAR_BIAS.set(0.0);
        VRConfig.COMMON.DIPLOMACY_ALLY_BIAS.set(0.0);
        VRConfig.COMMON.DIPLOMACY_AMBITION.set(5.0);               // a strong village wants war
        round();
        assertEquals(DiplomacyStatus.ENEMY, diplo.getRelation("wa", "wb"));
    }

    @Test
    void frozenPairsPeaceLocksAndPlayerConsentHoldTheRelation() {
        faction("fa", 0); faction("fb", 50);                       // would go to war, but frozen
        faction("pa", 5000); faction("pb", 5050);                  // at war, peace-locked
        faction("ca", 10000).leader = dev.m_20148_(); faction("cb", 10050); // player-led: consent
        // A bias of -1 would normally send both fa|fb and ca|cb to war in this round.
        for (String k : new String[] {"fa|fb", "ca|cb"}) FactionRelations.BIAS.put(k, -1.0);
        FactionRelations.BIAS.put("pa|pb", 1.0);
        // A peace bias of 1 makes peace likely in every round, so only the lock keeps pa and pb at
        // war.
        VRConfig.COMMON.DIPLOMACY_PEACE_BIAS.set(1.0);
        VRDiplomacy.setSymmetric(diplo, "pa", "pb", DiplomacyStatus.ENEMY, level);
        // The lock value 1_000_000 is far beyond the 20 × 3600 = 72000 ticks the loop below runs.
        AssaultManager.PEACE_LOCKS.put("pa|pb", 1_000_000L);
        // The pair is frozen with its ids in the reverse order of its bias key, and it still stays
        // neutral after the round.
        VillageAutoDiplomacy.freezePair("fb", "fa", 0L);
        round();
        assertEquals(DiplomacyStatus.NEUTRAL, diplo.getRelation("fa", "fb"));
        // The player-led pair is not changed. Instead, a pending ENEMY request is stored under
        // "ca|cb" and the leader is told about it in chat.
        assertEquals(DiplomacyStatus.NEUTRAL, diplo.getRelation("ca", "cb"));
        assertEquals(DiplomacyStatus.ENEMY, PlayerDiplomacyConsent.PENDING.get("ca|cb").status());
        assertTrue(dev.chat.stream().anyMatch(l -> l.contains("consent")));
        // Each of the 20 rounds runs 3600 level ticks before it, so the lock is tested over 72000
        // ticks in all.
        for (int r = 0; r < 20; r++) {   // peace is likely each round, yet the lock holds the war
            for (int t = 0; t < 3600; t++) level.tick();
            round();
            assertEquals(DiplomacyStatus.ENEMY, diplo.getRelation("pa", "pb"));
        }
        assertFalse(AssaultManager.isPeaceLocked(level, "pb", "pa", 1_000_000L));
    }
}
