/*
 * Names ten analysis tabs in declaration order and exposes them as Kotlin EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AnalyzeTab {
    PROGRESS,
    ACHIEVEMENTS,
    TEMPS,
    DAMAGE,
    COACH,
    DYNAMICS,
    RECORDS,
    PROTOCOL,
    SESSIONS,
    GRAPHS;

    private static final EnumEntries<AnalyzeTab> entries;

    static {
        AnalyzeTab[] allValues = values();
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
