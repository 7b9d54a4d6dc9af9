/*
 * Catalogue of app features, each with a display name and a flag for whether the free tier
 * includes it. Only the first four entries are marked free: live dashboard, connection setup,
 * application updates and TrackLab. Every other feature carries false.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum DriveLabFeature {
    LIVE_DASHBOARD("Live Dashboard", true),
    BASIC_CONNECTION("BeamNG Connection Setup", true),
    APP_UPDATES("Application Updates", true),
    TRACK_LAB("TrackLab", true),
    RACELINK("RaceLink Multiplayer", false),
    COCKPIT("Cockpit Dashboards", false),
    RACE_LABS("Race Labs", false),
    ANALYSIS("Driving Analysis", false),
    MOTION_SIM("MotionSim Analysis", false),
    AUTOMATIC_SESSIONS("Automatic Drive Sessions", false),
    DRIVER_PROGRESSION("Driver Progression", false),
    CRASH_BLACK_BOX("Crash Black Box", false),
    ADVANCED_GRAPHS("Advanced Graphs", false),
    CUSTOMIZATION("Dashboard Customization", false),
    EXPORTS("Session Sharing and Exports", false);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String displayName;
    /**
     * Has no default and is set only in the constructor, so each new constant must state its
     * free-tier value explicitly.
     */
    private final boolean availableInFree;

    private DriveLabFeature(String displayName, boolean availableInFree) {
        this.displayName = displayName;
        this.availableInFree = availableInFree;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final boolean getAvailableInFree() {
        return this.availableInFree;
    }
}
