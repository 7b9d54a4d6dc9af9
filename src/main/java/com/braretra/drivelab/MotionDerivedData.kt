/*
 * Immutable result of one estimator update, holding drift, attitude, heading, g-loads split by
 * direction, rates in degrees per second, and heading calibration progress, with every field
 * defaulting to zero or false.
 */
package com.braretra.drivelab

data class MotionDerivedData(
    val driftAngleDeg: Double = 0.0,
    val rollDeg: Double = 0.0,
    val pitchDeg: Double = 0.0,
    val yawDeg: Double = 0.0,
    val headingDeg: Double = 0.0,
    val totalG: Double = 0.0,
    val longitudinalG: Double = 0.0,
    val lateralG: Double = 0.0,
    val verticalG: Double = 0.0,
    val verticalSpeedMps: Double = 0.0,
    val rollRateDegPerSec: Double = 0.0,
    val pitchRateDegPerSec: Double = 0.0,
    val yawRateDegPerSec: Double = 0.0,
    val calibrationSamples: Int = 0,
    val headingCalibrated: Boolean = false
)
