package com.braretra.drivelab;

import collections.CollectionFactory;
import enums.EnumEntries;

/**
 * Two race modes, listed by getEntries in declaration order.
 */
public enum RaceLinkRaceMode {
    RACE,
    TIME_ATTACK;

    private static final EnumEntries $ENTRIES = CollectionFactory.enumEntries(values());

    private RaceLinkRaceMode() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
