// Stand-in for Minecraft 1.20.1's RandomState: only the members this mod calls.
package net.minecraft.world.level.levelgen;

/** The noise state of a generator (the flat generator needs none). */
public final class RandomState {
}
