package com.example.villagerecruits.util;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Remembers each recruit's last opponent and when they fought.
 */
@Mod.EventBusSubscriber(modid = "village_recruits", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RecruitCombatActivity {

    private record Fight(UUID opponent, long tick) { }

    private static final WeakHashMap<AbstractRecruitEntity, Fight> LAST_FIGHT = new WeakHashMap<>();

    private RecruitCombatActivity() { }

    /** Records the fight for each side that is a recruit. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        long now = victim.f_19853_.m_46467_();
        if (victim instanceof AbstractRecruitEntity r) LAST_FIGHT.put(r, new Fight(attacker.m_20148_(), now));
        if (attacker instanceof AbstractRecruitEntity r) LAST_FIGHT.put(r, new Fight(victim.m_20148_(), now));
    }

    /** The fighter's last opponent when that fight was at most window ticks before now, else null. */
    public static UUID recentOpponent(AbstractRecruitEntity fighter, long now, int window) {
        Fight f = LAST_FIGHT.get(fighter);
        return f != null && now - f.tick() <= window ? f.opponent() : null;
    }
}
