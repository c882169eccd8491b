// Stand-in for Minecraft 1.20.1's RandomSpreadStructurePlacement: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;
import net.minecraft.world.level.ChunkPos;

/** One possible start per spacing x spacing chunk region, at a seeded uniform offset below spacing - separation. */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing, separation;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        super(salt);
        this.spacing = spacing;
        this.separation = separation;
    }

    public int m_205003_() { return spacing; }

    /** getPotentialStructureChunk: the start chunk of the region holding chunk (x, z), seeded as vanilla. */
    public ChunkPos m_227008_(long seed, int x, int z) {
        int rx = Math.floorDiv(x, spacing), rz = Math.floorDiv(z, spacing);
        Random r = new Random(rx * 341873128712L + rz * 132897987541L + seed + salt);
        int bound = spacing - separation;
        int ox = r.nextInt(bound), oz = r.nextInt(bound);
        return new ChunkPos(rx * spacing + ox, rz * spacing + oz);
    }
}
