/*
 * Three detail levels for automatic co-driver notes, each with a label and a minimum angle, listed
 * as Kotlin EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AutoCoDriverDetail {
    MINIMAL("MINIMAL", 48.0d),
    NORMAL("NORMAL", 27.0d),
    DETAILED("DETAILED", 15.0d);

    private static final EnumEntries<AutoCoDriverDetail> entries;
    private final String label;
    /**
     * MINIMAL holds 48, NORMAL 27 and DETAILED 15, so more detail carries a lower threshold.
     */
    private final double minimumAngle;

    static {
        AutoCoDriverDetail[] allValues = values();
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    AutoCoDriverDetail(String label, double minimumAngle) {
        this.label = label;
        this.minimumAngle = minimumAngle;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getLabel() {
        return this.label;
    }

    public final double getMinimumAngle() {
        return this.minimumAngle;
    }
}
