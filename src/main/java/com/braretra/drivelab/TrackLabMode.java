package com.braretra.drivelab;

import collections.CollectionFactory;
import enums.EnumEntries;

/**
 * Four TrackLab states. getEntries lists them in declaration order.
 */
public enum TrackLabMode {
    IDLE,
    RECORDING_COURSE,
    ARMED,
    RUNNING;

    private static final EnumEntries $ENTRIES = CollectionFactory.enumEntries(values());

    private TrackLabMode() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
