// Stand-in for Minecraft 1.20.1's VoxelShape: only the members this mod calls.
package net.minecraft.world.phys.shapes;

/** A block's collision shape: here either the full block or nothing. */
public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) { this.empty = empty; }

    public boolean m_83281_() { return empty; }
}
