/*
 * Declares the mod's options on six spec builders, one per toml file. The static block creates the
 * builders, lets Common define its values on the economy, military, politics and building
 * builders, and only then builds each spec. Values are defined on the builders, so building a spec
 * before Common ran would leave it without them. General and technology get no values and are
 * built empty. COMMON holds the handles to every value, while each spec fixes the layout of one
 * file, which VrConfigCommand resets and saves.
 */
package com.example.villagerecruits.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;
import net.minecraftforge.common.ForgeConfigSpec.LongValue;

/**
 * The mod's options, split over six files by [section] (see the README that {@link VRConfigTidy}
 * writes). {@link #COMMON} reaches every value, whichever file it lives in.
 */
public final class VRConfig {
    private VRConfig() {}

    public static final Common COMMON;
    public static final ForgeConfigSpec ECONOMY_SPEC, MILITARY_SPEC, POLITICS_SPEC,
            BUILDING_SPEC, GENERAL_SPEC, TECHNOLOGY_SPEC;

    static {
        // Separate builders keep each file's keys apart; a key defined on one builder belongs to
        // that file only.
        ForgeConfigSpec.Builder economy = new ForgeConfigSpec.Builder(), military = new ForgeConfigSpec.Builder(),
                politics = new ForgeConfigSpec.Builder(), building = new ForgeConfigSpec.Builder(),
                general = new ForgeConfigSpec.Builder(), technology = new ForgeConfigSpec.Builder();
        // Must come before the build calls below, since each spec is made from what its builder
        // holds at that moment.
        COMMON = new Common(economy, military, politics, building);
        ECONOMY_SPEC = economy.build();
        MILITARY_SPEC = military.build();
        POLITICS_SPEC = politics.build();
        BUILDING_SPEC = building.build();
        // Nothing is defined on these two builders, so both specs are empty.
        GENERAL_SPEC = general.build();
        TECHNOLOGY_SPEC = technology.build();
    }

    /** Every value, each defined on the builder of the file its section belongs to (no value of
     *  general.toml or technology.toml is read). */
    public static final class Common {
        // economy.toml
        public final BooleanValue MATERIALS_ENABLED, PHYSICAL_STORAGE_ENABLED, CONSTRUCTION_ENABLED;
        /**
         * At least 1 unit per emerald, at most 64; default 8.
         */
        public final IntValue MERCHANT_PLAYER_DEFAULT_UNITS_PER_EMERALD;
        public final BooleanValue MERCHANT_LEADER_STOCK_ACCESS, RECRUIT_BUY_TAX_ENABLED;
        /**
         * 0 to 64 emeralds, so a maximum of zero is allowed; default 16.
         */
        public final IntValue RECRUIT_TAX_MAX;
        public final BooleanValue MERCHANT_AUTOSELL_ENABLED;
        /**
         * 0 to 72000 ticks; the default 1200 is one minute at 20 ticks a second.
         */
        public final IntValue MERCHANT_WARN_COOLDOWN_TICKS;
        // military.toml
        public final BooleanValue TANKS_ENABLED, TANK_FACTORY_REQUIRED, FACTORY_THEFT_RECOVERY;
        /**
         * Shares between 0.0 and 1.0; defaults 1.0 inside the factory and 0.5 elsewhere in the
         * village.
         */
        public final DoubleValue FACTORY_THEFT_RECOVERY_INSIDE, FACTORY_THEFT_RECOVERY_VILLAGE;
        /**
         * Free text with no range check; the default has the namespaced form of a block id.
         */
        public final ConfigValue<String> FACTORY_GUARD_POST_MARKER;
        // politics.toml
        public final BooleanValue DIPLOMACY_ENABLED;
        /**
         * Chances between 0.0 and 1.0, apart from the ambition weight, which runs from 0.0 to 5.0
         * with default 1.0.
         */
        public final DoubleValue DIPLOMACY_WAR_BIAS, DIPLOMACY_ALLY_BIAS, DIPLOMACY_SHARED_ENEMY_ALLY_BONUS,
                DIPLOMACY_MULTI_WAR_PENALTY, DIPLOMACY_PEACE_BIAS, DIPLOMACY_ALLY_BREAK_BIAS,
                DIPLOMACY_AMBITION, DIPLOMACY_SURVIVAL_ALLY_BONUS;
        public final BooleanValue ALLY_CALL_TO_ARMS_ENABLED;
        public final DoubleValue ALLY_JOIN_WAR_CHANCE;
        /**
         * Block distances: the two radii go up to 1024, the two minimum distances up to 4096, and
         * 0 is allowed for each.
         */
        public final IntValue SAME_VILLAGE_RADIUS, NATURAL_VILLAGE_MIN_DISTANCE, MANUAL_VILLAGE_MIN_DISTANCE,
                MANUAL_VILLAGE_NOTIFY_RADIUS;
        public final BooleanValue SECONDARY_VILLAGES_BUILD;
        public final BooleanValue CONTRACTS_ENABLED;
        public final IntValue CONTRACT_BOARD_SIZE;
        /**
         * Ticks held as longs: the refill defaults to 24000 with at least 100, the cooldown to
         * 6000 with 0 allowed.
         */
        public final LongValue CONTRACT_BOARD_REFRESH_TICKS, CONTRACT_MANUAL_REFRESH_COOLDOWN;
        public final IntValue CONTRACT_NIGHT_WATCH_TICKS;
        /**
         * Radius in blocks, from 1.0 to 512.0, default 48.0.
         */
        public final DoubleValue CONTRACT_WATCH_RADIUS;
        public final LongValue BOUNTY_LIFETIME_TICKS;
        // building.toml
        public final IntValue MAX_BUILDING_RISE, REPAIR_MAX_RELIEF;
        public final BooleanValue DOOR_CLEAR_ENABLED;
        public final IntValue DOOR_CLEAR_COLUMNS_PER_PASS, DOOR_CLEAR_DEPTH;
        public final BooleanValue DEMOLITION_ENABLED;
        public final IntValue DEMOLITION_COLUMNS_PER_TICK;

        /**
         * Package-private, so only VRConfig's static block makes the single instance; e, m, p and
         * b receive the economy, military, politics and building builders in that order.
         */
        Common(ForgeConfigSpec.Builder e, ForgeConfigSpec.Builder m, ForgeConfigSpec.Builder p,
               ForgeConfigSpec.Builder b) {
            // Each push opens a [section] whose keys follow until the matching pop; without that
            // pop the next section would nest inside this one.
            e.comment("Village material stock and its chests").push("materials");
            MATERIALS_ENABLED = e.comment("Villages keep a stock of building materials.").define("enabled", true);
            PHYSICAL_STORAGE_ENABLED = e.comment("The stock lives in chests at each centre.")
                    .define("physicalStorage", true);
            CONSTRUCTION_ENABLED = e.comment("Builders raise buildings from materials; off: placed at once,"
                    + " loaded plots only.").define("construction", false);
            // pop returns the builder, so closing materials and opening merchant chain on one
            // line, giving paths such as merchant.defaultUnitsPerEmerald.
            e.pop().comment("The village merchant").push("merchant");
            MERCHANT_PLAYER_DEFAULT_UNITS_PER_EMERALD = e.comment("Units per emerald before the leader sets a price.")
                    .defineInRange("defaultUnitsPerEmerald", 8, 1, 64);
            MERCHANT_LEADER_STOCK_ACCESS = e.comment("The leader may reserve stock.")
                    .define("leaderStockAccess", true);
            RECRUIT_BUY_TAX_ENABLED = e.comment("Recruits cost an emerald tax.").define("recruitBuyTax", true);
            RECRUIT_TAX_MAX = e.comment("Highest recruit tax, in emeralds.").defineInRange("recruitTaxMax", 16, 0, 64);
            MERCHANT_AUTOSELL_ENABLED = e.comment("The merchant may sell surplus stock on its own.")
                    .define("autoSell", true);
            MERCHANT_WARN_COOLDOWN_TICKS = e.comment("Ticks between two merchant warnings for one centre.")
                    .defineInRange("warnCooldownTicks", 1200, 0, 72000);
            e.pop();

            // The key "enabled" also appears under materials, diplomacy, contracts and demolition;
            // the section path keeps each one distinct.
            m.comment("Battle tanks and the tank factory").push("tanks");
            TANKS_ENABLED = m.comment("Villages with Battle Tanks field tanks.").define("enabled", true);
            TANK_FACTORY_REQUIRED = m.comment("Tanks and shells need a tank factory; off: ammo is free.")
                    .define("factoryRequired", true);
            FACTORY_THEFT_RECOVERY = m.comment("What is stolen from a factory comes back when the thief dies.")
                    .define("theftRecovery", true);
            FACTORY_THEFT_RECOVERY_INSIDE = m.comment("Share recovered when the thief dies inside the factory.")
                    .defineInRange("theftRecoveryInside", 1.0, 0.0, 1.0);
            // The village share defaults to half of what was stolen.
            FACTORY_THEFT_RECOVERY_VILLAGE = m.comment("Share recovered elsewhere in the village.").defineInRange("theftRecoveryVillage", 0.5, 0.0, 1.0);
            FACTORY_GUARD_POST_MARKER = m.comment("Block that declares a guard post.")
                    .define("guardPostMarker", "minecraft:red_banner");
            m.pop();

            // Every bias in this section is a chance per roll between 0.0 and 1.0.
            p.comment("AI diplomacy; chances per roll").push("diplomacy");
            DIPLOMACY_ENABLED = p.comment("AI villages make war, alliances and peace.").define("enabled", true);
            DIPLOMACY_WAR_BIAS = p.comment("Base chance that neutral villages go to war.")
                    .defineInRange("warBias", 0.05, 0.0, 1.0);
            DIPLOMACY_ALLY_BIAS = p.comment("Base chance that neutral villages ally.")
                    .defineInRange("allyBias", 0.04, 0.0, 1.0);
            DIPLOMACY_SHARED_ENEMY_ALLY_BONUS = p.comment("Added alliance chance for a shared enemy.")
                    .defineInRange("sharedEnemyAllyBonus", 0.15, 0.0, 1.0);
            DIPLOMACY_MULTI_WAR_PENALTY = p.comment("War chance taken off per war already fought.")
                    .defineInRange("multiWarPenalty", 0.05, 0.0, 1.0);
            DIPLOMACY_PEACE_BIAS = p.comment("Base chance that enemies make peace.")
                    .defineInRange("peaceBias", 0.08, 0.0, 1.0);
            DIPLOMACY_ALLY_BREAK_BIAS = p.comment("Base chance that an alliance breaks.")
                    .defineInRange("allyBreakBias", 0.02, 0.0, 1.0);
            DIPLOMACY_AMBITION = p.comment("How much strength pushes to war or betrayal.")
                    .defineInRange("ambition", 1.0, 0.0, 5.0);
            DIPLOMACY_SURVIVAL_ALLY_BONUS = p.comment("Added alliance chance against a shared threat.")
                    .defineInRange("survivalAllyBonus", 0.2, 0.0, 1.0);
            ALLY_CALL_TO_ARMS_ENABLED = p.comment("Allies are called to arms when a village goes to war.")
                    .define("callToArms", true);
            ALLY_JOIN_WAR_CHANCE = p.comment("Chance that a called ally joins the war.")
                    .defineInRange("allyJoinWarChance", 0.5, 0.0, 1.0);
            // expansion sits in politics.toml, the same file the legacy split assigns it to.
            p.pop().comment("Village founding and spacing").push("expansion");
            SAME_VILLAGE_RADIUS = p.comment("Centres this close form one village.")
                    .defineInRange("sameVillageRadius", 64, 0, 1024);
            NATURAL_VILLAGE_MIN_DISTANCE = p.comment("Least distance of a natural village.")
                    .defineInRange("naturalMinDistance", 256, 0, 4096);
            MANUAL_VILLAGE_MIN_DISTANCE = p.comment("Least distance of a hand-placed centre.")
                    .defineInRange("manualMinDistance", 128, 0, 4096);
            MANUAL_VILLAGE_NOTIFY_RADIUS = p.comment("Players this near a refused centre are told.")
                    .defineInRange("manualNotifyRadius", 64, 0, 1024);
            SECONDARY_VILLAGES_BUILD = p.comment("Secondary centres build their own city.")
                    .define("secondaryVillagesBuild", true);
            // contracts is the last section of politics.toml and is closed by the pop after the
            // bounty lifetime.
            p.pop().comment("The Noble's contract board").push("contracts");
            CONTRACTS_ENABLED = p.comment("Nobles offer contracts.").define("enabled", true);
            CONTRACT_BOARD_SIZE = p.comment("Offers on one board.").defineInRange("boardSize", 5, 1, 20);
            // Long bounds, marked by the L suffixes, make this a LongValue rather than an
            // IntValue.
            CONTRACT_BOARD_REFRESH_TICKS = p.comment("Ticks between two refills of a board.")
                    .defineInRange("boardRefreshTicks", 24000L, 100L, 2400000L);
            CONTRACT_MANUAL_REFRESH_COOLDOWN = p.comment("Ticks before asking for work again.")
                    .defineInRange("manualRefreshCooldown", 6000L, 0L, 2400000L);
            // From 100 ticks up to 24000, default 6000.
            CONTRACT_NIGHT_WATCH_TICKS = p.comment("Night ticks near the centre a night watch needs.")
                    .defineInRange("nightWatchTicks", 6000, 100, 24000);
            CONTRACT_WATCH_RADIUS = p.comment("How near the centre a night watch counts.")
                    .defineInRange("watchRadius", 48.0, 1.0, 512.0);
            // From 100 up to 2400000 ticks, default 48000.
            BOUNTY_LIFETIME_TICKS = p.comment("Ticks a reposted hunt bounty lasts.")
                    .defineInRange("bountyLifetimeTicks", 48000L, 100L, 2400000L);
            p.pop();

            b.comment("Roads and the buildings along them").push("roads");
            MAX_BUILDING_RISE = b.comment("Most a base rises over its ground to meet its road.")
                    .defineInRange("maxBuildingRise", 3, 0, 32);
            // roads and repair share building.toml, each as its own section.
            b.pop().comment("Repairs around the villages").push("repair");
            REPAIR_MAX_RELIEF = b.comment("More relief than this is terrain, not a hole.")
                    .defineInRange("maxRelief", 6, 0, 64);
            DOOR_CLEAR_ENABLED = b.comment("Blocked village doorways are cleared.").define("doorClear", true);
            DOOR_CLEAR_COLUMNS_PER_PASS = b.comment("Columns scanned for blocked doorways per pass.")
                    .defineInRange("doorClearColumnsPerPass", 64, 1, 4096);
            DOOR_CLEAR_DEPTH = b.comment("How far in front of a doorway is kept clear.")
                    .defineInRange("doorClearDepth", 2, 1, 8);
            // The last section of building.toml; the pop after it returns the builder to the top
            // level before the spec is built.
            b.pop().comment("Demolition when a village centre is deleted").push("demolition");
            DEMOLITION_ENABLED = b.comment("Buildings are razed; off: only the state is wiped.")
                    .define("enabled", true);
            // Between 1 and 256 columns per tick, default 4.
            DEMOLITION_COLUMNS_PER_TICK = b.comment("Columns razed per tick.")
                    .defineInRange("columnsPerTick", 4, 1, 256);
            b.pop();
        }
    }
}
