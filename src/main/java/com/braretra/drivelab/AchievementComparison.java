/*
 * Two comparison directions for achievements, at least and at most, exposed in declaration order
 * through Kotlin EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AchievementComparison {
    AT_LEAST,
    AT_MOST;

    private static final EnumEntries<AchievementComparison> entries;

    static {
        AchievementComparison[] allValues = values();
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
