// Stand-in for Minecraft's Level: a flat world, stone below sea level.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public final RandomSource f_46441_ = new RandomSource();
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public long m_46467_() { return gameTime; }
    public int m_5736_() { return 63; }
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, (pos.m_123342_() < m_5736_() ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_()); }
    /**
     * Always true; Minecraft returns false when the block cannot be set.
     */
    public boolean m_46597_(BlockPos pos, BlockState state) { blocks.put(pos, state); return true; }
}
