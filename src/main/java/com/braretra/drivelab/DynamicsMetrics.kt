/*
 * Stores peak motion values with zero defaults, while the altitude bounds default to null so that
 * a missing altitude differs from zero metres.
 */
package com.braretra.drivelab

data class DynamicsMetrics(
    val maxTotalG: Double = 0.0,
    val maxLateralG: Double = 0.0,
    val maxAccelerationG: Double = 0.0,
    val maxBrakingG: Double = 0.0,
    val maxRollDeg: Double = 0.0,
    val maxPitchDeg: Double = 0.0,
    val maxYawRateDegPerSec: Double = 0.0,
    val minAltitudeM: Double? = null,
    val maxAltitudeM: Double? = null
)
