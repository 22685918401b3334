package com.example.villagerecruits.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Moves entities at once.
 */
public final class VRTeleport {

    private VRTeleport() { }

    /** Dismounts the entity if it rides, then teleports it. */
    public static void hardTeleport(ServerLevel level, Entity e, double x, double y, double z) {
        if (e.m_20159_()) e.m_8127_();
        e.m_6021_(x, y, z);
    }
}
