package com.example.villagerecruits.faction;

/**
 * The mod's faction state; here only the debug switch.
 */
public final class VillageFactionManager {

    /** Turns the mod's log lines on. */
    public static boolean DEBUG;

    private VillageFactionManager() { }
}
