/*
 * Holds where a point lands on a course: progress, offset, segment and position.
 */
package com.braretra.drivelab

data class TrackProjection(
    val progressMeters: Double,
    val distanceToCourseMeters: Double,
    val segmentIndex: Int,
    val point: TrackMapPoint
)
