// Stand-in for Recruits' RecruitsDiplomacyManager.
package com.talhanation.recruits.world;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecruitsDiplomacyManager {
    public enum DiplomacyStatus { NEUTRAL, ALLY, ENEMY }
    private final Map<List<String>, DiplomacyStatus> relations = new HashMap<>();
    public void setRelation(String faction, String other, DiplomacyStatus status) { relations.put(List.of(faction, other), status); }
    public DiplomacyStatus getRelation(String faction, String other) { return relations.getOrDefault(List.of(faction, other), DiplomacyStatus.NEUTRAL); }
}
