// Stand-in for Recruits' ClaimUtil.
package com.talhanation.recruits.util;

import com.talhanation.recruits.world.RecruitsClaim;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class ClaimUtil {
    public static List<LivingEntity> getLivingEntitiesInClaim(ServerLevel level, RecruitsClaim claim, Predicate<LivingEntity> filter) {
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            BlockPos p = e.m_20183_();
            if (e instanceof LivingEntity l && filter.test(l) && claim.getClaimedChunks().stream().anyMatch(c -> c.f_45578_ == p.m_123341_() >> 4 && c.f_45579_ == p.m_123343_() >> 4)) out.add(l);
        }
        return out;
    }
}
