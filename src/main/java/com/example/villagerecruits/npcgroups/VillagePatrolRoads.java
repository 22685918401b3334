package com.example.villagerecruits.npcgroups;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds the village's roads and bridges: dirt paths and plank decks.
 */
public final class VillagePatrolRoads {

    private VillagePatrolRoads() { }

    /**
     * The standing spot on a road or bridge within radius of from horizontally, and 16 blocks above
     * or below it, that lies closest to center among those at least minCenterDistance from it
     * horizontally; null if none.
     */
    public static BlockPos nearestRoadOrBridge(ServerLevel level, BlockPos center, BlockPos from,
                                               double radius, double minCenterDistance) {
        int r = (int) radius;
        BlockPos best = null;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double cx = from.m_123341_() + dx - center.m_123341_();
                double cz = from.m_123343_() + dz - center.m_123343_();
                if (dx * dx + dz * dz > radius * radius
                        || cx * cx + cz * cz < minCenterDistance * minCenterDistance) continue;
                for (int dy = -15; dy <= 17; dy++) {
                    BlockPos spot = new BlockPos(from.m_123341_() + dx, from.m_123342_() + dy, from.m_123343_() + dz);
                    BlockState deck = level.m_8055_(spot.m_7495_());
                    if ((deck.m_60713_(Blocks.f_152481_) || deck.m_60713_(Blocks.f_50705_))
                            && level.m_8055_(spot).m_60795_() && level.m_8055_(spot.m_7494_()).m_60795_()
                            && (best == null || spot.m_123331_(center) < best.m_123331_(center))) best = spot;
                }
            }
        }
        return best;
    }
}
