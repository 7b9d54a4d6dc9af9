/*
 * Immutable snapshot of one timestamped set of vehicle readings: speed, rpm, throttle, brake,
 * gear, g-force, roll and pitch.
 */
package com.braretra.drivelab

data class BlackBoxSample(
    val timestampMs: Long,
    val speedMph: Double,
    val rpm: Double,
    val throttle: Double,
    val brake: Double,
    val gear: String,
    val gForce: Double,
    val rollDeg: Double,
    val pitchDeg: Double
)
