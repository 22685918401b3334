// Stand-in for Recruits' RecruitsClaim.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class RecruitsClaim {
    private final String ownerId;
    private final List<ChunkPos> chunks = new ArrayList<>();
    public RecruitsClaim(String ownerId, ChunkPos center) { this.ownerId = ownerId; chunks.add(center); }
    public ChunkPos getCenter() { return chunks.get(0); }
    public String getOwnerFactionStringID() { return ownerId; }
    public List<ChunkPos> getClaimedChunks() { return chunks; }
}
