package com.example.villagerecruits.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Finds spots to put recruits on.
 */
public final class VRSpawn {

    private VRSpawn() { }

    /**
     * A standing spot in the column at the angle and radius around center: tried at center's y,
     * then 1 above, 1 below and so on up to 4 away; null if none.
     */
    public static BlockPos deploySpotAround(ServerLevel level, BlockPos center, double radius, double angle) {
        int x = (int) Math.round(center.m_123341_() + Math.cos(angle) * radius);
        int z = (int) Math.round(center.m_123343_() + Math.sin(angle) * radius);
        for (int i = 0; i <= 8; i++) {
            int dy = (i + 1) / 2 * (i % 2 == 1 ? 1 : -1);
            BlockPos feet = new BlockPos(x, center.m_123342_() + dy, z);
            if (level.m_8055_(feet).m_60795_() && level.m_8055_(feet.m_7494_()).m_60795_()
                    && !level.m_8055_(feet.m_7495_()).m_60795_()) return feet;
        }
        return null;
    }
}
