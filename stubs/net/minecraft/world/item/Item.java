// Stand-in for Minecraft 1.20.1's Item: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

/** An item type; its id lives in ForgeRegistries.ITEMS. */
public class Item {
    private final int maxStackSize;

    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; }

    public int m_41459_() { return maxStackSize; }
    @Override public String toString() { var id = ForgeRegistries.ITEMS.getKey(this); return id == null ? "unregistered_item" : id.m_135815_(); }

    /** What an item is made with. */
    public static class Properties {
        int maxStackSize = 64;
        public Properties m_41487_(int n) { maxStackSize = n; return this; }
    }
}
