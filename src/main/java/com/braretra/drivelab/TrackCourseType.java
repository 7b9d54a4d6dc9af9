package com.braretra.drivelab;

import collections.CollectionFactory;
import enums.EnumEntries;

/**
 * Two course types, listed by getEntries in declaration order.
 */
public enum TrackCourseType {
    CIRCUIT,
    POINT_TO_POINT;

    private static final EnumEntries $ENTRIES = CollectionFactory.enumEntries(values());

    private TrackCourseType() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
