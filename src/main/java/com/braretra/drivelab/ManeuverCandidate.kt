/*
 * Immutable value with value-based equality, holding a possible maneuver's type, confidence score,
 * measured motion figures and detail text.
 */
package com.braretra.drivelab

internal data class ManeuverCandidate(
    val type: ManeuverType,
    val confidence: Double,
    val durationSeconds: Double,
    val speedMph: Double,
    val peakG: Double,
    val rotationDegrees: Double,
    val detail: String,
)
