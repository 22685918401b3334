// Stand-in for Recruits' RecruitsFactionManager.
package com.talhanation.recruits.world;

import java.util.HashMap;
import java.util.Map;

public class RecruitsFactionManager {
    private final Map<String, RecruitsFaction> factions = new HashMap<>();
    public void addFaction(RecruitsFaction faction) { factions.put(faction.getStringID(), faction); }
    public RecruitsFaction getFactionByStringID(String id) { return factions.get(id); }
}
