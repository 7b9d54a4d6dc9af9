package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The five lab tab identifiers, with no attached data; getEntries returns them in declaration
 * order.
 */
public enum LabTab {
    TRACK,
    DRAG,
    BRAKE,
    DRIFT,
    OFFROAD;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private LabTab() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
