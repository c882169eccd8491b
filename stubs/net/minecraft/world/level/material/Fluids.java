// Stand-in for Minecraft 1.20.1's Fluids: only the members this mod calls.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.FluidTags;

/** The fluids, with their tags. */
public final class Fluids {
    private Fluids() {}

    public static final Fluid f_76191_ = new Fluid(Set.of());
    public static final Fluid f_76193_ = new Fluid(Set.of(FluidTags.f_13131_));
    public static final Fluid f_76195_ = new Fluid(Set.of());
}
