// Stand-in for Minecraft 1.20.1's Blocks: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla blocks the mod names (plus chest, barrel, oak door, bell and spawner for worlds to hold), registered
 * under their ids: s = solid, p = plant (no collision), r = replaceable plant; some carry a tag.
 */
public final class Blocks {
    private Blocks() {}

    /**
     * Tag membership is fixed here when each block is built, unlike vanilla, where block tags come
     * from data-pack tag files loaded at runtime.
     */
    private static final TagKey<Block> LOGS = BlockTags.f_13106_, LEAVES = BlockTags.f_13035_, PLANKS = BlockTags.f_13090_;
    public static final Block f_50016_ = reg("air", new AirBlock());
    public static final Block f_49990_ = reg("water", new LiquidBlock(Fluids.f_76193_));
    public static final Block f_49991_ = reg("lava", new LiquidBlock(Fluids.f_76195_));
    public static final Block f_50087_ = reg("chest", new ChestBlock());
    public static final Block f_50618_ = reg("barrel", new BarrelBlock());
    public static final Block f_50154_ = reg("oak_door", new DoorBlock());
    public static final Block f_50680_ = s("bell"), f_50085_ = s("spawner");
    public static final Block f_50069_ = s("stone"), f_50122_ = s("granite"), f_50228_ = s("diorite"),
        f_50334_ = s("andesite"), f_50440_ = s("grass_block"), f_50493_ = s("dirt"), f_50546_ = s("coarse_dirt"),
        f_50599_ = s("podzol"), f_152549_ = s("rooted_dirt"), f_50195_ = s("mycelium"), f_152481_ = s("dirt_path"),
        f_50652_ = s("cobblestone"), f_50079_ = s("mossy_cobblestone"), f_49992_ = s("sand"),
        f_49993_ = s("red_sand"), f_49994_ = s("gravel"), f_50062_ = s("sandstone"),
        f_50063_ = s("chiseled_sandstone"), f_50064_ = s("cut_sandstone"), f_50471_ = s("smooth_sandstone"),
        f_50394_ = s("red_sandstone"), f_49995_ = s("gold_ore"), f_49996_ = s("iron_ore"), f_49997_ = s("coal_ore"),
        f_50059_ = s("lapis_ore"), f_50173_ = s("redstone_ore"), f_50264_ = s("emerald_ore"),
        f_152505_ = s("copper_ore"), f_152467_ = s("deepslate_gold_ore"), f_152468_ = s("deepslate_iron_ore"),
        f_152469_ = s("deepslate_coal_ore"), f_152472_ = s("deepslate_lapis_ore"),
        f_152473_ = s("deepslate_redstone_ore"), f_152479_ = s("deepslate_emerald_ore"),
        f_152506_ = s("deepslate_copper_ore"), f_152496_ = s("tuff"), f_152497_ = s("calcite"),
        f_152537_ = s("dripstone_block"), f_152588_ = s("pointed_dripstone"), f_50352_ = s("terracotta"),
        f_50287_ = s("white_terracotta"), f_50288_ = s("orange_terracotta"), f_50291_ = s("yellow_terracotta"),
        f_50295_ = s("light_gray_terracotta"), f_50299_ = s("brown_terracotta"), f_50301_ = s("red_terracotta"),
        f_50126_ = s("ice"), f_50354_ = s("packed_ice"), f_50568_ = s("blue_ice"), f_50127_ = s("snow_block"),
        f_50129_ = s("clay"), f_50041_ = s("white_wool"), f_50571_ = s("bamboo"), f_50128_ = s("cactus"),
        f_50133_ = s("pumpkin"), f_50186_ = s("melon"), f_50262_ = s("cocoa"), f_50180_ = s("brown_mushroom_block"),
        f_50181_ = s("red_mushroom_block"), f_50182_ = s("mushroom_stem"), f_152541_ = s("azalea"),
        f_152542_ = s("flowering_azalea"), f_152544_ = s("moss_block"), f_50717_ = s("bee_nest");
    /**
     * Snow is replaceable here at any depth, while in vanilla other blocks can replace only a
     * single snow layer.
     */
    public static final Block f_50125_ = r("snow"), f_50034_ = r("grass"), f_50035_ = r("fern"),
        f_50036_ = r("dead_bush"), f_50359_ = r("tall_grass"), f_50360_ = r("large_fern"), f_50191_ = r("vine");
    /**
     * Powder snow never collides here, whereas in vanilla its collision depends on the entity,
     * such as one wearing leather boots.
     */
    public static final Block f_152499_ = p("powder_snow"), f_50111_ = p("dandelion"), f_50112_ = p("poppy"),
        f_50113_ = p("blue_orchid"), f_50114_ = p("allium"), f_50115_ = p("azure_bluet"), f_50116_ = p("red_tulip"),
        f_50117_ = p("orange_tulip"), f_50118_ = p("white_tulip"), f_50119_ = p("pink_tulip"),
        f_50120_ = p("oxeye_daisy"), f_50121_ = p("cornflower"), f_50070_ = p("wither_rose"),
        f_50071_ = p("lily_of_the_valley"), f_271329_ = p("torchflower"), f_276668_ = p("pitcher_plant"),
        f_271445_ = p("pink_petals"), f_152540_ = p("spore_blossom"), f_50355_ = p("sunflower"),
        f_50356_ = p("lilac"), f_50357_ = p("rose_bush"), f_50358_ = p("peony"), f_50130_ = p("sugar_cane"),
        f_50570_ = p("bamboo_sapling");
    public static final Block f_49999_ = s("oak_log", LOGS), f_50000_ = s("spruce_log", LOGS),
        f_50001_ = s("birch_log", LOGS), f_50002_ = s("jungle_log", LOGS), f_50003_ = s("acacia_log", LOGS),
        f_50004_ = s("dark_oak_log", LOGS), f_220832_ = s("mangrove_log", LOGS), f_271170_ = s("cherry_log", LOGS);
    public static final Block f_50050_ = s("oak_leaves", LEAVES), f_50051_ = s("spruce_leaves", LEAVES),
        f_50052_ = s("birch_leaves", LEAVES), f_50053_ = s("jungle_leaves", LEAVES),
        f_50054_ = s("acacia_leaves", LEAVES), f_50055_ = s("dark_oak_leaves", LEAVES),
        f_220838_ = s("mangrove_leaves", LEAVES), f_271115_ = s("cherry_leaves", LEAVES),
        f_152470_ = s("azalea_leaves", LEAVES), f_152471_ = s("flowering_azalea_leaves", LEAVES);
    public static final Block f_50705_ = s("oak_planks", PLANKS);

    /**
     * Every solid block gets full-cube collision in this stub, while vanilla gives some of these,
     * such as cactus, cocoa and bamboo, smaller shapes.
     */
    @SafeVarargs private static Block s(String id, TagKey<Block>... tags) { return reg(id, new Block(true, false), tags); }
    private static Block p(String id) { return reg(id, new Block(false, false)); }
    private static Block r(String id) { return reg(id, new Block(false, true)); }

    @SafeVarargs
    private static Block reg(String id, Block block, TagKey<Block>... tags) {
        block.tags.addAll(List.of(tags));
        ForgeRegistries.BLOCKS.register(new ResourceLocation(id), block);
        return block;
    }
}
