/*
 * Holds one braking snapshot: the active flag, start speed, elapsed time, distance and peak
 * deceleration, plus sixty- and hundred-to-zero results and bests, which stay null unless set.
 */
package com.braretra.drivelab

data class BrakeMetrics(
    val active: Boolean = false,
    val startSpeedMph: Double = 0.0,
    val elapsedSeconds: Double = 0.0,
    val distanceMeters: Double = 0.0,
    val peakDecelG: Double = 0.0,
    val sixtyToZeroSeconds: Double? = null,
    val sixtyToZeroMeters: Double? = null,
    val hundredToZeroSeconds: Double? = null,
    val hundredToZeroMeters: Double? = null,
    val bestSixtyToZeroSeconds: Double? = null,
    val bestHundredToZeroSeconds: Double? = null
)
