/*
 * Holds one immutable snapshot of a track lap-timing session: recording progress, live lap and
 * sector timing, comparison against best and optimal laps, map positions and a status message.
 */
package com.braretra.drivelab

/**
 * Every field has a default, so a no-argument TrackLabState() starts in IDLE mode at sector 1 with
 * null timings; as a data class, a change is made with copy(), which returns a new instance.
 */
data class TrackLabState(
    val mode: TrackLabMode = TrackLabMode.IDLE,
    val selectedCourseId: String? = null,
    val recordingPointCount: Int = 0,
    val recordingDistanceMeters: Double = 0.0,
    val currentLapStartedAtMs: Long = 0,
    val currentLapElapsedSeconds: Double = 0.0,
    val freeTrialRemainingSeconds: Double? = null,
    val freeTrialExpired: Boolean = false,
    val currentProgressMeters: Double = 0.0,
    val currentProgressFraction: Double = 0.0,
    val currentSector: Int = 1,
    val currentSectorElapsedSeconds: Double = 0.0,
    val currentSectorTimes: List<Double> = emptyList(),
    val deltaSeconds: Double? = null,
    val bestLapSeconds: Double? = null,
    val optimalLapSeconds: Double? = null,
    val lastLap: TrackLap? = null,
    val lastLapDeltaSeconds: Double? = null,
    val lastLapBestSector: Int? = null,
    val lastLapWeakestSector: Int? = null,
    val currentPosition: TrackMapPoint? = null,
    val ghostPosition: TrackMapPoint? = null,
    val offCourse: Boolean = false,
    val motionRequired: Boolean = false,
    val statusMessage: String = "Record or select a course to begin.",
)
