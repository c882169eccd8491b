/*
 * Creates the mod's single Forge channel and binds its two packets to discriminator ids 0 and 1.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.VillageRecruitsMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's one network channel: board actions up, board snapshots down. */
public final class VRNetwork {
    private VRNetwork() {
    }

    /**
     * Client and server accept each other only when both report this same version string.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(VillageRecruitsMod.MODID, "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Must run before any packet is sent; the ids and their order must match on both sides.
     */
    public static void register() {
        CHANNEL.registerMessage(0, C2SContractAction.class, C2SContractAction::encode,
                C2SContractAction::decode, C2SContractAction::handle);
        CHANNEL.registerMessage(1, S2CContractData.class, S2CContractData::encode,
                S2CContractData::decode, S2CContractData::handle);
    }
}
