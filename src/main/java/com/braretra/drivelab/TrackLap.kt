/*
 * One recorded lap: timing, speed summary, sector times and samples, in the form TrackLabStore
 * stores it.
 */
package com.braretra.drivelab

data class TrackLap(
    val id: String,
    val startedAtMs: Long,
    val durationSeconds: Double,
    val sectorTimes: List<Double>,
    val maxSpeedMph: Double,
    val averageSpeedMph: Double,
    val samples: List<TrackLapSample>,
)
