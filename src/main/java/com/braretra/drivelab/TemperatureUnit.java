package com.braretra.drivelab;

import collections.CollectionFactory;
import enums.EnumEntries;

/**
 * Two temperature units, listed by getEntries in declaration order.
 */
public enum TemperatureUnit {
    CELSIUS,
    FAHRENHEIT;

    private static final EnumEntries $ENTRIES = CollectionFactory.enumEntries(values());

    private TemperatureUnit() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
