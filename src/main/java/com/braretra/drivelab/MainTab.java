package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Six top-level tab identifiers with no attached data; getEntries returns them in declaration
 * order, starting with LIVE.
 */
public enum MainTab {
    LIVE,
    COCKPIT,
    LABS,
    RACELINK,
    ANALYZE,
    SETUP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private MainTab() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
