package com.example.villagerecruits.contracts;

import com.example.villagerecruits.config.VRConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/** Turns what a village needs into fresh offers, one per kind, most urgent first. */
public final class ContractGenerator {
    private ContractGenerator() {
    }

    /** How long an unclaimed offer stays on the board (a bounty uses its own lifetime). */
    private static final long OFFER_TICKS = 24000L;
    /** Mob pressure at which the village asks for a night watch. */
    private static final int WATCH_PRESSURE = 5;
    private static final int MAX_FACTORY_GOAL = 32;
    private static final int MAX_SUPPLY_GOAL = 64;

    /** At most {@code free} offers, of kinds not in {@code present}. */
    public static List<Contract> generate(ServerLevel level, VillageSituation s, Set<ContractType> present,
                                          int free) {
        List<Contract> out = new ArrayList<>();
        long now = level.m_46467_();
        if (s.hostile != null && !present.contains(ContractType.HUNT)) {
            Contract c = new Contract(UUID.randomUUID(), ContractType.HUNT, s.faction.id, s.centerKey,
                    s.hostileFaction, null, 1, 16, 8, now + VRConfig.COMMON.BOUNTY_LIFETIME_TICKS.get());
            c.targetPlayer = s.hostile.m_20148_();
            c.targetPlayerName = s.hostile.m_6302_();
            out.add(c);
        }
        if (s.pressure >= WATCH_PRESSURE && !present.contains(ContractType.NIGHT_WATCH)) {
            out.add(offer(s, ContractType.NIGHT_WATCH, null, 1, 4 + s.pressure / 4, 3, now));
        }
        if (s.factoryNeed > 0 && !present.contains(ContractType.FACTORY_SUPPLY)) {
            int n = Math.min(s.factoryNeed, MAX_FACTORY_GOAL);
            out.add(offer(s, ContractType.FACTORY_SUPPLY, "iron_ingot", n, Math.max(2, n / 4), 4, now));
        }
        if (s.shortFamily != null && !present.contains(ContractType.SUPPLY_RUN)) {
            int n = Math.min(s.shortBy, MAX_SUPPLY_GOAL);
            out.add(offer(s, ContractType.SUPPLY_RUN, s.shortFamily.name().toLowerCase(Locale.ROOT), n,
                    Math.max(2, n / 8), 2, now));
        }
        return out.subList(0, Math.max(0, Math.min(free, out.size())));
    }

    private static Contract offer(VillageSituation s, ContractType type, String resKey, int goal, int emeralds,
                                  int rep, long now) {
        return new Contract(UUID.randomUUID(), type, s.faction.id, s.centerKey, null, resKey, goal, emeralds, rep,
                now + OFFER_TICKS);
    }
}
