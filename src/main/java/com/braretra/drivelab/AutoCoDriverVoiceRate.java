/*
 * Three voice speeds, each with a label and a float rate, exposed as Kotlin EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AutoCoDriverVoiceRate {
    CALM("CALM", 0.88f),
    NORMAL("NORMAL", 1.0f),
    FAST("FAST", 1.13f);

    private static final EnumEntries<AutoCoDriverVoiceRate> entries;
    private final String label;
    /**
     * NORMAL is 1.0, CALM at 0.88 is 12% lower and FAST at 1.13 is 13% higher, so the other rates
     * read as factors relative to NORMAL.
     */
    private final float rate;

    static {
        AutoCoDriverVoiceRate[] allValues = values();
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    AutoCoDriverVoiceRate(String label, float rate) {
        this.label = label;
        this.rate = rate;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getLabel() {
        return this.label;
    }

    public final float getRate() {
        return this.rate;
    }
}
