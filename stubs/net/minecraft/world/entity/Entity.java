// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Team;

public class Entity {
    public final Level f_19853_;
    private final UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Team team;
    private double x, y, z;
    public Entity(Level level) { f_19853_ = level; }
    public UUID m_20148_() { return uuid; }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public double m_20280_(Entity o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return dx * dx + dy * dy + dz * dz; }
    public Team m_5647_() { return team; }
    public void setTeam(Team team) { this.team = team; }
    public String m_6302_() { return uuid.toString(); }
    /**
     * Always true; Minecraft returns false once the entity is removed.
     */
    public boolean m_6084_() { return true; }
    /**
     * Always false; Minecraft's is true after removal.
     */
    public boolean m_213877_() { return false; }
    /**
     * Skips Minecraft's checks and does not leave a previous vehicle first.
     */
    public boolean m_20329_(Entity v) { vehicle = v; return v.passengers.add(this); }
    public void m_8127_() { if (vehicle != null) vehicle.passengers.remove(this); vehicle = null; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public List<Entity> m_20197_() { return passengers; }
    public CompoundTag getPersistentData() { return persistentData; }
}
