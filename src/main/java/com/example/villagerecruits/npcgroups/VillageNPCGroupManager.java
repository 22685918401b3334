package com.example.villagerecruits.npcgroups;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The villages' NPC groups, per level.
 */
public final class VillageNPCGroupManager {

    /** A faction's village group: its members and the centre they patrol. */
    public static final class NPCGroup {
        public String factionId;
        public BlockPos patrolCenter;
        public Set<UUID> members = new HashSet<>();

        public NPCGroup(String factionId, BlockPos patrolCenter) {
            this.factionId = factionId;
            this.patrolCenter = patrolCenter;
        }
    }

    private static final WeakHashMap<ServerLevel, List<NPCGroup>> GROUPS = new WeakHashMap<>();

    private VillageNPCGroupManager() { }

    /** The level's groups. */
    public static List<NPCGroup> groups(ServerLevel level) {
        return GROUPS.computeIfAbsent(level, k -> new ArrayList<>());
    }

    /** The faction's group whose patrol centre is nearest to pos and within radius, else null. */
    public static NPCGroup findVillageGroupNear(ServerLevel level, String factionId, BlockPos pos, double radius) {
        NPCGroup best = null;
        double bd = radius * radius;
        for (NPCGroup g : groups(level)) {
            if (!factionId.equals(g.factionId) || g.patrolCenter == null) continue;
            double d = g.patrolCenter.m_123331_(pos);
            if (d <= bd) { bd = d; best = g; }
        }
        return best;
    }

    /** True for recruits that do not fight, such as workers. */
    public static boolean isNonSoldierRecruit(AbstractRecruitEntity r) {
        return r instanceof AbstractWorkerEntity;
    }
}
