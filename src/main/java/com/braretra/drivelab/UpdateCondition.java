/*
 * States the update feature can report, including checking, available, a required install
 * permission, downloading, verifying, installing and error. The constants carry no data.
 */
package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum UpdateCondition {
    NOT_CONFIGURED,
    IDLE,
    CHECKING,
    CURRENT,
    AVAILABLE,
    INSTALL_PERMISSION_REQUIRED,
    DOWNLOADING,
    VERIFYING,
    INSTALLING,
    ERROR;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private UpdateCondition() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
