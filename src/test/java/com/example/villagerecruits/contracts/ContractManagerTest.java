/*
 * Runs ContractManager and ContractActions in the shared ContractWorld. The tests cover posting
 * only what the village purse can pay, pushing the board to the client view, and advancing an
 * accepted night watch at night. They also cover re-posting a lapsed bounty, the manual-refresh
 * cooldown, and dropping rewards the inventory cannot hold. Last come refusals, which must leave
 * the board, standing and inventory unchanged.
 */
package com.example.villagerecruits.contracts;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.client.contracts.ContractClient;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.S2CContractData;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ContractManagerTest extends ContractWorld {
    @AfterEach
    void restore() {
        // The night-watch length is a shared config value that a test changes, so it is put back
        // after each test.
        VRConfig.COMMON.CONTRACT_NIGHT_WATCH_TICKS.set(VRConfig.COMMON.CONTRACT_NIGHT_WATCH_TICKS.getDefault());
    }

    @Test
    void tickPostsWhatThePurseCoversAdvancesTheWatchAndPushes() {
        oak.leader = UUID.randomUUID();               // player-led: pays out of its purse
        // Six emeralds pending under oak's board key make up the purse.
        MerchantData.PENDING_EMERALDS.put(KEY, 6);
        // The type has no factory; the monsters are constructed directly instead.
        EntityType<Monster> zombie = new EntityType<>(null, 0.6f, 1.95f);
        // Eight monsters near the centre, which supply the pressure noted below.
        for (int i = 0; i < 8; i++) {
            Monster m = new Monster(zombie, level) {};
            m.m_6034_(10 + i, 64, 10);
            level.m_7967_(m);
        }
        // Sends Dev the board before any contract exists, so the row that appears after the tick
        // has to come from the tick's own push.
        S2CContractData.send(level, dev, noble, true);
        ContractManager.tick(level);
        // Pressure 8 asks for a night watch (6em) and wood (8em): only the watch fits a purse of 6.
        assertEquals(List.of(ContractType.NIGHT_WATCH), ContractData.board(KEY).stream().map(c -> c.type).toList());
        assertEquals(1, ContractClient.view.rows.size());

        Contract watch = ContractData.board(KEY).get(0);
        assertTrue(ContractActions.accept(level, dev, village, watch.id).ok());
        // Shortened to 200 ticks, so the watch completes within the two passes below.
        VRConfig.COMMON.CONTRACT_NIGHT_WATCH_TICKS.set(200);
        for (int i = 0; i < 14000; i++) level.tick();   // into the night
        ContractManager.tick(level);
        // One pass at night adds INTERVAL_TICKS to the watch.
        assertEquals(ContractManager.INTERVAL_TICKS, watch.counter);
        ContractManager.tick(level);
        assertTrue(watch.isComplete());
        assertTrue(dev.chat.get(dev.chat.size() - 1).startsWith("[Contract] Contract complete: Night watch."));
    }

    @Test
    void lapsedBountyGoesBackOnTheBoard() {
        // An enemy player: Rival joins team pine, which is at war with oak, and stands at 200,200.
        ServerPlayer rival = new ServerPlayer(level, "Rival");
        rival.m_6034_(200, 64, 200);
        level.m_7967_(rival);
        VillageFactionManager.FACTIONS.put("pine", new VillageFaction("pine", new BlockPos(400, 64, 0)));
        level.m_6188_().m_6546_("Rival", level.m_6188_().m_83492_("pine"));
        FactionEvents.recruitsDiplomacyManager.setRelation("oak", "pine",
                RecruitsDiplomacyManager.DiplomacyStatus.ENEMY, level);
        // A standing of 20 lifts Dev to the tier a bounty needs.
        ContractActions.addStanding(level, dev.m_20148_(), "oak", 20);
        ContractManager.tick(level);
        Contract hunt = ContractData.board(KEY).get(0);
        assertEquals("Bounty on Rival", hunt.title());
        assertTrue(ContractActions.accept(level, dev, village, hunt.id).ok());

        // The deadline is set to now, so the next tick lapses the hunt.
        hunt.deadline = level.m_46467_();
        ContractManager.tick(level);
        // The lapsed hunt leaves Dev's active list, and a fresh hunt with a new id is posted
        // against the same player.
        assertNull(ContractData.ACTIVE.get(dev.m_20148_()));
        Contract again = ContractData.board(KEY).stream().filter(c -> c.type == ContractType.HUNT).findFirst()
                .orElseThrow();
        assertNotEquals(hunt.id, again.id);
        assertEquals(rival.m_20148_(), again.targetPlayer);
        assertTrue(dev.chat.contains("[Contract] Contract expired: Bounty on Rival (oak)."));
    }

    @Test
    void askingForWorkWaitsOutTheCooldown() {
        assertEquals(ContractManager.LookResult.POSTED, ContractManager.lookForWork(level, oak, CENTER));
        assertEquals(ContractManager.LookResult.TOO_SOON, ContractManager.lookForWork(level, oak, CENTER));
        // Waits out exactly the configured cooldown; the answer then changes from TOO_SOON to
        // NOTHING_TO_OFFER.
        for (long i = VRConfig.COMMON.CONTRACT_MANUAL_REFRESH_COOLDOWN.get(); i > 0; i--) level.tick();
        assertEquals(ContractManager.LookResult.NOTHING_TO_OFFER, ContractManager.lookForWork(level, oak, CENTER));
    }

    @Test
    void aRewardTheInventoryCannotHoldFallsAtTheFeet() {
        // A reward of 8 emeralds and 1 standing, with the offer open until 9999; progress 1 lets
        // it be collected.
        Contract done = new Contract(UUID.randomUUID(), ContractType.NIGHT_WATCH, "oak", KEY, null, null, 1, 8, 1, 9999);
        done.progress = 1;
        ContractData.active(dev.m_20148_()).add(done);
        // Slots 0 to 34 are filled full, leaving only slot 35.
        for (int i = 0; i < 35; i++) dev.m_150109_().m_6836_(i, new ItemStack(Items.f_41837_, 64));
        dev.m_150109_().m_6836_(35, new ItemStack(Items.f_42616_, 60));      // room for 4 of the 8
        assertTrue(ContractActions.collect(level, dev, village, done.id).ok());
        // Slot 35 tops up to 64, and the other four of the reward land as item entities.
        assertEquals(64, dev.m_150109_().m_8020_(35).m_41613_());
        int dropped = 0;
        for (Entity e : level.m_8583_()) if (e instanceof ItemEntity item) dropped += item.m_32055_().m_41613_();
        assertEquals(4, dropped);
    }

    @Test
    void refusalsChangeNothing() {
        // A hunt worth 16 emeralds and 8 standing, offered on oak's board.
        Contract hunt = new Contract(UUID.randomUUID(), ContractType.HUNT, "oak", KEY, "pine", null, 1, 16, 8, 9999);
        ContractData.board(KEY).add(hunt);
        S2CContractData.send(level, dev, noble, true);
        // Dev has no standing yet, so the row comes through locked.
        assertTrue(ContractClient.view.rows.get(0).locked());
        assertFalse(ContractActions.accept(level, dev, village, hunt.id).ok());   // a bounty needs tier 2
        assertFalse(RepShop.buy(level, dev, village, "diamond_sword").ok());     // tier 3
        assertFalse(RepShop.buy(level, dev, village, "iron_sword").ok());        // costs 6 standing
        assertFalse(ContractActions.collect(level, dev, village, UUID.randomUUID()).ok());
        ContractActions.addStanding(level, dev.m_20148_(), "oak", 20);
        // Fills the active list to MAX_ACTIVE with copies of the hunt.
        for (int i = 0; i < ContractActions.MAX_ACTIVE; i++) ContractData.active(dev.m_20148_()).add(hunt);
        assertEquals("You already carry 3 contracts.", ContractActions.accept(level, dev, village, hunt.id).message());
        ContractData.ACTIVE.clear();
        VillageFactionManager.FACTIONS.put("pine", new VillageFaction("pine", new BlockPos(400, 64, 0)));
        // Dev joins pine, so accepting now fails on membership.
        level.m_6188_().m_6546_("Dev", level.m_6188_().m_83492_("pine"));
        assertFalse(ContractActions.accept(level, dev, village, hunt.id).ok());   // no longer a free agent
        // Every refusal left the board, the standing (only the 20 granted) and slot 0 as they
        // were.
        assertEquals(List.of(hunt), ContractData.board(KEY));
        assertEquals(20, ContractActions.standing(dev.m_20148_(), "oak"));
        assertTrue(dev.m_150109_().m_8020_(0).m_41619_());
    }
}
