package com.braretra.drivelab;

import collections.CollectionFactory;
import enums.EnumEntries;

/**
 * Five lab tabs. getEntries lists them in declaration order.
 */
public enum LabTab {
    TRACK,
    DRAG,
    BRAKE,
    DRIFT,
    OFFROAD;

    private static final EnumEntries $ENTRIES = CollectionFactory.enumEntries(values());

    private LabTab() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
