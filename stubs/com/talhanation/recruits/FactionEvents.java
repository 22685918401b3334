// Stand-in for Recruits' FactionEvents.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFactionManager;

public class FactionEvents {
    public static RecruitsFactionManager recruitsFactionManager;
    public static RecruitsDiplomacyManager recruitsDiplomacyManager;
}
