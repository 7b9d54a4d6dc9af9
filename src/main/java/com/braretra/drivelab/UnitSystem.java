package com.braretra.drivelab;

import collections.CollectionFactory;
import enums.EnumEntries;

/**
 * Two speed unit choices, listed by getEntries in declaration order.
 */
public enum UnitSystem {
    MPH,
    KPH;

    private static final EnumEntries $ENTRIES = CollectionFactory.enumEntries(values());

    private UnitSystem() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
