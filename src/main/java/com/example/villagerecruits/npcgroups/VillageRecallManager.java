package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.util.VRSpawn;
import com.example.villagerecruits.util.VRTeleport;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Pulls defenders that drifted away back to their village.
 */
public final class VillageRecallManager {

    /** Last recall tick per defender. */
    private static final WeakHashMap<AbstractRecruitEntity, Long> LAST_RECALL = new WeakHashMap<>();

    private VillageRecallManager() { }

    /**
     * While 1 to below defenders remain, teleports each one farther than distance from the anchor,
     * at most once per interval ticks, beside the anchor and clears its target.
     */
    public static void recallStragglers(ServerLevel level, BlockPos anchor, List<AbstractRecruitEntity> defenders,
                                        int below, int distance, long now, int interval) {
        if (below <= 0 || defenders.isEmpty() || defenders.size() > below) return;
        double maxSq = (double) distance * distance;
        for (AbstractRecruitEntity d : defenders) {
            if (d.m_20183_().m_123331_(anchor) <= maxSq) continue;
            Long last = LAST_RECALL.get(d);
            if (last != null && now - last < interval) continue;
            LAST_RECALL.put(d, now);
            BlockPos spot = VRSpawn.deploySpotAround(level, anchor, 2.0,
                    level.f_46441_.m_188500_() * Math.PI * 2.0);
            if (spot == null) spot = anchor;
            VRTeleport.hardTeleport(level, d, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5);
            d.m_6710_(null);
        }
    }
}
