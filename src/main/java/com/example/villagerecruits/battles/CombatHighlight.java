package com.example.villagerecruits.battles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;

/**
 * Marks a contested area with particles.
 */
public final class CombatHighlight {

    private CombatHighlight() { }

    /** Sends a few flame particles spread over the area above the position. */
    public static void around(ServerLevel level, BlockPos pos) {
        level.m_8767_(ParticleTypes.f_123744_, pos.m_123341_() + 0.5, pos.m_123342_() + 2.0,
                pos.m_123343_() + 0.5, 24, 6.0, 1.5, 6.0, 0.0);
    }
}
