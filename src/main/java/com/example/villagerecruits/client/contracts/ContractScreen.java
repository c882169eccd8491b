package com.example.villagerecruits.client.contracts;

import com.example.villagerecruits.contracts.ContractType;
import com.example.villagerecruits.contracts.ReputationTier;
import com.example.villagerecruits.network.C2SContractAction;
import com.example.villagerecruits.network.S2CContractData;
import com.example.villagerecruits.network.VRNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Hand-drawn contract board (no inventory chrome; {@link #m_7043_()} false). Two tabs share the same frame:
 * <ul>
 *   <li><b>Contracts</b> – available work / active jobs with Accept / Abandon / Deliver / Collect.</li>
 *   <li><b>Quartermaster</b> – shop entries paid in standing (reputation); the UI states that
 *   spending it costs the tiers it bought.</li>
 * </ul>
 * Driven entirely by the latest {@link S2CContractData} snapshot; pagination is computed client-side.
 */
@OnlyIn(Dist.CLIENT)
public class ContractScreen extends Screen {

    /** The two ledgers stacked on one page. */
    private enum Tab {
        CONTRACTS,
        SHOP
    }

    private Tab tab = Tab.CONTRACTS;

    /** Current page of the visible list (contracts or shop rows, whichever tab is open). */
    private int page = 0;

    public ContractScreen() {
        super(Component.m_237113_("Contracts"));
    }

    private static final int ROW_H = 26;
    /** Shop rows are single-line (cost + name) so they pack tighter than two-line contract rows. */
    private static final int SHOP_ROW_H = 14;
    private static final int PANEL_W = 320;

    // Header lines (offsets from the panel top).
    private static final int H_TITLE = 0;
    private static final int H_STANDING = 12;
    private static final int H_NOTE = 23;
    private static final int H_TABS = 35;
    private static final int TAB_H = 16;
    private static final int LIST_GAP = 8;
    /** Width of each tab label button (Contracts / Quartermaster). */
    private static final int TAB_W = 92;
    /** Width of an inline action or Buy button. */
    private static final int BUY_W = 54;
    /** Right-side reserved band for inline action buttons; reward text is right-aligned before it. */
    private static final int ACTION_COL = 108;
    /** Page-nav arrows + Close anchor to a strip above the bottom edge. */
    private static final int FOOTER_H = 46;

    private static final int SUBTEXT = 0xB8D4F0;
    private static final int DIM = 0x808080;
    private static final int GOOD = 0x66DD66;
    private static final int BAR_BG = 0xFF303030;
    private static final int BAR_FILL = 0xFF4CAF50;

    /** The display slice (and so the footer geometry) derives from the screen size. */
    private int left()
    {
        // Centres the 320-px panel; for example, width 427 gives 213 - 160 = 53.
        return f_96543_ / 2 - PANEL_W / 2;
    }

    /** Pin the whole modal near the top with a small margin
     *  so contract-row buttons stay below the header instead of drifting off one edge. */
    private int headerY()
    {
        // Height 240 gives max(6, 20) = 20; on any height of 212 or less the header stays pinned
        // at 6.
        return Math.max(6, (f_96544_ / 2) - 100);
    }
    private int listTop()
    {
        // The list starts 59 px below the header: tabs offset 35, plus tab height 16, plus gap 8.
        return headerY() + H_TABS + TAB_H + LIST_GAP;
    }
    private int listBottom()
    {
        // Reserve the footer strip above the bottom edge.
        return f_96544_ - FOOTER_H;
    }
    /** Tall rows for contracts; tight single-line rows for the quartermaster ledger. */
    private int rowHeight()
    {
        return tab == Tab.SHOP ? SHOP_ROW_H : ROW_H;
    }
    private int rowsPerPage()
    {
        // At least one row even when the list band is empty or negative. At height 240 the band is
        // 194 - 79 = 115 px, which fits 4 contract rows or 8 shop rows.
        return Math.max(1, (listBottom() - listTop()) / rowHeight());
    }
    /** Number of visible list rows for the active tab (contracts or shop entries). */
    private int rowCount(S2CContractData v)
    {
        return tab == Tab.SHOP ? v.shopRows.size() : v.rows.size();
    }
    private int pageCount(S2CContractData v)
    {
        // Ceiling division with a floor of 1: 9 rows at 4 per page give 3 pages, and 0 rows still
        // give 1.
        return Math.max(1, (rowCount(v) + rowsPerPage() - 1) / rowsPerPage());
    }

    private S2CContractData view()
    {
        return ContractClient.view;
    }

    /** Re-lay buttons after fresh server data lands. */
    public void refreshFromView()
    {
        m_232761_();
    }

    @Override
    protected void m_7856_()
    {
        S2CContractData v = view();
        // Until the first snapshot arrives, no buttons are added at all, Close included.
        if (v == null)
        {
            return; // packet not here yet
        }
        // The page is clamped again because a new snapshot or a resize can shrink the page count.
        // pageCount is at least 1, so the upper bound is never negative.
        page = Math.max(0, Math.min(page, pageCount(v) - 1));
        int left = left();
        int nobleId = v.nobleEntityId;

        initTabs(v, left);
        if (tab == Tab.SHOP)
        {
            initShopRows(v, left, nobleId);
        }
        else
        {
            initContractRows(v, left, nobleId);
        }
        initFooter(v, left, nobleId);
    }

    /** The two ledger tabs — only offered when the shop has entries. */
    private void initTabs(S2CContractData v, int left)
    {
        // When the shop empties while its tab is open, the page has already been clamped to 0
        // against the empty list, so switching back lands on page 0.
        if (v.shopRows.isEmpty())
        {
            tab = Tab.CONTRACTS; // no shop to show: back to the contracts
            return;
        }
        int y = headerY() + H_TABS;
        m_142416_(new ExtendedButton(left, y, TAB_W, TAB_H,
            Component.m_237113_(tab == Tab.CONTRACTS ? "> Contracts" : "Contracts"),
            b -> switchTab(Tab.CONTRACTS)));
        m_142416_(new ExtendedButton(left + TAB_W + 4, y, TAB_W, TAB_H,
            Component.m_237113_(tab == Tab.SHOP ? "> Quartermaster" : "Quartermaster"),
            b -> switchTab(Tab.SHOP)));
    }

    private void switchTab(Tab to)
    {
        if (tab == to)
        {
            return;
        }
        tab = to;
        page = 0; // page counts belong to the list now on screen
        m_232761_(); // buttons are per-tab
    }

    private void initContractRows(S2CContractData v, int left, int nobleId)
    {
        int top = listTop();
        int perPage = rowsPerPage();
        int from = page * perPage;
        int to = Math.min(v.rows.size(), from + perPage);

        for (int i = from; i < to; i++)
        {
            S2CContractData.Row r = v.rows.get(i);
            int y = top + (i - from) * ROW_H;
            // Action column starts at left+212. Deliver spans 212–262, and the second slot spans
            // 264–318, inside the 320-px panel.
            int bx = left + PANEL_W - ACTION_COL;
            switch (r.state())
            {
                case 0 -> { // available
                    // Locked rows still render with their reason, but they never get an Accept
                    // button.
                    if (!r.locked() && v.eligible)
                    {
                        m_142416_(new ExtendedButton(bx + 52, y, BUY_W, 14,
                            Component.m_237113_("Accept"), b -> send(nobleId, C2SContractAction.ACTION_ACCEPT, r.id())));
                    }
                }
                case 1 -> { // active
                    // Only supply-type contracts get a Deliver button; every active row can be
                    // abandoned.
                    if (ContractType.SUPPLY_RUN.key().equals(r.typeKey())
                        || ContractType.FACTORY_SUPPLY.key().equals(r.typeKey()))
                    {
                        m_142416_(new ExtendedButton(bx, y, 50, 14,
                            Component.m_237113_("Deliver"), b -> send(nobleId, C2SContractAction.ACTION_DELIVER, r.id())));
                    }
                    m_142416_(new ExtendedButton(bx + 52, y, BUY_W, 14,
                        Component.m_237113_("Abandon"), b -> send(nobleId, C2SContractAction.ACTION_ABANDON, r.id())));
                }
                case 2 -> { // completed
                    m_142416_(new ExtendedButton(bx + 52, y, BUY_W, 14,
                        Component.m_237113_("Collect"), b -> send(nobleId, C2SContractAction.ACTION_COLLECT, r.id())));
                }
                default -> { /* no action */ }
            }
        }
    }

    private void initShopRows(S2CContractData v, int left, int nobleId)
    {
        int top = listTop();
        int perPage = rowsPerPage();
        int from = page * perPage;
        int to = Math.min(v.shopRows.size(), from + perPage);

        for (int i = from; i < to; i++)
        {
            S2CContractData.ShopRow r = v.shopRows.get(i);
            int y = top + (i - from) * SHOP_ROW_H;
            // Locked/priced-out entries show greyed text instead; only affordable ones get a Buy.
            if (r.locked() || r.tooPoor())
            {
                continue;
            }
            // Raised 1 px and 13 px tall so it fits the 14-px shop row. It shares the slot where
            // "locked" and "too poor" are drawn, which never appear on the same row.
            m_142416_(new ExtendedButton(left + PANEL_W - BUY_W, y - 1, BUY_W, 13,
                Component.m_237113_("Buy"), b -> send(nobleId, C2SContractAction.ACTION_BUY_GEAR, r.id())));
        }
    }

    private void initFooter(S2CContractData v, int left, int nobleId)
    {
        // Footer row just below the list.
        int y = listBottom() + 6;
        // The arrows sit at left+0 and left+76, leaving the 48-px gap from left+24 for the page
        // label.
        if (pageCount(v) > 1)
        {
            m_142416_(new ExtendedButton(left, y, 20, 18, Component.m_237113_("<"), b -> turnPage(-1)));
            m_142416_(new ExtendedButton(left + 76, y, 20, 18, Component.m_237113_(">"), b -> turnPage(1)));
        }
        if (tab == Tab.CONTRACTS && v.intelForSale)
        {
            m_142416_(new ExtendedButton(left + 100, y, 132, 18,
                Component.m_237113_("Map intel (" + v.intelCost + "em)"),
                b -> send(nobleId, C2SContractAction.ACTION_BUY_INTEL, "")));
        }
        if (tab == Tab.CONTRACTS)
        {
            // Ask the noble for casual work; beside the intel button there is no room, so it takes a second row.
            m_142416_(new ExtendedButton(left + PANEL_W - 172, v.intelForSale ? y + 20 : y, 88, 18,
                Component.m_237113_("Look for work"),
                b -> send(nobleId, C2SContractAction.ACTION_LOOK_FOR_WORK, "")));
        }
        m_142416_(new ExtendedButton(left + PANEL_W - 80, y, 80, 18, Component.m_237113_("Close"),
            b -> m_7379_()));
    }

    private void turnPage(int by)
    {
        S2CContractData v = view();
        if (v == null)
        {
            return;
        }
        page = Math.max(0, Math.min(page + by, pageCount(v) - 1));
        m_232761_();
    }

    private void send(int nobleId, int action, String contractId)
    {
        VRNetwork.CHANNEL.sendToServer(new C2SContractAction(nobleId, action, contractId));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta)
    {
        // Any non-zero scroll moves exactly one page: scrolling up goes back, scrolling down goes
        // forward. The event is consumed either way.
        if (delta != 0.0)
        {
            turnPage(delta > 0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial)
    {
        m_280273_(g); // dim the world behind the board

        S2CContractData v = view();
        if (v == null)
        {
            super.m_88315_(g, mouseX, mouseY, partial);
            return;
        }

        int left = left();
        int y = headerY();
        // The title is clipped to 224 px so it stays clear of the "Carrying" text, which is
        // right-aligned on the next line.
        g.m_280056_(this.f_96547_, trim("Contracts — " + v.villageName, PANEL_W - 96), left, y + H_TITLE, 0xFFFFFF, false);
        ReputationTier tier = v.tier();
        g.m_280056_(this.f_96547_,
            "Standing: " + v.reputation + " (" + tier.display() + ")",
            left, y + H_STANDING, tier.rgb(), false);
        String carrying = "Carrying " + v.activeCount + "/" + v.maxActive;
        g.m_280056_(this.f_96547_, carrying, left + PANEL_W - this.f_96547_.m_92895_(carrying), y + H_STANDING, SUBTEXT, false);
        g.m_280056_(this.f_96547_, noteLine(v, tier), left, y + H_NOTE, DIM, false);

        if (tab == Tab.SHOP)
        {
            renderShop(g, v, left);
        }
        else
        {
            renderContracts(g, v, left);
        }
        renderPager(g, v, left);
        super.m_88315_(g, mouseX, mouseY, partial); // draws widget buttons on top
    }

    /** The second status line, in the words each state needs. */
    private String noteLine(S2CContractData v, ReputationTier tier)
    {
        if (!v.eligible)
        {
            return "Only a free agent may take work here.";
        }
        // This is checked only after eligibility, so an ineligible player always sees the
        // free-agent message.
        if (tier.contractTier() <= 0)
        {
            return "They will not deal with you until your standing improves.";
        }
        return tab == Tab.SHOP
            ? "Paid in STANDING — spending it costs you the tiers it bought."
            : "Sneak-click the Noble to reopen this board.";
    }

    private void renderContracts(GuiGraphics g, S2CContractData v, int left)
    {
        int top = listTop();
        if (v.rows.isEmpty())
        {
            g.m_280056_(this.f_96547_, "This village has no work to offer.", left, top, DIM, false);
            return;
        }
        int perPage = rowsPerPage();
        int from = page * perPage;
        int to = Math.min(v.rows.size(), from + perPage);

        for (int i = from; i < to; i++)
        {
            renderRow(g, v.rows.get(i), left, top + (i - from) * ROW_H);
        }
    }

    private void renderShop(GuiGraphics g, S2CContractData v, int left)
    {
        int top = listTop();
        int perPage = rowsPerPage();
        int from = page * perPage;
        int to = Math.min(v.shopRows.size(), from + perPage);

        for (int i = from; i < to; i++)
        {
            renderShopRow(g, v.shopRows.get(i), left, top + (i - from) * SHOP_ROW_H);
        }
    }

    private void renderPager(GuiGraphics g, S2CContractData v, int left)
    {
        int pages = pageCount(v);
        if (pages <= 1)
        {
            return;
        }
        String label = (page + 1) + " / " + pages;
        g.m_280056_(this.f_96547_, label,
            left + 24 + (48 - this.f_96547_.m_92895_(label)) / 2, listBottom() + 11, SUBTEXT, false);
    }

    private void renderRow(GuiGraphics g, S2CContractData.Row r, int left, int y)
    {
        boolean locked = r.locked();
        int titleColor = locked ? DIM : (r.state() == 2 ? GOOD : 0xFFFFFF);
        String title = r.title() + (r.state() == 2 ? " — done" : "");

        String reward = r.emeralds() + "em  +" + r.rep() + " rep";
        // The reward text ends 6 px before the action column, at left+206, whatever its width.
        int rewardX = left + PANEL_W - ACTION_COL - this.f_96547_.m_92895_(reward) - 6;
        g.m_280056_(this.f_96547_, trim(title, rewardX - left - 6), left, y, titleColor, false);
        g.m_280056_(this.f_96547_, reward, rewardX, y, locked ? DIM : 0xFFD700, false);

        if (r.state() == 0)
        {
            // Available: show what locked it, or the one-line ask.
            String detail = locked ? (r.desc() + "  (needs better standing)") : r.desc();
            g.m_280056_(this.f_96547_, trim(detail, PANEL_W - 8), left + 4, y + 11, locked ? DIM : SUBTEXT, false);
        }
        else
        {
            // Active / completed: live objective counter + progress bar.
            g.m_280056_(this.f_96547_, r.progress() + "/" + r.goal() + " " + r.objective(),
                left + 4, y + 11, SUBTEXT, false);
            drawProgressBar(g, left + 100, y + 12, 120,
                r.goal() <= 0 ? 1f : Math.min(1f, (float) r.progress() / r.goal()));
        }
    }

    private void renderShopRow(GuiGraphics g, S2CContractData.ShopRow r, int left, int y)
    {
        String price = r.cost() + " rep";
        // The price is right-aligned to left+260, 6 px before the Buy slot.
        int priceRight = left + PANEL_W - BUY_W - 6;
        int priceX = priceRight - this.f_96547_.m_92895_(price);
        int nameColor = r.locked() ? DIM : (r.tooPoor() ? 0xFFAA55 : 0xFFFFFF);
        g.m_280056_(this.f_96547_, trim(r.display(), priceX - left - 6), left, y, nameColor, false);
        int priceColor = r.locked() ? DIM : (r.tooPoor() ? 0xFF5555 : 0xFFD700);
        g.m_280056_(this.f_96547_, price, priceX, y, priceColor, false);
        if (r.locked())
        {
            g.m_280056_(this.f_96547_, "locked", left + PANEL_W - BUY_W, y, DIM, false);
        }
        else if (r.tooPoor())
        {
            g.m_280056_(this.f_96547_, "too poor", left + PANEL_W - BUY_W, y, 0xFF5555, false);
        }
    }

    /** Truncate {@code text} to fit {@code maxWidth} px, appending "…" when clipped (no wrap). */
    private String trim(String text, int maxWidth)
    {
        // A width of zero or less returns the text unclipped. Otherwise the ellipsis width is
        // reserved before cutting.
        if (maxWidth > 0 && this.f_96547_.m_92895_(text) > maxWidth)
        {
            String cut = this.f_96547_.m_92834_(text, Math.max(0, maxWidth - this.f_96547_.m_92895_("…")));
            return cut + "…";
        }
        return text;
    }

    private void drawProgressBar(GuiGraphics g, int x, int y, int width, float fraction)
    {
        g.m_280509_(x, y, x + width, y + 5, BAR_BG);
        // The fraction is clamped again and the width is truncated, so a tiny fraction can round
        // to 0 px and draw no fill.
        int filled = (int) (width * Math.max(0f, Math.min(1f, fraction)));
        if (filled > 0)
        {
            g.m_280509_(x, y, x + filled, y + 5, BAR_FILL);
        }
    }

    /** The board does not pause the game. */
    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
