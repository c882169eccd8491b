// Stand-in for the Laendli Transportation mod (id laendli_transport): only what this mod looks up.
package com.laendli.transport;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Registers the light tank (laendli_transport:tank_light) and its shell (laendli_transport:tank_shell). */
@Mod(LaendliTransport.MOD_ID)
public class LaendliTransport {
    public static final String MOD_ID = "laendli_transport";

    public LaendliTransport() {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(MOD_ID, "tank_light"),
                new EntityType<>(LightTank::new, 3.0f, 2.2f));
        ForgeRegistries.ITEMS.register(new ResourceLocation(MOD_ID, "tank_shell"),
                new Item(new Item.Properties().m_41487_(16)));
    }

    /** The light tank's body: a vehicle a crewmember rides. */
    public static class LightTank extends Entity {
        public LightTank(EntityType<? extends LightTank> type, Level level) {
            super(type, level);
        }
    }
}
