// Stand-in for Recruits' RecruitsFaction.
package com.talhanation.recruits.world;

public class RecruitsFaction {
    private final String id;
    public RecruitsFaction(String id) { this.id = id; }
    public String getStringID() { return id; }
}
