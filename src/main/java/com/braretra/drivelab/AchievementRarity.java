/*
 * Six achievement rarity levels declared from COMMON through LEGENDARY, each with a label
 * identical to its constant name, listed as Kotlin EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AchievementRarity {
    COMMON("COMMON"),
    SKILLED("SKILLED"),
    EXPERT("EXPERT"),
    EXTREME("EXTREME"),
    INSANE("INSANE"),
    LEGENDARY("LEGENDARY");

    private static final EnumEntries<AchievementRarity> entries;
    private final String label;

    static {
        AchievementRarity[] allValues = values();
        // The entries are built once from values(), so they follow declaration order.
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    AchievementRarity(String label) {
        this.label = label;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getLabel() {
        return this.label;
    }
}
