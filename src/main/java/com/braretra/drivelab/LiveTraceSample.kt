package com.braretra.drivelab

// Snapshot of the live telemetry values at one point in time. The last four fields default to zero.
data class LiveTraceSample(
    val timestampMs: Long,
    val speedMph: Double,
    val rpm: Double,
    val throttle: Double,
    val brake: Double,
    val clutch: Double,
    val engineTempC: Double,
    val oilTempC: Double,
    val turboBar: Double,
    val driftAngleDeg: Double,
    val gForce: Double,
    val rollDeg: Double,
    val pitchDeg: Double,
    val longitudinalG: Double = 0.0,
    val lateralG: Double = 0.0,
    val verticalSpeedMps: Double = 0.0,
    val yawRateDegPerSec: Double = 0.0
)
