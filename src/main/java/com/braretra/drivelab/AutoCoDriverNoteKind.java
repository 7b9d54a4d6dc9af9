/*
 * Kinds of automatic co-driver note, from turns and braking to crests, dips, jumps and the finish,
 * exposed in declaration order as Kotlin EnumEntries.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AutoCoDriverNoteKind {
    TURN,
    BRAKING,
    CREST,
    DIP,
    JUMP,
    FINISH;

    private static final EnumEntries<AutoCoDriverNoteKind> entries;

    static {
        AutoCoDriverNoteKind[] allValues = values();
        entries = EnumEntriesKt.enumEntries(allValues);
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
