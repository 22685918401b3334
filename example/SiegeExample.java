// The host's part: plays the game server, Forge and Recruits for one siege on the stand-in level.
import com.example.villagerecruits.VillageRecruits;
import com.example.villagerecruits.battles.SiegeWatch;
import com.example.villagerecruits.claim.StuckSiegeRescue;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.util.RecruitCombatActivity;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.SiegeEvent;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.*;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Sets up one blue village claim under a red siege and runs 1200 server ticks, printing every
 * move. It then prints each entity's start, end, target and glow, and the particle count.
 */
public final class SiegeExample {
    /**
     * All entities, blocks and groups share this one level.
     */
    static final ServerLevel LEVEL = new ServerLevel();
    /**
     * The patrol centre (8, 63, 8) is also the point that the attacker's flags name.
     */
    static final VillageNPCGroupManager.NPCGroup VILLAGE = new VillageNPCGroupManager.NPCGroup("blue", new BlockPos(8, 63, 8));
    /**
     * Insertion order keeps the printout in the order of the add calls, and the keys are the set
     * of entities tracked each tick.
     */
    static final Map<LivingEntity, String> NAMES = new LinkedHashMap<>();

    public static void main(String[] args) {
        // Constructing the mod registers its common config, so VRConfig's values are in place
        // before any handler reads them.
        new VillageRecruits();
        // Classes rather than instances are registered, so only their static handlers join the
        // bus.
        for (Class<?> c : List.of(StuckSiegeRescue.class, SiegeWatch.class, RecruitCombatActivity.class)) MinecraftForge.EVENT_BUS.register(c);
        FactionEvents.recruitsFactionManager = new RecruitsFactionManager();
        for (String id : List.of("blue", "red", "green")) FactionEvents.recruitsFactionManager.addFaction(new RecruitsFaction(id));
        FactionEvents.recruitsDiplomacyManager = new RecruitsDiplomacyManager();
        // Only red and blue get a relation; green is left without one.
        FactionEvents.recruitsDiplomacyManager.setRelation("red", "blue", RecruitsDiplomacyManager.DiplomacyStatus.ENEMY);
        // Chunk (0, 0) covers x and z from 0 to 15. So the attacker at x 100 and the straggler at
        // z 70 stand outside the claim, and every other entity stands inside it.
        RecruitsClaim claim = new RecruitsClaim("blue", new ChunkPos(0, 0));
        // A road of 21 blocks at y 62 along z 8, from x 20 to 40, with its standing height at 63.
        for (int x = 20; x <= 40; x++) LEVEL.m_46597_(new BlockPos(x, 62, 8), Blocks.f_152481_.m_49966_());
        // One deck block four above the feet of the under-deck defender at (2, 63, 12).
        LEVEL.m_46597_(new BlockPos(2, 67, 12), Blocks.f_50705_.m_49966_());
        VillageNPCGroupManager.groups(LEVEL).add(VILLAGE);

        AbstractRecruitEntity fighter = add("blue defender, fighting", new AbstractRecruitEntity(LEVEL) { }, "blue", 4, 4);
        fighter.m_20329_(add("blue vehicle, ridden by it", new LivingEntity(LEVEL), "blue", 4, 4));
        add("blue defender, under a deck", new AbstractRecruitEntity(LEVEL) { }, "blue", 2, 12);
        // Starts 62 blocks from the patrol centre, beyond the default recall distance of 48.
        add("blue straggler", new AbstractRecruitEntity(LEVEL) { }, "blue", 8, 70);
        AbstractRecruitEntity soldier = add("red soldier", new AbstractRecruitEntity(LEVEL) { }, "red", 12, 12);
        AbstractRecruitEntity attacker = add("red siege attacker", new AbstractRecruitEntity(LEVEL) { }, "red", 100, 8);
        // These persistent-data flags mark the recruit as a siege attacker aimed at (8, 63, 8),
        // the village's patrol centre.
        var flags = attacker.getPersistentData();
        flags.m_128379_("VR_Attacker", true);
        flags.m_128405_("VR_AttackCX", 8);
        flags.m_128405_("VR_AttackCY", 63);
        flags.m_128405_("VR_AttackCZ", 8);

        Map<LivingEntity, BlockPos> start = new LinkedHashMap<>(), last = new LinkedHashMap<>();
        // Seeding last with the start positions keeps the first tick from reporting every entity
        // as moved.
        NAMES.keySet().forEach(e -> { start.put(e, e.m_20183_()); last.put(e, e.m_20183_()); });
        for (int t = 1; t <= 1200; t++) {
            LEVEL.m_8793_(() -> true);
            // Every 40 ticks the fighter hurts the red soldier, so RecruitCombatActivity keeps a
            // recent fight on record for both of them.
            if (t % 40 == 0) MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(soldier, new DamageSource(fighter), 2f));
            // Every 20 ticks a siege tick lets SiegeWatch record the claim as a contest.
            if (t % 20 == 0) MinecraftForge.EVENT_BUS.post(new SiegeEvent.Tick(claim, LEVEL));
            for (LivingEntity e : NAMES.keySet()) {
                // put returns the previous position, so one call both compares and updates, and
                // only changes are printed.
                if (!e.m_20183_().equals(last.put(e, e.m_20183_()))) System.out.printf("tick %4d: %s moved to %s%n", t, NAMES.get(e), e.m_20183_());
            }
        }
        for (LivingEntity e : NAMES.keySet()) {
            // Only recruits report a target; the plain vehicle always shows none.
            LivingEntity target = e instanceof AbstractRecruitEntity r ? r.m_5448_() : null;
            System.out.printf("%-28s start %s, end %s, target %s%s%n", NAMES.get(e), start.get(e), e.m_20183_(),
                    target == null ? "none" : NAMES.get(target), e.m_21023_(MobEffects.f_19619_) ? ", glowing" : "");
        }
        System.out.println("particles sent: " + LEVEL.particlesSent);
    }

    /**
     * Puts the entity at the centre of block (x, 63, z), so its block position is exactly that
     * block. Every blue entity also becomes a village member. The entity is returned with its own
     * type so callers can chain on it.
     */
    static <T extends LivingEntity> T add(String name, T e, String team, double x, double z) {
        e.setTeam(new Team(team));
        e.m_6034_(x + 0.5, 63, z + 0.5);
        LEVEL.m_7967_(e);
        if (team.equals("blue")) VILLAGE.members.add(e.m_20148_());
        NAMES.put(e, name);
        return e;
    }
}
