package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.announce.VillageAnnouncer;
import com.example.villagerecruits.assessment.FactionAssessment;
import com.example.villagerecruits.assessment.FactionAssessmentManager;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.special.FactionRelations;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Periodic diplomatic engine for faction pairs involving at least one AI village.
 *
 * <p>Reads the per-faction {@link FactionAssessment} from
 * {@link FactionAssessmentManager} and rolls transitions between statuses:
 * <pre>
 *   NEUTRAL -> ENEMY      (war declaration)
 *   NEUTRAL -> ALLY       (alliance)
 *   ALLY    -> NEUTRAL    (alliance cooled / dissolved)
 *   ALLY    -> ENEMY      (betrayal - rare; needs strong motive)
 *   ENEMY   -> NEUTRAL    (peace)
 * </pre>
 *
 * <p>When a pair enters war, this class also runs a <em>call to arms</em>:
 * each ally gets a chance to declare war alongside (governed by
 * {@code ALLY_JOIN_WAR_CHANCE}).
 */
public class VillageAutoDiplomacy {

    /**
     * Proximity falls linearly from 1 at zero distance to 0 at this many blocks or more.
     */
    private static final double NEARBY_RADIUS = 500.0;
    /** Ticks between re-evaluations of the same pair. */
    private static final long PAIR_COOLDOWN = 3_600L;

    /**
     * Keyed "a|b" with a < b lexicographically. Held in memory only.
     */
    private static final Map<String, Long> PAIR_COOLDOWNS = new HashMap<>();

    private static final double BIAS_WAR_WEIGHT = 0.45;
    private static final double BIAS_ALLY_WEIGHT = 0.45;
    private static final double BIAS_PEACE_WEIGHT = 0.2;
    private static final double BIAS_HOLD_WEIGHT = 0.2;

    /** Periodic tick — performs random-walk diplomacy across all AI village pairs. */
    public static void tick(ServerLevel level) {
        if (!VRConfig.COMMON.DIPLOMACY_ENABLED.get()) return;
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        if (diplo == null) return;

        long now = level.m_46467_();
        List<FactionAssessment> all = new ArrayList<>(FactionAssessmentManager.getAll());

        for (FactionAssessment assessmentA : all) {
            if (assessmentA == null) continue;
            for (String bID : assessmentA.nearbyFactions) {
                // This skips self-pairs and the reverse order. A pair is evaluated only when the
                // lexicographically smaller faction lists the other as nearby.
                if (assessmentA.factionID.compareTo(bID) >= 0) continue; // process each pair once
                if (!VillageFactionManager.isAiVillageFaction(assessmentA.factionID)
                        && !VillageFactionManager.isAiVillageFaction(bID)) continue;

                FactionAssessment assessmentB = FactionAssessmentManager.get(bID);
                if (assessmentB == null) continue;

                String pairKey = assessmentA.factionID + "|" + bID;
                if (now < PAIR_COOLDOWNS.getOrDefault(pairKey, 0L)) continue;

                DiplomacyStatus current = diplo.getRelation(assessmentA.factionID, bID);
                // The pair is judged by its AI village; between two AI villages, by the stronger one.
                boolean bJudges = !VillageFactionManager.isAiVillageFaction(assessmentA.factionID)
                        || (VillageFactionManager.isAiVillageFaction(bID)
                            && FactionAssessmentManager.relativeStrength(assessmentB, assessmentA) > 0.5);
                // The first argument to decide() is the judge. If A is not an AI village then B
                // must be, so B judges.
                DiplomacyStatus next = bJudges ? decide(level, assessmentB, assessmentA, current)
                        : decide(level, assessmentA, assessmentB, current);

                // While a peace lock holds, an existing war can't end.
                if (current == DiplomacyStatus.ENEMY && next != DiplomacyStatus.ENEMY
                        && AssaultManager.isPeaceLocked(level, assessmentA.factionID, bID, now)) {
                    // Null skips the pair without setting a cooldown, so it is rolled again on the
                    // next tick.
                    next = null;
                }

                // No change sets no cooldown either. An unchanged pair keeps rolling every tick.
                if (next == null || next == current) continue;

                // Player-consulted villages can intercept the proposed change; the
                // pair still goes on cooldown.
                if (PlayerDiplomacyConsent.interceptPair(level, assessmentA.factionID, bID, next)) {
                    // An intercepted proposal still costs the pair its cooldown, so it is not
                    // re-proposed at once.
                    PAIR_COOLDOWNS.put(pairKey, now + PAIR_COOLDOWN);
                    continue;
                }

                setSymmetricRelation(diplo, assessmentA.factionID, bID, next, level);
                PAIR_COOLDOWNS.put(pairKey, now + PAIR_COOLDOWN);

                // Newly entered war — run the call to arms.
                if (next == DiplomacyStatus.ENEMY && current != DiplomacyStatus.ENEMY) {
                    callToArms(level, diplo, assessmentA.factionID, bID);
                    callToArms(level, diplo, bID, assessmentA.factionID);
                }
            }
        }
    }

    /**
     * Rolls the next status for a single pair. Returns null when the current
     * status isn't one of NEUTRAL, ALLY or ENEMY.
     */
    private static DiplomacyStatus decide(ServerLevel level,
                                          FactionAssessment assessmentA, FactionAssessment assessmentB,
                                          DiplomacyStatus current) {
        double ratio = FactionAssessmentManager.relativeStrength(assessmentA, assessmentB);
        double proximity = proximity(assessmentA, assessmentB);
        boolean sharedEnemy = sharesEnemy(assessmentA, assessmentB);
        double roll = level.f_46441_.m_188500_();
        double warBias = VRConfig.COMMON.DIPLOMACY_WAR_BIAS.get();
        double allyBias = VRConfig.COMMON.DIPLOMACY_ALLY_BIAS.get();
        double sharedBonus = VRConfig.COMMON.DIPLOMACY_SHARED_ENEMY_ALLY_BONUS.get();
        double multiWarPen = VRConfig.COMMON.DIPLOMACY_MULTI_WAR_PENALTY.get();
        double peaceBias = VRConfig.COMMON.DIPLOMACY_PEACE_BIAS.get();
        double allyBreakBias = VRConfig.COMMON.DIPLOMACY_ALLY_BREAK_BIAS.get();
        // Ambition scales how strongly a strength advantage pushes toward war or betrayal.
        double ambition = VRConfig.COMMON.DIPLOMACY_AMBITION.get();
        double survivalBonus = VRConfig.COMMON.DIPLOMACY_SURVIVAL_ALLY_BONUS.get();
        boolean survivalPressure = sharesExpandingThreat(assessmentA, assessmentB);
        // Relation bias: bias>0 (friendlier) lowers a war roll and raises an ally
        // roll; bias<0 (hostile) does the reverse. 0 = no-op.
        double bias = FactionRelations.bias(assessmentA.factionID, assessmentB.factionID);

        // Dominance is a fixed raw-strength gate, separate from the ambition scaling below.
        boolean dominant = ratio > 0.6;

        if (current == DiplomacyStatus.NEUTRAL) {
            // Above even strength, the advantage (scaled by ambition) raises the war
            // chance; `dominant` still gates on raw strength.
            double enemyChance = warBias;
            // Example: warBias 0.1, ratio 0.8 and ambition 1 give 0.1 + 0.36 = 0.46. With
            // proximity 0.5 the next step leaves 0.368.
            if (ratio > 0.5) enemyChance += (ratio - 0.5) * 1.2 * ambition;
            if (ratio < 0.35) enemyChance -= (0.35 - ratio) * 1.0;
            if (!dominant) enemyChance -= assessmentA.enemyCount() * multiWarPen;
            // Even a pair at or beyond NEARBY_RADIUS keeps 60% of its war chance.
            enemyChance *= (0.6 + 0.4 * proximity);
            // Friendlier relations lower the war roll; hostility raises it.
            enemyChance -= bias * BIAS_WAR_WEIGHT;
            enemyChance = clamp(enemyChance, 0.0, 0.95);

            double allyChance = allyBias;
            if (ratio < 0.4) allyChance += (0.4 - ratio) * 1.2;
            if (sharedEnemy) allyChance += sharedBonus;
            if (survivalPressure) {
                allyChance += survivalBonus;
                // This applies after the 0.95 clamp, so under survival pressure war is at most
                // 0.38.
                enemyChance *= 0.4;
            }
            if (dominant) allyChance *= 0.3;
            allyChance += bias * BIAS_ALLY_WEIGHT;
            allyChance = clamp(allyChance, 0.0, 0.9);

            // One roll is split into bands: [0, war) is war, then [war, war + ally) is alliance,
            // and the rest stays neutral. Together the chances can exceed 1, which squeezes the
            // ally band.
            if (roll < enemyChance) return DiplomacyStatus.ENEMY;
            if (roll < enemyChance + allyChance) return DiplomacyStatus.ALLY;
            return DiplomacyStatus.NEUTRAL;
        }

        if (current == DiplomacyStatus.ALLY) {
            // Alliances rarely break. Strong asymmetric power or no shared enemy increases risk.
            double breakChance = allyBreakBias;
            if (ratio < 0.35) breakChance += 0.10;        // weaker partner ditches the alliance
            if (ratio > 0.65) breakChance += (ratio - 0.65) * 1.0 * ambition; // stronger party abandons
            if (!sharedEnemy) breakChance += 0.05;
            // A friendlier pair is a more durable bond.
            breakChance -= bias * BIAS_HOLD_WEIGHT;
            if (survivalPressure) breakChance *= 0.3;
            breakChance = clamp(breakChance, 0.0, 0.8);
            if (roll < breakChance) {
                // Betrayal is reserved for clear power asymmetry; otherwise
                // the alliance just cools back to neutral.
                if (dominant && ratio > 0.65) return DiplomacyStatus.ENEMY;
                return DiplomacyStatus.NEUTRAL;
            }
            return DiplomacyStatus.ALLY;
        }

        if (current == DiplomacyStatus.ENEMY) {
            // Peace grows likelier with many open fronts, weakness and distance.
            double peaceChance = peaceBias;
            if (!dominant) peaceChance += assessmentA.enemyCount() * 0.03;
            if (ratio < 0.35) peaceChance += 0.10;
            peaceChance += (1.0 - proximity) * 0.04;
            // The dominant side is much less willing to stop.
            if (dominant) peaceChance *= 0.4;
            // Friendly relations drift into peace sooner; hostility keeps the war going.
            peaceChance += bias * BIAS_PEACE_WEIGHT;
            peaceChance = clamp(peaceChance, 0.0, 0.6);
            if (roll < peaceChance) return DiplomacyStatus.NEUTRAL;
            return DiplomacyStatus.ENEMY;
        }

        // tick() treats null as "no change" and skips the pair.
        return null;
    }

    /**
     * Call to arms: when {@code warFaction} goes to war with {@code enemy}, every
     * faction currently allied with the war-faction joins at
     * {@code ALLY_JOIN_WAR_CHANCE}; those that don't join drop to NEUTRAL toward
     * {@code warFaction}.
     */
    private static void callToArms(ServerLevel level, RecruitsDiplomacyManager diplo,
                                   String warFaction, String enemy) {
        if (!VRConfig.COMMON.ALLY_CALL_TO_ARMS_ENABLED.get()) return;
        Map<String, DiplomacyStatus> rels = diplo.diplomacyMap.get(warFaction);
        if (rels == null) return;

        // Allies are collected up front so the loop works from a fixed list while relations are
        // being changed.
        List<String> allies = new ArrayList<>();
        for (Map.Entry<String, DiplomacyStatus> e : rels.entrySet()) {
            if (e.getValue() == DiplomacyStatus.ALLY) allies.add(e.getKey());
        }

        double joinChance = VRConfig.COMMON.ALLY_JOIN_WAR_CHANCE.get();
        for (String ally : allies) {
            // Skip the warring factions themselves and allies already at war with the enemy.
            if (ally.equals(enemy) || ally.equals(warFaction)) continue;
            if (diplo.getRelation(ally, enemy) == DiplomacyStatus.ENEMY) continue;

            // Player-consulted allies can intercept joining the war.
            if (PlayerDiplomacyConsent.interceptAction(level, ally, enemy,
                    DiplomacyStatus.ENEMY, warFaction, DiplomacyStatus.NEUTRAL)) {
                continue;
            }

            if (level.f_46441_.m_188500_() < joinChance) {
                setSymmetricRelation(diplo, ally, enemy, DiplomacyStatus.ENEMY, level);
            } else {
                // An ally that declines to join loses its alliance with the faction that called
                // it.
                setSymmetricRelation(diplo, ally, warFaction, DiplomacyStatus.NEUTRAL, level);
            }
        }
    }

    /**
     * Set a relation in both directions and announce the change.
     */
    private static void setSymmetricRelation(RecruitsDiplomacyManager diplo,
                                             String x, String y, DiplomacyStatus status,
                                             ServerLevel level) {
        // Snapshot the prior relation so the announcement can tell what changed.
        DiplomacyStatus previous = diplo.getRelation(x, y);

        VRDiplomacy.setSymmetric(diplo, x, y, status, level);

        // For a war declaration, list the declaring side first.
        String from = x;
        String to = y;
        // A null declarer never equals y, so the order stays x then y.
        if (status == DiplomacyStatus.ENEMY && y.equals(warDeclarer(x, y))) {
            from = y; to = x;
        }
        VillageAnnouncer.announceDiplomacy(level, from, to, previous, status);
    }

    /**
     * Heuristic: who declared the war. Picks the AI faction if only one is AI;
     * returns null when both or neither are.
     */
    private static String warDeclarer(String x, String y) {
        boolean xAi = VillageFactionManager.isAiVillageFaction(x);
        boolean yAi = VillageFactionManager.isAiVillageFaction(y);
        if (xAi == yAi) return null;       // ambiguous — no swap
        return xAi ? x : y;
    }

    /**
     * Would {@code aiFactionId}'s own judgement, right now, produce {@code requested}
     * for the {@code aiFactionId}/{@code otherFactionId} pair? Runs {@link #decide}
     * against the current relation and compares the result.
     *
     * <p>Recomputes assessments via {@link FactionAssessmentManager#forceRecompute}
     * when either faction is missing from the cache. If either side still can't be
     * assessed, denies.
     */
    public static boolean aiWouldAccept(ServerLevel level, String aiFactionId, String otherFactionId,
                                        DiplomacyStatus requested) {
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        if (diplo == null || aiFactionId == null || otherFactionId == null || requested == null) {
            return false;
        }
        FactionAssessment aiAssessment = FactionAssessmentManager.get(aiFactionId);
        FactionAssessment otherAssessment = FactionAssessmentManager.get(otherFactionId);
        if (aiAssessment == null || otherAssessment == null) {
            // The recompute is tried only once. If it still leaves a gap, the request is denied.
            FactionAssessmentManager.forceRecompute(level);
            aiAssessment = FactionAssessmentManager.get(aiFactionId);
            otherAssessment = FactionAssessmentManager.get(otherFactionId);
        }
        if (aiAssessment == null || otherAssessment == null) return false;

        DiplomacyStatus current = diplo.getRelation(aiFactionId, otherFactionId);
        // decide() rolls the level's random source, so identical inputs can give different answers
        // on separate calls.
        return decide(level, aiAssessment, otherAssessment, current) == requested;
    }

    /**
     * Public hook for wars declared outside the periodic tick. Runs the same call
     * to arms {@link #tick} runs when it declares a war.
     */
    public static void onWarDeclared(ServerLevel level, String idA, String idB) {
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        if (diplo == null || idA == null || idB == null || idA.equals(idB)) return;
        callToArms(level, diplo, idA, idB);
        callToArms(level, diplo, idB, idA);
    }

    /**
     * Freeze a pair's diplomatic re-evaluation for the standard cooldown window.
     * Order-insensitive, matching the key scheme in {@link #tick}.
     */
    public static void freezePair(String idA, String idB, long now) {
        if (idA == null || idB == null || idA.equals(idB)) return;
        // This is the same key tick() builds, because tick() only handles pairs with the smaller
        // id first.
        String key = idA.compareTo(idB) < 0 ? idA + "|" + idB : idB + "|" + idA;
        PAIR_COOLDOWNS.put(key, now + PAIR_COOLDOWN);
    }

    private static double proximity(FactionAssessment assessmentA, FactionAssessment assessmentB) {
        double bestSq = Double.MAX_VALUE;
        for (BlockPos a : assessmentA.centers) {
            for (BlockPos b : assessmentB.centers) {
                double d = a.m_123331_(b);
                if (d < bestSq) bestSq = d;
            }
        }
        // If either side has no centers, the pair is treated as far apart.
        if (bestSq == Double.MAX_VALUE) return 0.0;
        double r = 1.0 - Math.sqrt(bestSq) / NEARBY_RADIUS;
        return clamp(r, 0.0, 1.0);
    }

    private static boolean sharesEnemy(FactionAssessment assessmentA, FactionAssessment assessmentB) {
        for (String e : assessmentA.enemies) {
            if (assessmentB.enemies.contains(e)) return true;
        }
        return false;
    }

    private static boolean sharesExpandingThreat(FactionAssessment assessmentA, FactionAssessment assessmentB) {
        for (String x : assessmentA.nearbyFactions) {
            // The pair itself never counts as the shared threat.
            if (x.equals(assessmentA.factionID) || x.equals(assessmentB.factionID)) continue;
            if (!assessmentB.nearbyFactions.contains(x)) continue;

            FactionAssessment xa = FactionAssessmentManager.get(x);
            if (xa == null) continue;
            // A threat must span more than one village and strictly outnumber both sides in
            // villages.
            if (xa.villageCount <= 1) continue;
            if (xa.villageCount > assessmentA.villageCount && xa.villageCount > assessmentB.villageCount) {
                return true;
            }
        }
        return false;
    }

    private static double clamp(double v, double min, double max) {
        return v < min ? min : (v > max ? max : v);
    }
}
