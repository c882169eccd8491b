// Stand-in for Minecraft 1.20.1's Container: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public interface Container {
    int m_6643_();
    ItemStack m_8020_(int slot);
    void m_6836_(int slot, ItemStack stack);
    void m_6596_();

    /** removeItem: splits up to n items off the slot. */
    default ItemStack m_7407_(int slot, int n) {
        // Minecraft declares removeItem abstract, so this shared default body exists only in this
        // stub.
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || n <= 0) return ItemStack.f_41583_;
        ItemStack out = s.m_41777_();
        out.m_41764_(Math.min(n, s.m_41613_()));
        s.m_41774_(out.m_41613_());
        if (s.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        m_6596_();
        return out;
    }
    default void m_6211_() { for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_); }
}
