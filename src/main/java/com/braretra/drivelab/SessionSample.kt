package com.braretra.drivelab

/**
 * One point of a session's trace, taken every 250 ms or more while a session records.
 */
data class SessionSample(
    val elapsedSeconds: Double,
    val speedMph: Double,
    val rpm: Double,
    val throttle: Double,
    val brake: Double,
    val driftAngleDeg: Double,
    val gForce: Double,
    val engineTempC: Double,
    val oilTempC: Double,
    val gear: String,
)
