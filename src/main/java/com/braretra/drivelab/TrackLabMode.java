/*
 * TrackLab session states: idle, recording a course, armed and running. They carry no data, and
 * getEntries lists them in that order.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TrackLabMode {
    IDLE,
    RECORDING_COURSE,
    ARMED,
    RUNNING;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private TrackLabMode() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
