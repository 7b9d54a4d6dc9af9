/*
 * Choice between Celsius and Fahrenheit display; the constants hold no conversion logic.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum TemperatureUnit {
    CELSIUS,
    FAHRENHEIT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private TemperatureUnit() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
