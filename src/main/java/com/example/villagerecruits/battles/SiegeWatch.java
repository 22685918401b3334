package com.example.villagerecruits.battles;

import com.example.villagerecruits.claim.StuckSiegeRescue;
import com.talhanation.recruits.SiegeEvent;
import com.talhanation.recruits.world.RecruitsClaim;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Remembers contested claims and runs the attacker rescue around them after each level tick.
 */
@Mod.EventBusSubscriber(modid = "village_recruits", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SiegeWatch {

    /** A contested claim: its centre at sea level and the defending faction. */
    public static final class Contest {
        public final BlockPos center;
        public final String defenderFactionId;

        Contest(BlockPos center, String defenderFactionId) { this.center = center; this.defenderFactionId = defenderFactionId; }
    }

    /** Contests by centre. */
    private static final Map<BlockPos, Contest> CONTESTS = new HashMap<>();

    private SiegeWatch() { }

    /** Every contest seen so far. */
    public static Collection<Contest> all() { return CONTESTS.values(); }

    /** Records the claim of a siege tick as a contest. */
    @SubscribeEvent
    public static void onSiegeTick(SiegeEvent.Tick event) {
        RecruitsClaim claim = event.getClaim();
        ServerLevel level = event.getLevel();
        if (claim == null || level == null || claim.getCenter() == null
                || claim.getOwnerFactionStringID() == null) return;
        BlockPos center = claim.getCenter().m_151394_(level.m_5736_());
        CONTESTS.put(center, new Contest(center, claim.getOwnerFactionStringID()));
    }

    /** Runs the attacker rescue at the end of every server level tick. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            StuckSiegeRescue.tickApproachFallback(level);
        }
    }
}
