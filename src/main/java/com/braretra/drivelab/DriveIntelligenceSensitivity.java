/*
 * Three sensitivity presets, each pairing a display label with a confidence floor. The floor is
 * 0.78 for conservative, 0.63 for balanced and 0.50 for loose.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum DriveIntelligenceSensitivity {
    CONSERVATIVE("Conservative", 0.78),
    BALANCED("Balanced", 0.63),
    LOOSE("Loose", 0.50);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final double confidenceFloor;

    private DriveIntelligenceSensitivity(String label, double confidenceFloor) {
        this.label = label;
        this.confidenceFloor = confidenceFloor;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final double getConfidenceFloor() {
        return this.confidenceFloor;
    }
}
