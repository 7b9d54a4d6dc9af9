/*
 * Detail levels for a drive story, each with a label and a cap on moments: 3 for brief, 5 for
 * normal and 8 for detailed.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum DriveStoryDetail {
    BRIEF("Brief", 3),
    NORMAL("Normal", 5),
    DETAILED("Detailed", 8);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final int maximumMoments;

    private DriveStoryDetail(String label, int maximumMoments) {
        this.label = label;
        this.maximumMoments = maximumMoments;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getMaximumMoments() {
        return this.maximumMoments;
    }
}
