/*
 * Declares the mod's common siege settings on one Forge config builder and builds them into the
 * spec that VillageRecruits registers. Static fields initialise in textual order: BUILDER first,
 * then COMMON, whose field initialisers define every value on BUILDER, and only then COMMON_SPEC.
 * Moving COMMON_SPEC above COMMON would build the spec before any value is defined.
 */
package com.example.villagerecruits.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The mod's common config.
 */
public final class VRConfig {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /** The common values. */
    public static final Common COMMON = new Common();
    /** The spec VillageRecruits registers. */
    public static final ForgeConfigSpec COMMON_SPEC = BUILDER.build();

    private VRConfig() { }

    /** Siege settings; durations in ticks, distances in blocks. */
    public static final class Common {
        public final ForgeConfigSpec.BooleanValue SIEGE_STUCK_DEFENDER_RESCUE = BUILDER.define("siegeStuckDefenderRescue", true);
        public final ForgeConfigSpec.IntValue SIEGE_STUCK_DEFENDER_TIMEOUT = BUILDER.defineInRange("siegeStuckDefenderTimeout", 600, 1, 72000);
        public final ForgeConfigSpec.BooleanValue SIEGE_STUCK_ATTACKER_RESCUE = BUILDER.define("siegeStuckAttackerRescue", true);
        public final ForgeConfigSpec.IntValue SIEGE_STUCK_ATTACKER_TIMEOUT = BUILDER.defineInRange("siegeStuckAttackerTimeout", 600, 1, 72000);
        public final ForgeConfigSpec.BooleanValue SIEGE_HIGHLIGHT_LAST_DEFENDERS = BUILDER.define("siegeHighlightLastDefenders", true);
        public final ForgeConfigSpec.IntValue SIEGE_HIGHLIGHT_BELOW = BUILDER.defineInRange("siegeHighlightBelow", 3, 0, 64);
        public final ForgeConfigSpec.IntValue GARRISON_DEFENSE_RADIUS = BUILDER.defineInRange("garrisonDefenseRadius", 48, 1, 256);
        /**
         * Passed to VillageRecallManager.recallStragglers as below: recall only happens while 1 up
         * to this many defenders remain, and 0 turns recall off.
         */
        public final ForgeConfigSpec.IntValue SIEGE_RECALL_STRAGGLERS_BELOW = BUILDER.defineInRange("siegeRecallStragglersBelow", 3, 0, 64);
        /**
         * Compared as a squared distance, so the default of 48 becomes a limit of 2304.
         */
        public final ForgeConfigSpec.IntValue SIEGE_RECALL_STRAGGLER_DISTANCE = BUILDER.defineInRange("siegeRecallStragglerDistance", 48, 1, 256);

        /**
         * Private, so COMMON is the only instance and is created exactly between BUILDER and the
         * build.
         */
        private Common() { }
    }
}
