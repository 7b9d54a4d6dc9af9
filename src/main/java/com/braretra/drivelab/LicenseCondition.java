package com.braretra.drivelab;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * License states, covering checking, not configured, unlicensed, active, offline grace, expired,
 * revoked and error; the constants carry no data.
 */
public enum LicenseCondition {
    CHECKING,
    NOT_CONFIGURED,
    UNLICENSED,
    ACTIVE,
    OFFLINE_GRACE,
    EXPIRED,
    REVOKED,
    ERROR;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private LicenseCondition() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
