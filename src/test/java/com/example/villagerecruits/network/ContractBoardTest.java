/*
 * Drives the contract board as the player would, using level, dev, noble, oak and KEY inherited
 * from ContractWorld. It opens the board with an interact event, reads the client's copy in
 * ContractClient.view, and clicks buttons found by their label on the current screen. Results are
 * checked in the inventory, the village's materials, the player's standing and the village's
 * pending emeralds. Because button throws when no label matches, a renamed label makes the test
 * fail at the click.
 */
package com.example.villagerecruits.network;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.client.contracts.ContractClient;
import com.example.villagerecruits.client.contracts.ContractScreen;
import com.example.villagerecruits.contracts.Contract;
import com.example.villagerecruits.contracts.ContractActions;
import com.example.villagerecruits.contracts.ContractData;
import com.example.villagerecruits.contracts.ContractType;
import com.example.villagerecruits.contracts.ContractWorld;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.merchant.MerchantData;
import com.example.villagerecruits.events.RecruitVillageEvents;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import java.awt.image.BufferedImage;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class ContractBoardTest extends ContractWorld {
    private Button button(String label) {
        // Looks through the buttons of the screen that is open now and takes the first whose text
        // equals the label exactly.
        return Minecraft.m_91087_().f_91080_.m_6702_().stream().filter(b -> b.m_6035_().getString().equals(label))
                .findFirst().orElseThrow();
    }

    private void click(String label) {
        button(label).m_5691_();
    }

    private void refresh() {
        // Asks the server to resend the board for this noble. The empty string is the action's
        // payload.
        VRNetwork.CHANNEL.sendToServer(new C2SContractAction(noble.m_19879_(), C2SContractAction.ACTION_REFRESH, ""));
    }

    private int count(Item item) {
        int n = 0;
        // Goes over every inventory slot, so stacks split across slots are counted in full.
        for (int i = 0; i < dev.m_150109_().m_6643_(); i++) {
            ItemStack s = dev.m_150109_().m_8020_(i);
            n += s.m_150930_(item) ? s.m_41613_() : 0;
        }
        return n;
    }

    @Test
    void sneakInteractOpensAndDrawsTheBoard() {
        ContractData.board(KEY).add(new Contract(UUID.randomUUID(), ContractType.NIGHT_WATCH, "oak", KEY, null, null,
                1, 6, 3, 24000));
        dev.m_20260_(true);
        // The interact event opens ContractScreen and fills ContractClient.view with the noble's
        // id, its village and the contract added above.
        new RecruitVillageEvents().onEntityInteract(new PlayerInteractEvent.EntityInteract(dev, noble));

        assertInstanceOf(ContractScreen.class, Minecraft.m_91087_().f_91080_);
        assertEquals(noble.m_19879_(), ContractClient.view.nobleEntityId);
        assertEquals("oak", ContractClient.view.villageName);
        assertEquals("night_watch", ContractClient.view.rows.get(0).typeKey());
        // Checks the buttons and their order on the opened screen.
        assertEquals(java.util.List.of("> Contracts", "Quartermaster", "Accept", "Look for work", "Close"),
                Minecraft.m_91087_().f_91080_.m_6702_().stream().map(b -> b.m_6035_().getString()).toList());
        // The screen is drawn into an image and the pixels are searched for that colour. The outer
        // loop stops at the first column where it is found.
        BufferedImage img = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Minecraft.m_91087_().f_91080_.m_88315_(new GuiGraphics(img, 1), 0, 0, 0f);
        boolean standingLine = false;   // drawn in the Neutral tier's colour
        for (int x = 0; x < img.getWidth() && !standingLine; x++)
            for (int y = 0; y < img.getHeight(); y++) standingLine |= img.getRGB(x, y) == 0xFFAAAAAA;
        assertTrue(standingLine);
    }

    @Test
    void boardButtonsDoTheWork() {
        // Opens the board for dev directly, without the interact event.
        S2CContractData.send(level, dev, noble, true);
        click("Look for work");                       // the village is short of everything: wood first
        assertEquals("Supply run: 64 wood", ContractClient.view.rows.get(0).title());
        click("Accept");
        assertEquals(1, ContractClient.view.rows.get(0).state());
        // 16 items at 4 units each make exactly the 64 wood the contract asks for.
        dev.m_150109_().m_36054_(new ItemStack(Items.f_41837_, 16));   // 4 units a log
        click("Deliver");
        // The row state goes from 1 after Accept to 2 after Deliver, and delivering takes all 16
        // items from the inventory.
        assertEquals(2, ContractClient.view.rows.get(0).state());
        assertEquals(64, oak.materials.get(ResourceFamily.WOOD));
        assertEquals(0, count(Items.f_41837_));
        click("Collect");
        // Collecting pays 8 items and raises standing to 2.
        assertEquals(8, count(Items.f_42616_));
        assertEquals(2, ContractActions.standing(dev.m_20148_(), "oak"));

        // A second faction at war with oak is added so that a refreshed board offers map intel.
        VillageFactionManager.FACTIONS.put("pine", new VillageFaction("pine", new BlockPos(300, 64, 0)));
        FactionEvents.recruitsDiplomacyManager.setRelation("oak", "pine",
                RecruitsDiplomacyManager.DiplomacyStatus.ENEMY, level);
        refresh();
        Button intel = button("Map intel (8em)"), work = button("Look for work");
        // The two footer buttons must not overlap: Look for work has to sit fully below the intel
        // button or fully to its right.
        assertTrue(work.m_252907_() >= intel.m_252907_() + intel.f_93619_
                || work.m_252754_() >= intel.m_252754_() + intel.f_93618_, "the two footer buttons overlap");
        click("Map intel (8em)");
        // The 8 items earned earlier are spent, and the same 8 show up as pending emeralds for
        // KEY.
        assertEquals(0, count(Items.f_42616_));
        assertEquals(8, MerchantData.pendingEmeralds(KEY));
        // The chat line gives pine's position and its distance, 300 blocks along x.
        assertTrue(dev.chat.get(dev.chat.size() - 1).contains("pine at 300, 0 (300 blocks)"));

        // Standing is set to 10 so the purchase can be afforded; it costs 6, leaving 4.
        ContractActions.STANDING.get(dev.m_20148_()).put("oak", 10);
        refresh();
        click("Quartermaster");
        click("Buy");                                 // iron sword, 6 standing
        assertEquals(1, count(Items.f_42383_));
        assertEquals(4, ContractActions.standing(dev.m_20148_(), "oak"));

        click("Contracts");
        // NEXT_MANUAL is cleared so that a second Look for work in this test produces a new offer.
        ContractData.NEXT_MANUAL.clear();
        click("Look for work");                       // stone is now the shortest
        click("Accept");
        // Abandoning removes the active contract and costs 1 standing, taking it from 4 to 3.
        click("Abandon");
        assertTrue(ContractData.ACTIVE.isEmpty());
        assertEquals(3, ContractActions.standing(dev.m_20148_(), "oak"));
    }
}
