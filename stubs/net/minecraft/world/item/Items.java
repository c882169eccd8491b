// Stand-in for Minecraft 1.20.1's Items: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names, registered under their ids. */
public final class Items {
    private Items() {}

    public static final Item f_41852_ = item("air");
    public static final Item f_41830_ = item("sand");
    public static final Item f_41837_ = item("oak_log");
    public static final Item f_42647_ = item("oak_planks");
    public static final Item f_42594_ = item("cobblestone");
    public static final Item f_41870_ = item("white_wool");
    public static final Item f_42416_ = item("iron_ingot");
    public static final Item f_151052_ = item("copper_ingot");
    public static final Item f_42417_ = item("gold_ingot");
    public static final Item f_42454_ = item("leather");
    public static final Item f_42405_ = item("wheat");
    public static final Item f_42579_ = item("beef");
    public static final Item f_42616_ = item("emerald");
    public static final Item f_42383_ = tool("iron_sword");
    public static final Item f_42388_ = tool("diamond_sword");
    public static final Item f_42469_ = tool("iron_chestplate");
    public static final Item f_42740_ = tool("shield");
    public static final Item f_42717_ = tool("crossbow");

    private static Item item(String id) { return ForgeRegistries.ITEMS.register(new ResourceLocation(id), new Item(new Item.Properties())); }
    /**
     * These get a stack size of 1 and nothing else, unlike Minecraft, where they are sword,
     * armour, shield and crossbow item subclasses with durability.
     */
    private static Item tool(String id) { return ForgeRegistries.ITEMS.register(new ResourceLocation(id), new Item(new Item.Properties().m_41487_(1))); }
}
