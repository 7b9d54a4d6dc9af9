/*
 * Immutable value with value-based equality, recording one maneuver with its id, timestamp,
 * measurements, confidence, xp amount and a flag marking demo data.
 */
package com.braretra.drivelab

data class ManeuverEvent(
    val id: String,
    val type: ManeuverType,
    val timestampMs: Long,
    val durationSeconds: Double,
    val speedMph: Double,
    val peakG: Double,
    val rotationDegrees: Double,
    val confidence: Double,
    val xp: Int,
    val detail: String,
    val isDemo: Boolean,
)
