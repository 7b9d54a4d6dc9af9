/*
 * Five chart views for traces: performance, pedals, thermal, attitude and dynamics. They have no
 * attached data, and getEntries lists them in that order.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TraceChartMode {
    PERFORMANCE,
    PEDALS,
    THERMAL,
    ATTITUDE,
    DYNAMICS;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private TraceChartMode() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
