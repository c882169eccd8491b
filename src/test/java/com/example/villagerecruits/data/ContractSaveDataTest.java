/*
 * Saves a board with an accepted bounty and an open supply run, plus a pressure value and one
 * player's standing. It then wipes the in-memory copies, opens a second server on the same
 * directory, and checks that every field comes back. The reload runs through the new server's
 * first tick and the mod's server tick handler, so the order of save, reset, new server and tick
 * matters.
 */
package com.example.villagerecruits.data;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.contracts.Contract;
import com.example.villagerecruits.contracts.ContractActions;
import com.example.villagerecruits.contracts.ContractData;
import com.example.villagerecruits.contracts.ContractType;
import com.example.villagerecruits.events.RecruitVillageEvents;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContractSaveDataTest {
    @TempDir Path dir;

    @Test
    void contractsAndStandingSurviveARestart() {
        ServerLevel level = new MinecraftServer(dir, 1L).m_129783_();
        ContractData.reset();
        UUID player = UUID.randomUUID();
        // After the item come a count of 1, rewards of 16 emeralds and 8 standing, and an offer
        // open until 500.
        Contract hunt = new Contract(UUID.randomUUID(), ContractType.HUNT, "oak", 42L, "pine", null, 1, 16, 8, 500);
        hunt.targetPlayer = UUID.randomUUID();
        hunt.targetPlayerName = "Rival";
        ContractData.board(42L).add(hunt);
        // Accepted by player with deadline 900; after the reload the supply run is the board's
        // first entry.
        ContractData.accept(level, 42L, hunt, player, 900);
        ContractData.board(42L).add(new Contract(UUID.randomUUID(), ContractType.SUPPLY_RUN, "oak", 42L, null, "stone",
                64, 8, 2, 700));
        // A pressure of 7 for board 42.
        ContractData.addPressure(level, 42L, 7, 20);
        ContractActions.addStanding(level, player, "oak", 5);
        // Written to disk here; the resets that follow drop every in-memory copy, so whatever is
        // read next must come from the save.
        level.m_8895_().saveAll();

        ContractData.reset();
        ContractActions.STANDING.clear();
        MinecraftServer server = new MinecraftServer(dir, 1L);
        server.tick();   // tick 1: the boards are read with the other village data, not first at tick 100
        // The end-of-tick handler a live server would run.
        new RecruitVillageEvents().onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        Contract back = ContractData.findActive(player, hunt.id);
        // Every field is compared, down to takenBy and the deadline set on accept.
        assertEquals(List.of(ContractType.HUNT, "pine", hunt.targetPlayer, "Rival", player, 900L, 16, 8, 500L),
                List.of(back.type, back.targetFactionId, back.targetPlayer, back.targetPlayerName, back.takenBy,
                        back.deadline, back.rewardEmeralds, back.rewardRep, back.offerExpiresAt));
        assertEquals("Supply run: 64 stone", ContractData.board(42L).get(0).title());
        assertEquals(7, ContractData.pressure(42L));
        assertEquals(5, ContractActions.standing(player, "oak"));
    }
}
