package com.braretra.drivelab

/**
 * Distances and radius are in meters, the angle in degrees, and speed in mph.
 */
internal data class AutoCoDriverCorner(
    val distanceMeters: Double,
    val angleDegrees: Double,
    val radiusMeters: Double,
    val spanMeters: Double,
    val tightens: Boolean,
    val longCorner: Boolean,
    val expectedSpeedMph: Double
)
