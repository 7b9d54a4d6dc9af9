/*
 * Speed unit choice between miles and kilometres per hour, with no attached data.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum UnitSystem {
    MPH,
    KPH;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private UnitSystem() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
