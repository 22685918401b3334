/*
 * JUnit tests that drive whole sieges through the Forge bus and check where defenders and
 * attackers end up. Each test builds a SiegeWorld and places recruits by team and column. It then
 * calls run, which ticks the level and posts a siege tick whenever game time is a multiple of 20,
 * and fight, which posts a hurt event. The handlers and FactionEvents' managers are static and
 * shared by all tests. Each SiegeWorld installs fresh faction managers and its own level, and
 * restoreConfig resets the switches after every test.
 */
package com.example.villagerecruits.claim;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.battles.SiegeWatch;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.util.RecruitCombatActivity;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.SiegeEvent;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.*;
import com.talhanation.workers.entities.AbstractWorkerEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StuckSiegeRescueTest {

    /**
     * VRConfig.COMMON is static, so a value left changed would carry into later tests; this
     * restores the four values that the tests change.
     */
    @AfterEach
    void restoreConfig() {
        VRConfig.COMMON.SIEGE_STUCK_DEFENDER_RESCUE.set(true);
        VRConfig.COMMON.SIEGE_STUCK_ATTACKER_RESCUE.set(true);
        VRConfig.COMMON.SIEGE_HIGHLIGHT_BELOW.set(3);
        VRConfig.COMMON.SIEGE_RECALL_STRAGGLERS_BELOW.set(3);
    }

    /**
     * A squared distance of at most 9 means within 3 blocks, and the fighter must also be
     * targeting that foe.
     */
    static void assertBeside(AbstractRecruitEntity fighter, LivingEntity foe) {
        assertTrue(fighter.m_20280_(foe) <= 9, "beside");
        assertSame(foe, fighter.m_5448_());
    }

    static boolean glows(LivingEntity e) { return e.m_21023_(MobEffects.f_19619_); }

    @Test
    void defenderOutOfReachJoinsNearestAttackerOnSixthSample() {
        SiegeWorld w = new SiegeWorld();
        AbstractRecruitEntity defender = w.recruit("blue", 1, 1), near = w.recruit("red", 14, 1);
        w.recruit("red", 14, 14);
        defender.m_20329_(w.add(new LivingEntity(w.level), "blue", 1, 1));
        BlockPos start = defender.m_20183_();
        // The split of 519 ticks plus 1 pins the move to the 520th tick. After it the defender
        // must be beside the nearer red and no longer riding.
        w.run(519);
        assertEquals(start, defender.m_20183_());
        w.run(1);
        assertBeside(defender, near);
        assertFalse(defender.m_20159_());
    }

    @Test
    void onlyRecentFightsWithListedFoesKeepDefendersInPlace() {
        SiegeWorld w = new SiegeWorld();
        AbstractRecruitEntity hurt = w.recruit("blue", 1, 1), hits = w.recruit("blue", 3, 1), loner = w.recruit("blue", 1, 14), once = w.recruit("blue", 3, 14);
        AbstractRecruitEntity red = w.recruit("red", 14, 14), green = w.recruit("green", 14, 1);
        BlockPos hurtStart = hurt.m_20183_(), hitsStart = hits.m_20183_();
        w.fight(once, red);
        for (int i = 0; i < 14; i++) {
            w.fight(red, hurt);
            w.fight(hits, red);
            w.fight(green, loner);
            w.run(50);
        }
        // Recent fights with enemy red keep hurt and hits in place. A fight with neutral green
        // does not, and neither does a 700-tick-old fight, so loner and once end beside red.
        assertEquals(hurtStart, hurt.m_20183_());
        assertEquals(hitsStart, hits.m_20183_());
        assertBeside(loner, red);
        assertBeside(once, red);
    }

    @Test
    void defenderIsLiftedOnlyOntoDeckThreeOrMoreAbove() {
        SiegeWorld w = new SiegeWorld();
        AbstractRecruitEntity lifted = w.recruit("blue", 1, 1), stays = w.recruit("blue", 1, 14), red = w.recruit("red", 14, 14);
        w.block(2, 67, 2, Blocks.f_50705_);
        w.block(2, 64, 14, Blocks.f_50705_);
        w.run(520);
        assertEquals(new BlockPos(2, 68, 2), lifted.m_20183_());
        assertNull(lifted.m_5448_());
        assertBeside(stays, red);
    }

    @Test
    void levelTicksMoveStuckAttackerOntoRoadNearCentreElseBesideDefender() {
        SiegeWorld road = new SiegeWorld(), open = new SiegeWorld();
        road.block(10, 62, 8, Blocks.f_152481_);
        road.block(24, 62, 8, Blocks.f_152481_);
        road.block(30, 62, 8, Blocks.f_152481_);
        road.recruit("blue", 8, 8);
        AbstractRecruitEntity onRoad = road.attacker(100, 8), inOpen = open.attacker(100, 8), defender = open.recruit("blue", 8, 8);
        for (SiegeWorld w : List.of(road, open)) {
            // One siege tick records the contest. The 600 plain level ticks after it post no siege
            // ticks, so any move comes from SiegeWatch's level-tick handler.
            w.siegeTick();
            for (int i = 0; i < 600; i++) w.level.m_8793_(() -> true);
        }
        // The attacker is expected on the road block 16 from the centre, not on the nearer one at
        // 2 or the farther one at 22.
        assertEquals(new BlockPos(24, 63, 8), onRoad.m_20183_());
        assertNull(onRoad.m_5448_());
        assertBeside(inOpen, defender);
    }

    @Test
    void thinGarrisonAndItsVehiclesGlowAndStragglerIsRecalled() {
        SiegeWorld w = new SiegeWorld();
        AbstractRecruitEntity defender = w.recruit("blue", 4, 4), straggler = w.recruit("blue", 8, 68);
        LivingEntity own = w.add(new LivingEntity(w.level), "none", 20, 20), enemy = w.add(new LivingEntity(w.level), "none", 30, 30);
        w.recruit("blue", 20, 20).m_20329_(own);
        w.recruit("red", 30, 30).m_20329_(enemy);
        w.recruit("red", 12, 12);
        w.run(20);
        assertTrue(glows(defender) && glows(straggler) && glows(own));
        assertFalse(glows(enemy));
        // The straggler at z 68 starts 60 blocks from the patrol centre, past the default recall
        // distance of 48. It must end within a squared distance of 8 of that centre.
        assertTrue(straggler.m_20183_().m_123331_(w.village.patrolCenter) <= 8);
        assertTrue(w.level.particlesSent > 0);
    }

    @Test
    void switchesTurnHighlightRecallAndRescuesOffButNotParticles() {
        SiegeWorld w = new SiegeWorld();
        AbstractRecruitEntity straggler = w.recruit("blue", 8, 68), attacker = w.attacker(100, 8);
        BlockPos stragglerStart = straggler.m_20183_(), attackerStart = attacker.m_20183_();
        VRConfig.COMMON.SIEGE_HIGHLIGHT_BELOW.set(0);
        VRConfig.COMMON.SIEGE_RECALL_STRAGGLERS_BELOW.set(0);
        w.run(20);
        assertFalse(glows(straggler));
        assertEquals(stragglerStart, straggler.m_20183_());
        VRConfig.COMMON.SIEGE_STUCK_DEFENDER_RESCUE.set(false);
        VRConfig.COMMON.SIEGE_STUCK_ATTACKER_RESCUE.set(false);
        int particles = w.level.particlesSent;
        w.run(1200);
        assertEquals(stragglerStart, straggler.m_20183_());
        assertEquals(attackerStart, attacker.m_20183_());
        assertTrue(w.level.particlesSent > particles);
    }

    @Test
    void neutralsCreativePlayersAndWorkersTakeNoPart() {
        SiegeWorld w = new SiegeWorld();
        AbstractRecruitEntity defender = w.recruit("blue", 1, 1), worker = w.add(new AbstractWorkerEntity(w.level) { }, "blue", 2, 2);
        w.recruit("green", 3, 3);
        w.add(new Player(w.level), "red", 4, 4).creative = true;
        BlockPos start = defender.m_20183_();
        w.run(700);
        assertEquals(start, defender.m_20183_());
        AbstractRecruitEntity red = w.recruit("red", 14, 14);
        w.run(600);
        assertBeside(defender, red);
        // The worker never glows, although it is a blue recruit.
        assertFalse(glows(worker));
    }

    @Test
    void resetEvaluatesAgainAtOnceAndRestartsTheCount() {
        SiegeWorld w = new SiegeWorld();
        AbstractRecruitEntity defender = w.recruit("blue", 1, 1), red = w.recruit("red", 14, 14);
        BlockPos start = defender.m_20183_();
        w.run(500);
        StuckSiegeRescue.reset();
        w.siegeTick();
        w.run(499);
        assertEquals(start, defender.m_20183_());
        w.run(1);
        assertBeside(defender, red);
    }
}

/** A blue village claim, joined to the bus as the host joins it; red is blue's enemy, green neutral. */
final class SiegeWorld {
    static {
        // Runs once when the class loads, matching the host's single registration of these
        // classes.
        for (Class<?> c : List.of(StuckSiegeRescue.class, SiegeWatch.class, RecruitCombatActivity.class)) MinecraftForge.EVENT_BUS.register(c);
    }
    final ServerLevel level = new ServerLevel();
    final RecruitsClaim claim = new RecruitsClaim("blue", new ChunkPos(0, 0));
    final VillageNPCGroupManager.NPCGroup village = new VillageNPCGroupManager.NPCGroup("blue", new BlockPos(8, 63, 8));

    SiegeWorld() {
        // FactionEvents' managers are static, so each new world replaces the factions and
        // relations that every handler sees.
        FactionEvents.recruitsFactionManager = new RecruitsFactionManager();
        for (String id : List.of("blue", "red", "green")) FactionEvents.recruitsFactionManager.addFaction(new RecruitsFaction(id));
        FactionEvents.recruitsDiplomacyManager = new RecruitsDiplomacyManager();
        FactionEvents.recruitsDiplomacyManager.setRelation("red", "blue", RecruitsDiplomacyManager.DiplomacyStatus.ENEMY);
        // Each world has its own level, so its village group list stays apart from those of other
        // worlds.
        VillageNPCGroupManager.groups(level).add(village);
    }

    void block(int x, int y, int z, Block block) { level.m_46597_(new BlockPos(x, y, z), block.m_49966_()); }

    <T extends LivingEntity> T add(T e, String team, int x, int z) {
        e.setTeam(new Team(team));
        // The +0.5 puts the entity at the block's centre, so its block position is exactly (x, 63,
        // z), which the tests compare against.
        e.m_6034_(x + 0.5, 63, z + 0.5);
        level.m_7967_(e);
        // Every blue entity becomes a member of the village group.
        if (team.equals("blue")) village.members.add(e.m_20148_());
        return e;
    }

    AbstractRecruitEntity recruit(String team, int x, int z) { return add(new AbstractRecruitEntity(level) { }, team, x, z); }

    /** A red recruit flagged as a siege attacker of the claim's centre. */
    AbstractRecruitEntity attacker(int x, int z) {
        AbstractRecruitEntity a = recruit("red", x, z);
        var flags = a.getPersistentData();
        flags.m_128379_("VR_Attacker", true);
        // The flagged centre (8, 63, 8) equals the village's patrol centre.
        flags.m_128405_("VR_AttackCX", 8);
        flags.m_128405_("VR_AttackCY", 63);
        flags.m_128405_("VR_AttackCZ", 8);
        return a;
    }

    void siegeTick() { MinecraftForge.EVENT_BUS.post(new SiegeEvent.Tick(claim, level)); }

    /** Posts a siege tick every 20 ticks, as Recruits does. */
    void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.m_8793_(() -> true);
            // A siege tick follows the level tick whenever game time is a multiple of 20.
            if (level.m_46467_() % 20 == 0) siegeTick();
        }
    }

    /**
     * The attacker is the damage source, so RecruitCombatActivity records the fight for whichever
     * sides are recruits.
     */
    void fight(LivingEntity attacker, LivingEntity victim) { MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(victim, new DamageSource(attacker), 1f)); }
}
