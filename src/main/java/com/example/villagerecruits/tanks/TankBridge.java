package com.example.villagerecruits.tanks;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The link to Laendli Transportation, found at run time through the mod list
 * and the registries: its light tank entity type and the shell it fires.
 */
public final class TankBridge {
    private TankBridge() {}

    public static final String MOD_ID = "laendli_transport";
    /** Entity type path of the light tank. */
    public static final String LIGHT_TANK = "tank_light";
    /** Ammunition item paths under {@link #MOD_ID}, by vehicle; the first is the one stocked. */
    public static final Map<String, String[]> AMMO = Map.of(LIGHT_TANK, new String[] {"tank_shell"});

    /** The light tank's entity type, or null when Laendli is absent or does not register it. */
    public static EntityType<?> tankType() {
        ResourceLocation id = new ResourceLocation(MOD_ID, LIGHT_TANK);
        return ModList.get().isLoaded(MOD_ID) && ForgeRegistries.ENTITY_TYPES.containsKey(id)
                ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
    }

    /** Whether the entity is a Laendli light tank. */
    public static boolean isTank(Entity e) {
        EntityType<?> type = tankType();
        return type != null && e != null && e.m_6095_() == type;
    }

    /** True when tanks can exist: the mod, its tank and its shell are all there. */
    public static boolean available() {
        return problem() == null;
    }

    /** One line on the state of the link. */
    public static String describe() {
        String why = problem();
        return why != null ? why : "Laendli Transportation ready: " + MOD_ID + ":" + LIGHT_TANK
                + " firing " + MOD_ID + ":" + AMMO.get(LIGHT_TANK)[0] + ".";
    }

    private static String problem() {
        if (!ModList.get().isLoaded(MOD_ID)) return "Laendli Transportation (" + MOD_ID + ") is not installed.";
        if (tankType() == null) return "Laendli Transportation registers no " + MOD_ID + ":" + LIGHT_TANK + " entity.";
        ResourceLocation shell = new ResourceLocation(MOD_ID, AMMO.get(LIGHT_TANK)[0]);
        if (!ForgeRegistries.ITEMS.containsKey(shell)) return "Laendli Transportation registers no " + shell + " item.";
        return null;
    }
}
