/*
 * Immutable progress record with nullable map position, start distance, best-lap and finish times;
 * no check ties finished to finishSeconds.
 */
package com.braretra.drivelab

data class RaceLinkProgress(
    val lapNumber: Int,
    val progressFraction: Double,
    val currentSector: Int,
    val elapsedSeconds: Double,
    val bestLapSeconds: Double?,
    val finishSeconds: Double?,
    val offCourse: Boolean,
    val finished: Boolean,
    val currentPosition: TrackMapPoint?,
    val distanceToStartMeters: Double?,
    val statusMessage: String
)
