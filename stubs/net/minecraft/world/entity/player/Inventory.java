// Stand-in for Minecraft 1.20.1's Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots, then 4 armour slots and the offhand slot (41 in all, as vanilla). */
public class Inventory implements Container {
    private final ItemStack[] slots = new ItemStack[41];

    public Inventory(Player player) { Arrays.fill(slots, ItemStack.f_41583_); }

    @Override public int m_6643_() { return slots.length; }
    @Override public ItemStack m_8020_(int slot) { return slots[slot]; }
    @Override public void m_6836_(int slot, ItemStack stack) { slots[slot] = stack; }
    @Override public void m_6596_() {}

    /** add: merges into matching main stacks, then empty main slots; the stack keeps what did not fit.
     *  True when any of it went in, as in Minecraft. */
    public boolean m_36054_(ItemStack stack) {
        int before = stack.m_41613_();
        // Minecraft fills the selected hotbar slot and the offhand first. This stub scans only
        // main slots 0 to 35, in order.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
                ItemStack cur = slots[i];
                if (pass == 0 && !cur.m_41619_() && ItemStack.m_150942_(cur, stack)) {
                    int n = Math.min(cur.m_41741_() - cur.m_41613_(), stack.m_41613_());
                    cur.m_41769_(Math.max(0, n));
                    stack.m_41774_(Math.max(0, n));
                } else if (pass == 1 && cur.m_41619_()) {
                    slots[i] = stack.m_41777_();
                    slots[i].m_41764_(Math.min(stack.m_41613_(), stack.m_41741_()));
                    stack.m_41774_(slots[i].m_41613_());
                }
            }
        }
        return stack.m_41613_() < before;
    }
}
