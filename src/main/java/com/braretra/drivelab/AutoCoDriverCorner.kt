package com.braretra.drivelab

/**
 * File-private. Distances and radius are in meters, the angle in degrees, and speed in mph.
 */
private data class AutoCoDriverCorner(
    val distanceMeters: Double,
    val angleDegrees: Double,
    val radiusMeters: Double,
    val spanMeters: Double,
    val tightens: Boolean,
    val longCorner: Boolean,
    val expectedSpeedMph: Double
)
