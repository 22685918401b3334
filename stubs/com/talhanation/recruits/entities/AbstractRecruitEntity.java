// Stand-in for Recruits' AbstractRecruitEntity.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractRecruitEntity extends Mob {
    public AbstractRecruitEntity(Level level) { super(level); }
}
