/*
 * The two RaceLink modes, RACE and TIME_ATTACK, with no attached data; getEntries returns them in
 * that order.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum RaceLinkRaceMode {
    RACE,
    TIME_ATTACK;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private RaceLinkRaceMode() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
