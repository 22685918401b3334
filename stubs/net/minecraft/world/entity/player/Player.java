// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public boolean creative, spectator;
    public Player(Level level) { super(level); }
    /**
     * A plain flag here, unlike Minecraft's game mode.
     */
    public boolean m_7500_() { return creative; }
    public boolean m_5833_() { return spectator; }
}
