/*
 * Three call-out timings, early, normal and late, each pairing a lead time in seconds with a
 * minimum lead distance in meters, exposed as Kotlin EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AutoCoDriverTiming {
    EARLY("EARLY", 120.0d, 4.8d),
    NORMAL("NORMAL", 86.0d, 3.6d),
    LATE("LATE", 50.0d, 2.4d);

    private static final EnumEntries<AutoCoDriverTiming> entries;
    private final String label;
    private final double leadSeconds;
    private final double minimumLeadMeters;

    static {
        AutoCoDriverTiming[] allValues = values();
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    /**
     * Arguments come as meters and then seconds, the reverse of the field order, so EARLY holds
     * 120 minimum meters and 4.8 seconds of lead.
     */
    AutoCoDriverTiming(String label, double minimumLeadMeters, double leadSeconds) {
        this.label = label;
        this.minimumLeadMeters = minimumLeadMeters;
        this.leadSeconds = leadSeconds;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getLabel() {
        return this.label;
    }

    public final double getLeadSeconds() {
        return this.leadSeconds;
    }

    public final double getMinimumLeadMeters() {
        return this.minimumLeadMeters;
    }
}
