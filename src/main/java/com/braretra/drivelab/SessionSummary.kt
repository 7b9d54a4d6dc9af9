/*
 * Holds the totals of one drive session: timing, speed, g-force, acceleration and braking times,
 * shift and drift scores, crash count and optional samples.
 */
package com.braretra.drivelab

/**
 * Callers may omit fields that have defaults; equality and copy cover every field, including the
 * samples list.
 */
data class SessionSummary(
    val id: String,
    val startedAtMs: Long,
    val endedAtMs: Long,
    val durationSeconds: Double,
    val maxSpeedMph: Double,
    val peakG: Double,
    val distanceMeters: Double,
    val zeroTo60: Double?,
    val quarterMile: Double?,
    val quarterTrapMph: Double?,
    val sixtyToZeroSeconds: Double? = null,
    val hundredToZeroSeconds: Double? = null,
    val maxLateralG: Double = 0.0,
    val maxRollDeg: Double = 0.0,
    val totalShifts: Int = 0,
    val maxDriftAngleDeg: Double,
    val driftScore: Int,
    val abuseScore: Int,
    val shiftScore: Int = 100,
    val bestShiftMs: Long? = null,
    val crashCount: Int,
    val sourceAddress: String,
    val isDemo: Boolean,
    val samples: List<SessionSample> = emptyList()
)
