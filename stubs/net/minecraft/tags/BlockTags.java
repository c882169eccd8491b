// Stand-in for Minecraft 1.20.1's BlockTags: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Block tags; Blocks says which blocks carry each. */
public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> f_13035_ = new TagKey<>(new ResourceLocation("leaves"));
    public static final TagKey<Block> f_13090_ = new TagKey<>(new ResourceLocation("planks"));
    public static final TagKey<Block> f_13106_ = new TagKey<>(new ResourceLocation("logs"));
}
