/*
 * Holds a recorded course and derives its fastest lap and a theoretical best lap from per-sector
 * minimums.
 */
package com.braretra.drivelab

data class TrackCourse(
    val id: String,
    val name: String,
    val createdAtMs: Long,
    val type: TrackCourseType,
    val lengthMeters: Double,
    val points: List<TrackPoint>,
    val laps: List<TrackLap> = emptyList()
) {
    /**
     * Null when there are no laps; when durations are equal, the earlier lap in the list is
     * returned.
     */
    val bestLap: TrackLap?
        get() = laps.minByOrNull { it.durationSeconds }

    /** Summe der besten Sektorzeiten, null wenn ein Sektor keine Zeit hat */
    val optimalLapSeconds: Double?
        get() {
            if (laps.isEmpty()) return null
            val sectorCount = laps.maxOfOrNull { it.sectorTimes.size } ?: 0
            if (sectorCount <= 0) return null

            // Each index takes the minimum over the laps that have a time there, and shorter laps
            // are skipped: sectors [30, 40] and [28] give bests 28 and 40, so the sum is 68.
            val sectorBests = (0 until sectorCount).mapNotNull { sectorIndex ->
                laps.mapNotNull { lap -> lap.sectorTimes.getOrNull(sectorIndex) }.minOrNull()
            }

            return if (sectorBests.size == sectorCount) sectorBests.sum() else null
        }
}
