/*
 * Turns an item stack into what it adds to a village's stock. classify looks up the item's
 * registry path in BY_PATH, which the static block fills once, and then falls back to suffix rules
 * for logs, planks and wool. Empty stacks, unregistered items and items outside the minecraft
 * namespace all get the shared NONE value. itemId gives the full id that ORE items are counted
 * under.
 */
package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.economy.materials.ResourceFamily;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What an item is worth to a village's stock: units of a material family, an
 * ore counted under its own id, or units of a named counter (ingots and their
 * blocks, leather, food).
 */
public final class ProductionYields {

    private ProductionYields() {}

    public enum Kind { NONE, FAMILY, ORE, COUNT }

    public static final class Value {
        public final Kind kind;
        /** Family of a FAMILY item, else null. */
        public final ResourceFamily family;
        public final int unitsPerItem;
        /** Counter of a COUNT item, else null. */
        public final String counterKey;

        Value(Kind kind, ResourceFamily family, int unitsPerItem, String counterKey) {
            this.kind = kind;
            this.family = family;
            this.unitsPerItem = unitsPerItem;
            this.counterKey = counterKey;
        }
    }

    private static final Value NONE = new Value(Kind.NONE, null, 0, null);
    /**
     * A log is worth 4 wood units and a plank 1, so one oak_log equals four planks.
     */
    private static final Value LOG = new Value(Kind.FAMILY, ResourceFamily.WOOD, 4, null);
    private static final Value PLANKS = new Value(Kind.FAMILY, ResourceFamily.WOOD, 1, null);
    private static final Value WOOL = new Value(Kind.FAMILY, ResourceFamily.WOOL, 1, null);
    private static final Value ORE = new Value(Kind.ORE, null, 1, null);

    /** Vanilla items by path. */
    private static final Map<String, Value> BY_PATH = new HashMap<>();

    static {
        for (String s : new String[] { "cobblestone", "stone" })
            BY_PATH.put(s, new Value(Kind.FAMILY, ResourceFamily.STONE, 1, null));
        for (String s : new String[] { "sand", "red_sand" })
            BY_PATH.put(s, new Value(Kind.FAMILY, ResourceFamily.SAND, 1, null));
        for (String s : new String[] { "raw_iron", "raw_copper", "raw_gold", "coal", "diamond",
                "emerald", "redstone", "lapis_lazuli" })
            BY_PATH.put(s, ORE);
        for (String m : new String[] { "iron", "copper", "gold" }) {
            count(m + "_ingot", m + "_ingot", 1);
            // Each block adds 9 units to the ingot's counter, so an iron_block adds 9 to
            // "iron_ingot", the same counter one iron_ingot adds 1 to.
            count(m + "_block", m + "_ingot", 9);
        }
        // The counter key is the same string itemId returns for coal, so a coal block adds 9 under
        // the id that ORE coal is counted by.
        count("coal_block", "minecraft:coal", 9);
        count("leather", "leather", 1);
        count("wheat", "food_grain", 1);
        for (String s : new String[] { "beef", "porkchop", "mutton", "chicken" }) count(s, "food_meat", 1);
    }

    private static void count(String path, String counter, int units) {
        BY_PATH.put(path, new Value(Kind.COUNT, null, units, counter));
    }

    public static Value classify(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return NONE;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Any item outside the minecraft namespace counts as nothing, even one whose path ends in
        // _log.
        if (id == null || !"minecraft".equals(id.m_135827_())) return NONE;
        String path = id.m_135815_();
        Value v = BY_PATH.get(path);
        // The exact path is checked before the suffix rules, so a table entry always wins. Paths
        // not in the table still match a suffix: stripped_oak_log ends in _log and is worth LOG.
        if (v != null) return v;
        if (path.endsWith("_log")) return LOG;
        if (path.endsWith("_planks")) return PLANKS;
        if (path.endsWith("_wool")) return WOOL;
        return NONE;
    }

    /** The item's registry id ("minecraft:raw_iron"), or null. */
    public static String itemId(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Returns null when the item has no registry key.
        return id == null ? null : id.toString();
    }
}
