// Stand-in for Recruits' SiegeEvent.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsClaim;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.eventbus.api.Event;

public class SiegeEvent extends Event {
    public static class Tick extends SiegeEvent {
        private final RecruitsClaim claim;
        private final ServerLevel level;
        public Tick(RecruitsClaim claim, ServerLevel level) { this.claim = claim; this.level = level; }
        public RecruitsClaim getClaim() { return claim; }
        public ServerLevel getLevel() { return level; }
    }
}
