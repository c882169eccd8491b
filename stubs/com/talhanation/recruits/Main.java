// Stand-in for the Recruits mod's main class com.talhanation.recruits.Main: only the members this mod calls.
package com.talhanation.recruits;

import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.entities.VillagerNobleEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Registers the two Recruits entities this mod meets: recruits:recruit and recruits:villager_noble. */
@Mod(Main.MOD_ID)
public class Main {
    public static final String MOD_ID = "recruits";

    public Main() {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(MOD_ID, "recruit"),
                new EntityType<>(RecruitEntity::new, 0.6f, 1.95f));
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(MOD_ID, "villager_noble"),
                new EntityType<>(VillagerNobleEntity::new, 0.6f, 1.95f));
    }
}
