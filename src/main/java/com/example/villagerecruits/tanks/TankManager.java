package com.example.villagerecruits.tanks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * The factions' vehicles: living mounts that carry a crew.
 */
public final class TankManager {

    private TankManager() { }

    /** Makes each vehicle within the radius that carries a passenger of the owner's team glow. */
    public static void highlightVehicles(ServerLevel level, String ownerId, BlockPos centre, int radius, int ticks) {
        for (LivingEntity v : level.m_6443_(LivingEntity.class, new AABB(centre).m_82400_(radius),
                e -> e.m_20160_() && e.m_20183_().m_123331_(centre) <= (double) radius * radius)) {
            if (v.m_20197_().stream().anyMatch(p -> p.m_5647_() != null && ownerId.equals(p.m_5647_().m_5758_()))) {
                v.m_7292_(new MobEffectInstance(MobEffects.f_19619_, ticks, 0, false, false, true));
            }
        }
    }
}
