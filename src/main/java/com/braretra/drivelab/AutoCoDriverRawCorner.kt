/*
 * Internal value record of a corner's distance, angle, radius and expected speed.
 */
package com.braretra.drivelab

internal data class AutoCoDriverRawCorner(
    val distanceMeters: Double,
    val angleDegrees: Double,
    val radiusMeters: Double,
    val expectedSpeedMph: Double
)
