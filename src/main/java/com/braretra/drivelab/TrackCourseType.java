/*
 * Tells a circuit course from a point-to-point course; the constants hold no data, and getEntries
 * returns both in declaration order.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TrackCourseType {
    CIRCUIT,
    POINT_TO_POINT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private TrackCourseType() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
