package com.example.villagerecruits.events;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.structures.VillageFireProtection;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Which village protects a position: the one whose works (tower, built lots, production sites) hold it. */
public final class VillageGriefProtection {
    private VillageGriefProtection() {}

    /** The owning village of {@code pos}, or null when no village's works cover it. */
    public static VillageFireProtection.FootOwner protectionOwnerAt(ServerLevel level, BlockPos pos) {
        for (Map.Entry<BlockPos, String> e : VillageClaimIntegration.getAllCentersWithFactions(level).entrySet()) {
            for (int[] b : VillageFireProtection.worksBoxesForCenter(level, e.getKey())) {
                if (pos.m_123341_() >= b[0] && pos.m_123341_() <= b[3] && pos.m_123342_() >= b[1]
                        && pos.m_123342_() <= b[4] && pos.m_123343_() >= b[2] && pos.m_123343_() <= b[5]) {
                    return new VillageFireProtection.FootOwner(e.getValue(), e.getKey());
                }
            }
        }
        return null;
    }
}
