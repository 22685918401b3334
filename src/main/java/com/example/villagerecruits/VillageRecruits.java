package com.example.villagerecruits;

import com.example.villagerecruits.config.VRConfig;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * The mod's entry point: Forge constructs it once at start-up.
 */
@Mod("village_recruits")
public final class VillageRecruits {

    /** Registers the common config. */
    public VillageRecruits() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, VRConfig.COMMON_SPEC);
    }
}
