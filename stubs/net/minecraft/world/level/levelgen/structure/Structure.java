// Stand-in for Minecraft 1.20.1's Structure: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

/** A generated structure kind (known here only by its registry key). */
public class Structure {
}
