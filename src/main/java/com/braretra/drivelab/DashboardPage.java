/*
 * Six dashboard pages, from the live view to off-road, exposed in declaration order as Kotlin
 * EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DashboardPage {
    LIVE,
    COCKPIT,
    DRAG,
    BRAKE,
    DRIFT,
    OFFROAD;

    private static final EnumEntries<DashboardPage> entries;

    static {
        DashboardPage[] allValues = values();
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
