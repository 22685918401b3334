// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public record BlockState(Block block) {
    public boolean m_60713_(Block b) { return block == b; }
    /**
     * Unlike Minecraft, only one block counts as air.
     */
    public boolean m_60795_() { return block == Blocks.f_50016_; }
}
