package com.braretra.drivelab;

import collections.CollectionFactory;
import enums.EnumEntries;

/**
 * Five chart modes. getEntries lists them in declaration order.
 */
public enum TraceChartMode {
    PERFORMANCE,
    PEDALS,
    THERMAL,
    ATTITUDE,
    DYNAMICS;

    private static final EnumEntries $ENTRIES = CollectionFactory.enumEntries(values());

    private TraceChartMode() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
