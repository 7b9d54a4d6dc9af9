/*
 * Holds one batch of progress gains from a drive: per-skill XP, distance, time, best marks, event
 * counts and named achievement stats, each defaulting to zero or empty.
 */
package com.braretra.drivelab

data class LiveProgressDelta(
    val speedXp: Int = 0,
    val driftXp: Int = 0,
    val controlXp: Int = 0,
    val enduranceXp: Int = 0,
    val distanceMeters: Double = 0.0,
    val driveSeconds: Double = 0.0,
    val topSpeedMph: Double = 0.0,
    val bestDriftScore: Int = 0,
    val bestDriftAngleDeg: Double = 0.0,
    val completedDrives: Int = 0,
    val cleanDrives: Int = 0,
    val shifts: Int = 0,
    val quarterMileRuns: Int = 0,
    val brakeRuns: Int = 0,
    val crashes: Int = 0,
    val achievementStats: Map<String, Double> = emptyMap()
) {
    /**
     * Sums the four XP fields; e.g. 10 speed plus 5 drift gives 15.
     */
    val totalXp get() = speedXp + driftXp + controlXp + enduranceXp
    /**
     * True when any XP or numeric field is positive; entries in achievementStats alone never make
     * this true.
     */
    val hasChanges get() = totalXp > 0 || distanceMeters > 0.0 || driveSeconds > 0.0 ||
        topSpeedMph > 0.0 || bestDriftScore > 0 || bestDriftAngleDeg > 0.0 ||
        completedDrives > 0 || cleanDrives > 0 || shifts > 0 ||
        quarterMileRuns > 0 || brakeRuns > 0 || crashes > 0
}
