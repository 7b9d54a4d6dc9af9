/*
 * Holds one braking zone's distance, text and expected speed.
 */
package com.braretra.drivelab

internal data class AutoCoDriverBrakingZone(
    val distanceMeters: Double,
    val text: String,
    val expectedSpeedMph: Double
)
