/*
 * Lists the achievement categories in a fixed order, each with a display label, and exposes them
 * as Kotlin EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AchievementCategory {
    ALL("All"),
    GENERAL("General"),
    SPEED("Speed & Launch"),
    SHIFTING("Shifting"),
    DRIFT("Drift"),
    BRAKING("Braking"),
    DYNAMICS("Dynamics"),
    ENDURANCE("Endurance"),
    MECHANICAL("Mechanical"),
    IMPACTS("Impacts"),
    WILDCARD("Wildcards");

    private static final EnumEntries<AchievementCategory> entries;
    /**
     * Display text need not match the constant name: SPEED shows Speed & Launch and WILDCARD shows
     * Wildcards.
     */
    private final String label;

    static {
        AchievementCategory[] allValues = values();
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    AchievementCategory(String label) {
        this.label = label;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getLabel() {
        return this.label;
    }
}
