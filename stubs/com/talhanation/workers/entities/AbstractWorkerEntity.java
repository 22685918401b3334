// Stand-in for Workers' AbstractWorkerEntity.
package com.talhanation.workers.entities;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractWorkerEntity extends AbstractRecruitEntity {
    public AbstractWorkerEntity(Level level) { super(level); }
}
