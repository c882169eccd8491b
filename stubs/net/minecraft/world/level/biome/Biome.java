// Stand-in for Minecraft 1.20.1's Biome: only the members this mod calls.
package net.minecraft.world.level.biome;

/** A biome (the flat world is all plains). */
public class Biome {
}
