/*
 * Holds the device-side state of a race as an immutable snapshot; null fields mean not yet known,
 * and the defaults describe a race before setup.
 */
package com.braretra.drivelab

data class RaceLinkLocalRace(
    val countdownSeconds: Int? = null,
    val distanceToStartMeters: Double? = null,
    val currentPosition: TrackMapPoint? = null,
    val progressFraction: Double = 0.0,
    val completedLaps: Int = 0,
    val currentSector: Int = 1,
    val elapsedSeconds: Double = 0.0,
    val bestLapSeconds: Double? = null,
    val offCourse: Boolean = false,
    val finished: Boolean = false,
    val finishSeconds: Double? = null,
    val statusMessage: String = "Waiting for the host to choose the race setup."
)
