/*
 * Five visual styles for the dashboard, track through rally, exposed in declaration order as
 * Kotlin EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DashboardStyle {
    TRACK,
    RETRO,
    MINIMAL,
    NEON,
    RALLY;

    private static final EnumEntries<DashboardStyle> entries;

    static {
        DashboardStyle[] allValues = values();
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
