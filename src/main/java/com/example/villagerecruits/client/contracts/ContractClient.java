package com.example.villagerecruits.client.contracts;

import com.example.villagerecruits.network.S2CContractData;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client side of the board: keeps the latest snapshot and opens or refreshes the screen. */
@OnlyIn(Dist.CLIENT)
public final class ContractClient {
    private ContractClient() {
    }

    /** The board the contract screen draws. */
    public static S2CContractData view;

    /** Open the screen on this board, or refresh the open screen when it shows the same Noble. */
    public static void receive(S2CContractData data) {
        Minecraft mc = Minecraft.m_91087_();
        if (data.open) {
            view = data;
            mc.m_91152_(new ContractScreen());
        } else if (mc.f_91080_ instanceof ContractScreen screen && view != null
                && view.nobleEntityId == data.nobleEntityId) {
            view = data;
            screen.refreshFromView();
        }
    }
}
