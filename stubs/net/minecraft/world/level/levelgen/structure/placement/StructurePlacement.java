// Stand-in for Minecraft 1.20.1's StructurePlacement: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

/** Where a structure set may start. */
public abstract class StructurePlacement {
    /** Mixed into the placement seed. */
    protected final int salt;

    protected StructurePlacement(int salt) { this.salt = salt; }
}
