// Stand-in for Minecraft 1.20.1's StructureSet: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Structures that share one placement (accessors: structures, placement). */
public record StructureSet(List<StructureSelectionEntry> f_210003_, StructurePlacement f_210004_) {
    /** One structure of a set with its weight (accessors: structure, weight). */
    public record StructureSelectionEntry(Holder<Structure> f_210026_, int weight) {}
}
