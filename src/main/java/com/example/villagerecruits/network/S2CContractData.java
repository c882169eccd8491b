/*
 * Carries one player's view of one Noble's contract board from server to client. send gathers
 * standing, tier and eligibility, builds the contract and quartermaster rows and posts the packet
 * to that player alone. encode and decode must agree on field order and widths, and handle hands
 * the snapshot to the client screen on the main thread.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.client.contracts.ContractClient;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.contracts.Contract;
import com.example.villagerecruits.contracts.ContractActions;
import com.example.villagerecruits.contracts.ContractData;
import com.example.villagerecruits.contracts.ContractType;
import com.example.villagerecruits.contracts.NobleVillage;
import com.example.villagerecruits.contracts.RepShop;
import com.example.villagerecruits.contracts.ReputationTier;
import com.talhanation.recruits.entities.VillagerNobleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** One player's view of one Noble's board: the snapshot the contract screen draws. */
public class S2CContractData {

    /** A contract line. State 0 available, 1 active, 2 completed. */
    public record Row(String id, String typeKey, String title, String desc, String objective, int state,
                      boolean locked, int emeralds, int rep, int progress, int goal) {
    }

    /** A quartermaster line. */
    public record ShopRow(String id, String display, int cost, boolean locked, boolean tooPoor) {
    }

    /**
     * The Noble's numeric entity id, not its UUID.
     */
    public final int nobleEntityId;
    /** Open the screen, rather than only refresh one already open. */
    public final boolean open;
    public final String villageName;
    /**
     * The player's standing with the village's faction, sent as a fixed four-byte int while counts
     * and costs go as var-ints.
     */
    public final int reputation;
    /**
     * Counts all of the player's active contracts, across every village, not only those of this
     * board.
     */
    public final int activeCount;
    public final int maxActive;
    public final boolean eligible;
    public final boolean intelForSale;
    public final int intelCost;
    public final List<Row> rows;
    public final List<ShopRow> shopRows;

    public S2CContractData(int nobleEntityId, boolean open, String villageName, int reputation, int activeCount,
                           int maxActive, boolean eligible, boolean intelForSale, int intelCost, List<Row> rows,
                           List<ShopRow> shopRows) {
        this.nobleEntityId = nobleEntityId;
        this.open = open;
        this.villageName = villageName;
        this.reputation = reputation;
        this.activeCount = activeCount;
        this.maxActive = maxActive;
        this.eligible = eligible;
        this.intelForSale = intelForSale;
        this.intelCost = intelCost;
        this.rows = rows;
        this.shopRows = shopRows;
    }

    public ReputationTier tier() {
        return ReputationTier.of(reputation);
    }

    /** Build the board of this Noble's village for this player and send it; nothing if it has no village. */
    public static void send(ServerLevel level, ServerPlayer player, VillagerNobleEntity noble, boolean open) {
        NobleVillage v = NobleVillage.of(level, noble);
        // A Noble with no village yields no packet at all, so an open screen is simply not
        // refreshed.
        if (v == null) {
            return;
        }
        UUID me = player.m_20148_();
        int standing = ContractActions.standing(me, v.factionId());
        // One tier gates both board offers and shop entries; an offer or entry whose tier is above
        // this one is sent locked rather than left out.
        int tier = ReputationTier.of(standing).contractTier();
        boolean eligible = ContractActions.eligible(player);
        List<Contract> mine = ContractData.ACTIVE.getOrDefault(me, List.of());
        List<Row> rows = new ArrayList<>();
        for (Contract c : mine) {
            if (v.factionId().equals(c.factionId)) {
                // Active contracts come first and are never locked: state 2 when complete, else 1;
                // only those of this village's faction are listed. Open board offers follow with
                // state 0.
                rows.add(row(c, c.isComplete() ? 2 : 1, false));
            }
        }
        for (Contract c : ContractData.board(v.centerKey())) {
            rows.add(row(c, 0, c.type.tier > tier));
        }
        List<ShopRow> shop = new ArrayList<>();
        for (RepShop.Entry e : RepShop.ENTRIES) {
            // An entry is locked when the player is ineligible or under-tier, and flagged too poor
            // separately when standing is below its cost, so both flags can be set at once.
            shop.add(new ShopRow(e.id(), e.display(), e.cost(), !eligible || e.tier() > tier, standing < e.cost()));
        }
        // Intel is offered only to an eligible player whose tier is above zero, and only when an
        // intel result exists for this village.
        boolean intel = eligible && tier > 0 && ContractActions.intel(level, v) != null;
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CContractData(noble.m_19879_(),
                open, Contract.factionDisplay(level, v.factionId()), standing, mine.size(), ContractActions.MAX_ACTIVE,
                eligible, intel, ContractActions.INTEL_COST, rows, shop));
    }

    /** A night watch counts its ticks watched, shown in seconds. */
    private static Row row(Contract c, int state, boolean locked) {
        // A night watch reports seconds, not ticks: with a need of 2400 and a counter of 619,
        // integer division gives progress 30 and goal 120; once complete, progress is set to the
        // full 120 whatever the counter holds. Other types pass progress and goal as stored.
        boolean watch = c.type == ContractType.NIGHT_WATCH;
        int need = VRConfig.COMMON.CONTRACT_NIGHT_WATCH_TICKS.get();
        return new Row(c.id.toString(), c.type.key(), c.title(), c.type.ask, c.type.objective, state, locked,
                c.rewardEmeralds, c.rewardRep, watch ? (c.isComplete() ? need : c.counter) / 20 : c.progress,
                watch ? need / 20 : c.goal);
    }

    /**
     * The write order here is the wire format; decode reads in exactly this order, so any field
     * added or moved must change both.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(nobleEntityId);
        buf.writeBoolean(open);
        buf.m_130070_(villageName);
        buf.writeInt(reputation);
        buf.m_130130_(activeCount);
        buf.m_130130_(maxActive);
        buf.writeBoolean(eligible);
        buf.writeBoolean(intelForSale);
        buf.m_130130_(intelCost);
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130070_(r.id());
            buf.m_130070_(r.typeKey());
            buf.m_130070_(r.title());
            buf.m_130070_(r.desc());
            buf.m_130070_(r.objective());
            buf.m_130130_(r.state());
            buf.writeBoolean(r.locked());
            buf.m_130130_(r.emeralds());
            buf.m_130130_(r.rep());
            buf.m_130130_(r.progress());
            buf.m_130130_(r.goal());
        }
        buf.m_130130_(shopRows.size());
        for (ShopRow r : shopRows) {
            buf.m_130070_(r.id());
            buf.m_130070_(r.display());
            buf.m_130130_(r.cost());
            buf.writeBoolean(r.locked());
            buf.writeBoolean(r.tooPoor());
        }
    }

    public static S2CContractData decode(FriendlyByteBuf buf) {
        int noble = buf.readInt();
        boolean open = buf.readBoolean();
        String name = buf.m_130277_();
        int reputation = buf.readInt();
        int active = buf.m_130242_();
        int max = buf.m_130242_();
        boolean eligible = buf.readBoolean();
        boolean intel = buf.readBoolean();
        int cost = buf.m_130242_();
        List<Row> rows = new ArrayList<>();
        // The count is read once to start the loop; Java evaluates constructor arguments left to
        // right, so each Row's fields are consumed in encode's order.
        for (int i = buf.m_130242_(); i > 0; i--) {
            rows.add(new Row(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                    buf.m_130242_(), buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_()));
        }
        List<ShopRow> shop = new ArrayList<>();
        for (int i = buf.m_130242_(); i > 0; i--) {
            shop.add(new ShopRow(buf.m_130277_(), buf.m_130277_(), buf.m_130242_(), buf.readBoolean(),
                    buf.readBoolean()));
        }
        return new S2CContractData(noble, open, name, reputation, active, max, eligible, intel, cost, rows, shop);
    }

    public static void handle(S2CContractData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // Client state must not be touched from the network thread, so the screen update is queued
        // onto the main thread while the packet is marked handled at once.
        ctx.enqueueWork(() -> ContractClient.receive(msg));
        ctx.setPacketHandled(true);
    }
}
