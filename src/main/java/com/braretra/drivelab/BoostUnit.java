/*
 * The two boost pressure units, bar and psi, exposed in declaration order as Kotlin EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BoostUnit {
    BAR,
    PSI;

    private static final EnumEntries<BoostUnit> entries;

    static {
        BoostUnit[] allValues = values();
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
