/*
 * Sets up the world every contract test runs in: a fresh server level with the static contract,
 * standing, purse, faction and diplomacy state emptied. It adds the village oak, its Noble on
 * oak's team, the NobleVillage built from that Noble, and Dev with no team. Dev is also made the
 * client's player, so the client-side contract view can receive packets within the test.
 */
package com.example.villagerecruits.contracts;

import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRNetwork;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.VillagerNobleEntity;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The contract tests' world: village "oak" at CENTER, its Noble, and the free agent Dev beside it. */
public abstract class ContractWorld {
    protected static final BlockPos CENTER = new BlockPos(0, 64, 0);
    /**
     * The board key for oak; tests index boards and purses by it.
     */
    protected static final long KEY = VillageFaction.centerKey(CENTER);
    @TempDir protected Path dir;
    protected ServerLevel level;
    protected ServerPlayer dev;
    protected VillagerNobleEntity noble;
    protected VillageFaction oak;
    protected NobleVillage village;

    @BeforeEach
    protected void setUp() {
        // A new level in the temporary directory for each test, with seed 1.
        level = new MinecraftServer(dir, 1L).m_129783_();
        // All of these are static and outlive a test, so each is reset before oak is recreated.
        ContractData.reset();
        ContractActions.STANDING.clear();
        MerchantData.PENDING_EMERALDS.clear();
        VillageFactionManager.FACTIONS.clear();
        FactionEvents.recruitsDiplomacyManager = new RecruitsDiplomacyManager();
        oak = new VillageFaction("oak", CENTER);
        VillageFactionManager.FACTIONS.put("oak", oak);
        noble = new VillagerNobleEntity(new EntityType<>(VillagerNobleEntity::new, 0.6f, 1.95f), level);
        noble.m_6034_(2, 64, 0);
        level.m_7967_(noble);
        // The Noble joins oak's team before NobleVillage.of is called.
        level.m_6188_().m_6546_(noble.m_6302_(), level.m_6188_().m_83492_("oak"));
        village = NobleVillage.of(level, noble);
        dev = new ServerPlayer(level, "Dev");
        // Dev stands beside the Noble on no team, so Dev counts as a free agent.
        dev.m_6034_(1, 64, 1);
        level.m_7967_(dev);
        // Dev doubles as the client player with no screen open, and VRNetwork is registered last,
        // so S2C packets reach ContractClient.
        Minecraft.m_91087_().f_91074_ = dev;
        Minecraft.m_91087_().m_91152_(null);
        VRNetwork.register();
    }
}
