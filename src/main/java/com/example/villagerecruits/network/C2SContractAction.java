/*
 * Handles a client request to act on a nearby noble's contract board on the server. The packet
 * carries the noble's entity id, an action code and a contract id string, and decode reads them in
 * the same order that encode writes them. handle checks the sender, finds the noble within reach
 * and resolves its village, then dispatches on the action code. The intel, gear, look-for-work and
 * refresh paths always end by resending the board to the player through S2CContractData.send. The
 * accept, abandon, deliver and collect paths resend it only when a contract id parses and the
 * action yields a result.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.contracts.ContractActions;
import com.example.villagerecruits.contracts.ContractManager;
import com.example.villagerecruits.contracts.NobleVillage;
import com.example.villagerecruits.contracts.RepShop;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.VillagerNobleEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class C2SContractAction {

    /**
     * Action codes carried in the packet. Any value not listed here reaches the generic switch in
     * handle, gets a null result and is dropped without a reply.
     */
    public static final int ACTION_REFRESH = 0;
    public static final int ACTION_ACCEPT  = 1;
    public static final int ACTION_ABANDON = 2;
    public static final int ACTION_DELIVER = 3;
    public static final int ACTION_COLLECT = 4;

    public static final int ACTION_BUY_INTEL = 5;

    /**
     * Unlike the contract actions, the gear purchase does not parse contractId as a UUID and
     * passes the raw string to RepShop.buy.
     */
    public static final int ACTION_BUY_GEAR  = 6;

    public static final int ACTION_LOOK_FOR_WORK = 7;

    // Maximum squared distance between the player and the noble.
    private static final double REACH_SQR = 64.0;

    private final int nobleEntityId;
    private final int action;
    private final String contractId;

    public C2SContractAction(int nobleEntityId, int action, String contractId) {
        this.nobleEntityId = nobleEntityId;
        this.action = action;
        // Null is normalised to an empty string so encode always has a string to write; an empty
        // id later fails parse and is treated as no contract.
        this.contractId = contractId == null ? "" : contractId;
    }

    /**
     * The field order here must match the read order in decode.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(nobleEntityId);
        buf.m_130130_(action);
        buf.m_130070_(contractId);
    }

    public static C2SContractAction decode(FriendlyByteBuf buf) {
        return new C2SContractAction(buf.readInt(), buf.m_130242_(), buf.m_130277_());
    }

    public static void handle(C2SContractAction msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The work runs later on the server thread, while the packet is marked handled at once,
        // whatever the outcome of the queued work.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            if (!(sp.m_9236_() instanceof ServerLevel level)) return;

            // resolve returns null for a wrong entity type, a dead or removed noble, or a noble
            // out of reach, and the request is then ignored silently.
            VillagerNobleEntity noble = resolve(level, sp, msg.nobleEntityId);
            if (noble == null) return;
            NobleVillage village = NobleVillage.of(level, noble);
            if (village == null) return;

            // The chat line is green or red depending on the purchase result, and the board is
            // resent either way so the client sees updated state.
            if (msg.action == ACTION_BUY_INTEL) {
                ContractActions.Result bought = ContractActions.buyIntel(level, sp, village);
                sp.m_213846_(ContractManager.line(
                        bought.ok() ? ChatFormatting.GREEN : ChatFormatting.RED,
                        bought.message()));
                S2CContractData.send(level, sp, noble, false);
                return;
            }

            // Buy gear through the reputation shop.
            if (msg.action == ACTION_BUY_GEAR) {
                ContractActions.Result bought = RepShop.buy(level, sp, village, msg.contractId);
                sp.m_213846_(ContractManager.line(
                        bought.ok() ? ChatFormatting.GREEN : ChatFormatting.RED,
                        bought.message()));
                S2CContractData.send(level, sp, noble, false);
                return;
            }

            if (msg.action == ACTION_LOOK_FOR_WORK) {
                VillageFaction f = village == null ? null
                        : VillageFactionManager.getFaction(village.factionId());
                // Without a faction or a village center the player gets no chat line, but the
                // board is still resent below.
                if (f != null && village.center() != null) {
                    ContractManager.LookResult r = ContractManager.lookForWork(level, f, village.center());
                    MutableComponent component;
                    switch (r) {
                        case POSTED -> component = ContractManager.line(ChatFormatting.GREEN,
                                "There is new work on the board.");
                        case NOTHING_TO_OFFER -> component = ContractManager.line(ChatFormatting.YELLOW,
                                "Nothing more to offer just now - come back when the village needs something.");
                        case TOO_SOON -> component = ContractManager.line(ChatFormatting.YELLOW,
                                "You have only just asked. Give them a moment.");
                        default -> throw new IncompatibleClassChangeError();
                    }
                    sp.m_213846_(component);
                }
                S2CContractData.send(level, sp, noble, false);
                return;
            }

            // A refresh skips straight to the resend. Every other action needs a well-formed UUID,
            // and a malformed id drops the request without a reply.
            if (msg.action != ACTION_REFRESH) {
                UUID id = parse(msg.contractId);
                if (id == null) return;
                ContractActions.Result result;
                switch (msg.action) {
                    case ACTION_ACCEPT -> result = ContractActions.accept(level, sp, village, id);
                    case ACTION_ABANDON -> result = ContractActions.abandon(level, sp, id);
                    case ACTION_DELIVER -> result = ContractActions.deliver(level, sp, id);
                    case ACTION_COLLECT -> result = ContractActions.collect(level, sp, village, id);
                    default -> result = null;
                }
                // A null result only comes from an action code that none of the cases above
                // matched.
                if (result == null) return;
                // Only failures are reported in chat; a successful action shows up through the
                // refreshed board.
                if (!result.ok()) {
                    sp.m_213846_(ContractManager.line(ChatFormatting.RED, result.message()));
                }
            }

            S2CContractData.send(level, sp, noble, false);
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Looks up the entity by network id and accepts it only if it is a live, present noble close
     * to the player.
     */
    private static VillagerNobleEntity resolve(ServerLevel level, ServerPlayer sp, int entityId) {
        Entity e = level.m_6815_(entityId);
        if (!(e instanceof VillagerNobleEntity noble)) return null;
        if (!noble.m_6084_() || noble.m_213877_()) return null;
        // The squared distance is compared with REACH_SQR of 64, an 8-block radius. For example, a
        // noble 6 blocks off on x and 6 on z gives 36 + 36 = 72, which is rejected.
        if (noble.m_20280_(sp) > REACH_SQR) return null;
        return noble;
    }

    /**
     * Returns null for null, empty or malformed strings instead of throwing, so callers only need
     * a null check.
     */
    private static UUID parse(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
