/*
 * Sets each MerchantData setting for faction "f" and for merchant m, which is registered under
 * centre key 42. It checks the rules that apply at once, then saves. After that it resets the
 * static state and reloads a second server from the same folder, relying on MerchantSaveData.get
 * to refill MerchantData before the stored values are read back.
 */
package com.example.villagerecruits.economy.merchant;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.data.MerchantSaveData;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MerchantDataTest {
    @TempDir Path dir;

    @Test
    void settingsFollowTheirRulesAndSurviveASave() {
        MinecraftServer server = new MinecraftServer(dir, 1L);
        ServerLevel level = server.m_129783_();
        // Clears static state left by other tests before the save data is bound to this level.
        MerchantData.reset();
        MerchantSaveData.get(level);
        UUID m = UUID.randomUUID();
        MerchantData.records(42L).add(new MerchantData.Rec(m, MerchantData.Cat.WEAPON, 0L));
        assertEquals(2, MerchantData.priceFor(level, "f", "iron_ingot"));   // 8 per emerald x weight 0.25
        MerchantData.setPrice(level, "f", "wood", 7);
        MerchantData.setReserve(level, "f", "stone", 20);
        MerchantData.setEmeraldFloor(level, m, 5);
        // 99 is accepted here, but after the reload it reads back as 16.
        MerchantData.setRecruitTax(level, "f", "bowman", 99);
        MerchantData.setBuyCap(level, "f", "sand", 64);
        MerchantData.setSellThreshold(level, "f", "wool", 30);
        MerchantData.setAutoSellMaster(level, "f", true);
        MerchantData.setAutoSellResource(level, "f", "wool", true);
        MerchantData.setAutoTrade(level, "f", true);
        MerchantData.addPendingEmeralds(level, 42L, 9);
        // 9 emeralds are added and 4 taken, so 5 remain, as the reload later confirms.
        assertEquals(4, MerchantData.takePendingEmeralds(level, 42L, 4));
        // The first call warns and an immediate second call does not.
        assertTrue(MerchantData.shouldWarn(level, 42L));
        assertFalse(MerchantData.shouldWarn(level, 42L));
        // No tax was set for crossbowman, so the lookup falls back to the default.
        assertEquals(RecruitBuyPricing.defaultTaxFor("crossbowman"), MerchantData.recruitTaxFor("f", "crossbowman"));
        server.saveAll();

        // Reset before reloading, so every value below has to come from disk.
        MerchantData.reset();
        ServerLevel reloaded = new MinecraftServer(dir, 1L).m_129783_();
        MerchantSaveData.get(reloaded);
        assertEquals(42L, MerchantData.centerOf(m));
        assertEquals(MerchantData.Cat.WEAPON, MerchantData.recordByUuid(m).cat);
        assertEquals(7, MerchantData.priceFor(reloaded, "f", "wood"));
        assertEquals(20, MerchantData.reserveFor("f", "stone"));
        assertEquals(5, MerchantData.emeraldFloorFor(m));
        assertEquals(16, MerchantData.recruitTaxFor("f", "bowman"));       // capped at RECRUIT_TAX_MAX
        assertEquals(64, MerchantData.buyCapFor("f", "sand"));
        assertEquals(30, MerchantData.sellThresholdFor("f", "wool"));
        assertTrue(MerchantData.autoSellActive("f", "wool") && MerchantData.autoTradeEnabled("f"));
        assertEquals(5, MerchantData.pendingEmeralds(42L));
    }
}
