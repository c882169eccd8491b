package com.example.villagerecruits.tanks;

import com.example.villagerecruits.structures.production.VillageProductionManager;

import net.minecraft.server.level.ServerLevel;

/** The crew that runs a tank factory's assembly line, on the day clock. */
public final class TankFactoryCrew {
    private TankFactoryCrew() {}

    /** The crew's clock: the overworld's day time, which a night slept through moves on too. */
    public static long serviceClock(ServerLevel level) {
        ServerLevel ow = level.m_7654_().m_129783_();
        return (ow != null ? ow : level).m_46468_();
    }

    /** One line on the factory's line at {@code clock}: the hull under way and the tanks parked at its centre. */
    public static String describe(VillageProductionManager.Site site, long clock) {
        Long done = TankStock.assemblyDoneAt(site.center);
        String line = done == null ? "line idle"
                : done > clock ? "hull ready in " + (done - clock) / 20 + "s"
                : "hull finished, waiting to roll out";
        return "factory @ " + site.anchor.m_123341_() + "," + site.anchor.m_123342_() + ","
                + site.anchor.m_123343_() + ": " + line + ", " + TankStock.at(site.center) + " parked at its centre";
    }
}
