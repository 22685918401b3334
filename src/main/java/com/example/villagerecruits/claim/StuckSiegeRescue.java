package com.example.villagerecruits.claim;

import com.example.villagerecruits.battles.CombatHighlight;
import com.example.villagerecruits.battles.SiegeWatch;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.npcgroups.VillagePatrolRoads;
import com.example.villagerecruits.npcgroups.VillageRecallManager;
import com.example.villagerecruits.tanks.TankManager;
import com.example.villagerecruits.util.RecruitCombatActivity;
import com.example.villagerecruits.util.VRSpawn;
import com.example.villagerecruits.util.VRTeleport;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.SiegeEvent;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.util.ClaimUtil;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFactionManager;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Team;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rescues fighters that stay out of reach of the enemy during a siege.
 *
 * <p>DEFENDERS — if a garrison defender has not fought a siege attacker for the
 * configured defender timeout while attackers are in the claim, it is moved: onto
 * a road/bridge deck directly above it, or otherwise next to the nearest attacker,
 * which becomes its target. Workers are excluded; the garrison is found via the
 * village NPC group.
 *
 * <p>ATTACKERS — a siege attacker that has not fought a defender for the configured
 * attacker timeout is moved to the nearest road/bridge near its attack centre, or
 * otherwise next to a defender.
 *
 * Both scans read the area around the claim directly instead of target NBT.
 */
@Mod.EventBusSubscriber(modid = "village_recruits", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StuckSiegeRescue {

    /** Ticks between two evaluations of the same fighter. */
    private static final int SAMPLE_INTERVAL = 100;
    /** Short effect duration so the highlight fades once sieges stop refreshing it. */
    private static final int HIGHLIGHT_TICKS = 60;

    private StuckSiegeRescue() { }

    /** Per-fighter evaluation state. */
    private static final class State { int unreachableTicks; long lastEvaluationTick = Long.MIN_VALUE; }
    /**
     * Shared by both rescue paths, so a fighter seen by tickApproachFallback and onSiegeTick in
     * the same tick keeps one counter, and the interval gate stops it from being counted twice.
     * Weak keys let an entry go once nothing else holds the entity.
     */
    private static final WeakHashMap<AbstractRecruitEntity, State> STATES = new WeakHashMap<>();

    /**
     * Clears every counter, so each fighter is evaluated again on its next pass.
     */
    public static void reset() { STATES.clear(); }

    /**
     * Rescues siege attackers stuck on the approach to SiegeWatch contests; runs
     * outside SiegeEvent.Tick.
     */
    public static void tickApproachFallback(ServerLevel level) {
        // Only attackers are rescued here, and only when attacker rescue is on. Defender rescue
        // needs a claim and runs in onSiegeTick.
        if (level == null || !VRConfig.COMMON.SIEGE_STUCK_ATTACKER_RESCUE.get()) return;
        long now = level.m_46467_();
        int timeout = VRConfig.COMMON.SIEGE_STUCK_ATTACKER_TIMEOUT.get();
        for (SiegeWatch.Contest c : SiegeWatch.all()) {
            // Contests missing a centre or an owner are skipped.
            if (c == null || c.center == null || c.defenderFactionId == null) continue;
            Combatants combatants = scanContest(level, c.center, c.defenderFactionId);
            if (combatants.stuckableAttackers.isEmpty()) continue;

            // Owner-team players become prey only when no recruit defender is left. Their ids are
            // still added below, so fighting a player counts as engaged either way.
            List<LivingEntity> prey = combatants.defenders.isEmpty() ? combatants.defendingPlayers : new ArrayList<>(combatants.defenders);
            if (prey.isEmpty()) continue;

            Set<UUID> defenderIds = idsOf(combatants.defenders);
            defenderIds.addAll(idsOf(combatants.defendingPlayers));

            for (AbstractRecruitEntity attacker : combatants.stuckableAttackers) {
                evaluate(level, attacker, prey, defenderIds, timeout, now, c.center);
            }
        }
    }

    @SubscribeEvent
    public static void onSiegeTick(SiegeEvent.Tick event) {
        RecruitsClaim claim = event.getClaim();
        ServerLevel level = event.getLevel();
        if (claim == null || level == null) return;
        // highlight the contested area
        if (claim.getCenter() != null) {
            // Runs even when both rescues are turned off in the config.
            CombatHighlight.around(level,
                    claim.getCenter().m_151394_(level.m_5736_()));
        }
        boolean rescueDefenders = VRConfig.COMMON.SIEGE_STUCK_DEFENDER_RESCUE.get();
        boolean rescueAttackers = VRConfig.COMMON.SIEGE_STUCK_ATTACKER_RESCUE.get();
        if (!rescueDefenders && !rescueAttackers) return;
        String ownerId = claim.getOwnerFactionStringID();
        if (ownerId == null) return;

        Combatants c = scan(level, claim, ownerId);
        // Without an enemy combatant nothing else runs, including the thin-garrison highlight and
        // the straggler recall.
        if (c.attackers.isEmpty()) return;

        long now = level.m_46467_();
        BlockPos siegeCenter = claim.getCenter() == null ? null
                : claim.getCenter().m_151394_(level.m_5736_());

        // highlight a thin garrison and pull stragglers back to the village
        highlightLastDefenders(c, level, claim, ownerId);
        // Recall runs before the stuck checks, so a defender pulled back this tick is still
        // evaluated in the same pass.
        recallStragglers(level, claim, c, now);

        if (rescueDefenders) {
            Set<UUID> attackerIds = idsOf(c.attackers);
            int timeout = VRConfig.COMMON.SIEGE_STUCK_DEFENDER_TIMEOUT.get();
            for (AbstractRecruitEntity d : c.defenders) {
                evaluate(level, d, c.attackers, attackerIds, timeout, now, siegeCenter);
            }
        }
        if (rescueAttackers && !c.stuckableAttackers.isEmpty()) {
            List<LivingEntity> prey = c.defenders.isEmpty() ? c.defendingPlayers : new ArrayList<>(c.defenders);
            // Returning is safe here only because this is the last step of the handler.
            if (prey.isEmpty()) return;
            Set<UUID> defenderIds = idsOf(c.defenders);
            defenderIds.addAll(idsOf(c.defendingPlayers));
            int timeout = VRConfig.COMMON.SIEGE_STUCK_ATTACKER_TIMEOUT.get();
            for (AbstractRecruitEntity a : c.stuckableAttackers) {
                evaluate(level, a, prey, defenderIds, timeout, now, siegeCenter);
            }
        }
    }

    private static void evaluate(ServerLevel level, AbstractRecruitEntity fighter,
                                 List<? extends LivingEntity> foes, Set<UUID> foeIds,
                                 int timeout, long now, BlockPos siegeCenter) {
        State st = STATES.computeIfAbsent(fighter, k -> new State());
        // evaluate once per sample interval; a recent fight with any foe counts as engaged
        if (st.lastEvaluationTick != Long.MIN_VALUE && now >= st.lastEvaluationTick
                && now - st.lastEvaluationTick < SAMPLE_INTERVAL) return;
        // Also reached when now is below the stored tick. A backwards clock then forces an
        // evaluation instead of stalling it.
        st.lastEvaluationTick = now;
        UUID opponent = RecruitCombatActivity.recentOpponent(fighter, now, SAMPLE_INTERVAL);
        // Only a fight with a listed foe resets the counter. Fighting anyone else still counts as
        // being out of reach.
        if (opponent != null && foeIds.contains(opponent)) { st.unreachableTicks = 0; return; }
        LivingEntity enemy = nearest(fighter, foes);
        // The counter is left unchanged, so a fighter with no foe in the list neither builds up
        // time nor loses what it had.
        if (enemy == null) return;   // nothing to rejoin
        // The counter grows by SAMPLE_INTERVAL per evaluation, not by real elapsed ticks. With a
        // timeout of 600 a fighter is moved on its sixth evaluation in a row without a fight
        // against a listed foe; a timeout of 100 or less moves it on the first such evaluation.
        st.unreachableTicks += SAMPLE_INTERVAL;
        if (st.unreachableTicks < timeout) return;
        // Dropping the state restarts the count after the move. A fresh State has no last tick, so
        // the next call evaluates at once.
        STATES.remove(fighter);
        teleportToEnemy(level, fighter, enemy, siegeCenter);
    }

    /**
     * Moves a stuck fighter:
     *  - an ATTACKER with a stored attack centre goes to the nearest road/bridge
     *    node near that centre, and its target is cleared;
     *  - a DEFENDER with a road/bridge deck at least 3 blocks above it is lifted
     *    onto the deck, and its target is cleared;
     *  - otherwise the fighter is placed on a spot around the enemy and the enemy
     *    becomes its target.
     */
    private static void teleportToEnemy(ServerLevel level, AbstractRecruitEntity fighter,
                                         LivingEntity enemy, BlockPos siegeCenter) {
        // An attacker with no stored centre, or with no road found, falls through to being placed
        // beside the enemy. The defender lift is tried only when a siege centre is known.
        if (fighter.getPersistentData().m_128471_("VR_Attacker")) {
            CompoundTag pd = fighter.getPersistentData();
            if (pd.m_128441_("VR_AttackCX")) {
                BlockPos attackCenter = new BlockPos(pd.m_128451_("VR_AttackCX"),
                        pd.m_128451_("VR_AttackCY"), pd.m_128451_("VR_AttackCZ"));
                BlockPos road = VillagePatrolRoads.nearestRoadOrBridge(level, attackCenter,
                        fighter.m_20183_(), 160.0, 12.0);
                if (road != null) {
                    VRTeleport.hardTeleport(level, fighter, road.m_123341_() + 0.5,
                            road.m_123342_(), road.m_123343_() + 0.5);
                    fighter.m_6710_(null);
                    if (VillageFactionManager.DEBUG) {
                        System.out.println("[VR STUCK-SIEGE] " + fighter.m_6302_()
                                + " stuck on approach -> road/bridge @ " + road);
                    }
                    return;
                }
            }
        } else if (siegeCenter != null) {
            // defender standing well below a road/bridge deck: lift it onto the deck
            BlockPos overhead = VillagePatrolRoads.nearestRoadOrBridge(level, siegeCenter,
                    fighter.m_20183_(), 8.0, 0.0);
            // Needs a deck at least 3 blocks above the fighter's feet. At y=62, a deck at y=65
            // qualifies and one at y=64 does not.
            if (overhead != null && overhead.m_123342_() >= fighter.m_20186_() + 3.0) {
                VRTeleport.hardTeleport(level, fighter, overhead.m_123341_() + 0.5,
                        overhead.m_123342_(), overhead.m_123343_() + 0.5);
                fighter.m_6710_(null);
                if (VillageFactionManager.DEBUG) {
                    System.out.println("[VR STUCK-SIEGE] " + fighter.m_6302_()
                            + " defender below bridge -> deck @ " + overhead);
                }
                return;
            }
        }
        BlockPos spot = VRSpawn.deploySpotAround(level, enemy.m_20183_(), 2.0,
                level.f_46441_.m_188500_() * Math.PI * 2.0);
        // With no deploy spot the fighter lands on the enemy's own block.
        if (spot == null) spot = enemy.m_20183_();
        // The 0.5 offsets put the fighter in the middle of the block.
        VRTeleport.hardTeleport(level, fighter, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5);
        fighter.m_6710_(enemy);
        if (VillageFactionManager.DEBUG) {
            System.out.println("[VR STUCK-SIEGE] " + fighter.m_6302_() + " irraggiungibile → teleport su "
                    + enemy.m_6302_() + " @ " + spot);
        }
    }

    private static LivingEntity nearest(LivingEntity from, List<? extends LivingEntity> candidates) {
        LivingEntity best = null;
        double bd = Double.MAX_VALUE;
        for (LivingEntity e : candidates) {
            double d = from.m_20280_(e);
            if (d < bd) { bd = d; best = e; }
        }
        return best;
    }

    private static Set<UUID> idsOf(List<? extends LivingEntity> mobs) {
        Set<UUID> out = new HashSet<>();
        for (LivingEntity m : mobs) out.add(m.m_20148_());
        return out;
    }

    /** Living combatants of a siege. */
    private static final class Combatants {
        /**
         * Holds recruits and players of enemy factions. It is the foe list for defenders.
         */
        final List<LivingEntity> attackers = new ArrayList<>();
        /**
         * Flagged siege attackers only. These are the ones an attacker rescue may move.
         */
        final List<AbstractRecruitEntity> stuckableAttackers = new ArrayList<>();
        final List<AbstractRecruitEntity> defenders = new ArrayList<>();
        /**
         * Owner-team players. They are prey only when no recruit defender remains.
         */
        final List<LivingEntity> defendingPlayers = new ArrayList<>();
    }

    /**
     * When only a few defenders are left, give them a short visible effect and
     * highlight the owner's vehicles around the claim centre.
     */
    private static void highlightLastDefenders(Combatants c, ServerLevel level,
                                               RecruitsClaim claim, String ownerId) {
        if (!VRConfig.COMMON.SIEGE_HIGHLIGHT_LAST_DEFENDERS.get()) return;
        int below = VRConfig.COMMON.SIEGE_HIGHLIGHT_BELOW.get();
        // A value of 0 or less turns this off. With 3, the effect applies while 1 to 3 defenders
        // remain.
        if (below <= 0 || c.defenders.isEmpty() || c.defenders.size() > below) return;
        for (AbstractRecruitEntity d : c.defenders) {
            // Checked again because the effect is applied per entity.
            if (d == null || !d.m_6084_()) continue;
            d.m_7292_(new MobEffectInstance(
                    MobEffects.f_19619_,
                    HIGHLIGHT_TICKS, 0, false, false, true));
        }
        BlockPos centre = claim.getCenter() == null ? null
                : claim.getCenter().m_151394_(level.m_5736_());
        if (centre != null) {
            TankManager.highlightVehicles(level, ownerId, centre,
                    VRConfig.COMMON.GARRISON_DEFENSE_RADIUS.get(), HIGHLIGHT_TICKS);
        }
    }

    /** Pull defenders that drifted far from their garrison anchor back. */
    private static void recallStragglers(ServerLevel level, RecruitsClaim claim, Combatants c, long now) {
        if (c.defenders.isEmpty()) return;
        ChunkPos cp = claim.getCenter();
        if (cp == null) return;
        // Block centre of the claim's chunk at a fixed y of 64. Chunk (3, -2) gives (56, 64, -24).
        BlockPos centre = new BlockPos(cp.f_45578_ * 16 + 8, 64, cp.f_45579_ * 16 + 8);
        String ownerId = claim.getOwnerFactionStringID();
        VillageNPCGroupManager.NPCGroup village = ownerId == null ? null
                : VillageNPCGroupManager
                        .findVillageGroupNear(level, ownerId, centre, GARRISON_RADIUS);
        BlockPos anchor = village != null && village.patrolCenter != null ? village.patrolCenter : centre;
        VillageRecallManager.recallStragglers(level, anchor, c.defenders,
                VRConfig.COMMON.SIEGE_RECALL_STRAGGLERS_BELOW.get(),
                VRConfig.COMMON.SIEGE_RECALL_STRAGGLER_DISTANCE.get(), now, SAMPLE_INTERVAL);
    }

    /** Find combatants by SCANNING the claim area (not target NBT). */
    private static Combatants scan(ServerLevel level, RecruitsClaim claim, String ownerId) {
        Combatants out = new Combatants();
        RecruitsFactionManager fm = FactionEvents.recruitsFactionManager;
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        if (fm == null || diplo == null) return out;
        Set<UUID> seenD = new HashSet<>();
        Set<UUID> seenA = new HashSet<>();
        // Garrison via the village NPC group
        ChunkPos cp = claim.getCenter();
        if (cp != null) {
            BlockPos centre = new BlockPos(cp.f_45578_ * 16 + 8, 64, cp.f_45579_ * 16 + 8);
            VillageNPCGroupManager.NPCGroup g =
                    VillageNPCGroupManager.findVillageGroupNear(
                            level, ownerId, centre, GARRISON_RADIUS);
            if (g != null) {
                for (UUID uid : g.members) {
                    Entity e = level.m_8791_(uid);
                    // seenD keeps a group member from being added again when the area scan finds
                    // it too.
                    if (e instanceof AbstractRecruitEntity rec && isDefending(rec) && seenD.add(uid)) {
                        out.defenders.add(rec);
                    }
                }
            }
        }
        for (LivingEntity e : ClaimUtil.getLivingEntitiesInClaim(level, claim, LivingEntity::m_6084_)) {
            if (!isCombatant(e)) continue;
            // This excludes creative and spectator players from both sides.
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            Team team = e.m_5647_();
            if (team == null) continue;
            String teamName = team.m_5758_();
            // An entity belongs to the owner when its team name equals the faction's string id.
            if (teamName.equals(ownerId)) {
                if (e instanceof Player) {
                    // owner-team players count as defenders too
                    out.defendingPlayers.add(e);
                } else if (e instanceof AbstractRecruitEntity rec && isDefending(rec) && seenD.add(rec.m_20148_())) {
                    out.defenders.add(rec);
                }
            } else if (fm.getFactionByStringID(teamName) != null
                    && diplo.getRelation(teamName, ownerId) == RecruitsDiplomacyManager.DiplomacyStatus.ENEMY) {
                out.attackers.add(e);   // any enemy combatant
                seenA.add(e.m_20148_());
                // Players and recruits without the attacker flag still count as foes for the
                // defenders, but only flagged recruits can be moved.
                if (e instanceof AbstractRecruitEntity rec
                        && rec.getPersistentData().m_128471_("VR_Attacker")) out.stuckableAttackers.add(rec);
            }
        }
        // Siege attackers still approaching: within the approach radius and aiming at this claim's centre.
        if (cp != null) {
            BlockPos attackCenter = cp.m_151394_(level.m_5736_());
            AABB approach = new AABB(attackCenter).m_82400_(ATTACKER_APPROACH_RADIUS);
            for (AbstractRecruitEntity rec : level.m_6443_(AbstractRecruitEntity.class,
                    approach, StuckSiegeRescue::targetsActiveSiege)) {
                // Runs before the centre and team checks, so anything already taken from the claim
                // scan is skipped without further work.
                if (!seenA.add(rec.m_20148_())) continue;
                if (!targetsCenter(rec, attackCenter)) continue;
                Team team = rec.m_5647_();
                if (team == null) continue;
                String teamName = team.m_5758_();
                if (fm.getFactionByStringID(teamName) == null
                        || diplo.getRelation(teamName, ownerId)
                                != RecruitsDiplomacyManager.DiplomacyStatus.ENEMY) continue;
                out.attackers.add(rec);
                out.stuckableAttackers.add(rec);
            }
        }
        return out;
    }

    /** Combatants around a SiegeWatch contest centre (no claim scan). */
    private static Combatants scanContest(ServerLevel level, BlockPos center, String ownerId) {
        Combatants out = new Combatants();
        RecruitsFactionManager fm = FactionEvents.recruitsFactionManager;
        RecruitsDiplomacyManager diplo = FactionEvents.recruitsDiplomacyManager;
        if (fm == null || diplo == null) return out;
        Set<UUID> seenD = new HashSet<>();
        Set<UUID> seenA = new HashSet<>();
        VillageNPCGroupManager.NPCGroup g =
                VillageNPCGroupManager.findVillageGroupNear(
                        level, ownerId, center, GARRISON_RADIUS);
        if (g != null) {
            for (UUID uid : g.members) {
                Entity e = level.m_8791_(uid);
                if (e instanceof AbstractRecruitEntity rec && isDefending(rec) && seenD.add(uid)) {
                    out.defenders.add(rec);
                }
            }
        }
        // only owner-team fighters within 120 blocks of the centre count as defenders
        double defenderRangeSq = 120 * 120;
        AABB area = new AABB(center).m_82400_(ATTACKER_APPROACH_RADIUS);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, area,
                en -> en.m_6084_() && isCombatant(en))) {
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            Team team = e.m_5647_();
            if (team == null) continue;
            String teamName = team.m_5758_();
            if (teamName.equals(ownerId)) {
                // Squared distance against 120². A defender 100 blocks out (10000) is kept, even
                // though the scan box is larger.
                if (e.m_20183_().m_123331_(center) > defenderRangeSq) continue;
                if (e instanceof Player) {
                    out.defendingPlayers.add(e);
                } else if (e instanceof AbstractRecruitEntity rec
                        && isDefending(rec) && seenD.add(rec.m_20148_())) {
                    out.defenders.add(rec);
                }
            } else if (e instanceof AbstractRecruitEntity rec
                    && targetsActiveSiege(rec) && targetsCenter(rec, center)
                    && seenA.add(rec.m_20148_())
                    && fm.getFactionByStringID(teamName) != null
                    && diplo.getRelation(teamName, ownerId)
                            == RecruitsDiplomacyManager.DiplomacyStatus.ENEMY) {
                out.attackers.add(rec);
                out.stuckableAttackers.add(rec);
            }
        }
        return out;
    }

    private static boolean targetsActiveSiege(AbstractRecruitEntity r) {
        // Needs the attack centre's X and Z tags. Y is read only when moving the attacker.
        return r != null && r.m_6084_() && !r.m_213877_() && !(r instanceof AbstractWorkerEntity)
                && r.getPersistentData().m_128471_("VR_Attacker")
                && r.getPersistentData().m_128441_("VR_AttackCX")
                && r.getPersistentData().m_128441_("VR_AttackCZ");
    }

    /** Whether the fighter's stored attack centre lies within the tolerance of the given centre (horizontally). */
    private static boolean targetsCenter(AbstractRecruitEntity r, BlockPos center) {
        double dx = r.getPersistentData().m_128451_("VR_AttackCX") - center.m_123341_();
        double dz = r.getPersistentData().m_128451_("VR_AttackCZ") - center.m_123343_();
        // Horizontal only, 48 blocks. An offset of (30, 30) gives 1800 and passes; (30, 40) gives
        // 2500 and fails against 2304.
        return dx * dx + dz * dz <= TARGET_CENTER_TOLERANCE_SQ;
    }

    private static final double TARGET_CENTER_TOLERANCE_SQ = 48.0 * 48.0;
    /** Radius for finding the owner's village group around the centre. */
    private static final double GARRISON_RADIUS = 64.0;

    /** Search radius around the siege centre for approaching attackers. */
    private static final double ATTACKER_APPROACH_RADIUS = 192.0;

    /** Non-worker recruits and players. */
    private static boolean isCombatant(LivingEntity e) {
        // && binds tighter than ||, so every player counts, while recruits count only if they are
        // not workers.
        return e instanceof AbstractRecruitEntity && !(e instanceof AbstractWorkerEntity)
                || e instanceof Player;
    }

    /** Living soldier recruit that is not marked as a siege attacker. */
    private static boolean isDefending(AbstractRecruitEntity r) {
        // Attacker-flagged recruits and non-soldier recruits never defend, even when they are on
        // the owner team.
        return r.m_6084_() && !r.m_213877_()
                && !r.getPersistentData().m_128471_("VR_Attacker")
                && !VillageNPCGroupManager.isNonSoldierRecruit(r);
    }

}
